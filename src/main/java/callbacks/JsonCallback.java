/*
 * Callback with one method per load outcome, three carrying JSON arrays.
 */
package callbacks;

import org.json.JSONArray;

public interface JsonCallback {
    void onLoaded(JSONArray array);
    void onEmpty();
    void onUpdated(JSONArray array);
    void onChanged(JSONArray array);
    void onFailed();
}
