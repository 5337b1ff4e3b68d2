/*
 * Contract for turning a list of custom traces into a JSON payload.
 */
package app.traces;

import java.util.List;

import model.CustomTrace;

import org.json.JSONException;
import org.json.JSONObject;

public interface TracePayloadBuilder {
    JSONObject buildPayload(List<CustomTrace> traces) throws JSONException;
}
