// Stand-in for the vendor VPN SDK's credentials response (not served); written from its callers.
package com.anchorfree.hydrasdk.api.response;

import java.util.List;

/**
 * VPN credentials the backend gave for a country. Parsed with Gson.
 */
public class Credentials {
    public String country;
    public String protocol;
    public String username;
    public String password;
    public List<CredentialsServer> servers;

    public String getCountry() {
        return country;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public List<CredentialsServer> getServers() {
        return servers;
    }
}
