/*
 * Runs on the main thread after a successful login: it logs the user, sends an auth event with no
 * error and the carrier bundle, then hands the user to the caller's callback.
 */
package app.vpn.client;

import com.anchorfree.hydrasdk.api.response.User;

public class LoginSuccessTask implements Runnable {
    public final LoginCallback session;
    public final User user;

    public LoginSuccessTask(LoginCallback loginCallback, User user) {
        this.session = loginCallback;
        this.user = user;
    }

    @Override
    public void run() {
        SessionManager.log.debug("Login: " + user);
        session.sessionManager.sessionRepository
                .sendAuthEvent(null, session.sessionManager.createBundle(session.sessionManager.clientInfo));
        session.callback.onSuccess(user);
    }
}
