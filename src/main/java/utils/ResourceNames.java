package utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.device.AppContextProvider;

/**
 * Device and app facts for session reports.
 */
public final class ResourceNames {

    private ResourceNames() {
    }

    /**
     * Memory the system reports as available, in bytes; -1 when it cannot be read.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return -1L;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    /** The Android release and API level, e.g. "13 (33)". */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }

    /**
     * The app's version name, read through the installed context; "unknown" without a context
     * or a version name.
     */
    public static String getAppVersion() {
        Context context = AppContextProvider.isAvailable() ? AppContextProvider.getContext() : null;
        if (context == null) {
            return "unknown";
        }
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "unknown";
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }
}
