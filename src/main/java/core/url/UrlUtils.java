/*
 * Classifies request URLs by plain substring checks and reads the signing feature flag.
 */
package core.url;

import app.device.FeatureState;
import app.device.FeaturesManager;
import network.Endpoints;

public abstract class UrlUtils {
    public static boolean isSigningDisabled(){
        // True only when the flag is available and its state is anything but DISABLED.
        return FeaturesManager.getInstance().isFeatureAvailable("BE_DISABLE_SIGNING") && FeaturesManager.getInstance().getFeatureState("BE_DISABLE_SIGNING") != FeatureState.DISABLED;
    }

    public static boolean shouldTrackUrl(String url) {
        // For example, a primary-host URL ending in /features is not tracked.
        return isInstabugUrl(url) && !isFeaturesUrl(url);
    }

    public static boolean isFeaturesUrl(String url) {
        return url.contains("/features");
    }

    public static boolean isInstabugUrl(String url) {
        return url.contains(Endpoints.PRIMARY_HOST) ||
                url.contains(Endpoints.SECONDARY_HOST) ||
                url.contains("monitoring.vendor.example");
    }
}
