/*
 * Receives start, stop and done events, or an error code with a message.
 */
package c.b.d.callback;

public interface StatusCallback {

    void onStart();
    void onStop();
    void onDone();
    void onError(int code, String message);

}
