/*
 * Runs on the executor and forwards a successful connect to the main thread as a CompleteTask.
 */
package app.vpn.client;

public class PostCompleteRelay implements Runnable {

    public final ConnectCallback connect;

    public PostCompleteRelay(ConnectCallback connect) {
        this.connect = connect;
    }

    @Override
    public void run() {
        connect.manager.mainHandler.post(new CompleteTask(this));
    }
}
