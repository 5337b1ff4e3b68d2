/*
 * Checks the phone-verification screen opened through Navigator.openVerify. Confirming a number
 * stores it under the SIM serial and sets the verification status to 1. A local StatusServer
 * receives the verification request, an invalid number is refused with a toast, and with no SIM
 * the no-SIM number is stored. The screen's progress is driven by posting VERIFYING status events
 * through Utils.postStatusEvent, and the text of each event decides what the screen shows.
 */
package com.prirara.chat.sms.presentation.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.analytics.Navigator;
import app.core.Utils;
import app.messaging.SharedPreferenceManager;
import app.messaging.SharedPreferenceManagerBase;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.services.StatusServer;

import core.broadcast.MessageSender;

import event.AppEvent;

import host.AppHost;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerifyActivityTest {
    private SharedPreferenceManager prefs;

    @Before
    public void setUp() throws Exception {
        AppHost.startProviders();
        AppHost.grantPermissions();
        prefs = SharedPreferenceManagerBase.getInstance(AppHost.app());
    }

    /** Opens the screen as the settings do when the number has to be entered. */
    private static VerifyActivity open(String phone) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The number passed here prefills the field, and the tests with null set the text
        // themselves or rely on the SIM state.
        new Navigator().openVerify(from, phone);
        VerifyActivity screen = (VerifyActivity) AppHost.follow(from);
        AppHost.idle(500);
        return screen;
    }

    /**
     * Posts a VERIFYING event with this text: "verifying..." shows progress and disables the
     * field, the verified text shows the tick, and the not verified text brings the button back.
     */
    private static void status(String text) {
        Utils.postStatusEvent(new AppEvent(text, AppEvent.AppEventType.VERIFYING));
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aConfirmedNumberIsSavedAndTheScreenFollowsTheVerification() throws Exception {
        VerifyActivity screen = open("+14155550123");
        // The prefilled field drops the leading +1, so only the ten national digits appear.
        assertEquals("4155550123", screen.mEditPhoneNumber.getText().toString());

        screen.mVerifyNow.performClick();
        confirm();

        // The number is stored under the key returned by Utils.getSimSerial, and the verification
        // status becomes 1.
        assertEquals("4155550123", prefs.getPreference(Utils.getSimSerial(screen)));
        assertEquals(1, prefs.getVStatus());
        status("verifying...");
        assertEquals(View.GONE, screen.mVerifyNow.getVisibility());
        assertEquals(View.VISIBLE, screen.mProgressBar.getVisibility());
        assertFalse(screen.mEditPhoneNumber.isEnabled());
        status("Your phone is verified");
        assertEquals(View.GONE, screen.mProgressBar.getVisibility());
        assertEquals(View.VISIBLE, screen.mTickImage.getVisibility());
        assertEquals("Your phone is verified", screen.mVerifyLabel.getText().toString());
    }

    @Test
    public void aConfirmedNumberIsSentToTheServer() throws Exception {
        // try-with-resources closes the server even when an assertion fails.
        try (StatusServer server = new StatusServer("{}")) {
            VerifyActivity screen = open(null);
            screen.mEditPhoneNumber.setText("2025550143");
            screen.mVerifyNow.performClick();
            confirm();
            // Runs the services the confirmation started, so the request actually reaches the
            // server.
            AppHost.runStartedServices();

            // Waits up to 10000 for a request to arrive, then requires exactly one request, to the
            // verification path, with the number as JSON.
            assertTrue(AppHost.await(() -> !server.requests.isEmpty(), 10000));
            assertEquals(List.of("/verification/request {\"phone\":\"2025550143\"}"), server.requests);
            assertEquals(View.VISIBLE, screen.mProgressBar.getVisibility());
        }
    }

    @Test
    public void anInvalidNumberIsRefusedAndAFailedVerificationLetsTheUserTryAgain() throws Exception {
        VerifyActivity screen = open(null);
        // Two digits are rejected before any dialog appears, so no confirmation is needed and the
        // status stays 0.
        screen.mEditPhoneNumber.setText("12");

        screen.mVerifyNow.performClick();

        assertEquals(screen.getString(R.string.enter_valid_number), ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs.getVStatus());
        status("verifying...");
        // A not-verified status after progress brings the button back and enables the field again.
        status("Your phone is not verified");
        assertEquals(View.VISIBLE, screen.mVerifyNow.getVisibility());
        assertEquals(View.GONE, screen.mProgressBar.getVisibility());
        assertTrue(screen.mEditPhoneNumber.isEnabled());
    }

    @Test
    public void withoutASimTheNoSimNumberIsSaved() throws Exception {
        VerifyActivity screen = open(null);
        // Marking the SIM as absent before confirming makes the screen store
        // MessageSender.NO_SIM_NUMBER under the SIM serial key.
        shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);

        screen.mVerifyNow.performClick();
        confirm();

        assertEquals(MessageSender.NO_SIM_NUMBER, prefs.getPreference(Utils.getSimSerial(screen)));
        assertEquals(1, prefs.getVStatus());
    }
}
