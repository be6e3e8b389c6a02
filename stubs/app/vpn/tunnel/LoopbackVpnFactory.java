// Stand-in for the device VPN tunnel (a VpnService TUN interface with its transport, not on this host); written from its callers.
package app.vpn.tunnel;

import android.content.Context;
import android.net.VpnService;

import app.vpn.client.VpnFactory;
import app.vpn.client.vpn.VpnTunnel;
import app.vpn.client.vpn.params.VpnParams;
import c.b.d.callback.RangeListener;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Builds loopback tunnels: each packet sent through one comes straight back.
 */
public class LoopbackVpnFactory implements VpnFactory {

    @Override
    public VpnTunnel create(VpnParams vpnParams, Context context, VpnService vpnService) {
        return new LoopbackTunnel(vpnParams);
    }

    /**
     * Counts only the bytes that pass through {@link #carry(byte[])}.
     */
    public static class LoopbackTunnel implements VpnTunnel {
        public volatile VpnParams params;
        public volatile boolean running;
        public final AtomicLong received = new AtomicLong();
        public final AtomicLong sent = new AtomicLong();
        public volatile RangeListener listener;

        public LoopbackTunnel(VpnParams params) {
            this.params = params;
        }

        @Override
        public void start() {
            running = true;
        }

        @Override
        public void stop() {
            running = false;
        }

        @Override
        public void update(VpnParams params) {
            this.params = params;
        }

        /**
         * Sends a packet through the running tunnel and returns it as it comes back.
         */
        public byte[] carry(byte[] packet) {
            if (!running) {
                throw new IllegalStateException("Tunnel is not running");
            }
            long out = sent.addAndGet(packet.length);
            long in = received.addAndGet(packet.length);
            RangeListener l = listener;
            if (l != null) {
                l.onProgress(in, out);
            }
            return packet.clone();
        }

        @Override
        public long getBytesReceived() {
            return received.get();
        }

        @Override
        public long getBytesSent() {
            return sent.get();
        }

        @Override
        public void setTrafficListener(RangeListener listener) {
            this.listener = listener;
        }
    }
}
