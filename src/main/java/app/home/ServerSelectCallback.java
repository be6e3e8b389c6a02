/*
 * Second step of the country lookup started by CountryResolver: it reads the session's backend
 * credentials and passes a country string to the resolver's callback. Both outcomes end in
 * onSuccess, so the caller never sees an error from this step.
 */
package app.home;

import android.text.TextUtils;

import c.b.d.callback.ResultCallback;
import app.vpn.client.SessionInfo;

import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.api.response.CredentialsServer;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.zentevio.securevpnfreeapp.Activity.MainActivity;

public class ServerSelectCallback implements ResultCallback {
    public final CountryResolver owner;

    public ServerSelectCallback(CountryResolver countryResolver) {
        this.owner = countryResolver;
    }

    public void onSuccess(Object obj) {
        String str = "";
        SessionInfo anchorSessionInfo = (SessionInfo) obj;
        ResultCallback callback = this.owner.callback;
        Credentials credentials = anchorSessionInfo.backendCredentials;
        String credentialCountry = "";
        if (credentials != null) {
            // Prefers the credentials' own country; if that is empty, it falls back to the first
            // listed server's country, and with no servers the result is empty. For example,
            // country "" with servers [A, B] yields A's country.
            String string = TextUtils.isEmpty(credentials.getCountry()) ?
                    (credentials.getServers() == null || credentials.getServers().size() <= 0) ?
                            str : ((CredentialsServer) credentials.getServers().get(0)).getCountry() : credentials.getCountry();
            if (string != null) {
                credentialCountry = string;
            }
        }
        // Missing credentials or a null country still report the empty string, not null.
        callback.onSuccess(credentialCountry);
    }

    public void onError(HydraException e) {
        // A session-info failure falls back to the selected symbol instead of passing the error
        // on.
        this.owner.callback.onSuccess(MainActivity.selectedSymbol);
    }
}
