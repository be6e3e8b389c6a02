/*
 * Robolectric tests that drive the launched app's home screen against the backend from AppHarness:
 * picking servers, connecting and disconnecting with the power and disconnect controls, and the
 * refusals and re-login on the start path. Each test begins in setUp, which resets MainActivity's
 * static connection fields, points the app at the backend with zero traffic used, launches to
 * MainActivity and records every VPN state change into states. Helpers read the screen by view id
 * and wait by running the main looper through AppHarness.waitFor.
 */
package com.zentevio.securevpnfreeapp;

import static com.zentevio.securevpnfreeapp.AppHarness.backend;
import static com.zentevio.securevpnfreeapp.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.home.HomeFragment;
import app.vpn.client.state.SessionCallbackArg;
import app.vpn.tunnel.LoopbackVpnFactory.LoopbackTunnel;
import c.b.d.callback.ResultCallback;
import c.b.d.callback.VpnListener;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.data.ServerCredentials;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.exceptions.WrongStateException;
import com.zentevio.securevpnfreeapp.Activity.MainActivity;
import com.zentevio.securevpnfreeapp.Activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    MainActivity main;
    /**
     * Copy-on-write, so a state added while the test reads or iterates the list does not throw.
     */
    final List<SessionCallbackArg> states = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // These static fields outlive a test, so they are reset before the app is launched again.
        MainActivity.isVpnConnected = false;
        MainActivity.serverName = "";
        AppHarness.pointAppAtBackend();
        backend.setTrafficUsed(0);
        main = AppHarness.launchToMain();
        // Added after launch; the next setUp's pointAppAtBackend clears vpnListeners, so listeners
        // do not pile up across tests.
        HydraSdk.vpnListeners.add(new VpnListener() {
            @Override
            public void vpnStateChanged(SessionCallbackArg s) {
                states.add(s);
            }

            @Override
            public void vpnError(HydraException e) { }
        });
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    void tapPower() throws Exception {
        // Cleared before the click so states.get(0) is the first state of this start.
        states.clear();
        HomeFragment.powerButton.performClick();
    }

    void waitConnected() throws Exception {
        // Connected is judged by the screen, the label and the visible disconnect panel, so the
        // check covers the UI update and not only the engine state.
        waitFor(() -> text(R.id.connectionStateTextView).equals("Connected")
                && main.findViewById(R.id.linear_disconnect).getVisibility() == View.VISIBLE, 20000);
    }

    /** Disconnect button; the ad it shows first is closed with its Close button. */
    void disconnect() throws Exception {
        main.findViewById(R.id.linear_disconnect_btn).performClick();
        waitFor(() -> {
            // On each poll any showing AlertDialog gets its positive button pressed; the wait ends
            // only once the label reads Tap to connect again.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d instanceof AlertDialog) {
                    ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
            }
            return text(R.id.connectionStateTextView).equals("Tap to connect");
        }, 10000);
    }

    void pick(String name) throws Exception {
        MainActivity.drawerLayout.openDrawer(GravityCompat.END);
        int i = 0;
        while (!SplashActivity.servers.get(i).countryName.equals(name)) i++;
        RecyclerView.ViewHolder[] row = new RecyclerView.ViewHolder[1];
        // Copied into an effectively final local so the lambda can capture it.
        int at = i;
        // The view holder for that position exists only once the opened drawer has laid out the
        // row, hence the wait.
        waitFor(() -> (row[0] = main.serverList.findViewHolderForAdapterPosition(at)) != null, 5000);
        row[0].itemView.performClick();
    }

    int flagOf(int id) {
        // Returns the resource id the drawable was created from, so the flag can be compared with
        // R.drawable constants.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Every control of the home screen shows above the ad banner at the default screen size (real text sizes). */
    void assertAboveAd(int... ids) {
        int[] at = new int[2];
        main.findViewById(R.id.relative_ads_banner).getLocationInWindow(at);
        // at[1] is the window y of the banner's top edge; each control's bottom, its y plus its
        // height, must not pass it.
        int adTop = at[1];
        for (int id : ids) {
            View v = main.findViewById(id);
            v.getLocationInWindow(at);
            // The entry name is the failure message, so a failing assertion names the control.
            assertTrue(main.getResources().getResourceEntryName(id), v.isShown() && at[1] + v.getHeight() <= adTop);
        }
    }

    /** Jobs: a server picked while idle only relabels; power connects through the connecting states, animates, times in hundredths, names the server and shows traffic by direction; disconnect resets. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickIdleThenConnectShowsSessionAndDisconnectResets() throws Exception {
        assertAboveAd(R.id.ic_power, R.id.linear_server);
        // Picking while idle must not ask for credentials, so the count taken here must still hold
        // after the pick.
        int asked = backend.requestCount("/user/credentials");
        pick("Japan");
        waitFor(() -> text(R.id.txt_server_name_disconnect).equals("Japan"), 5000);
        assertEquals(R.drawable.flag_japan, flagOf(R.id.civ_disconnect));
        assertEquals(SessionCallbackArg.IDLE, HydraSdk.engine.getState());
        assertEquals(asked, backend.requestCount("/user/credentials"));

        // 10L << 20 bytes is 10 MiB of used traffic, expected on screen later as 10Mb of 500Mb.
        backend.setTrafficUsed(10L << 20);
        tapPower();
        LottieAnimationView lottie = main.findViewById(R.id.mLottieImageView);
        Object completed = LottieCompositionFactory.fromAssetSync(main, "completed.json").getValue();
        // The test expects the animation to end on the same composition object that fromAssetSync
        // yields for completed.json.
        waitFor(() -> lottie.getComposition() == completed, 20000);
        waitConnected();
        assertEquals(SessionCallbackArg.CONNECTING_CREDENTIALS, states.get(0));
        assertEquals(SessionCallbackArg.CONNECTED, states.get(states.size() - 1));
        assertTrue(states.contains(SessionCallbackArg.CONNECTING_VPN));
        assertEquals("jp", HydraSdk.engine.credentials.getCountry());
        waitFor(() -> !text(R.id.txt_Duration).equals("00:00:00"), 5000);
        assertEquals("Japan", text(R.id.txt_server_name_disconnect));
        assertEquals(R.drawable.flag_japan, flagOf(R.id.civ_disconnect));
        assertAboveAd(R.id.txt_Duration, R.id.txt_download, R.id.txt_upload, R.id.linear_server_disconnect, R.id.linear_disconnect_btn);
        LoopbackTunnel tunnel = (LoopbackTunnel) HydraSdk.engine.tunnel;
        // 2 MiB is added to the received counter directly and 3 MiB is carried through the tunnel;
        // the expected 5.0 MiB download means the carried bytes also count as received, while
        // upload shows only the 3 MiB.
        tunnel.received.addAndGet(2L << 20);
        tunnel.carry(new byte[3 << 20]);
        waitFor(() -> text(R.id.txt_download).equals("5.0 MiB") && text(R.id.txt_upload).equals("3.0 MiB"), 5000);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.mFramelayout);
        long[] millis = {4045, 125340, 7005};
        String[] shown = {"00:04:04", "02:05:34", "00:07:00"};
        // The timer shows minutes:seconds:hundredths, so 4045 ms reads 00:04:04 and 125340 ms
        // reads 02:05:34; sessionStart is set so that, with accumulatedMillis added back, the
        // elapsed time equals millis[i].
        for (int i = 0; i < millis.length; i++) {
            long before;
            do {
                before = System.currentTimeMillis();
                home.sessionStart = before - millis[i] + home.accumulatedMillis;
                home.timerTask.run();
            } while (System.currentTimeMillis() - before >= 5);
            assertEquals(shown[i], text(R.id.txt_Duration));
        }
        // As in deep sleep, real time passes while the uptime clock stands still; the timer counts it.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // 7005 ms plus about 1.5 s of wall time is roughly 8.5 s, so only the 00:08: prefix is
        // checked.
        assertTrue(text(R.id.txt_Duration), text(R.id.txt_Duration).startsWith("00:08:"));
        // The 10 MiB set before connecting is expected here as 10Mb.
        waitFor(() -> text(R.id.trafficLimitTextView).equals("10Mb of 500Mb"), 15000);

        disconnect();
        assertEquals(SessionCallbackArg.IDLE, HydraSdk.engine.getState());
        assertEquals("00:00:00", text(R.id.txt_Duration));
        assertEquals(View.VISIBLE, HomeFragment.powerButton.getVisibility());
    }

    /** Job: a server picked while connected moves the session to it. */
    @Test
    public void pickServerWhileConnectedReconnects() throws Exception {
        // Unlike the idle pick in the first test, this pick happens while connected and must start
        // a session on the new server.
        tapPower();
        waitConnected();
        pick("France");
        // Waits on the engine's credentials country, which changes only once the new session has
        // its credentials.
        waitFor(() -> HydraSdk.engine.credentials != null && "fr".equals(HydraSdk.engine.credentials.getCountry()), 20000);
        waitConnected();
        waitFor(() -> text(R.id.txt_server_name_disconnect).equals("France"), 5000);
        assertEquals(R.drawable.flag_france, flagOf(R.id.civ_disconnect));
        // IDLE among the recorded states shows the move went through a stop, not a switch in
        // place.
        assertTrue(states.contains(SessionCallbackArg.IDLE));
    }

    /** Rule: traffic over the limit reaches the screen as 191; a start from ERROR is allowed, one while connected is refused. */
    @Test
    public void startRefusalsTrafficExceededAndWrongState() throws Exception {
        // 600 MiB used exceeds the 500Mb limit the screen shows, so the start is refused.
        backend.setTrafficUsed(600L << 20);
        tapPower();
        waitFor(() -> ShadowToast.showedToast("Client traffic exceeded"), 20000);
        assertEquals(SessionCallbackArg.ERROR, HydraSdk.engine.getState());
        waitFor(() -> text(R.id.connectionStateTextView).equals("Tap to connect"), 5000);
        // One more second of looper time lets delayed UI updates land before the button is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(HomeFragment.powerButton.isEnabled());
        assertEquals(View.VISIBLE, HomeFragment.powerButton.getVisibility());

        // With traffic reset, a start from the ERROR state must succeed.
        backend.setTrafficUsed(0);
        tapPower();
        waitConnected();
        HydraException[] error = new HydraException[1];
        // A second start while CONNECTED must fail through onError and leave the session
        // connected.
        HydraSdk.startVpn(new SessionConfig.Builder().build(), new ResultCallback<ServerCredentials>() {
            @Override
            public void onSuccess(ServerCredentials c) { }

            @Override
            public void onError(HydraException e) {
                error[0] = e;
            }
        });
        waitFor(() -> error[0] != null, 5000);
        assertTrue(error[0] instanceof WrongStateException);
        assertEquals(SessionCallbackArg.CONNECTED, HydraSdk.engine.getState());
    }

    /** Rule: a 401 at start triggers a silent re-login and the start still succeeds. */
    @Test
    public void revokedTokenReLogsInAndConnects() throws Exception {
        int logins = backend.requestCount("/user/login");
        // After revoking, the start's credential request is refused; the SDK logs in once more,
        // seen as one extra /user/login and an ERROR state before the final CONNECTED.
        backend.revokeTokens();
        tapPower();
        waitConnected();
        assertEquals(logins + 1, backend.requestCount("/user/login"));
        assertTrue(states.contains(SessionCallbackArg.ERROR));
        assertEquals(SessionCallbackArg.CONNECTED, states.get(states.size() - 1));
    }
}
