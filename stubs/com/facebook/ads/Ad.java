// Stand-in for the Facebook Audience Network SDK's Ad (the served SDK loads its code from a dex at run time and needs the ad network); written from its callers.
package com.facebook.ads;

/**
 * An ad unit that can be asked to load; its listener hears the outcome.
 */
public interface Ad {
    void loadAd();
}
