package app.extensions;

import app.errors.ThrowableFormatter;
import common.InstabugLogger;
import kotlin.Result;
import reporting.CrashReporter;

/**
 * Unwraps a Kotlin result: a failure is reported and logged instead of thrown.
 */
public final class ResultReporter {

    private ResultReporter() {
    }

    /**
     * Kotlin default-argument form: mask bit 2 makes rethrow false, bit 4 makes the tag
     * "IBG-Core". Returns the value, or null for a failure that is not rethrown.
     */
    public static Object getOrReport(Object result, String message, boolean rethrow, String tag, int mask, Object marker) {
        if ((mask & 2) != 0) {
            rethrow = false;
        }
        if ((mask & 4) != 0) {
            tag = "IBG-Core";
        }
        if (!(result instanceof Result.Failure)) {
            return result;
        }
        Throwable error = ((Result.Failure) result).exception;
        String text = ThrowableFormatter.format(message, error);
        CrashReporter.report(error, text);
        InstabugLogger.e(tag, text, error);
        if (rethrow) {
            throw new IllegalStateException(text, error);
        }
        return null;
    }
}
