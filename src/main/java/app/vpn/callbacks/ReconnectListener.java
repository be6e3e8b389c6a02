package app.vpn.callbacks;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import c.b.d.callback.b_2;
import c.b.d.m1.f2;
import app.home.HomeFragment;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.zentevio.securevpnfreeapp.Activity.MainActivity;

/**
 * Handles the VPN state query after a server is picked.
 */
public class ReconnectListener implements b_2 {
    public final MainActivity.ServerAdapter host;
    public final Fragment fragment;

    public ReconnectListener(MainActivity.ServerAdapter serversAdapter, Fragment fragment) {
        this.host = serversAdapter;
        this.fragment = fragment;
    }

    @Override
    public void a(Object o) {
        // Only a connected tunnel is reconnected; otherwise the home screen just refreshes its
        // country.
        if (f2.CONNECTED == (f2) o) {
            host.mainActivity.showToast("Reconnecting to VPN with " + MainActivity.selectedServer);
            HydraSdk.a("m_ui", new ReconnectCallback(this));
        } else {
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).fetchCountry();
            }
            if (MainActivity.drawerLayout.e(GravityCompat.END)) {
                MainActivity.drawerLayout.a(GravityCompat.END);
            }
        }
    }

    /**
     * Errors from the state query are ignored.
     */
    @Override
    public void a(HydraException e) {

    }

}
