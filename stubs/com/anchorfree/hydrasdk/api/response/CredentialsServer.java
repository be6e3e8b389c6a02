// Stand-in for the vendor VPN SDK's credentials server entry (not served); written from its callers.
package com.anchorfree.hydrasdk.api.response;

/**
 * One VPN server of a credentials response.
 */
public class CredentialsServer {
    public String address;
    public String country;

    public String getAddress() {
        return address;
    }

    public String getCountry() {
        return country;
    }
}
