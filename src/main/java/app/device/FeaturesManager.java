/*
 * Answers whether a named feature is on by asking the settings singleton on each call, and maps
 * that answer to ENABLED or DISABLED; one eagerly built shared instance serves every caller.
 */
package app.device;

import settings.InstabugSettings;

/**
 * The feature switches of the bug-report settings.
 */
public final class FeaturesManager {
    private static final FeaturesManager INSTANCE = new FeaturesManager();

    private FeaturesManager() {
    }

    public static FeaturesManager getInstance() {
        return INSTANCE;
    }

    public boolean isFeatureAvailable(String feature) {
        return InstabugSettings.getInstance().isFeatureEnabled(feature);
    }

    public FeatureState getFeatureState(String feature) {
        return isFeatureAvailable(feature) ? FeatureState.ENABLED : FeatureState.DISABLED;
    }
}
