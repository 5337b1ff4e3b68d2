package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/**
 * Listens for time, time zone and time tick broadcasts and notifies the listener
 * when the day-time state reported by SunTimes changes.
 */
public class TimeChangeReceiver {

    private IntentFilter intentFilter;

    private BroadcastReceiver receiver;

    private SunTimes clock;

    private boolean lastState;

    private TimeChangeListener listener;

    public interface TimeChangeListener {
        void onTimeChanged();
    }

    public TimeChangeReceiver(SunTimes clock, TimeChangeListener listener) {
        this.clock = clock;
        // Seed cached state from the SunTimes instance
        this.lastState = clock.isDaytime();
        this.listener = listener;
    }

    /**
     * Unregister the broadcast receiver for time related events.
     */
    public void unregister(Context context) {
        // Unregister broadcast for Timezone change and Time Change
        if (receiver != null) {
            // Clearing the field makes a repeated unregister a no-op instead of an error from the
            // context.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    void notifyIfChanged() {
        boolean current = clock.isDaytime();
        // The listener fires only when the day-time state flips, not on every broadcast.
        if (current != lastState) {
            lastState = current;
            if (listener != null) {
                listener.onTimeChanged();
            }
        }
    }

    /**
     * Returns the night mode the time calls for, 2 (dark) at night and 1 by day, updating the
     * cached state.
     */
    public int getStateCode() {
        boolean state = clock.isDaytime();
        // Updating the cache here means a flip first seen through this call will not trigger the
        // listener on the next broadcast.
        lastState = state;
        return state ? 1 : 2;
    }

    /**
     * Returns the offset reported by SunTimes, or 0 without a clock.
     */
    public long getClockOffset() {
        return clock != null ? clock.getOffsetMillis() : 0L;
    }

    /**
     * Recalculates SunTimes and schedules its next update.
     */
    public void refresh() {
        if (clock != null) {
            clock.recalculate();
            clock.scheduleNext();
        }
    }

    /**
     * Registers the receiver for time, time zone and time tick broadcasts.
     *
     */
    public void register(Context context) {

        // Ensure only one receiver is active per instance
        unregister(context);

        // Prepare the receiver if not created yet
        if (receiver == null) {
            // Always reached, because unregister above has just cleared the field.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(@NonNull Context ctx, @NonNull Intent intent) {

                    // Notify the listener if the day-time state changed
                    notifyIfChanged();
                }
            };
        }

        // Prepare the intent filter if not created yet
        if (intentFilter == null) {
            // Built once and reused by later register calls.
            intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
        }
        // TIME_TICK reaches only receivers registered at runtime, like this one, about once a
        // minute.
        ContextCompat.registerReceiver(context, receiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
    }
}
