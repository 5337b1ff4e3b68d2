package com.prirara.chat.sms.presentation.messenger;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;

/**
 * The wrapper of an ad row. It notes where the last touch on an ad went down, relative to the row,
 * so that the ad click that follows can be reported with it (AdTracker.onAdClick).
 */
public class AdRelativeLayout extends RelativeLayout {

    private static volatile JsonObject clickExtra;

    public AdRelativeLayout(Context context) {
        super(context);
    }

    public AdRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The last touch on an ad row (x, y, width, height in pixels and its uptime), or null when no
     * ad row has been touched.
     */
    public static JsonObject getClickExtra() {
        return clickExtra;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            JsonObject extra = new JsonObject();
            extra.addProperty("x", (int) event.getX());
            extra.addProperty("y", (int) event.getY());
            extra.addProperty("width", getWidth());
            extra.addProperty("height", getHeight());
            extra.addProperty("time", SystemClock.uptimeMillis());
            clickExtra = extra;
        }
        return super.onInterceptTouchEvent(event);
    }
}
