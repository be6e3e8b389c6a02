package app.vpn.client;

import c.b.d.callback.CompletionCallback;
import c.b.d.callback.ResultCallback;

import com.anchorfree.hydrasdk.api.response.User;
import com.anchorfree.hydrasdk.exceptions.HydraException;

/**
 * Result of the silent re-login after a 401: success completes the retry (the request runs
 * again), failure passes the login error on. The manager is only the one that asked (null when
 * VpnSessionManager asks).
 */
public class RetryLoginCallback implements ResultCallback<User> {
    public final SessionManager sessionManager;
    public final CompletionCallback completion;

    public RetryLoginCallback(SessionManager sessionManager, CompletionCallback completion) {
        this.sessionManager = sessionManager;
        this.completion = completion;
    }

    @Override
    public void onSuccess(User user) {
        // The user is not passed on; completing only triggers the rerun.
        completion.complete();
    }

    @Override
    public void onError(HydraException e) {
        // The login error goes on, not the original request's error.
        completion.onError(e);
    }
}
