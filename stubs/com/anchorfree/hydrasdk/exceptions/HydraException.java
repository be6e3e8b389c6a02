// Stand-in for the vendor VPN SDK's exception type (not served); written from its callers.
package com.anchorfree.hydrasdk.exceptions;

/**
 * Base of the SDK's errors, handed to ResultCallback/CompletionCallback.onError.
 */
public class HydraException extends Exception {
    public HydraException(String message) {
        super(message);
    }

    public HydraException(String message, Throwable cause) {
        super(message, cause);
    }

    public HydraException(Throwable cause) {
        super(cause);
    }
}
