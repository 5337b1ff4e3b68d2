/*
 * Contract for log entries: a log type name and a JSON form.
 */
package app.logging;

import org.json.JSONException;
import org.json.JSONObject;

public interface Loggable {
    String getLogType();

    JSONObject toJson() throws JSONException;
}
