/*
 * Reacts to network changes by applying per-carrier connection rules. On each change it reads the
 * current Wi-Fi and active-network details into a NetworkStatus. Then, for every carrier with a
 * stored access token, it loads that carrier's downloaded cnl file, parses it as a JSON list of
 * CnlRule, and picks a target VPN state from the matching rules. The target is compared with the
 * VPN's actual state, and the VPN is then stopped, or started from the last saved session
 * parameters with the matching carrier. The constructor registers the handler with a
 * NetworkMonitor and starts it.
 */
package c.b.d.cnl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import app.vpn.client.KeyUtils;
import c.b.d.callback.CompletionCallback;
import c.b.d.callback.ResultCallback;
import app.vpn.client.carrier.Carrier;
import app.vpn.client.logging.Logger;
import app.vpn.client.network.monitor.NetworkMonitor;
import app.vpn.client.state.SessionCallbackArg;
import app.vpn.client.storage.LocalStorage;
import app.vpn.client.util.SessionBundleUtils;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class NetworkChangeHandler implements NetworkMonitor.NetworkChangeListener {

    /**
     * Snapshot of the current connection used to match rules. ssid and bssid stay empty unless
     * Wi-Fi is associated, and open stays false unless a configured network matches.
     */
    public static class NetworkStatus {
        public static enum NetworkType {
            /**
             * NONE covers both no active connection and any active type other than Wi-Fi, mobile
             * or ethernet; no rule can match NONE.
             */
            NONE, WIFI, MOBILE, LAN
        }

        public final NetworkType type;
        public final String ssid;
        public final String bssid;
        public final boolean open;

        public NetworkStatus(NetworkType type, String ssid, String bssid, boolean open) {
            this.type = type;
            this.ssid = ssid;
            this.bssid = bssid;
            this.open = open;
        }

        public static boolean isOpen(NetworkStatus status) {
            return status.open;
        }

        @Override
        public String toString() {
            // Produces text such as NetworkStatus{type=WIFI, ssid='Home',
            // bssid='aa:bb:cc:dd:ee:ff', open=true} for the log.
            final StringBuffer sb = new StringBuffer("NetworkStatus{");
            sb.append("type=").append(type);
            sb.append(", ssid='").append(ssid).append('\'');
            sb.append(", bssid='").append(bssid).append('\'');
            sb.append(", open=").append(open);
            sb.append('}');
            return sb.toString();
        }
    }

    public static final Logger LOG = new Logger("CNLSwitchHandler");


    public final Context context;
    public final LocalStorage preferences;

    public final ConnectivityManager connectivityManager;
    public final WifiManager wifiManager;
    public NetworkMonitor networkMonitor;

    /**
     * Builds a map from carrier id to carrier. Each key returned for the access-token name has
     * "name." and then the bare name removed, so "name.alpha" gives alpha, and the bare name gives
     * an empty id that is dropped. An id is kept only if the value under KeyUtils.toKey(id) is
     * non-empty, and duplicate ids collapse into one map entry.
     */
    public static Map<String, Carrier> getCarriers(Context context) {
        LocalStorage preferences = LocalStorage.getInstance(context);
        List<String> keys = preferences.getKeys("com.anchorfree.hydrasdk.KEY_ACCESS_TOKEN");
        List<String> carriers = new ArrayList<>();
        for (String k : keys) {
            k = k.replace(String.format("%s.", "com.anchorfree.hydrasdk.KEY_ACCESS_TOKEN"), "");
            k = k.replace("com.anchorfree.hydrasdk.KEY_ACCESS_TOKEN", "");
            if (!TextUtils.isEmpty(k) &&
                    !TextUtils.isEmpty(preferences.getString(KeyUtils.toKey(k), ""))) {
                carriers.add(k);
            }
        }
        Map<String, Carrier> carrierMap = new HashMap<>();
        for (String carrier : carriers) {
            carrierMap.put(carrier, HydraSdk.forCarrier(carrier));
        }
        return carrierMap;
    }

    /**
     * Returns true as soon as any carrier has a non-empty stored cnl path and a ready status.
     * requireNonNull throws if the map holds a null carrier, and a null listener is enough because
     * only the path is read.
     */
    public boolean isCnlAvailable() {
        Map<String, Carrier> map = getCarriers(context);
        for (String key : map.keySet()) {
            CnlHandler handler = new CnlHandler(preferences, key, null);
            String path = handler.getStoredPath();
            if (!TextUtils.isEmpty(path) && Objects.requireNonNull(map.get(key)).getStatus().isReady()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onNetworkChange(boolean connected) {
        final Map<String, Carrier> carrierMap = getCarriers(context);
        String bssid = "";
        String ssid = "";
        boolean open = false;
        NetworkStatus.NetworkType type = NetworkStatus.NetworkType.NONE;
        // Wi-Fi details are gathered even when the active network is mobile; they affect matching
        // only when type ends up WIFI.
        WifiInfo connectionInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        if (connectionInfo != null) {
            List<WifiConfiguration> wifiConfigurationList = wifiManager.getConfiguredNetworks();
            if (wifiConfigurationList != null) {
                // open comes from the configured network whose id equals the current one; with no
                // such entry it stays false and the network counts as secured.
                for (WifiConfiguration config : wifiConfigurationList) {
                    if (connectionInfo.getNetworkId() == config.networkId) {
                        // key management NONE means the network has no password
                        open = config.allowedKeyManagement.get(0);
                    }
                }
            }
            NetworkInfo.DetailedState ds = WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState());
            // SSID and BSSID are taken only while associated or obtaining an address. Quotes are
            // stripped, so a quoted "Home" becomes Home, and a null value becomes an empty string.
            if (ds == NetworkInfo.DetailedState.CONNECTED || ds == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                ssid = connectionInfo.getSSID();
                ssid = ssid != null ? ssid.replace("\"", "") : "";
                bssid = connectionInfo.getBSSID();
                bssid = bssid != null ? bssid.replace("\"", "") : "";
            }
        }
        NetworkInfo networkInfo = connectivityManager != null ?
                connectivityManager.getActiveNetworkInfo() : null;

        // The incoming connected flag is replaced here, so the decision always follows the active
        // network info. A null manager or no active network means not connected.
        connected = networkInfo != null && networkInfo.isConnectedOrConnecting();

        if (connected) {
            // Transport types not listed leave type as NONE.
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    type = NetworkStatus.NetworkType.WIFI;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    type = NetworkStatus.NetworkType.MOBILE;
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    type = NetworkStatus.NetworkType.LAN;
                    break;
            }

        }

        NetworkStatus status = new NetworkStatus(
                type,
                ssid,
                bssid,
                open);

        LOG.info("onNetworkChange status:" + status);

        // state and carrier end up holding the last matching rule across all carriers. Because
        // carrierMap is a HashMap, which carrier wins when several match does not follow insertion
        // order.
        SessionCallbackArg state = null;
        String carrier = null;
        for (String key : carrierMap.keySet()) {
            CnlHandler handler = new CnlHandler(preferences, key, null);
            LOG.info("Check cnl for carrier:" + key);
            String path = handler.getStoredPath();
            File file = new File(path);
            if (file.exists()) {
                String data = "";
                // Reads the whole file into memory in 1 KB chunks and decodes it with the platform
                // default charset. An IOException is swallowed, and data then keeps its initial
                // value.
                try (InputStream content = new FileInputStream(file)) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    int readLen;
                    byte[] barray = new byte[1024];

                    while ((readLen = content.read(barray)) != -1) {
                        buffer.write(barray, 0, readLen);
                    }
                    data = new String(buffer.toByteArray());
                } catch (IOException ignore) {

                }
                LOG.info("CNL file found " + data);
                Gson gson = new Gson();
                Type cnlTokenObjects = new TypeToken<List<CnlRule>>() {
                }.getType();
                // Rules use type (wifi, lan or wwan), ssids, bssids, security and action; a null
                // parse result skips this carrier.
                List<CnlRule> tokens = (List<CnlRule>) gson.fromJson(data, cnlTokenObjects);
                if (tokens != null) {
                    for (CnlRule token : tokens) {
                        SessionCallbackArg toSearch = null;
                        // For example, on an open Wi-Fi network named Home, a rule with type wifi,
                        // ssids [Home], security no and action enable gives CONNECTED. The same
                        // rule with security yes does not match.
                        if (status.type != NetworkStatus.NetworkType.NONE) {

                            if (NetworkStatus.NetworkType.WIFI == status.type &&
                                    "wifi".equals(token.type)) {

                                // A rule matches by either network name or hardware address; ssids
                                // and bssids must both be present for a wifi rule.
                                boolean near = token.ssids.contains(status.ssid)
                                        || token.bssids.contains(status.bssid);
                                // an empty value matches any network, "yes" matches secured and "no" matches open ones
                                boolean securitySetting = TextUtils.isEmpty(token.security)
                                        || (!NetworkStatus.isOpen(status) && "yes".equals(token.security))
                                        || (NetworkStatus.isOpen(status) && "no".equals(token.security));

                                if (near && securitySetting) {
                                    toSearch = toVpnState(token.action);
                                }
                            } else if (NetworkStatus.NetworkType.LAN == status.type &&
                                    "lan".equals(token.type)
                                    || NetworkStatus.NetworkType.MOBILE == status.type &&
                                    "wwan".equals(token.type)) {
                                toSearch = toVpnState(token.action);
                            }
                        }
                        // A rule that does not match leaves the earlier choice in place, while a
                        // later match overrides it.
                        if (toSearch != null) {
                            state = toSearch;
                            carrier = key;
                        }
                    }
                    Logger.printer.d(LOG.tag, data);
                }
            } else {
                Logger.printer.d(LOG.tag, "CNL file not found");
            }
        }
        final SessionCallbackArg lastState = state;
        final String finalCarrier = carrier;
        // The state check runs asynchronously, and errors from it are ignored. If no rule matched,
        // lastState is null and neither branch fires.
        HydraSdk.getVpnState(new ResultCallback<SessionCallbackArg>() {
            @Override
            public void onSuccess(SessionCallbackArg nextState) {
                // A rule resolving to IDLE stops a VPN in any state other than idle or paused, for
                // example connected or connecting.
                if (lastState == SessionCallbackArg.IDLE && !(nextState == SessionCallbackArg.IDLE || nextState == SessionCallbackArg.PAUSED)) {
                    LOG.info("Need to stop vpn for " + lastState + " in state " + nextState);
                    HydraSdk.stopVpn("a_network", CompletionCallback.EMPTY);
                }
                // A rule resolving to CONNECTED starts the VPN only when it is fully idle; an
                // already connected or paused VPN is left alone.
                if (lastState == SessionCallbackArg.CONNECTED && nextState == SessionCallbackArg.IDLE) {
                    LOG.info("Need to start vpn " + lastState + " in state " + nextState);
                    String bundleConfig = LocalStorage.getInstance(context)
                            .getString("pref:sdk:last-start-params", "");
                    // The session is rebuilt from the saved last-start parameters. If parsing
                    // yields null, the VPN is not started.
                    SessionConfig sessionConfig = SessionBundleUtils.getParser().fromJson(bundleConfig, SessionConfig.class);
                    if (sessionConfig != null) {
                        SessionConfig.Builder builder = sessionConfig.edit();
                        // The carrier whose rule matched is put into the extras, so the restart
                        // uses that carrier.
                        builder.extras.put("extra:config:carrier", finalCarrier);

                        SessionConfig build = builder.build();
                        build.updateReason("a_network");

                        HydraSdk.startVpn(build, ResultCallback.EMPTY);
                    }
                }
            }

            @Override
            public void onError(HydraException e) {
            }
        });
    }

    /**
     * Only the exact string enable maps to CONNECTED. Any other action, including null, maps to
     * IDLE, so an unknown action stops the VPN.
     */
    public final SessionCallbackArg toVpnState(String value) {
        if ("enable".equals(value)) {
            return SessionCallbackArg.CONNECTED;
        } else {
            return SessionCallbackArg.IDLE;
        }
    }

    /**
     * The monitor is created and started before the fields and the two system managers are
     * assigned. onNetworkChange treats a null manager as no Wi-Fi details or no active network.
     */
    public NetworkChangeHandler(Context context, LocalStorage preferences) {
        networkMonitor = new NetworkMonitor(context, false, this);
        this.context = context;
        this.preferences = preferences;
        networkMonitor.start();
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

}
