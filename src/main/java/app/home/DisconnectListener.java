/*
 * Handles the disconnect button after checkConnected. When the VPN is connected, it shows an
 * interstitial that has loaded, whose listener later disconnects; without one it disconnects at
 * once with no reconnect. Other states do nothing.
 */
package app.home;

import c.b.d.callback.ResultCallback;

import com.anchorfree.hydrasdk.exceptions.HydraException;

public class DisconnectListener implements ResultCallback<Boolean> {
    public final HomeFragment fragment;

    public DisconnectListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Boolean isConnected) {
        if (isConnected) {
            if (fragment.interstitialAd != null && fragment.interstitialAd.isAdLoaded()) {

                fragment.interstitialAd.show();
                fragment.interstitialAd.setAdListener(new InterstitialListener(fragment));
            } else fragment.disconnect(false);
        }
    }

    @Override
    public void onError(HydraException e) {}
}
