package ui.listeners;

/**
 * Told once when a panel (the emoji popup) has closed.
 */
public interface OnActionListener {
    void onAction();
}
