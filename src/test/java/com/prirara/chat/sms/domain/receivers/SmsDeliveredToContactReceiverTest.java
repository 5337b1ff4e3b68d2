/*
 * Checks that delivery reports for a sent SMS update the message's status column. It builds an
 * SMS-STATUS-REPORT PDU by hand and sends it, with a "3gpp" format extra, through the delivery
 * PendingIntent that the shadow SmsManager captured. A failure report and then a success report go
 * through the same intent, and the stored status follows each one in turn.
 */
package com.prirara.chat.sms.domain.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;

import core.broadcast.MessageBody;
import core.broadcast.MessageSender;

import host.AppHost;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsDeliveredToContactReceiverTest {

    /** An SMS-STATUS-REPORT (3GPP TS 23.040 9.2.2.3) for the given recipient and TP-Status. */
    private static byte[] statusReport(String recipient, int status) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{0x00, 0x06, 0x01}); // no SMSC, SMS-STATUS-REPORT, TP-MR
        // The address-length field counts digits only, so the plus sign is dropped before taking
        // the length.
        out.write(recipient.replace("+", "").length());
        // Supplies the type-of-address byte followed by the BCD-packed digits of the recipient.
        out.writeBytes(PhoneNumberUtils.networkPortionToCalledPartyBCD(recipient));
        byte[] time = {0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00};
        // The same seven-byte stamp serves for both time fields; the test checks only the status
        // byte.
        out.writeBytes(time); // service centre time stamp
        out.writeBytes(time); // discharge time
        // TP-Status closes the report and is what the receiver must map to a provider status.
        out.write(status);
        return out.toByteArray();
    }

    /**
     * Reads the status column of one row; the row must exist, or getInt throws on the empty
     * cursor.
     */
    private static int status(Application app, int id) {
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/" + id),
                new String[]{"status"}, null, null, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void theDeliveryReportOfASentSmsIsRecordedOnTheMessage() throws Exception {
        Application app = AppHost.app();
        AppHost.smsStore(false);
        AppHost.defaultSmsApp();
        long thread = Telephony.Threads.getOrCreateThreadId(app, "+15550100041");
        int id = new MessageSender(app).send(true, new MessageBody("Parcel is here", "+15550100041"), -1, thread, null, null);
        // A short body is sent as a single part, so the first delivery intent is the only one.
        PendingIntent report = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams()
                .getDeliveryIntents().get(0);

        report.send(app, Activity.RESULT_OK, new Intent().putExtra("format", "3gpp")
                .putExtra("pdu", statusReport("+15550100041", 0x41))); // 0x41: failed, no retry
        AppHost.idle(200);
        assertEquals(Telephony.Sms.STATUS_FAILED, status(app, id));

        // Firing the same intent again with status 0x00 checks that a later report overwrites the
        // earlier failure.
        report.send(app, Activity.RESULT_OK, new Intent().putExtra("format", "3gpp")
                .putExtra("pdu", statusReport("+15550100041", 0x00)));
        AppHost.idle(200);
        assertEquals(Telephony.Sms.STATUS_COMPLETE, status(app, id));
    }
}
