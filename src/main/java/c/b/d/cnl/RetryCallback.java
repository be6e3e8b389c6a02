package c.b.d.cnl;

import d.d0;
import d.e_2;
import d.f_2;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Hands a response straight to the wrapped callback, and retries failures.
 */
public class RetryCallback implements f_2 {
    public final int attempt;
    public final FileHandler fileHandler;
    public final String url;
    public final f_2 callback;

    public RetryCallback(FileHandler fileHandler, int attempt, String url, f_2 callback) {
        this.fileHandler = fileHandler;
        this.attempt = attempt;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void a(e_2 call, d0 response) {
        callback.a(call, response);
    }

    /**
     * With attempt starting at 0 or 1, retries wait attempt times two seconds, e.g. 0, 2, 4 s for
     * attempts 0 to 2; attempt 3 gives up.
     */
    @Override
    public void a(e_2 call, IOException e) {
        // retried up to three times with a growing delay before the failure is passed on
        if (attempt < 3) {
            int delay = attempt * 2;
            fileHandler.scheduler.schedule(
                    new RetryTask(RetryCallback.this), delay, TimeUnit.SECONDS);
        } else {
            callback.a(call, e);
        }
    }
}
