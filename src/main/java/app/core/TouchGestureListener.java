package app.core;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports vertical swipes on a view to onSwipeUp and onSwipeDown. With consume the view's touches
 * stop here; without it they still reach the view, so its clicks keep working.
 */
public class TouchGestureListener implements View.OnTouchListener {
    private static final int SWIPE_DISTANCE_DP = 40;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector detector;
    private final boolean consume;

    public TouchGestureListener(Context context, boolean consume) {
        this.consume = consume;
        float minDistance = SWIPE_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) {
                    return false;
                }
                float dy = e2.getY() - e1.getY();
                float dx = e2.getX() - e1.getX();
                if (Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > minDistance && Math.abs(velocityY) > SWIPE_VELOCITY) {
                    if (dy < 0) {
                        onSwipeUp();
                    } else {
                        onSwipeDown();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        return consume && handled;
    }

    /** Called for a swipe towards the top; overridden by the screens that react to it. */
    public void onSwipeUp() {
    }

    /** Called for a swipe towards the bottom; overridden by the screens that react to it. */
    public void onSwipeDown() {
    }
}
