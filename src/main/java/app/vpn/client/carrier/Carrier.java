package app.vpn.client.carrier;

import app.vpn.client.session.VpnSessionApi;

/**
 * A carrier id and the session API that serves it.
 */
public class Carrier {
    public final String carrierId;
    public final VpnSessionApi session;

    /**
     * The session may be null; getStatus then reports not ready.
     */
    public Carrier(String carrierId, VpnSessionApi session) {
        this.carrierId = carrierId;
        this.session = session;
    }

    public VpnSessionApi getSession() {
        return session;
    }

    public Status getStatus() {
        // Without a session, isLoggedIn is never called.
        return new Status(session != null && session.isLoggedIn());
    }

    /**
     * Ready when the carrier has a session and it is logged in.
     */
    public static class Status {
        public final boolean ready;

        public Status(boolean ready) {
            this.ready = ready;
        }

        public boolean isReady() {
            return ready;
        }
    }
}
