/*
 * Job service that resets the injected UpdateManager and then flushes its pending work each time a
 * job runs. onCreate builds the injector and sets syncManager, which onHandleWork depends on. If
 * syncManager is still null the job does nothing, and any exception is printed so the job still
 * ends normally.
 */
package com.prirara.chat.sms.domain.services;

import verification.UpdateManager;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.di.ServiceInjector;
import app.di.providers.ViewModelModule;

import com.prirara.chat.sms.AndroidApplication;

import javax.inject.Inject;

public class TimeChangeService extends JobIntentService {

    private ServiceInjector serviceComponent;

    @Inject
    UpdateManager syncManager;

    @Override public void onCreate() {
        super.onCreate();

        //Inject this service so that it can declare/use them
        final AndroidApplication androidApplication =
                (AndroidApplication) getApplicationContext();

        this.serviceComponent = ServiceInjector.Factory.create(androidApplication.getAppComponent(),
                new ViewModelModule(this));
        this.serviceComponent.injectTimeChangeService(this);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            if (null != syncManager) {
                syncManager.clearState();
                syncManager.flushPending();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

}
