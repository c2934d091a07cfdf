// Stand-in for the app's logging library (app.log.AppLogger): writes to android.util.Log. The
// same library's other package names (app.logging, logging.util, util.log) hand on to this one.
package app.log;

import android.util.Log;

public class AppLogger {
    private static final String TAG = "AppLogger";

    public static void log(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void warn(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void error(Throwable t, String format, Object... args) {
        Log.e(TAG, format(format, args), t);
    }

    private static String format(String format, Object... args) {
        return args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args);
    }
}
