// Stand-in for Instabug's com.instabug.bug.BugManager: holds the bug report being written;
// createBug() starts a new one for the given screen. Nothing is sent anywhere. Instabug is not
// served.
package com.instabug.bug;

import androidx.fragment.app.Fragment;

import report.BugReport;

public final class BugManager {
    private static final BugManager instance = new BugManager();

    private volatile BugReport bug;

    private BugManager() {
    }

    public static BugManager getInstance() {
        return instance;
    }

    public BugReport getBug() {
        return bug;
    }

    public void createBug(Fragment screen) {
        bug = new BugReport();
    }
}
