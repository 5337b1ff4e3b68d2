/*
 * A static logging front end over android.util.Log. Each public log method puts its tag before the
 * message and writes under one fixed Log tag through writeLog, which picks the level to use. The
 * class also holds a single trace timer: startTrace resets the timer state and marks "start",
 * markTimer logs each step with the time since the previous mark, and stopTimer marks "end" and
 * logs the total. The timer state is static and shared, so only one trace runs at a time, and
 * calling startTrace again restarts it.
 */
package app.utils;

import android.util.Log;

import java.util.Arrays;

public abstract class Logger {

    /**
     * Collects every mark line of the current trace, one per line; startTrace replaces it with an
     * empty builder.
     */
    private static StringBuilder timerLog;
    private static long timerStart;
    private static long lastTick;

    private static boolean timerRunning;


    /**
     * Drops the message when ColorUtils reports logging as disabled, whereas the other levels
     * still reach writeLog, which then writes them at INFO.
     */
    public static void logDebug(String tag, String msg) {
        if (ColorUtils.isLoggingEnabled()) {
            final String prefix = "MCHAT/ ";
            msg = tag + ": " + msg;
            writeLog(prefix, msg, Log.DEBUG);
        }
    }


    /**
     * Starts a timed trace: markTimer logs each step with the time since the one before, until
     * stopTimer logs the total.
     */
    public static void startTrace(String name) {
        timerRunning = true;
        timerStart = System.currentTimeMillis();
        timerLog = new StringBuilder();
        Logger.logInfo("DEBUGGER", "Trace: " + name);
        markTimer("start");
    }

    /**
     * Returns 0 when no trace is running; otherwise it returns the milliseconds since startTrace
     * and clears the running flag, so a second call also returns 0.
     */
    public static long stopTimer() {
        long timer = 0;
        if (timerRunning == true) {
            markTimer("end");
            timerRunning = false;
            long now = System.currentTimeMillis();
            timer = now - timerStart;
            timerStart = 0;
            Logger.logInfo("DEBUGGER", "Total time: " + timer);
        }
        return timer;
    }


    /**
     * Always returns false, whatever happens while writing.
     */
    public static boolean logError(String tag, String msg) {
        final String prefix = "MCHAT/ ";
        msg = tag + ": " + msg;
        writeLog(prefix, msg, Log.ERROR);
        return false;
    }

    public static boolean logException(String tag, String msg, Exception e) {
        final String prefix = "MCHAT/ ";
        msg = tag + ": " + msg;
        // The stack frames are appended as one bracketed, comma-separated list with no line
        // breaks; a null exception throws here.
        msg += "" + Arrays.toString(e.getStackTrace());
        writeLog(prefix, msg, Log.ERROR);
        return false;
    }

    public static boolean logThrowableError(String tag, String msg, Throwable e) {
        final String prefix = "MCHAT/ ";
        msg = tag + ": " + msg;
        msg += "" + Arrays.toString(e.getStackTrace());
        writeLog(prefix, msg, Log.ERROR);
        return false;
    }

    public static void logInfo(String tag, String msg) {
        final String prefix = "MCHAT/ ";
        msg = tag + ": " + msg;
        writeLog(prefix, msg, Log.INFO);
    }

    /**
     * Does nothing unless a trace is running. "start" sets the reference time, "end" logs the gap
     * and resets it to 0, and any other label logs the gap and moves the reference forward.
     * Example: start at 1000 ms and a mark "load" at 1250 ms logs diff 250.
     */
    public static void markTimer(String str) {
        if (timerRunning == true) {
            try {
                String tickMsg = "";
                long now = System.currentTimeMillis();
                // diff is computed before the label is checked, but for "start" it is left out of
                // the line, because lastTick still holds the previous trace's value.
                long diff = now - lastTick;
                if (str.equals("start")) {
                    tickMsg = str + ", time: " + now;
                    lastTick = System.currentTimeMillis();
                } else if (str.equals("end")) {
                    tickMsg = str + ", time: " + now + " diff: " + diff;
                    lastTick = 0;
                } else {
                    tickMsg = str + ", time: " + now + " diff: " + diff;
                    lastTick = System.currentTimeMillis();
                }

                String tag = "DEBUGGER";
                Logger.logInfo(tag, tickMsg);
                if (timerLog != null) {
                    timerLog.append(tickMsg).append(System.lineSeparator());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * When logging is enabled and the requested level is not loggable for the tag, it switches to
     * the first level that is loggable, checking INFO, VERBOSE, DEBUG, WARN and ERROR in that
     * order, and keeps the requested level if none is. When logging is disabled, every message
     * goes out at INFO.
     */
    private static void writeLog(String prefix, String msg, int logType) {
        if (ColorUtils.isLoggingEnabled()) {
            if (!Log.isLoggable(prefix, logType)) {
                if (Log.isLoggable(prefix, Log.INFO)) {
                    logType = Log.INFO;
                } else if (Log.isLoggable(prefix, Log.VERBOSE)) {
                    logType = Log.VERBOSE;
                } else if (Log.isLoggable(prefix, Log.DEBUG)) {
                    logType = Log.DEBUG;
                } else if (Log.isLoggable(prefix, Log.WARN)) {
                    logType = Log.WARN;
                } else if (Log.isLoggable(prefix, Log.ERROR)) {
                    logType = Log.ERROR;
                }
            }
        } else {
            logType = Log.INFO;
        }
        switch (logType) {
            case Log.VERBOSE:
                Log.v(prefix, msg);
                break;
            case Log.DEBUG:
                Log.d(prefix, msg);
                break;
            case Log.INFO:
            // Sharing a branch with default means any unknown level value is written as info.
            default:
                Log.i(prefix, msg);
                break;
            case Log.WARN:
                Log.w(prefix, msg);
                break;
            case Log.ERROR:
                Log.e(prefix, msg);
                break;
        }
    }

    public static void logWithStack(String tag, String message) {
        // The exception is created only to capture the current call stack; its first frame is
        // logWithStack itself.
        final Throwable throwable = new Exception();
        final StackTraceElement[] traces = throwable.getStackTrace();
        final StringBuilder trace = new StringBuilder();
        for (StackTraceElement line : traces) {
            trace.append("\n");
            trace.append(line.toString());
        }
        logInfo(tag, message + trace);
    }

    public static void logVerbose(String tag, String msg) {
        final String prefix = "MCHAT/ ";
        msg = tag + ": " + msg;
        writeLog(prefix, msg, Log.VERBOSE);

    }
}
