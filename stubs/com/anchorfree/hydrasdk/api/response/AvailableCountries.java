// Stand-in for the vendor VPN SDK's countries response (not served); written from its callers.
package com.anchorfree.hydrasdk.api.response;

import com.anchorfree.hydrasdk.api.data.Country;

import java.util.List;

/**
 * The backend's country list ({"countries": [...]}).
 */
public class AvailableCountries {
    public List<Country> countries;

    public List<Country> getCountries() {
        return countries;
    }
}
