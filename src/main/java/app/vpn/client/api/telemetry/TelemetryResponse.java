package app.vpn.client.api.telemetry;

import java.util.HashMap;
import java.util.Map;

/**
 * The "telemetry" object of the remote config: carrier id to that carrier's params.
 */
public class TelemetryResponse {
    public Map<String, Map<String, String>> telemetry = new HashMap<>();

    /**
     * Empty when the carrier has no params.
     */
    public Map<String, String> getParams(String carrierId) {
        Map<String, String> params = telemetry.get(carrierId);
        // An unknown carrier gets a new empty map, so changes to it are not kept.
        return params != null ? params : new HashMap<String, String>();
    }
}
