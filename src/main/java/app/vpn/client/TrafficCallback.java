/*
 * Adapts a traffic stats result to a range listener, passing received then sent. On failure it
 * reports zero for both, the same values the listener sees when there is no traffic.
 */
package app.vpn.client;

import c.b.d.callback.RangeListener;
import c.b.d.callback.ResultCallback;
import app.vpn.client.control.TrafficStats;

import com.anchorfree.hydrasdk.exceptions.HydraException;

public final class TrafficCallback implements ResultCallback<TrafficStats> {
    public final RangeListener callback;

    public TrafficCallback(RangeListener callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(TrafficStats result) {
        callback.onProgress(result.received, result.sent);
    }

    @Override
    public void onError(HydraException error) {
        callback.onProgress(0L, 0L);
    }
}
