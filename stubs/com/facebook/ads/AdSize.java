// Stand-in for the Facebook Audience Network SDK's AdSize (the served SDK loads its code from a dex at run time and needs the ad network); written from its callers.
package com.facebook.ads;

/**
 * Banner size; a width of -1 fills the parent.
 */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
