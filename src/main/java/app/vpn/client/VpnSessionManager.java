/*
 * Drives VPN sessions on a VpnEngine: updating rules, connecting to a location and starting the
 * VPN. Each of these builds a parameter Bundle or binds the engine's service, then hands a
 * callback to the engine. Results cross threads through the main-thread handler and single-thread
 * executor shared with ConnectCallback, StartCallback and their tasks. A failed start returns to
 * handleStartError, which may log in again with stored credentials and retry through
 * ErrorCallback. Otherwise it posts the error to the main thread.
 */
package app.vpn.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.vpn.client.api.LoginCredentials;
import c.b.d.callback.CompletionCallback;
import c.b.d.callback.ResultCallback;
import app.vpn.client.logging.Logger;
import app.vpn.client.session.SessionController;
import app.vpn.client.session.VpnSessionApi;
import app.vpn.client.storage.LocalStorage;
import app.vpn.client.util.SessionBundleUtils;
import app.vpn.client.vpn.ConnectionParams;
import app.vpn.client.state.SessionCallbackArg;
import app.vpn.client.vpn.policy.AppPolicy;
import app.vpn.core.engine.VpnEngine;

import com.anchorfree.hydrasdk.HydraSDKConfig;
import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.ClientInfo;
import com.anchorfree.hydrasdk.api.data.ServerCredentials;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.exceptions.ApiHydraException;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.exceptions.InternalException;
import com.anchorfree.hydrasdk.exceptions.RequestException;
import com.anchorfree.hydrasdk.exceptions.VPNException;
import com.anchorfree.hydrasdk.exceptions.WrongStateException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VpnSessionManager implements SessionController {
    public static final Logger LOG = HydraSdk.LOG;
    /**
     * Shared by the callbacks and tasks in this package to deliver results on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Has one worker thread, so ConnectCallback relays run in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final String clientName;
    public VpnEngine sdkEngine;
    /**
     * Supplies credentials and server credentials, and performs the re-login in handleStartError.
     */
    public VpnSessionApi credentialsStore;
    /**
     * Local storage that holds the last start params and the stored login token and type.
     */
    public LocalStorage serverRegistry;
    public ClientInfo clientInfo;
    public HydraSDKConfig sdkConfig;

    public VpnSessionManager(VpnEngine sdkEngine,
                             VpnSessionApi credentialsStore,
                             LocalStorage serverRegistry,
                             ClientInfo clientInfo,
                             String clientName,
                             HydraSDKConfig sdkConfig) {

        this.sdkEngine = sdkEngine;
        this.credentialsStore = credentialsStore;
        this.serverRegistry = serverRegistry;
        this.clientInfo = clientInfo;
        this.clientName = clientName;
        this.sdkConfig = sdkConfig;
    }

    @Override
    public void updateRules(SessionConfig session, CompletionCallback callback) {
        Credentials credentials = credentialsStore.getCredentials();
        // Uses default connection params and the stored credentials, whereas startVpn builds its
        // bundle with null credentials.
        ConnectionParams connectionParams = ConnectionParams.newBuilder().build();
        Bundle bundle = SessionBundleUtils.createBundle(connectionParams, session, credentials,
                clientInfo, clientName, sdkConfig.getPatcher(), sdkConfig.getTransportFactories());
        bundle.putBoolean("extra:update_rules", true);
        sdkEngine.updateConfig(session.getVirtualLocation(), session.getReason(), bundle, callback);
    }

    @Override
    public void connectToLocation(String server, final CompletionCallback completionCallback) {
        VpnEngine engine = this.sdkEngine;
        final ConnectCallback callback = new ConnectCallback(this, completionCallback);
        engine.stopping = false;
        // Binds the engine's service and passes the bind result to connectTo. The task outcome,
        // success or failure, then goes to handleResult with the ConnectCallback, which relays it
        // through the executor to the main thread.
        engine.serviceBinder.bind(engine.bindTarget)
                .onSuccessTask(serverRegistry -> engine
                        .connectTo(server, serverRegistry))
                .continueWith(session -> engine
                        .handleResult(callback, session));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startVpn(SessionConfig session, ConnectionParams connectParams, ResultCallback<ServerCredentials> callback) {
        LOG.debug("StartVPN: params: %s\n session: %s", connectParams, session.toString());
        // The session is saved as JSON before the state check, so it is stored even when the start
        // is refused.
        LocalStorage.Editor storeEditor = serverRegistry.edit();
        String sessionString = SessionBundleUtils.getSerializer().toJson(session);
        storeEditor.values.put("pref:sdk:last-start-params", sessionString);
        storeEditor.apply();

        final Bundle bundle = SessionBundleUtils.createBundle(connectParams, session,
                null, clientInfo, clientName, sdkConfig.getPatcher(), sdkConfig.getTransportFactories());

        bundle.putString("transport:extra:mode", session.getTransport());

        sdkEngine.getState(new ResultCallback<SessionCallbackArg>() {
            @Override
            public void onSuccess(SessionCallbackArg result) {
                // Only IDLE or ERROR may start. Any other state is reported as a
                // WrongStateException without starting the engine.
                if (result == SessionCallbackArg.IDLE || result == SessionCallbackArg.ERROR) {
                    // reason_info and transport_id are added to the bundle only once the state
                    // allows a start.
                    bundle.putString("reason_info", session.getReason());
                    bundle.putString("transport_id", session.getTransport());
                    startVpnAndCheckBound(bundle, connectParams, session, callback);
                } else {
                    callback.onError(new WrongStateException("Wrong state to call start"));
                }
            }

            @Override
            public void onError(HydraException error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Resets the DNS PRNG, binds the engine's service, and starts the VPN with the session's
     * virtual location, reason and app policy. The task outcome is passed to handleStart with a
     * StartCallback, which carries the same bundle, params and caller callback for any retry.
     */
    public final void startVpnAndCheckBound(Bundle bundle, ConnectionParams connectParams, SessionConfig session, ResultCallback<ServerCredentials> callback) {
        HydraSdk.resetDnsPrng();
        VpnEngine engine = sdkEngine;
        String server = session.getVirtualLocation();
        String reason = session.getReason();
        AppPolicy appPolicy = session.getAppPolicy();
        CompletionCallback startCallback = new StartCallback(this, callback, session, connectParams, bundle);
        Logger engineLogger = engine.logger;
        Logger.delegate.d(engineLogger.tag, "Start vpn and check bound");

        engine.serviceBinder.bind(engine.bindTarget)
                .onSuccessTask(serverRegistry -> engine
                        .startVpn(server, reason, appPolicy, bundle, serverRegistry))
                .continueWith(session1 -> engine
                        .handleStart(startCallback, session1));
    }

    /**
     * Chooses how a failed start reaches the caller. A re-login with the stored type and token
     * happens only for an ApiHydraException with code 401, content other than USER_SUSPENDED and a
     * non-empty stored login type. ErrorCallback then restarts the VPN or reports the original
     * error. For example, code 401 with no stored type, or code 403, posts the error unchanged.
     */
    public final void handleStartError(HydraException error, SessionConfig session, ConnectionParams connectParams, ResultCallback callback) {
        if (error instanceof ApiHydraException) {
            final ApiHydraException ahe = (ApiHydraException) error;
            CompletionCallback retryCallback = new ErrorCallback(this, session, connectParams, callback, error);

            boolean retried = false;
            if (!"USER_SUSPENDED".equals(ahe.getContent())) {
                switch (ahe.getCode()) {
                    case 401:
                        String token = serverRegistry.getString("hydra_login_token", "");
                        String type = serverRegistry.getString("hydra_login_type", "");
                        if (!TextUtils.isEmpty(type)) {
                            credentialsStore.login(new LoginCredentials(type, token), new RetryLoginCallback(null, retryCallback));
                            retried = true;
                        }
                }
            }
            if (!retried) {
                // Each path without a retry posts a StartErrorTask through the main handler
                // instead of calling the caller's callback directly.
                mainHandler.post(new StartErrorTask(this, callback, error));
            }
        } else if (error instanceof InternalException) {
            if (error.getCause() instanceof RequestException) {
                RequestException reqError = (RequestException) error.getCause();
                // An InternalException wrapping a RequestException whose result is TRAFFIC_EXCEED
                // is reported as a VPNException with code 191 and that result as its message.
                // Every other error goes out unchanged.
                if ("TRAFFIC_EXCEED".equals(reqError.getResult())) {
                    VPNException e = new VPNException(191,
                            reqError.getResult());
                    mainHandler.post(new StartErrorTask(this, callback, e));
                } else {
                    mainHandler.post(new StartErrorTask(this, callback, error));
                }
            } else {
                mainHandler.post(new StartErrorTask(this, callback, error));
            }
        } else {
            mainHandler.post(new StartErrorTask(this, callback, error));
        }
    }
}
