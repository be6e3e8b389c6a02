package app.model;

import android.graphics.drawable.Drawable;

/**
 * Same public fields as AppEntry, but only the icon has an accessor.
 */
public class AppEntryView {

    public String title;
    public String subtitle;
    public Drawable icon;

    public AppEntryView() {
    }

    public Drawable getIcon() {
        return icon;
    }

}
