/*
 * Checks that PhotoPickerActivity, once created, starts the system photo picker for images. It
 * then hands back the picked URI as its own result and finishes. Robolectric records the started
 * intent, and receiveResult feeds a picker reply back into the activity.
 */
package com.instabug.common.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerActivityTest {

    @Test
    public void opensTheSystemPhotoPickerForImagesAndReturnsThePickedUri() {
        // setup() takes the activity through create, start and resume, so a launch made during
        // start-up is recorded.
        PhotoPickerActivity screen = Robolectric.buildActivity(PhotoPickerActivity.class).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());

        Uri picked = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/12");
        // Delivers RESULT_OK with the URI as data, the reply a picker would give.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The activity must be finishing, with the same URI and result code passed back to its
        // caller.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(picked, shadowOf(screen).getResultIntent().getData());
    }
}
