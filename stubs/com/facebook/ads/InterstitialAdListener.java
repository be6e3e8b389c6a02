// Stand-in for the Facebook Audience Network SDK's InterstitialAdListener (the served SDK loads its code from a dex at run time and needs the ad network); written from its callers.
package com.facebook.ads;

/**
 * Also hears when a full-screen ad is shown and closed.
 */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
