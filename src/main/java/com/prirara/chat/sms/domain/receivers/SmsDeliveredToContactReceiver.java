package com.prirara.chat.sms.domain.receivers;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.prirara.chat.sms.domain.entities.models.MessageModel;

import app.core.Utils;
import app.messaging.SharedPreferenceManagerBase;

import event.AppEvent;

/**
 * Receives the delivery report of a sent SMS (the PendingIntent MessageSender adds when delivery
 * reports are on). The report's status is written to the message in the SMS store, the message is
 * updated on screen, and the report is kept as the last one for the debug report.
 */
public class SmsDeliveredToContactReceiver extends BroadcastReceiver {

    /**
     * "message uri: status" of the last report in this process.
     */
    public static String lastDeliveryReport;

    @Override
    public void onReceive(Context context, Intent intent) {
        String messageUri = intent.getStringExtra("message_uri");
        byte[] pdu = intent.getByteArrayExtra("pdu");
        if (Utils.isNullOrBlank(messageUri) || pdu == null) {
            return;
        }
        SmsMessage report = SmsMessage.createFromPdu(pdu, intent.getStringExtra("format"));
        int status = report != null ? report.getStatus() : Telephony.Sms.STATUS_FAILED;
        // TP-Status: 0x00-0x1F delivered, 0x20-0x3F still trying, 0x40 and up failed
        int smsStatus = status < 0x20 ? Telephony.Sms.STATUS_COMPLETE
                : status < 0x40 ? Telephony.Sms.STATUS_PENDING : Telephony.Sms.STATUS_FAILED;

        Uri uri = Uri.parse(messageUri);
        ContentValues values = new ContentValues(1);
        values.put(Telephony.Sms.STATUS, smsStatus);
        context.getContentResolver().update(uri, values, null, null);

        lastDeliveryReport = messageUri + ": " + smsStatus;
        SharedPreferenceManagerBase.getInstance(context).setSmsDeliver(lastDeliveryReport);

        long threadId = intent.getLongExtra("threadId", -1L);
        if (threadId != -1L) {
            MessageModel message = new MessageModel(threadId, (int) ContentUris.parseId(uri));
            message.setMessageType(Telephony.Sms.MESSAGE_TYPE_SENT);
            message.setDelivered(smsStatus == Telephony.Sms.STATUS_COMPLETE);
            if (smsStatus == Telephony.Sms.STATUS_COMPLETE) {
                message.setLastDelivered(System.currentTimeMillis());
            }
            Utils.postStatusEvent(new AppEvent(message, AppEvent.AppEventType.UPDATE_MESSAGE));
        }
    }
}
