package app.vpn.client.api.telemetry;

import android.content.Context;

import app.vpn.client.TelemetryStore;
import app.vpn.client.storage.LocalStorage;

import com.google.gson.Gson;

/**
 * The params come from the "telemetry" object of the remote configs that RemoteConfigProvider
 * stores in LocalStorage ("pref:config:remote:<carrier>"); the store keeps them, and they are read
 * from the configs again when the store is empty, a refresh is forced or a config was stored later.
 */
public class FetchTelemetryTask {
    public static final String CONFIG_PREFIX = "pref:config:remote:";
    public static final String CONFIG_TIME_PREFIX = "pref:config:remote:time:";

    public final LocalStorage storage;
    public final TelemetryStore store;
    public final Gson gson = new Gson();

    public FetchTelemetryTask(Context context, TelemetryStore store) {
        this.storage = LocalStorage.getInstance(context);
        this.store = store;
    }

    public TelemetryResponse fetch(boolean forceRefresh) {
        // This is the newest config time over all carriers. It stays 0 when no time is stored, so
        // any saved params then count as current.
        long configTime = 0L;
        for (String key : storage.getKeys(CONFIG_TIME_PREFIX)) {
            configTime = Math.max(configTime, storage.getLong(key, 0L));
        }
        // Saved params are reused only when present and not older than the newest config. For
        // example, a store time of 500 against config times of 300 and 450 reuses them.
        if (!forceRefresh && !store.getParams().isEmpty() && store.getTime() >= configTime) {
            return gson.fromJson(store.getParams(), TelemetryResponse.class);
        }
        TelemetryResponse response = new TelemetryResponse();
        for (String key : storage.getKeys(CONFIG_PREFIX)) {
            // Time keys share the config prefix, so they are skipped here.
            if (!key.startsWith(CONFIG_TIME_PREFIX)) {
                TelemetryResponse config = gson.fromJson(storage.getString(key, ""), TelemetryResponse.class);
                if (config != null && config.telemetry != null) {
                    // A carrier id found in two configs keeps the params of the one read last; the
                    // order comes from the preferences map.
                    response.telemetry.putAll(config.telemetry);
                }
            }
        }
        store.save(gson.toJson(response));
        return response;
    }
}
