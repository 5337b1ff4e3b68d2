/*
 * Drives the onboarding intro: its pages, the privacy-policy dialog opened from the button under
 * them, the consent checkbox that gates Accept, the Decline path, the routing that follows each
 * choice, and the links in the policy text. Each test turns the AdConfig feature flag off and then
 * starts a fresh IntroActivity through AppHost. Preferences are read through
 * SharedPreferenceManager and polled with AppHost.await, because the onboarding choice is saved
 * off the main thread.
 */
package com.prirara.chat.sms.presentation.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.messaging.SharedPreferenceManager;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.browser.BrowserActivity;
import com.prirara.chat.sms.presentation.launch.MessagingDefaultRequestActivity;
import com.prirara.chat.sms.presentation.messenger.AdConfig;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;

import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private IntroActivity intro;

    @Before
    public void start() throws Exception {
        AppHost.startProviders();
        AdConfig.featureFlag = false; // the build's variant: the intro shows all four pages
        intro = AppHost.start(IntroActivity.class, new Intent(AppHost.app(), IntroActivity.class));
    }

    /** Taps the button under the pages, which opens the privacy policy dialog. */
    private Dialog openPolicy() throws Exception {
        // AppHost.idle(200) lets the work queued by the click run; ShadowDialog.getLatestDialog
        // then returns the dialog it created.
        intro.findViewById(R.id.empty_state_layout).performClick();
        AppHost.idle(200);
        return ShadowDialog.getLatestDialog();
    }

    private static SharedPreferenceManager prefs() {
        return SharedPreferenceManager.getInstance(AppHost.app());
    }

    @Test
    public void showsItsPagesAndGoesOnOnceTheConsentIsChecked() throws Exception {
        ViewPager pages = intro.findViewById(R.id.view_pager);
        // With the feature flag off, four pages are expected, and the first pager child must carry
        // the first title.
        assertEquals(4, pages.getAdapter().getCount());
        assertEquals(intro.getString(R.string.intro_title_1),
                ((TextView) pages.getChildAt(0).findViewById(R.id.title_text)).getText().toString());

        Dialog policy = openPolicy();
        // Accept is pressed before the consent box is ticked, so the test expects a toast asking
        // for acceptance, no started screen and onboarding still unset.
        policy.findViewById(R.id.accept_button).performClick();
        assertEquals(intro.getString(R.string.accept_privacy_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertFalse(prefs().isOnBoarded());

        // Clicking the checkbox's layout ticks the consent. The second Accept then onboards, opens
        // the default-SMS request screen and finishes the intro.
        policy.findViewById(R.id.check_box_layout).performClick();
        policy.findViewById(R.id.accept_button).performClick();
        assertTrue(AppHost.await(() -> prefs().isOnBoarded(), 3000));
        assertEquals(MessagingDefaultRequestActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void declineAlsoOnboardsAndADefaultSmsAppGoesToTheConversations() throws Exception {
        AppHost.defaultSmsApp();
        // Once the app is the default SMS handler, Decline still onboards but routes to
        // MessengerActivity instead of the default request screen.
        openPolicy().findViewById(R.id.decline_button).performClick();
        // The choice is written on a background thread, the magic cards' switch last.
        assertTrue(AppHost.await(() -> prefs().isOnBoarded() && prefs().isMagicCardDisabled(), 3000));
        assertEquals(MessengerActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePolicysTwoLinksOpenInTheInAppBrowserAndOtherLinksPassThrough() throws Exception {
        TextView message = openPolicy().findViewById(R.id.message_view);
        // The policy message must carry exactly two URL spans. Each click must become an explicit
        // BrowserActivity start with the link as data, not a plain view intent.
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        assertEquals(2, links.length);
        for (URLSpan link : links) {
            link.onClick(message);
            Intent next = shadowOf(intro).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(link.getURL(), next.getDataString());
        }
        // The spans come back in text order: privacy policy first, terms of service second.
        assertEquals(intro.getString(R.string.url_privacy_policy), links[0].getURL());
        assertEquals(intro.getString(R.string.url_terms_of_service), links[1].getURL());

        // A view intent for any other address keeps no explicit component, so it is not redirected
        // to the in-app browser.
        intro.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/other")));
        assertNull(shadowOf(intro).getNextStartedActivity().getComponent());
    }

    @Test
    public void aPolicyLinkStartedThroughTheApplicationOpensOnlyTheInAppBrowser() throws Exception {
        // Empties the application's queue of started activities, so the reads below see only the
        // start made in this test.
        while (shadowOf(AppHost.app()).getNextStartedActivity() != null) {
            // drop what the intro started
        }
        String policy = intro.getString(R.string.url_privacy_policy);
        // NEW_TASK allows the start from the application context. The policy address must be
        // turned into one explicit BrowserActivity start carrying the same data, and nothing else
        // may be queued after it.
        AppHost.app().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(policy)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(new ComponentName(AppHost.app(), BrowserActivity.class), next.getComponent());
        assertEquals(policy, next.getDataString());
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }
}
