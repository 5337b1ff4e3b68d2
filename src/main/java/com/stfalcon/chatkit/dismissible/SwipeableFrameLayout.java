/*
 * Tracks one gesture at a time in shared fields: onInterceptTouchEvent records the down point and
 * watches moves until a mostly vertical drag passes the touch slop, then claims the gesture, and
 * onTouchEvent routes the rest of it to whichever dismissal is bound. The two setters are
 * exclusive: each clears the other's state, so at most one route is active. With neither bound,
 * both touch methods fall back to plain FrameLayout behaviour.
 */
package com.stfalcon.chatkit.dismissible;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.swipe.DismissTouchListener;
import app.swipe.ElasticDismisser;

/**
 * The media viewer's root: takes over vertical drags from its children and hands them either to
 * an ElasticDismisser, which moves the bound view, or to a DismissTouchListener. Horizontal drags
 * stay with the children, so the pager still swipes between pages.
 */
public class SwipeableFrameLayout extends FrameLayout {

    /**
     * Scaled touch slop for this device, in pixels; vertical movement must exceed it before a drag
     * is claimed.
     */
    private final int touchSlop;
    private ElasticDismisser elasticDismisser;
    private View dismissTarget;
    private DismissTouchListener dismissListener;
    /**
     * Down position in raw screen coordinates, which stay fixed even when this layout or the
     * target is translated during the drag.
     */
    private float downX;
    private float downY;
    /**
     * True from the move that claims the gesture until its UP or CANCEL; onTouchEvent acts only
     * while it is set.
     */
    private boolean dragging;

    public SwipeableFrameLayout(Context context) {
        this(context, null);
    }

    public SwipeableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Binds elastic dismissal to a view; replaces any earlier binding or touch listener. */
    public void setElasticDismisser(ElasticDismisser dismisser, View target) {
        elasticDismisser = dismisser;
        dismissTarget = target;
        dismissListener = null;
    }

    /** Hands vertical drags to a DismissTouchListener that moves this layout. */
    public void setmElasticDismissListener(DismissTouchListener listener) {
        dismissListener = listener;
        elasticDismisser = null;
        dismissTarget = null;
        listener.attachTo(this);
    }

    /**
     * Elastic mode needs both the dismisser and its target view; listener mode needs only the
     * listener.
     */
    private boolean hasDismissal() {
        return (elasticDismisser != null && dismissTarget != null) || dismissListener != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!hasDismissal()) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                // The listener is given DOWN here because the gesture is claimed only on a later
                // MOVE, so onTouchEvent never receives this DOWN.
                if (dismissListener != null) {
                    dismissListener.onTouch(this, ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getRawX() - downX);
                float dy = Math.abs(ev.getRawY() - downY);
                // Example: slop 24, dy 30, dx 10 claims the drag; dy 30, dx 40 leaves it with the
                // children, so the pager keeps horizontal swipes.
                if (dy > touchSlop && dy > dx) {
                    dragging = true;
                    // Returning true makes the framework cancel the child's touch and send the
                    // remaining events to onTouchEvent.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        if (dismissListener != null) {
            dismissListener.onTouch(this, ev);
        } else {
            // Signed offset from the down point: down at y 500 and now at 620 gives 120, a
            // downward pull.
            float dy = ev.getRawY() - downY;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    elasticDismisser.onDrag(dismissTarget, dy);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    elasticDismisser.onRelease(dismissTarget, dy);
                    break;
            }
        }
        // Reset so the next gesture has to pass the slop check again.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return true;
    }
}
