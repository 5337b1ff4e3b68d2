package ui.utils;

import android.content.Context;
import android.view.View;

/**
 * Shows a view in one of two states: 0 normal, 1 set back (dimmed and not clickable), as the
 * attachment grid's date headers are while a selection is active.
 */
public final class ViewUtilsNew {

    private ViewUtilsNew() {
    }

    public static void applyViewState(Context context, View view, int state) {
        boolean active = state == 0;
        view.setEnabled(active);
        view.setAlpha(active ? 1f : 0.5f);
    }
}
