// Stand-in for the vendor VPN SDK's exception type (not served); written from its callers.
package com.anchorfree.hydrasdk.exceptions;

/**
 * A request the backend refused, with its "result" value (e.g. TRAFFIC_EXCEED).
 */
public class RequestException extends Exception {
    public final String result;

    public RequestException(String result) {
        super(result);
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
