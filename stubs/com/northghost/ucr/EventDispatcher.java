// Stand-in for the UCR telemetry library's event dispatcher (not served); written from its callers.
package com.northghost.ucr;

import android.util.Log;

import java.util.Map;

/**
 * The last step of each event: it is logged (no telemetry server here).
 */
public class EventDispatcher {
    public void dispatch(String event, Map<String, String> params) {
        Log.i("UCRTracker", event + " " + params);
    }
}
