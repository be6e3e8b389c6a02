// Stand-in for the vendor VPN SDK's exception type (not served); written from its callers.
package com.anchorfree.hydrasdk.exceptions;

/**
 * The call is not allowed in the current VPN state.
 */
public class WrongStateException extends HydraException {
    public WrongStateException(String message) {
        super(message);
    }
}
