/*
 * Singleton no-argument function returning the current isEnabled() of de.a_2.a_10.y(), read anew
 * on each call rather than cached.
 */
package app.termination;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class TerminationEnabledProvider extends Lambda implements Function0 {
    public static final TerminationEnabledProvider INSTANCE = new TerminationEnabledProvider();

    TerminationEnabledProvider() {
        super(0);
    }

    @Override
    public final Boolean invoke() {
        return Boolean.valueOf(de.a_2.a_10.y().isEnabled());
    }
}
