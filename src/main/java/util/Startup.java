package util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Steps a feedback screen takes around its start and its exit.
 */
public final class Startup {

    private Startup() {
    }

    /**
     * Closes the soft keyboard that a text answer may have left open, so it does not stay on
     * screen after the fragment is gone.
     */
    public static void prepareForExit(Activity activity) {
        View focus = activity.getCurrentFocus();
        View target = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }
}
