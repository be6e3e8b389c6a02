/*
 * Passed to the re-login in handleStartError. On complete() it starts the VPN again through the
 * manager with the same config, connection params and result callback. On onError() it reports a
 * failure to that result callback.
 */
package app.vpn.client;

import c.b.d.callback.CompletionCallback;
import c.b.d.callback.ResultCallback;
import app.vpn.client.vpn.ConnectionParams;

import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.exceptions.HydraException;

public class ErrorCallback implements CompletionCallback {
    public final VpnSessionManager controller;
    public final SessionConfig config;
    public final ConnectionParams connectionParams;
    public final ResultCallback callback;
    public final HydraException error;

    public ErrorCallback(VpnSessionManager controller, SessionConfig config,
                         ConnectionParams connectionParams, ResultCallback callback, HydraException error) {
        this.controller = controller;
        this.config = config;
        this.connectionParams = connectionParams;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void onError(HydraException e) {
        // The caller receives the original start error, not the login failure e, so the reported
        // cause is the one that led to the retry.
        callback.onError(error);
    }

    @Override
    public void complete() {
        controller.startVpn(config, connectionParams, callback);
    }
}
