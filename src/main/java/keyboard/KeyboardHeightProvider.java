package keyboard;

/**
 * Remembers how tall the soft keyboard was seen to be, for each orientation, so panels that take
 * the keyboard's place (emoji, attachments) can use the same height.
 */
public final class KeyboardHeightProvider {

    private static final KeyboardHeightProvider INSTANCE = new KeyboardHeightProvider();

    private int portraitHeight;
    private int landscapeHeight;
    private boolean landscape;

    private KeyboardHeightProvider() {
    }

    public static KeyboardHeightProvider getInstance() {
        return INSTANCE;
    }

    /** The height for the orientation seen last. */
    public int getKeyboardHeight() {
        return landscape ? landscapeHeight : portraitHeight;
    }

    public int getPortraitHeight() {
        return portraitHeight;
    }

    public int getLandscapeHeight() {
        return landscapeHeight;
    }

    /**
     * The content shrank by heightDiff pixels (the keyboard opened; negative when it closed). Only
     * openings are recorded.
     */
    public void onHeightChanged(int heightDiff, boolean landscape) {
        this.landscape = landscape;
        if (heightDiff > 0) {
            if (landscape) {
                landscapeHeight = heightDiff;
            } else {
                portraitHeight = heightDiff;
            }
        }
    }
}
