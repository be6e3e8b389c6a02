/*
 * Runs a telemetry fetch as a Runnable and reports the outcome to the callback on the thread that
 * runs it, with no hop to the main thread.
 */
package app.vpn.client.api.telemetry;

import app.vpn.client.api.ApiCallback;

import com.anchorfree.hydrasdk.exceptions.ApiException;

/**
 * Fetches the telemetry params on the thread that runs it and hands them to the callback.
 */
public class GetTelemetryTask implements Runnable {
    public final FetchTelemetryTask fetchTask;
    public final boolean forceRefresh;
    public final ApiCallback<TelemetryResponse> callback;

    public GetTelemetryTask(FetchTelemetryTask fetchTask, boolean forceRefresh, ApiCallback<TelemetryResponse> callback) {
        this.fetchTask = fetchTask;
        this.forceRefresh = forceRefresh;
        this.callback = callback;
    }

    @Override
    public void run() {
        TelemetryResponse response;
        try {
            response = fetchTask.fetch(forceRefresh);
        } catch (RuntimeException e) {
            callback.onError(new ApiException(e));
            return;
        }
        // onSuccess sits outside the try, so an exception thrown by the callback propagates
        // instead of also reaching onError.
        callback.onSuccess(null, response);
    }
}
