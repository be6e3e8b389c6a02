package app.vpn.client.api;

import com.anchorfree.hydrasdk.exceptions.ApiException;

/**
 * Result of a logout call.
 */
public interface LogoutListener {
    /**
     * HttpSessionClient clears the token before either method runs.
     */
    void complete();

    void onError(ApiException error);
}
