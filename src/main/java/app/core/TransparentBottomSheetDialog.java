/*
 * Draws a bottom sheet over a transparent window with its own tinted background, and can also tint
 * the navigation bar. withNavBarColor stores the color and applies it once a content view exists.
 * setContentView registers a state callback. On the first state change, the callback moves
 * coloring from the supplied view to the sheet container and clears the old view's background. It
 * then reapplies the stored color on every state change.
 */
package app.core;

import com.prirara.chat.sms.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class TransparentBottomSheetDialog extends BottomSheetDialog {

    private View previousSheetContent;
    private View sheetContent;

    /**
     * Zero means no color has been chosen, so a color value of 0 is never applied.
     */
    private int navBarColor = 0; // Store color to apply later
    /**
     * Set on the first state change, so the switch to the container view happens only once.
     */
    private boolean hasDragged;

    public TransparentBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    private void applyColor(int color) {
        if(sheetContent != null) {
            // Makes the window background transparent, so only the sheet's own background drawable
            // shows.
            getWindow().setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), 0));
            sheetContent.setBackgroundResource(R.drawable.bottom_sheet_background);
            Drawable background = sheetContent.getBackground();
            // The tint is applied according to the drawable type; any other drawable type keeps
            // the resource's own color.
            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable) background).getPaint().setColor(color);
            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(color);
            } else if (background instanceof ColorDrawable) {
                ((ColorDrawable) background).setColor(color);
            }
            if(shouldTintNavBar()) {
                getWindow().setNavigationBarColor(color);
            }
        }
    }

    private boolean shouldTintNavBar() {
        // Only navigation modes 1 and 2 get the tint; any other value leaves the navigation bar
        // unchanged.
        return DisplayUtils.getNavigationMode(getContext()) == 2 || DisplayUtils.getNavigationMode(getContext()) == 1;
    }

    @Override
    public void setContentView(@NonNull View view) {

        sheetContent = view; // Store content view reference
        BottomSheetBehavior<FrameLayout> bsb =  getBehavior();
        bsb.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (!hasDragged) {
                    hasDragged = true;
                    // The original view is kept so it can be cleared below, leaving only the
                    // container view tinted.
                    previousSheetContent = sheetContent; // Store previous content view
                    sheetContent = bottomSheet;
                }

                // Ensure the navigation bar keeps the correct color
                if (navBarColor != 0) {
                    applyColor(navBarColor);
                }

                // Clear the previous background
                if (previousSheetContent != null) {
                    previousSheetContent.setBackground(new ColorDrawable(Color.TRANSPARENT));
                    previousSheetContent = null;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        // Applies a color chosen before this call, before the view is handed to the superclass.
        if (navBarColor != 0) {
            applyColor(navBarColor);
        }
        super.setContentView(view);
    }

    public TransparentBottomSheetDialog withNavBarColor(int color) {
        navBarColor = color;
        // Without a content view the color only waits in the field until setContentView runs.
        if(sheetContent != null) {
            applyColor(color);
        }
        return this;
    }
}
