/*
 * Small replacement for the toggle library (com.github.angads25:toggle, not served): a switch drawn
 * as a rounded track with a round thumb, showing the on or off label on the free side. The track
 * takes colorOn when on and a grey when off; scaleFactor scales its size.
 */
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LabeledSwitch extends ToggleableView {
    private static final int OFF_COLOR = Color.rgb(0xBD, 0xBD, 0xBD);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private String labelOn = "ON";
    private String labelOff = "OFF";
    private int colorOn = Color.rgb(0x3F, 0x51, 0xB5);
    private float scaleFactor = 1f;

    public LabeledSwitch(Context context) {
        super(context);
        setClickable(true);
    }

    /**
     * Reads none of the toggle library's XML attributes such as textOn or colorOn, which the
     * library applies here, so these must be set through the setters.
     */
    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setLabelOn(String labelOn) {
        this.labelOn = labelOn;
        invalidate();
    }

    public void setLabelOff(String labelOff) {
        this.labelOff = labelOff;
        invalidate();
    }

    public void setColorOn(int colorOn) {
        this.colorOn = colorOn;
        invalidate();
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = (int) (72 * density * scaleFactor);
        int height = (int) (32 * density * scaleFactor);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2f;
        track.set(0, 0, w, h);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isOn ? colorOn : OFF_COLOR);
        canvas.drawRoundRect(track, radius, radius, paint);

        float thumbX = isOn ? w - radius : radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(thumbX, radius, radius * 0.8f, paint);

        paint.setTextSize(h * 0.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        String label = isOn ? labelOn : labelOff;
        float textX = isOn ? (w - h) / 2f : h + (w - h) / 2f;
        float textY = radius - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(label == null ? "" : label, textX, textY, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Flips at once on release with no thumb animation, where the toggle library animates the
        // thumb across the track.
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
            performClick();
            return true;
        }
        return event.getAction() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
    }
}
