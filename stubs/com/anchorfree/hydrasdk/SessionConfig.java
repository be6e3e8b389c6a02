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
        this(new Builder());
    }

    public SessionConfig(Builder builder) {
        this.reason = builder.reason;
        this.virtualLocation = builder.virtualLocation;
        this.transport = builder.transport;
        this.appFilter = builder.appFilter;
        this.dnsRules = new ArrayList<>(builder.dnsRules);
        this.extras = new HashMap<>(builder.extras);
    }

    public static SessionConfig empty() {
        return new Builder().build();
    }

    /**
     * A builder holding this config's values.
     */
    public Builder edit() {
        Builder builder = new Builder();
        builder.reason = reason;
        builder.virtualLocation = virtualLocation;
        builder.transport = transport;
        builder.appFilter = appFilter;
        builder.dnsRules.addAll(dnsRules);
        builder.extras.putAll(extras);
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
     * Builder of a session config.
     */
    public static class Builder {
        public final List<DnsRule> dnsRules = new ArrayList<>();
        public String reason = "";
        public String virtualLocation = "";
        public AppFilter appFilter;
        public final Map<String, String> extras = new HashMap<>();
        public String transport = "hydra";

        public SessionConfig build() {
            return new SessionConfig(this);
        }
    }
}
