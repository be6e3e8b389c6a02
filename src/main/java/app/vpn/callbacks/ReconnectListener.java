/*
 * Reacts to a VPN state query made through the server adapter. When connected, it shows a toast
 * and stops the VPN, handing off to ReconnectCallback to bring it back up. Otherwise it only
 * refreshes the home screen's country and closes the end drawer.
 */
package app.vpn.callbacks;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import c.b.d.callback.ResultCallback;
import app.vpn.client.state.SessionCallbackArg;
import app.home.HomeFragment;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.zentevio.securevpnfreeapp.Activity.MainActivity;

public class ReconnectListener implements ResultCallback {
    public final MainActivity.ServerAdapter host;
    public final Fragment fragment;

    public ReconnectListener(MainActivity.ServerAdapter serversAdapter, Fragment fragment) {
        this.host = serversAdapter;
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object o) {
        // The argument must be a SessionCallbackArg; the toast names the server already stored in
        // MainActivity.
        if (SessionCallbackArg.CONNECTED == (SessionCallbackArg) o) {
            host.mainActivity.showToast("Reconnecting to VPN with " + MainActivity.selectedServer);
            HydraSdk.stopVpn("m_ui", new ReconnectCallback(this));
        } else {
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).fetchCountry();
            }
            if (MainActivity.drawerLayout.isDrawerOpen(GravityCompat.END)) {
                MainActivity.drawerLayout.closeDrawer(GravityCompat.END);
            }
        }
    }

    /**
     * Errors from the state query are ignored, leaving the drawer and the rest of the UI
     * unchanged.
     */
    @Override
    public void onError(HydraException e) {

    }

}
