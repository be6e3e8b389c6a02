package app.vpn.client;

import c.b.d.callback.CompletionCallback;

/**
 * Posted with a delay by retryOrFail; running it repeats the request.
 */
public class DelayedRetryTask implements Runnable {
    public final SessionManager sessionManager;
    public final CompletionCallback completion;

    public DelayedRetryTask(SessionManager sessionManager, CompletionCallback completion) {
        this.sessionManager = sessionManager;
        this.completion = completion;
    }

    @Override
    public void run() {
        // The request is repeated through the callback, on whatever thread this task was posted
        // to.
        completion.complete();
    }
}
