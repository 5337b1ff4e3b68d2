package app.config;

import org.json.JSONObject;

/**
 * A feature flag as an entry of the "experiments" list: its key, followed by ":" and its value
 * when it has one.
 */
public final class FeatureFlagFormatter {

    private FeatureFlagFormatter() {
    }

    public static String format(JSONObject flag) {
        String key = flag.optString("key");
        return flag.has("value") && !flag.isNull("value") ? key + ":" + flag.optString("value") : key;
    }
}
