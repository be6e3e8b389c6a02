/*
 * Reports a login that will not be retried, on the main thread: it sends an auth event carrying
 * the converted error and the carrier bundle, then passes the same converted error to the caller.
 */
package app.vpn.client;

import shared.util.SdkUtils;

public class RetryErrorTask implements Runnable {
    public final RetryCallback retryCallback;

    public RetryErrorTask(RetryCallback retryCallback) {
        this.retryCallback = retryCallback;
    }

    @Override
    public void run() {
        retryCallback.loginCallback.sessionManager.sessionRepository.sendAuthEvent(SdkUtils.toHydraException(retryCallback.error), retryCallback.loginCallback.sessionManager.createBundle(retryCallback.loginCallback.sessionManager.clientInfo));
        retryCallback.loginCallback.callback.onError(SdkUtils.toHydraException(retryCallback.error));
    }
}
