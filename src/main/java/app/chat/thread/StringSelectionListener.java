package app.chat.thread;

/**
 * Single-method callback; showPicker in ChatPresenterContract takes one.
 */
public interface StringSelectionListener {
    void onSelected(String item);
}
