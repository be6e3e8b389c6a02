package app.vpn.client.control;

/**
 * Bytes the tunnel has received and sent in the current session.
 */
public class TrafficStats {
    public final long received;
    public final long sent;

    /**
     * Both counts are zero when no tunnel is open.
     */
    public TrafficStats(long received, long sent) {
        this.received = received;
        this.sent = sent;
    }
}
