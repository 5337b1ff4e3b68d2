package app.mappers;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.models.FeatureFlag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feature flags as they are stored: each flag a JSON object with "key" and, when it has one,
 * "value"; a session's flags a JSON array of them.
 */
public final class FeatureFlagMapper {

    private FeatureFlagMapper() {
    }

    public static String toStorageString(FeatureFlag flag) {
        JSONObject json = new JSONObject();
        try {
            json.put("key", flag.getKey());
            if (flag.getValue() != null) {
                json.put("value", flag.getValue());
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }

    /**
     * The flags of each session in the rows (columns session_serial and features_flags_array),
     * keyed by session serial. The cursor is closed here.
     */
    public static Map<Long, List<FeatureFlag>> fromCursor(Cursor cursor) throws JSONException {
        Map<Long, List<FeatureFlag>> flags = new HashMap<>();
        try {
            int serialColumn = cursor.getColumnIndexOrThrow("session_serial");
            int arrayColumn = cursor.getColumnIndexOrThrow("features_flags_array");
            while (cursor.moveToNext()) {
                List<FeatureFlag> sessionFlags = new ArrayList<>();
                String stored = cursor.getString(arrayColumn);
                if (stored != null) {
                    JSONArray array = new JSONArray(stored);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        sessionFlags.add(new FeatureFlag(json.getString("key"), json.has("value") ? json.getString("value") : null));
                    }
                }
                flags.put(cursor.getLong(serialColumn), sessionFlags);
            }
        } finally {
            cursor.close();
        }
        return flags;
    }
}
