/*
 * Captures a screenshot for a ScreenshotRequest through the Callable in customProvider or, when
 * that is null or the request has no Activity, through the captor from PrefsUtils.getCaptor().
 * capture() only chooses a route and dispatches. The provider route runs captureWithProvider on
 * the Activity's UI thread, and that method delivers the Bitmap or an error to the listener. Both
 * methods wrap their work in a Result, so a thrown Throwable is reported, logged and passed to the
 * listener's onError instead of escaping.
 */
package screenshot;

import app.core.Result;
import app.core.ResultFailures;

import kotlin.Unit;

import android.app.Activity;
import android.graphics.Bitmap;

import common.InstabugLogger;

import reporting.CrashReporter;

import app.errors.ThrowableFormatter;

import java.util.concurrent.Callable;

import prefs.PrefsUtils;

import requests.ScreenshotRequest;

public final class CustomScreenshotCapturer implements ScreenshotCaptor {

    /**
     * A non-null value switches capture() to the provider route; captureWithProvider reads it
     * again when it runs.
     */
    private static Callable customProvider;
    public static final CustomScreenshotCapturer instance = new CustomScreenshotCapturer();

    private CustomScreenshotCapturer() {}

    private final void logProviderUse() {
        InstabugLogger.d("IBG-Core", "Using the supplied screenshotProvider to capture the screenshot");
    }


    private final void captureOnUiThread(final Activity activity, final ScreenshotCaptor.CaptureListener screenshotCapturingListener) {
        logProviderUse();
        // runOnUiThread runs the call at once on the UI thread and posts it otherwise, so
        // captureWithProvider may run after capture() has returned and released its lock.
        activity.runOnUiThread(() -> captureWithProvider(screenshotCapturingListener));
    }

    /**
     * Synchronized on the shared instance, so concurrent requests choose their route one at a
     * time.
     */
    @Override
    public synchronized void capture(ScreenshotRequest request) {
        Object result;

        try {
            Result.Companion companion = Result.INSTANCE;
            Activity activity = request.getActivityHolder().getActivity();
            // Either missing piece hands the whole request, listener included, to the default
            // captor.
            if (customProvider == null || activity == null) {
                PrefsUtils.getCaptor().capture(request);
            } else {
                captureOnUiThread(activity, request.getListener());
            }

            // A success here only means dispatch did not throw, not that a screenshot was taken.
            result = Result.of(Unit.INSTANCE);
        } catch (Throwable throwable) {
            Result.Companion companion = Result.INSTANCE;
            result = Result.of(ResultFailures.createFailure(throwable));
        }

        // A non-null value from Result.exceptionOrNull(result) marks a failure thrown while dispatching. It is
        // reported and logged, then passed to the request listener's onError. Provider failures
        // surface later, in captureWithProvider.
        Throwable failure = Result.exceptionOrNull(result);
        if (failure != null) {
            String reportMessage = ThrowableFormatter.format("couldn't capturing screenshot", failure);
            CrashReporter.report(failure, reportMessage);
            InstabugLogger.e("IBG-Core", reportMessage, failure);
        }

        CaptureListener listener = request.getListener();
        Throwable error = Result.exceptionOrNull(result);
        if (error != null) {
            listener.onError(error);
        }

    }


    private static final void captureWithProvider(final CaptureListener screenshotCapturingListener) {
        Object result;

        try {
            Result.Companion companion = Result.INSTANCE;
            Object value = null;
            // Reads the static field once, so the null check and call() use the same Callable.
            Callable provider = customProvider;
            if (provider != null) {
                // A return value that is not a Bitmap throws ClassCastException, which the catch
                // below turns into a reported failure.
                Bitmap bitmap = (Bitmap) provider.call();
                if (bitmap != null) {
                    value = bitmap;
                    screenshotCapturingListener.onSuccess(bitmap);
                }
            }

            // Covers both a null provider and a null Bitmap. The listener gets an
            // IllegalArgumentException, but the result is set to success, so this case is neither
            // reported nor logged.
            if (value == null) {
                screenshotCapturingListener.onError(new IllegalArgumentException("Null Bitmap from Custom Screenshot Provider"));
                value = Unit.INSTANCE;
            }

            result = Result.of(value);
        } catch (Throwable throwable) {
            Result.Companion companion = Result.INSTANCE;
            result = Result.of(ResultFailures.createFailure(throwable));
        }

        Throwable failure = Result.exceptionOrNull(result);
        String reportMessage;
        if (failure != null) {
            reportMessage = ThrowableFormatter.format("error while capturing screen shot using screenshotProvider", failure);
            CrashReporter.report(failure, reportMessage);
            InstabugLogger.e("IBG-Core", reportMessage, failure);
        }

        failure = Result.exceptionOrNull(result);
        if (failure != null) {
            screenshotCapturingListener.onError(failure);
        }

    }
}
