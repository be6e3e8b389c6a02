// Stand-in for the vendor VPN SDK's facade (not served), written from its callers. It does no VPN or
// session work itself: init(Context, ..) builds the project's own classes and every other member hands on to them.
package com.anchorfree.hydrasdk;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import app.dns.prng.PrngResetTask;
import app.vpn.client.EventListener;
import app.vpn.client.ServersStore;
import app.vpn.client.SessionFacade;
import app.vpn.client.SessionInfo;
import app.vpn.client.SessionManager;
import app.vpn.client.TelemetryTracker;
import app.vpn.client.VpnSessionManager;
import app.vpn.client.VpnStateListener;
import app.vpn.client.api.DefaultApiClient;
import app.vpn.client.api.SessionStorageFactory;
import app.vpn.client.api.request.ApiRequest;
import app.vpn.client.carrier.Carrier;
import app.vpn.client.logging.Logger;
import app.vpn.client.state.SessionCallbackArg;
import app.vpn.client.storage.LocalStorage;
import app.vpn.client.vpn.ConnectionParams;
import app.vpn.core.engine.VpnEngine;
import app.vpn.tunnel.LoopbackVpnFactory;
import c.b.d.callback.CompletionCallback;
import c.b.d.callback.RangeListener;
import c.b.d.callback.ResultCallback;
import c.b.d.callback.VpnListener;
import c.b.d.cnl.BplHandler;
import c.b.d.cnl.NetworkChangeHandler;

import com.anchorfree.hydrasdk.api.ClientInfo;
import com.anchorfree.hydrasdk.api.data.Country;
import com.anchorfree.hydrasdk.api.data.ServerCredentials;
import com.anchorfree.hydrasdk.api.response.AvailableCountries;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.vpnservice.connectivity.NotificationConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class HydraSdk {
    public static Logger LOG = new Logger("HydraSdk");
    /** VPN state listeners. */
    public static final Set<VpnListener> vpnListeners = new CopyOnWriteArraySet<>();
    /** Traffic listeners. */
    public static final Set<RangeListener> trafficListeners = new CopyOnWriteArraySet<>();
    /** Log level of the API client and the event listener. */
    public static int logLevel;
    /** Highest retry index SessionManager.retryOrFail still retries. */
    public static int maxRetries = 2;
    public static Carrier carrier;
    public static ConfigObserver configObserver;
    public static VpnEngine engine;
    public static EventListener eventListener;

    static Context context;
    static SessionFacade facade;
    static VpnSessionManager sessionManager;
    static BplHandler bplHandler;
    static NetworkChangeHandler networkHandler;

    /** Builds the session API, the engine and the listeners for this client; a later call replaces them. */
    public static synchronized void init(Context ctx, ClientInfo clientInfo, NotificationConfig notification, HydraSDKConfig config) {
        context = ctx.getApplicationContext();
        LocalStorage storage = LocalStorage.getInstance(context);
        TelemetryTracker tracker = new TelemetryTracker(context, clientInfo, new HashMap<>(),
                context.getPackageName(), null, config.getSdkVersion(), false);
        DefaultApiClient apiClient = new DefaultApiClient(clientInfo.getBaseUrl(), logLevel, false, new HashMap<>(), false, false);
        SessionManager manager = new SessionManager(context, storage, clientInfo, config, tracker, apiClient,
                new SessionStorageFactory(context));
        facade = new SessionFacade();
        facade.delegate = manager;
        carrier = new Carrier(clientInfo.getCarrierId(), facade);
        if (engine != null) {
            vpnListeners.removeIf(l -> l instanceof VpnStateListener);
        }
        engine = new VpnEngine(context, facade, new LoopbackVpnFactory());
        sessionManager = new VpnSessionManager(engine, facade, storage, clientInfo, context.getPackageName(), config);
        bplHandler = new BplHandler(storage, clientInfo.getCarrierId(), null);
        vpnListeners.add(new VpnStateListener(context, tracker, new ServersStore(context), apiClient));
        if (networkHandler == null || networkHandler.context != context) {
            networkHandler = new NetworkChangeHandler(context, storage);
        }
    }

    public static void checkInitialized() {
        if (engine == null) {
            throw new IllegalStateException("HydraSdk is not initialized");
        }
    }

    public static void getSessionInfo(ResultCallback<SessionInfo> callback) {
        checkInitialized();
        engine.getSessionInfo(new SessionInfoRequest(callback));
    }

    public static void getVpnState(ResultCallback<SessionCallbackArg> callback) {
        checkInitialized();
        engine.getState(callback);
    }

    /** Clears the DNS client's PRNG flag before a start. */
    public static void resetDnsPrng() {
        PrngResetTask.instance.run();
    }

    public static void stopVpn(String reason, CompletionCallback callback) {
        checkInitialized();
        engine.stop(reason, callback);
    }

    public static void startVpn(SessionConfig config, ResultCallback<ServerCredentials> callback) {
        checkInitialized();
        sessionManager.startVpn(bplHandler.applyBplRules(config), ConnectionParams.newBuilder().build(), callback);
    }

    public static SessionCallbackArg stateOrCurrent(SessionCallbackArg state) {
        return state != null ? state : engine.getState();
    }

    public static void addTrafficListener(RangeListener listener) {
        trafficListeners.add(listener);
    }

    public static void getCountries(final ResultCallback<List<Country>> callback) {
        checkInitialized();
        facade.getAvailableCountries(ApiRequest.HYDRA_TCP, new ResultCallback<AvailableCountries>() {
            @Override
            public void onSuccess(AvailableCountries countries) {
                callback.onSuccess(countries.getCountries());
            }

            @Override
            public void onError(HydraException e) {
                callback.onError(e);
            }
        });
    }

    /** The current carrier, or a carrier with no session for any other id. */
    public static Carrier forCarrier(String carrierId) {
        Carrier current = carrier;
        if (current != null && carrierId.equals(current.carrierId)) {
            return current;
        }
        return new Carrier(carrierId, null);
    }

    /** Wraps the callback that receives a SessionInfo. */
    public static class SessionInfoRequest {
        public final ResultCallback callback;

        public SessionInfoRequest(ResultCallback<SessionInfo> callback) {
            this.callback = callback;
        }
    }

    /** Watches the stored SDK config and logs each change the provider announces. */
    public static class ConfigObserver extends ContentObserver {
        public ConfigObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            LOG.debug("Config changed: %s", uri);
        }
    }
}
