package app.logging.config;

import org.json.JSONException;

import app.logging.Loggable;
import app.logging.dispatch.LogReceiver;
import app.utils.Logger;

/**
 * The receiver every log dispatcher starts with: it writes each entry to the app's log under its
 * tag, a Loggable as its type and JSON.
 */
public final class LogConfig implements LogReceiver {
    public static final Companion Companion = new Companion();

    private final String tag;

    private LogConfig(String tag) {
        this.tag = tag;
    }

    @Override
    public void invoke(Object logEntry) {
        if (logEntry instanceof Loggable) {
            Loggable loggable = (Loggable) logEntry;
            String json;
            try {
                json = loggable.toJson().toString();
            } catch (JSONException e) {
                json = String.valueOf(loggable);
            }
            Logger.logInfo(tag, loggable.getLogType() + ": " + json);
        } else {
            Logger.logInfo(tag, String.valueOf(logEntry));
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Kotlin default-argument form: with mask bit 1 set, the tag is "IBG-Logs".
         */
        public static LogReceiver create(Companion companion, String tag, int mask, Object marker) {
            if ((mask & 1) != 0) {
                tag = "IBG-Logs";
            }
            return new LogConfig(tag);
        }
    }
}
