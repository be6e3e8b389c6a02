/*
 * Listener told of each VPN session state change and of VPN errors.
 */
package c.b.d.callback;

import app.vpn.client.state.SessionCallbackArg;

import com.anchorfree.hydrasdk.exceptions.HydraException;

public interface VpnListener {

    void vpnStateChanged(SessionCallbackArg sessionState);
    void vpnError(HydraException e);

}
