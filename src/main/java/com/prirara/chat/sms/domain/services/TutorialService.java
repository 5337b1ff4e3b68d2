/*
 * Runs one tutorial card request per start. onCreate runs the service injector on this service
 * before any start. onStartCommand loads the saved tutorial thread, sends its messages to
 * tutorialApi.requestTiles, and saves each DataListBean the observer receives. With a (0,0)
 * location, the request waits for the location listener; otherwise it goes out at once. The
 * observer's error and completion both end the start.
 */
package com.prirara.chat.sms.domain.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.domain.entities.DataListBean;
import com.prirara.chat.sms.domain.entities.models.LocationModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import java.util.ArrayList;

import app.chat.tasks.SavedMessageQuery;
import app.di.ServiceInjector;
import app.di.providers.ViewModelModule;
import app.messaging.SharedPreferenceManagerBase;
import app.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Prepares the magic cards of the tutorial thread: its messages (from the bundled welcome thread)
 * go to the tile request, once the location is known, and the cards that come back are stored.
 * Stops when the request ends.
 */
public class TutorialService extends Service {

    private static final String TAG = "TutorialService";

    SavedMessageQuery tutorialApi;

    LocationModel location;

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceInjector.Factory.create(((AndroidApplication) getApplicationContext()).getAppComponent(),
                new ViewModelModule(this)).injectTutorialService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // No saved tutorial thread means there is nothing to load, so the start ends at once.
        final ThreadModel tutorial = SharedPreferenceManagerBase.getInstance(this).loadTutorialThread(this);
        if (tutorial == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The messages are copied into a new list before the asynchronous request, so the request
        // holds its own list.
        final ArrayList messages = new ArrayList<>(tutorial.getMessages());
        final Observer observer = new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object result) {
                // Only DataListBean results are stored; anything else passed to onNext is ignored.
                if (result instanceof DataListBean) {
                    tutorialApi.saveBeanAsync((DataListBean) result);
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.logError(TAG, "Tutorial cards not loaded: " + e.getMessage());
                // stopSelf(startId) stops the service only when this is the latest start, so an
                // overlapping start keeps it running.
                stopSelf(startId);
            }

            @Override
            public void onComplete() {
                stopSelf(startId);
            }
        };
        // A location of exactly (0.0, 0.0) counts as no fix; the request waits for the first one.
        if (location != null && location.getLatitude() == 0.0 && location.getLongitude() == 0.0) {
            location.getLocation(new LocationModel.LocationChangeListener() {
                @Override
                public void onLocationUpdated(double lat, double lng) {
                    // The listener's coordinates are not passed on. The request uses the same
                    // arguments as the immediate path, only later.
                    tutorialApi.requestTiles(TutorialService.this, tutorial.getPhoneNumber(), messages, true, false, observer);
                }

                @Override
                public void onShare(String message, String url) {
                }

                @Override
                public void removeCallback() {
                    location.removeUpdates();
                }
            });
        } else {
            tutorialApi.requestTiles(this, tutorial.getPhoneNumber(), messages, true, false, observer);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
