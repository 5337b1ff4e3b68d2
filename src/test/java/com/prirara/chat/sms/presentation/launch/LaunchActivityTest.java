/*
 * Checks the launcher's routing, which depends on onboarding and default-SMS state. A fresh
 * install goes to the intro, an onboarded app that is not the default asks to become it, and a
 * default app opens the conversations or, for a chat shortcut, a shared chat. Each test starts the
 * providers and calls AppHost.smsStore(false) first. launch() starts the launcher and then polls
 * for up to 5000 for a started activity, because routing does not start the next screen
 * synchronously.
 */
package com.prirara.chat.sms.presentation.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.prirara.chat.sms.presentation.intro.IntroActivity;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;

import host.AppHost;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Before
    public void host() throws Exception {
        AppHost.startProviders();
        AppHost.smsStore(false);
    }

    /** Starts the manifest's launcher as the start does and waits for the screen its routing opens. */
    private static Activity launch(Intent launch) throws Exception {
        Activity launcher = AppHost.start(LaunchActivity.class, launch);
        // The await result is ignored; if routing times out, the caller's later read of the
        // started intent fails instead.
        AppHost.await(() -> shadowOf(launcher).peekNextStartedActivity() != null, 5000);
        return launcher;
    }

    private static Intent launcherIntent() {
        // The intent is resolved through the package manager, so the first assertion also proves
        // that LaunchActivity is the manifest's launcher.
        return AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
    }

    @Test
    public void freshInstallRoutesToTheIntro() throws Exception {
        assertEquals(LaunchActivity.class.getName(), launcherIntent().getComponent().getClassName());
        Activity next = AppHost.follow(launch(launcherIntent()));
        assertTrue(next instanceof IntroActivity);
        // The launch also copies the scrapers' queries and script where the web views read them.
        File helpers = AppHost.app().getDir("Helpers", 0);
        // The script is polled because it is copied in the background; queries.json is only
        // checked once the script has content.
        assertTrue(AppHost.await(() -> new File(helpers, "scrap_script.js").length() > 0, 3000));
        assertTrue(new File(helpers, "queries.json").exists());
    }

    @Test
    public void onboardedRoutesToTheDefaultSmsRequestAndItsRefusalClosesTheLauncher() throws Exception {
        AppHost.onboarded();
        Activity launcher = launch(launcherIntent());
        Intent next = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(MessagingDefaultRequestActivity.class.getName(), next.getComponent().getClassName());
        // A cancelled result from the default request screen is expected to finish the launcher.
        shadowOf(launcher).receiveResult(next, Activity.RESULT_CANCELED, null);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void defaultSmsAppRoutesToTheConversationsOrTheSharedChat() throws Exception {
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        Intent next = shadowOf(launch(launcherIntent())).getNextStartedActivity();
        assertEquals(MessengerActivity.class.getName(), next.getComponent().getClassName());
        // The conversations are opened with cancel_pending_transition set.
        assertTrue(next.getBooleanExtra("cancel_pending_transition", false));

        // The shortcut ID goes in as the string "7" and must come out as the long 7 on an
        // ACTION_SEND_MULTIPLE intent; the -1 default proves the extra is present.
        Intent shortcut = launcherIntent().putExtra("chat_shortcut", true).putExtra(Intent.EXTRA_SHORTCUT_ID, "7");
        next = shadowOf(launch(shortcut)).getNextStartedActivity();
        assertEquals(MessengerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, next.getAction());
        assertEquals(7L, next.getLongExtra(Intent.EXTRA_SHORTCUT_ID, -1));
    }
}
