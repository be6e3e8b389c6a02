/*
 * Contract for one carrier's backend session: login, the country list and remaining traffic are
 * asynchronous and report through ResultCallback, while the login state, API service and current
 * credentials are read synchronously.
 */
package app.vpn.client.session;

import app.vpn.client.api.ApiService;
import app.vpn.client.api.LoginCredentials;
import app.vpn.client.api.request.ApiRequest;
import c.b.d.callback.ResultCallback;

import com.anchorfree.hydrasdk.api.data.ServerCredentials;
import com.anchorfree.hydrasdk.api.response.AvailableCountries;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.api.response.RemainingTraffic;
import com.anchorfree.hydrasdk.api.response.User;

/**
 * The session API of one carrier: login, countries, traffic and the current credentials.
 */
public interface VpnSessionApi {
    void getRemainingTraffic(ResultCallback<RemainingTraffic> callback);

    void login(LoginCredentials credentials, ResultCallback<User> callback);

    /**
     * The request's protocol string selects which kind of server the country list covers.
     */
    void getAvailableCountries(ApiRequest request, ResultCallback<AvailableCountries> callback);

    boolean isLoggedIn();

    ApiService getApiService();

    ServerCredentials getServerCredentials();

    Credentials getCredentials();
}
