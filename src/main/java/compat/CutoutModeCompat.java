package compat;

import android.os.Build;
import android.view.WindowManager;

/**
 * Sets how a window lays out around a display cutout, where the platform knows cutouts (API 28+).
 */
public final class CutoutModeCompat {

    private CutoutModeCompat() {
    }

    public static void setCutoutMode(WindowManager.LayoutParams params, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = mode;
        }
    }
}
