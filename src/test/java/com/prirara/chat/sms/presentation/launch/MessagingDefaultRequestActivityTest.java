/*
 * Covers the screen that asks the app to become the default SMS handler and then asks for its SMS
 * and contact permissions. If the app is not the default, the button requests the role for result,
 * and a granted role opens the conversations flagged as launched from this request. If it is the
 * default, the button asks for five permissions, and a second denial is explained in a dialog. A
 * full grant opens the conversations and finishes, and an already permitted default app skips the
 * screen. Each test starts the providers and onboards first.
 */
package com.prirara.chat.sms.presentation.launch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;

import host.AppHost;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessagingDefaultRequestActivityTest {

    /**
     * The exact permissions, in order, that the screen must request.
     */
    private static final String[] ASKED = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.RECEIVE_MMS};

    @Before
    public void host() {
        AppHost.startProviders();
        AppHost.onboarded();
    }

    private static MessagingDefaultRequestActivity start() {
        return AppHost.start(MessagingDefaultRequestActivity.class,
                new Intent(AppHost.app(), MessagingDefaultRequestActivity.class));
    }

    private static void assertOpensTheConversations(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MessengerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    private static boolean showsDialogWith(String text) {
        // Collects views in the latest dialog showing this text; false when there is no dialog or
        // it is no longer showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return !found.isEmpty();
    }

    @Test
    public void asksForTheSmsRoleAndGoesOnToTheConversationsOnceGranted() {
        MessagingDefaultRequestActivity screen = start();
        screen.findViewById(R.id.action_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The role request must be started for result with request code 1012.
        assertEquals(1012, request.requestCode);

        // The role is made held before the result arrives, so the screen sees the app as default
        // on return and opens the conversations.
        AppHost.defaultSmsApp();
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MessengerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("launched_from_default_request", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void asDefaultAppAsksForThePermissionsExplainsASecondDenialAndGoesOnWhenGranted() {
        AppHost.defaultSmsApp();
        MessagingDefaultRequestActivity screen = start();
        View button = screen.findViewById(R.id.action_button);
        button.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(1009, request.requestCode);
        assertArrayEquals(ASKED, request.requestedPermissions);
        // Drops the start of the system permission screen, so later reads see only what the screen
        // itself starts.
        shadowOf(screen).clearNextStartedActivities(); // the system's permission screen

        // -1 is PackageManager.PERMISSION_DENIED, and 0 is PERMISSION_GRANTED, so new int[5] below
        // grants all five.
        int[] denied = {-1, -1, -1, -1, -1};
        screen.onRequestPermissionsResult(1009, ASKED, denied);
        // The first denial shows no explanation. Pressing the button again then shows the
        // missing-permissions dialog instead of starting anything.
        assertFalse(showsDialogWith(screen.getString(R.string.missing_sms_and_contact_permissions_title)));
        button.performClick();
        assertTrue(showsDialogWith(screen.getString(R.string.missing_sms_and_contact_permissions_title)));
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.onRequestPermissionsResult(1009, ASKED, new int[5]);
        assertOpensTheConversations(screen);
    }

    @Test
    public void asPermittedDefaultAppGoesStraightToTheConversations() throws Exception {
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        assertOpensTheConversations(start());
    }

    @Test
    public void anInterruptedPermissionRequestKeepsTheScreenAndItsButtonAsksAgain() {
        AppHost.defaultSmsApp();
        MessagingDefaultRequestActivity screen = start();
        View button = screen.findViewById(R.id.action_button);
        button.performClick();
        shadowOf(screen).clearNextStartedActivities(); // the system's permission screen

        // Empty arrays are what an interrupted request returns. The screen must treat this as
        // neither a denial nor a grant: nothing is started, the screen stays, and the button asks
        // again with 1009.
        screen.onRequestPermissionsResult(1009, new String[0], new int[0]);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        button.performClick();
        assertEquals(1009, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertFalse(screen.isFinishing());
    }
}
