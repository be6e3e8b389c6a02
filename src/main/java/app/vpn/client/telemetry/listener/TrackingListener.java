package app.vpn.client.telemetry.listener;

import android.os.Bundle;

/**
 * Receives every telemetry event with its params.
 */
public interface TrackingListener {
    /**
     * Called once per event; params holds that event's values.
     */
    void track(String event, Bundle params);
}
