package app.vpn.client.api;

import com.anchorfree.hydrasdk.exceptions.ApiException;

/**
 * Result of a backend call. Clients call onSuccess(ApiResponse, T) and onError(ApiException);
 * by default those hand on to onSuccess(T) and onFailure(ApiException).
 */
public interface ApiCallback<T> {
    /**
     * Overriding this form bypasses onSuccess(T) unless the override calls it; the same holds for
     * onError and onFailure.
     */
    default void onSuccess(ApiResponse response, T result) {
        onSuccess(result);
    }

    default void onSuccess(T result) {
    }

    default void onError(ApiException e) {
        onFailure(e);
    }

    default void onFailure(ApiException e) {
    }
}
