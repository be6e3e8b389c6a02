/*
 * Wraps a caller's completion callback so each outcome hops first onto the manager's single-thread
 * executor, in submission order, and then onto the main thread, where the wrapped callback runs.
 */
package app.vpn.client;

import c.b.d.callback.CompletionCallback;

import com.anchorfree.hydrasdk.exceptions.HydraException;

public class ConnectCallback implements CompletionCallback {
    public final VpnSessionManager manager;
    public final CompletionCallback callback;


    public ConnectCallback(VpnSessionManager manager, CompletionCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onError(HydraException error) {
        manager.executor.submit(new PostErrorRelay(this, error));
    }

    @Override
    public void complete() {
        manager.executor.submit(new PostCompleteRelay(this));
    }
}
