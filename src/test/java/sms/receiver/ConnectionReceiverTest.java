/*
 * Sends connectivity broadcasts to the app and checks how it reacts: the jobs it schedules, the
 * events it posts on the default EventBus, and the SMS it sends from the outbox. setUp prepares
 * the SMS store and the default-app role, grants permissions and calls runJobs once before any
 * broadcast, so later runJobs calls see only the work the broadcast causes. It then registers
 * Events, which tearDown unregisters, so the shared bus keeps no subscriber from an earlier test.
 */
package sms.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.prirara.chat.sms.domain.services.PullStatusService;
import com.prirara.chat.sms.domain.services.PushStatusService;

import event.AppEvent;

import host.AppHost;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class ConnectionReceiverTest {

    public static class Events {
        /**
         * A copy-on-write list, because the bus may deliver events on a background thread while
         * the test reads the list.
         */
        final List<AppEvent.AppEventType> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(AppEvent event) {
            seen.add(event.getType());
        }
    }

    private Application app;
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        app = AppHost.app();
        AppHost.smsStore(false);
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        AppHost.runJobs();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    private static Intent connectivity(NetworkInfo.State state) {
        // ShadowNetworkInfo builds a Wi-Fi NetworkInfo in the given state. It is passed under the
        // networkInfo extra, which is where a CONNECTIVITY_ACTION broadcast carries it.
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", ShadowNetworkInfo
                .newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    /**
     * Keeps the classes in the order runJobs returned the services, duplicates included.
     */
    private static List<Class<?>> types(List<Service> services) {
        List<Class<?>> types = new ArrayList<>();
        for (Service service : services) {
            types.add(service.getClass());
        }
        return types;
    }

    @Test
    public void backOnlineSyncsStatusesAnnouncesTheConnectionAndSendsWhatWasLeftInTheOutbox() throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Clears any earlier send, so the await below only succeeds on a send made in this test.
        sms.clearLastSentMultipartTextMessageParams();
        ContentValues unsent = new ContentValues();
        unsent.put("address", "+15550100006");
        unsent.put("body", "sent while offline");
        // The OUTBOX type and a date 120000 ms (two minutes) in the past describe a message left
        // unsent while offline.
        unsent.put("type", Telephony.Sms.MESSAGE_TYPE_OUTBOX);
        unsent.put("date", System.currentTimeMillis() - 120_000);
        app.getContentResolver().insert(Telephony.Sms.CONTENT_URI, unsent);

        app.sendBroadcast(connectivity(NetworkInfo.State.CONNECTED));
        AppHost.idle(300);

        // Both status services must be among the jobs the broadcast scheduled.
        List<Class<?>> jobs = types(AppHost.runJobs());
        assertTrue(jobs.toString(), jobs.contains(PushStatusService.class) && jobs.contains(PullStatusService.class));
        assertTrue(events.seen.contains(AppEvent.AppEventType.LISTEN_SOCKET));
        assertTrue(events.seen.contains(AppEvent.AppEventType.INTERNET_CONNECTION_AVAILABLE));
        // Waits, with 10000 as the limit, until the outbox message has been handed to SmsManager.
        assertTrue(AppHost.await(() -> sms.getLastSentMultipartTextMessageParams() != null, 10000));
        assertEquals("+15550100006", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    @Test
    public void aLostConnectionDoesNothing() throws Exception {
        app.sendBroadcast(connectivity(NetworkInfo.State.DISCONNECTED));
        AppHost.idle(300);

        // A DISCONNECTED broadcast must schedule no job and post no event.
        assertEquals(0, AppHost.runJobs().size());
        assertTrue(events.seen.isEmpty());
    }
}
