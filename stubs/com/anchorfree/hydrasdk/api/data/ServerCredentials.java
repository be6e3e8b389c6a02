// Stand-in for the vendor VPN SDK's server credentials (not served); written from its callers.
package com.anchorfree.hydrasdk.api.data;

import java.util.List;

/**
 * What a VPN start got from the backend: servers, protocol and the login for them.
 */
public class ServerCredentials {
    public final List servers;
    public final String protocol;
    public final String username;
    public final String password;

    public ServerCredentials(List servers, String protocol, String username, String password) {
        this.servers = servers;
        this.protocol = protocol;
        this.username = username;
        this.password = password;
    }

    public List getServers() {
        return servers;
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
}
