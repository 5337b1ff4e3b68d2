// Stand-in for an Instabug SDK internal (obfuscated Z9.j_2): the SDK facade; w() tells whether the
// SDK was built and x() whether it is enabled. Instabug is not served and nothing here builds it,
// so the SDK counts as not built.
package Z9;

public final class j_2 {
    private static volatile boolean built;

    private j_2() {
    }

    public static boolean w() {
        return built;
    }

    public static boolean x() {
        return built;
    }
}
