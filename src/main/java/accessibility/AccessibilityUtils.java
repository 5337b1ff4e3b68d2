/*
 * Reports whether a screen reader is running, read from the system AccessibilityManager through
 * the application context; it is off when that context or the manager is unavailable.
 */
package accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.prirara.chat.sms.AndroidApplicationBase;

/**
 * Whether a screen reader (touch exploration) is on.
 */
public final class AccessibilityUtils {

    private AccessibilityUtils() {
    }

    public static boolean isEnabled() {
        Context context = AndroidApplicationBase.getAppContext();
        // A null application context counts as off rather than failing.
        if (context == null) {
            return false;
        }
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Needs both the global accessibility switch and touch exploration; a service that is on
        // without touch exploration gives false.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
