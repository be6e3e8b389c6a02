package app.vpn.client.api;

import com.anchorfree.hydrasdk.api.response.Credentials;

/**
 * Backend calls made outside the session flow: VPN credentials and the remote config.
 */
public interface ApiService {
    void requestCredentials(String country, ApiCallback<Credentials> callback);

    /**
     * Raw callback; HttpSessionClient parses the answer into ConfigResult.
     */
    void getRemoteConfig(ApiCallback callback);
}
