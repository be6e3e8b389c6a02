/*
 * Executor-side hop of a failed connect: keeps the error and posts an ErrorTask to the main
 * thread, where the caller's callback receives it.
 */
package app.vpn.client;

import com.anchorfree.hydrasdk.exceptions.HydraException;

public class PostErrorRelay implements Runnable {
    public final ConnectCallback connect;
    public final HydraException error;

    public PostErrorRelay(ConnectCallback connect, HydraException error) {
        this.connect = connect;
        this.error = error;
    }

    @Override
    public void run() {
        connect.manager.mainHandler.post(new ErrorTask(this));
    }
}
