/*
 * Carries one start error so that it can be posted as a Runnable and delivered to the callback
 * later.
 */
package app.vpn.client;

import c.b.d.callback.ResultCallback;

import com.anchorfree.hydrasdk.exceptions.HydraException;

/**
 * Main-thread step delivering a start error to the caller's callback.
 */
public class StartErrorTask implements Runnable {
    public final VpnSessionManager manager;
    public final ResultCallback callback;
    public final HydraException error;

    public StartErrorTask(VpnSessionManager manager, ResultCallback callback, HydraException error) {
        this.manager = manager;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        // The raw ResultCallback takes the stored HydraException unchanged. Each run delivers it
        // again.
        callback.onError(error);
    }
}
