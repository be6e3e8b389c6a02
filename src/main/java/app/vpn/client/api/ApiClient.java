package app.vpn.client.api;

import okhttp3.OkHttpClient;

/**
 * Gives the HTTP client the session API talks through.
 */
public interface ApiClient {
    /**
     * DefaultApiClient builds its client lazily, on the first call.
     */
    OkHttpClient getClient();
}
