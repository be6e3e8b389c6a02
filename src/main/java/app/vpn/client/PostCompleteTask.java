/*
 * Reports a completed start on the main thread with the server credentials read when it runs.
 */
package app.vpn.client;

public class PostCompleteTask implements Runnable {
    public final StartCallback start;

    public PostCompleteTask(StartCallback start) {
        this.start = start;
    }

    @Override
    public void run() {
        start.callback.onSuccess(start.manager.credentialsStore.getServerCredentials());
    }
}
