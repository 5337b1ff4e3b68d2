/*
 * Checks the smart-reply path of AiService. A request is dispatched through AiServiceLauncher, and
 * the test runs the service it starts. Answers come back as broadcasts whose action is the
 * launcher's IPC action, and answers() collects them from everything the app broadcast. The tests
 * check that the reply echoes the caller's owner, thread and notification ids, the exact replies
 * for one informal greeting, and that a request without an owner gets no answer.
 */
package com.prirara.chat.sms.domain.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.core.AppConstants;
import app.util.AiServiceLauncher;

import host.AppHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AiServiceTest {

    /**
     * Each test method gets a new instance under JUnit, so this runs once per test.
     */
    private final Application app = AppHost.app();

    /**
     * Scans every broadcast sent so far and keeps only AiService answers, so repeated calls see
     * answers that arrived later.
     */
    private List<Intent> answers() {
        List<Intent> answers = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (AiServiceLauncher.getIpcAction(app).equals(sent.getAction())) {
                answers.add(sent);
            }
        }
        return answers;
    }

    @Test
    public void smartRepliesForANotificationComeBackAsABroadcast() throws Exception {
        // As the notification of a received message asks for them
        AiServiceLauncher.dispatchMessage(app, AppConstants.SmartFeature.SMART_REPLY, "Are you coming tonight?", 21L, 5,
                "notification");
        // Waits until the launcher's service start is queued, then runs it, since the dispatch may
        // start it off the calling thread.
        AppHost.await(() -> shadowOf(app).peekNextStartedService() != null, 5000);
        AppHost.runStartedServices();

        assertTrue(AppHost.await(() -> !answers().isEmpty(), 10000));
        Intent answer = answers().get(0);
        assertEquals(AppConstants.SmartFeature.SMART_REPLY, answer.getSerializableExtra("inter_process_communication_type"));
        assertEquals("notification", answer.getStringExtra("process_owner"));
        assertEquals(21L, answer.getLongExtra("th_id", 0));
        assertEquals(5, answer.getIntExtra("notification_id", 0));
        List<String> replies = answer.getStringArrayListExtra("fast_replies");
        // At least one and at most three replies; the list is the failure message.
        assertTrue(replies.toString(), !replies.isEmpty() && replies.size() <= 3);
    }

    @Test
    public void anInformalGreetingWithACapitalGetsTheGreetingReplies() throws Exception {
        // Same request as above with a short informal greeting, which must yield exactly these
        // three replies in this order.
        AiServiceLauncher.dispatchMessage(app, AppConstants.SmartFeature.SMART_REPLY, "Yo bro!", 21L, 5,
                "notification");
        AppHost.await(() -> shadowOf(app).peekNextStartedService() != null, 5000);
        AppHost.runStartedServices();

        assertTrue(AppHost.await(() -> !answers().isEmpty(), 10000));
        assertEquals(Arrays.asList("Yo", "Wassup", "All good"), answers().get(0).getStringArrayListExtra("fast_replies"));
    }

    @Test
    public void aRequestWithoutItsOwnerIsDropped() throws Exception {
        // Started directly, without the process_owner extra that dispatchMessage supplies in the
        // tests above.
        app.startService(new Intent(app, AiService.class)
                .putExtra("inter_process_communication_type", AppConstants.SmartFeature.SMART_REPLY)
                .putExtra("message", "Are you coming tonight?").putExtra("th_id", 21L));
        AppHost.runStartedServices();
        // Allows a full second for any answer before checking that none came.
        AppHost.idle(1000);

        assertTrue(answers().isEmpty());
    }
}
