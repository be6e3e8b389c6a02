package app.vpn.client.vpn.policy;

import java.util.ArrayList;
import java.util.List;

/**
 * Which apps use the tunnel, taken from the session's app filter.
 */
public class AppPolicy {
    /**
     * Mode in which the listed apps bypass the VPN.
     */
    public static final int MODE_BYPASS = 2;

    public final int mode;
    public final List<String> apps;

    public AppPolicy(int mode, List<String> apps) {
        this.mode = mode;
        // The list is copied, so the caller's list can change later without touching the policy.
        this.apps = new ArrayList<>(apps);
    }

    /**
     * The apps whose traffic goes around the tunnel.
     */
    public List<String> getBypassedApps() {
        // Bypass mode returns the policy's own list; any other mode gives a new empty list.
        return mode == MODE_BYPASS ? apps : new ArrayList<>();
    }
}
