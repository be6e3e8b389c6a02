// Stand-in for the vendor VPN SDK's facade (not served), written from its callers. It does no VPN or
// session work itself: a(Context, ..) builds the project's own classes and every other member hands on to them.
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
    public static Logger a = new Logger("HydraSdk");
    /** VPN state listeners. */
    public static final Set<VpnListener> b_4 = new CopyOnWriteArraySet<>();
    /** Traffic listeners. */
    public static final Set<RangeListener> c_4 = new CopyOnWriteArraySet<>();
    public static int h;
    /** Highest retry index SessionManager.retryOrFail still retries. */
    public static int i_3 = 2;
    public static Carrier j;
    public static k k;
    public static VpnEngine p;
    public static EventListener u_2;

    static Context context;
    static SessionFacade facade;
    static VpnSessionManager sessionManager;
    static BplHandler bplHandler;
    static NetworkChangeHandler networkHandler;

    /** Builds the session API, the engine and the listeners for this client; a later call replaces them. */
    public static synchronized void a(Context ctx, ClientInfo clientInfo, NotificationConfig notification, HydraSDKConfig config) {
        context = ctx.getApplicationContext();
        LocalStorage storage = LocalStorage.getInstance(context);
        TelemetryTracker tracker = new TelemetryTracker(context, clientInfo, new HashMap<>(),
                context.getPackageName(), null, config.getSdkVersion(), false);
        DefaultApiClient apiClient = new DefaultApiClient(clientInfo.getBaseUrl(), h, false, new HashMap<>(), false, false);
        SessionManager manager = new SessionManager(context, storage, clientInfo, config, tracker, apiClient,
                new SessionStorageFactory(context));
        facade = new SessionFacade();
        facade.delegate = manager;
        j = new Carrier(clientInfo.getCarrierId(), facade);
        if (p != null) {
            b_4.removeIf(l -> l instanceof VpnStateListener);
        }
        p = new VpnEngine(context, facade, new LoopbackVpnFactory());
        sessionManager = new VpnSessionManager(p, facade, storage, clientInfo, context.getPackageName(), config);
        bplHandler = new BplHandler(storage, clientInfo.getCarrierId(), null);
        b_4.add(new VpnStateListener(context, tracker, new ServersStore(context), apiClient));
        if (networkHandler == null || networkHandler.context != context) {
            networkHandler = new NetworkChangeHandler(context, storage);
        }
    }

    public static void b() {
        if (p == null) {
            throw new IllegalStateException("HydraSdk is not initialized");
        }
    }

    public static void b(ResultCallback<SessionInfo> callback) {
        b();
        p.a(new f(callback));
    }

    public static void c(ResultCallback<SessionCallbackArg> callback) {
        b();
        p.getState(callback);
    }

    /** Clears the DNS client's PRNG flag before a start. */
    public static void d() {
        PrngResetTask.instance.run();
    }

    public static void a(String reason, CompletionCallback callback) {
        b();
        p.stop(reason, callback);
    }

    public static void a(SessionConfig config, ResultCallback<ServerCredentials> callback) {
        b();
        sessionManager.startVpn(bplHandler.applyBplRules(config), ConnectionParams.newBuilder().build(), callback);
    }

    public static SessionCallbackArg a(SessionCallbackArg state) {
        return state != null ? state : p.getState();
    }

    public static void a(RangeListener listener) {
        c_4.add(listener);
    }

    public static void a(final ResultCallback<List<Country>> callback) {
        b();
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
        Carrier current = j;
        if (current != null && carrierId.equals(current.carrierId)) {
            return current;
        }
        return new Carrier(carrierId, null);
    }

    /** Wraps the callback that receives a SessionInfo. */
    public static class f {
        public final ResultCallback val$b;

        public f(ResultCallback<SessionInfo> callback) {
            this.val$b = callback;
        }
    }

    /** Watches the stored SDK config and logs each change the provider announces. */
    public static class k extends ContentObserver {
        public k(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            a.debug("Config changed: %s", uri);
        }
    }
}
