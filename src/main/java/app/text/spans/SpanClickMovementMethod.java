/*
 * Routes touches that land at or past a computed text offset to a single listener, and leaves all
 * other touches to LinkMovementMethod's link handling. getInstance() creates one shared instance
 * on first use. setOnSpanClickListener replaces the listener on that instance and returns it for
 * chaining, so only the most recently set listener is notified.
 */
package app.text.spans;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanClickMovementMethod extends LinkMovementMethod {
    /**
     * Created on the first getInstance() call and reused after that, so its listener is shared by
     * every view that uses getInstance().
     */
    private static SpanClickMovementMethod instance;

    private OnSpanClickListener listener;

    public static SpanClickMovementMethod getInstance() {
        if (instance == null) {
            instance = new SpanClickMovementMethod();
        }
        return instance;
    }

    public SpanClickMovementMethod setOnSpanClickListener(OnSpanClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public boolean onTouchEvent(TextView view, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Converts the touch point from view coordinates to layout coordinates by removing
            // padding and adding scroll. For example, x=50 with 16 left padding and no scroll
            // gives 34.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= view.getTotalPaddingLeft();
            y -= view.getTotalPaddingTop();

            x += view.getScrollX();
            y += view.getScrollY();

            Layout layout = view.getLayout();
            // Finds the line under y, then the character offset nearest to x on that line.
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            String[] strings = view.getText().toString().split("\n");

            for (int i = 0; i < strings.length; i++) {
                line += strings[i].length();
            }

            // A touch at or past this offset goes to the listener instead of link handling
            if (off >= line) {
                // With no listener set, the touch is still consumed but nothing is notified.
                if (listener != null && action == MotionEvent.ACTION_UP) {
                    listener.onSpanClick();
                }
                // Returning true keeps link handling from seeing the event. Both DOWN and UP reach
                // this point, but only UP notifies the listener.
                return true;
            }
        }

        // Other actions, and DOWN or UP touches before the threshold, go to LinkMovementMethod's
        // handling.
        return super.onTouchEvent(view, buffer, event);
    }

    /**
     * Callback for a touch past the threshold. It receives neither the position nor the span.
     */
    public interface OnSpanClickListener {
        void onSpanClick();
    }
}
