// Stand-in for the vendor VPN SDK's exception type (not served); written from its callers.
package com.anchorfree.hydrasdk.exceptions;

/**
 * A failure of the network rather than of the backend; SessionManager retries these.
 */
public class NetworkRelatedException extends HydraException {
    public NetworkRelatedException(String message, Throwable cause) {
        super(message, cause);
    }
}
