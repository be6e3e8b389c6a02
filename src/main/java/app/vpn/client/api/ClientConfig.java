package app.vpn.client.api;

/**
 * The backend's endpoint paths, relative to the carrier's base url.
 */
public class ClientConfig {
    /**
     * Each path starts with a slash; url() drops one trailing slash from the base.
     */
    public String loginPath = "/user/login";
    public String logoutPath = "/user/logout";
    public String countriesPath = "/user/countries";
    public String credentialsPath = "/user/credentials";
    public String remainingTrafficPath = "/user/remainingTraffic";
    public String configPath = "/user/config";
}
