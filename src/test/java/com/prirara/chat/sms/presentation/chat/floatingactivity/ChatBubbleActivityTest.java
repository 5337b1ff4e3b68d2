/*
 * Follows an incoming SMS into a bubble. A delivered-SMS broadcast makes the app post a message
 * notification with bubble metadata, and that metadata's saved intent starts ChatBubbleActivity on
 * the thread. Dismissing the notification through its delete intent then releases the pin on that
 * thread. The test relies on the BubblesAllowed shadow and on the background flag set in setUp for
 * the notification to carry bubble metadata.
 */
package com.prirara.chat.sms.presentation.chat.floatingactivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.prirara.chat.sms.AndroidApplicationBase;

import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatBubbleActivityTest.BubblesAllowed.class)
public class ChatBubbleActivityTest {

    /** The user lets this app's conversations bubble (Robolectric answers no). */
    @Implements(NotificationManager.class)
    public static class BubblesAllowed extends ShadowNotificationManager {
        @Implementation
        protected boolean areBubblesAllowed() {
            return true;
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.app();
        AppHost.startProviders();
        AppHost.smsStore(true);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        // A message that comes while the user is in another app bubbles (a new process starts so)
        ReflectionHelpers.setStaticField(AndroidApplicationBase.class, "inBackground", true);
    }

    @Test
    public void bubbleOpensTheThreadAndStaysPinnedUntilItsNotificationIsDismissed() throws Exception {
        app.sendBroadcast(ChatFloatingActivityTest.smsDeliver("+15550100002", "Call me when you land"));
        // Running the started services lets the message-handling work post its notification before
        // it is looked up.
        AppHost.runStartedServices();
        // The notification is looked up by tag message and id 2, the same number later passed to
        // isThreadPinned, so the id is expected to equal the sender's thread.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("message", 2);
        assertNotNull(shown.getBubbleMetadata());
        // The bubble's PendingIntent is unwrapped to its saved Intent, which is started directly
        // as the bubble activity.
        Intent open = shadowOf(shown.getBubbleMetadata().getIntent()).getSavedIntent();
        ChatBubbleActivity bubble = AppHost.start(ChatBubbleActivity.class, open);
        assertTrue(ChatFloatingActivityTest.waitFor(bubble.getWindow().getDecorView(), "Call me when you land"));
        // While the bubble shows the thread, that thread counts as pinned.
        assertTrue(ChatBubbleActivity.isThreadPinned(2));

        // Broadcasting the notification's saved delete intent acts as the user dismissing it;
        // after a short idle the pin on thread 2 must be gone.
        app.sendBroadcast(shadowOf(shown.deleteIntent).getSavedIntent());
        AppHost.idle(300);
        assertFalse(ChatBubbleActivity.isThreadPinned(2));
    }
}
