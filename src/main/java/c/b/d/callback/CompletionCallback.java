/*
 * Callback for an operation with no result value: complete on success or onError with the failure;
 * EMPTY ignores both.
 */
package c.b.d.callback;

import com.anchorfree.hydrasdk.exceptions.HydraException;

public interface CompletionCallback {

    void complete();
    void onError(HydraException e);

    CompletionCallback EMPTY = new CompletionCallback() {


        @Override
        public void complete() {

        }

        @Override
        public void onError(HydraException e) {

        }
    };
}
