/*
 * Handles both broadcasts of an incoming MMS: the WAP push notice is passed to
 * MessageReceiverService, and the downloaded file is parsed, written to the provider's MMS inbox
 * with its parts and addresses, turned into a MessageModel and handed to the shared receive
 * pipeline on a background thread. A failed download, an unreadable file or any PDU type other
 * than a retrieved message ends processing early, with at most a log line.
 */
package com.prirara.chat.sms.domain.receivers;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;

import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.MmsModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.services.MessageReceiverService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.core.Utils;
import app.di.ServiceInjector;
import app.di.providers.ViewModelModule;
import app.utils.Logger;

import core.broadcast.MessageSender;
import core.broadcast.MmsPdu;

import sms.receiver.MessageReceiverBase;

/**
 * Receives an incoming MMS. The WAP push that announces it goes to MessageReceiverService and
 * PushReceiver, which asks for the download; the downloaded message (an M-Retrieve.conf) comes
 * back here, is stored in the MMS inbox and goes through the shared pipeline of
 * MessageReceiverBase (classify, notify, post-process).
 */
public class MmsReceiver extends MessageReceiverBase {

    private static final String TAG = "MmsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored. getResultCode is the result that the download's sender set
        // on this broadcast, and onDownloaded checks it.
        if (PushReceiver.ACTION_MMS_DOWNLOADED.equals(intent.getAction())) {
            onDownloaded(context, intent, getResultCode());
        } else if (Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION.equals(intent.getAction())) {
            MessageReceiverService.startReceiverService(context, intent,
                    MessageReceiverService.MessageType.MMS.ordinal());
        }
    }

    private void onDownloaded(Context context, Intent intent, int resultCode) {
        String filePath = intent.getStringExtra("file_path");
        // A non-OK result or a missing file_path extra stops here, before any file is opened.
        if (resultCode != Activity.RESULT_OK || filePath == null) {
            Logger.logError(TAG, "MMS download failed: " + resultCode);
            return;
        }
        File file = new File(filePath);
        MmsPdu pdu;
        try {
            pdu = MmsPdu.parse(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            Logger.logError(TAG, "Downloaded MMS unreadable: " + e.getMessage());
            return;
        } finally {
            // The delete sits in finally, so the downloaded file is removed whether parsing
            // succeeds or throws. After this point the parsed pdu exists only in memory.
            file.delete();
        }
        // Other PDU types are dropped without a log line, and their file is already gone.
        if (pdu.messageType != MmsPdu.MESSAGE_TYPE_RETRIEVE_CONF) {
            return;
        }

        // The thread holds the sender and the other recipients, the own number left out
        String ownNumber = Utils.getPhoneNumber2(context);
        // Insertion order keeps the sender first, and the set drops duplicate numbers. Only
        // recipients matching the own number are filtered out, never the sender. When the own
        // number is unknown, every recipient stays. For example, from A to [own, B] gives {A, B}.
        Set<String> participants = new LinkedHashSet<>();
        if (pdu.from != null) {
            participants.add(pdu.from);
        }
        for (String recipient : pdu.to) {
            if (ownNumber == null || !Utils.isSameNumber(context, ownNumber, recipient)) {
                participants.add(recipient);
            }
        }
        // The thread id is taken from the whole participant set, so the message lands in that
        // set's thread, which is created when absent.
        long threadId = Telephony.Threads.getOrCreateThreadId(context, participants);
        long now = System.currentTimeMillis();
        int subId = intent.getIntExtra("subscription", -1);

        ContentValues values = new ContentValues();
        values.put(Telephony.Mms.THREAD_ID, threadId);
        // The provider row stores seconds: now of 5_000_123 ms becomes 5_000. pdu.date is stored
        // as it is and is multiplied by 1000 only for the model below.
        values.put(Telephony.Mms.DATE, now / 1000L);
        values.put(Telephony.Mms.DATE_SENT, pdu.date);
        values.put(Telephony.Mms.MESSAGE_BOX, Telephony.Mms.MESSAGE_BOX_INBOX);
        values.put(Telephony.Mms.READ, 0);
        values.put(Telephony.Mms.SEEN, 0);
        values.put(Telephony.Mms.MESSAGE_TYPE, MmsPdu.MESSAGE_TYPE_RETRIEVE_CONF);
        values.put(Telephony.Mms.MESSAGE_ID, pdu.messageId);
        values.put(Telephony.Mms.TRANSACTION_ID, intent.getStringExtra("transaction_id"));
        values.put(Telephony.Mms.CONTENT_LOCATION, intent.getStringExtra("location_url"));
        values.put(Telephony.Mms.CONTENT_TYPE, pdu.contentType);
        values.put(Telephony.Mms.SUBJECT, pdu.subject);
        values.put(Telephony.Mms.SUBJECT_CHARSET, 106);
        values.put(Telephony.Mms.MMS_VERSION, 0x12);
        values.put(Telephony.Mms.SUBSCRIPTION_ID, subId);
        Uri uri = context.getContentResolver().insert(Telephony.Mms.Inbox.CONTENT_URI, values);
        // When the insert returns no URI, messageId is -1 and no parts or addresses are written.
        // The model below is still built, but with no part URIs.
        int messageId = uri != null ? (int) ContentUris.parseId(uri) : -1;
        List<Uri> partUris = new ArrayList<>();
        if (uri != null) {
            partUris = MessageSender.writeParts(context, messageId, pdu.parts);
            // The sender's address row gets type 137 and each recipient's row gets 151.
            // BaseThreadRepository.getContactsFromMms reads 137 as the sender row.
            MessageSender.writeAddress(context, messageId, pdu.from, 137);
            for (String recipient : pdu.to) {
                MessageSender.writeAddress(context, messageId, recipient, 151);
            }
        }

        MessageModel message = new MessageModel(threadId, messageId);
        message.setMms(true);
        message.setSenderNumber(pdu.from);
        message.setPersonName(Utils.resolveName(context, pdu.from));
        // The model keeps milliseconds, unlike the provider row above.
        message.setDate(now);
        message.setDateSent(pdu.date * 1000L);
        message.setMessageType(Telephony.Mms.MESSAGE_BOX_INBOX);
        message.setUnread(true);
        message.setSubscriptionId(subId);
        StringBuilder text = new StringBuilder();
        ArrayList<MmsModel> mmsParts = new ArrayList<>();
        // Text parts are appended in part order to form the body. Non-text parts add nothing to
        // it, so an MMS with no text gets an empty body.
        for (int i = 0; i < pdu.parts.size(); i++) {
            MmsPdu.Part part = pdu.parts.get(i);
            MmsModel model = new MmsModel();
            model.setMimeType(part.contentType);
            model.setContentId(part.contentId);
            if (part.isText()) {
                model.setContentText(part.getText());
                text.append(part.getText());
            }
            // The i-th written URI is paired with the i-th part. A part past the end of partUris,
            // or with a null entry, keeps no content URI.
            if (i < partUris.size() && partUris.get(i) != null) {
                model.setContentUri(partUris.get(i).toString());
            }
            mmsParts.add(model);
        }
        message.setMmsParts(mmsParts);
        message.setSmsBody(text.toString());
        // the participants are the thread's contacts: the spam check looks their numbers up
        message.setGroup(participants.size() > 1);
        for (String participant : participants) {
            ContactModel contact = new ContactModel();
            contact.setPhoneNumber(participant);
            contact.setDisplayName(Utils.resolveName(context, participant));
            message.getContactModels().add(contact);
        }

        // Injection runs on the receiving thread before the background hand-off, so the fields it
        // fills are already set when handleIncomingMessage starts.
        subscription = ServiceInjector.Factory.create(
                ((AndroidApplication) context.getApplicationContext()).getAppComponent(),
                new ViewModelModule(context));
        subscription.injectMmsReceiver(this);

        debugLog = "MMS received,";
        // the classification reads the app's databases, which Room allows only off the main thread
        Utils.runInBackground(() -> handleIncomingMessage(context, intent, message, new ThreadModel(message)));
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
