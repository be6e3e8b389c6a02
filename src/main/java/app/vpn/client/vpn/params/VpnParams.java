package app.vpn.client.vpn.params;

import com.anchorfree.hydrasdk.dns.DnsRule;

import java.util.List;

/**
 * What the tunnel is built from: the VPN servers, the apps that bypass it and the DNS rules.
 */
public class VpnParams {
    public final List<String> servers;
    public final List<String> bypassedApps;
    public final List<DnsRule> dnsRules;

    /**
     * The lists are kept as given; servers is empty when the credentials hold none.
     */
    public VpnParams(List<String> servers, List<String> bypassedApps, List<DnsRule> dnsRules) {
        this.servers = servers;
        this.bypassedApps = bypassedApps;
        this.dnsRules = dnsRules;
    }
}
