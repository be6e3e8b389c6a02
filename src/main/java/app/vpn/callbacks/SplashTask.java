package app.vpn.callbacks;

import c.i.z1;

import com.zentevio.securevpnfreeapp.Activity.SplashActivity;

/**
 * Stateless runnable; the single shared instance passes the splash context to z1.b.
 */
public final class SplashTask implements Runnable {
    public static final SplashTask INSTANCE = new SplashTask();

    private SplashTask() {
    }

    public final void run() {
        z1.b(SplashActivity.context);
    }
}
