// Stand-in for Instabug's com.instabug.library.screenshot.ScreenshotCaptureService: the service
// that captures the screen through a media projection. No device screen can be captured here, so
// the stand-in answers each capture with a failure result on the feedback event bus. Instabug is
// not served.
package com.instabug.library.screenshot;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import eventbus.EventDispatcher;
import results.ScreenshotResult;

public class ScreenshotCaptureService extends Service {

    public static Intent c(Context context, Intent projectionData) {
        Intent intent = new Intent(context, ScreenshotCaptureService.class);
        if (projectionData != null) {
            intent.putExtra("projection_data", projectionData);
        }
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EventDispatcher.getInstance().post(ScreenshotResult.failure(new UnsupportedOperationException("Screen capture is not available")));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
