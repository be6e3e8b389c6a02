package app.home;

import c.b.d.callback.b_2;
import c.b.d.m1.f2;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.zentevio.securevpnfreeapp.Activity.MainActivity;

/**
 * Gives the country of a connected session, or the selected symbol when not connected.
 */
public class CountryResolver implements b_2 {
    public final b_2 callback;

    public CountryResolver(HomeFragment homeFragment, b_2 callback) {
        this.callback = callback;
    }

    public void a(Object obj) {
        // Only a connected session has credentials to read the country from.
        if (f2.CONNECTED == ((f2) obj)) {
            HydraSdk.b(new ServerSelectCallback(this));
        } else {
            this.callback.a(MainActivity.selectedSymbol);
        }
    }

    public void a(HydraException e) {
        this.callback.a(e);
    }
}
