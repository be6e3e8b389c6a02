package c.b.d.cnl;

import java.util.ArrayList;
import java.util.List;

/**
 * One rule of the cnl file: on a network of {@code type} ("wifi", "lan" or "wwan"; a wifi rule
 * also by ssid or bssid and security "yes"/"no"/empty) the VPN is started ("enable") or stopped.
 */
public class CnlRule {
    public String type;
    /**
     * These start empty, so a rule parsed without ssids or bssids gets empty lists, not null.
     */
    public List<String> ssids = new ArrayList<>();
    public List<String> bssids = new ArrayList<>();
    public String security;
    public String action;
}
