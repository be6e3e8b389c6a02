/*
 * Implements the session API by forwarding each call to a SessionManager. It returns that
 * manager's results or passes the caller's callbacks through, so answers arrive wherever that
 * manager delivers them. It keeps no state of its own beyond the delegate.
 */
package app.vpn.client;

import app.vpn.client.api.ApiService;
import app.vpn.client.api.LoginCredentials;
import app.vpn.client.api.request.ApiRequest;
import c.b.d.callback.ResultCallback;
import app.vpn.client.session.VpnSessionApi;

import com.anchorfree.hydrasdk.api.data.ServerCredentials;
import com.anchorfree.hydrasdk.api.response.AvailableCountries;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.api.response.RemainingTraffic;
import com.anchorfree.hydrasdk.api.response.User;

public class SessionFacade implements VpnSessionApi {
    /**
     * No constructor sets this field, so it must be assigned before the first call. Until then
     * every method fails with a NullPointerException.
     */
    public SessionManager delegate;

    @Override
    public void getRemainingTraffic(ResultCallback<RemainingTraffic> callback) {
        delegate.getRemainingTraffic(callback);
    }

    @Override
    public void login(LoginCredentials credentials, ResultCallback<User> callback) {
        delegate.login(credentials, callback);
    }

    @Override
    public void getAvailableCountries(ApiRequest apiRequest, ResultCallback<AvailableCountries> callback) {
        delegate.getAvailableCountries(ApiRequest.HYDRA_TCP, callback);
    }

    @Override
    public boolean isLoggedIn() {
        return delegate.isLoggedIn();
    }

    @Override
    public ApiService getApiService() {
        return delegate.getApiService();
    }

    @Override
    public ServerCredentials getServerCredentials() {
        return delegate.getServerCredentials();
    }

    @Override
    public Credentials getCredentials() {
        return delegate.getCredentials();
    }
}
