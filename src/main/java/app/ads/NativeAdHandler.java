/*
 * Handles native ad events: once the ad loads, it is rendered into a view, added to the container
 * and shown, and the optional placeholder is hidden. Errors are only logged, so the placeholder
 * stays visible when no ad arrives.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;

public final class NativeAdHandler implements NativeAdListener {
    public final Activity activity;
    public final NativeAd nativeAd;
    public final RelativeLayout container;
    public final View placeholder;

    public NativeAdHandler(Activity activity, NativeAd nativeAd, RelativeLayout container, View placeholder) {
        this.activity = activity;
        this.nativeAd = nativeAd;
        this.container = container;
        this.placeholder = placeholder;
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Rendering uses the NativeAd held by this handler, not the Ad argument, so the handler
        // must be registered on that same ad.
        View adView = NativeAdView.render(activity, nativeAd);
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
        // The placeholder is optional; when it is null, the swap is skipped.
        if (placeholder != null) {
            placeholder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.e("LLLL_FB_Native :", "FB Native failed to load : " + adError.getErrorMessage());
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
    }
}
