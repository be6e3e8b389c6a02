/*
 * Handles the result of one remote-config request for a provider. On success it stores the config
 * as JSON, with a timestamp, under carrier-specific keys. It then hands the config to the listener
 * and posts a task that schedules the next refresh. On failure it retries through the provider's
 * handler with growing delays, and after the last retry it falls back to the stored copy.
 */
package c.b.d.cnl;

import android.util.Log;

import c.b.c.ConfigLoadListener;

import com.anchorfree.hydrasdk.cnl.RemoteConfigProvider;
import com.anchorfree.hydrasdk.exceptions.ApiException;

import app.vpn.client.api.ApiCallback;
import app.vpn.client.api.ApiResponse;
import app.vpn.client.api.model.ConfigResult;
import app.vpn.client.storage.LocalStorage;

import java.util.concurrent.TimeUnit;

public class ConfigLoadCallback implements ApiCallback {
    public final ConfigLoadListener listener;
    /**
     * Number of the request this callback belongs to: 0 for the first call, and each retry passes
     * retryCount + 1.
     */
    public final int retryCount;
    public final RemoteConfigProvider provider;

    public ConfigLoadCallback(RemoteConfigProvider provider, ConfigLoadListener listener, int retryCount) {
        this.provider = provider;
        this.listener = listener;
        this.retryCount = retryCount;
    }

    @Override
    public void onSuccess(ApiResponse response, Object body) {
        ConfigResult cnlResult = (ConfigResult) body;
        String key = provider.carrierKey("pref:config:remote");
        RemoteConfigProvider.LOG.info("loadConfig got config and store %s %s", key, cnlResult);
        LocalStorage.Editor editor = provider.storage.edit();
        // The JSON and the timestamp go into one editor and are applied together, so onFailure's
        // fallback can read this copy back later.
        editor.changes.put(key, provider.gson.toJson(cnlResult));
        editor.putLong(provider.carrierKey("pref:config:remote:time:"), System.currentTimeMillis());
        editor.apply();

        listener.onSuccess(cnlResult);
        // The listener has the new config before the refresh is scheduled; ConfigRefreshTask runs
        // later on the provider's handler thread.
        provider.handler.post(new ConfigRefreshTask(this));
    }

    @Override
    public void onFailure(ApiException e) {
        RemoteConfigProvider.LOG.info("loadConfig got config error %s", Log.getStackTraceString(e));
        // The delay is 2 + 2 × retryCount seconds, so 2, 4 and 6 seconds for retryCount 0, 1 and
        // 2. That allows up to four requests, and at retryCount 3 the stored fallback applies.
        if (retryCount < 3) {
            provider.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RemoteConfigProvider.loadConfig(provider, listener, retryCount + 1);
                }
            }, TimeUnit.SECONDS.toMillis(2 + retryCount * 2));
        } else {
            // after the last retry fall back to the last stored config
            ConfigResult storedConfig = provider.gson
                    .fromJson(provider.storage.getString(provider.carrierKey("pref:config:remote"), ""), ConfigResult.class);
            // With no usable stored config, the error from the final attempt reaches the listener.
            if (storedConfig != null) {
                listener.onSuccess(storedConfig);
            } else {
                listener.onError(e);
            }
        }
    }
}
