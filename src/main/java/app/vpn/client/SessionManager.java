/*
 * Serves the VPN session API on top of an HTTP session client built from the carrier's client info
 * and token stores. Login, country list and remaining traffic calls each first run
 * createClientTask on a background executor, then send the request with a callback holding a tag.
 * Failed requests go to retryOrFail, which counts attempts per tag in retryCounts and picks a
 * re-login, a delayed retry or a failure posted to mainHandler. Login is always preceded by a
 * logout step that clears the stored login token and type. runLogin then stores the new ones for
 * later 401 re-logins.
 */
package app.vpn.client;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import c.b.d.callback.CompletionCallback;
import c.b.d.callback.ResultCallback;
import app.vpn.client.session.VpnSessionApi;
import app.vpn.client.storage.LocalStorage;
import app.vpn.client.logging.Logger;
import app.vpn.client.api.ApiClient;
import app.vpn.client.api.ApiService;
import app.vpn.client.api.DefaultApiClient;
import app.vpn.client.api.LoginCredentials;
import app.vpn.client.api.ClientConfig;
import app.vpn.client.api.SessionStorageFactory;
import app.vpn.client.api.request.ApiRequest;
import app.vpn.client.api.http.HttpSessionClient;

import bolts.Task;
import shared.util.SdkUtils;

import com.anchorfree.hydrasdk.HydraSDKConfig;
import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.ClientInfo;
import com.anchorfree.hydrasdk.api.data.ServerCredentials;
import com.anchorfree.hydrasdk.api.response.AvailableCountries;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.api.response.RemainingTraffic;
import com.anchorfree.hydrasdk.api.response.User;
import com.anchorfree.hydrasdk.cnl.RemoteConfigProvider;
import com.anchorfree.hydrasdk.exceptions.ApiHydraException;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.exceptions.NetworkRelatedException;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class SessionManager implements VpnSessionApi {

    public static final Logger log = HydraSdk.LOG;
    public final TelemetryTracker sessionRepository;
    public final TokenStore tokenStore;
    public final AuthTokenRepository tokenRepository;
    public final RemoteConfigProvider remoteConfig;
    /**
     * Attempt counts keyed by request tag. An entry appears on the first failure and is removed on
     * login success or final failure, and a missing entry means no attempts so far.
     */
    public final HashMap<String, Integer> retryCounts = new HashMap<>();
    public final ClientInfo clientInfo;
    public final ApiClient apiClient;
    public final SessionStorageFactory storageFactory;
    /**
     * Handler on the main looper; login success, final failures and delayed network retries are
     * posted here.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public Context appContext;
    public ApiService apiService;
    /**
     * Holds the login token and type written by runLogin, which retryOrFail reads to log in again
     * after a 401.
     */
    public LocalStorage storage;

    public SessionManager(Context context,
                          LocalStorage storage,
                          ClientInfo clientInfo,
                          HydraSDKConfig config,
                          TelemetryTracker sessionRepository,
                          ApiClient apiClient,
                          SessionStorageFactory storageFactory) {
        this.storage = storage;
        // Only the application context is kept, so the manager does not keep a shorter-lived
        // context alive.
        this.appContext = context.getApplicationContext();
        this.sessionRepository = sessionRepository;
        this.clientInfo = clientInfo;
        this.storageFactory = storageFactory;
        // Both token stores are scoped to the carrier id.
        tokenStore = new TokenStore(context, clientInfo.getCarrierId());
        tokenRepository = new AuthTokenRepository(context, clientInfo.getCarrierId());
        HashMap<String, Set<String>> map = new HashMap<>();
        String sdkVersion = config.getSdkVersion();
        String deviceId = SdkUtils.getDeviceId(context);
        boolean idfaEnabled = config.isIdfaEnabled();
        if (clientInfo == null) {
            throw new IllegalStateException("Client info required");
        }
        if (tokenRepository == null) {
            throw new IllegalStateException("Token repository is required");
        }
        if (tokenStore == null) {
            throw new IllegalStateException("Token repository is required");
        }
        // Without a supplied client a default one for the carrier's base url is used
        ApiClient client = apiClient == null
                ? new DefaultApiClient(clientInfo.getBaseUrl(), HydraSdk.logLevel, false, map, false, false)
                : apiClient;
        // apiService is the object that every request and credential lookup below casts back to
        // HttpSessionClient.
        apiService = new HttpSessionClient(
                client,
                new ClientConfig(),
                clientInfo,
                tokenRepository,
                tokenStore,
                deviceId,
                sdkVersion,
                idfaEnabled);
        remoteConfig = new RemoteConfigProvider(context, apiService, clientInfo.getCarrierId());
        // The first remote config load uses the provider's standard delay; a successful login
        // reschedules it with no delay.
        remoteConfig.scheduleLoad(RemoteConfigProvider.refreshDelay);
        // The field holds the same client given to apiService, so createClientTask prepares the
        // client the requests actually use.
        this.apiClient = client;
    }

    /**
     * Sends a login under a tag chosen by the caller; RetryCallback calls this again with the same
     * tag so the retry count carries over.
     */
    public static void runLogin(final SessionManager sessionManager,
                                final String tag,
                                final LoginCredentials loginToken,
                                final ResultCallback callback) {
        // The continuation ignores the task, so the login is sent whether or not prepare threw.
        sessionManager.createClientTask()
                .continueWith(task -> {
                    // The credentials are stored before the request and stay stored if this login
                    // fails; only the logout step clears them.
                    LocalStorage.Editor editor = sessionManager.storage.edit();
                    editor.values.put("hydra_login_token", loginToken.token);
                    editor.values.put("hydra_login_type", loginToken.type);
                    editor.apply();
                    ((HttpSessionClient) sessionManager.apiService).login(
                            loginToken,
                            sessionManager.appContext,
                            sessionManager.storageFactory,
                            new LoginCallback(sessionManager, tag, callback, loginToken));
                    return null;
                });
    }

    /**
     * Decides whether a failed request is retried, and how. A 401 that is not USER_SUSPENDED logs
     * in again with the stored credentials, unless the failed request is that login. A network
     * error is retried after a growing delay. Anything else, or running out of attempts, posts the
     * failure to the main thread.
     */
    public static void retryOrFail(SessionManager sessionManager,
                                   String tag,
                                   HydraException reason,
                                   CompletionCallback completionCallback) {
        // A missing entry means this is the tag's first failure.
        Integer currentRetryCount = sessionManager.retryCounts.get(tag);
        if (currentRetryCount == null) {
            currentRetryCount = 0;
        }

        // The check uses the count before this failure, so with maxRetries of 2 a tag is retried
        // at counts 0, 1 and 2 and fails on its fourth failure.
        if (currentRetryCount <= HydraSdk.maxRetries) {
            // The count is raised even when the branches below end in failure; the removal further
            // down then clears it.
            sessionManager.retryCounts.put(tag, currentRetryCount + 1);
            boolean authRetry = false;
            // A login's own 401 is not answered by another login, so a refused login fails.
            if (reason instanceof ApiHydraException && !tag.startsWith("login_")) {
                // Unauthorized, but not suspended: log in again with the stored credentials
                authRetry = !"USER_SUSPENDED".equals(
                        ((ApiHydraException) reason).getContent())
                        && ((ApiHydraException) reason).getCode() == HttpURLConnection.HTTP_UNAUTHORIZED;
            }
            if (authRetry) {
                // Both values default to empty, and only the type is checked, so a stored type
                // with an empty token still starts a login.
                String loginToken = sessionManager.storage.getString("hydra_login_token", "");
                String type = sessionManager.storage.getString("hydra_login_type", "");
                // With no stored type the auth retry is dropped and the request fails below.
                if (!TextUtils.isEmpty(type)) {
                    // The re-login goes through login(), which logs out first and then calls
                    // runLogin under a new login_ tag.
                    sessionManager.login(new LoginCredentials(type, loginToken),
                            new RetryLoginCallback(sessionManager, completionCallback));
                    return;
                }
            } else if (reason instanceof NetworkRelatedException) {
                // The delay grows linearly with the count: 2 seconds after the first failure, 4
                // after the second, 6 after the third.
                log.debug("Retry with tag %s with delay %d seconds", tag, 2 * (currentRetryCount + 1));
                sessionManager.mainHandler.postDelayed(
                        new DelayedRetryTask(sessionManager, completionCallback)
                        , TimeUnit.SECONDS.toMillis(2 * (currentRetryCount + 1)));
                return;
            }

        }

        // Clears the tag when the request fails for good, so the map does not keep finished tags.
        sessionManager.retryCounts.remove(tag);
        sessionManager.mainHandler.post(
                new RetryFailureTask(sessionManager, completionCallback, reason)
        );
    }

    /**
     * Takes its tag from the caller instead of making a new one, so any retry count already held
     * under that tag is kept.
     */
    public static void runCountriesFetch(final SessionManager sessionManager,
                                         final String tag,
                                         ApiRequest request,
                                         final ResultCallback callback) {
        sessionManager.createClientTask()
                .continueWith(task -> {
                    ((HttpSessionClient) sessionManager.apiService).getCountries(
                            request, new CountriesCallback(sessionManager, tag, callback, request));
                    return null;
                });
    }

    /**
     * Like runCountriesFetch, reuses the caller's tag so its retry count is kept.
     */
    public static void runRemainingTraffic(final SessionManager sessionManager,
                                           final String tag,
                                           final ResultCallback callback) {
        sessionManager.createClientTask()
                .continueWith(task -> {
                    ((HttpSessionClient) sessionManager.apiService).getRemainingTraffic(
                            new RemainingTrafficCallback(sessionManager, tag, callback));
                    return null;
                });
    }

    @Override
    public void getAvailableCountries(final ApiRequest request, final ResultCallback<AvailableCountries> callback) {
        // A fresh random tag gives each call its own retry count; the countries_ prefix keeps its
        // 401s eligible for re-login.
        final String tag = "countries_" + UUID.randomUUID().toString();
        createClientTask()
                .continueWith(task -> {
                    ((HttpSessionClient) apiService).getCountries(
                            request, new CountriesCallback(this, tag, callback, request));
                    return null;
                });
    }

    // Logged in while an auth token is stored
    @Override
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(
                ((AuthTokenRepository) ((HttpSessionClient) apiService).tokenRepository).getToken());
    }

    @Override
    public void login(final LoginCredentials credentials, final ResultCallback<User> callback) {
        // The login_ prefix tells retryOrFail not to answer this request's 401 with another login.
        final String tag = "login_" + UUID.randomUUID().toString();
        // The login runs after the logout, whether the logout succeeded or not
        CompletionCallback fallback = new CompletionCallback() {
            @Override
            public void onError(HydraException error) {
                runLogin(SessionManager.this, tag, credentials, callback);
            }

            @Override
            public void complete() {
                runLogin(SessionManager.this, tag, credentials, callback);
            }
        };
        log.debug("Called logout for carrier " + clientInfo.getCarrierId());
        // A stored auth token means a session exists, so it is logged out on the server first;
        // LogoutCallback clears the stored login data in either outcome.
        if (!TextUtils.isEmpty(
                ((AuthTokenRepository) ((HttpSessionClient) apiService).tokenRepository).getToken())) {
            ((HttpSessionClient) apiService).logout(new LogoutCallback(this, fallback));
        } else {
            // With no token there is nothing to log out, but the stored login token and type are
            // still cleared before runLogin writes the new ones.
            LocalStorage.Editor editor = storage.edit();
            editor.removals.add("hydra_login_token");
            editor.removals.add("hydra_login_type");
            editor.apply();
            fallback.complete();
        }
    }

    @Override
    public void getRemainingTraffic(final ResultCallback<RemainingTraffic> callback) {
        final String tag = "remainingTraffic_" + UUID.randomUUID().toString();
        createClientTask()
                .continueWith(task -> {
                    ((HttpSessionClient) apiService).getRemainingTraffic(
                            new RemainingTrafficCallback(this, tag, callback));
                    return null;
                });
    }

    /**
     * Carries the carrier id and base url; the login tasks send it with every auth event.
     */
    public final Bundle createBundle(ClientInfo clientInfo) {
        Bundle b = new Bundle();
        b.putString("hydra_carrier", clientInfo.getCarrierId());
        b.putString("hydra_base_url", clientInfo.getBaseUrl());
        return b;
    }

    @Override
    public ApiService getApiService() {
        return apiService;
    }

    @Override
    public ServerCredentials getServerCredentials() {
        // With no credentials yet, callers get an empty server list and empty protocol, username
        // and password instead of null.
        Credentials creds = ((HttpSessionClient) apiService).getCredentials();
        if (creds == null) {
            return new ServerCredentials(
                    new LinkedList<>(),
                    "",
                    "",
                    ""
            );
        }
        return new ServerCredentials(
                creds.getServers(),
                creds.getProtocol(),
                creds.getUsername(),
                creds.getPassword()
        );
    }

    @Override
    public Credentials getCredentials() {
        // Unlike getServerCredentials, this passes null through when no credentials are held.
        return ((HttpSessionClient) apiService).getCredentials();
    }

    // Prepares the api client before each request
    public final Task<Object> createClientTask() {
        // Runs on the background executor, so prepare does not block the caller's thread; the cast
        // requires apiClient to be a DefaultApiClient.
        return Task.call(new Callable<Object>() {
            public Object call() {
                ((DefaultApiClient) apiClient).prepare();
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }
}
