package com.prirara.chat.sms.domain.receivers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.services.MessageReceiverService;

import app.core.Utils;
import app.di.ServiceInjector;
import app.di.providers.ViewModelModule;

import sms.receiver.MessageReceiverBase;

/**
 * Receives an incoming SMS as the default SMS app (SMS_DELIVER). The broadcast is handed to
 * MessageReceiverService, which calls onSmsIntent: the message is stored in the SMS inbox and then
 * goes through the shared pipeline of MessageReceiverBase (classify, notify, post-process).
 */
public class SmsReceiver extends MessageReceiverBase {

    private static final String TAG = "SmsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(intent.getAction())) {
            MessageReceiverService.startReceiverService(context, intent,
                    MessageReceiverService.MessageType.SMS.ordinal());
        }
    }

    /**
     * The parts of one message come in one intent; their bodies are joined in order. The sender
     * and the sent time are those of the first part.
     */
    public void onSmsIntent(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (parts == null || parts.length == 0 || parts[0] == null) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (SmsMessage part : parts) {
            if (part != null && part.getMessageBody() != null) {
                body.append(part.getMessageBody());
            }
        }
        String address = parts[0].getDisplayOriginatingAddress();
        long dateSent = parts[0].getTimestampMillis();
        long date = System.currentTimeMillis();
        int subId = intent.getIntExtra("subscription", -1);

        long threadId = Telephony.Threads.getOrCreateThreadId(context, address);
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, address);
        values.put(Telephony.Sms.BODY, body.toString());
        values.put(Telephony.Sms.DATE, date);
        values.put(Telephony.Sms.DATE_SENT, dateSent);
        values.put(Telephony.Sms.THREAD_ID, threadId);
        values.put(Telephony.Sms.READ, 0);
        values.put(Telephony.Sms.SEEN, 0);
        values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        values.put(Telephony.Sms.SUBSCRIPTION_ID, subId);
        Uri uri = context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
        int messageId = uri != null ? (int) ContentUris.parseId(uri) : -1;

        MessageModel message = new MessageModel(threadId, messageId);
        message.setSenderNumber(address);
        message.setPersonName(Utils.resolveName(context, address));
        message.setSmsBody(body.toString());
        message.setDate(date);
        message.setDateSent(dateSent);
        message.setMessageType(Telephony.Sms.MESSAGE_TYPE_INBOX);
        message.setUnread(true);
        message.setSubscriptionId(subId);
        // the sender is the thread's contact: the spam check looks its number up
        ContactModel sender = new ContactModel();
        sender.setPhoneNumber(address);
        sender.setDisplayName(message.getPersonName());
        message.getContactModels().add(sender);

        subscription = ServiceInjector.Factory.create(
                ((AndroidApplication) context.getApplicationContext()).getAppComponent(),
                new ViewModelModule(context));
        subscription.injectSmsReceiver(this);

        debugLog = "SMS received,";
        // the classification reads the app's databases, which Room allows only off the main thread
        Utils.runInBackground(() -> handleIncomingMessage(context, intent, message, new ThreadModel(message)));
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
