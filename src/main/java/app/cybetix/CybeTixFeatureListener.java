/*
 * Copies the "manual_screenshot" flag from a features response into the given toggle, using false
 * when the key is absent.
 */
package app.cybetix;

import org.json.JSONObject;

public final class CybeTixFeatureListener implements features.FeatureListener {

    private final CybeTixToggle provider;

    public CybeTixFeatureListener(CybeTixToggle configurationProvider) {
        this.provider = configurationProvider;
    }

    @Override
    public void onFeatureResponse(JSONObject featuresResponse) {
        boolean enabled = featuresResponse.optBoolean("manual_screenshot", false);
        this.provider.setEnabled(enabled);
    }
}
