package app.vpn.core.models;

import android.graphics.drawable.Drawable;

/**
 * Mutable row data with public fields; accessors cover only icon and name.
 */
public class AppDetail {

    /**
     * Public fields are read and written directly; only icon and name have accessors.
     */
    public String name;
    public String packageName;
    /**
     * Null until set, and getIcon then returns null.
     */
    public Drawable icon;

    public AppDetail() {
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }
}
