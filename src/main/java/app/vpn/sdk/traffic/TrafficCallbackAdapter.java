package app.vpn.sdk.traffic;

import android.os.Handler;
import android.os.Looper;

import app.vpn.client.control.TrafficStats;
import c.b.d.callback.ResultCallback;

/**
 * Hands the tunnel's traffic counters to a callback on the main thread.
 */
public class TrafficCallbackAdapter {
    public final ResultCallback<TrafficStats> callback;

    public TrafficCallbackAdapter(ResultCallback<TrafficStats> callback) {
        this.callback = callback;
    }

    public void run(TrafficStats stats) {
        // Each call posts to a new main-looper Handler, so the callback runs later on the main
        // thread, never on the caller's.
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(stats));
    }
}
