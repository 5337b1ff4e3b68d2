package app.analytics;

import android.content.Context;

/**
 * How the app's analytics are set up: the context they run in and how much they log (a
 * android.util.Log priority).
 */
public final class AnalyticsConfig {
    private final Context context;
    private final int logLevel;

    private AnalyticsConfig(Context context, int logLevel) {
        this.context = context;
        this.logLevel = logLevel;
    }

    public Context getContext() {
        return context;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public static final class AnalyticsConfigBuilder {
        private final Context context;
        private int logLevel = android.util.Log.INFO;

        public AnalyticsConfigBuilder(Context context) {
            this.context = context.getApplicationContext();
        }

        public AnalyticsConfigBuilder setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public AnalyticsConfig build() {
            return new AnalyticsConfig(context, logLevel);
        }
    }
}
