/*
 * Starts a screen-capture service with a stored Intent and passes ScreenshotResult events from the
 * EventDispatcher back to a listener. The singleton subscribes itself when constructed, so results
 * arrive through accept() and dispatchResult(), which report to whichever listener the latest
 * startCapture() stored. onActivityResult() keeps or clears that Intent and, when asked, schedules
 * a capture after 500 ms.
 */
package screenshot;

import events.EventConsumer;

import core.SdkContextHolder;

import results.ScreenshotResult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import common.InstabugLogger;

import com.instabug.library.screenshot.ScreenshotCaptureService;

import eventbus.EventDispatcher;

import settings.InstabugSettings;

public class InitialScreenshotCapturer implements EventConsumer {
    public static final InitialScreenshotCapturer instance = new InitialScreenshotCapturer();
    /**
     * Each startCapture() replaces it and nothing clears it, so later results all go to the most
     * recent listener.
     */
    private ScreenshotCaptor.CaptureListener listener;

    private Intent intent;

    public static InitialScreenshotCapturer getInstance() {
        return instance;
    }

    private InitialScreenshotCapturer() {
        EventDispatcher.getInstance().subscribe(this);
    }

    public void onActivityResult(int requestCode, Intent data, boolean isVisualUserStepsEnabled, ScreenshotCaptor.CaptureListener captureListener) {
        // Keeps data only when requestCode equals Activity.RESULT_OK and data is non-null; any
        // other call clears the stored Intent, so a later service start receives null.
        if (Activity.RESULT_OK == requestCode && data != null) {
            intent = data;
        } else {
            intent = null;
        }
        if (isVisualUserStepsEnabled && captureListener != null) {
            captureWithDelay(captureListener);
        }
    }

    public void startCapture(ScreenshotCaptor.CaptureListener captureListener) {
        this.listener = captureListener;
        Context context = SdkContextHolder.getInstance().getContext();
        if (context != null) {
            // With no context no service starts, and the stored listener is never called.
            context.startService(ScreenshotCaptureService.c(context, intent));
        }
    }

    private void captureWithDelay(ScreenshotCaptor.CaptureListener callback) {
        // Handler() binds to the calling thread's Looper and throws on a thread without one, so a
        // scheduling call to onActivityResult must come from a Looper thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startCapture(new ScreenshotCaptor.CaptureListener() {
                    @Override
                    public void onSuccess(Bitmap screenshot) {
                        if (callback != null) {
                            callback.onSuccess(screenshot);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        InstabugLogger.e("IBG-Core", "initial screenshot capturing got error: " + throwable.getMessage(), throwable);
                        if (callback != null) {
                            callback.onError(throwable);
                            // A failed capture on this delayed path also turns screenshot capture
                            // off in the settings.
                            InstabugSettings.getInstance().setScreenshotCaptureEnabled(false);
                        }
                    }
                });
            }
        }, 500);
    }

    @Override
    public void accept(Object screenshotResult) {
        // Casts every event this subscriber receives to ScreenshotResult.
        dispatchResult((ScreenshotResult) screenshotResult);
    }

    public void dispatchResult(ScreenshotResult screenshotResult) {
        // Results that arrive before any startCapture() are dropped, as are other statuses and a
        // status whose bitmap or error is null.
        if (listener != null) {
            // status 0 carries a bitmap, status 1 carries an error
            switch (screenshotResult.getStatus()) {
                case 0:
                    if (screenshotResult.getBitmap() != null)
                        listener.onSuccess(screenshotResult.getBitmap());
                    break;
                case 1:
                    if (screenshotResult.getError() != null)
                        listener.onError(screenshotResult.getError());
                    break;
            }
        }
    }
}
