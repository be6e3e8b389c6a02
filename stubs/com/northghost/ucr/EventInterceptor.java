// Stand-in for the UCR telemetry library's base event interceptor (not served); written from its callers.
package com.northghost.ucr;

import android.content.Context;

import java.util.Map;

/**
 * An interceptor the tracker makes from its class and runs on each event; this base one passes
 * the params on as they are, subclasses add to them.
 */
public class EventInterceptor {
    public Map<String, String> intercept(Context context, String event, Map<String, String> params) {
        return params;
    }
}
