// Stand-in for the Facebook Audience Network SDK's AdSettings (the served SDK loads its code from a dex at run time and needs the ad network); written from its callers.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Global ad settings: the devices that are served test ads.
 */
public class AdSettings {
    static final Set<String> testDevices = new HashSet<>();

    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
