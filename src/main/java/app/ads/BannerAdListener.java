/*
 * Listens for banner ad events and puts the given ad view into its container only after a load
 * succeeds, then shows the container. Load errors are only logged, so the container keeps whatever
 * visibility it had before.
 */
package app.ads;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

public final class BannerAdListener implements AdListener {
    public final RelativeLayout container;
    public final AdView adView;

    public BannerAdListener(RelativeLayout container, AdView adView) {
        this.container = container;
        this.adView = adView;
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The view is attached only on success, so a failed banner never takes up space in the
        // layout.
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.e("LLL_Banner : ", adError.getErrorMessage());
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
