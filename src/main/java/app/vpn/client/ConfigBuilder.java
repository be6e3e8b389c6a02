package app.vpn.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder for HydraSDKConfig; the defaults are the SDK's own.
 */
public class ConfigBuilder {
    /**
     * All three flags start false.
     */
    public boolean notifyProviderOnChange;
    public boolean notifyConnectionWatchDog;
    public boolean autoReconnect;
    public String sdkVersion = "2.4.1";
    public boolean idfaEnabled = false;
    public String patcher = null;
    /**
     * Empty rather than null, so callers can append to it directly.
     */
    public List<String> transportFactories = new ArrayList<>();
}
