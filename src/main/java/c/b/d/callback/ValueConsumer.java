/*
 * Consumer of a single value whose accept may throw RemoteException.
 */
package c.b.d.callback;

import android.os.RemoteException;

public interface ValueConsumer<T> {

    void accept(T data) throws RemoteException;

}
