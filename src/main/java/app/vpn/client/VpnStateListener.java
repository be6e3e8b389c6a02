/*
 * Reacts to VPN state changes. For the state with ordinal 2 it only invalidates the API client;
 * for ordinal 1 it does that and also requests the current session info from the SDK engine. When
 * that info arrives and the device is online, servers from successful and failed connection
 * attempts are merged into two string sets in the telemetry preferences. The outcome for the
 * session's virtual location is then reported to the ServersStore. Errors from the VPN and from
 * the session info request are ignored.
 */
package app.vpn.client;

import android.content.Context;

import app.vpn.client.api.DefaultApiClient;
import c.b.d.callback.ResultCallback;
import c.b.d.callback.VpnListener;
import app.vpn.client.vpn.ConnectionAttempt;
import app.vpn.client.state.SessionCallbackArg;
import app.vpn.client.vpn.SessionCredentials;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.exceptions.HydraException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VpnStateListener implements VpnListener {
    public final Context appContext;
    public final TelemetryTracker telemetry;

    public ServersStore serversStore;
    public DefaultApiClient notifier;

    public VpnStateListener(Context appContext, TelemetryTracker telemetry, ServersStore serversStore, DefaultApiClient notifier) {
        this.appContext = appContext;
        this.telemetry = telemetry;
        this.serversStore = serversStore;
        this.notifier = notifier;
    }

    @Override
    public void vpnError(HydraException e) {
        // no op
    }

    @Override
    public void vpnStateChanged(SessionCallbackArg vpnState) {
        // Switches on ordinal position, so reordering the SessionCallbackArg constants changes
        // which states are handled; any other ordinal does nothing.
        switch (vpnState.ordinal()) {
            case 1:
                notifier.invalidate();
                ResultCallback<SessionInfo> pingListener = new ResultCallback<SessionInfo>() {
                    @Override
                    public void onSuccess(SessionInfo sessionData) {
                        // Nothing is recorded or reported while offline.
                        boolean networkAvailable = app.vpn.client.network.monitor.NetworkMonitor.isOnline(appContext);
                        if (networkAvailable) {
                            SessionCredentials sessionCredentials = sessionData.credentials;
                            if (sessionCredentials != null) {
                                List<ConnectionAttempt> successServers = sessionCredentials.successful;
                                // Each attempt reads, extends and writes the set again, so servers
                                // from all attempts accumulate. An attempt with a null server list
                                // leaves the set unchanged but still rewrites it.
                                for (ConnectionAttempt s : successServers) {
                                    List<String> servers = s.getServers();
                                    // copy, the set returned by SharedPreferences must not be modified
                                    Set<String> stringSet = new HashSet<>(telemetry.prefs.getStringSet("pref_servers_success", new HashSet<>()));
                                    if (servers != null) {
                                        stringSet.addAll(servers);
                                    }
                                    telemetry.prefs.edit().putStringSet("pref_servers_success", stringSet).apply();
                                }
                                // Reads the same credentials as sessionCredentials; like
                                // successful above, the failed list must be non-null.
                                List<ConnectionAttempt> failedServers = sessionData.credentials.failed;
                                for (ConnectionAttempt s : failedServers) {
                                    List<String> servers = s.getServers();
                                    Set<String> stringSet = new HashSet<>(telemetry.prefs.getStringSet("pref_servers_failed", new HashSet<>()));
                                    if (servers != null) {
                                        stringSet.addAll(servers);
                                    }
                                    telemetry.prefs.edit().putStringSet("pref_servers_failed", stringSet).apply();
                                }
                            }
                            // Reported even when credentials are null, with the success flag taken
                            // from the session info.
                            String serverHost = sessionData.config.getVirtualLocation();
                            boolean serverExists = sessionData.success;
                            serversStore.reportConnection(serverHost, serverExists, null);
                        }
                    }

                    @Override
                    public void onError(HydraException error) {
                        // no op
                    }
                };
                // The SDK must be initialised before its engine is used for the session info
                // request.
                HydraSdk.checkInitialized();
                HydraSdk.engine.getSessionInfo(new HydraSdk.SessionInfoRequest(pingListener));
                break;
            case 2:
                notifier.invalidate();
                break;
        }
    }
}
