/*
 * Holds one error for a completion callback, and running the task hands that error to the
 * callback's onError.
 */
package app.vpn.client;

import c.b.d.callback.CompletionCallback;

import com.anchorfree.hydrasdk.exceptions.HydraException;

/**
 * Posted by retryOrFail when a request is not retried; reports the error.
 */
public class RetryFailureTask implements Runnable {
    public final SessionManager sessionManager;
    public final CompletionCallback completion;
    public final HydraException error;

    public RetryFailureTask(SessionManager sessionManager, CompletionCallback completion, HydraException error) {
        this.sessionManager = sessionManager;
        this.completion = completion;
        this.error = error;
    }

    @Override
    public void run() {
        // Takes the failure branch and never complete. Each run reports the same stored error
        // again.
        completion.onError(error);
    }
}
