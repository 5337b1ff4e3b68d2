package features;

import org.json.JSONObject;

/**
 * Receives the features response fetched for the bug-report code.
 */
public interface FeatureListener {
    void onFeatureResponse(JSONObject featuresResponse);
}
