// Stand-in for an Instabug SDK internal (obfuscated de.a_2): the SDK's service locator, whose
// a_10.y() gives the terminations configuration. Instabug is not served.
package de;

public final class a_2 {
    public static final a_2 a_10 = new a_2();

    private final TerminationsConfig terminationsConfig = new TerminationsConfig();

    private a_2() {
    }

    public TerminationsConfig y() {
        return terminationsConfig;
    }

    public static final class TerminationsConfig {
        private volatile boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
