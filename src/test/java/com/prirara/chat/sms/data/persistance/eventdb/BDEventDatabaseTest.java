/*
 * Checks the analytics event DAO taken from the BDEventDatabase singleton: inserting, replacing a
 * record by its id, listing the events before a cutoff time, and deleting. Each DAO call is
 * subscribed on the io scheduler and blocked on, so the test waits for every write before it
 * reads.
 */
package com.prirara.chat.sms.data.persistance.eventdb;

import static org.junit.Assert.assertEquals;

import com.prirara.chat.sms.domain.entities.persistance.eventdb.BgrAnalyticsEvent;

import db.EventDao;

import host.AppHost;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BDEventDatabaseTest {

    /**
     * Every event gets the same type, so only the id and the time tell events apart.
     */
    private static BgrAnalyticsEvent event(String id, long time) {
        BgrAnalyticsEvent event = new BgrAnalyticsEvent();
        event.id = id;
        event.mType = "sms_sent";
        event.mTime = time;
        return event;
    }

    /**
     * Renders each event before the cutoff as "id@time", in the order the DAO returns them, so one
     * list comparison checks the content, the order and any duplicates.
     */
    private static List<String> due(EventDao events, long before) {
        List<String> ids = new ArrayList<>();
        for (BgrAnalyticsEvent event : events.getEventsBefore(before).subscribeOn(Schedulers.io()).blockingGet()) {
            ids.add(event.id + "@" + event.mTime);
        }
        return ids;
    }

    @Test
    public void eventsWaitingForUploadComeBackOldestFirstOnceEachAndLeaveWhenSent() {
        // the database and DAO the graph gives the analytics uploader
        EventDao events = BDEventDatabase.getInstance(AppHost.app()).eventDao();
        events.insertEvents(event("b", 2000), event("a", 1000), event("late", 9000))
                .subscribeOn(Schedulers.io()).blockingAwait();
        // an event recorded again under its id replaces the first record
        events.insertEvents(event("a", 1500)).subscribeOn(Schedulers.io()).blockingAwait();
        // A cutoff of 5000 keeps a@1500 and b@2000 and drops late@9000. a appears once, with its
        // replacing time.
        assertEquals(Arrays.asList("a@1500", "b@2000"), due(events, 5000));

        events.deleteEvents(event("a", 1500)).subscribeOn(Schedulers.io()).blockingAwait();
        // Long.MAX_VALUE admits every remaining event. With a deleted, only b and late remain,
        // still oldest first.
        assertEquals(Arrays.asList("b@2000", "late@9000"), due(events, Long.MAX_VALUE));
    }
}
