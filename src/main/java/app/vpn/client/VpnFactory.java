/*
 * Creates a VpnTunnel from VPN params, a context and the running VpnService.
 */
package app.vpn.client;

import android.content.Context;
import android.net.VpnService;

import app.vpn.client.vpn.VpnTunnel;
import app.vpn.client.vpn.params.VpnParams;

public interface VpnFactory {

    VpnTunnel create(VpnParams vpnParams, Context context, VpnService vpnService);
}
