package common;

import app.utils.Logger;

/**
 * The log of the feedback and diagnostics code: each line goes to the app's log (app.utils.Logger)
 * under the caller's tag, at the level its method names.
 */
public final class InstabugLogger {

    private InstabugLogger() {
    }

    public static void d(String tag, String message) {
        Logger.logDebug(tag, message);
    }

    public static void i(String tag, String message) {
        Logger.logInfo(tag, message);
    }

    public static void w(String tag, String message) {
        Logger.logInfo(tag, "W: " + message);
    }

    public static void e(String tag, String message) {
        Logger.logError(tag, message);
    }

    public static void e(String tag, String message, Throwable error) {
        Logger.logThrowableError(tag, message, error);
    }
}
