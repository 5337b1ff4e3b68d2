package ui.listeners;

/**
 * Told when a panel (the emoji panel) opens; the flag says whether it opened in place of the
 * soft keyboard.
 */
public interface OnToggleListener {
    void onToggle(boolean toggled);
}
