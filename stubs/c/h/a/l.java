// Stand-in for the UCR telemetry library's tracker settings holder (not served); written from its callers.
package c.h.a;

import java.util.List;

/**
 * The configuration with the interceptor classes, in the order they run.
 */
public class l {
    public final k config;
    public final List<Class> interceptors;

    public l(k config, List<Class> interceptors) {
        this.config = config;
        this.interceptors = interceptors;
    }
}
