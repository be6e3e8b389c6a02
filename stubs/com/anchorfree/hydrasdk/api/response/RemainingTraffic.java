// Stand-in for the vendor VPN SDK's remaining-traffic response (not served); written from its callers.
package com.anchorfree.hydrasdk.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Traffic used and allowed, in bytes.
 */
public class RemainingTraffic {
    @SerializedName("traffic_used")
    public long trafficUsed;
    @SerializedName("traffic_limit")
    public long trafficLimit;
    @SerializedName("is_unlimited")
    public boolean unlimited;

    public long getTrafficUsed() {
        return trafficUsed;
    }

    public long getTrafficLimit() {
        return trafficLimit;
    }

    public boolean isUnlimited() {
        return unlimited;
    }
}
