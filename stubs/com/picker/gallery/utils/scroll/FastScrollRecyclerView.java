// Stand-in for com.picker.gallery.utils.scroll.FastScrollRecyclerView of the gallery-picker library
// the code was built with (not served by any registry): a RecyclerView with a draggable scroll
// thumb at its right edge; while the thumb is dragged, the section name that a SectionedAdapter
// gives for the first visible position is drawn in a bubble beside it.
package com.picker.gallery.utils.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FastScrollRecyclerView extends RecyclerView {

    /** An adapter that names the section of a position, for example its date. */
    public interface SectionedAdapter {
        String getSectionName(int position);
    }

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumb = new RectF();
    private final float density;
    private boolean dragging;

    public FastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        thumbPaint.setColor(Color.GRAY);
        bubblePaint.setColor(Color.DKGRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private boolean canScroll() {
        return computeVerticalScrollRange() > computeVerticalScrollExtent();
    }

    private void updateThumb() {
        float width = 8 * density;
        float height = 48 * density;
        int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        float fraction = range <= 0 ? 0f : computeVerticalScrollOffset() / (float) range;
        float top = fraction * (getHeight() - height);
        thumb.set(getWidth() - width, top, getWidth(), top + height);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!canScroll()) {
            return;
        }
        updateThumb();
        canvas.drawRoundRect(thumb, thumb.width() / 2, thumb.width() / 2, thumbPaint);
        String section = dragging ? currentSection() : null;
        if (section != null && !section.isEmpty()) {
            float textWidth = textPaint.measureText(section);
            float pad = 12 * density;
            RectF bubble = new RectF(thumb.left - textWidth - 3 * pad, thumb.centerY() - 2 * pad,
                    thumb.left - pad, thumb.centerY() + 2 * pad);
            canvas.drawRoundRect(bubble, pad, pad, bubblePaint);
            canvas.drawText(section, bubble.centerX(), bubble.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    private String currentSection() {
        Adapter<?> adapter = getAdapter();
        LayoutManager lm = getLayoutManager();
        if (!(adapter instanceof SectionedAdapter) || !(lm instanceof LinearLayoutManager)) {
            return null;
        }
        int position = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        if (position == NO_POSITION || position >= adapter.getItemCount()) {
            return null;
        }
        return ((SectionedAdapter) adapter).getSectionName(position);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && canScroll()) {
            updateThumb();
            // The touch area is a little wider than the thumb itself.
            if (e.getX() >= thumb.left - 16 * density && e.getY() >= thumb.top && e.getY() <= thumb.bottom) {
                dragging = true;
                return true;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!dragging) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                scrollToFraction(e.getY() / Math.max(1, getHeight()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        invalidate();
        return true;
    }

    private void scrollToFraction(float fraction) {
        Adapter<?> adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        float clamped = Math.max(0f, Math.min(1f, fraction));
        int position = Math.round(clamped * (adapter.getItemCount() - 1));
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
    }
}
