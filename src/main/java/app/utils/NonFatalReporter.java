/*
 * Wraps a throwable into a NonFatalThrowable and reports it to CrashReporter without rethrowing.
 * buildNonFatal merges the messages: it uses the original message when the given one is blank, and
 * appends it when the given one does not already contain it. It then adds the device manufacturer
 * and model, and the caller and location when info is set. The stack trace comes from the original
 * when that has a message, otherwise from the current thread. logNonFatal fills in missing input,
 * logs the result and reports it, logging any reporting failure instead of throwing.
 */
package app.utils;

import android.os.Build;

import reporting.CrashReporter;

public abstract class NonFatalReporter {

    private static String TAG = "DebugUtils";

    public static Throwable wrapThrowable(Throwable throwable, String message) {
        return buildNonFatal(throwable, message, null, null);
    }

    public static Throwable buildNonFatal(Throwable throwable, String message, String caller,
                                          String info) {
        Throwable nonFatal = null;
        try {
            if (isBlank(message)) {
                message = "";
            }
            // The original message is only added when it is non-empty and not already part of the
            // text, so it does not appear twice.
            if ((throwable != null) && (throwable.getLocalizedMessage() != null)) {
                if (!throwable.getLocalizedMessage().equals("")) {
                    if (message.equals("")) {
                        message = throwable.getLocalizedMessage();
                    } else if (!message.contains(throwable.getLocalizedMessage())) {
                        message = message + "" + throwable.getLocalizedMessage();
                    }
                }
            }
            try {
                String devInfo = " – device: " + Build.MANUFACTURER + Build.MODEL;
                // The caller is written only together with info; a caller given without info is
                // dropped.
                if (!isBlank(info)) {
                    devInfo += ", location: ";
                    if (!isBlank(caller)) {
                        devInfo += caller + ", ";
                    }
                    devInfo += info;
                }
                message += " " + devInfo;
            } catch (Exception ex) {
                logThrowable(TAG, ex);
            }
            nonFatal = new NonFatalThrowable("NotCrashThrowable: " + message);
            if (throwable != null) {
                // getMessage is checked here instead of getLocalizedMessage; when it is empty, the
                // stack is taken from the current thread, so it shows the reporting path rather
                // than where the error was raised.
                if ((throwable.getMessage() != null) && !throwable.getMessage().equals("")) {
                    nonFatal.setStackTrace(throwable.getStackTrace());
                } else {
                    nonFatal.setStackTrace(Thread.currentThread().getStackTrace());
                }
                // The cause is the original's cause, not the original throwable itself.
                nonFatal.initCause(throwable.getCause());
            }
        } catch (Throwable wrapErr) {
            // Any failure while building returns the original throwable unchanged, which may be
            // null.
            nonFatal = throwable;
        }
        return nonFatal;
    }

    public static boolean isBlank(String string) {
        return (string == null) || string.trim().isEmpty();
    }

    /**
     * caller must not be null, because it is split on dots and its last segment is put in front of
     * the message: "app.ui.MainActivity" gives "MainActivity". A null throwable is replaced by a
     * new one, and an empty message by the throwable's message or a default text.
     */
    public static void logNonFatal(String caller, Throwable throwable, String message) {
        if (throwable == null) {
            throwable = new Throwable();
        }
        if ("".equals(message) && (throwable.getLocalizedMessage() != null)) {
            message = throwable.getLocalizedMessage();
        }
        if ("".equals(message)) {
            message = "Error without crash";
        }
        String[] parts = caller.split("[.]");
        String viewName = parts[parts.length - 1];
        final Throwable nonFatalThrowable =
                wrapThrowable(throwable, viewName + "" + message);
        try {
            logThrowable(caller, nonFatalThrowable);
            CrashReporter.report(nonFatalThrowable);
        } catch (Throwable err) {
            logThrowable(TAG, err);
        }
    }

    /**
     * error must not be null; nothing is logged when it has no message.
     */
    public static void logThrowable(String caller, Throwable error) {
        if (error.getLocalizedMessage() != null) {
            Logger.logInfo(caller, error.getLocalizedMessage());
        }
    }

}
