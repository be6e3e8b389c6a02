// Stand-in for the Facebook Audience Network SDK's NativeAdListener (the served SDK loads its code from a dex at run time and needs the ad network); written from its callers.
package com.facebook.ads;

/**
 * Also hears when a native ad's media is ready.
 */
public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
