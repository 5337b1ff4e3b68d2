/*
 * send picks the transport. With media parts, or as a group to several numbers, it goes through
 * sendAsMms, which builds an M-Send.req with MmsPdu, writes it to a cache file, stores the row
 * with its parts and addresses, and hands the file to dispatchMms. Otherwise each recipient gets
 * its own stored SMS row and dispatchSms call. The dispatch methods put every value a retry needs
 * into the sent intents, and resend and sendMms read those back and dispatch again with the
 * attempt count raised by one. All PendingIntent request codes and MMS transaction ids draw on the
 * one static counter requestCodes.
 */
package core.broadcast;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import androidx.core.content.FileProvider;

import com.prirara.chat.sms.domain.receivers.MmsCarrierSentReceiver;
import com.prirara.chat.sms.domain.receivers.SmsCarrierSentReceiver;
import com.prirara.chat.sms.domain.receivers.SmsDeliveredToContactReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.Utils;
import app.messaging.SharedPreferenceManagerBase;
import app.utils.ColorUtils;
import app.utils.Logger;
import app.utils.MChatPreferences;

/**
 * Sends messages through Android's SmsManager as the default SMS app. A text to one or more
 * numbers goes out as SMS (one per recipient); a message with media parts, or a group message to
 * several numbers, goes out as one MMS. The message is stored in the phone's SMS/MMS store first
 * when asked to, and its result comes back to SmsCarrierSentReceiver or MmsCarrierSentReceiver
 * with the extras those read.
 */
public class MessageSender {

    private static final String TAG = "MessageSender";

    /**
     * Stored as the user's own number when the phone has no SIM.
     */
    public static final String NO_SIM_NUMBER = "no_sim";

    /**
     * Attempts before a failed SMS is no longer handed to the alarm retry.
     */
    private static final int MAX_ATTEMPTS = 5;

    /**
     * Every PendingIntent takes the next value. PendingIntents whose Intents differ only in extras
     * count as the same one, so distinct request codes keep FLAG_UPDATE_CURRENT from overwriting
     * the extras of one still pending. The start keeps only the clock's low 20 bits (at most
     * 1048575), leaving the int ample room before it overflows.
     */
    private static final AtomicInteger requestCodes = new AtomicInteger((int) (System.currentTimeMillis() & 0xFFFFF));

    public enum RetryType {
        /** The SMS is sent again as it was. */
        RETRY_TYPE_COMMON_SMS_ERROR,
        /** The text of a failed SMS is sent as an MMS. */
        RETRY_THROUGH_MMS
    }

    /**
     * The outcome of resend.
     */
    public interface SendCallback {
        void onSendFailed();

        /**
         * Gets the id of the SMS row sent again, of the MMS that replaced the SMS, or -1 when
         * there is no row.
         */
        void onResent(int messageId);
    }

    private final Context context;
    private final boolean deliveryReports;
    private final String ownNumber;
    private final boolean group;

    /**
     * Takes the delivery report setting and the own number from the app's settings.
     */
    public MessageSender(Context context) {
        // group is false here, so several recipients of a text get one SMS each.
        this(context, SharedPreferenceManagerBase.getInstance(context).isCbdrEnabled(),
                Utils.getPhoneNumber2(context), false);
    }

    /**
     * @param deliveryReports ask the network for a delivery report
     * @param ownNumber       left out of the recipients of a group message; may be null
     * @param group           several recipients get one MMS instead of one SMS each
     */
    public MessageSender(Context context, boolean deliveryReports, String ownNumber, boolean group) {
        // The application context is kept because tasks posted by later may run after the caller's
        // context is gone.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.deliveryReports = deliveryReports;
        // The no-SIM marker becomes null, so recipients() drops nobody instead of comparing
        // numbers against it.
        this.ownNumber = NO_SIM_NUMBER.equals(ownNumber) ? null : ownNumber;
        this.group = group;
    }

    public static void log(Context context, String text) {
        // Each line goes to the log and to the retry log in MChatPreferences. A failure of the
        // second is printed and does not reach the caller.
        Logger.logInfo(TAG, text);
        try {
            MChatPreferences.getInstance(context).appendRetryLog(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the message after its delay and returns the id of its row in the SMS or MMS store
     * (-1 when not stored). With persist false the message is sent but not stored. subId -1 uses
     * the default SIM; onSent, when given, runs off the main thread once the message was handed to
     * SmsManager.
     */
    public int send(boolean persist, MessageBody body, int subId, long threadId, StringBuilder log,
                    Runnable onSent) {
        List<String> recipients = recipients(body);
        // Example: "111 222" with group true becomes one MMS to both; with group false it becomes
        // two SMS. Any media part forces MMS, even for one recipient.
        if (!body.getParts().isEmpty() || (group && recipients.size() > 1)) {
            return sendAsMms(persist, body, recipients, subId, threadId, -1, log, onSent);
        }
        int messageId = -1;
        // A negative delay counts as zero, as in later(). With delay 3000 the body's timestamp is
        // now plus 3000 ms.
        long sentAt = System.currentTimeMillis() + Math.max(0, body.getDelay());
        body.setTimestamp(sentAt);
        String text = body.getText() == null ? "" : body.getText();
        for (String recipient : recipients) {
            // With persist false nothing is stored and messageId stays -1. With several recipients
            // the returned id is the last stored row's.
            Uri uri = persist ? storeSms(recipient, text, subId, threadId) : null;
            if (uri != null) {
                messageId = (int) ContentUris.parseId(uri);
            }
            final Uri messageUri = uri;
            appendLog(log, "SMS to " + recipients.size() + " recipient(s), id " + messageId);
            // Each dispatch is the first attempt. The text and row captured here are what a later
            // retry reads back from the sent intent.
            later(body.getDelay(), () -> dispatchSms(recipient, text, messageUri, subId, threadId, 1));
        }
        // onSent is scheduled once, after every recipient's dispatch, with the same delay. With no
        // recipients nothing is sent, -1 is returned and onSent is still scheduled.
        later(body.getDelay(), onSent == null ? null : () -> Utils.runOnMainOrSelf(onSent));
        return messageId;
    }

    /**
     * Sends a stored MMS again under its id: the row goes back to the outbox and gets a new PDU.
     */
    public int resendMms(boolean persist, MessageBody body, int messageId, long threadId, StringBuilder log,
                         Runnable onSent) {
        // messageId is passed as existingId, so sendAsMms updates that row instead of inserting;
        // persist only matters when messageId is -1. subId -1 sends on the default SIM.
        return sendAsMms(persist, body, recipients(body), -1, threadId, messageId, log, onSent);
    }

    /**
     * Sends the PDU file of a failed MMS again (the automatic MMS retry); contentLocation is the
     * message's row in the MMS store.
     */
    public void sendMms(String filePath, String contentLocation, int subId, long threadId, boolean isGroup,
                        int attempts) {
        ContentValues values = new ContentValues(1);
        // The row goes back to the outbox before the new attempt. If the update fails, the PDU is
        // still sent.
        values.put(Telephony.Mms.MESSAGE_BOX, Telephony.Mms.MESSAGE_BOX_OUTBOX);
        try {
            context.getContentResolver().update(Uri.parse(contentLocation), values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dispatchMms(new File(filePath), contentLocation, subId, threadId, isGroup, attempts + 1);
    }

    /**
     * Sends a failed SMS again from its result (or retry alarm) intent, as SMS or, for
     * RETRY_THROUGH_MMS, its text as an MMS in place of the SMS.
     */
    public void resend(Intent intent, int attempts, RetryType type, SendCallback callback) {
        String text = intent.getStringExtra("message_body");
        String destination = intent.getStringExtra("destination_addr");
        String messageUri = intent.getStringExtra("message_uri");
        long threadId = intent.getLongExtra("threadId", -1L);
        // SMS intents carry subId and MMS intents carry subscription_id, so either kind of intent
        // yields the SIM. -1 means the default one.
        int subId = intent.getIntExtra("subId", intent.getIntExtra("subscription_id", -1));
        // Without text or a destination nothing is sent and the callback reports failure.
        if (text == null || Utils.isNullOrBlank(destination)) {
            callback.onSendFailed();
            return;
        }
        try {
            if (type == RetryType.RETRY_THROUGH_MMS) {
                MessageBody body = new MessageBody(text, destination);
                // The text becomes a new stored MMS. It is sent at once because the new body has
                // no delay, and it has no log or onSent.
                int mmsId = sendAsMms(true, body, recipients(body), subId, threadId, -1, null, null);
                if (!Utils.isNullOrBlank(messageUri)) {
                    // The failed SMS row is deleted after the MMS has been handed on, so the
                    // thread does not keep both copies.
                    context.getContentResolver().delete(Uri.parse(messageUri), null, null);
                }
                callback.onResent(mmsId);
            } else {
                // dispatchSms writes an empty string when there was no row, and isNullOrBlank
                // turns that back into null here.
                Uri uri = Utils.isNullOrBlank(messageUri) ? null : Uri.parse(messageUri);
                if (uri != null) {
                    ContentValues values = new ContentValues(1);
                    values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_OUTBOX);
                    context.getContentResolver().update(uri, values, null, null);
                }
                // Raising attempts here ends the retry chain. Attempt 4 dispatches as attempt 5,
                // and 5 < MAX_ATTEMPTS is false, so should_retry goes out false.
                dispatchSms(destination, text, uri, subId, threadId, attempts + 1);
                callback.onResent(uri != null ? (int) ContentUris.parseId(uri) : -1);
            }
        } catch (Exception e) {
            log(context, "Resend failed: " + e.getMessage());
            callback.onSendFailed();
        }
    }

    // ---- SMS ----

    private Uri storeSms(String address, String text, int subId, long threadId) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, address);
        values.put(Telephony.Sms.BODY, text);
        values.put(Telephony.Sms.DATE, System.currentTimeMillis());
        values.put(Telephony.Sms.READ, 1);
        values.put(Telephony.Sms.SEEN, 1);
        values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_OUTBOX);
        // Without a known thread (0 or -1), the store finds or creates the thread for this
        // address.
        values.put(Telephony.Sms.THREAD_ID, threadId > 0 ? threadId
                : Telephony.Threads.getOrCreateThreadId(context, address));
        values.put(Telephony.Sms.SUBSCRIPTION_ID, subId);
        return context.getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);
    }

    private void dispatchSms(String destination, String text, Uri messageUri, int subId, long threadId,
                             int attempts) {
        SmsManager manager = smsManager(subId);
        // divideMessage splits the text into pieces that each fit one SMS. Every piece gets its
        // own sent intent, and splits tells the receiver how many results belong to the message.
        ArrayList<String> parts = manager.divideMessage(text);
        ArrayList<PendingIntent> sentIntents = new ArrayList<>();
        // A null delivery list asks the network for no delivery report.
        ArrayList<PendingIntent> deliveryIntents = deliveryReports ? new ArrayList<>() : null;
        // noDefault is true when the phone has no default SMS SIM set.
        boolean noDefault = SubscriptionManager.getDefaultSmsSubscriptionId()
                == SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        for (int i = 0; i < parts.size(); i++) {
            Intent sent = new Intent(context, SmsCarrierSentReceiver.class);
            sent.putExtra("message_uri", messageUri != null ? messageUri.toString() : "");
            sent.putExtra("threadId", threadId);
            sent.putExtra("subId", subId);
            sent.putExtra("message_body", text);
            sent.putExtra("destination_addr", destination);
            sent.putExtra("attempts", attempts);
            sent.putExtra("splits", parts.size());
            // The receiver decides on a retry from this flag: attempts 1 to 4 allow one, attempt 5
            // does not.
            sent.putExtra("should_retry", attempts < MAX_ATTEMPTS);
            sent.putExtra("noDefault", noDefault);
            sentIntents.add(PendingIntent.getBroadcast(context, requestCodes.incrementAndGet(), sent,
                    ColorUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
            if (deliveryIntents != null) {
                Intent delivered = new Intent(context, SmsDeliveredToContactReceiver.class);
                delivered.putExtra("message_uri", messageUri != null ? messageUri.toString() : "");
                delivered.putExtra("threadId", threadId);
                deliveryIntents.add(PendingIntent.getBroadcast(context, requestCodes.incrementAndGet(), delivered,
                        ColorUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
            }
        }
        try {
            manager.sendMultipartTextMessage(destination, null, parts, sentIntents, deliveryIntents);
        } catch (Exception e) {
            // Reported like a failure from the network, so the receiver marks and notifies it
            Logger.logError(TAG, "SMS not handed over: " + e.getMessage());
            Intent failed = new Intent(context, SmsCarrierSentReceiver.class);
            failed.putExtra("message_uri", messageUri != null ? messageUri.toString() : "");
            failed.putExtra("threadId", threadId);
            failed.putExtra("subId", subId);
            failed.putExtra("message_body", text);
            failed.putExtra("destination_addr", destination);
            failed.putExtra("attempts", attempts);
            // The ordered broadcast starts with RESULT_ERROR_GENERIC_FAILURE as its result code,
            // which the receiver reads as a failed send.
            context.sendOrderedBroadcast(failed, null, null, null,
                    SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
        }
    }

    // ---- MMS ----

    private int sendAsMms(boolean persist, MessageBody body, List<String> recipients, int subId, long threadId,
                          int existingId, StringBuilder log, Runnable onSent) {
        List<MmsPdu.Part> parts = new ArrayList<>();
        String text = body.getText();
        if (!Utils.isNullOrEmpty(text)) {
            // The text goes first, as a UTF-8 text/plain part named text.txt with content id
            // "text", ahead of the body's media parts.
            parts.add(new MmsPdu.Part("text/plain", "text.txt", "text", text.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        }
        parts.addAll(body.getParts());
        // The id is "T", then the clock in hex, then the next counter value: a clock of 255 and
        // counter 42 give "Tff42". It also names the PDU file and fills the stored row's
        // TRANSACTION_ID.
        String transactionId = "T" + Long.toHexString(System.currentTimeMillis()) + requestCodes.incrementAndGet();
        byte[] pdu = MmsPdu.composeSendReq(recipients, null, parts, transactionId, deliveryReports);
        body.setTimestamp(System.currentTimeMillis() + Math.max(0, body.getDelay()));

        // The file has to outlive this call: dispatchMms may run after the delay, and sendMms
        // takes a file path again for a retry.
        File file = new File(new File(context.getCacheDir(), "mms"), transactionId + ".pdu");
        try {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(pdu);
            }
        } catch (Exception e) {
            // A failed write is only logged. dispatchMms then finds no file and reports the MMS as
            // failed through the sent broadcast.
            appendLog(log, "MMS file not written: " + e.getMessage());
        }

        Uri messageUri = null;
        // A resend reuses the row. Only its box changes; its stored parts and addresses stay as
        // they were, even though a new PDU is sent.
        if (existingId != -1) {
            messageUri = ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, existingId);
            ContentValues values = new ContentValues(1);
            values.put(Telephony.Mms.MESSAGE_BOX, Telephony.Mms.MESSAGE_BOX_OUTBOX);
            context.getContentResolver().update(messageUri, values, null, null);
        } else if (persist) {
            messageUri = storeMms(recipients, parts, subId, threadId, transactionId, pdu.length);
        }
        int messageId = messageUri != null ? (int) ContentUris.parseId(messageUri) : -1;
        appendLog(log, "MMS of " + parts.size() + " part(s), " + pdu.length + " bytes, id " + messageId);

        final String location = messageUri != null ? messageUri.toString() : "";
        // isGroup follows the recipient count after the own number was removed, not the group
        // setting.
        final boolean isGroup = recipients.size() > 1;
        later(body.getDelay(), () -> dispatchMms(file, location, subId, threadId, isGroup, 1));
        later(body.getDelay(), onSent == null ? null : () -> Utils.runOnMainOrSelf(onSent));
        return messageId;
    }

    private Uri storeMms(List<String> recipients, List<MmsPdu.Part> parts, int subId, long threadId,
                         String transactionId, int size) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Mms.THREAD_ID, threadId > 0 ? threadId
                : Telephony.Threads.getOrCreateThreadId(context, new java.util.HashSet<>(recipients)));
        // MMS dates are stored in seconds, unlike the milliseconds storeSms writes.
        values.put(Telephony.Mms.DATE, System.currentTimeMillis() / 1000L);
        values.put(Telephony.Mms.MESSAGE_BOX, Telephony.Mms.MESSAGE_BOX_OUTBOX);
        values.put(Telephony.Mms.READ, 1);
        values.put(Telephony.Mms.SEEN, 1);
        values.put(Telephony.Mms.MESSAGE_TYPE, MmsPdu.MESSAGE_TYPE_SEND_REQ);
        values.put(Telephony.Mms.MMS_VERSION, 0x12);
        values.put(Telephony.Mms.CONTENT_TYPE, "application/vnd.wap.multipart.mixed");
        values.put(Telephony.Mms.TRANSACTION_ID, transactionId);
        values.put(Telephony.Mms.MESSAGE_SIZE, size);
        values.put(Telephony.Mms.SUBSCRIPTION_ID, subId);
        Uri messageUri = context.getContentResolver().insert(Telephony.Mms.CONTENT_URI, values);
        if (messageUri == null) {
            return null;
        }
        long messageId = ContentUris.parseId(messageUri);
        // Parts and addresses are written only once the insert yields an id, because both are
        // stored under that id.
        writeParts(context, messageId, parts);
        // The sender is stored as the insert-address token, matching the From that the PDU leaves
        // to the network.
        writeAddress(context, messageId, "insert-address-token", 137);
        for (String recipient : recipients) {
            writeAddress(context, messageId, recipient, 151);
        }
        return messageUri;
    }

    /**
     * Stores the parts of MMS messageId; text parts keep their text, media its bytes. Returns the
     * row of each part, null where it was not stored.
     */
    public static List<Uri> writeParts(Context context, long messageId, List<MmsPdu.Part> parts) {
        List<Uri> partUris = new ArrayList<>();
        Uri partsUri = Uri.parse("content://mms/" + messageId + "/part");
        for (MmsPdu.Part part : parts) {
            ContentValues values = new ContentValues();
            values.put(Telephony.Mms.Part.MSG_ID, messageId);
            values.put(Telephony.Mms.Part.CONTENT_TYPE, part.contentType);
            values.put(Telephony.Mms.Part.CONTENT_LOCATION, part.name);
            // Content ids get angle brackets here and in the PDU; MmsPdu strips them again when
            // reading.
            values.put(Telephony.Mms.Part.CONTENT_ID, part.contentId != null ? "<" + part.contentId + ">" : null);
            if (part.isText()) {
                // 106 is the number MmsPdu names CHARSET_UTF8. The text goes into the TEXT column
                // rather than into a stream.
                values.put(Telephony.Mms.Part.CHARSET, 106);
                values.put(Telephony.Mms.Part.TEXT, part.getText());
            }
            Uri partUri = context.getContentResolver().insert(partsUri, values);
            // A null Uri is added too, so the list lines up index by index with parts.
            partUris.add(partUri);
            // Media bytes are streamed into the part row. A part with null data keeps its row but
            // gets no bytes, and a failed write is logged without stopping the other parts.
            if (partUri != null && !part.isText() && part.data != null) {
                try (OutputStream out = context.getContentResolver().openOutputStream(partUri)) {
                    if (out != null) {
                        out.write(part.data);
                    }
                } catch (Exception e) {
                    Logger.logError(TAG, "MMS part not stored: " + e.getMessage());
                }
            }
        }
        return partUris;
    }

    /**
     * type 137 is the sender, 151 a recipient.
     */
    public static void writeAddress(Context context, long messageId, String address, int type) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Mms.Addr.MSG_ID, messageId);
        values.put(Telephony.Mms.Addr.ADDRESS, address);
        values.put(Telephony.Mms.Addr.TYPE, type);
        values.put(Telephony.Mms.Addr.CHARSET, 106);
        context.getContentResolver().insert(Uri.parse("content://mms/" + messageId + "/addr"), values);
    }

    private void dispatchMms(File file, String messageUri, int subId, long threadId, boolean isGroup,
                             int attempts) {
        Intent sent = new Intent(context, MmsCarrierSentReceiver.class);
        // These extras carry what sendMms needs for another attempt: file path, row, SIM, group
        // flag and attempt count.
        sent.putExtra("content_uri", messageUri);
        sent.putExtra("thread_id", threadId);
        sent.putExtra("file_path", file.getAbsolutePath());
        sent.putExtra("subscription_id", subId);
        sent.putExtra("attempts", attempts);
        sent.putExtra("isGroup", isGroup);
        sent.putExtra("msg_box", Telephony.Mms.MESSAGE_BOX_SENT);
        PendingIntent sentIntent = PendingIntent.getBroadcast(context, requestCodes.incrementAndGet(), sent,
                ColorUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        try {
            // A missing file is thrown here so that it ends in the same failure broadcast as an
            // error from SmsManager.
            if (!file.exists()) {
                throw new java.io.FileNotFoundException(file.getAbsolutePath());
            }
            // SmsManager reads the PDU through a content Uri. The authority must be the one the
            // app's FileProvider declares, or getUriForFile throws.
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".file-provider", file);
            smsManager(subId).sendMultimediaMessage(context, contentUri, null, null, sentIntent);
        } catch (Exception e) {
            Logger.logError(TAG, "MMS not handed over: " + e.getMessage());
            sent.putExtra("responseText", e.getMessage());
            sent.removeExtra("file_path");
            // The same intent, with the error text and without the file path, is broadcast with
            // MMS_ERROR_UNSPECIFIED as its result code, so the receiver handles it like a failure
            // reported by SmsManager.
            context.sendOrderedBroadcast(sent, null, null, null,
                    SmsManager.MMS_ERROR_UNSPECIFIED, null, null);
        }
    }

    // ---- helpers ----

    /**
     * The body's recipients; for a group message without the own number.
     */
    private List<String> recipients(MessageBody body) {
        List<String> recipients = new ArrayList<>();
        for (String address : body.getAddresses()) {
            // Example: with own number 555 and addresses "555 777", group mode leaves only 777;
            // outside group mode both stay.
            if (group && ownNumber != null && Utils.isSameNumber(context, ownNumber, address)) {
                continue;
            }
            recipients.add(address);
        }
        return recipients;
    }

    private static SmsManager smsManager(int subId) {
        return subId != -1 ? SmsManager.getSmsManagerForSubscriptionId(subId) : SmsManager.getDefault();
    }

    /**
     * A null task does nothing. A positive delay posts the task to the main looper; zero or less
     * runs it at once on the calling thread, so with delay 0 the message reaches SmsManager before
     * send returns.
     */
    private static void later(int delay, Runnable task) {
        if (task == null) {
            return;
        }
        if (delay > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(task, delay);
        } else {
            task.run();
        }
    }

    private static void appendLog(StringBuilder log, String line) {
        if (log != null) {
            log.append(line).append('\n');
        }
    }
}
