/*
 * Pairs a section name with its JSON content. Both are kept exactly as given, with no copy and no
 * null check.
 */
package payload;

import org.json.JSONObject;

/**
 * One named section of a report's payload.
 */
public final class PayloadEntry {
    private final String key;
    private final JSONObject value;

    public PayloadEntry(String key, JSONObject value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public JSONObject getValue() {
        return value;
    }
}
