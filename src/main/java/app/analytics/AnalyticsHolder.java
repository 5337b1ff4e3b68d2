package app.analytics;

import analytics.BgrAnalytics;

/**
 * Holds the app's analytics once they are set up; their tracker sends the events still stored.
 */
public final class AnalyticsHolder {
    public static final AnalyticsInstance instance = new AnalyticsInstance();

    private AnalyticsHolder() {
    }

    public static final class AnalyticsInstance {
        private volatile AnalyticsConfig config;

        private AnalyticsInstance() {
        }

        /**
         * The configuration, or null before init.
         */
        public AnalyticsConfig get() {
            return config;
        }

        public void init(AnalyticsConfig config) {
            this.config = config;
        }

        public Tracker getTracker() {
            return new Tracker(config);
        }
    }

    public static final class Tracker {
        private final AnalyticsConfig config;

        Tracker(AnalyticsConfig config) {
            this.config = config;
        }

        /**
         * Sends the events still stored, now; does nothing before analytics are set up.
         */
        public void flush() {
            if (config != null) {
                BgrAnalytics.flushPendingEvents(config.getContext());
            }
        }
    }
}
