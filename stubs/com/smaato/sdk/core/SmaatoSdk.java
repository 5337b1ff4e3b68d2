/*
 * Stand-in for the Smaato SDK (com.smaato.android.sdk:smaato-sdk), an ad service that is not
 * rebuilt. init checks its arguments and starts nothing; no ad ever loads.
 */
package com.smaato.sdk.core;

import android.app.Application;

public final class SmaatoSdk {
    private SmaatoSdk() {
    }

    public static void init(Application application, Config config, String publisherId) {
        if (application == null || config == null || publisherId == null) {
            throw new IllegalArgumentException("SmaatoSdk.init needs an application, a config and a publisher id");
        }
    }
}
