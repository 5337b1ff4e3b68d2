/*
 * Checks user attribute keys and values against a shared character limit and builds two ValueChain
 * steps for attribute maps. isWithinLengthLimit is the common check, used for a single attribute
 * and for each map entry.
 */
package app.attributes;

import Yb.p_2;

import common.InstabugLogger;

import java.util.HashMap;
import java.util.Map;

public abstract class UserAttributesUtils {
    public static boolean isAttributeValid(p_2 attribute) {
        return isWithinLengthLimit(attribute.b(), attribute.e());
    }

    /**
     * Both lengths must be at most the limit read from wb.c_2.Y() on each call; with a limit of
     * 100, a 5-character key with a 101-character value fails. A null key or value throws.
     */
    public static boolean isWithinLengthLimit(String key, String value) {
        int maxLength = wb.c_2.Y();
        boolean isValid = key.length() <= maxLength && value.length() <= maxLength;
        if (!isValid) {
            InstabugLogger.w("IBG-Core", "Some user attributes weren't added. Max allowed user attributes characters limit is reached. Please note that you can add user attributes (key, value) with characters count up to " + maxLength + " characters.");
        }
        return isValid;
    }

    public static ed.a_2 filterValidAttributes() {
        return new ed.a_2() {
            public HashMap<String, String> filter(HashMap<String, String> value) {
                HashMap<String, String> validAttributes = new HashMap<>();
                // A null map yields an empty map rather than null, and the input map is not
                // changed.
                if (value != null) {
                    for (Map.Entry<String, String> attribute : value.entrySet()) {
                        // Entries whose key makes Db.a_2.d return 1 are skipped before the length
                        // check runs.
                        if (Db.a_2.d((String) attribute.getKey()) != 1 && UserAttributesUtils.isWithinLengthLimit((String) attribute.getKey(), (String) attribute.getValue())) {
                            validAttributes.put((String) attribute.getKey(), (String) attribute.getValue());
                        }
                    }
                }
                return validAttributes;
            }

            @Override
            public Object apply(Object obj) {
                return filter((HashMap) obj);
            }
        };
    }

    public static fd.a_2 getKeyRemovalCallback() {
        return new fd.a_2() {
            public void removeKeys(HashMap<String, String> keys) {
                // A null map is ignored; each key is handed to Db.a_2.a and the values are unused.
                if (keys != null) {
                    for (Map.Entry<String, String> key : keys.entrySet()) {
                        Db.a_2.a(key.getKey());
                    }
                }
            }

            @Override
            public void apply(Object obj) {
                removeKeys((HashMap) obj);
            }
        };
    }
}
