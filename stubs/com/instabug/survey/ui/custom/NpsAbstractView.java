// Stand-in for Instabug's com.instabug.survey.ui.custom.NpsAbstractView: the eleven scores 0 to 10
// of a net promoter question in a row; a tap picks one and tells the listener (a_2). Instabug is
// not served.
package com.instabug.survey.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public abstract class NpsAbstractView extends View {
    private static final int SCORES = 11;

    public interface a_2 {
        void onScoreSelected(int score);
    }

    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int score = -1;
    private a_2 listener;

    public NpsAbstractView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellPaint.setColor(Color.parseColor("#E0E0E0"));
        selectedPaint.setColor(Color.parseColor("#1D82DC"));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        setClickable(true);
    }

    public void setOnSelectionListener(a_2 listener) {
        this.listener = listener;
    }

    /**
     * -1 while no score is picked.
     */
    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cell = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(cell * SCORES, widthMeasureSpec), resolveSize(cell, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) SCORES;
        for (int i = 0; i < SCORES; i++) {
            canvas.drawRect(cell * i + 1, 1, cell * (i + 1) - 1, getHeight() - 1, i == score ? selectedPaint : cellPaint);
            textPaint.setColor(i == score ? Color.WHITE : Color.BLACK);
            canvas.drawText(String.valueOf(i), cell * i + cell / 2, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            int picked = (int) (event.getX() / (getWidth() / (float) SCORES));
            setScore(Math.max(0, Math.min(SCORES - 1, picked)));
            performClick();
            if (listener != null) {
                listener.onScoreSelected(score);
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
