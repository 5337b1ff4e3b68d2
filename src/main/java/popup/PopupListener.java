package popup;

/**
 * Told what happened to a popup: dismissed, closed with its close button, or one of its two
 * actions picked.
 */
public interface PopupListener {
    void onCancel(PopupWindowHandle popup);

    void onClose(PopupWindowHandle popup);

    void onPrimaryAction(PopupWindowHandle popup);

    void onSecondaryAction(PopupWindowHandle popup);
}
