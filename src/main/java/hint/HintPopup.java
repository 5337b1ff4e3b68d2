package hint;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.TooltipCompat;

/**
 * A hint for a control: its text shows as the control's tooltip (on long press or hover).
 */
public class HintPopup {

    private String text;

    public HintPopup(Context context) {
    }

    public HintPopup setText(String text) {
        this.text = text;
        return this;
    }

    /** Attaches the hint to the anchor. */
    public HintPopup setAnchor(View anchor) {
        if (anchor != null) {
            TooltipCompat.setTooltipText(anchor, text);
            anchor.setContentDescription(text);
        }
        return this;
    }
}
