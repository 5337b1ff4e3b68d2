/*
 * Converts NetworkDiagnostics to and from a flat JSON object with the keys date (epoch
 * milliseconds), success_count and fail_count. Parsing never lets a JSONException escape; it
 * returns new zero-count diagnostics instead.
 */
package network.diagnostics;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetworkDiagnosticsJson {
    private static final String KEY_DATE = "date";
    private static final String KEY_SUCCESS_COUNT = "success_count";
    private static final String KEY_FAIL_COUNT = "fail_count";

    public static final String toJson(NetworkDiagnostics diagnostics) throws JSONException {
        // Serialize data
        JSONObject json = new JSONObject();
        json.put(KEY_DATE, diagnostics.getDate().getTime());
        json.put(KEY_SUCCESS_COUNT, diagnostics.getSuccessCount());
        json.put(KEY_FAIL_COUNT, diagnostics.getFailCount());
        // To string
        return json.toString();
    }

    /**
     * Missing keys, values of the wrong type and malformed text all end in the catch. For example,
     * {"date":0,"success_count":3,"fail_count":1} yields Date(0) with 3 and 1.
     */
    public static final NetworkDiagnostics parseDiagnostics(String s) {
        NetworkDiagnostics diagnostics;
        try {
            JSONObject json = new JSONObject(s);
            diagnostics = new NetworkDiagnostics(
                    new Date(json.getLong(KEY_DATE)),
                    json.getInt(KEY_SUCCESS_COUNT),
                    json.getInt(KEY_FAIL_COUNT));
        } catch (JSONException e) {
            diagnostics = new NetworkDiagnostics();
        }
        return diagnostics;
    }
}
