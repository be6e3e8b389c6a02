/*
 * Callback that receives a single Parcelable result through onResult.
 */
package c.b.d.callback;

import android.os.Parcelable;

public interface ParcelableCallback<T extends Parcelable> {

    void onResult(T data);

}
