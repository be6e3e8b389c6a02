/*
 * Robolectric tests that drive the app's screens: the splash, the main menu drawer, the exit
 * dialog, the app list and network loss, all against the backend AppHarness points the app at.
 * setUp resets static fields on AdUtils, ConnectivityReceiver and MainActivity so that a dialog,
 * listener or connection flag left by one test does not carry into the next. The helpers do four
 * jobs. idle advances the paused main looper. next and drain pop started-activity intents.
 * setNetwork flips the shadow connectivity state and broadcasts it. tap and tapMenu deliver real
 * touch events at a view's centre. Each test then checks the intents that reached the shadow
 * application and the dialogs or toasts the shadows recorded.
 */
package com.zentevio.securevpnfreeapp;

import static com.zentevio.securevpnfreeapp.AppHarness.backend;
import static com.zentevio.securevpnfreeapp.AppHarness.launchToMain;
import static com.zentevio.securevpnfreeapp.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdUtils;
import app.ads.ConnectivityReceiver;
import app.home.HomeFragment;
import app.vpn.client.state.SessionCallbackArg;
import app.vpn.core.models.AppDetail;

import com.anchorfree.hydrasdk.HydraSdk;
import com.hsalf.smilerating.SmileRating;
import com.zentevio.securevpnfreeapp.Activity.All_AppsActivity;
import com.zentevio.securevpnfreeapp.Activity.MainActivity;
import com.zentevio.securevpnfreeapp.Activity.PrivacyActivity;
import com.zentevio.securevpnfreeapp.Activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    Application app;
    String store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // assertStore compares each rate or update intent against this market URI, built from the
        // running package name.
        store = "market://details?id=" + app.getPackageName();
        AdUtils.noInternetDialog = null;
        ConnectivityReceiver.listener = null;
        MainActivity.serverName = "";
        MainActivity.isVpnConnected = false;
        AppHarness.pointAppAtBackend();
        // "1.0" is the store version under which the splash goes on without the update dialog, as
        // versionCheck relies on when it switches back.
        backend.setStoreVersion("1.0");
    }

    void idle() {
        // idleFor runs every main-looper task due within the next 1100 ms of fake time, not only
        // those due now, so short postDelayed steps also complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    Intent next() {
        // Each call removes the oldest recorded intent, so a second call never sees the same one
        // again; it gives null once none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    void drain() {
        while (next() != null) ;
    }

    void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how no connection is modelled; otherwise a connected Wi-Fi
        // NetworkInfo is installed.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Setting the shadow state alone notifies no one; this broadcast is what reaches receivers
        // registered for CONNECTIVITY_ACTION, and idle then lets them run.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    void waitStarted(Class<?> screen) throws InterruptedException {
        Intent[] i = new Intent[1];
        // Each poll consumes one intent, so intents for other screens started before the target
        // are dropped; the one-element array lets the lambda keep the intent it just read.
        waitFor(() -> (i[0] = next()) != null && i[0].getComponent().getClassName().equals(screen.getName()), 20000);
    }

    /** Draws a few frames so the drawer's slide (run from computeScroll) settles. */
    void frames(MainActivity main) {
        for (int k = 0; k < 3; k++) {
            main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
            idle();
        }
    }

    /** Touches the screen at the view's on-screen centre, as a finger would, then lets it settle. */
    void tap(MainActivity main, int id) {
        View v = main.findViewById(id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // For example, a 48x48 view at window position (16, 24) is touched at (40, 48).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View screen = main.getWindow().getDecorView();
        // DOWN and UP at the same point 50 ms apart make a short tap, and sending them to the
        // decor view lets normal hit testing pick the target. A covering view such as the drawer
        // scrim therefore takes the touch, which performClick would bypass.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(main);
    }

    /** Opens the left menu with its button and touches a row where it shows; the menu closes. */
    void tapMenu(MainActivity main, int row) {
        tap(main, R.id.img_menu);
        // Checks that the menu button really opened the start drawer, so a later failure points at
        // the row rather than the button.
        assertTrue(MainActivity.drawerLayout.isDrawerOpen(GravityCompat.START));
        tap(main, row);
        assertFalse(MainActivity.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    void assertStore() {
        Intent i = next();
        // Consumes one intent; a NullPointerException here means nothing was started.
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(store, i.getDataString());
    }

    /** Splash with no network: no-internet dialog, then on to MainActivity once the network returns. */
    @Test
    public void splashWaitsForNetwork() throws Exception {
        // The network is off before the splash is built, so setup already sees no connection.
        setNetwork(false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        // setUp cleared this static, so a NullPointerException here means the dialog was never
        // created.
        assertTrue(AdUtils.noInternetDialog.isShowing());
        assertNull(next());
        setNetwork(true);
        assertFalse(AdUtils.noInternetDialog.isShowing());
        waitStarted(MainActivity.class);
    }

    /** Version check: another store version shows the update dialog naming it; the same goes on with the interstitial. */
    @Test
    public void versionCheck() throws Exception {
        backend.setStoreVersion("2.5");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The version check answers asynchronously from the backend, so the dialog is polled for
        // rather than expected after one idle.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("New version 2.5 available", ((TextView) update.findViewById(R.id.txt_update_title)).getText().toString());
        idle();
        // While the update dialog shows, the splash must start no other screen.
        assertNull(next());
        update.findViewById(R.id.btn_update).performClick();
        assertStore();
        assertFalse(update.isShowing());
        // The update button both opens the store and finishes the splash.
        assertTrue(splash.isFinishing());

        backend.setStoreVersion("1.0");
        launchToMain();
        // With matching versions the launch reaches the main screen, and the latest alert dialog
        // is the interstitial whose positive button reads "Close".
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad.isShowing());
        assertEquals("Close", ad.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    /** Left menu, tapped on screen at its real size: Home only closes it, All apps after the interstitial, Rate, Share, Privacy, Help (mail app or toast). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void menu() throws Exception {
        MainActivity main = launchToMain();
        drain();
        tapMenu(main, R.id.linear_home);
        assertNull(next());
        // The Home row must not start a VPN session, so the engine stays IDLE.
        assertEquals(SessionCallbackArg.IDLE, HydraSdk.engine.getState());
        tapMenu(main, R.id.linear_all_apps);
        assertNull(next());
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        // All apps only starts its activity after the interstitial's positive button is clicked
        // and the looper idles.
        ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(All_AppsActivity.class.getName(), next().getComponent().getClassName());

        tapMenu(main, R.id.linear_rate_us);
        assertStore();
        tapMenu(main, R.id.linear_share_app);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps the send intent in a chooser, so the text is read from the inner intent in
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=" + app.getPackageName()));

        tapMenu(main, R.id.linear_privacy);
        // The captured intent is used to build PrivacyActivity so it receives the same extras the
        // menu sent.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, next()).setup().get();
        assertEquals("https://policy.example/privacy-policy.html", shadowOf(privacy.webView).getLastLoadedUrl());
        // The shadow WebView only records the URL, so progress is driven by calling the registered
        // WebChromeClient directly: 60 keeps the bar visible and 100 hides it.
        shadowOf(privacy.webView).getWebChromeClient().onProgressChanged(privacy.webView, 60);
        assertEquals(View.VISIBLE, privacy.progressBar.getVisibility());
        shadowOf(privacy.webView).getWebChromeClient().onProgressChanged(privacy.webView, 100);
        assertEquals(View.GONE, privacy.progressBar.getVisibility());

        // With checkActivities on, startActivity throws when no activity resolves the intent,
        // which sends Help down its toast branch while no mail app exists.
        shadowOf(app).checkActivities(true);
        tapMenu(main, R.id.linear_help);
        assertEquals("You have not installed mail related Application.", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        // A compose activity with a VIEW/DEFAULT filter for the mailto scheme makes the Help
        // intent resolve, so the second tap starts it instead of toasting.
        pm.addIntentFilterForActivity(mail, filter);
        tapMenu(main, R.id.linear_help);
        assertEquals("mailto", next().getData().getScheme());
    }

    /** Exit dialog: native ad; Good/Great open the store, the others thank; Cancel closes; Exit leaves. */
    @Test
    public void exitDialog() throws Exception {
        MainActivity main = launchToMain();
        drain();
        // Each pass reopens the dialog with back. The store branch below relies on GOOD and GREAT
        // being numbered at or above GOOD and the other three below it.
        for (int smiley : new int[]{SmileRating.GOOD, SmileRating.GREAT, SmileRating.TERRIBLE, SmileRating.BAD, SmileRating.OKAY}) {
            Dialog d = back(main);
            // The native ad container's first child must be a TextView reading "Ad".
            assertEquals("Ad", ((TextView) ((ViewGroup) d.findViewById(R.id.relative_native_container)).getChildAt(0)).getText());
            ((SmileRating) d.findViewById(R.id.smile_rating)).getChildAt(smiley).performClick();
            assertFalse(d.isShowing());
            if (smiley >= SmileRating.GOOD) {
                assertStore();
            } else {
                assertEquals("Thank you for Rating us", ShadowToast.getTextOfLatestToast());
                assertNull(next());
            }
        }
        Dialog d = back(main);
        d.findViewById(R.id.btn_cancel).performClick();
        assertFalse(d.isShowing());
        // Cancel only dismisses the dialog; the activity keeps running.
        assertFalse(main.isFinishing());
        back(main).findViewById(R.id.btn_exit).performClick();
        assertTrue(main.isFinishing());
    }

    Dialog back(MainActivity main) {
        // Back on the main screen opens the exit dialog, which must be showing before it is
        // returned.
        main.onBackPressed();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** All apps: launchable apps but this one, switches persist STORED_APPS for connects and reconnect, search narrows. */
    @Test
    public void allApps() throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The labels are installed out of order so that the sorted list checked below proves the
        // activity sorts them.
        for (String name : new String[]{"Gamma", "Alpha", "Beta"}) {
            ComponentName c = new ComponentName("com.example." + name.toLowerCase(), "com.example.Main");
            PackageInfo info = new PackageInfo();
            info.packageName = c.getPackageName();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            // nonLocalizedLabel is the label the package manager returns, so the list shows
            // exactly these names.
            info.applicationInfo.nonLocalizedLabel = name;
            pm.installPackage(info);
            pm.addActivityIfNotPresent(c);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(c, filter);
        }
        MainActivity main = launchToMain();
        All_AppsActivity apps = openApps();
        // Exactly the three fake launchers, sorted by name; the app's own launcher is not among
        // them.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), names(apps));
        toggle(apps, 1);
        // Switching row 1 (Beta) persists a JSON array of package names under STORED_APPS.
        assertEquals("[\"com.example.beta\"]", app.getSharedPreferences(MyApplication.PREFS_NAME, 0).getString("STORED_APPS", ""));
        ((SearchView) apps.toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("GAM", false);
        // The query "GAM" still matches Gamma, so the filter ignores case.
        assertEquals(Arrays.asList("Gamma"), names(apps));

        HomeFragment.powerButton.performClick();
        waitFor(() -> HydraSdk.engine.getState() == SessionCallbackArg.CONNECTED, 20000);
        // On connect, the stored list becomes the VPN's bypassed apps.
        assertEquals(Arrays.asList("com.example.beta"), HydraSdk.engine.config.getAppPolicy().getBypassedApps());

        apps = openApps();
        toggle(apps, 2);
        // The private controller field of the shadow activity is read by reflection, so the same
        // MainActivity that launchToMain built can be paused and resumed.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        controller.pause().resume();
        // After resume the app reconnects with the updated list, so the wait is for a connection
        // whose policy already holds both packages.
        waitFor(() -> HydraSdk.engine.getState() == SessionCallbackArg.CONNECTED
                && HydraSdk.engine.config.getAppPolicy().getBypassedApps().size() == 2, 20000);
        assertEquals(Arrays.asList("com.example.beta", "com.example.gamma"), HydraSdk.engine.config.getAppPolicy().getBypassedApps());
    }

    All_AppsActivity openApps() throws InterruptedException {
        All_AppsActivity apps = Robolectric.buildActivity(All_AppsActivity.class).setup().get();
        // The adapter is set only once the installed apps have been loaded off the main thread, so
        // it is polled for.
        waitFor(() -> apps.adapter != null, 20000);
        return apps;
    }

    List<String> names(All_AppsActivity apps) {
        List<String> names = new ArrayList<>();
        for (AppDetail a : apps.apps) {
            names.add(a.getName());
        }
        return names;
    }

    void toggle(All_AppsActivity apps, int position) {
        RecyclerView list = apps.recyclerView;
        list.measure(0, 0);
        // A RecyclerView binds no rows until it is measured and laid out; a 1000x3000 box is large
        // enough to bind these rows, so the view holder lookup finds the row.
        list.layout(0, 0, 1000, 3000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mSwitch).performClick();
    }

    /** Losing the network on MainActivity shows the no-internet dialog; regaining it dismisses it. */
    @Test
    public void mainNetworkLoss() throws Exception {
        launchToMain();
        setNetwork(false);
        assertTrue(AdUtils.noInternetDialog.isShowing());
        setNetwork(true);
        assertFalse(AdUtils.noInternetDialog.isShowing());
    }
}
