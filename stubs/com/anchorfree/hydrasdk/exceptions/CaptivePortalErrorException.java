// Stand-in for the vendor VPN SDK's exception type (not served); written from its callers.
package com.anchorfree.hydrasdk.exceptions;

/**
 * The network answers through a captive portal.
 */
public class CaptivePortalErrorException extends NetworkRelatedException {
    public CaptivePortalErrorException(String message) {
        super(message, null);
    }
}
