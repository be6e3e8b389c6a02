/*
 * Once the fetch succeeds, this tag's entry in sessionManager.retryCounts is cleared and the
 * countries are posted to the caller through mainHandler. The original ApiRequest is kept so that
 * a retry can fetch again with the same request and callback.
 */
package app.vpn.client;

import app.vpn.client.api.ApiCallback;
import app.vpn.client.api.ApiResponse;
import app.vpn.client.api.request.ApiRequest;
import c.b.d.callback.CompletionCallback;
import c.b.d.callback.ResultCallback;

import shared.util.SdkUtils;

import com.anchorfree.hydrasdk.api.response.AvailableCountries;
import com.anchorfree.hydrasdk.exceptions.ApiException;
import com.anchorfree.hydrasdk.exceptions.HydraException;

/**
 * Receives the country list. On error it hands off to retryOrFail under the same tag: a retry
 * fetches again, a final failure reports the original error on the main thread.
 */
public class CountriesCallback implements ApiCallback<AvailableCountries> {
    /**
     * Holds retryCounts and mainHandler; both callback branches go through it.
     */
    public final SessionManager sessionManager;
    public final String tag;
    public final ResultCallback callback;
    public final ApiRequest request;

    public CountriesCallback(SessionManager sessionManager, String tag, ResultCallback callback, ApiRequest request) {
        this.sessionManager = sessionManager;
        // Keys the retry count, so a repeat has to pass this same tag.
        this.tag = tag;
        this.callback = callback;
        this.request = request;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(ApiResponse response, AvailableCountries countries) {
        sessionManager.retryCounts.remove(tag);
        sessionManager.mainHandler.post(() -> callback.onSuccess(countries));
    }

    @Override
    public void onError(ApiException error) {
        SessionManager.log.error(error);
        // The ApiException is converted to a HydraException before retryOrFail decides between its
        // complete and onError branches.
        SessionManager.retryOrFail(sessionManager, tag, SdkUtils.toHydraException(error), new CompletionCallback() {
            @Override
            public void complete() {
                // Passes the same tag, request and callback, so a repeated failure lands under the
                // same retryCounts entry.
                SessionManager.runCountriesFetch(sessionManager, tag, request, callback);
            }

            @Override
            public void onError(HydraException e) {
                // Ignores e, which comes from retryOrFail, and converts the API error again.
                sessionManager.mainHandler.post(() -> callback.onError(SdkUtils.toHydraException(error)));
            }
        });
    }
}
