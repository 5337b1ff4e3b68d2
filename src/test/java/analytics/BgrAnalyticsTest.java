/*
 * Runs the analytics sender under Robolectric against an HTTP server on this machine, and checks
 * what reaches the endpoint and what stays in the event database. setUp starts the server, points
 * analytics.service.url at it, resets the BgrAnalytics singleton, starts the app host, waits for
 * remote config and empties the store. Tests seed events with recorded, send them with flush, and
 * read the store with stored. The status field lets a test make the endpoint refuse every post.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.prirara.chat.sms.domain.entities.persistance.eventdb.BgrAnalyticsEvent;
import com.prirara.chat.sms.presentation.launch.LaunchActivity;
import com.prirara.chat.sms.presentation.messenger.AdConfig;
import com.sun.net.httpserver.HttpServer;

import app.core.RemoteConfig;
import app.messaging.SharedPreferenceManager;

import host.AppHost;

import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BgrAnalyticsTest {

    private static final long HOUR = 3600_000L;

    /** The analytics endpoint on this machine: keeps each posted body, answers with status. */
    private HttpServer server;
    private final List<String> posted = new CopyOnWriteArrayList<>();
    private volatile int status = 200;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and getAddress().getPort() reads it back for
        // the URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/events", exchange -> {
            // The body is read whole and kept before the answer goes out, so posted holds it by
            // the time the sender sees the reply.
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                posted.add(body.toString(StandardCharsets.UTF_8));
            }
            byte[] answer = "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // The setting that points the events at a server
        System.setProperty("analytics.service.url", "http://localhost:" + server.getAddress().getPort() + "/");
        // Clearing the singleton keeps one test from reusing an instance left by an earlier one.
        BgrAnalytics.instance = null;
        AppHost.startProviders();
        AppHost.smsStore(true);
        // What remote config's bgrAnalyticsEnabled turns on, once the app has applied its config
        for (int i = 0; i < 100 && RemoteConfig.getConfigIfReady() == null; i++) {
            AppHost.idle(100);
        }
        AdConfig.testMode = true;
        recorded(0, 0); // the event database outlives a test: start from an empty one
        // Every stored event is read and deleted, whatever its time, which needs the instance that
        // recorded(0, 0) created.
        BgrAnalytics.instance.repository.deleteEvents(stored().toArray(new BgrAnalyticsEvent[0]))
                .subscribeOn(Schedulers.io()).blockingAwait();
    }

    @After
    public void tearDown() {
        AdConfig.testMode = false;
        BgrAnalytics.instance = null;
        server.stop(0);
    }

    private static List<BgrAnalyticsEvent> stored() {
        // Long.MAX_VALUE as the cutoff takes in every stored event.
        return BgrAnalytics.instance.repository.getEventsBefore(Long.MAX_VALUE).subscribeOn(Schedulers.io()).blockingGet();
    }

    /** Events the app recorded earlier and has not sent yet. */
    private static void recorded(int count, long age) throws Exception {
        // getInstance is reached by reflection, with setAccessible, to create the instance that
        // owns the repository.
        java.lang.reflect.Method analytics = BgrAnalytics.class.getDeclaredMethod("getInstance", android.content.Context.class);
        analytics.setAccessible(true);
        analytics.invoke(null, AppHost.app());
        BgrAnalyticsEvent[] events = new BgrAnalyticsEvent[count];
        for (int i = 0; i < count; i++) {
            events[i] = new BgrAnalyticsEvent();
            // The age is part of each id, e.g. event3600000_0 for an hour-old event, so a test can
            // tell which group survived.
            events[i].id = "event" + age + "_" + i;
            events[i].mType = "sms_sent";
            events[i].mTime = System.currentTimeMillis() - age;
        }
        BgrAnalytics.instance.repository.insertEvents(events).subscribeOn(Schedulers.io()).blockingAwait();
    }

    /** Flushes the pending events; waits for the endpoint to have been posted to so many times. */
    private void flush(int posts) throws InterruptedException {
        BgrAnalytics.flushPendingEvents(AppHost.app());
        // Waits up to about ten seconds for the expected number of posts, then half a second more
        // for late posts or deletions; flush(0) therefore waits only that half second.
        for (int i = 0; i < 100 && posted.size() < posts; i++) {
            AppHost.idle(100);
        }
        AppHost.idle(500);
    }

    @Test
    public void theAppsStartIsSentToTheEndpointAndNotKept() throws Exception {
        AppHost.start(LaunchActivity.class, new Intent(Intent.ACTION_MAIN));
        for (int i = 0; i < 100 && posted.size() < 2; i++) {
            AppHost.idle(100);
        }
        AppHost.idle(1000);
        assertTrue(String.join("\n", posted).contains("\"type\":\"app_opened\""));
        assertTrue(String.join("\n", posted).contains("\"type\":\"downloads\""));
        // Events that went out are not kept in the store.
        assertEquals(0, stored().size());
    }

    @Test
    public void pendingEventsGoOutInBatchesOfFiveOnceTheUserAgreed() throws Exception {
        recorded(12, HOUR);
        // Nothing is posted before the user has agreed.
        flush(0);
        assertEquals(0, posted.size());

        SharedPreferenceManager.getInstance(AppHost.app()).enableAnalytics(AppHost.app());
        // Twelve events in batches of five give three posts: 5, 5 and 2.
        flush(3);
        assertEquals(3, posted.size());
        // Splitting on the type marker gives one piece more than the number of events, hence the
        // minus one.
        assertEquals(5, posted.get(0).split("\"type\":\"sms_sent\"").length - 1);
        assertEquals(2, posted.get(2).split("\"type\":\"sms_sent\"").length - 1);
        assertEquals(0, stored().size());
    }

    @Test
    public void eventsTheEndpointRefusedStayButThoseOverThirtyDaysOldAreDropped() throws Exception {
        status = 500;
        recorded(2, HOUR);
        recorded(1, 40 * 24 * HOUR);
        SharedPreferenceManager.getInstance(AppHost.app()).enableAnalytics(AppHost.app());
        // One post is expected; afterwards only the two hour-old events remain, and the
        // forty-day-old one is gone.
        flush(1);
        assertEquals(1, posted.size());
        List<BgrAnalyticsEvent> left = stored();
        assertEquals(2, left.size());
        assertTrue(left.get(0).id.startsWith("event" + HOUR + "_"));
    }
}
