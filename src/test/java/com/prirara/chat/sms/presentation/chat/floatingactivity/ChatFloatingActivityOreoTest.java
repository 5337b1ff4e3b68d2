/*
 * Checks only the route into ChatFloatingActivityOreo. With the app's version checks reading
 * Android 8.0, the first action of an SMS notification must target that class and, once started,
 * show the incoming message. It reuses smsDeliver and waitFor from ChatFloatingActivityTest.
 */
package com.prirara.chat.sms.presentation.chat.floatingactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import app.messaging.SharedPreferenceManagerBase;

import host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/** ChatFloatingActivityOreo adds nothing to ChatFloatingActivity: only the route to it is its own. */
@RunWith(RobolectricTestRunner.class)
public class ChatFloatingActivityOreoTest {

    private Application app;
    /**
     * Holds the SDK level read before setUp overrides it, so that tearDown can put it back.
     */
    private int sdk;

    @Before
    public void setUp() throws Exception {
        app = AppHost.app();
        AppHost.startProviders();
        AppHost.smsStore(true);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        // Overlay drawing and SMS notifications are enabled here just as in
        // ChatFloatingActivityTest, so the incoming SMS yields the same notification.
        ShadowSettings.setCanDrawOverlays(true);
        SharedPreferenceManagerBase.getInstance(app).setSmsNotificationsEnabled(true);
        // Only the SDK 35 framework is at hand: the app's own version checks are made to read Android 8.0
        sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O);
    }

    @After
    public void tearDown() {
        // SDK_INT is a static field shared by the whole process; restoring it keeps the faked
        // level from reaching other tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void onAndroid8TheNotificationReplyOpensTheOreoScreenOnItsThread() throws Exception {
        app.sendBroadcast(ChatFloatingActivityTest.smsDeliver("+15550100001", "Are you coming?"));
        AppHost.runStartedServices();
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("message", 1);
        Intent reply = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        // The reply action's saved intent must name the Oreo class, which is the one thing this
        // screen has of its own.
        assertEquals(ChatFloatingActivityOreo.class.getName(), reply.getComponent().getClassName());

        ChatFloatingActivityOreo chat = AppHost.start(ChatFloatingActivityOreo.class, reply);
        assertTrue(ChatFloatingActivityTest.waitFor(chat.getWindow().getDecorView(), "Are you coming?"));
    }
}
