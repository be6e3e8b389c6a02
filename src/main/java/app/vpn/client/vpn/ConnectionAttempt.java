package app.vpn.client.vpn;

import java.util.List;

/**
 * One attempt to open the tunnel: the location asked for and the servers it was given.
 */
public class ConnectionAttempt {
    public final String name;
    public final List<String> servers;

    public ConnectionAttempt(String name, List<String> servers) {
        this.name = name;
        // The list is kept as given, not copied.
        this.servers = servers;
    }

    public String getName() {
        return name;
    }

    public List<String> getServers() {
        return servers;
    }
}
