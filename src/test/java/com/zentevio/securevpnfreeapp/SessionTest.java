/*
 * Tests of login, the country list, the traffic text and the session API's retry rules, run
 * against the test backend and counting its requests per path with requestCount. Result collects a
 * callback's outcome, which may arrive on another thread, and done() polls it until it is set.
 * Callbacks may also post to the main looper, which Robolectric keeps paused, so the tests
 * alternate idling the looper with real sleeps. setUp clears the static server list and the
 * selected names, and resets the backend's forced failures and used traffic.
 */
package com.zentevio.securevpnfreeapp;

import static com.zentevio.securevpnfreeapp.AppHarness.backend;
import static com.zentevio.securevpnfreeapp.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.home.HomeFragment;
import app.vpn.client.api.LoginCredentials;
import app.vpn.client.api.request.ApiRequest;
import app.vpn.core.models.Server;
import c.b.d.callback.ResultCallback;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.response.RemainingTraffic;
import com.anchorfree.hydrasdk.api.response.User;
import com.anchorfree.hydrasdk.exceptions.ApiHydraException;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.exceptions.NetworkRelatedException;
import com.zentevio.securevpnfreeapp.Activity.MainActivity;
import com.zentevio.securevpnfreeapp.Activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /** Result of one session API call: the value or the error that reached the caller. */
    static class Result<T> implements ResultCallback<T> {
        /**
         * Volatile because the callback thread writes while the test thread polls. Writing value
         * before done means a poller that sees done also sees value. Success and error both land
         * in value and are told apart with instanceof.
         */
        volatile Object value;
        volatile boolean done;

        @Override
        public void onSuccess(T t) {
            value = t;
            done = true;
        }

        @Override
        public void onError(HydraException e) {
            value = e;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        SplashActivity.servers.clear();
        MainActivity.serverName = "";
        MainActivity.selectedSymbol = "";
        AppHarness.pointAppAtBackend();
        // No forced request failures and zero used traffic unless a test sets them.
        backend.failRequests(0);
        backend.setTrafficUsed(0);
    }

    static <T> Result<T> done(Result<T> r) throws InterruptedException {
        waitFor(() -> r.done, 20000);
        return r;
    }

    /** Splash job: login, then the drawer lists the backend's known countries, sorted, with flags. */
    @Test
    public void splashLogsInAndListsCountriesWithFlags() throws Exception {
        // Earlier tests also log in, so the count is taken as a baseline and only an increase is
        // required.
        int logins = backend.requestCount("/user/login");
        MainActivity main = AppHarness.launchToMain();
        assertTrue(backend.requestCount("/user/login") > logins);
        MainActivity.drawerLayout.openDrawer(GravityCompat.END);
        // Idling lets the opened end drawer lay out its country rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.navigationView.findViewById(R.id.mRecyclerView);
        List<String> names = new ArrayList<>();
        // Only the children that are laid out are read, so all six countries must fit on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_name)).getText().toString());
            assertNotNull(((ImageView) list.getChildAt(i).findViewById(R.id.img_thumb)).getDrawable());
        }
        assertEquals(Arrays.asList("Canada", "England", "France", "Japan", "Netherlands", "United States"), names);
        for (Server s : SplashActivity.servers) {
            // The country name serves as the failure message; the check is that every server got a
            // flag.
            assertNotNull(s.countryName, s.flag);
        }
    }

    /** Home job: once connected, the home screen's traffic poll shows the backend's used traffic of the limit. */
    @Test
    public void homeShowsUsedOfLimitTraffic() throws Exception {
        // 123 * 1024 * 1024 = 128974848 bytes, which the screen must show as "123Mb" against the
        // "500Mb" limit.
        backend.setTrafficUsed(123L * 1024 * 1024);
        MainActivity main = AppHarness.launchToMain();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.mFramelayout);
        HomeFragment.powerButton.performClick();
        // The expected text is built from the same string resource, so the check does not depend
        // on the wording.
        String expected = main.getString(R.string.traffic_limit, "123Mb", "500Mb");
        waitFor(() -> expected.equals(home.trafficText.getText().toString()), 20000);
    }

    /** Logs in through the session API and waits until the requests that follow a login are over. */
    static void login() throws InterruptedException {
        Result<Object> login = new Result<>();
        // The raw cast lets the Object-typed Result be passed where login expects its own callback
        // type.
        HydraSdk.carrier.getSession().login(new LoginCredentials("anonymous"), (ResultCallback) login);
        assertTrue(String.valueOf(done(login).value), login.value instanceof User);
        int seen;
        // Loops until one 500 ms sleep plus an idle adds no request on any path, so the requests
        // that follow a login cannot shift a later test's baseline counts.
        do {
            seen = backend.requests.values().stream().mapToInt(AtomicInteger::get).sum();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(500);
        } while (seen != backend.requests.values().stream().mapToInt(AtomicInteger::get).sum());
    }

    /** retryOrFail: a 401 logs in again with the stored login and repeats the call; a login's own 401 and a non-401 API error are not retried. */
    @Test
    public void unauthorizedCallLogsInAgainOtherErrorsFail() throws Exception {
        login();
        // With the tokens revoked, the next API call gets a 401.
        backend.revokeTokens();
        int logins = backend.requestCount("/user/login");
        int calls = backend.requestCount("/user/remainingTraffic");
        Result<RemainingTraffic> traffic = new Result<>();
        HydraSdk.carrier.getSession().getRemainingTraffic(traffic);
        assertTrue(String.valueOf(done(traffic).value), traffic.value instanceof RemainingTraffic);
        assertEquals(logins + 1, backend.requestCount("/user/login"));
        // Two traffic calls are expected: the first gets the 401, and the second is the repeat
        // after the single re-login.
        assertEquals(calls + 2, backend.requestCount("/user/remainingTraffic"));

        Result<Object> unauthorized = new Result<>();
        HydraSdk.carrier.getSession().login(new LoginCredentials("github"), (ResultCallback) unauthorized);
        assertEquals(401, ((ApiHydraException) done(unauthorized).value).getCode());
        // A 401 on a login is not retried, so it adds exactly one login request.
        assertEquals(logins + 2, backend.requestCount("/user/login"));

        MyApplication.getInstance().saveCredentials(backend.url(), "no_such_carrier");
        Result<Object> refused = new Result<>();
        HydraSdk.carrier.getSession().login(new LoginCredentials("anonymous"), (ResultCallback) refused);
        // The unknown carrier makes the backend answer 400 to the login.
        assertEquals(400, ((ApiHydraException) done(refused).value).getCode());
        // Twenty seconds of fake time plus a real pause give any retry the chance to run; the
        // count proves none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Thread.sleep(300);
        assertEquals(logins + 3, backend.requestCount("/user/login"));
    }

    /** retryOrFail: network failures are retried after 2, 4 and 6 s, then the error reaches the caller. */
    @Test
    public void networkFailureRetriedAfter2And4And6SecondsThenFails() throws Exception {
        login();
        int calls = backend.requestCount("/user/countries");
        // The next four requests fail at network level, which covers the first call and all three
        // retries, so the fourth request is the one whose error reaches the caller.
        backend.failRequests(4);
        Result<Object> countries = new Result<>();
        HydraSdk.carrier.getSession().getAvailableCountries(ApiRequest.HYDRA_TCP, (ResultCallback) countries);
        // Pass i waits for request calls+i with a retry due 2000*i ms later. It then advances one
        // millisecond short of that to show nothing fires early, and the final millisecond sends
        // request calls+i+1.
        for (int i = 1; i <= 3; i++) {
            long delay = 2000L * i;
            awaitRetry(calls + i, delay);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay - 1));
            Thread.sleep(300);
            assertEquals("retried before " + delay + " ms", calls + i, backend.requestCount("/user/countries"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        assertTrue(String.valueOf(done(countries).value), countries.value instanceof NetworkRelatedException);
        assertEquals(calls + 4, backend.requestCount("/user/countries"));
    }

    /** Waits in real time, with the fake clock still, until the backend saw n requests and a retry is due delay ms on. */
    static void awaitRetry(int n, long delay) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The fake clock stays still in the loop below because idle() runs due tasks without
        // advancing time.
        long due = SystemClock.uptimeMillis() + delay;
        while (backend.requestCount("/user/countries") < n
                || shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() != due) {
            assertTrue("no retry after request " + n, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The loop stops at n or more requests; this checks that no extra request has already gone
        // out.
        assertEquals(n, backend.requestCount("/user/countries"));
    }
}
