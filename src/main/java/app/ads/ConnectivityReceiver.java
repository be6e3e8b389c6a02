/*
 * Turns each received broadcast into one connected-or-not flag and forwards it to a single static
 * listener. The receiver keeps no state of its own, so whatever listener is set in the static
 * field gets every later result until it is replaced or cleared.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Only one listener is held at a time: assigning a new one replaces the old, and null silences
     * the receiver.
     */
    public static ConnectivityListener listener;

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        // A missing connectivity service or no active network both count as disconnected, while a
        // network that is still connecting counts as connected.
        boolean isConnected = activeNetwork != null
                && activeNetwork.isConnectedOrConnecting();

        if (listener != null)
            listener.onConnectivityChanged(isConnected);

    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }

}
