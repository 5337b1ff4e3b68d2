/*
 * Keeps the screen-capture grant as process-wide static state: a caller stores the intent and
 * result code through the setters, others read them back, and clearProjection drops both.
 */
package core.media;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import app.utils.Logger;

public abstract class MediaProjectionUtils {


    private static Intent projectionIntent;
    /**
     * Zero until setResultCode runs; clearProjection resets it to -1.
     */
    private static int resultCode;

    public static boolean checkProjectionPermission(Context context) {
        // The permission is only checked on API 34 and above; older versions always pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && context.checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION) != PackageManager.PERMISSION_GRANTED) {
            Logger.logError("SDK-Core", "Can't found FOREGROUND_SERVICE_MEDIA_PROJECTION permission!");
            return false;
        }
        return true;
    }


    public static Intent getProjectionIntent() {
        return projectionIntent;
    }

    public static int getResultCode() {
        return resultCode;
    }

    public static boolean isProjectionActive() {
        // On API 34 and above this is false even when an intent is stored.
        return projectionIntent != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    public static void clearProjection() {
        projectionIntent = null;
        resultCode = -1;
    }

    public static void setProjectionIntent(Intent projectionIntent) {
        MediaProjectionUtils.projectionIntent = projectionIntent;
    }

    public static void setResultCode(int resultCode) {
        MediaProjectionUtils.resultCode = resultCode;
    }
}
