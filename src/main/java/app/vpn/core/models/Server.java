package app.vpn.core.models;

import android.graphics.drawable.Drawable;

/**
 * One server-list row (a country); only the flag has an accessor.
 */
public class Server {

    public String countryCode;
    public String countryName;
    public Drawable flag;

    public Server() {
    }

    /**
     * Returns the flag under the icon accessor's name; null until a flag is set.
     */
    public Drawable getIcon() {
        return flag;
    }

}
