package app.vpn.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.northghost.ucr.EventInterceptor;

import java.util.Map;
import java.util.TreeMap;

/**
 * Counts the successful and failed connections to each server.
 */
public class ServersStore {
    public final SharedPreferences prefs;

    public ServersStore(Context context) {
        // Private file holding the counters under keys "success:host" and "failure:host".
        prefs = context.getSharedPreferences("app.vpn.client.SERVERS", Context.MODE_PRIVATE);
    }

    /**
     * Adds one success or failure for host; extra is not kept.
     */
    public void reportConnection(String host, boolean success, Object extra) {
        String key = (success ? "success:" : "failure:") + host;
        // apply updates the in-memory value at once and writes to disk in the background.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    /**
     * "host=successes/failures" for every reported host, comma separated; empty when none.
     */
    public String summary() {
        // TreeMap sorts the hosts, so the summary comes out in a stable order.
        Map<String, int[]> counts = new TreeMap<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = entry.getKey();
            // Any key not starting with "success:" is counted as a failure.
            int slot = key.startsWith("success:") ? 0 : 1;
            // Splits at the first colon only, so a host with a port such as "h:443" stays whole.
            String host = key.substring(key.indexOf(':') + 1);
            if (!counts.containsKey(host)) {
                // The other slot stays 0 until its key is seen.
                counts.put(host, new int[2]);
            }
            counts.get(host)[slot] = (Integer) entry.getValue();
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, int[]> entry : counts.entrySet()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            // For example "a.com=3/1,b.com=0/2".
            sb.append(entry.getKey()).append('=').append(entry.getValue()[0]).append('/').append(entry.getValue()[1]);
        }
        return sb.toString();
    }

    /**
     * Adds the servers' outcome counts to each telemetry event as "servers".
     */
    public static class TrackingInterceptor extends EventInterceptor {
        @Override
        public Map<String, String> intercept(Context context, String event, Map<String, String> params) {
            // Reads the counters afresh for every event.
            String servers = new ServersStore(context).summary();
            // An empty summary adds no key at all.
            if (!servers.isEmpty()) {
                params.put("servers", servers);
            }
            return params;
        }
    }
}
