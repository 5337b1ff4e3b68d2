/*
 * Wraps whatever content the sheet is given in a vertical column and puts its single
 * ActionBottomBar underneath.
 */
package previewsheet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.prirara.chat.sms.presentation.chat.view.ActionBottomBar;

/**
 * The attachment sheet's dialog: the sheet's content with an ActionBottomBar below it, collapsed
 * until a selection shows it.
 */
public class PreviewBottomSheet extends BottomSheetDialog {

    private final ActionBottomBar bottomBar;

    public PreviewBottomSheet(Context context, int theme) {
        super(context, theme);
        // The bar is made once, so getBottomBar and setListener always reach the same instance.
        bottomBar = new ActionBottomBar(getContext(), null);
    }

    @Override
    public void setContentView(View view) {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        // Zero height with weight 1 gives the content all the height the bar does not take.
        column.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // Height 0 and no weight, so the bar takes no space under these layout params.
        column.addView(bottomBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        super.setContentView(column);
    }

    public ActionBottomBar getBottomBar() {
        return bottomBar;
    }

    public void setListener(ActionBottomBar.Listener listener) {
        // Listeners are added, not replaced: calling this again registers one more.
        bottomBar.addListener(listener);
    }
}
