package app.core;

import android.content.Context;

/**
 * A TouchGestureListener that leaves the touches to the view, with the swipes named by edge.
 */
public class SwipeGestureListener extends TouchGestureListener {

    public SwipeGestureListener(Context context) {
        super(context, false);
    }

    @Override
    public void onSwipeUp() {
        onSwipeTop();
    }

    @Override
    public void onSwipeDown() {
        onSwipeBottom();
    }

    /** Called for a swipe towards the top edge. */
    public void onSwipeTop() {
    }

    /** Called for a swipe towards the bottom edge. */
    public void onSwipeBottom() {
    }
}
