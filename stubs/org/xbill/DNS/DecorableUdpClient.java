// Stand-in for dnsjava's UDP client decoration point (not served); written from its callers.
package org.xbill.DNS;

/**
 * Holds the shared flag that PrngResetTask clears.
 */
public class DecorableUdpClient {
    /**
     * True while the random number generator for the UDP ports is being set up.
     */
    public static boolean prngInitializing;
}
