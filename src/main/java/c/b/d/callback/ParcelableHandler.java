/*
 * Abstract Parcelable result callback that carries the Class object of its result type in cls.
 */
package c.b.d.callback;

import android.os.Parcelable;

public abstract class ParcelableHandler<T extends Parcelable> implements ParcelableCallback<T> {

    public final Class<T> cls;

    public ParcelableHandler(Class<T> cls) {
        this.cls = cls;
    }
}
