/*
 * Runs on the file handler's scheduler to issue the next attempt: the same URL and final callback
 * with the attempt count raised by one. enqueueRequest then wraps them in a new RetryCallback.
 */
package c.b.d.cnl;

public class RetryTask implements Runnable {

    public final RetryCallback retryCallback;

    public RetryTask(RetryCallback retryCallback) {
        this.retryCallback = retryCallback;
    }

    @Override
    public void run() {
        retryCallback.fileHandler.enqueueRequest(
                retryCallback.url, retryCallback.attempt + 1, retryCallback.callback);
    }
}
