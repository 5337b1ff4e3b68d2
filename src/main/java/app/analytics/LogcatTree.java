/*
 * Timber tree that forwards each log call to Logger by priority; only the error level passes the
 * throwable on.
 */
package app.analytics;

import android.util.Log;

import timber.log.Timber;

import app.utils.Logger;

public class LogcatTree extends Timber.Tree {
    @Override
    protected void log(int priority, String tag, String message,  Throwable t) {
        switch (priority) {
            case Log.VERBOSE:
                Logger.logVerbose(tag, message);
                break;
            case Log.DEBUG:
                Logger.logDebug(tag, message);
                break;
            case Log.ERROR:
                Logger.logThrowableError(tag, message, t);
                break;
            // WARN, INFO and any other level all go to logInfo without the throwable.
            default:
                Logger.logInfo(tag, message);
                break;
        }
    }
}
