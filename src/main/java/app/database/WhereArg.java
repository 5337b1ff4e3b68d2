package app.database;

/**
 * A value bound to a "?" of a query, and whether it is bound as text (else as a number).
 */
public final class WhereArg {
    private final String value;
    private final boolean isString;

    public WhereArg(String value, boolean isString) {
        this.value = value;
        this.isString = isString;
    }

    public String getValue() {
        return value;
    }

    public boolean isString() {
        return isString;
    }
}
