/*
 * Shows the server's name and flag on both the connect and disconnect views once a country code
 * arrives. A server selected in MainActivity wins over the code. Otherwise the code itself is
 * shown: an empty code or gb appears as England, and a null code as unknown with the logo. An
 * error sets both views to unknown with the logo. The success path also stores the chosen flag in
 * MainActivity.flagDrawable.
 */
package app.home;

import c.b.d.callback.ResultCallback;

import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.zentevio.securevpnfreeapp.Activity.MainActivity;
import com.zentevio.securevpnfreeapp.R;

public class ServerLocationCallback implements ResultCallback<String> {
    public final HomeFragment fragment;

    public ServerLocationCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(HydraException e) {
        fragment.serverNameText.setText(fragment.getResources().getString(R.string.unknown));
        fragment.serverNameDisconnectText.setText(fragment.getResources().getString(R.string.unknown));
        fragment.connectImage.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.ic_logo));
        fragment.disconnectImage.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.ic_logo));
    }

    @Override
    public void onSuccess(final String countryCode) {

        // Runs on the UI thread because the callback may arrive on another thread; the fragment must still
        // be attached or this throws.
        fragment.getActivity().runOnUiThread(() -> {

            // An empty selectedServer means no server was picked, so the reported country is used
            // instead.
            if (MainActivity.selectedServer.equals("")) {
                String country;
                if (countryCode != null) {
                    country = (countryCode.equals("") || countryCode.equals("gb")) ? "England" :countryCode;
                } else country = fragment.getResources().getString(R.string.unknown);
                fragment.serverNameText.setText(country);
                fragment.serverNameDisconnectText.setText(country);
                // A null code falls back to the logo; any other code takes the flag from
                // MainActivity.getServerFlag, which is not given the code.
                MainActivity.flagDrawable = (countryCode == null) ? fragment.getActivity().getResources().getDrawable(R.drawable.ic_logo) : MainActivity.getServerFlag();
                fragment.connectImage.setImageDrawable(MainActivity.flagDrawable);
            } else {
                fragment.serverNameText.setText(MainActivity.selectedServer);
                fragment.serverNameDisconnectText.setText(MainActivity.selectedServer);
                MainActivity.flagDrawable = MainActivity.getServerFlag();
                fragment.connectImage.setImageDrawable(MainActivity.flagDrawable);
            }
            fragment.disconnectImage.setImageDrawable(MainActivity.flagDrawable);
        });
    }
}
