/*
 * On success, this tag's entry in sessionManager.retryCounts is removed and the traffic is posted
 * to the caller through mainHandler. No request object is kept because a retry only needs the tag
 * and the callback.
 */
package app.vpn.client;

import app.vpn.client.api.ApiCallback;
import app.vpn.client.api.ApiResponse;
import c.b.d.callback.CompletionCallback;
import c.b.d.callback.ResultCallback;

import shared.util.SdkUtils;

import com.anchorfree.hydrasdk.api.response.RemainingTraffic;
import com.anchorfree.hydrasdk.exceptions.ApiException;
import com.anchorfree.hydrasdk.exceptions.HydraException;

/**
 * Receives the remaining traffic. On error it hands off to retryOrFail under the same tag: a
 * retry asks again, a final failure reports the original error on the main thread.
 */
public class RemainingTrafficCallback implements ApiCallback<RemainingTraffic> {
    public final SessionManager sessionManager;
    public final String tag;
    public final ResultCallback callback;

    public RemainingTrafficCallback(SessionManager sessionManager, String tag, ResultCallback callback) {
        this.sessionManager = sessionManager;
        this.tag = tag;
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(ApiResponse response, RemainingTraffic traffic) {
        // The count is cleared before the post, so it is already gone when the caller hears of the
        // success.
        sessionManager.retryCounts.remove(tag);
        sessionManager.mainHandler.post(() -> callback.onSuccess(traffic));
    }

    @Override
    public void onError(ApiException error) {
        SessionManager.log.error(error);
        // The ApiException goes through SdkUtils.toHydraException, and retryOrFail then picks
        // complete or onError.
        SessionManager.retryOrFail(sessionManager, tag, SdkUtils.toHydraException(error), new CompletionCallback() {
            @Override
            public void complete() {
                // Repeats under the same tag with the same callback, so a repeated failure counts
                // against the same entry.
                SessionManager.runRemainingTraffic(sessionManager, tag, callback);
            }

            @Override
            public void onError(HydraException e) {
                // Posted to the main thread. It reports the converted API error rather than e from
                // retryOrFail.
                sessionManager.mainHandler.post(() -> callback.onError(SdkUtils.toHydraException(error)));
            }
        });
    }
}
