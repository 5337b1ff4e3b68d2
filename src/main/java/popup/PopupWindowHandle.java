package popup;

import android.widget.PopupWindow;

/**
 * A popup that is showing, which its owner can dismiss.
 */
public class PopupWindowHandle {

    /** Where the popup sits on the screen. */
    public enum Position {
        TOP,
        BOTTOM
    }

    private final PopupWindow window;

    PopupWindowHandle(PopupWindow window) {
        this.window = window;
    }

    public void dismiss() {
        if (window.isShowing()) {
            window.dismiss();
        }
    }
}
