/*
 * Checks Logger's two modes, which depend on the application's FLAG_DEBUGGABLE. Without the flag,
 * an error is written at INFO and debug lines are dropped. With the flag, errors are written at
 * ERROR and debug lines are kept. Lines appear under the "MCHAT/ " tag with the caller's tag as a
 * "MessageSender: " prefix, and appLog filters on that prefix.
 */
package app.utils;

import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import host.AppHost;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /** The app's log lines these tests write (the app's start writes some of its own). */
    private static List<ShadowLog.LogItem> appLog() {
        // The prefix filter drops the lines the app writes at start-up, so counts cover only what
        // the test logged.
        return ShadowLog.getLogsForTag("MCHAT/ ").stream()
                .filter(line -> line.msg.startsWith("MessageSender: ")).collect(Collectors.toList());
    }

    @Test
    public void aReleaseBuildLogsErrorsAsInfoUnderTheirTagAndNoDebugLines() {
        Logger.logError("MessageSender", "no service");
        Logger.logDebug("MessageSender", "sending");

        assertEquals(1, appLog().size());
        assertEquals("MessageSender: no service", appLog().get(0).msg);
        assertEquals(Log.INFO, appLog().get(0).type);
    }

    @Test
    public void aDebuggableBuildLogsErrorsAsErrorsAndItsDebugLines() {
        // The flag is set on the shared ApplicationInfo and cleared again in finally, so later
        // tests see a release build.
        AppHost.app().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            Logger.logError("MessageSender", "no service");
            Logger.logDebug("MessageSender", "sending");
        } finally {
            AppHost.app().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }

        assertEquals(2, appLog().size());
        // Lines keep call order: first the error, then the debug line.
        assertEquals(Log.ERROR, appLog().get(0).type);
        assertEquals("MessageSender: sending", appLog().get(1).msg);
    }
}
