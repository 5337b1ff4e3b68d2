package common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Names the app goes by towards the feedback services.
 */
public final class ResourceNames {

    private ResourceNames() {
    }

    /**
     * The app's version name, or "unknown" when the package cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "unknown";
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }
}
