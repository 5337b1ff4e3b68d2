package analytics;

import db.EventDao;

// Sets the package-private repository of BgrAnalytics from outside this package
public abstract class BgrAnalyticsAccessor {

    /**
     * Replaces any injected repository. Passing null makes the save and send methods return early.
     */
    public static void setRepository(BgrAnalytics bgrAnalytics, EventDao eventDao)
    {
        bgrAnalytics.repository = eventDao;
    }
}
