package app.termination;

/**
 * Pairs the type name "termination" with an enabled check from TerminationEnabledProvider.
 */
public final class TerminationHandler implements Z8.a_2.a_3 {
    private final fj.a_2 enabledCheck = TerminationEnabledProvider.INSTANCE;
    private final String typeName = "termination";

    @Override
    public fj.a_2 a() {
        return this.enabledCheck;
    }

    @Override
    public String b() {
        return this.typeName;
    }
}
