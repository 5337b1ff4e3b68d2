/*
 * Turns an MMS notification push into a platform MMS download. onReceive only forwards the WAP
 * push to MessageReceiverService, and onPushIntent later gets the same intent. onPushIntent parses
 * the push bytes, picks a cache file and an SmsManager for the push's subscription, and asks the
 * platform to download the message into that file. When the download ends, the platform fires the
 * PendingIntent, which carries the file path and the notification's fields to MmsReceiver under
 * ACTION_MMS_DOWNLOADED.
 */
package com.prirara.chat.sms.domain.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;

import androidx.core.content.FileProvider;

import com.prirara.chat.sms.domain.services.MessageReceiverService;

import java.io.File;

import app.utils.ColorUtils;
import app.utils.Logger;

import core.broadcast.MmsPdu;

/**
 * Receives the WAP push that announces an MMS (an M-Notification.ind). The broadcast is handed to
 * MessageReceiverService, which calls onPushIntent: the MMS is downloaded from the address the
 * notification gives, and MmsReceiver gets the downloaded message.
 */
public class PushReceiver extends BroadcastReceiver {

    private static final String TAG = "PushReceiver";

    /**
     * The action of the download result sent to MmsReceiver.
     */
    public static final String ACTION_MMS_DOWNLOADED = "com.prirara.chat.sms.MMS_DOWNLOADED";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the WAP push delivered to the default app is handled; the work moves into the
        // service, and the MMS enum ordinal is passed as the message type.
        if (Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION.equals(intent.getAction())) {
            MessageReceiverService.startReceiverService(context, intent,
                    MessageReceiverService.MessageType.MMS.ordinal());
        }
    }

    /**
     * A push that is no MMS notification, or that names no download address, is dropped.
     */
    public void onPushIntent(Context context, Intent intent) {
        // The raw PDU comes in the "data" extra; with no intent or no bytes there is nothing to
        // parse.
        byte[] data = intent != null ? intent.getByteArrayExtra("data") : null;
        if (data == null) {
            return;
        }
        MmsPdu notification;
        try {
            // A malformed PDU makes the parser throw; it is logged and the push dropped, so the
            // service does not fail.
            notification = MmsPdu.parse(data);
        } catch (RuntimeException e) {
            Logger.logError(TAG, "Unreadable push: " + e.getMessage());
            return;
        }
        if (notification.messageType != MmsPdu.MESSAGE_TYPE_NOTIFICATION_IND
                || notification.contentLocation == null) {
            return;
        }
        // -1 means the push named no subscription, which later selects the default SmsManager.
        int subId = intent.getIntExtra("subscription", -1);
        // The timestamp gives each download its own file name; mkdirs creates the cache "mms"
        // folder on first use and does nothing when it exists.
        File file = new File(new File(context.getCacheDir(), "mms"),
                "download_" + System.currentTimeMillis() + ".pdu");
        file.getParentFile().mkdirs();

        Intent downloaded = new Intent(context, MmsReceiver.class);
        downloaded.setAction(ACTION_MMS_DOWNLOADED);
        downloaded.putExtra("file_path", file.getAbsolutePath());
        downloaded.putExtra("location_url", notification.contentLocation);
        downloaded.putExtra("transaction_id", notification.transactionId);
        downloaded.putExtra("subscription", subId);
        // The request code is the content location's hash, so notifications for different
        // locations get separate PendingIntents. A repeat of the same location reuses one, and
        // FLAG_UPDATE_CURRENT replaces its extras with the newest.
        PendingIntent downloadedIntent = PendingIntent.getBroadcast(context,
                notification.contentLocation.hashCode(), downloaded,
                ColorUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

        // The platform writes the downloaded PDU to this content URI rather than to the path, so
        // the authority must match the app's FileProvider. Null config overrides keep the carrier
        // defaults.
        Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".file-provider", file);
        SmsManager manager = subId != -1 ? SmsManager.getSmsManagerForSubscriptionId(subId) : SmsManager.getDefault();
        manager.downloadMultimediaMessage(context, notification.contentLocation, contentUri, null, downloadedIntent);
        Logger.logInfo(TAG, "MMS download requested");
    }
}
