package app.swipe;

import android.view.MotionEvent;

/**
 * Reads parts of a MotionEvent's packed action value.
 */
final class MotionEventUtils {

    private MotionEventUtils() {
    }

    /** The pointer index that an ACTION_POINTER_DOWN or ACTION_POINTER_UP action carries. */
    static int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
