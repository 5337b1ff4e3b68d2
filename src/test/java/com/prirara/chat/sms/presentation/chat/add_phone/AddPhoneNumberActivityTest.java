/*
 * Checks the screen that asks for the phone's own number when the single active SIM does not
 * report it. setUp grants permissions, installs one subscription with an ICC ID, opens the screen
 * through NavigatorProvider and follows the started intent. Each test then fills the number field
 * and taps a button by its label. It then checks whether the screen finishes and what
 * SharedPreferenceManagerBase holds under the ICC ID key.
 */
package com.prirara.chat.sms.presentation.chat.add_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.SubscriptionManager;
import android.widget.EditText;

import app.analytics.NavigatorProvider;
import app.core.StringUtils;
import app.messaging.SharedPreferenceManagerBase;

import com.prirara.chat.sms.R;

import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class AddPhoneNumberActivityTest {

    private AddPhoneNumberActivity screen;

    @Before
    public void setUp() throws Exception {
        AppHost.grantPermissions();
        // one SIM, whose own number the phone does not report
        shadowOf(AppHost.app().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setIccId("8901260000000000001").buildSubscriptionInfo());
        Activity from = Robolectric.setupActivity(Activity.class);
        NavigatorProvider.create().openAddPhoneNumber(from);
        // follow returns the activity that the plain activity started, here the add-number screen.
        screen = (AddPhoneNumberActivity) AppHost.follow(from);
    }

    /**
     * Sets the text, taps the view in the window that carries the button label, and idles half a
     * second so the click's work can run.
     */
    private void enter(String number, String button) throws Exception {
        ((EditText) screen.findViewById(R.id.edit_phone_number)).setText(number);
        AppHost.tap(screen.getWindow().getDecorView(), button);
        AppHost.idle(500);
    }

    @Test
    public void aValidNumberIsStoredForTheSimAndTheScreenCloses() throws Exception {
        enter("650 253 0000", "Continue");

        assertTrue(screen.isFinishing());
        // The stored value is polled for up to 3000 ms and is kept as digits only, so 650 253 0000
        // is saved as 6502530000, while getPhoneNumber2 returns it with the +1 prefix.
        assertTrue(AppHost.await(() -> "6502530000".equals(
                SharedPreferenceManagerBase.getInstance(screen).getPreference("8901260000000000001")), 3000));
        assertEquals("+16502530000", StringUtils.getPhoneNumber2(screen));
    }

    @Test
    public void cancelClosesTheScreenWithNothingStored() throws Exception {
        enter("(201) 555-0123", "Cancel");

        assertTrue(screen.isFinishing());
        // Cancel finishes the screen without writing the typed number under the ICC ID key.
        assertNull(SharedPreferenceManagerBase.getInstance(screen).getPreference("8901260000000000001"));
    }

    @Test
    public void aNumberThatIsNotOneOfTheCountryKeepsTheScreenOpen() throws Exception {
        // Two digits cannot be a number of the country, so a toast is shown, nothing is stored and
        // the screen stays open.
        enter("12", "Continue");

        assertFalse(screen.isFinishing());
        assertEquals("This phone number is not valid", ShadowToast.getTextOfLatestToast());
        assertNull(SharedPreferenceManagerBase.getInstance(screen).getPreference("8901260000000000001"));
    }
}
