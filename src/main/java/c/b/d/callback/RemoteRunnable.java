/*
 * Action like Runnable whose run may throw Android's RemoteException.
 */
package c.b.d.callback;

import android.os.RemoteException;

public interface RemoteRunnable {

    void run() throws RemoteException;

}
