/*
 * Completion callback for one VPN start attempt, holding the manager, session config, connection
 * params, start bundle and the caller's result callback. Success is posted to the main thread as a
 * PostCompleteTask. Failure goes to handleStartError with the same config, params and callback,
 * which may log in again and restart, or report the error.
 */
package app.vpn.client;

import android.os.Bundle;

import c.b.d.callback.CompletionCallback;
import c.b.d.callback.ResultCallback;
import app.vpn.client.vpn.ConnectionParams;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.exceptions.HydraException;

public class StartCallback implements CompletionCallback {
    public final VpnSessionManager manager;
    public final SessionConfig session;
    public final ConnectionParams connectParams;
    public final Bundle bundle;
    public final ResultCallback callback;


    @Override
    public void complete() {
        // The post is made while holding the HydraSdk class lock, so it cannot interleave with
        // other code that synchronises on that class.
        synchronized (HydraSdk.class) {
            manager.mainHandler.post(new PostCompleteTask(this));
        }
    }

    public StartCallback(VpnSessionManager manager, ResultCallback callback, SessionConfig session, ConnectionParams connectParams, Bundle params) {
        this.manager = manager;
        this.callback = callback;
        this.session = session;
        this.connectParams = connectParams;
        this.bundle = params;
    }

    @Override
    public void onError(HydraException e) {
        manager.handleStartError(e, session, connectParams, callback);
    }
}
