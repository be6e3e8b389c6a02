package app.vpn.client.logging;

import android.util.Log;

/**
 * Tagged logger over android.util.Log. Messages below the static level are dropped.
 */
public class Logger {
    /**
     * Lowest android.util.Log priority that is written (EventListener.setLevel changes it).
     */
    public static int level = Log.VERBOSE;
    public static final Sink printer = new Sink();
    /**
     * output and delegate are the same object as printer, so all three pass through log and its
     * level check.
     */
    public static final Sink output = printer;
    public static final Sink delegate = printer;
    public final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void debug(String fmt, Object... args) {
        log(Log.DEBUG, tag, format(fmt, args));
    }

    public void info(String fmt, Object... args) {
        log(Log.INFO, tag, format(fmt, args));
    }

    public void error(Throwable error) {
        log(Log.ERROR, tag, Log.getStackTraceString(error));
    }

    // A message without arguments is written as it is, so a '%' in it is not read as a format
    public static String format(String fmt, Object... args) {
        // A null argument array also skips formatting.
        return args == null || args.length == 0 ? fmt : String.format(fmt, args);
    }

    public static void log(int priority, String tag, String msg) {
        // Priorities are compared by value. For example, level Log.INFO (4) drops DEBUG (3).
        if (priority >= level) {
            // A null message is written as the text "null".
            Log.println(priority, tag, String.valueOf(msg));
        }
    }

    /**
     * Plain (tag, message) sink shared by printer, output and delegate.
     */
    public static class Sink {
        public void d(String tag, String msg) {
            log(Log.DEBUG, tag, msg);
        }

        public void write(String tag, String msg) {
            log(Log.INFO, tag, msg);
        }
    }
}
