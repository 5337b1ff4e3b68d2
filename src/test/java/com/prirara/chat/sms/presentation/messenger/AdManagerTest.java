/*
 * Checks that the conversation list keeps asking its ad network again after empty answers. It
 * reads AdManager's static request maps to see each request's start time, last request time,
 * failure flag and in-progress flag. Before each test the start times and the disabled flag are
 * reset, and after it AdConfig's request spacing is put back, because these statics outlive a
 * single Robolectric test.
 */
package com.prirara.chat.sms.presentation.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.AppHost;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * Captures the configured spacing when the test object is built, so restoreSpacing can put it
     * back after the test lowers it.
     */
    private final long requestTimeout = AdConfig.requestTimeout;

    /** A new process starts with the ads not yet started (Robolectric keeps the statics of the last test). */
    @Before
    public void freshProcess() {
        AdManager.adsDisabled = false;
        AdManager.requestStartTimes.clear();
    }

    @After
    public void restoreSpacing() {
        AdConfig.requestTimeout = requestTimeout;
    }

    @Test
    public void theListAsksTheAdNetworkAgainAfterEachEmptyAnswerAndShowsNoAd() throws Exception {
        MessengerActivity messenger = AppHost.openList();

        assertTrue(messenger.adManager.adsActive);
        long firstRequest = (Long) AdManager.requestStartTimes.get("googleadx");
        assertTrue((Long) AdManager.lastRequestTimes.get("googleadx") >= firstRequest);
        assertEquals(Boolean.TRUE, AdManager.requestFailed.get("googleadx"));
        assertEquals(Boolean.FALSE, AdManager.requestInProgress.get("googleadx"));
        assertFalse(messenger.adapter.hasAnyAd());

        // Requests are spaced requestTimeout apart; with a short spacing the next retry asks again.
        AdConfig.requestTimeout = 300;
        // Sleeps 400 real milliseconds, longer than the 300 spacing set above, and then advances
        // the main looper by 5100 milliseconds so that a retry can fire.
        Thread.sleep(400);
        ShadowLooper.idleMainLooper(5100, TimeUnit.MILLISECONDS);
        // A start time later than the first request's shows that a new request went out, and it
        // failed again without any ad appearing.
        assertTrue((Long) AdManager.requestStartTimes.get("googleadx") > firstRequest);
        assertEquals(Boolean.TRUE, AdManager.requestFailed.get("googleadx"));
        assertFalse(messenger.adapter.hasAnyAd());
    }
}
