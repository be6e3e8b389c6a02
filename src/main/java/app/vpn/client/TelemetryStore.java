package app.vpn.client;

import app.vpn.client.storage.LocalStorage;

/**
 * Keeps the last telemetry params JSON and the time it was stored.
 */
public class TelemetryStore {
    public static final String KEY_PARAMS = "pref:telemetry:params";
    public static final String KEY_TIME = "pref:telemetry:time";

    public final LocalStorage storage;

    public TelemetryStore(LocalStorage storage) {
        this.storage = storage;
    }

    /**
     * Empty when nothing is stored.
     */
    public String getParams() {
        return storage.getString(KEY_PARAMS, "");
    }

    public long getTime() {
        // 0 when nothing has been saved.
        return storage.getLong(KEY_TIME, 0L);
    }

    public void save(String json) {
        LocalStorage.Editor editor = storage.edit();
        // Params and time go into one editor, so a single apply stores both together.
        editor.changes.put(KEY_PARAMS, json);
        // Wall-clock milliseconds at the moment of saving.
        editor.putLong(KEY_TIME, System.currentTimeMillis());
        editor.apply();
    }
}
