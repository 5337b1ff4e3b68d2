package listeners;

/**
 * Told when the soft keyboard opens or closes.
 */
public interface OnKeyboardChangeListener {
    void onKeyboardChanged(boolean visible);
}
