/*
 * Handles the result of one login request. On success it clears the request's retry count, reloads
 * remote config at once and hands the user to the main thread. On failure it goes through the
 * shared retry decision with a RetryCallback, which either repeats the login under the same tag or
 * reports the error.
 */
package app.vpn.client;

import c.b.d.callback.ResultCallback;
import app.vpn.client.logging.Logger;
import app.vpn.client.api.ApiCallback;
import app.vpn.client.api.ApiResponse;
import app.vpn.client.api.LoginCredentials;

import shared.util.SdkUtils;

import com.anchorfree.hydrasdk.api.response.User;
import com.anchorfree.hydrasdk.exceptions.ApiException;

public class LoginCallback implements ApiCallback<User> {
    public final SessionManager sessionManager;
    public final String tag;
    public final ResultCallback callback;
    public final LoginCredentials loginToken;

    public LoginCallback(SessionManager session, String tag, ResultCallback callback, LoginCredentials loginToken) {
        this.sessionManager = session;
        this.tag = tag;
        this.callback = callback;
        this.loginToken = loginToken;
    }

    @Override
    public void onSuccess(ApiResponse response, User user) {
        sessionManager.retryCounts.remove(this.tag);
        // A zero delay asks for the config load right after the login, not after the usual refresh
        // delay.
        sessionManager.remoteConfig.scheduleLoad(0L);
        sessionManager.mainHandler.post(new LoginSuccessTask(this, user));
    }

    @Override
    public void onError(ApiException error) {
        Logger logger = SessionManager.log;
        Logger.output.write(logger.tag, "Login");
        SessionManager.log.error(error);
        // The same tag is passed on, so repeated failures of one login keep counting toward the
        // retry limit.
        SessionManager.retryOrFail(this.sessionManager,
                this.tag,
                SdkUtils.toHydraException(error),
                new RetryCallback(this, error));
    }
}
