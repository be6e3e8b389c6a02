// Stand-in for the Facebook Audience Network SDK's AdError (the served SDK loads its code from a dex at run time and needs the ad network); written from its callers.
package com.facebook.ads;

/**
 * Why an ad failed to load.
 */
public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
