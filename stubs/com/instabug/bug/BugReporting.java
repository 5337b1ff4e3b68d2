// Stand-in for Instabug's com.instabug.bug.BugReporting (Instabug is not served): show() opens no
// reporting screen; it starts a new report in the BugManager stand-in, as the SDK does before its
// screen appears.
package com.instabug.bug;

public final class BugReporting {

    private BugReporting() {
    }

    public static void show(int reportType, int... options) {
        BugManager.getInstance().createBug(null);
    }
}
