package net;

import common.InstabugLogger;
import survey.network.SurveysService;

/**
 * What a request callback does by default: an exception counts as a failure, and completion is
 * only logged.
 */
public final class CallbackDefaults {

    private CallbackDefaults() {
    }

    public static void onException(SurveysService.Callback callback, Throwable throwable) {
        callback.onFailed(throwable);
    }

    public static void onCompleted(SurveysService.Callback callback) {
        InstabugLogger.d("IBG-Core", "Request completed");
    }
}
