// Stand-in for the app's logging library under the name util.log.AppLogger: hands on to
// app.log.AppLogger.
package util.log;

public class AppLogger {
    public static void log(String format, Object... args) {
        app.log.AppLogger.log(format, args);
    }
}
