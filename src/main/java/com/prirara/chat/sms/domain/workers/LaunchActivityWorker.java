/*
 * Runs startup setup as WorkManager work. The constructor injects the Retrofit instance through a
 * ServiceInjector built from the application's ad config and a ViewModelModule. doWork then passes
 * it to the AppServices singleton. The constructor casts the application context to
 * AndroidApplication, so it fails when run under any other Application class.
 */
package com.prirara.chat.sms.domain.workers;

import app.messaging.AppServices;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.di.ServiceInjector;
import app.di.providers.ViewModelModule;

import com.prirara.chat.sms.AndroidApplication;

import retrofit2.Retrofit;

public class LaunchActivityWorker extends Worker {

    Retrofit retrofit;

    public LaunchActivityWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        // inject dependencies into this worker
        ServiceInjector.Factory.create(((AndroidApplication) getApplicationContext()).getAdConfig(), new ViewModelModule(context))
                .injectLaunchActivityWorker(this);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        AppServices.getInstance().initSmsSender();
        // The SMS sender is set up before the API client, and retrofit is set during construction.
        // The work reports success once both calls return.
        AppServices.getInstance().initApiClient(getApplicationContext(), this.retrofit);
        return ListenableWorker.Result.success();
    }
}
