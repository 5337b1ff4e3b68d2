/*
 * Wraps a Throwable in a Failure, which Result.isFailure recognizes by its type and
 * Result.exceptionOrNull unwraps.
 */
package app.core;

/**
 * Failed outcomes for Result.
 */
public final class ResultFailures {
    private ResultFailures() {
    }

    public static Object createFailure(Throwable exception) {
        return new Failure(exception);
    }

    static final class Failure {
        final Throwable exception;

        Failure(Throwable exception) {
            this.exception = exception;
        }
    }
}
