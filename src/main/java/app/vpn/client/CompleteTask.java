/*
 * Last hop of a successful connect: calls the caller's completion callback on the main thread.
 */
package app.vpn.client;

public class CompleteTask implements Runnable {
    public final PostCompleteRelay relay;

    public CompleteTask(PostCompleteRelay relay) {
        this.relay = relay;
    }

    @Override
    public void run() {
        relay.connect.callback.complete();
    }
}
