/*
 * Main-thread hop that hands the stored connect error to the caller's completion callback.
 */
package app.vpn.client;

public class ErrorTask implements Runnable {
    public final PostErrorRelay relay;

    public ErrorTask(PostErrorRelay relay) {
        this.relay = relay;
    }

    @Override
    public void run() {
        relay.connect.callback.onError(relay.error);
    }
}
