/*
 * Drives one VPN session through its states. startVpn and connectTo call connect, which resets the
 * session fields and asks the API service for credentials; on the single engine thread the
 * response then opens a tunnel from the factory or fails, and stop and updateConfig run there too.
 * The volatile fields are shared between that thread and callers, and every state change and
 * traffic update is posted to the main thread for a copy of the SDK's static listener lists.
 */
package app.vpn.core.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.vpn.client.ConnectCallback;
import app.vpn.client.VpnFactory;
import app.vpn.client.VpnStartCallback;
import app.vpn.client.api.ApiCallback;
import app.vpn.client.control.TrafficStats;
import app.vpn.client.control.data.SessionStartData;
import app.vpn.client.logging.Logger;
import app.vpn.client.session.VpnSessionApi;
import app.vpn.client.state.SessionCallbackArg;
import app.vpn.client.util.SessionBundleUtils;
import app.vpn.client.vpn.ConnectionAttempt;
import app.vpn.client.vpn.SessionCredentials;
import app.vpn.client.vpn.VpnTunnel;
import app.vpn.client.vpn.params.VpnParams;
import app.vpn.client.vpn.policy.AppPolicy;
import app.vpn.common.callbacks.CallbackRunnable;
import app.vpn.sdk.traffic.TrafficCallbackAdapter;
import bolts.Task;
import bolts.TaskCompletionSource;
import c.b.d.callback.CompletionCallback;
import c.b.d.callback.RangeListener;
import c.b.d.callback.ResultCallback;
import c.b.d.callback.VpnListener;
import shared.util.SdkUtils;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.api.response.CredentialsServer;
import com.anchorfree.hydrasdk.exceptions.ApiException;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.exceptions.InternalException;
import com.anchorfree.hydrasdk.exceptions.RequestException;
import com.anchorfree.hydrasdk.exceptions.WrongStateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the VPN session: credentials from the backend, then the tunnel from the factory. Its work
 * runs in order on one background thread; listeners and callbacks are told on the main thread.
 */
public class VpnEngine {
    public final Context context;
    public final VpnSessionApi session;
    public final VpnFactory factory;
    public final Logger logger = new Logger("VpnEngine");
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One daemon thread runs queued work in submission order, so stop, updateConfig and credential
     * handlers never overlap.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "VpnEngine");
        thread.setDaemon(true);
        return thread;
    });
    public final RemoteService bindTarget = new RemoteService();
    public final ServiceBinder serviceBinder = new ServiceBinder();
    /**
     * Set by stop; a start still waiting for credentials then gives up.
     */
    public volatile boolean stopping;
    public volatile SessionCallbackArg state = SessionCallbackArg.IDLE;
    public volatile VpnTunnel tunnel;
    public volatile SessionConfig config;
    public volatile Credentials credentials;
    public volatile SessionStartData lastStartData;
    public volatile SessionCredentials sessionCredentials = SessionCredentials.createEmpty();

    public VpnEngine(Context context, VpnSessionApi session, VpnFactory factory) {
        this.context = context;
        this.session = session;
        this.factory = factory;
    }

    /**
     * The service the session's calls run against.
     */
    public RemoteService getRemoteService() {
        return bindTarget;
    }

    public SessionCallbackArg getState() {
        return state;
    }

    public void getState(ResultCallback<SessionCallbackArg> callback) {
        SessionCallbackArg current = state;
        mainHandler.post(() -> callback.onSuccess(current));
    }

    /**
     * Session info of the running session (empty when there is none).
     */
    public void getSessionInfo(HydraSdk.SessionInfoRequest request) {
        new VpnStartCallback(request, state).onSuccess(lastStartData);
    }

    /**
     * Starts a session for the location; {@code bound} is the bound service (this engine's own).
     */
    public Task<SessionStartData> startVpn(String server, String reason, AppPolicy appPolicy, Bundle bundle, Task<RemoteService> bound) {
        logger.debug("startVpn to %s, reason %s", server, reason);
        // Clears the flag a previous stop left set; without this, every start after a stop would
        // be refused in openTunnel.
        stopping = false;
        return connect(server, appPolicy, bundle);
    }

    /**
     * Moves the live session to another location: the tunnel closes, then opens with new credentials.
     */
    public Task<SessionStartData> connectTo(String server, Task<RemoteService> bound) {
        // Only a CONNECTED session can move; from any other state the task fails at once with a
        // WrongStateException and nothing is closed.
        if (state != SessionCallbackArg.CONNECTED) {
            return Task.forError(new WrongStateException("Wrong state to call connectTo"));
        }
        // The old tunnel is closed on the caller's thread before new credentials are requested, so
        // there is no tunnel while the new one is fetched.
        closeTunnel();
        SessionConfig.Builder builder = config.edit();
        builder.virtualLocation = server;
        SessionConfig next = builder.build();
        // The new bundle copies the last start's extras and replaces only the config JSON, so the
        // session id and other start keys carry over.
        Bundle bundle = new Bundle(lastStartData.extras);
        bundle.putString(SessionBundleUtils.KEY_CONFIG, SessionBundleUtils.getSerializer().toJson(next));
        return connect(server, next.getAppPolicy(), bundle);
    }

    /**
     * Applies the rules of the bundle's config to the running tunnel.
     */
    public void updateConfig(String virtualLocation, String reason, Bundle bundle, CompletionCallback callback) {
        executor.execute(() -> {
            // The tunnel is read once into a local so a concurrent closeTunnel cannot null it
            // between the check and the update.
            VpnTunnel current = tunnel;
            if (current == null) {
                mainHandler.post(() -> callback.onError(new WrongStateException("Wrong state to call updateConfig")));
                return;
            }
            logger.debug("updateConfig for %s, reason %s", virtualLocation, reason);
            config = SessionBundleUtils.getConfig(bundle);
            // The servers come unchanged from the current session's credentials; only the bypassed
            // apps and DNS rules follow the new config.
            current.update(new VpnParams(addresses(credentials), config.getAppPolicy().getBypassedApps(), config.getDnsRules()));
            Bundle extras = new Bundle(lastStartData.extras);
            // Only the config entry of the stored start data is replaced, and the label stays the
            // location of the last start.
            extras.putString(SessionBundleUtils.KEY_CONFIG, bundle.getString(SessionBundleUtils.KEY_CONFIG));
            lastStartData = new SessionStartData(extras, lastStartData.label);
            mainHandler.post(callback::complete);
        });
    }

    /**
     * Closes the tunnel and ends the session; from IDLE it only completes.
     */
    public void stop(String reason, CompletionCallback callback) {
        executor.execute(() -> {
            // A session in ERROR also passes this check and is reset to IDLE; stopping is set
            // before the tunnel closes, so a credentials response still queued behind this task is
            // refused by openTunnel.
            if (state != SessionCallbackArg.IDLE) {
                logger.debug("stop, reason %s", reason);
                stopping = true;
                closeTunnel();
                lastStartData = null;
                credentials = null;
                sessionCredentials = SessionCredentials.createEmpty();
                setState(SessionCallbackArg.IDLE);
            }
            mainHandler.post(callback::complete);
        });
    }

    public Void handleResult(ConnectCallback callback, Task<?> task) {
        return handleStart(callback, task);
    }

    /**
     * Completes the callback from the finished task, or gives it the task's error.
     */
    public Void handleStart(CompletionCallback callback, Task<?> task) {
        // Errors that are not HydraException are wrapped in InternalException, so the callback
        // always receives a HydraException.
        if (task.isFaulted()) {
            Exception error = task.getError();
            callback.onError(error instanceof HydraException ? (HydraException) error : new InternalException(error));
        } else {
            callback.complete();
        }
        return null;
    }

    /**
     * Gets credentials for the location, then opens the tunnel with them.
     */
    private Task<SessionStartData> connect(String server, AppPolicy appPolicy, Bundle bundle) {
        TaskCompletionSource<SessionStartData> result = new TaskCompletionSource<>();
        // Resetting here drops the previous session's start data, credentials and attempts before
        // the request, and CONNECTING_CREDENTIALS is announced before it is sent.
        config = SessionBundleUtils.getConfig(bundle);
        lastStartData = null;
        credentials = null;
        sessionCredentials = SessionCredentials.createEmpty();
        setState(SessionCallbackArg.CONNECTING_CREDENTIALS);
        // The API callback may arrive on any thread; both outcomes are queued onto the engine
        // thread so they are ordered with stop and updateConfig.
        session.getApiService().requestCredentials(server, new ApiCallback<Credentials>() {
            @Override
            public void onSuccess(Credentials response) {
                executor.execute(() -> openTunnel(server, appPolicy, bundle, response, result));
            }

            @Override
            public void onError(ApiException e) {
                executor.execute(() -> fail(result, toHydraException(e)));
            }
        });
        return result.getTask();
    }

    private void openTunnel(String server, AppPolicy appPolicy, Bundle bundle, Credentials response,
                            TaskCompletionSource<SessionStartData> result) {
        // A stop that ran after the request was sent wins: the task fails without opening a
        // tunnel, and the state, already IDLE from stop, is left alone.
        if (stopping) {
            result.setError(new WrongStateException("VPN stopped while connecting"));
            return;
        }
        setState(SessionCallbackArg.CONNECTING_PERMISSIONS);
        setState(SessionCallbackArg.CONNECTING_VPN);
        List<String> servers = addresses(response);
        VpnTunnel opened;
        try {
            // A RuntimeException from create, the listener registration or start records the
            // location and its servers as a failed attempt and ends in ERROR; the new tunnel is
            // not stored.
            opened = factory.create(new VpnParams(servers, appPolicy.getBypassedApps(), config.getDnsRules()), context, null);
            opened.setTrafficListener(this::onTraffic);
            opened.start();
        } catch (RuntimeException e) {
            sessionCredentials = new SessionCredentials(new ArrayList<>(),
                    new ArrayList<>(Collections.singletonList(new ConnectionAttempt(server, servers))));
            fail(result, new InternalException(e));
            return;
        }
        sessionCredentials = new SessionCredentials(
                new ArrayList<>(Collections.singletonList(new ConnectionAttempt(server, servers))), new ArrayList<>());
        // The tunnel, credentials and start data are stored before CONNECTED is announced, so a
        // listener reacting to CONNECTED finds them set.
        tunnel = opened;
        credentials = response;
        Bundle extras = new Bundle(bundle);
        extras.putString("vpn_start_response", SessionBundleUtils.getSerializer().toJson(response));
        lastStartData = new SessionStartData(extras, server);
        setState(SessionCallbackArg.CONNECTED);
        result.setResult(lastStartData);
    }

    private void fail(TaskCompletionSource<SessionStartData> result, HydraException error) {
        logger.error(error);
        setState(SessionCallbackArg.ERROR);
        result.setError(error);
    }

    private void closeTunnel() {
        VpnTunnel current = tunnel;
        // The field is cleared first so no other reader gets a tunnel being stopped, and the
        // listener is removed so the closing tunnel sends no more updates.
        tunnel = null;
        if (current != null) {
            current.setTrafficListener(null);
            current.stop();
        }
    }

    private void setState(SessionCallbackArg next) {
        // The field changes at once while listeners hear later on the main thread, so getState can
        // already report a state that listeners have not yet been told.
        state = next;
        logger.debug("state %s", next);
        mainHandler.post(() -> {
            // The list is copied before iterating so a listener that adds or removes listeners
            // during the call does not disturb the loop.
            for (VpnListener listener : new ArrayList<>(HydraSdk.vpnListeners)) {
                listener.vpnStateChanged(next);
            }
        });
    }

    private void onTraffic(long received, long sent) {
        mainHandler.post(() -> {
            for (RangeListener listener : new ArrayList<>(HydraSdk.trafficListeners)) {
                listener.onProgress(received, sent);
            }
        });
    }

    /**
     * Traffic over the quota is told apart from other backend refusals.
     */
    private static HydraException toHydraException(ApiException e) {
        // A backend error whose content is exactly TRAFFIC_EXCEED becomes an InternalException
        // wrapping a RequestException with that text; every other error goes through the shared
        // SDK conversion.
        if ("TRAFFIC_EXCEED".equals(e.getContent())) {
            return new InternalException(new RequestException("TRAFFIC_EXCEED"));
        }
        return SdkUtils.toHydraException(e);
    }

    private static List<String> addresses(Credentials response) {
        List<String> servers = new ArrayList<>();
        if (response != null && response.getServers() != null) {
            for (CredentialsServer server : response.getServers()) {
                servers.add(server.getAddress());
            }
        }
        return servers;
    }

    /**
     * The in-process VPN service: traffic counters and connection attempts of the session.
     */
    public class RemoteService {

        public void getTrafficStats(TrafficCallbackAdapter adapter) {
            VpnTunnel current = tunnel;
            // With no tunnel, for example after stop, both counters read zero.
            adapter.run(current == null ? new TrafficStats(0L, 0L)
                    : new TrafficStats(current.getBytesReceived(), current.getBytesSent()));
        }

        public void getSessionCredentials(CallbackRunnable runnable) {
            SessionCredentials current = sessionCredentials;
            // The runnable gets fresh lists, so the caller can change them without touching the
            // engine's record.
            runnable.run(new SessionCredentials(new ArrayList<>(current.successful), new ArrayList<>(current.failed)));
        }
    }

    /**
     * Binds the service; the work chained on the task goes on on the engine's thread.
     */
    public class ServiceBinder {

        public Task<RemoteService> bind(RemoteService target) {
            // Task.call on the engine executor queues the bind behind any pending engine work, so
            // the returned task completes only after that work has run.
            return Task.call(() -> target, executor);
        }
    }
}
