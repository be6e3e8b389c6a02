/*
 * Resolves the country to show for the current session. If the VPN state passed in is CONNECTED,
 * it asks the SDK for session info and lets ServerSelectCallback report the backend's country;
 * otherwise it reports the selected symbol directly. The HomeFragment argument is not stored.
 */
package app.home;

import c.b.d.callback.ResultCallback;
import app.vpn.client.state.SessionCallbackArg;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.zentevio.securevpnfreeapp.Activity.MainActivity;

public class CountryResolver implements ResultCallback {
    public final ResultCallback callback;

    public CountryResolver(HomeFragment homeFragment, ResultCallback callback) {
        this.callback = callback;
    }

    public void onSuccess(Object obj) {
        // The argument must be a SessionCallbackArg, because any other type fails the cast.
        if (SessionCallbackArg.CONNECTED == ((SessionCallbackArg) obj)) {
            HydraSdk.getSessionInfo(new ServerSelectCallback(this));
        } else {
            this.callback.onSuccess(MainActivity.selectedSymbol);
        }
    }

    public void onError(HydraException e) {
        this.callback.onError(e);
    }
}
