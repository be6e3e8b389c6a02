package app.vpn.client.session.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Apps the session treats apart from the others, and how (mode 2: the listed apps bypass the VPN).
 */
public class AppFilter {
    public final List<String> apps;
    public final int mode;

    /**
     * The second argument is the vendor API's unused access marker; callers pass null.
     */
    public AppFilter(Builder builder, Object unused) {
        // The list is copied, so later builder changes do not reach the filter.
        this.apps = new ArrayList<>(builder.apps);
        this.mode = builder.mode;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "AppFilter{mode=" + mode + ", apps=" + apps + "}";
    }

    public static class Builder {
        public final List<String> apps = new ArrayList<>();
        /**
         * This is 0 until it is set.
         */
        public int mode;
    }
}
