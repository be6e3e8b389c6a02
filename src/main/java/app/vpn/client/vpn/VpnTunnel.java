package app.vpn.client.vpn;

import app.vpn.client.vpn.params.VpnParams;
import c.b.d.callback.RangeListener;

/**
 * The device tunnel of one session; it counts the bytes it carries.
 */
public interface VpnTunnel {

    /**
     * May throw; VpnEngine then records a failed attempt.
     */
    void start();

    void stop();

    /**
     * Applies new params (rules, bypassed apps) to the running tunnel.
     */
    void update(VpnParams params);

    long getBytesReceived();

    long getBytesSent();

    /**
     * Told (received, sent) each time the counters change.
     */
    void setTrafficListener(RangeListener listener);
}
