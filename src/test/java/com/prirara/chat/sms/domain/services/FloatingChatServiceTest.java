/*
 * Checks the floating chat head service, which draws an incoming conversation as an overlay
 * window. incoming builds the ThreadModel the service receives, and startedChatHead polls the
 * shadow application for a start request aimed at FloatingChatService. chatHeads finds the overlay
 * views through the shadow WindowManager. The first test gets the overlay permission through
 * PermissionActivity, then checks the reply action and that a QUIT_CHAT_HEAD event closes the head
 * only for its own thread. The second checks that a head requested while the keyguard is locked
 * appears only after unlock.
 */
package com.prirara.chat.sms.domain.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.presentation.chat.floatingactivity.ChatFloatingActivity;
import com.prirara.chat.sms.presentation.launch.PermissionActivity;
import com.stfalcon.chatkit.messages.MessagesList;

import event.AppEvent;
import host.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingChatServiceTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startProviders();
        AppHost.smsStore(true);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
    }

    /** An incoming message as SmsReceiver hands it on. */
    static ThreadModel incoming(long threadId, String from, String body) {
        // Thread id plus 3 as the second constructor argument; message type 1 and unread match
        // what the receiver hands on for an incoming SMS.
        MessageModel message = new MessageModel(threadId, 3);
        message.setSenderNumber(from);
        message.setSmsBody(body);
        message.setDate(System.currentTimeMillis());
        message.setMessageType(1);
        message.setUnread(true);
        return new ThreadModel(message);
    }

    /** The last start of this service that the app asked for, waiting up to two seconds; null when none. */
    static Intent startedChatHead() throws Exception {
        Intent found = null;
        // Up to ten rounds of 200 ms give the two-second limit; each round drains every queued
        // service start and keeps the last FloatingChatService one.
        for (int i = 0; i < 10 && found == null; i++) {
            AppHost.idle(200);
            for (Intent next; (next = shadowOf(AppHost.app()).getNextStartedService()) != null; ) {
                if (FloatingChatService.class.getName().equals(next.getComponent().getClassName())) {
                    found = next;
                }
            }
        }
        return found;
    }

    /** The chat heads drawn as overlay windows. */
    static List<View> chatHeads() {
        List<View> heads = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(AppHost.app().getSystemService(WindowManager.class))).getViews()) {
            // Only views containing root_layout count as chat heads, so other windows added by the
            // app are ignored.
            if (view.findViewById(R.id.root_layout) != null) {
                heads.add(view);
            }
        }
        return heads;
    }

    @Test
    public void permissionGrantStartsTheChatHeadWhichQuitsForItsOwnThreadOnly() throws Exception {
        ThreadModel thread = incoming(1, "+15550100001", "Great, see you there");
        ShadowSettings.setCanDrawOverlays(false);
        AppHost.start(PermissionActivity.class, PermissionActivity.newIntent(AppHost.app()).putExtra("thread", thread));
        // With overlays not allowed, the activity must not start the service within two seconds.
        assertNull(startedChatHead());
        ShadowSettings.setCanDrawOverlays(true);
        // Granting the permission while the activity runs must lead it to start the service.
        Intent start = startedChatHead();
        assertNotNull(start);

        // Builds the service from the captured intent, so it receives the same thread extra.
        ServiceController<FloatingChatService> service = Robolectric.buildService(FloatingChatService.class, start).create().startCommand(0, 1);
        AppHost.idle(1000);
        assertEquals(1, chatHeads().size());
        MessagesList list = chatHeads().get(0).findViewById(R.id.messagesList);
        assertTrue(list.getAdapter().getItemCount() > 0);
        // The reply button must open ChatFloatingActivity for the head's thread.
        chatHeads().get(0).findViewById(R.id.reply).performClick();
        Intent reply = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ChatFloatingActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(1, ((ThreadModel) reply.getParcelableExtra("thread")).getThreadId());

        // A quit event for another thread id must leave this head in place.
        EventBus.getDefault().post(new AppEvent(new ThreadModel(2), AppEvent.AppEventType.QUIT_CHAT_HEAD));
        AppHost.idle(300);
        assertEquals(1, chatHeads().size());
        EventBus.getDefault().post(new AppEvent(thread, AppEvent.AppEventType.QUIT_CHAT_HEAD));
        AppHost.idle(300);
        assertTrue(chatHeads().isEmpty());
        // Quitting its own thread must remove the overlay and stop the service itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void onALockedScreenTheChatHeadWaitsForTheUnlock() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // Locked before the service is created, so the first attempt to show the head happens on a
        // locked screen.
        shadowOf(AppHost.app().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        Intent start = new Intent(AppHost.app(), FloatingChatService.class)
                .putExtra("thread", incoming(1, "+15550100001", "Great, see you there"));
        Robolectric.buildService(FloatingChatService.class, start).create().startCommand(0, 1);
        AppHost.idle(600);
        assertTrue(chatHeads().isEmpty());

        shadowOf(AppHost.app().getSystemService(KeyguardManager.class)).setKeyguardLocked(false);
        // Polls up to two seconds after unlock for the head to be drawn.
        for (int i = 0; i < 10 && chatHeads().isEmpty(); i++) {
            AppHost.idle(200);
        }
        assertFalse(chatHeads().isEmpty());
    }
}
