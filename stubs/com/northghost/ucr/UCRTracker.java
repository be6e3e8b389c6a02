// Stand-in for the UCR telemetry library's tracker (not served); written from its callers.
package com.northghost.ucr;

import android.content.Context;

import c.h.a.h;
import c.h.a.l;
import c.h.a.p.b_2;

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
    public final List<b_2> interceptors = new ArrayList<>();
    public final h dispatcher;

    public UCRTracker(Context context, l settings) {
        this.context = context;
        for (Class cls : settings.interceptors) {
            interceptors.add((b_2) create(cls));
        }
        dispatcher = create(settings.config.o);
    }

    public void a(String event, Map<String, String> params) {
        Map<String, String> eventParams = new HashMap<>(params);
        for (b_2 interceptor : interceptors) {
            eventParams = interceptor.a(context, event, eventParams);
        }
        dispatcher.a(event, eventParams);
    }

    static <T> T create(Class<T> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(cls.getName(), e);
        }
    }
}
