// Stand-in for Vitamio's text helpers (io.vov.utils.StringUtils).
package io.vov.utils;

import java.util.Locale;

public class StringUtils {
    /** A time in milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String generateTime(long millis) {
        long totalSeconds = millis / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
