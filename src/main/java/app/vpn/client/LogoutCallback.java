/*
 * Finishes a logout for the session manager. Whether the server call succeeds or fails, the stored
 * login token and type are removed before the caller's callback runs, so a failed logout still
 * leaves no credentials for a later 401 re-login.
 */
package app.vpn.client;

import c.b.d.callback.CompletionCallback;
import app.vpn.client.storage.LocalStorage;
import app.vpn.client.api.LogoutListener;

import shared.util.SdkUtils;

import com.anchorfree.hydrasdk.exceptions.ApiException;

public class LogoutCallback implements LogoutListener {
    public final SessionManager manager;
    public final CompletionCallback callback;

    public LogoutCallback(SessionManager manager, CompletionCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void complete() {
        SessionManager.log.debug("Complete logout for carrier " + manager.clientInfo.getCarrierId());
        LocalStorage.Editor editor = manager.storage.edit();
        editor.removals.add("hydra_login_token");
        editor.removals.add("hydra_login_type");
        editor.apply();
        callback.complete();
    }

    @Override
    public void onError(ApiException error) {
        SessionManager.log.debug("Complete logout error for carrier " + manager.clientInfo.getCarrierId());
        LocalStorage.Editor editor = manager.storage.edit();
        editor.removals.add("hydra_login_token");
        editor.removals.add("hydra_login_type");
        editor.apply();
        // The failure is converted to the SDK's own exception type, because the caller's
        // CompletionCallback takes that type rather than the raw API error.
        callback.onError(SdkUtils.toHydraException(error));
    }
}
