package app.vpn.common.callbacks;

import android.os.Handler;
import android.os.Looper;

import app.vpn.client.vpn.SessionCredentials;
import c.b.d.callback.ResultCallback;

/**
 * Hands the session credentials to a callback on the main thread.
 */
public class CallbackRunnable {
    public final ResultCallback<SessionCredentials> callback;

    public CallbackRunnable(ResultCallback<SessionCredentials> callback) {
        this.callback = callback;
    }

    public void run(SessionCredentials credentials) {
        // Each call makes a new main-thread Handler; the callback runs later, never inside run.
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(credentials));
    }
}
