package app.model;

import android.graphics.drawable.Drawable;

/**
 * Mutable row data with public fields; accessors cover only icon and title.
 */
public class AppEntry {

    public String title;
    public String subtitle;
    public Drawable icon;

    public AppEntry() {
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }
}
