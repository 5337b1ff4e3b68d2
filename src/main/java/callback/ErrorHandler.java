package callback;

/**
 * Receives an error for the view: the prompt to show and the throwable behind it.
 */
public interface ErrorHandler {
    void onError(Object prompt, Object throwable);
}
