package app.vpn.client.control.data;

import android.os.Bundle;

/**
 * Record of a started session: the start bundle plus the credentials response, and its label.
 */
public class SessionStartData {
    public final Bundle extras;
    /**
     * The label is the location the session was started for.
     */
    public final String label;

    public SessionStartData(Bundle extras, String label) {
        this.extras = extras;
        this.label = label;
    }
}
