package app.flags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the stored list of feature flags ([{"key":..,"value":..}, ..]) into one object that maps
 * each key to its value (null for a flag without one).
 */
public final class FeatureFlagsConverter {

    private FeatureFlagsConverter() {
    }

    public static JSONObject toJsonObject(JSONArray flags) throws JSONException {
        JSONObject object = new JSONObject();
        for (int i = 0; i < flags.length(); i++) {
            JSONObject flag = flags.getJSONObject(i);
            object.put(flag.getString("key"), flag.has("value") ? flag.get("value") : JSONObject.NULL);
        }
        return object;
    }
}
