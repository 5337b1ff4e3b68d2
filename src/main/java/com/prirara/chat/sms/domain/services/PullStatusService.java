/*
 * Pulls status updates for messages. When no pull is in flight and manager.isRrEnabled() and
 * manager.isDps4Accepted() both hold, it takes one pending status request from the database,
 * detaches its "ref" part, converts the keys with decodeResponseKeys, attaches the unconverted
 * object as "original", and sends it through UpdateManager as a PULL. A non-empty response,
 * decrypted first when it has "e", is merged with the saved ref, and a READ_RECEIPT event is
 * posted on the main thread. The static isPulling guards against overlapping pulls within the
 * process.
 */
package com.prirara.chat.sms.domain.services;

import app.messaging.SharedPreferenceManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import verification.UpdateManager;

import event.AppEvent;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.google.gson.JsonObject;
import com.prirara.chat.sms.AndroidApplication;

import app.core.RcsDatabaseHelper;
import app.core.StringUtils;

import app.di.ServiceInjector;

import app.di.providers.ViewModelModule;

import app.utils.Logger;

public class PullStatusService extends JobIntentService {

    /**
     * Assigned by the injection in onCreate, which runs before onHandleWork.
     */
    UpdateManager statusRepository;

    private ServiceInjector appComponent;

    /**
     * Set when the request subscribes; cleared on a response, on an error, and in onDestroy.
     */
    public static boolean isPulling = false;
    private Disposable pullSubscription;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appComponent = ServiceInjector.Factory.create(
                ((AndroidApplication) getApplicationContext()).getAppComponent(),
                new ViewModelModule(this));
        appComponent.injectPullStatusService(this);
    }

    @Override
    public void onDestroy() {

        // Disposing and then clearing isPulling keeps a destroyed service from leaving the flag
        // stuck at true.
        if (pullSubscription != null && !pullSubscription.isDisposed()) {
            pullSubscription.dispose();
        }

        isPulling = false;

        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            SharedPreferenceManager manager = SharedPreferenceManager.getInstance(this);

            Logger.logDebug("PullStatusService", "Service started");

            // isPulling is checked first. The null check on manager guards the two preference
            // calls, in this and in the log below.
            if (!isPulling && manager != null && manager.isRrEnabled() && manager.isDps4Accepted()) {
                RcsDatabaseHelper databaseHelper = RcsDatabaseHelper.getInstance(this);

                JsonObject jobj = databaseHelper.getStatusNeedingRequest();

                if (jobj == null) {
                    Logger.logDebug("PullStatusService", "Object is empty");
                } else {
                    // ref is taken out of the request before it is sent but kept for mergeStatus.
                    JsonObject ref = jobj.getAsJsonObject("ref");
                    jobj.remove("ref");

                    String country = StringUtils.getPhoneNumber2(this);
                    // When StringUtils.getPhoneNumber2 returns a value and "r" is an empty object,
                    // there is nothing to request, so it returns without sending. With a null
                    // value the request goes out anyway.
                    if(country != null && jobj.has("r") &&
                            jobj.get("r").isJsonObject() && jobj.getAsJsonObject("r").keySet().size() == 0){
                        Logger.logDebug("PullStatusService","key size zero");
                        return;
                    }

                    // Drops any earlier request still tied to this instance before a new one
                    // starts.
                    if (pullSubscription != null && !pullSubscription.isDisposed()) {
                        pullSubscription.dispose();
                    }

                    final JsonObject requestObj = StringUtils.decodeResponseKeys(jobj);

                    // The request carries both the converted keys and the untouched original
                    // object.
                    requestObj.add("original", jobj);

                    statusRepository.executeUpdate(
                            UpdateManager.UpdateType.PULL, requestObj, new Observer() {

                                private void notifyReadReceipts(){
                                    StringUtils.postEvent(new AppEvent(null, AppEvent.AppEventType.READ_RECEIPT));
                                    Logger.logDebug("PullStatusService", "Event to update read receipts called");
                                }

                                boolean updated = false;

                                public void handleResponse(JsonObject responseJobj) {
                                    isPulling = false;
                                    // A null or keyless response is only logged; isPulling has
                                    // already been cleared above.
                                    if (responseJobj != null
                                            && responseJobj.keySet() != null && responseJobj.keySet().size() != 0) {
                                        JsonObject obj = responseJobj;
                                        // A response with "e" is decrypted first. If decryption
                                        // yields no keys, it logs and returns without merging.
                                        if (responseJobj.has("e")) {
                                            obj = StringUtils.decryptJsonObject(responseJobj);
                                            if (obj.keySet() == null || obj.keySet().size() == 0) {
                                                Logger.logDebug("PullStatusService",
                                                        "Pull Service: Decryption failed, request body: " + jobj.toString()
                                                                + " response: " + obj.toString());
                                                return;
                                            }
                                        }
                                        Logger.logDebug("PullStatusService",
                                                "Successfully updated, request body: " + jobj.toString()
                                                        + " response: " + obj.toString());
                                        updated = true;
                                        databaseHelper.mergeStatus(obj, ref);

                                        if(updated) {
                                            // Posting to the main looper makes the read receipt
                                            // event fire on the main thread, not on the observer's
                                            // thread.
                                            new Handler(Looper.getMainLooper()).post(this::notifyReadReceipts);
                                        }
                                    } else {
                                        Logger.logDebug("PullStatusService",
                                                "Error: " + "request body: " + jobj.toString() + " response: "
                                                        + (responseJobj == null ? null : responseJobj.toString()));
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    // The service stops when the request completes; isPulling was
                                    // already cleared in handleResponse or is cleared in
                                    // onDestroy.
                                    stopSelf();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Logger.logDebug("PullStatusService", "Error: " + e.getLocalizedMessage());
                                    isPulling = false;
                                    stopSelf();
                                }

                                @Override
                                public void onNext(Object o) {
                                    handleResponse((JsonObject) o);
                                }

                                @Override
                                public void onSubscribe(Disposable d) {
                                    // The request counts as in flight from subscription onward, so
                                    // a second job arriving meanwhile returns early.
                                    pullSubscription = d;
                                    isPulling = true;
                                }
                            });
                }
            } else {
                Logger.logDebug("PullStatusService", "Returned explicitly, already pulling? " +
                        (isPulling ? "true" : "false") + " manager == null? " + (manager == null ? "true" : "false")
                        + " manager.getReadReceiptsEnabled()? " + (manager != null && manager.isRrEnabled() ? "true" : "false")
                        + " manager.privacyPolicyAccepted()? " + (manager != null && manager.isDps4Accepted() ? "true" : "false"));
            }
        }catch (Exception ex){
            // Any exception stops the service, and onDestroy then clears isPulling and disposes
            // the request.
            stopSelf();
        }
    }
}
