// Stand-in for the app's logging library under the name logging.util.AppLogger: hands on to
// app.log.AppLogger.
package logging.util;

public class AppLogger {
    public static void error(String format, Object... args) {
        app.log.AppLogger.error(format, args);
    }
}
