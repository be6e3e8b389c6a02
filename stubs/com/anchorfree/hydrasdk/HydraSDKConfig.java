// Stand-in for the vendor VPN SDK's config (not served); written from its callers.
package com.anchorfree.hydrasdk;

import app.vpn.client.ConfigBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK settings built from a ConfigBuilder. Serialized with Gson between processes.
 */
public class HydraSDKConfig {
    public final boolean notifyProviderOnChange;
    public final boolean notifyConnectionWatchDog;
    public final boolean autoReconnect;
    public final String sdkVersion;
    public final boolean idfaEnabled;
    public final String patcher;
    public final List<String> transportFactories;

    public HydraSDKConfig(ConfigBuilder builder) {
        notifyProviderOnChange = builder.notifyProviderOnChange;
        notifyConnectionWatchDog = builder.notifyConnectionWatchDog;
        autoReconnect = builder.autoReconnect;
        sdkVersion = builder.sdkVersion;
        idfaEnabled = builder.idfaEnabled;
        patcher = builder.patcher;
        transportFactories = new ArrayList<>(builder.transportFactories);
    }

    public static ConfigBuilder newBuilder() {
        return new ConfigBuilder();
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public boolean isIdfaEnabled() {
        return idfaEnabled;
    }

    public String getPatcher() {
        return patcher;
    }

    public List<String> getTransportFactories() {
        return transportFactories;
    }
}
