// Stand-in for an Instabug SDK internal (obfuscated Sc.a_2): the SDK's settings, reached through
// F(); u0() tells whether session-end work runs synchronously. Instabug is not served.
package Sc;

public final class a_2 {
    private static final a_2 instance = new a_2();
    private volatile boolean synchronousSessionEnd;

    private a_2() {
    }

    public static a_2 F() {
        return instance;
    }

    public boolean u0() {
        return synchronousSessionEnd;
    }
}
