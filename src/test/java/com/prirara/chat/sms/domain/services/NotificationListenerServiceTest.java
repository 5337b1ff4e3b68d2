/*
 * Checks that NotificationListenerJob starts NotificationListenerService only while the app may
 * draw overlays, and that the started service keeps its foreground warning until that permission
 * is withdrawn. The overlay permission is switched through ShadowSettings between runs of the job,
 * and AppHost drives the queued jobs and started services by hand. The static listenerActive flag
 * is what the test watches to see whether the service is still holding.
 */
package com.prirara.chat.sms.domain.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.JobIntentService;

import app.messaging.SharedPreferenceManager;

import com.prirara.chat.sms.R;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerServiceTest {

    @Test
    public void theJobStartsTheListenerWhoseWarningStaysWhileTheSetupHolds() throws Exception {
        Application app = AppHost.app();
        AppHost.startProviders();
        // advanced notifications on, their channel with a sound, as the app leaves them
        SharedPreferenceManager.getInstance(app).setSmsNotificationsEnabled(true);
        NotificationChannel advanced = new NotificationChannel("com.prirara.chat.sms.notification.advanced",
                "Messages", NotificationManager.IMPORTANCE_HIGH);
        advanced.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, null);
        app.getSystemService(NotificationManager.class).createNotificationChannel(advanced);

        ShadowSettings.setCanDrawOverlays(false);
        JobIntentService.enqueueWork(app, NotificationListenerJob.class, 2009, new Intent());
        AppHost.runJobs();
        // With overlays refused, the job must start no listener; noneMatch is also true when no
        // service started at all.
        assertTrue(AppHost.runStartedServices().stream().noneMatch(s -> s instanceof NotificationListenerService));

        ShadowSettings.setCanDrawOverlays(true);
        // The same job id is reused; this second run happens with overlays allowed.
        JobIntentService.enqueueWork(app, NotificationListenerJob.class, 2009, new Intent());
        AppHost.runJobs();
        NotificationListenerService listener = (NotificationListenerService) AppHost.runStartedServices().stream()
                .filter(s -> s instanceof NotificationListenerService).findFirst().get();
        // The listener's foreground notification is the warning, and its first action carries the
        // take-me-there label.
        Notification warning = shadowOf(listener).getLastForegroundNotification();
        assertEquals(app.getString(R.string.notification_warning), warning.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.take_me_there), warning.actions[0].title.toString());
        assertTrue(NotificationListenerService.listenerActive);

        ShadowSettings.setCanDrawOverlays(false); // the user withdrew the overlay permission
        // No job runs again here: the service itself must notice the withdrawn permission within 8
        // seconds, clear listenerActive and leave the foreground.
        assertTrue(AppHost.await(() -> !NotificationListenerService.listenerActive, 8000));
        assertTrue(shadowOf(listener).isForegroundStopped());
    }
}
