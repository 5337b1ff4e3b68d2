package controls;

import android.widget.TextView;
import android.widget.TimePicker;

import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.github.angads25.toggle.widget.ToggleableView;
import com.prirara.chat.sms.presentation.core.BaseActivityBase;

/**
 * The schedule picker's switch listener. Holds the values given at construction, so every flip
 * hands the same label, side, picker and stored time to the activity, with the new state.
 */
public final class ScheduleToggleListener implements OnToggledListener {

    public final BaseActivityBase activity;
    public final TextView label;
    public final boolean selectingStart;
    public final TimePicker picker;
    public final int[] currentTime;

    public ScheduleToggleListener(BaseActivityBase activity, TextView label, boolean selectingStart,
                                  TimePicker picker, int[] currentTime) {
        this.activity = activity;
        this.label = label;
        this.selectingStart = selectingStart;
        this.picker = picker;
        this.currentTime = currentTime;
    }

    @Override
    public void onSwitched(ToggleableView toggleableView, boolean isOn) {
        BaseActivityBase.applyScheduleToggle(activity, label, selectingStart, picker, currentTime,
                toggleableView, isOn);
    }
}
