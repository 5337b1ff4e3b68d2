package com.prirara.chat.sms.domain.services;

import app.messaging.SharedPreferenceManager;

import Ch.u_2;

import Fh.c_2;

import repositories.MessageStatusRepository;

import event.AppEvent;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.google.gson.JsonObject;
import com.prirara.chat.sms.AndroidApplication;

import app.core.RcsDatabaseHelper;
import core.StringUtils;

import app.di.ServiceInjector;

import app.di.providers.ViewModelModule;

import app.utils.Logger;

/**
 * Pulls pending message statuses once per job and merges the answer into the local database.
 */
public class PullStatusService extends JobIntentService {

    MessageStatusRepository statusRepository;

    private ServiceInjector appComponent;

    /**
     * Static guard set in onSubscribe and cleared on a response, an error or destroy. It blocks a
     * second pull while one is in flight.
     */
    public static boolean isPulling = false;
    private c_2 pullSubscription;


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

        if (pullSubscription != null && !pullSubscription.isDisposed()) {
            pullSubscription.dispose();
        }

        isPulling = false;

        super.onDestroy();
    }

    @Override
    protected void g(Intent intent) {
        try {
            SharedPreferenceManager manager = SharedPreferenceManager.getInstance(this);

            Logger.debug("PullStatusService", "Service started");

            // Needs read receipts enabled and Dps4 accepted. A pull already running also skips
            // this job.
            if (!isPulling && manager != null && manager.isRrEnabled() && manager.isDps4Accepted()) {
                RcsDatabaseHelper databaseHelper = RcsDatabaseHelper.getInstance(this);

                JsonObject jobj = databaseHelper.getStatusNeedingRequest();

                if (jobj == null) {
                    Logger.debug("PullStatusService", "Object is empty");
                } else {
                    // ref is taken out of the request body and handed to mergeStatus separately.
                    // The "original" copy below therefore lacks it.
                    JsonObject ref = jobj.H("ref");
                    jobj.N("ref");

                    String country = StringUtils.getPhoneNumber2(this);
                    // With a country value present, a zero-size "r" entry ends the job without
                    // sending a request.
                    if(country != null && jobj.J("r") &&
                            jobj.F("r").x() && jobj.H("r").L().size() == 0){
                        Logger.debug("PullStatusService","key size zero");
                        return;
                    }

                    // Drops any earlier subscription before the new request replaces it.
                    if (pullSubscription != null && !pullSubscription.isDisposed()) {
                        pullSubscription.dispose();
                    }

                    // The request carries the decoded keys plus the undecoded body under
                    // "original".
                    final JsonObject requestObj = StringUtils.decodeResponseKeys(jobj);

                    requestObj.z("original", jobj);

                    statusRepository.sendStatusUpdate(
                            MessageStatusRepository.UpdateType.PULL, requestObj, new u_2() {

                                private void notifyReadReceipts(){
                                    StringUtils.postEvent(new AppEvent(null, AppEvent.AppEventType.READ_RECEIPT));
                                    Logger.debug("PullStatusService", "Event to update read receipts called");
                                }

                                boolean updated = false;

                                public void handleResponse(JsonObject responseJobj) {
                                    // Cleared before any checks, so empty, failed or undecryptable
                                    // responses still allow the next pull.
                                    isPulling = false;
                                    if (responseJobj != null
                                            && responseJobj.L() != null && responseJobj.L().size() != 0) {
                                        JsonObject obj = responseJobj;
                                        // Responses flagged with "e" are decrypted first. An empty
                                        // decryption result is logged and nothing is merged.
                                        if (responseJobj.J("e")) {
                                            obj = StringUtils.decryptJsonObject(responseJobj);
                                            if (obj.L() == null || obj.L().size() == 0) {
                                                Logger.debug("PullStatusService",
                                                        "Pull Service: Decryption failed, request body: " + jobj.toString()
                                                                + " response: " + obj.toString());
                                                return;
                                            }
                                        }
                                        Logger.debug("PullStatusService",
                                                "Successfully updated, request body: " + jobj.toString()
                                                        + " response: " + obj.toString());
                                        updated = true;
                                        databaseHelper.mergeStatus(obj, ref);

                                        if(updated) {
                                            // The read-receipt event is posted on the main looper.
                                            new Handler(Looper.getMainLooper()).post(this::notifyReadReceipts);
                                        }
                                    } else {
                                        Logger.debug("PullStatusService",
                                                "Error: " + "request body: " + jobj.toString() + " response: "
                                                        + (responseJobj == null ? null : responseJobj.toString()));
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    // Completion and error both stop the service.
                                    stopSelf();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Logger.debug("PullStatusService", "Error: " + e.getLocalizedMessage());
                                    isPulling = false;
                                    stopSelf();
                                }

                                @Override
                                public void onNext(Object o) {
                                    handleResponse((JsonObject) o);
                                }

                                @Override
                                public void onSubscribe(c_2 d) {
                                    // Kept so that onDestroy or the next pull can dispose it.
                                    pullSubscription = d;
                                    isPulling = true;
                                }
                            });
                }
            } else {
                Logger.debug("PullStatusService", "Returned explicitly, already pulling? " +
                        (isPulling ? "true" : "false") + " manager == null? " + (manager == null ? "true" : "false")
                        + " manager.getReadReceiptsEnabled()? " + (manager != null && manager.isRrEnabled() ? "true" : "false")
                        + " manager.privacyPolicyAccepted()? " + (manager != null && manager.isDps4Accepted() ? "true" : "false"));
            }
        }catch (Exception ex){
            // Any exception while preparing the pull stops the service.
            stopSelf();
        }
    }
}
