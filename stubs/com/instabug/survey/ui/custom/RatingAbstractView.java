// Stand-in for Instabug's com.instabug.survey.ui.custom.RatingAbstractView: a row of five stars;
// a tap sets the rating (1 to 5) and tells the listener. Instabug is not served.
package com.instabug.survey.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RatingAbstractView extends View {
    private static final int STARS = 5;

    public interface OnRatingChangedListener {
        void onRatingChanged(RatingAbstractView view, float rating, boolean fromUser);
    }

    private final Paint filled = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rating;
    private OnRatingChangedListener listener;

    public RatingAbstractView(Context context) {
        this(context, null);
    }

    public RatingAbstractView(Context context, AttributeSet attrs) {
        super(context, attrs);
        filled.setColor(Color.parseColor("#FFB300"));
        empty.setColor(Color.parseColor("#BDBDBD"));
        setClickable(true);
    }

    public void setOnRatingChangedListener(OnRatingChangedListener listener) {
        this.listener = listener;
    }

    public float getRating() {
        return rating;
    }

    /**
     * Shows the rating; the listener hears of it only when notify is set.
     */
    public void setRating(float rating, boolean notify) {
        this.rating = Math.max(0, Math.min(STARS, rating));
        invalidate();
        if (notify && listener != null) {
            listener.onRatingChanged(this, this.rating, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cell = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(cell * STARS, widthMeasureSpec), resolveSize(cell, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) STARS;
        float radius = Math.min(cell, getHeight()) * 0.4f;
        for (int i = 0; i < STARS; i++) {
            // Each star is drawn as a plain filled or grey circle in this stub, not as the star
            // shape of Instabug's view.
            canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, radius, i < rating ? filled : empty);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            float value = (float) Math.ceil(event.getX() / (getWidth() / (float) STARS));
            rating = Math.max(1, Math.min(STARS, value));
            invalidate();
            performClick();
            if (listener != null) {
                listener.onRatingChanged(this, rating, true);
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
