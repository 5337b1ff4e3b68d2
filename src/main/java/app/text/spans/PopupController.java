/*
 * Builds the whole popup in the constructor and shows it at once, one text row per SIM, so there
 * is no separate show call. With fewer than two SIMs nothing is built and the field stays null,
 * which isShowing and dismiss both check for.
 */
package app.text.spans;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.chat.thread.DismissListener;
import app.utils.RetryLogManager;
import app.utils.SimInfo;

/**
 * The SIM chooser of the composer: when the phone has more than one SIM, a popup at the bottom of
 * the anchor lists them; a tap reports the chosen SIM, and closing the popup is reported too.
 */
public class PopupController {

    private final PopupWindow popupWindow;

    public PopupController(View anchor, DismissListener listener) {
        SimInfo[] sims = RetryLogManager.getInstance().getRetryItems();
        if (sims == null || sims.length < 2) {
            popupWindow = null;
            return;
        }
        Context context = anchor.getContext();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // 16 dp turned into pixels for this screen, e.g. 32 px at density 2, used as padding on
        // every side of each row.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (SimInfo sim : sims) {
            TextView row = new TextView(context);
            row.setText(sim.getName());
            row.setTextColor(Color.BLACK);
            row.setPadding(pad, pad, pad, pad);
            // A pick reports the SIM first and then dismisses; the dismiss listener set below then
            // reports onDismiss as well, so both calls arrive.
            row.setOnClickListener(v -> {
                listener.onResult(sim);
                dismiss();
            });
            list.addView(row);
        }
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Set before the popup is shown, so closing it by any route reaches the listener.
        popupWindow.setOnDismissListener(listener::onDismiss);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
