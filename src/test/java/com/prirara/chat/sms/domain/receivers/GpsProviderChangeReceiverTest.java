/*
 * Registers a subscriber on the default EventBus and sends two broadcasts: providers-changed, and
 * mode-changed aimed straight at GpsProviderChangeReceiver. It then checks that exactly one
 * GPS_PROVIDER_CHANGED event was posted.
 */
package com.prirara.chat.sms.domain.receivers;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;

import event.AppEvent;

import host.AppHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpsProviderChangeReceiverTest {

    /**
     * Records the type of each AppEvent received. The copy-on-write list keeps additions from the
     * posting thread consistent with the test's reads.
     */
    public static class Events {
        final List<AppEvent.AppEventType> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(AppEvent event) {
            seen.add(event.getType());
        }
    }

    @Test
    public void onlyTheProvidersChangedBroadcastIsAnnounced() throws Exception {
        Application app = AppHost.app();
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
            // Naming the receiver's class makes the intent explicit, so it reaches the receiver
            // regardless of filters. The empty result then shows the receiver itself ignores this
            // action.
            app.sendBroadcast(new Intent(app, GpsProviderChangeReceiver.class).setAction(LocationManager.MODE_CHANGED_ACTION));
            AppHost.idle(200);

            // Comparing the whole list catches both a missing event and a second one.
            assertEquals(List.of(AppEvent.AppEventType.GPS_PROVIDER_CHANGED), events.seen);
        } finally {
            // Unregistering in finally keeps this subscriber off the shared default bus even when
            // the assertion fails.
            EventBus.getDefault().unregister(events);
        }
    }
}
