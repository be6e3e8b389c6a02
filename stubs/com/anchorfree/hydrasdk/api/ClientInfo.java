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

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getCarrierId() {
        return carrierId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Builder of a client info.
     */
    public static class Builder {
        public String carrierId;
        public String baseUrl;

        public ClientInfo build() {
            return new ClientInfo(carrierId, baseUrl);
        }
    }
}
