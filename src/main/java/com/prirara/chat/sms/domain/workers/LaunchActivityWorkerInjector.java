/*
 * Sets the worker's field directly, which only code in this package can do.
 */
package com.prirara.chat.sms.domain.workers;

import retrofit2.Retrofit;

public abstract class LaunchActivityWorkerInjector {

    public static void injectRetrofit(LaunchActivityWorker target, Retrofit retrofit) {
        target.retrofit = retrofit;
    }
}
