// Stand-in for an Instabug SDK internal (obfuscated Yb.p_2): a user attribute, b() its key and e()
// its value. Instabug is not served.
package Yb;

public final class p_2 {
    private final String key;
    private final String value;

    public p_2(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String b() {
        return key;
    }

    public String e() {
        return value;
    }
}
