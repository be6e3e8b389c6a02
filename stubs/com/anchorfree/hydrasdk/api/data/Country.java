// Stand-in for the vendor VPN SDK's country entry (not served); written from its callers.
package com.anchorfree.hydrasdk.api.data;

/**
 * One country of the backend's list: its code and how many servers it has.
 */
public class Country {
    public String country;
    public int servers;

    public String getCountry() {
        return country;
    }

    public int getServers() {
        return servers;
    }
}
