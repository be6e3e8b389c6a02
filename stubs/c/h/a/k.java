// Stand-in for the UCR telemetry library's tracker configuration (not served); written from its callers.
package c.h.a;

import android.content.Context;

import com.northghost.ucr.UCRTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracker settings, filled in by the caller field by field.
 */
public class k {
    public Context a;
    /** package name */
    public String b;
    /** config url */
    public String d;
    /** app version name */
    public String e;
    /** app version code */
    public int f;
    public int g;
    /** upload period, ms */
    public long h;
    /** tracker name */
    public String i;
    public int j;
    public UCRTracker.User k;
    /** app id */
    public String l;
    /** interceptor classes of the library itself */
    public final List<Class> m = new ArrayList<>();
    /** interceptor classes of the app */
    public final List<Class> n = new ArrayList<>();
    /** dispatcher class */
    public Class<? extends h> o;
    /** sdk version */
    public String p;
    /** extra values */
    public final Map<String, String> q = new HashMap<>();
    /** params of every event */
    public Map<String, String> r = new HashMap<>();
}
