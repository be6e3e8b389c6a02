// Stand-in for the vendor VPN SDK's exception type (not served); written from its callers.
package com.anchorfree.hydrasdk.exceptions;

/**
 * A transport failure (its cause is the IOException).
 */
public class NetworkException extends NetworkRelatedException {
    public NetworkException(Throwable cause) {
        super(String.valueOf(cause.getMessage()), cause);
    }
}
