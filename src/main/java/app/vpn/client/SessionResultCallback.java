/*
 * Completes a session info request once session credentials come back. It fills the builder
 * prepared by VpnStartCallback with the credentials, SDK state and session id, then hands the
 * result to the SDK's result callback.
 */
package app.vpn.client;

import c.b.d.callback.ResultCallback;
import app.vpn.client.vpn.SessionCredentials;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.exceptions.HydraException;

public class SessionResultCallback implements ResultCallback<SessionCredentials> {
    public final VpnStartCallback parent;
    public final SessionInfo.Builder builder;
    public final String tag;

    public SessionResultCallback(VpnStartCallback parent, SessionInfo.Builder builder, String tag) {
        this.parent = parent;
        this.builder = builder;
        this.tag = tag;
    }

    @Override
    public void onSuccess(SessionCredentials result) {
        ResultCallback resultCallback = parent.sdkCallbacks.callback;
        builder.setSessionCredentials(result);
        builder.setSdkState(HydraSdk.stateOrCurrent(parent.callbackArg));
        builder.setSessionId(tag);
        resultCallback.onSuccess(builder.build());
    }

    @Override
    public void onError(HydraException error) {
        ResultCallback resultCallback = parent.sdkCallbacks.callback;
        // A failed credentials fetch is not reported as an error: the caller still gets a session
        // info through onSuccess, with empty credentials.
        builder.sessionCredentials = SessionCredentials.createEmpty();
        builder.sdkState = HydraSdk.stateOrCurrent(parent.callbackArg);
        builder.sessionId = tag;
        resultCallback.onSuccess(new SessionInfo(builder));
    }
}
