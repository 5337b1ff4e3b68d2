package app.core;

/**
 * The outcome of a step that may throw, as Java code reads Kotlin's Result: a success is the value
 * itself, a failure the object ResultFailures.createFailure made.
 */
public final class Result {
    public static final Companion INSTANCE = new Companion();

    private Result() {
    }

    /** The companion that decompiled Kotlin code reads before building a result. */
    public static final class Companion {
        private Companion() {
        }
    }

    public static Object of(Object value) {
        return value;
    }

    public static boolean isFailure(Object result) {
        return result instanceof ResultFailures.Failure;
    }

    public static Throwable exceptionOrNull(Object result) {
        return isFailure(result) ? ((ResultFailures.Failure) result).exception : null;
    }
}
