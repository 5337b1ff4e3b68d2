/*
 * Checks that SystemBarsHelper applies a first system-bar change at once but holds back one made
 * right after it. The held-back change is applied once both the wall clock and the main looper
 * have moved past the throttle.
 */
package ui.systembars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SystemBarsHelperTest {

    @Test
    public void flagsChangedSoonAfterAnApplyWaitForTheThrottleAndAreThenApplied() throws InterruptedException {
        Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        View decor = window.getDecorView();

        SystemBarsHelper.setTransparentBars(window, true, true);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);

        SystemBarsHelper.setLightStatusBar(window, Color.WHITE, true);
        // Right after the first apply, the light-status flag is still unset and the bar colour
        // stays transparent rather than the white that was asked for.
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());

        // The throttle reads the wall clock, the posted retry the looper's clock: both must pass.
        Thread.sleep(1050);
        // 1050 ms on each clock clears a throttle of up to that length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1050));
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }
}
