/*
 * Contract for the session's lifecycle: startVpn opens it and yields server credentials, while
 * updateRules and connectToLocation alter the running session and only report completion.
 */
package app.vpn.client.session;

import app.vpn.client.vpn.ConnectionParams;
import c.b.d.callback.CompletionCallback;
import c.b.d.callback.ResultCallback;

import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.data.ServerCredentials;

/**
 * Starts the VPN session and changes it while it runs.
 */
public interface SessionController {

    void updateRules(SessionConfig session, CompletionCallback callback);

    void connectToLocation(String server, CompletionCallback completionCallback);

    void startVpn(SessionConfig session, ConnectionParams connectParams, ResultCallback<ServerCredentials> callback);
}
