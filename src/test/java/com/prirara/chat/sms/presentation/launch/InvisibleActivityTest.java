/*
 * Covers the transparent activity started by the chat head's call and contact buttons. The dial
 * action opens the dialer and, once the user returns, restarts the chat head's FloatingChatService
 * with the thread and quick replies. The contact action opens contact creation for an unsaved
 * number, and action 0 finishes at once with RESULT_OK. action() builds the intent as the chat
 * head sends it, and chatHead() picks the floating chat start out of the started services.
 */
package com.prirara.chat.sms.presentation.launch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import com.prirara.chat.sms.domain.services.FloatingChatService;

import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InvisibleActivityTest {

    /**
     * Quick replies that are passed in and expected back unchanged on the restarted chat head.
     */
    private final String[] replies = {"Yes", "No", "Later"};

    @Before
    public void host() {
        AppHost.startProviders();
    }

    /** As the chat head's call and contact buttons start it. */
    private Intent action(int action) {
        // NEW_TASK matches a start made from outside an activity; the thread comes from
        // PermissionActivityTest's helper.
        return new Intent(AppHost.app(), InvisibleActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("thread", PermissionActivityTest.thread()).putExtra("fast_replies", replies)
                .putExtra("phone", "+15550100001").putExtra("action", action);
    }

    /** The next start of the chat head's service (the app's preference sync may start its own service between). */
    private static Intent chatHead() {
        // Consumes started services until it finds the chat head's service, and returns null when
        // none is queued.
        for (Intent next; (next = shadowOf(AppHost.app()).getNextStartedService()) != null; ) {
            if (FloatingChatService.class.getName().equals(next.getComponent().getClassName())) return next;
        }
        return null;
    }

    @Test
    public void dialsAndHandsTheThreadBackToTheChatHeadOnReturn() {
        // setup() resumes the screen once: the dialer is started, but the chat head is not
        // restarted yet and the screen stays open.
        ActivityController<InvisibleActivity> controller = Robolectric.buildActivity(InvisibleActivity.class, action(1001)).setup();
        Intent dial = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+15550100001", dial.getData().getSchemeSpecificPart());
        assertNull(chatHead());
        assertFalse(controller.get().isFinishing());

        // Only this second resume counts as the return; it restarts the service with the same
        // replies and finishes the screen.
        controller.pause().resume(); // the user comes back from the dialer
        Intent chatHead = chatHead();
        assertNotNull(chatHead);
        assertArrayEquals(replies, chatHead.getStringArrayExtra("fast_replies"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void opensANewContactForAnUnsavedNumberAndFinishesAtOnceWithoutAnAction() {
        // "saved" set to false selects creation, so SHOW_OR_CREATE_CONTACT is sent with
        // EXTRA_FORCE_CREATE set.
        Activity contact = AppHost.start(InvisibleActivity.class, action(1002).putExtra("saved", false));
        Intent create = shadowOf(contact).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, create.getAction());
        assertTrue(create.getBooleanExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, false));

        // Action 0 starts nothing and ends the screen right away with RESULT_OK.
        Activity none = AppHost.start(InvisibleActivity.class, action(0));
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(none).getResultCode());
    }
}
