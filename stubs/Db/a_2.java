// Stand-in for an Instabug SDK internal (obfuscated Db.a_2): the SDK's store of user attributes,
// each key with its type (1 marks one the SDK keeps for itself); d() gives a key's type, a()
// removes a key. Instabug is not served.
package Db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class a_2 {
    private static final Map<String, Integer> types = new ConcurrentHashMap<>();

    private a_2() {
    }

    public static int d(String key) {
        Integer type = key == null ? null : types.get(key);
        return type == null ? 0 : type;
    }

    public static void a(String key) {
        if (key != null) {
            types.remove(key);
        }
    }
}
