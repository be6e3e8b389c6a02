// Stand-in for the vendor VPN SDK's session config (com.anchorfree.hydrasdk, not served); written from its callers.
package com.anchorfree.hydrasdk;

import app.vpn.client.session.filter.AppFilter;
import app.vpn.client.vpn.policy.AppPolicy;

import com.anchorfree.hydrasdk.dns.DnsRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What one VPN start asks for: location, reason, transport, app filter, DNS rules and extras.
 * Holds no Android objects, so it goes to JSON and back with Gson.
 */
public class SessionConfig {
    public String reason;
    public String virtualLocation;
    public String transport;
    public AppFilter appFilter;
    public List<DnsRule> dnsRules;
    public Map<String, String> extras;

    /**
     * Used by Gson, so fields missing from the JSON keep the builder's defaults.
     */
    private SessionConfig() {
        this(new b_2());
    }

    public SessionConfig(b_2 builder) {
        this.reason = builder.c_4;
        this.virtualLocation = builder.d;
        this.transport = builder.transport;
        this.appFilter = builder.f;
        this.dnsRules = new ArrayList<>(builder.b);
        this.extras = new HashMap<>(builder.h);
    }

    public static SessionConfig empty() {
        return new b_2().a();
    }

    /**
     * A builder holding this config's values.
     */
    public b_2 edit() {
        b_2 builder = new b_2();
        builder.c_4 = reason;
        builder.d = virtualLocation;
        builder.transport = transport;
        builder.f = appFilter;
        builder.b.addAll(dnsRules);
        builder.h.putAll(extras);
        return builder;
    }

    public void updateReason(String reason) {
        this.reason = reason;
    }

    public String getVirtualLocation() {
        return virtualLocation;
    }

    public String getReason() {
        return reason;
    }

    public String getTransport() {
        return transport;
    }

    /**
     * The app policy of the app filter; with no filter every app uses the VPN.
     */
    public AppPolicy getAppPolicy() {
        return appFilter == null ? new AppPolicy(0, new ArrayList<>()) : new AppPolicy(appFilter.mode, appFilter.apps);
    }

    public List<DnsRule> getDnsRules() {
        return dnsRules;
    }

    @Override
    public String toString() {
        return "SessionConfig{reason=" + reason + ", virtualLocation=" + virtualLocation
                + ", transport=" + transport + ", appFilter=" + appFilter
                + ", dnsRules=" + dnsRules + ", extras=" + extras + "}";
    }

    /**
     * Builder: {@code c_4} reason, {@code d} virtual location, {@code f} app filter,
     * {@code b} DNS rules, {@code h} extras; {@code a()} builds.
     */
    public static class b_2 {
        public final List<DnsRule> b = new ArrayList<>();
        public String c_4 = "";
        public String d = "";
        public AppFilter f;
        public final Map<String, String> h = new HashMap<>();
        public String transport = "hydra";

        public SessionConfig a() {
            return new SessionConfig(this);
        }
    }
}
