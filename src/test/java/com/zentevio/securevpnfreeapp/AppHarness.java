package com.zentevio.securevpnfreeapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.backend.BackendServer;
import com.zentevio.securevpnfreeapp.Activity.MainActivity;
import com.zentevio.securevpnfreeapp.Activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests and the launcher: the backend stand-in, the app's start, waiting on the main looper. */
public class AppHarness {
    public static BackendServer backend;

    /** Starts the backend stand-in once, routes the store page through it and points the app at it. */
    public static void pointAppAtBackend() throws Exception {
        // Static, so one backend serves every test in the JVM.
        if (backend == null) {
            backend = BackendServer.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", backend.url().substring(backend.url().lastIndexOf(':') + 1));
        // Without this, listeners added by earlier tests would keep receiving events.
        HydraSdk.vpnListeners.clear();
        HydraSdk.trafficListeners.clear();
        MyApplication.getInstance().saveCredentials(backend.url(), backend.carrierId());
    }

    /** Runs the main looper, letting background threads work, until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass advances the looper clock 100 ms, and the short real sleep gives
            // background threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Starts the launcher activity and follows it to MainActivity with its server list loaded. */
    public static MainActivity launchToMain() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes each intent, so other started activities are dropped
        // until MainActivity appears.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(MainActivity.class.getName()), 20000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        waitFor(() -> main.serverList.getAdapter() != null
                && main.serverList.getAdapter().getItemCount() > 0, 20000);
        // Drains the posted main-thread work so the list is laid out before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
