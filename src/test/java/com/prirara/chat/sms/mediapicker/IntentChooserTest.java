/*
 * Checks how IntentChooser answers capture actions. capture resolves an action inside the app's
 * own package through the manifest, asserts that IntentChooser is the target and builds it with
 * that intent, and the tests then read the result it set while finishing. An image capture gives
 * RESULT_OK with isImage true, a video capture gives RESULT_OK with isImage false, and an action
 * it does not handle gives RESULT_CANCELED.
 */
package com.prirara.chat.sms.mediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentChooserTest {

    /** Starts what the manifest resolves the action to, as Android does. */
    private static Activity capture(String action) {
        // Limiting the intent to the app's package means only this app's manifest entries can
        // resolve it.
        Intent intent = new Intent(action).setPackage(AppHost.app().getPackageName());
        ResolveInfo target = AppHost.app().getPackageManager().resolveActivity(intent, 0);
        // Fails early if the action is not declared for IntentChooser, instead of silently testing
        // a direct launch.
        assertEquals(IntentChooser.class.getName(), target.activityInfo.name);
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        // setup drives the activity through its start-up lifecycle, by which point the chooser has
        // already set its result and finished.
        return Robolectric.buildActivity(IntentChooser.class, intent).setup().get();
    }

    @Test
    public void anImageCaptureRequestIsAnsweredAsAnImage() {
        Activity chooser = capture("com.prirara.chat.sms.intent.action.CAPTURE_IMAGE");
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertTrue(shadowOf(chooser).getResultIntent().getBooleanExtra("isImage", false));
    }

    @Test
    public void aVideoCaptureIsNoImageAndAnUnknownActionIsCancelled() {
        Activity video = capture("com.prirara.chat.sms.intent.action.CAPTURE_VIDEO");
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        // The default of true means a missing extra would also fail, so isImage must be explicitly
        // false.
        assertFalse(shadowOf(video).getResultIntent().getBooleanExtra("isImage", true));

        // Built directly, without manifest resolution, using an action IntentChooser does not
        // handle.
        Activity other = Robolectric.buildActivity(IntentChooser.class, new Intent("other")).setup().get();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }
}
