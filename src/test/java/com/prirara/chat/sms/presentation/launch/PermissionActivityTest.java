/*
 * Checks the screen that asks for draw-over-other-apps permission before showing a conversation as
 * a chat head. Its enable button opens the overlay settings for this package for result. Once
 * overlays are allowed, the returning result starts FloatingChatService with the thread, the quick
 * replies and the from_permission_activity flag, and the screen finishes with RESULT_OK. thread()
 * also builds the thread used by InvisibleActivityTest.
 */
package com.prirara.chat.sms.presentation.launch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.services.FloatingChatService;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    /** A thread with one received message, as a message notification carries it. */
    static ThreadModel thread() {
        MessageModel message = new MessageModel(4, 9);
        message.setSenderNumber("+15550100001");
        message.setSmsBody("Are you coming?");
        message.setMessageType(1);
        // The thread is built from this one message; the thread id 4 checked below comes from it.
        return new ThreadModel(message);
    }

    @Test
    public void asksForTheOverlayThenStartsTheChatHeadForTheThread() throws Exception {
        AppHost.startProviders();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        String[] replies = {"Yes", "No", "Later"};
        // As the message notification's "open as chat head" action starts it
        Intent open = new Intent(AppHost.app(), PermissionActivity.class)
                .putExtra("thread", thread()).putExtra("isArchived", false).putExtra("fast_replies", replies);
        PermissionActivity screen = AppHost.start(PermissionActivity.class, open);

        screen.findViewById(R.id.enabled_button).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        // The settings intent must target this package through a "package:" data URI.
        assertEquals("package:" + screen.getPackageName(), settings.intent.getDataString());

        // Overlays are allowed before the result is delivered. The result code is cancelled, so
        // the service start follows the permission state rather than the result code.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Intent chatHead = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals(FloatingChatService.class.getName(), chatHead.getComponent().getClassName());
        assertEquals(4L, ((ThreadModel) chatHead.getParcelableExtra("thread")).getThreadId());
        assertArrayEquals(replies, chatHead.getStringArrayExtra("fast_replies"));
        assertTrue(chatHead.getBooleanExtra("from_permission_activity", false));
        assertTrue(screen.isFinishing());
        // The screen finishes with RESULT_OK after handing the thread to the chat head.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
