// Stand-in for Instabug's com.instabug.library.util.TimeUtils: the SDK's clock. Instabug is not
// served.
package com.instabug.library.util;

public final class TimeUtils {

    private TimeUtils() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
