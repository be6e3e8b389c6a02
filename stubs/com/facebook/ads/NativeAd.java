// Stand-in for the Facebook Audience Network SDK's NativeAd (the served SDK loads its code from a dex at run time and needs the ad network); written from its callers.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A native ad; every load succeeds on the main looper.
 */
public class NativeAd implements Ad {
    final Context context;
    final String placementId;
    private NativeAdListener listener;
    boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Always loads here; the real SDK may call onError.
     */
    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onMediaDownloaded(this);
                listener.onAdLoaded(this);
            }
        });
    }
}
