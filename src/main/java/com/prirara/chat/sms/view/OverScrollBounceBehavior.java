/*
 * Drives horizontal over-scroll for a CoordinatorLayout child. Nested horizontal scroll steps move
 * the scrolling target by setting its translationX, and BounceCallback hears about each offset and
 * about the release. onStartNestedScroll starts a drag, onNestedScroll updates overScrollOffset
 * and the translation, and onStopNestedScroll either hands off to the callback or animates back to
 * zero within 500 ms. Pulls to the left are damped and report whether a snap is pending; drags to
 * the right record a speed that, on release, decides between animateBack and returning to zero.
 */
package com.prirara.chat.sms.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import app.core.Utils;

public class OverScrollBounceBehavior extends CoordinatorLayout.Behavior
{
    /**
     * Static, so every instance shares it; it is set to the current time when a nested scroll
     * starts and on each nested scroll step.
     */
    public static long lastScrollTimeMillis;
    private BounceCallback callback;
    /**
     * Set whenever the offset moves; a hard pull clears it, so the delayed check in onNestedScroll
     * can tell whether the offset moved during the next 300 ms.
     */
    private boolean isOffsetChanging;
    private boolean isDragging;
    /**
     * Holds the last answer from onOverScroll; on release with a negative translation, it chooses
     * between onSnapBack and cancel.
     */
    private boolean hasPendingSnap;
    private Runnable bounceRunnable;
    private long lastTranslationX = 0;
    private long lastEventTime = 0;
    private double scrollVelocity = 0f;
    /**
     * True while the last step moved the target right to a non-negative offset; on release it
     * selects the animateBack check.
     */
    private boolean scrollingBack;

    // This represents the amount of offset we have applied
    private int overScrollOffset;

    public OverScrollBounceBehavior()
    {
    }

    public OverScrollBounceBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private void updateVelocity(View target)
    {
        long now = System.currentTimeMillis();
        long diff = now - lastEventTime;
        // Speed in pixels per millisecond since the previous call or since the scroll start;
        // moving 40 px in 20 ms gives 2.0. The stored translation is cut to whole pixels.
        scrollVelocity = (double) Math.abs((long) (target.getTranslationX() - lastTranslationX)) / diff;
        lastEventTime = now;
        lastTranslationX = (long) target.getTranslationX();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes, int type)
    {
        // Accepts every nested scroll, whatever its axes, and starts each drag from offset 0.
        overScrollOffset = 0;
        isDragging = true;
        lastEventTime = System.currentTimeMillis();
        lastScrollTimeMillis = System.currentTimeMillis();
        return true;
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int type)
    {
        // A stop with no drag in progress does nothing, so a repeated stop is ignored.
        if(!isDragging) return;

        isOffsetChanging = true;
        isDragging = false;
        // The default duration is one millisecond per pixel of translation, so 320 px gives 320
        // ms; the cap below limits it to 500.
        long duration = (long) Math.abs(target.getTranslationX());
        boolean left = target.getTranslationX() < 0;

        if(callback != null)
        {
            callback.onRelease();
            if(left)
            {
                // A pending snap moves the target to zero at once and lets the callback handle the
                // snap.
                if(hasPendingSnap)
                {
                    animateToZero(target, 0);
                    callback.onSnapBack();
                    hasPendingSnap = false;
                    return;
                }
                else
                {
                    callback.cancel();
                }
            }
            else
            {
                // Back
                if(scrollingBack)
                {
                    float startDiff = Math.abs(target.getTranslationX());
                    float finalDiff = Math.abs(coordinatorLayout.getWidth() - target.getX());
                    // This is the time to reach the parent's right edge at the current speed, or
                    // 500 ms when the speed is zero.
                    duration = (long) (scrollVelocity != 0 ? finalDiff / scrollVelocity : 500);
                    if(duration > 500) duration = 500;

                    // Hands off to animateBack when the drag covered more than half of
                    // getScreenSize or moved faster than 1 px/ms. For example, 600 px left at 2
                    // px/ms gives 300 ms, and since 2 > 1 this calls animateBack(300).
                    if(startDiff > Utils.getScreenSize(target.getContext()) / 2f || scrollVelocity > 1)
                    {
                        callback.animateBack(duration);
                        scrollingBack = false;
                        return;
                    }
                }
                else
                {
                    // This is the time to return to zero at the current speed, limited to 500 ms
                    // by the shared cap below.
                    float finalDiff = Math.abs(target.getX());
                    duration = (long) (scrollVelocity != 0 ? finalDiff / scrollVelocity : 500);
                }
            }
        }

        // Reached with no callback, after a cancelled left pull, or after a right drag that was
        // too short and too slow; each of these animates the translation back to zero.
        if(duration > 500) duration = 500;
        scrollingBack = false;
        animateToZero(target, duration);
    }

    public void animateToZero(View child, long duration)
    {
        // A duration of 0 moves the view at once, as onNestedScroll does for every step.
        ViewCompat.animate(child).translationX(0).setDuration(duration).start();
    }

    public ViewGroup getParentViewGroup(ViewGroup viewGroup)
    {
        // Returns null for null input or for a parent that is not a ViewGroup, which ends the walk
        // in onInterceptTouchEvent.
        if(viewGroup == null) return null;

        ViewParent parentView = viewGroup.getParent();
        if(parentView instanceof ViewGroup) return (ViewGroup) parentView;
        return null;
    }

    public void setCallback(BounceCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout coordinatorLayout, View child, MotionEvent ev)
    {
        // On each intercepted event, walks up from the CoordinatorLayout to the first ViewPager
        // ancestor and asks it not to intercept; the result still comes from the base behavior.
        ViewGroup parent = getParentViewGroup(coordinatorLayout);

        while(parent != null)
        {
            if(parent instanceof ViewPager)
            {
                parent.requestDisallowInterceptTouchEvent(true);
                break;
            }
            parent = getParentViewGroup(parent);
        }

        return super.onInterceptTouchEvent(coordinatorLayout, child, ev);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed,
            int dxUnconsumed, int dyUnconsumed, int type)
    {
        lastScrollTimeMillis = System.currentTimeMillis();

        // Not Pulling, Ignored
        if(dxConsumed + dxUnconsumed == 0) return;
        // Steps that arrive after the drag was released are ignored as well.
        if(!isDragging) return;

        if(dxUnconsumed > 0)
        {
            // A left pull while the offset is between 0 and -130 applies half the unconsumed
            // distance, so offset 0 with dxUnconsumed 60 gives -30. Integer division drops the odd
            // pixel, so a step of 1 moves nothing. Past -130 this branch is skipped and the checks
            // below handle the step.
            if(overScrollOffset >= -130 && overScrollOffset <= 0)
            {
                isOffsetChanging = true;
                overScrollOffset -= dxUnconsumed / 2;
                ViewCompat.animate(target).translationX(overScrollOffset).setDuration(0).start();
                if(callback != null) hasPendingSnap = callback.onOverScroll(overScrollOffset, dxUnconsumed > 50);
                // A step above 50 px counts as a hard pull. After 300 ms, if no later step has
                // changed the offset, the callback is asked again with pendingSnap false; only the
                // latest such check stays posted.
                if(dxUnconsumed > 50)
                {
                    // We are pulling hard
                    isOffsetChanging = false;
                    if(bounceRunnable != null) target.removeCallbacks(bounceRunnable);
                    target.postDelayed(bounceRunnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(!isOffsetChanging)
                            {
                                if(callback != null) hasPendingSnap = callback.onOverScroll(overScrollOffset, false);
                            }
                        }
                    }, 300);
                }
                return;
            }
        }

        // Moving back right while the offset is negative multiplies the step by 4, so offset -30
        // with a step of -5 gives -10; the result can pass zero.
        if(overScrollOffset < 0 && dxConsumed + dxUnconsumed < 0)
        {
            // Add more force to the offset
            isOffsetChanging = true;
            overScrollOffset -= (dxConsumed + dxUnconsumed) * 4;
            ViewCompat.animate(target).translationX(overScrollOffset).setDuration(0).start();
            if(callback != null) hasPendingSnap = callback.onOverScroll(overScrollOffset, false);
            return;
        }

        // A right drag from an offset between 0 and the parent's measured width follows the step
        // one to one and records the speed.
        if(dxUnconsumed < 0 && overScrollOffset >= 0 && overScrollOffset <= coordinatorLayout.getMeasuredWidth())
        {
            // Going back
            isOffsetChanging = true;
            overScrollOffset -= dxUnconsumed;
            scrollingBack = true;
            ViewCompat.animate(target).translationX(overScrollOffset).setDuration(0).start();
            updateVelocity(target);
        }
        else if(dxConsumed + dxUnconsumed > 0 && overScrollOffset > 0)
        {
            isOffsetChanging = true;
            // A leftward step from a positive offset shrinks it but stops at zero, so offset 10
            // with a step of 25 gives 0.
            overScrollOffset -= dxConsumed + dxUnconsumed;
            scrollingBack = false;
            if(overScrollOffset < 0) overScrollOffset = 0;
            ViewCompat.animate(target).translationX(overScrollOffset).setDuration(0).start();
            updateVelocity(target);
        }
    }

    public interface BounceCallback
    {
        /**
         * Returns whether a snap is pending; the value is stored and acted on at the next release.
         */
        boolean onOverScroll(int overScroll, boolean pendingSnap);

        void onRelease();

        void cancel();

        void onSnapBack();

        void animateBack(long duration);
    }
}
