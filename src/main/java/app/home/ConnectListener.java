/*
 * Turns a power-button tap into a VPN start. After checkConnected answers, it disables and zooms
 * out the power button, shows the progress animation and calls the fragment's connect; the Boolean
 * it receives is not read.
 */
package app.home;

import android.view.View;

import c.b.d.callback.ResultCallback;

import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.zentevio.securevpnfreeapp.Activity.MainActivity;

public class ConnectListener implements ResultCallback<Boolean> {
    public final HomeFragment fragment;

    public ConnectListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(HydraException e) { }

    @Override
    public void onSuccess(Boolean notConnected) {
        // updateConnectionState reads this flag on the next connected state, plays the completion
        // animation once, then clears it.
        MainActivity.isVpnConnected = true;
        HomeFragment.powerButton.setEnabled(false);
        HomeFragment.powerButton.startAnimation(fragment.zoomOutAnimation);
        fragment.lottieView.setVisibility(View.VISIBLE);
        fragment.lottieView.playAnimation();
        fragment.connect();
    }
}
