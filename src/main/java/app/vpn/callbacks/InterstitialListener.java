/*
 * Starts the pending intent once the interstitial is finished, either because it was dismissed or
 * because it failed to load, so the ad never blocks navigation. Both paths clear the activity's
 * interstitial reference, so a new ad must be set up before the next show.
 */
package app.vpn.callbacks;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.zentevio.securevpnfreeapp.Activity.MainActivity;

public class InterstitialListener implements InterstitialAdListener {
    public final MainActivity activity;
    public final Intent intent;

    public InterstitialListener(MainActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }


    @Override
    public void onAdLoaded(Ad ad) {
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onError(Ad ad, AdError adError) {
        Log.e("LLL_Interstitial_Error : ", "" + adError.getErrorMessage());
        // Navigation continues even when the ad fails, so the intent is not dropped.
        activity.startActivity(intent);
        activity.interstitialAd = null;
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        activity.startActivity(intent);
        activity.interstitialAd = null;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
