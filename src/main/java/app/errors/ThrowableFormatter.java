package app.errors;

/**
 * Builds the text reported for a caught error: the caller's message, then the error's class and
 * message.
 */
public final class ThrowableFormatter {

    private ThrowableFormatter() {
    }

    public static String format(String message, Throwable error) {
        if (error == null) {
            return message;
        }
        String detail = error.getClass().getName() + (error.getMessage() != null ? ": " + error.getMessage() : "");
        return message == null || message.isEmpty() ? detail : message + ". " + detail;
    }
}
