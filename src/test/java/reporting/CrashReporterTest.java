/*
 * Reports one caught exception and one message through ErrorReporter and reads both back from
 * Robolectric's log under the CrashReporting tag.
 */
package reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.ErrorReporter;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    @Test
    public void anErrorTheAppSurvivesGoesToCrashReportingNamedAfterItsPlace() {
        // Only the simple name MessageSender from the dotted place appears in the report, ahead of
        // the exception's message.
        ErrorReporter.logError("app.sms.MessageSender", new IOException("no service"), "");
        ErrorReporter.logNonCrash("draft lost");

        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("CrashReporting");
        // Exactly two entries are expected, in the order of the calls.
        assertEquals(2, reports.size());
        assertTrue(reports.get(0).msg, reports.get(0).msg.contains("NotCrashThrowable: MessageSender: no service"));
        assertTrue(reports.get(1).msg, reports.get(1).msg.contains("NotCrashThrowable: draft lost"));
    }
}
