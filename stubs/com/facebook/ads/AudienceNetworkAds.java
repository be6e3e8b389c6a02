// Stand-in for the Facebook Audience Network SDK's AudienceNetworkAds (the served SDK loads its code from a dex at run time and needs the ad network); written from its callers.
package com.facebook.ads;

import android.content.Context;

/**
 * SDK start-up: keeps the application context the ads were initialised with.
 */
public class AudienceNetworkAds {
    static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
