/*
 * Robolectric tests of what follows login: the remote config and the cnl and bpl files it names,
 * their retries and fallback when requests fail, the bpl bypass rule in a started session,
 * starting and stopping on network changes by cnl rules, sdk_auth telemetry, and push init. setUp
 * sets logging to VERBOSE so ShadowLog holds the tags the tests read, points the app at the
 * backend, and clears failures and traffic. Results are read back from LocalStorage, whose keys
 * end in the carrier id, from the backend's request counts and from the loopback tunnel.
 */
package com.zentevio.securevpnfreeapp;

import static com.zentevio.securevpnfreeapp.AppHarness.backend;
import static com.zentevio.securevpnfreeapp.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Log;

import app.push.PushService;
import app.vpn.client.SessionFacade;
import app.vpn.client.api.LoginCredentials;
import app.vpn.client.api.model.ConfigResult;
import app.vpn.client.logging.Logger;
import app.vpn.client.state.SessionCallbackArg;
import app.vpn.client.storage.LocalStorage;
import app.vpn.tunnel.LoopbackVpnFactory;
import c.b.d.callback.CompletionCallback;
import c.b.d.callback.ResultCallback;
import c.b.d.cnl.CnlRule;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.response.User;
import com.anchorfree.hydrasdk.cnl.RemoteConfigProvider;
import com.anchorfree.hydrasdk.dns.DnsRule;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RemoteRulesTest {
    /**
     * %s is filled with path or error and pref appends the carrier id, so each file's stored path
     * and last error have separate keys.
     */
    static final String CNL = "pref:remote:file:%s:cnl:", BPL = "pref:remote:file:%s:bpl:";

    @Before
    public void setUp() throws Exception {
        // Lowest level, so messages of every level are logged and readable through ShadowLog.
        Logger.level = Log.VERBOSE;
        AppHarness.pointAppAtBackend();
        // Each test starts with no failing requests configured and no traffic used.
        backend.failRequests(0);
        backend.setTrafficUsed(0);
    }

    static String pref(String key) {
        // A missing key reads as the empty string, which the waits take as not stored yet.
        return LocalStorage.getInstance(RuntimeEnvironment.getApplication()).getString(key + backend.carrierId(), "");
    }

    static Object login() throws Exception {
        Object[] result = new Object[1];
        // result holds either the User or the HydraException, and the wait ends on whichever
        // callback arrives first.
        HydraSdk.carrier.getSession().login(new LoginCredentials("anonymous"), new ResultCallback<User>() {
            public void onSuccess(User user) { result[0] = user; }
            public void onError(HydraException e) { result[0] = e; }
        });
        waitFor(() -> result[0] != null, 30000);
        return result[0];
    }

    static void loginWithFiles() throws Exception {
        assertTrue(login() instanceof User);
        // The files download after login returns, so the wait is on both stored paths becoming
        // non-empty.
        waitFor(() -> !pref(String.format(CNL, "path")).isEmpty() && !pref(String.format(BPL, "path")).isEmpty(), 20000);
    }

    static void start(String location) throws Exception {
        SessionConfig.Builder builder = new SessionConfig.Builder();
        // m_ui is the reason for a start made here; a start triggered by a network rule carries
        // a_network instead.
        builder.reason = "m_ui";
        builder.virtualLocation = location;
        // EMPTY ignores the result, so success is judged by the engine reaching CONNECTED.
        HydraSdk.startVpn(builder.build(), ResultCallback.EMPTY);
        waitFor(() -> HydraSdk.engine.getState() == SessionCallbackArg.CONNECTED, 20000);
    }

    static List<String> logs(String tag, int type) {
        // type 0 keeps every level; any other value keeps only entries of that Log level.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> type == 0 || l.type == type).map(l -> l.msg).collect(Collectors.toList());
    }

    static List<String> authEvents() {
        return logs("UCRTracker", 0).stream().filter(m -> m.startsWith("sdk_auth ")).collect(Collectors.toList());
    }

    static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** Broadcasts a connectivity change to an active network of the type, joined to the Wi-Fi ssid. */
    static void network(int type, String ssid, boolean open) {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration holds the SSID in quotes, while the WifiInfo below gets the bare name.
        config.SSID = '"' + ssid + '"';
        // open selects KeyMgmt NONE, otherwise WPA_PSK, which the rules read as an open or a
        // secured network.
        config.allowedKeyManagement.set(open ? WifiConfiguration.KeyMgmt.NONE : WifiConfiguration.KeyMgmt.WPA_PSK);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Uses the id addNetwork returned so the connection info matches the configuration just
        // added.
        shadowOf(info).setNetworkId(wifi.addNetwork(config));
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast announces the change; the shadowed Wi-Fi and connectivity state set above
        // is what gets read afterwards.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Login stores the remote config and downloads the cnl and bpl files it names. */
    @Test
    public void loginStoresConfigAndDownloadsFiles() throws Exception {
        loginWithFiles();
        // The stored config is JSON, parsed back with Gson.
        ConfigResult config = new Gson().fromJson(pref("pref:config:remote:"), ConfigResult.class);
        assertEquals(backend.url() + "/files/bpl", config.bpl);
        // The stored cnl path points to a JSON list of CnlRule; the first rule names the public
        // Wi-Fi ssid and the second is a disable rule.
        List<CnlRule> rules = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(pref(String.format(CNL, "path"))))),
                new TypeToken<List<CnlRule>>() { }.getType());
        assertEquals(Arrays.asList("Free Public WiFi"), rules.get(0).ssids);
        assertEquals("disable", rules.get(1).action);
        // The bpl file holds one domain per line.
        assertEquals(Arrays.asList("bank.example", "intranet.example"), Files.readAllLines(Paths.get(pref(String.format(BPL, "path")))));
    }

    /** A config load failing its three retries reports the error with nothing stored, else (after a restart)
     * falls back to the stored config, whose file downloads retry after 0, 2 and 4 s and then record their error. */
    @Test
    public void failingConfigFallsBackAndDownloadsRetry() throws Exception {
        int configs = backend.requestCount("/user/config"), cnl = backend.requestCount("/files/cnl");
        // Four failures cover the first attempt and its three retries, so the load ends in one
        // logged error and /user/config is asked four times.
        backend.failRequests(4);
        // Advances the main looper an hour so delayed work scheduled on it runs.
        idle(Duration.ofHours(1));
        waitFor(() -> logs("RemoteConfigProvider", Log.ERROR).size() == 1, 20000);
        assertEquals(configs + 4, backend.requestCount("/user/config"));
        // With no config stored, nothing names the cnl file, so no download is tried.
        assertEquals(cnl, backend.requestCount("/files/cnl"));

        // Now a config is stored, so the next failing load has one to fall back to.
        loginWithFiles();
        String path = pref(String.format(CNL, "path"));
        int cnls = backend.requestCount("/files/cnl"), bpls = backend.requestCount("/files/bpl");
        // restart: fresh HTTP clients, whose OkHttp would silently retry a failure on a pooled connection
        MyApplication.getInstance().saveCredentials(backend.url(), backend.carrierId());
        // Four failures exhaust the config load again, and eight more cover four attempts for each
        // of the cnl and bpl downloads.
        backend.failRequests(4 + 8);
        idle(Duration.ofHours(1));
        waitFor(() -> backend.requestCount("/files/cnl") > cnls, 30000);
        // Timed from the first cnl request: waits of 0, 2 and 4 s put the last attempt about 6 s
        // later, and 5.7 to 9 s leaves room for scheduling.
        long first = System.currentTimeMillis();
        waitFor(() -> !pref(String.format(CNL, "error")).isEmpty() && !pref(String.format(BPL, "error")).isEmpty(), 20000);
        long took = System.currentTimeMillis() - first;
        assertTrue("retries took " + took, took > 5700 && took < 9000);
        assertEquals(cnls + 4, backend.requestCount("/files/cnl"));
        assertEquals(bpls + 4, backend.requestCount("/files/bpl"));
        // A failed download keeps the earlier path; only the error key gets written.
        assertEquals(path, pref(String.format(CNL, "path")));
        // Still the single error from the first part: falling back to the stored config logs no
        // new RemoteConfigProvider error.
        assertEquals(1, logs("RemoteConfigProvider", Log.ERROR).size());
    }

    /** With a stored bpl file a started session carries its bypass rule. */
    @Test
    public void startedSessionCarriesBplRule() throws Exception {
        loginWithFiles();
        start("us");
        // The loopback tunnel keeps the parameters it was started with, so the DNS rules passed to
        // it can be read back.
        List<DnsRule> rules = ((LoopbackVpnFactory.LoopbackTunnel) HydraSdk.engine.tunnel).params.dnsRules;
        assertEquals(1, rules.size());
        assertEquals("bypass", rules.get(0).action);
        // The two domains of the bpl file end up in a single bypass rule.
        assertEquals(Arrays.asList("bank.example", "intranet.example"), rules.get(0).domains);
    }

    /** Network rules: an open Wi-Fi of the "enable" rule starts from idle with the last start parameters, a
     * secured one with the same ssid does nothing, a LAN ("disable") stops. */
    @Test
    public void networkChangeStartsAndStopsByCnlRules() throws Exception {
        loginWithFiles();
        // Starting once and stopping leaves the last start parameters, location gb, which a
        // rule-triggered start reuses.
        start("gb");
        HydraSdk.stopVpn("m_ui", CompletionCallback.EMPTY);
        waitFor(() -> HydraSdk.engine.getState() == SessionCallbackArg.IDLE, 20000);

        network(ConnectivityManager.TYPE_WIFI, "Free Public WiFi", false);
        idle(Duration.ofSeconds(1));
        // The secured network is seen with open=false, so no start is logged and the engine stays
        // idle.
        assertTrue(logs("CNLSwitchHandler", 0).stream().anyMatch(m -> m.contains("ssid='Free Public WiFi', bssid='', open=false")));
        assertFalse(logs("CNLSwitchHandler", 0).stream().anyMatch(m -> m.startsWith("Need to start")));
        assertEquals(SessionCallbackArg.IDLE, HydraSdk.engine.getState());

        network(ConnectivityManager.TYPE_WIFI, "Free Public WiFi", true);
        waitFor(() -> HydraSdk.engine.getState() == SessionCallbackArg.CONNECTED, 20000);
        SessionConfig config = HydraSdk.engine.config;
        assertEquals("gb", config.getVirtualLocation());
        // a_network marks the start as made by a network rule, unlike the m_ui used by start.
        assertEquals("a_network", config.getReason());
        // The carrier id travels in the session config's extras.
        assertEquals(backend.carrierId(), config.extras.get("extra:config:carrier"));
        // The bpl bypass rule is attached to a rule-triggered start as well.
        assertEquals(1, config.getDnsRules().size());

        // Ethernet matches the disable rule, which stops the session.
        network(ConnectivityManager.TYPE_ETHERNET, "", true);
        waitFor(() -> HydraSdk.engine.getState() == SessionCallbackArg.IDLE, 20000);
    }

    /** Telemetry: login failure and success each send sdk_auth with TelemetryTracker's fields; params fetched
     * from the stored config join the events of the next tracker. */
    @Test
    public void authEventsCarryComputedAndFetchedParams() throws Exception {
        // Four failing requests make this login fail, and its event must carry the error code, the
        // exception name, the carrier and the SDK version.
        backend.failRequests(4);
        assertTrue(login() instanceof HydraException);
        String failed = authEvents().get(0);
        assertTrue(failed, failed.contains("error_code=4") && failed.contains("error=IOException")
                && failed.contains("hydra_carrier=" + backend.carrierId()) && failed.contains("sdk_version=2.4.1"));

        assertTrue(login() instanceof User);
        String ok = authEvents().get(1);
        // No server_group yet: it is not among the params of this first tracker.
        assertTrue(ok, ok.contains("error_code=0") && ok.contains("hydra_base_url=" + backend.url()) && !ok.contains("server_group"));
        waitFor(() -> !pref("pref:config:remote:").isEmpty(), 20000);

        // Saving the credentials again builds a new session, whose repository then fetches
        // telemetry params from the stored config.
        MyApplication.getInstance().saveCredentials(backend.url(), backend.carrierId());
        waitFor(() -> ((SessionFacade) HydraSdk.carrier.getSession()).delegate.sessionRepository.telemetryParams.containsKey("server_group"), 20000);
        assertTrue(login() instanceof User);
        // The third event, sent by the new tracker, carries server_group=free from the fetched
        // params.
        assertTrue(authEvents().get(2).contains("server_group=free"));
    }

    /** Push: MyApplication's start inits push with the manifest's ids. */
    @Test
    public void pushInitUsesManifestIds() {
        // The expected values are the ids MyApplication passes to push init from the manifest.
        assertEquals("5e1c0a2b-7d3f-4b6a-9c8e-1f2a3b4c5d6e", PushService.appId);
        assertEquals("123456789012", PushService.googleProjectNumber);
        assertTrue(PushService.initBuilder.enabled);
    }
}
