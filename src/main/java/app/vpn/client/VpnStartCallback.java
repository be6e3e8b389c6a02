/*
 * Turns the data of a started VPN session into a session info for the SDK's request. onSuccess
 * fills a builder from the start data's extras, then asks the engine's remote service for session
 * credentials. SessionResultCallback then finishes the builder and delivers it. A start error goes
 * straight to the request's callback.
 */
package app.vpn.client;

import c.b.d.callback.ResultCallback;
import app.vpn.client.util.SessionBundleUtils;
import app.vpn.client.state.SessionCallbackArg;
import app.vpn.client.control.data.SessionStartData;

import app.vpn.common.callbacks.CallbackRunnable;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.exceptions.HydraException;

public class VpnStartCallback implements ResultCallback<SessionStartData> {
    public final HydraSdk.SessionInfoRequest sdkCallbacks;
    public final SessionCallbackArg callbackArg;

    public VpnStartCallback(HydraSdk.SessionInfoRequest sdkCallbacks, SessionCallbackArg callbackArg) {
        this.sdkCallbacks = sdkCallbacks;
        this.callbackArg = callbackArg;
    }

    @Override
    public void onSuccess(SessionStartData result) {
        SessionInfo.Builder builder = new SessionInfo.Builder();
        // Stays empty when there is no start data; SessionResultCallback sets it as the session
        // id.
        String id = "";
        if (result != null) {
            id = SessionBundleUtils.getId(result.extras);
            SessionConfig cfg = SessionBundleUtils.getConfig(result.extras);
            // Credentials are parsed from the JSON held in the extras under the vpn_start_response
            // key.
            Credentials credentials = SessionBundleUtils.getJsonParser().fromJson(result.extras.getString("vpn_start_response"), Credentials.class);
            builder.setConfig(cfg);
            builder.setLabel(result.label);
            builder.setTransport(cfg.getTransport());
            builder.setCredentials(credentials);
        } else {
            // Without start data a session info still goes out, with an empty config, label and
            // transport and no credentials.
            builder.setConfig(SessionConfig.empty());
            builder.setLabel("");
            builder.setTransport("");
            builder.setCredentials((Credentials) null);
        }
        final SessionResultCallback cb = new SessionResultCallback(this, builder, id);
        HydraSdk.checkInitialized();
        HydraSdk.engine.getRemoteService()
                .getSessionCredentials(new CallbackRunnable(cb));
    }

    @Override
    public void onError(HydraException error) {
        this.sdkCallbacks.callback.onError(error);
    }
}
