package com.prirara.chat.sms.domain.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.JsonObject;
import com.prirara.chat.sms.AndroidApplication;

import app.core.Utils;
import app.di.ServiceInjector;
import app.di.providers.ViewModelModule;

import core.broadcast.MessageSender;

import event.AppEvent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import verification.PhoneVerificationController;

/**
 * Asks the server to verify the user's phone number (the "phone" extra, else the number saved for
 * the SIM). The progress goes out as VERIFYING events: "verifying..." while the request runs, and
 * "Your phone is not verified" when there is no number or the request fails. The code the server
 * then sends is checked by ValidateService.
 */
public class VerifyService extends Service {

    PhoneVerificationController verificationRequester;

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceInjector.Factory.create(((AndroidApplication) getApplicationContext()).getAppComponent(),
                new ViewModelModule(this)).injectVerifyService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String phone = intent != null ? intent.getStringExtra("phone") : null;
        if (Utils.isNullOrBlank(phone)) {
            phone = Utils.getPhoneNumber2(this);
        }
        if (Utils.isNullOrBlank(phone) || MessageSender.NO_SIM_NUMBER.equals(phone)) {
            Utils.postStatusEvent(new AppEvent("Your phone is not verified", AppEvent.AppEventType.VERIFYING));
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Utils.postStatusEvent(new AppEvent("verifying...", AppEvent.AppEventType.VERIFYING));
        JsonObject request = new JsonObject();
        request.addProperty("phone", phone);
        verificationRequester.requestVerification(request, new Observer<JsonObject>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(JsonObject response) {
            }

            @Override
            public void onError(Throwable e) {
                Utils.postStatusEvent(new AppEvent("Your phone is not verified", AppEvent.AppEventType.VERIFYING));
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
