/*
 * Builds the bubble once, at build time: a TextView with a rounded background inside a
 * PopupWindow, measured at once so that getMeasuredWidth and getMeasuredHeight have values before
 * it is shown. Unlike the library, this stub ignores setDismissWhenShowAgain, knows only the NONE
 * and FADE animations, and can show the balloon only through showAsDropDown.
 */
package com.skydoves.balloon;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Stand-in for the tooltip popup of Balloon (com.github.skydoves:balloon, not served): a rounded
 * text bubble shown next to an anchor view, dismissed on a touch outside, after a set time, or
 * when its lifecycle owner is destroyed.
 */
public class Balloon {

    private final PopupWindow window;
    private final TextView text;
    private final long autoDismissMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Balloon(Builder builder) {
        Context context = builder.context;
        text = new TextView(context);
        text.setText(builder.text);
        text.setTextColor(builder.textColor);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textSize);
        int padding = dp(context, builder.padding);
        text.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(dp(context, builder.cornerRadius));
        text.setBackground(background);
        text.setAlpha(builder.alpha);
        window = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(builder.dismissWhenTouchOutside);
        if (builder.animation == BalloonAnimation.FADE) {
            window.setAnimationStyle(android.R.style.Animation_Toast);
        }
        autoDismissMillis = builder.autoDismissMillis;
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        if (builder.lifecycleOwner != null) {
            builder.lifecycleOwner.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    dismiss();
                }
            });
        }
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        if (window.isShowing()) {
            window.dismiss();
        }
    }

    public int getMeasuredWidth() {
        return text.getMeasuredWidth();
    }

    public int getMeasuredHeight() {
        return text.getMeasuredHeight();
    }

    /** Shows the balloon below-left aligned to anchor, moved by the offsets. */
    public void showAsDropDown(View anchor, int xOffset, int yOffset) {
        window.showAsDropDown(anchor, xOffset, yOffset);
        if (autoDismissMillis > 0) {
            handler.postDelayed(this::dismiss, autoDismissMillis);
        }
    }

    public static class Builder {
        private final Context context;
        private CharSequence text = "";
        private int textColor = 0xffffffff;
        private float textSize = 12f;
        private int backgroundColor = 0xff000000;
        private float cornerRadius = 5f;
        private int padding = 8;
        private float alpha = 1f;
        private BalloonAnimation animation = BalloonAnimation.NONE;
        private LifecycleOwner lifecycleOwner;
        private long autoDismissMillis;
        private boolean dismissWhenTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        /** The arrow is not drawn by this stand-in; its settings are accepted. */
        public Builder setArrowSize(int size) {
            return this;
        }

        public Builder setArrowOrientation(ArrowOrientation orientation) {
            return this;
        }

        public Builder setArrowPositionRules(ArrowPositionRules rules) {
            return this;
        }

        public Builder setArrowPosition(float position) {
            return this;
        }

        public Builder setIsVisibleArrow(boolean visible) {
            return this;
        }

        public Builder setTextSize(float size) {
            this.textSize = size;
            return this;
        }

        public Builder setCornerRadius(float radius) {
            this.cornerRadius = radius;
            return this;
        }

        public Builder setPadding(int padding) {
            this.padding = padding;
            return this;
        }

        public Builder setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setBalloonAnimation(BalloonAnimation animation) {
            this.animation = animation;
            return this;
        }

        public Builder setLifecycleOwner(LifecycleOwner owner) {
            this.lifecycleOwner = owner;
            return this;
        }

        public Builder setAutoDismissDuration(long millis) {
            this.autoDismissMillis = millis;
            return this;
        }

        public Builder setDismissWhenTouchOutside(boolean dismiss) {
            this.dismissWhenTouchOutside = dismiss;
            return this;
        }

        /**
         * The flag is dropped in this stub, unlike the library, where it changes what a second
         * show call on a balloon that is already showing does.
         */
        public Builder setDismissWhenShowAgain(boolean dismiss) {
            return this;
        }

        public Balloon build() {
            return new Balloon(this);
        }
    }
}
