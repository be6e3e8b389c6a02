// Stand-in for the vendor VPN SDK's client info (not served); written from its callers.
package com.anchorfree.hydrasdk.api;

/**
 * The carrier this app logs in to and the backend's base url. Serialized with Gson.
 */
public class ClientInfo {
    public final String carrierId;
    public final String baseUrl;

    public ClientInfo(String carrierId, String baseUrl) {
        this.carrierId = carrierId;
        this.baseUrl = baseUrl;
    }

    public static b_2 newBuilder() {
        return new b_2();
    }

    public String getCarrierId() {
        return carrierId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Builder: a = carrier id, c = base url.
     */
    public static class b_2 {
        public String a;
        public String c;

        public ClientInfo a() {
            return new ClientInfo(a, c);
        }
    }
}
