// Stand-in for the Facebook Audience Network SDK's AdListener (the served SDK loads its code from a dex at run time and needs the ad network); written from its callers.
package com.facebook.ads;

/**
 * Hears the load outcome, clicks and impressions of an ad.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
