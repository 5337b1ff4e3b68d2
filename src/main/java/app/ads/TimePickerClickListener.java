/*
 * Click listener that captures an activity, a time picker, two time values and two flags at
 * construction. On each click it passes them, with the clicked view, to the static
 * BaseActivityBase.handleTimeSet. All fields are final, so one instance always replays the same
 * values.
 */
package app.ads;

import android.view.View;
import android.widget.TimePicker;

import com.prirara.chat.sms.presentation.core.BaseActivityBase;

public final class TimePickerClickListener
        implements android.view.View.OnClickListener {

    public final BaseActivityBase activity;
    public final TimePicker timePicker;
    public final long time;
    public final boolean flagA;
    public final long time2;
    public final boolean flagB;

    public TimePickerClickListener(BaseActivityBase activity1, TimePicker timePicker1, long time1, boolean flagA1,
                            long time3, boolean flagB1) {
        this.activity = activity1;
        this.timePicker = timePicker1;
        this.time = time1;
        this.flagA = flagA1;
        this.time2 = time3;
        this.flagB = flagB1;
    }

    @Override
    public final void onClick(View view) {
        BaseActivityBase.handleTimeSet(activity, timePicker, time, flagA, time2, flagB, view);
    }
}
