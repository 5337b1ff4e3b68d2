/*
 * Delivers WAP push broadcasts to MmsReceiver the way the platform does for the default SMS app.
 * The first test follows a pushed notification through the download request on the shadow
 * SmsManager, a composed retrieve-conf written to the download uri, and the downloaded callback.
 * It ends at the stored inbox message, its parts, its sender and its notification. The second test
 * checks that a push of another message type requests no download. setUp clears the shadow's
 * download record, so null means no download in this test.
 */
package com.prirara.chat.sms.domain.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.RetrieveConf;

import host.AppHost;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class MmsReceiverTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.app();
        AppHost.startProviders();
        AppHost.smsStore(false);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        shadowOf(SmsManager.getDefault()).clearLastDownloadedMultimediaMessageParams();
    }

    /** An M-Notification.ind (WAP-209): message type, transaction id, version, content location. */
    private static byte[] notificationInd(int messageType, String location) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x8C);
        // The caller picks the message type, so the same builder makes both the accepted and the
        // rejected push.
        out.write(messageType);
        out.writeBytes(new byte[]{(byte) 0x98, 'T', '1', 0, (byte) 0x8D, (byte) 0x92, (byte) 0x83});
        // The location is written as US-ASCII with a trailing null byte ending the value.
        out.writeBytes((location + "\0").getBytes(StandardCharsets.US_ASCII));
        return out.toByteArray();
    }

    /**
     * Builds a body part whose content id is its location in angle brackets. Text parts also get
     * charset 106, and every part carries the given bytes as data.
     */
    private static PduPart part(String type, String location, byte[] data) {
        PduPart part = new PduPart();
        part.setContentType(type.getBytes());
        part.setContentLocation(location.getBytes());
        part.setContentId(("<" + location + ">").getBytes());
        if (type.startsWith("text/")) {
            part.setCharset(106);
        }
        part.setData(data);
        return part;
    }

    /** As the platform delivers it: to the default SMS app's receiver by name. */
    private void push(byte[] data) {
        // setClass makes the intent explicit to MmsReceiver; the data extra carries the raw push
        // bytes.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION)
                .setType("application/vnd.wap.mms-message").setClass(app, MmsReceiver.class)
                .putExtra("data", data));
    }

    @Test
    public void pushedMmsIsDownloadedStoredAndNotified() throws Exception {
        push(notificationInd(0x82, "http://mmsc.invalid/m1"));
        // Running the started service produces one download request whose location url is the one
        // from the push.
        AppHost.runStartedServices();
        ShadowSmsManager.DownloadMultimediaMessageParams download =
                shadowOf(SmsManager.getDefault()).getLastDownloadedMultimediaMessageParams();
        assertEquals("http://mmsc.invalid/m1", download.getLocationUrl());

        // the platform fetches the message into the app's file and reports back
        RetrieveConf conf = new RetrieveConf();
        // Addresses use the "/TYPE=PLMN" form; the stored sender is later expected without that
        // suffix.
        conf.setFrom(new EncodedStringValue("+15550100021/TYPE=PLMN"));
        conf.addTo(new EncodedStringValue("+15550100099/TYPE=PLMN"));
        conf.setMessageId("m1".getBytes());
        conf.setTransactionId("T1".getBytes());
        // The PDU date is in seconds.
        conf.setDate(System.currentTimeMillis() / 1000);
        conf.setContentType("application/vnd.wap.multipart.mixed".getBytes());
        PduBody body = new PduBody();
        body.addPart(part("text/plain", "text.txt", "View from the top".getBytes(StandardCharsets.UTF_8)));
        body.addPart(part("image/png", "top.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        conf.setBody(body);
        // PduComposer encodes conf, and the bytes go to the content uri named in the download
        // request.
        try (OutputStream out = app.getContentResolver().openOutputStream(download.getContentUri())) {
            out.write(new PduComposer(app, conf).make());
        }
        // Sending the downloaded PendingIntent with RESULT_OK reports a finished download. The
        // second runStartedServices runs the processing it starts.
        download.getDownloadedIntent().send(app, Activity.RESULT_OK, null);
        AppHost.runStartedServices();

        long messageId;
        try (Cursor c = app.getContentResolver().query(Telephony.Mms.Inbox.CONTENT_URI,
                new String[]{"_id", "thread_id", "read"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            messageId = c.getLong(0);
            // The new message is stored unread.
            assertEquals(0, c.getInt(2));
            int thread = c.getInt(1);
            // The notification is looked up by tag "message" and the thread id, the same key
            // NotificationBroadcastReceiverTest uses for SMS.
            assertTrue(AppHost.await(() -> shadowOf(app.getSystemService(NotificationManager.class))
                    .getNotification("message", thread) != null, 5000));
        }
        // Ordered by _id, the parts come back in the order they were added: text first, then the
        // image.
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://mms/" + messageId + "/part"),
                new String[]{"ct", "text"}, null, null, "_id")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("View from the top", c.getString(1));
            c.moveToNext();
            assertEquals("image/png", c.getString(0));
        }
        // Only address rows of type 137 are read; the one found must be the sender with its suffix
        // stripped.
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://mms/" + messageId + "/addr"),
                new String[]{"address"}, "type = 137", null, null)) {
            c.moveToFirst();
            assertEquals("+15550100021", c.getString(0));
        }
    }

    @Test
    public void aPushThatIsNoMmsNotificationIsNotDownloaded() throws Exception {
        push(notificationInd(0x86, "http://mmsc.invalid/m2")); // M-Delivery.ind
        AppHost.runStartedServices();
        // Null shows no download was requested for this push.
        assertNull(shadowOf(SmsManager.getDefault()).getLastDownloadedMultimediaMessageParams());
    }
}
