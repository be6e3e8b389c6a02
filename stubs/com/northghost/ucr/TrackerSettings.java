// Stand-in for the UCR telemetry library's tracker settings holder (not served); written from its callers.
package com.northghost.ucr;

import java.util.List;

/**
 * The configuration with the interceptor classes, in the order they run.
 */
public class TrackerSettings {
    public final TrackerConfig config;
    public final List<Class> interceptors;

    public TrackerSettings(TrackerConfig config, List<Class> interceptors) {
        this.config = config;
        this.interceptors = interceptors;
    }
}
