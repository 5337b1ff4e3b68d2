package ui.listeners;

/**
 * Told which media panel (emoji, sticker or GIF) the composer's panel tabs selected.
 */
public interface OnPanelSelectListener {

    enum PanelType {
        EMOJI,
        STICKER,
        GIF
    }

    void onPanelSelected(PanelType type);
}
