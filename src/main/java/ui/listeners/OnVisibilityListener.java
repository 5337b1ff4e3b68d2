package ui.listeners;

/**
 * Told when the composer's media panel shows or hides.
 */
public interface OnVisibilityListener {

    void onVisibilityChanged(boolean visible);

    /** The panel was hidden. */
    default void onHidden() {
        onVisibilityChanged(false);
    }
}
