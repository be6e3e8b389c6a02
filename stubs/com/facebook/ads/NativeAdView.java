// Stand-in for the Facebook Audience Network SDK's NativeAdView (the served SDK loads its code from a dex at run time and needs the ad network); written from its callers.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Renders a loaded native ad with the default template.
 */
public class NativeAdView {
    private NativeAdView() {
    }

    /** The template view of the ad: the placeholder creative, 250 dp high. */
    public static View render(Context context, NativeAd nativeAd) {
        if (!nativeAd.loaded) {
            throw new IllegalStateException("NativeAd is not loaded: " + nativeAd.placementId);
        }
        return AdPlaceholder.create(context, -1, 250);
    }
}
