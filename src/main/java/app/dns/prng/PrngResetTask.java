/*
 * A single shared Runnable that, when run, sets DecorableUdpClient's static prngInitializing flag
 * to false.
 */
package app.dns.prng;

import org.xbill.DNS.DecorableUdpClient;

public final class PrngResetTask implements Runnable {
    public static final PrngResetTask instance = new PrngResetTask();

    /**
     * The constructor is private, so callers use the shared instance field.
     */
    private PrngResetTask() {
        super();
    }

    @Override
    public final void run() {
        DecorableUdpClient.prngInitializing = false;
    }
}
