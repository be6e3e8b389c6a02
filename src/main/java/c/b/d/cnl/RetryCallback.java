/*
 * OkHttp callback wrapper that passes every response straight to the wrapped callback. Failures
 * become delayed new requests on the file handler's scheduler until the attempt count reaches 3,
 * and only then reach the wrapped callback.
 */
package c.b.d.cnl;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class RetryCallback implements Callback {
    public final int attempt;
    public final FileHandler fileHandler;
    public final String url;
    public final Callback callback;

    public RetryCallback(FileHandler fileHandler, int attempt, String url, Callback callback) {
        this.fileHandler = fileHandler;
        this.attempt = attempt;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Responses of any HTTP status count as delivered and are not retried.
        callback.onResponse(call, response);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // retried up to three times with a growing delay before the failure is passed on
        if (attempt < 3) {
            // The delay is attempt × 2 seconds: 0, 2 and 4 seconds for attempts 0, 1 and 2. The
            // retry is a fresh call made through RetryTask with attempt + 1.
            int delay = attempt * 2;
            fileHandler.scheduler.schedule(
                    new RetryTask(RetryCallback.this), delay, TimeUnit.SECONDS);
        } else {
            callback.onFailure(call, e);
        }
    }
}
