/*
 * Turns a stream of touch events into pinch-scale, pan and fling callbacks. onTouchEvent feeds
 * each event first to a ScaleGestureDetector, which reports usable scale factors, then to
 * handleTouch, which follows one active pointer, reports pans once movement passes touch slop and
 * reports a fling on release. The active pointer's index is recomputed after every event and read
 * by getActiveX and getActiveY.
 */
package app.swipe;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class SwipeGestureDetector {

    // Identifier of the currently active pointer, uninitialized = -1
    // Registers the current finger responsible for the gesture
    private int activePointerId = -1;
    // Index of the active pointer in the current MotionEvent
    private int activePointerIndex = 0;
    // Flag indicating if a drag is in progress
    private boolean dragging;

    private GestureListener listener;

    // Threshold to differentiate between taps and swipes
    private final float touchSlop;
    // Minimum velocity required to register a swipe (fling)
    private final float minFlingVelocity;

    private final ScaleGestureDetector scaleDetector;
    private VelocityTracker velocityTracker;

    // Coordinates of the last touch event
    private float lastX;
    private float lastY;

    /**
     * onFling receives the release point and the negated velocity.
     */
    interface GestureListener {
        void onScale2(float scale, float focusX, float focusY);

        void onPan(float dx, float dy);

        void onFling(float lastX2, float lastY2, float xvel, float yvel);
    }

    SwipeGestureDetector(Context context, GestureListener listener) {
        // Get system configurations for touch behavior
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();

        this.listener = listener;

        ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // NaN or infinite factors are dropped, so listeners only get finite scales.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                listener.onScale2(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };

        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    /**
     * Falls back to the first pointer's coordinate if reading at the stored index throws, for
     * example when findPointerIndex returned -1.
     */
    private float getActiveX(MotionEvent ev) {
        try {
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    private boolean handleTouch(MotionEvent ev) {
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);

                // Initialize velocity tracking
                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }

                // Record the initial touch position
                lastX = getActiveX(ev);
                lastY = getActiveY(ev);
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float x = getActiveX(ev);
                float y = getActiveY(ev);
                // dx and dy run from the last reported point, so each onPan carries only the
                // change since the previous pan.
                float dx = x - lastX;
                float dy = y - lastY;

                // Example: dx 6 and dy 8 give a distance of 10, which starts dragging when
                // touchSlop is 10 or less; once set, dragging stays true until the next down.
                if (!dragging) {
                    // Check if movement exceeds touch slop to start dragging
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                if (dragging) {
                    // Notify panning action
                    listener.onPan(dx, dy);
                    lastX = x;
                    lastY = y;

                    // Before dragging starts, moves are not added to the tracker.
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_UP:
                activePointerId = -1;

                if (dragging) {
                    if (velocityTracker != null) {
                        lastX = getActiveX(ev);
                        lastY = getActiveY(ev);

                        velocityTracker.addMovement(ev);
                        // Velocities are in pixels per second. The fling fires when either axis
                        // reaches the minimum, and both are negated before reaching onFling.
                        velocityTracker.computeCurrentVelocity(1000);

                        float vX = velocityTracker.getXVelocity();
                        float vY = velocityTracker.getYVelocity();

                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }

                // The tracker is recycled after every release, with or without a fling.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventUtils.getPointerIndex(ev.getAction());
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // The active finger was lifted; continue with the other one
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                    lastX = ev.getX(newPointerIndex);
                    lastY = ev.getY(newPointerIndex);
                }
                break;
        }
        // Runs after every event; when no pointer is active, it looks up pointer id 0.
        activePointerIndex = ev.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
        return true;
    }

    public boolean isDragging() {
        return this.dragging;
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    /**
     * Always returns true, including when either step throws IllegalArgumentException, which is
     * swallowed.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Process scaling gestures
            scaleDetector.onTouchEvent(ev);
            // Handle drag and swipe logic
            return handleTouch(ev);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }
}
