package app.utils;

import java.util.Locale;

/**
 * Byte-count formatting for the traffic views.
 */
public class AppUtils {

    /**
     * Human readable size, e.g. "1.5 KB" (si, base 1000) or "1.5 KiB" (base 1024).
     */
    public static String formatBytes(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // Index of the unit: 1536 with base 1024 gives exp 1, so "1.5 KiB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = "KMGTPE".charAt(exp - 1) + (si ? "" : "i");
        // Locale.US keeps the decimal separator a dot.
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    /**
     * Whole mebibytes in the given byte count.
     */
    public static long toMegabytes(long bytes) {
        // Truncates: 3,670,016 bytes (3.5 MiB) gives 3.
        return bytes / (1024 * 1024);
    }
}
