/*
 * Lets a view be swiped vertically to remove it. Moves pull the view a little and report progress;
 * on release, a long enough drag or a fast vertical fling slides it off screen, collapses its
 * height and reports the direction. attachTo must run before touches arrive, since it stores the
 * target view and reads slop, fling limits, animation time and screen size. A velocity tracker
 * exists only from a down event where callback.canDismiss() is true until the next up or cancel;
 * without one, other events just call performClick.
 */
package app.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

public class DismissTouchListener implements View.OnTouchListener {

    private VelocityTracker velocityTracker;
    private View targetView;

    /**
     * offsetY holds the drag distance while swiping and is added to each incoming event's
     * location; it is reset to 0 on release.
     */
    private float offsetX, offsetY;
    private float downRawY;

    /**
     * These start at 1 so the first touch reads the real size, and any size under 2 is read again
     * on later touches.
     */
    private int viewWidth = 1;
    private int viewHeight = 1;
    private int screenWidth, screenHeight;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private long animationDuration;

    private boolean swiping;
    private boolean dismissEnabled = true;

    private DismissCallback callback;

    public DismissTouchListener(DismissCallback callback) {
        this.callback = callback;
    }

    public void attachTo(View view) {
        targetView = view;

        ViewConfiguration config = ViewConfiguration.get(view.getContext());
        touchSlop = config.getScaledTouchSlop();
        // Flings need sixteen times the system's minimum fling speed.
        minFlingVelocity = 16 * config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        animationDuration = view.getContext()
                .getResources()
                .getInteger(android.R.integer.config_shortAnimTime);

        WindowManager wm = (WindowManager) view.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Point screen = new Point();
        wm.getDefaultDisplay().getSize(screen);
        screenHeight = screen.y;
        screenWidth = screen.x;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        event.offsetLocation(offsetX, offsetY);

        if (viewWidth < 2) {
            viewWidth = targetView.getWidth();
        }

        if (viewHeight < 2) {
            viewHeight = targetView.getHeight();
        }

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN: {
                downRawY = event.getRawY();

                if (callback.canDismiss()) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }

                // Returning false leaves the down event unconsumed, so the view's own handling
                // still sees it.
                return false;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    targetView.performClick();
                    break;
                }

                // On a cancelled swipe, the view slides back to rest and progress is reported as
                // 1, fully restored.
                targetView.animate()
                        .translationY(0)
                        .setDuration(animationDuration)
                        .setListener(null);
                callback.onSwipeProgress(1f);
                velocityTracker.recycle();
                velocityTracker = null;
                offsetY = 0;
                downRawY = 0;
                swiping = false;
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    targetView.performClick();
                    break;
                }

                boolean shouldDismiss = false;
                boolean shouldAnimate = false;
                float deltaY = event.getRawY() - downRawY;

                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);

                float velocityY = velocityTracker.getYVelocity();
                float absVelocityX = Math.abs(velocityTracker.getXVelocity());
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());

                // A drag of more than 40 pixels decides by direction alone: downward dismisses
                // with dismiss true, and upward slides off the top with dismiss false. Example:
                // deltaY -60 gives shouldDismiss false and shouldAnimate true.
                if (Math.abs(deltaY) > 40f) {
                    shouldDismiss = deltaY > 0f;
                    shouldAnimate = true;
                } else if (minFlingVelocity <= absVelocityY &&
                        absVelocityY <= maxFlingVelocity &&
                        absVelocityY > absVelocityX &&
                        swiping) {
                    // This branch is reached only for short drags after swiping began, with a
                    // vertical speed inside the fling range that beats the horizontal speed. The
                    // slide-off runs only when the fling points the same way as the drag;
                    // otherwise the view springs back below.
                    shouldDismiss = velocityTracker.getYVelocity() > 0f;
                    shouldAnimate = ((velocityY < 0f) == (deltaY < 0f));
                }

                if (shouldAnimate) {
                    final boolean dismiss = shouldDismiss;
                    // The view slides a full screen height in the chosen direction, then
                    // animateRemoval collapses its space, while progress drops to 0 at once.
                    targetView.animate()
                            .translationY(shouldDismiss ? screenHeight : -screenHeight)
                            .setDuration(animationDuration)
                            .setListener(new AnimatorListenerAdapter() {

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    animateRemoval(dismiss);
                                }
                                
                            });
                    callback.onSwipeProgress(0f);

                } else if (swiping) {
                    targetView.animate()
                            .translationY(0)
                            .setDuration(animationDuration)
                            .setListener(null);
                    callback.onSwipeProgress(1f);
                }

                velocityTracker.recycle();
                velocityTracker = null;
                offsetX = 0;
                offsetY = 0;
                downRawY = 0;
                swiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null) {
                    targetView.performClick();
                    break;
                }

                velocityTracker.addMovement(event);

                float deltaY = event.getRawY() - downRawY;

                // Once the drag passes touch slop, the parent may no longer intercept, and the
                // view gets a synthetic cancel so its own press handling stops.
                if (Math.abs(deltaY) > touchSlop) {
                    swiping = true;
                    targetView.getParent().requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    targetView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (swiping) {
                    offsetY = deltaY;
                    // The drag is capped at 100 pixels and divided by 3, so the view moves at most
                    // about 33 pixels either way.
                    float scaledDelta = Math.min(Math.abs(deltaY), 100) * (deltaY > 0f ? 1 : -1);
                    targetView.setTranslationY(scaledDelta / 3f);

                    // Progress falls from 1 to 0 as the drag reaches half the view height.
                    // Example: height 600 and deltaY 150 give 1 - 300/600 = 0.5, clamped to 0..1.
                    float progress = 1f - (Math.abs(deltaY) * 2f) / viewHeight;
                    progress = Math.max(0f, Math.min(1f, progress));
                    callback.onSwipeProgress(progress);

                    // The move is consumed only while swiping, so the view's own handling keeps
                    // getting moves until slop is passed.
                    return true;
                }
                break;
            }
        }

        return false;
    }

    /**
     * Shrinks the layout height from the current height to 1 pixel, then calls onDismiss with the
     * direction flag, and afterwards puts the translation and the original height back.
     */
    private void animateRemoval(final boolean dismiss) {
        ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        final int originalHeight = targetView.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1)
                .setDuration(animationDuration);

        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onDismiss(targetView, dismiss);
                targetView.setTranslationX(0);
                targetView.setTranslationY(0);
                layoutParams.height = originalHeight;
                targetView.setLayoutParams(layoutParams);
            }

        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                targetView.setLayoutParams(layoutParams);
            }

        });

        animator.start();
    }

    /**
     * canDismiss gates tracking at each down, onSwipeProgress receives values from 0 to 1, and
     * onDismiss gets true for a downward removal and false for an upward one.
     */
    public interface DismissCallback {

        boolean canDismiss();

        void onSwipeProgress(float progress);

        void onDismiss(View view, boolean dismiss);

    }

}
