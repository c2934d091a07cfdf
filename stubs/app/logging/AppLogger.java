// Stand-in for the app's logging library under the name app.logging.AppLogger: hands on to
// app.log.AppLogger.
package app.logging;

public class AppLogger {
    public static void error(Throwable t, String format, Object... args) {
        app.log.AppLogger.error(t, format, args);
    }

    public static void logError(Throwable t, String format, Object... args) {
        app.log.AppLogger.error(t, format, args);
    }
}
