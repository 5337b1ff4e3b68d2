// Stand-in for an Instabug SDK internal (obfuscated wb.c_2): the SDK's limits; Y() is the longest
// key or value a user attribute may have. Instabug is not served.
package wb;

public final class c_2 {
    private static volatile int userAttributeMaxLength = 1000;

    private c_2() {
    }

    public static int Y() {
        return userAttributeMaxLength;
    }
}
