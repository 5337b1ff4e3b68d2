/*
 * Checks a verification code once per start. onCreate runs the service injector on this service.
 * onStartCommand sends the number from Utils.getPhoneNumber2, together with the code, through
 * verificationClient.validateCode. The observer records the result and ends the start on error or
 * completion.
 */
package com.prirara.chat.sms.domain.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.JsonObject;
import com.prirara.chat.sms.AndroidApplication;

import app.core.Utils;
import app.di.ServiceInjector;
import app.di.providers.ViewModelModule;
import app.messaging.SharedPreferenceManagerBase;

import event.AppEvent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import verification.VerifyCodeController;

/**
 * Sends the verification code (the "code" extra) for the user's number to the server. An answer
 * marks the number verified (status 2) and posts "Your phone is verified"; a failed check posts
 * "Your phone is not verified". Both go out as VERIFYING events.
 */
public class ValidateService extends Service {

    VerifyCodeController verificationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceInjector.Factory.create(((AndroidApplication) getApplicationContext()).getAppComponent(),
                new ViewModelModule(this)).injectValidateService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String code = intent != null ? intent.getStringExtra("code") : null;
        // A start without a code sends nothing and posts no event.
        if (Utils.isNullOrBlank(code)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        JsonObject request = new JsonObject();
        request.addProperty("phone", Utils.getPhoneNumber2(this));
        request.addProperty("code", code);
        verificationClient.validateCode(request, new Observer<JsonObject>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(JsonObject response) {
                // Any answer that arrives counts as success, whatever its content. The status is
                // saved before the event, so listeners already see it.
                SharedPreferenceManagerBase.getInstance(ValidateService.this).setVersionStatus(2);
                Utils.postStatusEvent(new AppEvent("Your phone is verified", AppEvent.AppEventType.VERIFYING));
            }

            @Override
            public void onError(Throwable e) {
                Utils.postStatusEvent(new AppEvent("Your phone is not verified", AppEvent.AppEventType.VERIFYING));
                // stopSelf(startId) stops the service only if no later start arrived, so a newer
                // check still running keeps it alive.
                stopSelf(startId);
            }

            @Override
            public void onComplete() {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
