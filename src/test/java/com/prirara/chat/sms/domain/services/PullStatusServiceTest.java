/*
 * Drives the status pull end to end against a local StatusServer. setUp resets the cached database
 * helper and the isPulling flag, turns read receipts and analytics on, and records one message to
 * ID that awaits its status. Each test then asks the media manager for a pull, runs the queued
 * jobs, and checks the requests the server received, the stored status and the AppEvent types
 * posted on EventBus.
 */
package com.prirara.chat.sms.domain.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import app.core.RcsDatabaseHelper;
import app.messaging.SharedPreferenceManager;

import event.AppEvent;

import host.AppHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullStatusServiceTest {

    /**
     * Collects the type of each AppEvent posted during a test; the list is copy-on-write because
     * events may be added from a background thread while the test thread reads it.
     */
    public static class Events {
        final List<AppEvent.AppEventType> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(AppEvent event) {
            seen.add(event.getType());
        }
    }

    private static final String ID = "+15550100001";

    private Application app;
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        app = AppHost.app();
        // Dropping the cached helper and clearing the pull flag keep an earlier test's database
        // and unfinished pull out of this one.
        RcsDatabaseHelper.instance = null;
        PullStatusService.isPulling = false;
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance(app);
        prefs.setRr(true);
        prefs.enableAnalytics(app);
        // Unregistered again in tearDown, so each test's own Events instance is the only one
        // collecting.
        EventBus.getDefault().register(events);
        // A message sent to ID at 200 awaits its status (as ScheduledWorker records it)
        RcsDatabaseHelper.getInstance(app).insertAwaitingStatus(ID, 200L);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    /** The pull as the app asks for it: the status timer or a connection enqueues the job. */
    private void pull() throws Exception {
        ((com.prirara.chat.sms.AndroidApplication) app).getAppComponent().mediaManager().bindPullAndPushAsync();
        AppHost.runJobs();
    }

    @Test
    public void pulledStatusesAreMergedAndSettledMessagesStopAwaiting() throws Exception {
        // The answer gives ID, under key 0, the value 100 for 0 and 300 for 2. After the merge,
        // the stored 2 reads 300 and no message awaits a request any more.
        try (StatusServer server = new StatusServer("{\"" + ID + "\":{\"0\":{\"0\":100,\"2\":300}}}")) {
            pull();

            assertTrue(AppHost.await(() -> events.seen.contains(AppEvent.AppEventType.READ_RECEIPT), 10000));
            assertEquals(1, server.requests.size());
            // The body carries empty r objects, both at the top level and under original; only the
            // start of the body is checked.
            assertTrue(server.requests.get(0), server.requests.get(0).startsWith("/status/pull {\"r\":{},\"original\":{\"r\":{}}}"));
            assertEquals(300L, RcsDatabaseHelper.getInstance(app).readStatusWithRetry(ID)
                    .getAsJsonObject("0").get("2").getAsLong());
            assertNull(RcsDatabaseHelper.getInstance(app).getStatusNeedingRequest());
        }
    }

    @Test
    public void anAnswerThatCannotBeDecryptedChangesNothing() throws Exception {
        // An answer holding only an e field whose value the app cannot decrypt; the pull must keep
        // the awaiting entry and post no event.
        try (StatusServer server = new StatusServer("{\"e\":\"c2VhbGVk\"}")) {
            pull();

            assertTrue(AppHost.await(() -> server.requests.size() == 1, 10000));
            // This wait is not asserted, and the idle after it gives any late write or event time
            // to appear before the checks.
            AppHost.await(() -> !PullStatusService.isPulling, 5000);
            AppHost.idle(300);
            assertNotNull(RcsDatabaseHelper.getInstance(app).getStatusNeedingRequest());
            assertTrue(events.seen.isEmpty());
        }
    }

    @Test
    public void withTheOwnNumberKnownNothingIsAskedWhileNoStatusWasSeenYet() throws Exception {
        AppHost.grantPermissions();
        // With phone permission granted and a line number set, the app knows its own number; the
        // test expects no request at all, and the awaiting entry stays.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+15550109999");
        try (StatusServer server = new StatusServer("{}")) {
            pull();
            // Nothing can be awaited here, so a fixed second lets a request arrive before the test
            // checks that none did.
            AppHost.idle(1000);

            assertEquals(0, server.requests.size());
            assertNotNull(RcsDatabaseHelper.getInstance(app).getStatusNeedingRequest());
        }
    }
}
