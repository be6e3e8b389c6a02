package app.vpn.client.api.request;

/**
 * Which kind of servers a country list is asked for; the value is the protocol sent.
 */
public enum ApiRequest {
    HYDRA_TCP("hydra-tcp");

    /**
     * Fixed per constant; HYDRA_TCP is the only kind.
     */
    public final String protocol;

    ApiRequest(String protocol) {
        this.protocol = protocol;
    }
}
