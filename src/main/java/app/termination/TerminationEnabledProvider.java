package app.termination;

import gj.o_2;

final class TerminationEnabledProvider extends o_2 implements fj.a_2 {
    public static final TerminationEnabledProvider INSTANCE = new TerminationEnabledProvider();

    TerminationEnabledProvider() {
        super(0);
    }

    /**
     * Evaluated on each call, so it reflects the current enabled state rather than a cached value.
     */
    @Override
    public final Boolean b() {
        return Boolean.valueOf(de.a_2.a_10.y().isEnabled());
    }
}
