package app.utils;

/**
 * An error that did not crash the app, reported to crash reporting with the stack and cause of
 * the one it describes.
 */
public class NonFatalThrowable extends Throwable {
    public NonFatalThrowable(String message) {
        super(message);
    }
}
