/*
 * Supplies the Z8.a_2.a_3 contract with the shared enabled check from TerminationEnabledProvider
 * and the fixed type name "termination".
 */
package app.termination;

import kotlin.jvm.functions.Function0;

public final class TerminationHandler implements Z8.a_2.a_3 {
    private final Function0 enabledCheck = TerminationEnabledProvider.INSTANCE;
    private final String typeName = "termination";

    @Override
    public Function0 a() {
        return this.enabledCheck;
    }

    @Override
    public String b() {
        return this.typeName;
    }
}
