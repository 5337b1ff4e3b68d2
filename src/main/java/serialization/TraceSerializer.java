package serialization;

import java.util.List;

import model.CustomTrace;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes custom traces as JSON: one object a trace, with its name, start and duration.
 */
public final class TraceSerializer {

    private TraceSerializer() {
    }

    public static JSONArray toJson(List<CustomTrace> traces) throws JSONException {
        JSONArray array = new JSONArray();
        for (CustomTrace trace : traces) {
            JSONObject json = new JSONObject();
            json.put("n", trace.getName());
            json.put("st", trace.getStartTime());
            json.put("d", trace.getDuration());
            array.put(json);
        }
        return array;
    }
}
