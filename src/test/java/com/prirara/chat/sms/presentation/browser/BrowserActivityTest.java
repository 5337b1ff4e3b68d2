/*
 * Drives the browser screen the way a user reaches it: once from the privacy-policy link in the
 * intro dialog, and once through Navigator with a plain address. The first test follows the
 * launcher into the intro, clicks the link, and shares the loaded page from the overflow menu. The
 * second types into the address field and presses done. AppHost.follow turns the last intent an
 * activity started into the next screen, so each step depends on the one before it having started
 * that screen.
 */
package com.prirara.chat.sms.presentation.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.analytics.Navigator;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.intro.IntroActivity;
import com.prirara.chat.sms.presentation.launch.LaunchActivity;

import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Before
    public void setUp() {
        AppHost.startProviders();
    }

    @Test
    public void theIntrosPolicyLinkOpensInTheBrowserWhichSharesIt() throws Exception {
        LaunchActivity launch = AppHost.start(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The one-second idle lets the launch screen start the intro before follow reads what it
        // started.
        AppHost.idle(1000);
        IntroActivity intro = (IntroActivity) AppHost.follow(launch);
        intro.findViewById(R.id.empty_state_layout).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message_view);
        Spanned text = (Spanned) message.getText();
        // Calling onClick on the first URLSpan in the message text acts as a tap on the policy
        // link.
        text.getSpans(0, text.length(), URLSpan.class)[0].onClick(message);

        BrowserActivity browser = (BrowserActivity) AppHost.follow(intro);
        String url = intro.getString(R.string.url_privacy_policy);
        assertEquals(url, browser.mWebView.getUrl());
        // The web view holds the whole policy URL, while the address field is expected to read
        // only localhost.
        assertEquals("localhost", browser.mUrlInput.getText().toString().trim());

        browser.mMoreButton.performClick();
        PopupWindow menu = shadowOf(AppHost.app()).getLatestPopupWindow();
        ListView entries = menu.getContentView().findViewById(R.id.spinnerList);
        // Item index 1 of the overflow list is the share entry, and it must start a plain-text
        // ACTION_SEND carrying the page URL.
        shadowOf(entries).performItemClick(1);

        Intent share = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void whatIsTypedIsLoadedAsAnAddressOrElseSearchedFor() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new Navigator().open(from, "https://example.org/page");
        BrowserActivity browser = (BrowserActivity) AppHost.follow(from);
        assertEquals("https://example.org/page", browser.mWebView.getUrl());

        browser.mUrlInput.setText("example.com/news");
        browser.mUrlInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("https://example.com/news", browser.mWebView.getUrl());

        // Text with a space is searched for rather than loaded, with the space percent-encoded:
        // sms apps becomes q=sms%20apps.
        browser.mUrlInput.setText("sms apps");
        browser.mUrlInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("https://www.google.com/search?q=sms%20apps", browser.mWebView.getUrl());
    }
}
