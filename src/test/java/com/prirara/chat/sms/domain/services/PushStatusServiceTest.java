/*
 * Checks that read receipts recorded through the media manager are queued in RcsDatabaseHelper and
 * pushed to a local StatusServer once a connectivity broadcast reports the phone online. Each test
 * records a receipt, sends the broadcast, idles the main looper and then runs the queued jobs, so
 * the receiver has enqueued its work before it is executed. setUp resets the cached helper and the
 * static sending flag and turns read receipts and analytics on, so no state from an earlier test
 * carries over.
 */
package com.prirara.chat.sms.domain.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.core.RcsDatabaseHelper;
import app.messaging.SharedPreferenceManager;

import com.prirara.chat.sms.AndroidApplication;

import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PushStatusServiceTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.app();
        RcsDatabaseHelper.instance = null;
        PushStatusService.sending = false;
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance(app);
        prefs.setRr(true);
        prefs.enableAnalytics(app);
    }

    /** The broadcast Android sends when the phone is online again. */
    static Intent connected() {
        // Builds the CONNECTIVITY_ACTION broadcast with a connected Wi-Fi NetworkInfo in its
        // networkInfo extra.
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo",
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void readReceiptOfAnOpenedThreadIsPushedWhenOnlineAndLeavesTheQueue() throws Exception {
        try (StatusServer server = new StatusServer("{}")) {
            // The chat screen records the thread as read
            ((AndroidApplication) app).getAppComponent().mediaManager().sendUpdate("+15550100001", null, 1717236600000L);
            // The receipt is queued at once, before any network event; toString only serves to
            // find the number anywhere in the queued data.
            assertTrue(RcsDatabaseHelper.getInstance(app).getPushReceipts().toString().contains("+15550100001"));

            app.sendBroadcast(connected());
            // The broadcast is delivered on the main looper, so idling lets the receiver run and
            // enqueue its work before runJobs executes it.
            AppHost.idle(300);
            AppHost.runJobs();

            // A null result from getPushReceipts means the queue is empty after the successful
            // push.
            assertTrue(AppHost.await(() -> RcsDatabaseHelper.getInstance(app).getPushReceipts() == null, 10000));
            assertEquals(1, server.requests.size());
            // The body must begin with the number under r and a field 3; the rest of the body is
            // not checked.
            assertTrue(server.requests.get(0), server.requests.get(0).startsWith("/status/push {\"r\":{\"+15550100001\":{\"3\":"));
        }
    }

    @Test
    public void nothingIsPushedUntilReadReceiptsAreOn() throws Exception {
        // Read receipts are switched off after setUp enabled them, so the same steps as the first
        // test must push nothing and keep the receipt queued.
        SharedPreferenceManager.getInstance(app).setRr(false);
        try (StatusServer server = new StatusServer("{}")) {
            ((AndroidApplication) app).getAppComponent().mediaManager().sendUpdate("+15550100001", null, 1717236600000L);

            app.sendBroadcast(connected());
            AppHost.idle(300);
            AppHost.runJobs();
            AppHost.idle(1000);

            assertEquals(0, server.requests.size());
            assertTrue(RcsDatabaseHelper.getInstance(app).getPushReceipts() != null);
        }
    }

    @Test
    public void aRefusedPushKeepsTheReceiptsForTheNextTry() throws Exception {
        // The server refuses with 503: exactly one request is made, the sending flag ends up
        // cleared, and the receipts stay queued.
        try (StatusServer server = new StatusServer(503, "{}")) {
            ((AndroidApplication) app).getAppComponent().mediaManager().sendUpdate("+15550100001", null, 1717236600000L);

            app.sendBroadcast(connected());
            AppHost.idle(300);
            AppHost.runJobs();

            assertTrue(AppHost.await(() -> server.requests.size() == 1, 10000));
            // Half a second for the service to handle the refusal before its flag and the queue
            // are checked.
            AppHost.idle(500);
            assertFalse(PushStatusService.sending);
            assertTrue(RcsDatabaseHelper.getInstance(app).getPushReceipts() != null);
        }
    }
}
