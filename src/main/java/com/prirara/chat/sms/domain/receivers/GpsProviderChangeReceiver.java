/*
 * Turns the platform's location-provider change broadcast into a GPS_PROVIDER_CHANGED AppEvent
 * posted on the default EventBus for app-wide subscribers.
 */
package com.prirara.chat.sms.domain.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import event.AppEvent;

import org.greenrobot.eventbus.EventBus;

public class GpsProviderChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents or any other action return early, so nothing is posted for them.
        if (intent == null || !LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        final EventBus bus = EventBus.getDefault();
        if (bus != null) {
            bus.post(new AppEvent("", AppEvent.AppEventType.GPS_PROVIDER_CHANGED));
        }
    }
}
