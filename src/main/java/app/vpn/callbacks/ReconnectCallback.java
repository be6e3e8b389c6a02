/*
 * Runs after the VPN is stopped for a reconnect. On success it re-triggers the home power button.
 * On error it first resets the saved server selection to none with the default logo, then does the
 * same. Either way the end drawer is closed. It relies on static fields in MainActivity and
 * HomeFragment already being set up.
 */
package app.vpn.callbacks;

import androidx.core.view.GravityCompat;

import c.b.d.callback.CompletionCallback;
import app.home.HomeFragment;

import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.zentevio.securevpnfreeapp.Activity.MainActivity;
import com.zentevio.securevpnfreeapp.MyApplication;
import com.zentevio.securevpnfreeapp.R;

public class ReconnectCallback implements CompletionCallback {
    public final ReconnectListener owner;

    public ReconnectCallback(ReconnectListener reconnectListener) {
        this.owner = reconnectListener;
    }

    @Override
    public void complete() {
        if (owner.fragment instanceof HomeFragment) {
            // The flag is set before performClick so that the button handler reads the updated
            // value.
            MainActivity.isVpnConnected = true;
            HomeFragment.powerButton.performClick();
        }
        if (MainActivity.drawerLayout.isDrawerOpen(GravityCompat.END)) {
            MainActivity.drawerLayout.closeDrawer(GravityCompat.END);
        }
    }

    @Override
    public void onError(HydraException hydraException) {
        // Clears the selection in memory, then saves the same empty values, so the next launch
        // also starts with no server chosen.
        MainActivity.selectedSymbol = "";
        MainActivity.selectedServer = "";
        MainActivity.flagDrawable = owner.host.mainActivity.getResources().getDrawable(R.drawable.ic_logo);
        MyApplication.getInstance().getPreferences().edit().putString("SELECTED_SERVER_SYMBOL", MainActivity.selectedSymbol).apply();
        MyApplication.getInstance().getPreferences().edit().putString("SELECTED_SERVER", MainActivity.selectedServer).apply();
        if (owner.fragment instanceof HomeFragment) {
            MainActivity.isVpnConnected = true;
            HomeFragment.powerButton.performClick();
        }
        if (MainActivity.drawerLayout.isDrawerOpen(GravityCompat.END)) {
            MainActivity.drawerLayout.closeDrawer(GravityCompat.END);
        }

    }
}
