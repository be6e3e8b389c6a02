package app.vpn.client.api.model;

import com.anchorfree.hydrasdk.cnl.RemoteConfigProvider;

import java.util.Map;

/**
 * The remote config: urls of the cnl (network rules) and bpl (bypass list) files.
 */
public class ConfigResult {
    public String cnl;
    public String bpl;
    /** Telemetry params per carrier id. */
    public Map<String, Map<String, String>> telemetry;

    /**
     * Wraps the two urls as they are; a null cnl or bpl is passed on unchanged.
     */
    public RemoteConfigProvider.FilesObject getFiles() {
        return new RemoteConfigProvider.FilesObject(cnl, bpl);
    }

    @Override
    public String toString() {
        // The telemetry map is left out of the text.
        return "ConfigResult{cnl=" + cnl + ", bpl=" + bpl + "}";
    }
}
