/*
 * Completes a disconnect that waited for an interstitial. When the ad is dismissed or fails, it
 * stops the VPN without reconnecting and replaces the fragment's ad with a newly created one that
 * starts loading. The other callbacks do nothing.
 */
package app.home;

import android.annotation.SuppressLint;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.zentevio.securevpnfreeapp.R;

public class InterstitialListener implements InterstitialAdListener {
    public final HomeFragment fragment;

    public InterstitialListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) { }

    @Override
    public void onInterstitialDismissed(Ad ad) {

        fragment.disconnectSafely(false);
        // A new ad object is created and loaded so the next disconnect has one ready; the error
        // path repeats the same steps.
        fragment.interstitialAd = null;
        fragment.interstitialAd = new InterstitialAd(fragment.getActivity(), fragment.getResources().getString(R.string.fb_interstitial_id));
        fragment.interstitialAd.loadAd();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onError(Ad ad, AdError adError) {

        Log.e("LLL_Interstitial_Error : " , adError.getErrorMessage() + "");

        fragment.disconnectSafely(false);
        fragment.interstitialAd = null;
        fragment.interstitialAd = new InterstitialAd(fragment.getActivity(), fragment.getResources().getString(R.string.fb_interstitial_id));
        fragment.interstitialAd.loadAd();
    }

    @Override
    public void onAdLoaded(Ad ad) { }

    @Override
    public void onAdClicked(Ad ad) { }

    @Override
    public void onLoggingImpression(Ad ad) { }
}
