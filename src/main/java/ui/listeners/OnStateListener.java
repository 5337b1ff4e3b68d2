package ui.listeners;

/**
 * Told which way a list moves: true towards its end, false back towards its start.
 */
public interface OnStateListener {
    void onStateChanged(boolean state);
}
