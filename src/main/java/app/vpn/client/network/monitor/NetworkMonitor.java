package app.vpn.client.network.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Watches connectivity broadcasts and tells its listener of each change once started.
 */
public class NetworkMonitor extends BroadcastReceiver {

    public final Context context;
    /**
     * When true, start() also reports the current state at once.
     */
    public final boolean notifyOnStart;
    public final NetworkChangeListener listener;

    public NetworkMonitor(Context context, boolean notifyOnStart, NetworkChangeListener listener) {
        // The application context is kept so the receiver does not hold an activity; the given
        // context is used when it has none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.notifyOnStart = notifyOnStart;
        this.listener = listener;
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isOnline(Context context) {
        // A missing service or no active network counts as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public void start() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // From API 33 the receiver is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
        // Without notifyOnStart the listener first hears on the next change, since the sticky
        // broadcast is ignored.
        if (notifyOnStart) {
            listener.onNetworkChange(isOnline(context));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // the sticky broadcast delivered on registration is the current state, not a change
        if (!isInitialStickyBroadcast()) {
            listener.onNetworkChange(isOnline(context));
        }
    }

    public interface NetworkChangeListener {
        void onNetworkChange(boolean connected);
    }
}
