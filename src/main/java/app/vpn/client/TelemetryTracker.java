/*
 * Collects telemetry. The constructor builds a shared map of base event parameters and starts a
 * background thread that fetches more parameters and merges them in. It then configures a
 * UCRTracker with that map and registers a broadcast receiver that can add or replace parameters
 * at runtime. Each event sent through sendEvent or track is a snapshot of the base map overlaid
 * with the event's own parameters. That snapshot goes to the tracker and, when set, to the
 * listener as a Bundle. fillErrorParams turns an exception into error, error_code and notes
 * entries for failure events.
 */
package app.vpn.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;

import app.vpn.client.api.ApiCallback;
import app.vpn.client.api.telemetry.FetchTelemetryTask;
import app.vpn.client.api.telemetry.GetTelemetryTask;
import app.vpn.client.api.telemetry.TelemetryResponse;
import app.vpn.client.logging.Logger;
import app.vpn.client.network.monitor.NetworkMonitor;
import app.vpn.client.storage.LocalStorage;
import app.vpn.client.telemetry.listener.TrackingListener;

import com.anchorfree.hydrasdk.api.ClientInfo;
import com.anchorfree.hydrasdk.exceptions.ApiException;
import com.anchorfree.hydrasdk.exceptions.ApiHydraException;
import com.anchorfree.hydrasdk.exceptions.CaptivePortalErrorException;
import com.anchorfree.hydrasdk.exceptions.InternalException;
import com.anchorfree.hydrasdk.exceptions.NetworkException;
import com.anchorfree.hydrasdk.exceptions.RequestException;
import com.anchorfree.hydrasdk.exceptions.VPNException;
import com.google.gson.Gson;
import com.northghost.ucr.EventDispatcher;
import com.northghost.ucr.EventInterceptor;
import com.northghost.ucr.TrackerConfig;
import com.northghost.ucr.TrackerSettings;
import com.northghost.ucr.UCRTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TelemetryTracker implements TrackingListener {
    public static final Logger LOG = new Logger(TelemetryTracker.class.getSimpleName());

    public final TelemetryReceiver receiver;

    /**
     * Private preferences file that VpnStateListener also reads and writes for its sets of
     * successful and failed servers.
     */
    public SharedPreferences prefs;
    public LocalStorage dataStore;

    /**
     * Set once in the constructor; sendEvent needs it to be non-null.
     */
    public UCRTracker tracker;
    /**
     * May be null, in which case sendEvent skips building the Bundle copy.
     */
    public final TrackingListener listener;

    /**
     * Shared base for every event. Guarded by this object's monitor when written from the fetch
     * thread and the receiver, and while sendEvent copies it.
     */
    public Map<String, String> telemetryParams = new HashMap<>();

    public TelemetryTracker(Context context, ClientInfo clientInfo, Map<String, String> params, String appId, TrackingListener listener, String hydraVersion, boolean forceRefresh) {
        NetworkMonitor.isOnline(context);

        prefs = context.getSharedPreferences("com.anchorfree.hydrakit.TELEMETRY_PREFS", Context.MODE_PRIVATE);
        dataStore = LocalStorage.getInstance(context);

        this.listener = listener;
        // Defaults go in first so that entries from params with the same keys replace them; for
        // example, a params entry named sdk_version overrides the built-in value.
        synchronized (this) {
            telemetryParams.put("sdk_version", "2.4.1");
            telemetryParams.put("sdk_version_code", Integer.toString(2918));
            for (String key : params.keySet()) {
                telemetryParams.put(key, params.get(key));
            }
        }

        // FetchTelemetryTask gets the context and a TelemetryStore over dataStore;
        // GetTelemetryTask runs it with forceRefresh passed through and reports to the callback
        // below.
        final FetchTelemetryTask hydraFetchGetTelemetryTask = new FetchTelemetryTask(context, new TelemetryStore(dataStore));
        final GetTelemetryTask hydraGetTelemetryTask = new GetTelemetryTask(hydraFetchGetTelemetryTask, forceRefresh, new ApiCallback<TelemetryResponse>() {
            @Override
            public void onSuccess(TelemetryResponse hydraTelemetryResponse) {
                // Runs on the fetch thread, so the merge takes the monitor. Fetched values for the
                // client's carrier replace base entries with the same key, including defaults and
                // constructor params.
                synchronized (TelemetryTracker.this) {
                    telemetryParams.putAll(hydraTelemetryResponse.getParams(clientInfo.getCarrierId()));
                }
            }

            @Override
            public void onFailure(ApiException e) {
                // no op
            }
        });
        // The fetch runs on its own thread, so events sent right after construction may lack the
        // fetched parameters.
        Thread thread = new Thread(hydraGetTelemetryTask);
        thread.start();

        // These fallbacks are kept only when the package lookup throws; otherwise the host app's
        // versionCode and versionName are used.
        int version = 2918;
        String versionName = "2.4.1";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (Throwable ignored) {
        }

        TrackerConfig uniConfig = new TrackerConfig();
        uniConfig.packageName = context.getPackageName();
        uniConfig.context = context;            // Application Context
        uniConfig.versionCode = version;        // App Version Code (int)
        uniConfig.versionName = versionName;    // App Version Name: 1.3, 1.3.2, etc...
        uniConfig.appId = appId;
        uniConfig.g = 0;
        uniConfig.sdkVersion = hydraVersion;
        uniConfig.uploadPeriod = TimeUnit.HOURS.toMillis(2);
        uniConfig.configUrl = "https://files.example/telemetry/default.conf";
        uniConfig.user = UCRTracker.User.FREE;
        uniConfig.trackerName = "hydrasdk";
        uniConfig.j = 1;
        uniConfig.extras.put("internal", new Gson().toJson(clientInfo));
        uniConfig.appInterceptors.add(ServersStore.TrackingInterceptor.class);
        // The tracker config is given the same map object that sendEvent snapshots and the
        // receiver updates.
        uniConfig.eventParams = telemetryParams;
        // The interceptor list starts with EventInterceptor, followed by the app interceptors in
        // order, including ServersStore.TrackingInterceptor added above.
        List<Class> interceptors = new ArrayList<>();
        interceptors.add(EventInterceptor.class);
        interceptors.addAll(uniConfig.appInterceptors);

        // Falls back to EventDispatcher when no dispatcher was set on the config.
        if (uniConfig.dispatcher == null) {
            uniConfig.dispatcher = EventDispatcher.class;
        }

        tracker = new UCRTracker(uniConfig.context, new TrackerSettings(uniConfig, interceptors));

        receiver = new TelemetryReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(receiver.getActionName(context));
        // On Android 13 and later the receiver is registered as not exported, so other apps cannot
        // deliver this action to it. Earlier versions register it without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Writes error, error_code and notes into map. The defaults are error NetworkException, code 6
     * and the exception's stack trace as notes, and each branch overrides some of them. For
     * example, a VPNException with code -7 gets VPNException:-7 and keeps code 6. Code -4 becomes
     * SystemPermissionsErrorException with code 1. Any other code, such as -3, gives
     * VPNException:-3 with code 2.
     */
    public static void fillErrorParams(HashMap map, Exception exception) {
        String message = exception.getMessage();
        String error = "NetworkException";
        String code = "6";
        String notes = stackTraceOf(exception);

        if (exception instanceof NetworkException) {
            // A NetworkException reports its cause's simple class name when there is a cause, else
            // it keeps the default name; in both cases the code becomes 4.
            if (exception.getCause() != null) {
                error = exception.getCause().getClass().getSimpleName();
            }
            code = "4";
        } else if (exception instanceof VPNException) {
            int vpnCode = ((VPNException) exception).getCode();
            if (vpnCode == -7) {
                error = "VPNException:" + vpnCode;
            } else if (vpnCode != -4) {
                error = "VPNException:" + vpnCode;
                code = "2";
            } else {
                message = "SystemPermissionsErrorException";
                error = message;
                code = "1";
            }
        } else if (exception instanceof RequestException) {
            error = "RequestException";
            code = "5";
            notes = ((RequestException) exception).getResult();
        } else if (exception instanceof InternalException) {
            if (exception.getCause() instanceof CaptivePortalErrorException) {
                error = "CaptivePortalErrorException";
                code = "4";
                message = exception.getCause().getMessage() + "\n";
            } else if (exception.getCause() instanceof NetworkException) {
                error = "NetworkException";
                code = "4";
                message = exception.getCause().getMessage();
            } else if (exception.getCause() instanceof RequestException) {
                error = "RequestException";
                code = "5";
                message = ((RequestException) exception.getCause()).getResult();
            } else if (exception.getCause() instanceof IllegalStateException) {
                error = "Already starting";
                message = exception.getCause().getMessage();
            } else {
                error = "InternalException";
                code = "1";
                message = exception.getCause().getMessage();
            }
            notes = message + stackTraceOf(exception.getCause());
        } else if (exception instanceof ApiHydraException) {
            error = "ApiHydraException: " + ((ApiHydraException) exception).getCode();
            code = "5";
        } else {
            error = message;
            code = "1";
        }
        map.put("error", error);
        map.put("error_code", code);
        map.put("notes", notes);
    }

    /**
     * Appends a newline after each frame, so an empty trace yields an empty string and two frames
     * yield two newline-terminated lines.
     */
    public static String stackTraceOf(Throwable throwable) {
        StringBuilder result = new StringBuilder();
        StackTraceElement[] array = throwable.getStackTrace();
        for (StackTraceElement element : array) {
            result.append(element.toString());
            result.append("\n");
        }
        return result.toString();
    }

    /**
     * Sends an sdk_auth event carrying error_code 0 on success, or otherwise the fillErrorParams
     * fields. Every bundle entry is added after those as a string, with null values becoming the
     * text null. Bundle keys named error_code or notes therefore replace those values. Any
     * failure, including a null bundle, is swallowed and no event is sent.
     */
    public void sendAuthEvent(final Exception exception, final Bundle bundle) {
        try {
            if (exception == null) {
                sendEvent("sdk_auth", new HashMap<String, String>() {{
                    put("error_code", Integer.toString(0));
                    for (String key : bundle.keySet())
                        put(key, String.valueOf(bundle.get(key)));
                }});
            } else {
                sendEvent("sdk_auth", new HashMap<String, String>() {{
                    fillErrorParams(this, exception);
                    for (String key : bundle.keySet())
                        put(key, String.valueOf(bundle.get(key)));
                }});
            }
        } catch (Throwable ignored) {
        }

    }

    @Override
    public void track(String event, Bundle params) {
        LOG.debug("Track: event: %s, params: %s", event, params.toString());

        // Null values are dropped rather than sent as text, so a key with a null value falls back
        // to any base parameter of the same name in sendEvent.
        Map<String, String> stringParams = new HashMap<>();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value != null) {
                stringParams.put(key, String.valueOf(value));
            }
        }
        sendEvent(event, stringParams);
    }

    /**
     * Registered in the constructor for the action built by getActionName. The extras of a
     * matching broadcast overwrite base event parameters under the tracker's monitor.
     */
    public class TelemetryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The action string is rebuilt here from the receiving context's package name, so it
            // must keep the same format as getActionName.
            if (String.format("%s.action.telemetry.super", context.getPackageName()).equals(action)) {
                synchronized (TelemetryTracker.this) {
                    Bundle superTelemetryParams = intent.getExtras();
                    // getString returns null for values that are not strings, and that null is
                    // stored.
                    // A broadcast without extras changes nothing.
                    if (superTelemetryParams != null) {
                        for (String p : superTelemetryParams.keySet()) {
                            String paramValue = superTelemetryParams.getString(p);
                            telemetryParams.put(p, paramValue);
                        }
                    }
                }
            }
        }

        public String getActionName(Context context) {
            return String.format("%s.action.telemetry.super", context.getPackageName());
        }
    }

    /**
     * Copies the base map under the monitor, then overlays params outside the lock, so event
     * values win on equal keys. For example, base carrier=a with params carrier=b sends carrier=b.
     * The tracker and the listener both receive the merged values.
     */
    public final void sendEvent(String eventName, Map<String, String> params) {
        Map<String, String> fullParams = new HashMap<>();
        synchronized (this) {
            fullParams.putAll(telemetryParams);
        }
        fullParams.putAll(params);
        tracker.track(eventName, fullParams);
        LOG.info("{[" + eventName + "], [" + fullParams + "]}");
        if (listener != null) {
            Bundle bundle = new Bundle();
            for (String key : fullParams.keySet()) {
                bundle.putString(key, fullParams.get(key));
            }
            listener.track(eventName, bundle);
        }
    }

}
