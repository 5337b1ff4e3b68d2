/*
 * Writes a NetworkDiagnosticsWrapper as a JSON object that nests two diagnostics objects under
 * today and last_active_day, using NetworkDiagnosticsJson for each part. Parsing falls back to
 * default diagnostics rather than throwing.
 */
package network.diagnostics;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetworkDiagnosticsWrapperJson {
    private static final String KEY_TODAY = "today";
    private static final String KEY_LAST_ACTIVE_DAY = "last_active_day";

    public static final String toJson(NetworkDiagnosticsWrapper wrapper) {
        try {
            JSONObject json = new JSONObject();
            // Each part is turned into a string by NetworkDiagnosticsJson and parsed back, so it
            // nests as a JSON object rather than as an escaped string.
            json.put(KEY_TODAY, new JSONObject(NetworkDiagnosticsJson.toJson(wrapper.getToday())));
            json.put(KEY_LAST_ACTIVE_DAY, new JSONObject(NetworkDiagnosticsJson.toJson(wrapper.getLastActiveDay())));
            return json.toString();
        } catch (JSONException e) {
            // JSONException is a checked exception; sneakyThrow lets it leave toJson undeclared,
            // and the throw keyword tells the compiler that this branch ends here.
            throw sneakyThrow(e);
        }
    }

    public static final NetworkDiagnosticsWrapper parseDiagnosticsWrapper(String s) {
        NetworkDiagnosticsWrapper wrapper;
        try {
            JSONObject json = new JSONObject(s);
            // If a part is missing or not an object, an exception is thrown and the catch replaces
            // both parts. If a part is an object but its fields are bad, parseDiagnostics replaces
            // just that part.
            NetworkDiagnostics today = NetworkDiagnosticsJson.parseDiagnostics(json.getJSONObject(KEY_TODAY).toString());
            NetworkDiagnostics lastActiveDay =
                    NetworkDiagnosticsJson.parseDiagnostics(json.getJSONObject(KEY_LAST_ACTIVE_DAY).toString());
            wrapper = new NetworkDiagnosticsWrapper(today, lastActiveDay);
        } catch (JSONException e) {
            wrapper = new NetworkDiagnosticsWrapper(new NetworkDiagnostics(), new NetworkDiagnostics());
        }
        return wrapper;
    }

    // Rethrows the checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call and the cast is erased, so the original
        // exception object is thrown unchanged and the method never returns.
        throw (T) thrown;
    }
}
