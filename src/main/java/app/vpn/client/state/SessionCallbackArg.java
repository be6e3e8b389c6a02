package app.vpn.client.state;

/**
 * State of the VPN session; listeners and switches rely on this order of the constants.
 */
public enum SessionCallbackArg {
    UNKNOWN,
    CONNECTED,
    /**
     * IDLE is the engine's state before a start and after stop.
     */
    IDLE,
    PAUSED,
    CONNECTING_CREDENTIALS,
    CONNECTING_PERMISSIONS,
    CONNECTING_VPN,
    ERROR
}
