/*
 * Acts on the retry decision for a failed login: complete starts the same login again with the
 * stored tag, credentials and callback, while onError posts the final failure to the main thread.
 */
package app.vpn.client;

import c.b.d.callback.CompletionCallback;

import com.anchorfree.hydrasdk.exceptions.ApiException;
import com.anchorfree.hydrasdk.exceptions.HydraException;

public class RetryCallback implements CompletionCallback {
    public final LoginCallback loginCallback;
    public final ApiException error;

    public RetryCallback(LoginCallback loginCallback, ApiException error) {
        this.loginCallback = loginCallback;
        this.error = error;
    }

    @Override
    public void complete() {
        LoginCallback loginCallback = this.loginCallback;
        SessionManager.runLogin(
                loginCallback.sessionManager,
                loginCallback.tag,
                loginCallback.loginToken,
                loginCallback.callback);
    }

    @Override
    public void onError(HydraException error) {
        // The original API error kept in this callback, not the one passed here, is what
        // RetryErrorTask reports.
        loginCallback.sessionManager.mainHandler.post(new RetryErrorTask(this));
    }
}
