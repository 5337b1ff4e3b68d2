/*
 * Checks the trampoline activity that notifications open. It passes its extras straight to
 * MessengerActivity with cancel_pending_transition set, skipping the onboarding routing the
 * launcher applies. With the splash-screen style extra and no conversation list active, it starts
 * the messenger for result with splash_screen set and the style in the launch options, and it
 * finishes.
 */
package com.prirara.chat.sms.presentation.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prirara.chat.sms.presentation.messenger.MessengerActivity;
import com.prirara.chat.sms.presentation.messenger.MessengerActivityBase;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationLaunchActivityTest {

    @Test
    public void opensTheConversationsWithTheNotificationsExtrasWithoutRouting() throws Exception {
        AppHost.startProviders();
        // Not onboarded: the launcher would open the intro, a notification goes straight on.
        Intent open = new Intent(AppHost.app(), NotificationLaunchActivity.class).putExtra("thread_id", 5L);
        NotificationLaunchActivity screen = AppHost.start(NotificationLaunchActivity.class, open);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MessengerActivity.class.getName(), next.getComponent().getClassName());
        // The thread id is passed through unchanged, and splash_screen is false; the true default
        // proves the extra is present.
        assertEquals(5L, next.getLongExtra("thread_id", -1));
        assertTrue(next.getBooleanExtra("cancel_pending_transition", false));
        assertFalse(next.getBooleanExtra("splash_screen", true));
        // In this plain case the trampoline itself is not finishing after the start.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aSplashStyleLaunchFinishesFirstAndHandsTheSplashStyleOn() throws Exception {
        AppHost.startProviders();
        MessengerActivityBase.setActive(false); // a new process: no conversation list in front
        Intent open = new Intent(AppHost.app(), NotificationLaunchActivity.class)
                .putExtra("android.activity.splashScreenStyle", true);
        NotificationLaunchActivity screen = AppHost.start(NotificationLaunchActivity.class, open);

        // Read as a start for result because the recorded options bundle is available there; it
        // must carry style 1 under the same key the intent used.
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertTrue(next.intent.getBooleanExtra("splash_screen", false));
        assertEquals(1, next.options.getInt("android.activity.splashScreenStyle"));
        assertTrue(screen.isFinishing());
    }
}
