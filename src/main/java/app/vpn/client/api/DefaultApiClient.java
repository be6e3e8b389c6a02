/*
 * One OkHttpClient is built on the first getClient call. prepare is synchronized and the field is
 * volatile, so concurrent first callers share a single instance. The client pins certificates per
 * host and adds a request-logging interceptor at debug levels. invalidate empties the connection
 * pool of the current client without replacing the client.
 */
package app.vpn.client.api;

import android.util.Log;

import app.vpn.client.logging.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Holds the OkHttpClient (10 s timeouts) used for the carrier's backend.
 */
public class DefaultApiClient implements ApiClient {
    public static final Logger LOG = new Logger("DefaultApiClient");
    public final String baseUrl;
    public final int logLevel;
    public final boolean retryOnConnectionFailure;
    /**
     * Maps each host pattern to its pin strings; an empty map gives a pinner with no pins.
     */
    public final HashMap<String, Set<String>> certificatePins;
    public final boolean followRedirects;
    public final boolean followSslRedirects;
    /**
     * Volatile because invalidate reads the field without taking the lock that prepare holds.
     */
    public volatile OkHttpClient client;

    public DefaultApiClient(String baseUrl, int logLevel, boolean retryOnConnectionFailure,
                            HashMap<String, Set<String>> certificatePins, boolean followRedirects,
                            boolean followSslRedirects) {
        this.baseUrl = baseUrl;
        this.logLevel = logLevel;
        this.retryOnConnectionFailure = retryOnConnectionFailure;
        this.certificatePins = certificatePins;
        this.followRedirects = followRedirects;
        this.followSslRedirects = followSslRedirects;
    }

    // Builds the client on first use
    public synchronized void prepare() {
        // Later calls return here, so the timeouts, pins and interceptor are fixed at the first
        // build.
        if (client != null) {
            return;
        }
        CertificatePinner.Builder pinner = new CertificatePinner.Builder();
        for (Map.Entry<String, Set<String>> pin : certificatePins.entrySet()) {
            pinner.add(pin.getKey(), pin.getValue().toArray(new String[0]));
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(retryOnConnectionFailure)
                .followRedirects(followRedirects)
                .followSslRedirects(followSslRedirects)
                .certificatePinner(pinner.build());
        // Log.DEBUG is 3, so VERBOSE (2) and DEBUG add the interceptor, and INFO (4) or higher
        // does not.
        if (logLevel <= Log.DEBUG) {
            builder.addInterceptor(chain -> {
                // Only the encoded path is logged, with no query, so the access_token query
                // parameter is kept out of the log.
                LOG.debug("--> %s %s", chain.request().method(), chain.request().url().encodedPath());
                Response response = chain.proceed(chain.request());
                LOG.debug("<-- %d %s", response.code(), chain.request().url().encodedPath());
                return response;
            });
        }
        client = builder.build();
    }

    @Override
    public OkHttpClient getClient() {
        // Every call enters the synchronized prepare, even after the client exists.
        prepare();
        return client;
    }

    // Drops pooled connections, so the next call opens a fresh one (e.g. through a new VPN)
    public void invalidate() {
        // Reads the field once, so the null check and the eviction use the same client.
        OkHttpClient current = client;
        if (current != null) {
            current.connectionPool().evictAll();
        }
    }
}
