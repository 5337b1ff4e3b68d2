/*
 * Reports whether a thrown object is Android's ForegroundServiceStartNotAllowedException. Null or
 * any other type gives false.
 */
package app.core;

import android.app.ForegroundServiceStartNotAllowedException;

public abstract class ForegroundErrors {
    public static boolean isForegroundStartNotAllowed(Object err) {
        if (err instanceof ForegroundServiceStartNotAllowedException) {
            return true;
        }
        return false;
    }
}
