// Stand-in for the UCR telemetry library's tracker configuration (not served); written from its callers.
package com.northghost.ucr;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracker settings, filled in by the caller field by field.
 */
public class TrackerConfig {
    public Context context;
    public String packageName;
    public String configUrl;
    public String versionName;
    public int versionCode;
    public int g;
    /** upload period, ms */
    public long uploadPeriod;
    public String trackerName;
    public int j;
    public UCRTracker.User user;
    public String appId;
    /** interceptor classes of the library itself */
    public final List<Class> libraryInterceptors = new ArrayList<>();
    /** interceptor classes of the app */
    public final List<Class> appInterceptors = new ArrayList<>();
    public Class<? extends EventDispatcher> dispatcher;
    public String sdkVersion;
    public final Map<String, String> extras = new HashMap<>();
    /** params of every event */
    public Map<String, String> eventParams = new HashMap<>();
}
