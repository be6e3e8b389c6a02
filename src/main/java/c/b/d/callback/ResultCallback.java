/*
 * Callback that sends either a typed result to onSuccess or a failure to onError; EMPTY is a raw
 * instance that ignores both.
 */
package c.b.d.callback;

import com.anchorfree.hydrasdk.exceptions.HydraException;

public interface ResultCallback<T> {

    void onSuccess(T data);

    void onError(HydraException e);

    ResultCallback EMPTY = new ResultCallback() {
        @Override
        public void onSuccess(Object data) {

        }

        @Override
        public void onError(HydraException e) {

        }
    };
}
