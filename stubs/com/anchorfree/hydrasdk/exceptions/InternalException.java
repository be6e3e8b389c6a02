// Stand-in for the vendor VPN SDK's exception type (not served); written from its callers.
package com.anchorfree.hydrasdk.exceptions;

/**
 * Wraps an error raised inside the SDK (the cause tells which).
 */
public class InternalException extends HydraException {
    public InternalException(Throwable cause) {
        super(cause);
    }
}
