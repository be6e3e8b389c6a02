/*
 * Completes the splash step. On success it loads the server list and, after a one-second delay,
 * opens the main screen, shows the interstitial and finishes the splash. On failure the splash
 * screen shows the error.
 */
package app.vpn.callbacks;

import android.content.Intent;
import android.os.Handler;

import c.b.d.callback.ResultCallback;

import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.zentevio.securevpnfreeapp.Activity.MainActivity;
import com.zentevio.securevpnfreeapp.Activity.SplashActivity;

public class SplashCallback implements ResultCallback {
    public final SplashActivity activity;

    public SplashCallback(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override
    public void onSuccess(Object object) {
        SplashActivity.loadServers(false);
        // The 1000 ms postDelayed keeps the splash visible for about a second before it switches
        // screens.
        new Handler().postDelayed(() -> {
            Intent mainIntent = new Intent(SplashActivity.activity, MainActivity.class);
            activity.startActivity(mainIntent);
            activity.showInterstitialAd();
            activity.finish();
        }, 1000);
    }

    @Override
    public void onError(HydraException error) {
        activity.showError(error);
    }
}
