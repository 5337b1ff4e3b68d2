// Stand-in for an Instabug SDK internal (obfuscated p9.b_2): the non-fatal exception model that
// crash reporting (k9.f_2.m) is handed. It only carries the throwable; built with a_2 (its
// builder), a() builds. Instabug is not served.
package p9;

public final class b_2 {
    private final Throwable throwable;

    private b_2(Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    /** Names the throwable, so a logged report says what failed. */
    @Override
    public String toString() {
        return String.valueOf(throwable);
    }

    public static final class a_2 {
        private final Throwable throwable;

        public a_2(Throwable throwable) {
            this.throwable = throwable;
        }

        public b_2 a() {
            return new b_2(throwable);
        }
    }
}
