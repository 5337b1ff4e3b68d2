// Stand-in for an Instabug SDK internal (obfuscated k9.f_2): crash reporting. r() switches it on
// or off, m() hands over a non-fatal report, which is written to the log while reporting is on.
// Instabug is not served.
package k9;

import android.util.Log;

import Z9.c_2;

public final class f_2 {
    private static volatile c_2 state = c_2.ENABLED;

    private f_2() {
    }

    public static void r(c_2 newState) {
        state = newState;
    }

    public static void m(p9.b_2 report) {
        if (state == c_2.ENABLED && report != null) {
            Log.w("CrashReporting", "non-fatal: " + report);
        }
    }
}
