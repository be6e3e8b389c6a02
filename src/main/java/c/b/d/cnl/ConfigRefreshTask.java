/*
 * Runnable posted after a successful config load; running it asks the provider to schedule the
 * next config refresh.
 */
package c.b.d.cnl;

import com.anchorfree.hydrasdk.cnl.RemoteConfigProvider;

public class ConfigRefreshTask implements Runnable {
    public ConfigRefreshTask(final ConfigLoadCallback configLoadCallback) {

    }

    @Override
    public void run() {
        RemoteConfigProvider.scheduleRefresh();
    }
}
