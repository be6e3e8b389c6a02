package c.b.c;

import app.vpn.client.api.model.ConfigResult;

import com.anchorfree.hydrasdk.exceptions.ApiException;

/**
 * Listener of a remote config load: gets the loaded (or stored) config, or the load error.
 */
public interface ConfigLoadListener {
    /**
     * The config may be the stored copy rather than a fresh load.
     */
    void onSuccess(ConfigResult config);

    void onError(ApiException e);
}
