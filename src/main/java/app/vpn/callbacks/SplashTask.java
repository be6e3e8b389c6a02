package app.vpn.callbacks;

import app.ads.AdUtils;

import com.zentevio.securevpnfreeapp.Activity.SplashActivity;

/**
 * Stateless runnable; the single shared instance shows the no-internet dialog on the splash activity.
 */
public final class SplashTask implements Runnable {
    public static final SplashTask INSTANCE = new SplashTask();

    private SplashTask() {
    }

    public final void run() {
        AdUtils.showNoInternetDialog(SplashActivity.activity);
    }
}
