/*
 * Queues window-flag and system-UI-visibility changes in static lists and writes them to a window
 * in batches, at most one batch per 1050 ms unless forced. The public style methods queue set or
 * clear operations. They then apply at once through applyImmediately, go through the throttled
 * applyFlags, or leave the queue for a later call. When throttled, applyFlags posts a retry to the
 * main looper. Until that retry runs, further throttled calls return early. Bar colors bypass the
 * queue and are set on the window directly.
 */
package ui.systembars;

import app.utils.ColorUtils;

import compat.CutoutModeCompat;

import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

public abstract class SystemBarsHelper {

    /**
     * Minimum gap between applies. A call 400 ms after the last apply is deferred by the remaining
     * 650 ms.
     */
    private final static long SYSTEM_BAR_UPDATE_DELAY = 300L + 750L;
    /**
     * Each entry pairs true (set) or false (clear) with its flag bits, kept in call order.
     */
    private static final ArrayList<Pair<Boolean, Integer>> visibilityOps = new ArrayList<>();
    private static final ArrayList<Pair<Boolean, Integer>> windowFlagOps = new ArrayList<>();
    private static long lastApplyTime = 0;
    private static boolean delayedApplyPending = false;
    /**
     * Time of the most recent queued change. applyFlags compares it to tell whether the queue grew
     * while being copied.
     */
    private static long lastChangeTime;
    private static Handler mainHandler;

    private static void addVisibilityFlag(int flag) {
        Pair<Boolean, Integer> tuple = new Pair<>(true, flag);
        lastChangeTime = System.currentTimeMillis();
        visibilityOps.add(tuple);
    }

    private static void addWindowFlag(int flag) {
        Pair<Boolean, Integer> tuple = new Pair<>(true, flag);
        lastChangeTime = System.currentTimeMillis();
        windowFlagOps.add(tuple);
    }

    /**
     * Empty queues make this a no-op. A zero lastApplyTime defeats both the pending check and the
     * throttle, which is how applyImmediately gets through.
     */
    public static void applyFlags(Window window) {
        if (windowFlagOps.size() == 0 && visibilityOps.size() == 0) return;
        if (delayedApplyPending && lastApplyTime > 0)
            return;

        // Throttle updates: if applied too recently, apply later on the main thread
        long currentTime = System.currentTimeMillis();
        long delta = currentTime - lastApplyTime;
        if (delta < SYSTEM_BAR_UPDATE_DELAY) {
            delayedApplyPending = true;
            getHandler().postDelayed(() -> runDelayedApply(window), (SYSTEM_BAR_UPDATE_DELAY - delta));
            return;
        }

        lastApplyTime = System.currentTimeMillis();
        // Clear the queue only if nothing was queued while copying it
        long fromTimestamp = lastChangeTime;
        ArrayList<Pair<Boolean, Integer>> ops = new ArrayList<>(windowFlagOps);
        if (lastChangeTime == fromTimestamp) windowFlagOps.clear();

        int bitPattern = 0;
        int allFlags = 0;
        // Set entries feed both the value and the mask, while clear entries feed only the mask, so
        // setFlags turns cleared bits off. If one batch both sets and clears a bit, the set wins
        // whatever the order.
        for (Pair<Boolean, Integer> tuple : ops) {
            if (tuple.first) bitPattern |= tuple.second;
            allFlags |= tuple.second;
        }

        // Visibility ops start from the view's current flags and run in order, so a later op on
        // the same bit overrides an earlier one, unlike window flags.
        int uiVisibility = window.getDecorView().getSystemUiVisibility();
        fromTimestamp = lastChangeTime;
        ArrayList<Pair<Boolean, Integer>> ops2 = new ArrayList<>(visibilityOps);
        if (lastChangeTime == fromTimestamp) visibilityOps.clear();

        for (Pair<Boolean, Integer> tuple : ops2) {
            if (tuple.first)
                uiVisibility |= tuple.second;
            else
                uiVisibility &= ~tuple.second;
        }


        if (ops.size() > 0) {
            window.setFlags(bitPattern, allFlags);
        }
        if (ops2.size() > 0) {
            window.getDecorView().setSystemUiVisibility(uiVisibility);
        }

    }


    /**
     * Queues the changes and applies them only when forced; otherwise they wait for the next
     * applyFlags call.
     */
    public static void setImmersive(Window window, boolean force) {

        removeWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        removeVisibilityFlag(View.SYSTEM_UI_FLAG_FULLSCREEN);
        addVisibilityFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (force) applyImmediately(window);
    }

    public static void setTransparentBars(Window window, boolean immersive, boolean force) {
        removeWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        removeWindowFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        addWindowFlag(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (immersive) {
            addVisibilityFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }


        if (force) {
            applyImmediately(window);

        } else {
            applyFlags(window);
        }

    }

    private static void removeVisibilityFlag(int flag) {
        Pair<Boolean, Integer> tuple = new Pair<>(false, flag);
        lastChangeTime = System.currentTimeMillis();
        visibilityOps.add(tuple);
    }

    private static void removeWindowFlag(int flag) {
        Pair<Boolean, Integer> tuple = new Pair<>(false, flag);
        lastChangeTime = System.currentTimeMillis();
        windowFlagOps.add(tuple);
    }

    /**
     * When forced, the queued flags are applied, still throttled, before colors. Short-edges
     * cutout mode is set on P and above, and both bars take the same color.
     */
    public static void setBarColors(Window window, int color, boolean force) {


        if (force) {
            applyFlags(window);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            CutoutModeCompat.setCutoutMode(attrs, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }

        window.setNavigationBarColor(color);
        window.setStatusBarColor(color);


    }


    /**
     * Zeroing lastApplyTime makes the delta exceed the delay and bypasses the pending check, so
     * the queue applies now.
     */
    private static void applyImmediately(Window window) {
        lastApplyTime = 0;
        applyFlags(window);
    }

    /**
     * Created lazily for the main looper, so deferred applies run on the UI thread.
     */
    private static Handler getHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static int getBarColor(boolean lightMode, boolean webViewEnabled) {
        if (webViewEnabled) return Color.TRANSPARENT;
        if (Build.VERSION.SDK_INT >= 26) {
            if (lightMode)
                return Color.BLACK;
            else
                return Color.WHITE;
        }
        return Color.BLACK;
    }

    /**
     * Clears the pending flag before applying so that the retry itself is not blocked.
     */
    private static void runDelayedApply(Window window) {
        delayedApplyPending = false;
        applyFlags(window);

    }

    /**
     * Queues layout-stable and hide-navigation only when translucent and not entering the app.
     * Otherwise nothing is queued or applied, even with force.
     */
    public static void setTranslucentNavigation(Window window, boolean translucent,
                                                boolean enterApp,
                                                boolean force) {


        if (!translucent) return;

        if (!enterApp) {
            addVisibilityFlag(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            addVisibilityFlag(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            if (force) applyFlags(window);
        }

    }

    public static void setNavigationStyle(Window window, boolean translucent,
                                          boolean enterApp, boolean forceUpdate,
                                          int color,
                                          boolean forceApply) {
        // The translucent branch queues layout flags only. Otherwise, on API 26 and above, the
        // light-navigation flag follows the brightness of color, so a light bar gets dark icons.
        if (translucent && !enterApp && !forceUpdate) {
            addVisibilityFlag(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            addVisibilityFlag(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        } else {
            if (Build.VERSION.SDK_INT >= 26) {
                if (ColorUtils.isLightColor(color)) {
                    addVisibilityFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                } else {
                    removeVisibilityFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                }
            }
        }
        if (forceApply) {
            applyImmediately(window);
        } else {
            applyFlags(window);
        }

    }

    public static void setStatusBarStyle(Window window, int statusBarColor, boolean enterApp, boolean translucentStatusBar, boolean forceApply) {
        int androidVersion = Build.VERSION.SDK_INT;
        // enterApp is passed as the light-mode argument and the translucent flag as the web-view
        // argument, so a translucent status bar gives a transparent navigation bar.
        int color = SystemBarsHelper.getBarColor(enterApp, translucentStatusBar);
        addVisibilityFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        if (translucentStatusBar) {
            addVisibilityFlag(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            addVisibilityFlag(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            addVisibilityFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        // This runs after the translucent branch, so on O and above a dark statusBarColor clears
        // the light-navigation flag that the non-translucent branch just queued.
        if (ColorUtils.isLightColor(statusBarColor)) {
            addVisibilityFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (androidVersion >= Build.VERSION_CODES.O) {
                addVisibilityFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        } else {
            removeVisibilityFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (androidVersion >= Build.VERSION_CODES.O) {
                removeVisibilityFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }
        removeWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (forceApply) {
            applyFlags(window);
        }
        // Colors are set at once, even if the queued flags have not been applied yet.
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(color);
    }

    /**
     * Without forceApply, the light-status change stays queued until a later applyFlags.
     */
    public static void setLightStatusBar(Window window, int statusBarColor, boolean forceApply) {
        window.setStatusBarColor(Color.TRANSPARENT);
        if (ColorUtils.isLightColor(statusBarColor)) {
            addVisibilityFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else
            removeVisibilityFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        if(forceApply)
        applyFlags(window);

    }
}
