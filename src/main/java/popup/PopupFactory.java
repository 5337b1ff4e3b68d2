/*
 * Collects a popup's title, text, optional content view, width and listener in a Builder, and
 * show() turns them into a card. The card sits inside a focusable PopupWindow pinned to the top or
 * bottom of the activity's window. The two buttons and the card itself call into the listener, or
 * simply dismiss when there is none. A dismiss that happens outside a listener action is reported
 * as onCancel.
 */
package popup;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.function.Consumer;

/**
 * Builds card popups over an activity: a title, a text, a content view and two actions, at the
 * top or the bottom of the screen.
 */
public class PopupFactory {

    private final Activity activity;

    public PopupFactory(Activity activity) {
        this.activity = activity;
    }

    /**
     * The Builder is an inner class, so every popup it shows uses this factory's activity.
     */
    public Builder builder(PopupWindowHandle.Position position) {
        return new Builder(position);
    }

    public class Builder {
        private final PopupWindowHandle.Position position;
        private String title;
        private String text;
        private View contentView;
        /**
         * By default the popup is as wide as its content.
         */
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private PopupListener listener;

        Builder(PopupWindowHandle.Position position) {
            this.position = position;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /** The width in pixels, or a LayoutParams constant (-1 fills the screen). */
        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setListener(PopupListener listener) {
            this.listener = listener;
            return this;
        }

        public PopupWindowHandle show() {
            LinearLayout card = new LinearLayout(activity);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setBackgroundColor(Color.WHITE);
            // 12 density-independent pixels converted to pixels: at density 2.0 the padding is 24
            // px on each side.
            int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
            card.setPadding(pad, pad, pad, pad);
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextColor(Color.BLACK);
            card.addView(titleView);
            TextView textView = new TextView(activity);
            textView.setText(text);
            textView.setTextColor(Color.DKGRAY);
            card.addView(textView);
            if (contentView != null) {
                // The content view fills the width and is fixed at 200 dp tall, for example 600 px
                // at density 3.0.
                card.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (200 * activity.getResources().getDisplayMetrics().density)));
            }
            LinearLayout actions = new LinearLayout(activity);
            Button close = new Button(activity);
            // The buttons use the platform's own cancel and OK strings.
            close.setText(android.R.string.cancel);
            Button primary = new Button(activity);
            primary.setText(android.R.string.ok);
            actions.addView(close);
            actions.addView(primary);
            card.addView(actions);

            // The popup is as tall as its content; the last argument makes it focusable.
            PopupWindow window = new PopupWindow(card, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            PopupWindowHandle handle = new PopupWindowHandle(window);
            // True while a listener action runs, so a dismiss that the action causes is not also a cancel.
            final boolean[] acting = new boolean[1];
            // The flag is cleared in finally, so an action that throws still leaves later
            // dismisses counted as cancels.
            Consumer<Runnable> act = action -> {
                acting[0] = true;
                try {
                    action.run();
                } finally {
                    acting[0] = false;
                }
            };
            // With a listener, closing is left to onClose, which must dismiss the handle itself
            // for the popup to go away.
            close.setOnClickListener(v -> {
                if (listener != null) {
                    act.accept(() -> listener.onClose(handle));
                } else {
                    handle.dismiss();
                }
            });
            primary.setOnClickListener(v -> {
                if (listener != null) {
                    act.accept(() -> listener.onPrimaryAction(handle));
                } else {
                    handle.dismiss();
                }
            });
            // A tap on the card outside its buttons is the secondary action; with no listener it
            // does nothing.
            card.setOnClickListener(v -> {
                if (listener != null) {
                    act.accept(() -> listener.onSecondaryAction(handle));
                }
            });
            // A dismiss that is not caused by a listener action, such as handle.dismiss() called
            // from elsewhere, reports onCancel; one caused inside an action does not.
            window.setOnDismissListener(() -> {
                if (listener != null && !acting[0]) {
                    listener.onCancel(handle);
                }
            });
            View root = activity.getWindow().getDecorView();
            // Any position other than TOP, null included, places the popup at the bottom, with no
            // offset.
            window.showAtLocation(root, position == PopupWindowHandle.Position.TOP ? Gravity.TOP : Gravity.BOTTOM, 0, 0);
            // The handle is how the owner or the listener dismisses the popup later.
            return handle;
        }
    }
}
