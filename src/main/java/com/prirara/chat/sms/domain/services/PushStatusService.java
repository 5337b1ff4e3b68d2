/*
 * Uploads queued push receipts in one request, then deletes the sent entries from the local
 * database. onCreate builds the service's injector and sets pushApi before any job runs. Each job
 * checks the static sending flag and the read-receipt and privacy settings, reads the queued
 * receipts, takes a snapshot of the settings, and hands the request to pushApi.executeUpdate. The
 * observer sets sending when it subscribes and clears it on success or error, and onDestroy clears
 * it too, so at most one upload is in flight across instances.
 */
package com.prirara.chat.sms.domain.services;

import app.messaging.SharedPreferenceManagerBase;
import app.messaging.AppServices;

import io.reactivex.Observer;

import verification.UpdateManager;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.gson.JsonObject;

import app.core.RcsDatabaseHelper;
import app.di.ServiceInjector;
import app.di.providers.ViewModelModule;
import app.utils.Logger;

import com.prirara.chat.sms.AndroidApplication;

import java.util.ArrayList;
import java.util.Set;

import javax.inject.Inject;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

public class PushStatusService extends JobIntentService {

    /**
     * Static, so it is shared by every instance. It is true from onSubscribe until onSuccess,
     * onError or onDestroy, and while it is true new jobs return without sending.
     */
    public static boolean sending = false;

    /**
     * Starts as an already-disposed handle so the dispose checks work before the first request.
     * onSubscribe replaces it with the live request's handle.
     */
    private Disposable subscription = Disposables.disposed();

    private ServiceInjector serviceComponent;

    @Inject
    UpdateManager pushApi;

    @Override public void onCreate() {
        super.onCreate();

        //Inject this service so that it can declare/use them
        final AndroidApplication androidApplication =
                (AndroidApplication) getApplicationContext();

        // Must run before onHandleWork, because pushApi is only set by this injection.
        this.serviceComponent = ServiceInjector.Factory.create(androidApplication.getAppComponent(),
                new ViewModelModule(this));
        this.serviceComponent.injectPushStatusService(this);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        try {
            SharedPreferenceManagerBase manager = SharedPreferenceManagerBase.getInstance(PushStatusService.this);

            Logger.logDebug("PushStatusService", "Push Service: Service started");

            // All four conditions must hold to send. If any fails, the else branch logs the state
            // of each one.
            if (!sending && manager != null && manager.isRrEnabled() && manager.isDps4Accepted()) {

                final RcsDatabaseHelper databaseHelper = RcsDatabaseHelper.getInstance(PushStatusService.this);
                // A null result skips the request entirely and only logs.
                final JsonObject object = databaseHelper.getPushReceipts();

                JsonObject settingsJson = null;

                // Deep copy, so the snapshot keeps the values from request time even if the live
                // settings change later. If this fails, settingsJson stays null, which turns off
                // the changed-index check in onSuccess, so every sent key is deleted.
                try {
                    settingsJson = AppServices.getInstance().getSettings().deepCopy();
                } catch (Exception e) {
                    Logger.logDebug("PushStatusService", "Push Service: Error: " + e.getLocalizedMessage());
                    e.printStackTrace();
                }

                // Effectively-final copy so the anonymous observer can read the snapshot.
                final JsonObject previousSettingsJson = settingsJson;
                if (object != null) {

                    // Drops any earlier request still held before onSubscribe replaces the field.
                    if (subscription != null && !subscription.isDisposed()) {
                        subscription.dispose();
                    }

                    pushApi.executeUpdate(UpdateManager.UpdateType.PUSH, object, new Observer()   {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            // Stored so onDestroy can dispose the request if the service is torn
                            // down while it runs.
                            subscription = disposable;
                            sending = true;
                        }

                        @Override
                        public void onNext(Object o) {
                            // The emitted item is cast to JsonObject, so any other type throws
                            // here.
                            onSuccess((JsonObject) o);
                        }

                        public void onSuccess(JsonObject result) {
                            Logger.logDebug("PushStatusService", "Push Service: Success, request body: " + object.toString() + " response: " + (result != null ? result.toString() : "response is null"));
                            // The request's "r" object holds one entry per queued status, and its
                            // keys are the candidates for deletion.
                            final JsonObject index = object.getAsJsonObject("r");
                            Set<String> keys = index.keySet();

                            // Separate list, so keys can be dropped from it without touching the
                            // request's "r" object.
                            ArrayList<String> keysToRemove = new ArrayList<>(keys);

                            // Statuses whose settings index changed while the request was running stay queued
                            JsonObject currentSettingsJson = AppServices.getInstance().getSettings();
                            if (previousSettingsJson != null && currentSettingsJson != null) {
                                for (String key : keys) {
                                    if (currentSettingsJson.has(key) && previousSettingsJson.has(key)) {
                                        long previousIndex = 0;
                                        try {
                                            previousIndex = previousSettingsJson.get(key).getAsLong();
                                            long currentIndex = currentSettingsJson.get(key).getAsLong();
                                            // Example: key k was 5 in the snapshot and is 6 now,
                                            // so k stays queued for the next run. Equal values, or
                                            // a key missing from either settings object, leave k
                                            // to be deleted.
                                            if (currentIndex != previousIndex) {
                                                keysToRemove.remove(key);
                                            }
                                        } catch (Exception e) {
                                            // A value that is not a number leaves the key in
                                            // keysToRemove, so it is still deleted.
                                            Logger.logDebug("PushStatusService", "Push Service: Error: " + e.getLocalizedMessage());
                                        }
                                    }
                                }
                            }

                            String[] keysArray = keysToRemove.toArray(new String[keysToRemove.size()]);
                            // Deletes only the keys left in the list. The sending flag is cleared
                            // afterwards, so no new job starts before the deletion.
                            databaseHelper.removePushStatus(keysArray);

                            sending = false;
                            Logger.logDebug("PushStatusService", "Push Service: Completed");
                        }

                        @Override public void onError(Throwable e) {
                            // On failure nothing is removed from the database, so every receipt
                            // stays queued for a later job.
                            Logger.logDebug("PushStatusService", "Push Service: Error: " + e.getLocalizedMessage());
                            sending = false;
                            stopSelf();
                        }

                        @Override public void onComplete() {
                            // sending is not touched here; onSuccess clears it when an item
                            // arrives, and otherwise onDestroy clears it after this stop.
                            stopSelf();
                        }
                    });
                } else {
                    Logger.logDebug("PushStatusService", "Push Service: Object is empty");
                }

            } else {
                Logger.logDebug("PushStatusService", "Push Service: Returned explicitly, already pushing? " + (sending ? "true" : "false") + " manager == null? " + (manager == null ? "true" : "false") + " manager.getReadReceiptsEnabled()? " + (manager != null && manager.isRrEnabled() ? "true" : "false") + " manager.privacyPolicyAccepted()? " + (manager != null && manager.isDps4Accepted() ? "true" : "false"));
            }
        } catch (Exception e) {
            // Any failure above, such as a database call or a failed cast, is logged and stops the
            // service.
            Logger.logDebug("PushStatusService", "Push Service: Error: " + e.getLocalizedMessage());
            e.printStackTrace();
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {

        // Disposing ends an in-flight request so its callbacks no longer run against a destroyed
        // service.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        // Reset so the next job is not blocked by a request that ended with this service.
        sending = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

}
