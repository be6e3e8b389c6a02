// Stand-in for the UCR telemetry library's tracker (not served); written from its callers.
package com.northghost.ucr;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs each event through the interceptors, then hands it to the dispatcher, which logs it.
 */
public class UCRTracker {

    public enum User {
        FREE
    }

    public final Context context;
    public final List<EventInterceptor> interceptors = new ArrayList<>();
    public final EventDispatcher dispatcher;

    public UCRTracker(Context context, TrackerSettings settings) {
        this.context = context;
        for (Class cls : settings.interceptors) {
            interceptors.add((EventInterceptor) create(cls));
        }
        dispatcher = create(settings.config.dispatcher);
    }

    public void track(String event, Map<String, String> params) {
        Map<String, String> eventParams = new HashMap<>(params);
        for (EventInterceptor interceptor : interceptors) {
            eventParams = interceptor.intercept(context, event, eventParams);
        }
        dispatcher.dispatch(event, eventParams);
    }

    static <T> T create(Class<T> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(cls.getName(), e);
        }
    }
}
