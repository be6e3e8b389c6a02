// Stand-in for the vendor VPN SDK's user response (not served); written from its callers.
package com.anchorfree.hydrasdk.api.response;

/**
 * The subscriber the backend logged in.
 */
public class User {
    public String id;
    public String carrier;

    @Override
    public String toString() {
        return "User{id=" + id + ", carrier=" + carrier + "}";
    }
}
