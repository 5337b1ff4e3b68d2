/*
 * Checks the share trampoline: Robolectric starts ShortcutChatActivity with share intents, and it
 * must finish at once and forward to MessengerActivity. The first test follows the whole chain by
 * passing each captured intent to the next start, from trampoline to list to ChatActivity, so the
 * shared text and shortcut id must survive both hops. The other two tests look only at the first
 * forwarded intent and check how stream extras are filtered, including an empty list.
 */
package com.prirara.chat.sms.presentation.chat.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;
import com.stfalcon.chatkit.messages.MessageInput;

import host.AppHost;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShortcutChatActivityTest {

    @Test
    public void aSharingShortcutGoesThroughTheConversationListToTheThreadsComposer() throws Exception {
        // Only this test prepares store, onboarding, default-app and permission state, because
        // only this test goes on to start the list and the chat.
        AppHost.smsStore(true);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "see you at noon")
                .putExtra(Intent.EXTRA_SHORTCUT_ID, "2");
        ShortcutChatActivity trampoline = AppHost.start(ShortcutChatActivity.class, share);

        assertTrue(trampoline.isFinishing());
        // The trampoline must have set the application's deferred-start flag and already disposed
        // the startup subscription before it finishes.
        assertTrue(AndroidApplicationBase.deferredStart);
        assertTrue(AndroidApplicationBase.startupSubscription.isDisposed());
        Intent toList = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(MessengerActivity.class.getName(), toList.getComponent().getClassName());
        assertEquals("see you at noon", toList.getStringExtra(Intent.EXTRA_TEXT));
        // The default of false makes a missing splash_screen extra fail the check.
        assertTrue(toList.getBooleanExtra("splash_screen", false));

        Activity list = AppHost.start(MessengerActivity.class, toList);
        // the chat finds its thread among those the list has read, as when a user opens it from there
        assertTrue(AppHost.await(() -> AppHost.label(list.getWindow().getDecorView(), "15550100002") != null, 10000));
        // Once its thread row is found, the list starts the chat by itself, so the next started
        // activity is the composer.
        Intent compose = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals("see you at noon", compose.getStringExtra(Intent.EXTRA_TEXT));
        // The default of -1 makes a missing or non-long extra fail the check.
        assertEquals(2L, compose.getLongExtra(Intent.EXTRA_SHORTCUT_ID, -1L));

        ChatActivity chat = AppHost.start(ChatActivity.class, compose);
        // The await's result is not asserted here; the check on the message's visibility below
        // does that.
        AppHost.idle(3000);
        AppHost.await(() -> AppHost.label(chat.getMessagesList(), "221 Baker Street, second floor") != null, 10000);
        assertEquals("see you at noon", ((MessageInput) chat.findViewById(R.id.input)).getInputEditText().getText().toString());
        View message = AppHost.label(chat.getMessagesList(), "221 Baker Street, second floor");
        assertTrue(message != null && message.isShown());
    }

    @Test
    public void sharedContentIsCopiedAndWhatCannotBeReadIsDropped() throws Exception {
        Uri readable = Uri.parse("content://media.example/photo/1");
        Uri unreadable = Uri.parse("content://media.example/photo/2");
        // Only the first URI gets a stream, so the resolver cannot open the second one.
        shadowOf(AppHost.app().getContentResolver())
                .registerInputStream(readable, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(
                Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(readable, unreadable)));
        ShortcutChatActivity trampoline = AppHost.start(ShortcutChatActivity.class, share);

        ArrayList<Uri> forwarded = shadowOf(trampoline).getNextStartedActivity()
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, forwarded.size());
        // The readable item is forwarded as a file URI rather than its content URI.
        assertEquals("file", forwarded.get(0).getScheme());
        // The incoming intent still holds both URIs, so filtering builds a new list and leaves the
        // caller's extra as it was.
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void aShareWithAnEmptyListOfStreamsStillGoesToTheConversationList() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>());
        ShortcutChatActivity trampoline = AppHost.start(ShortcutChatActivity.class, share);

        Intent toList = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(MessengerActivity.class.getName(), toList.getComponent().getClassName());
    }
}
