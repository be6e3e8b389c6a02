// Stand-in for the Facebook Audience Network SDK's AdView (the served SDK loads its code from a dex at run time and needs the ad network); written from its callers.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

/**
 * A banner view; a load fills it with the placeholder creative on the main looper.
 */
public class AdView extends RelativeLayout implements Ad {
    private final AdSize adSize;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Always loads here; the real SDK may report onError.
     */
    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            removeAllViews();
            addView(AdPlaceholder.create(getContext(), adSize.getWidth(), adSize.getHeight()));
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }
}
