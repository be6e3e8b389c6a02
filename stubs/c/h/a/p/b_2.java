// Stand-in for the UCR telemetry library's base event interceptor (not served); written from its callers.
package c.h.a.p;

import android.content.Context;

import java.util.Map;

/**
 * An interceptor the tracker makes from its class and runs on each event; this base one passes
 * the params on as they are, subclasses add to them.
 */
public class b_2 {
    public Map<String, String> a(Context context, String event, Map<String, String> params) {
        return params;
    }
}
