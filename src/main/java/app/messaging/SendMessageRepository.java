/*
 * Sends a text to one or more contacts as an RxJava Observable, and can update message status
 * later as a Completable. Each subscription runs a SendMessageTask. It checks the SEND_SMS
 * permission, builds a MessageModel, and picks a single-number thread or a group MMS thread. It
 * then sends through MessageSender, emits the model, completes, and finally stores an
 * awaiting-status row for the conversation.
 */
package app.messaging;

import androidx.core.content.ContextCompat;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;


import app.dao.mixeddb.SpamEntryDao;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Telephony;


import com.prirara.chat.sms.data.threadrepository.BaseThreadRepository;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.MmsModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import core.broadcast.MessageSender;
import core.broadcast.MessageBody;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import app.core.RcsDatabaseHelper;
import app.core.StringUtils;

public class SendMessageRepository extends BaseThreadRepository {

    private final Context context;
    private MessagesDataSource dataSource;

    public SendMessageRepository(Context context, MessagesDataSource dataSource) {
        this.context = context;
        this.dataSource = dataSource;
    }

    /**
     * Spam lookups from the base class get an empty list here, and the spam DAO is null.
     */
    @Override
    protected List getSpamEntriesSynchronously() {
        return new ArrayList<>();
    }

    @Override
    protected SpamEntryDao getSpamDao() {
        return null;
    }

    @Override
    protected Context getContext() {
        return context;
    }

    public void markAllRead(String threadId) {
        markAllAsRead(context, threadId);
    }

    /**
     * Because of defer, nothing is sent until subscription, and every new subscription builds a
     * fresh task and sends the message again.
     */
    public Observable sendToContacts(final String body, final ContactModel[] contacts) {
        return Observable.defer(new Callable() {

            @Override
            public ObservableSource call() {

                return new SendMessageTask(body, contacts);

            }
        });
    }

    class SendMessageTask implements ObservableSource {

        String       body;
        ContactModel [] contacts;

        public SendMessageTask(String body, ContactModel [] contacts) {
            this.body = body;
            this.contacts = contacts;
        }

        @Override public void subscribe(Observer observer) {

            // Without permission the observer gets only onError; no model is emitted and nothing
            // is sent.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) !=
                    PackageManager.PERMISSION_GRANTED) {
                observer.onError(
                        new Throwable("SendMessageRepository - SEND_SMS permission not granted"));
                return;
            }

            // The -1 id does not last: it is overwritten with the id that MessageSender returns.
            MessageModel mm = new MessageModel(-1L);
            mm.setSmsBody(body);
            // The sender fields always come from the first contact, so an empty array throws here,
            // before any thread lookup.
            mm.setSenderNumber(contacts[0].getPhoneNumber());
            mm.setPersonName(contacts[0].getDisplayName());
            mm.setMessageType(Telephony.Sms.MESSAGE_TYPE_OUTBOX);
            mm.setDate(new Date().getTime());
            // If the own number is null, no recipient is left out of a group.
            String phoneNumber = StringUtils.getPhoneNumber2(context);

            long       threadId;
            String     threadPhone;
            boolean    isGroup        = false;
            ThreadModel threadModel;

            // Any count other than one takes the group path; an empty array never reaches it
            // because of the earlier index.
            if (contacts.length != 1) {
                // Several recipients: one MMS thread with everyone except the own number
                ArrayList<ContactModel> contactModels = new ArrayList<>();
                Set<String> recs = new HashSet<>();
                String addresses = "";
                for (int i = 0; i < contacts.length; i++) {
                    // Example: own number X with contacts [A, X, B] gives recs {A, B}. The HashSet
                    // merges repeated numbers, but contactModels and addresses keep the repeats.
                    if (phoneNumber == null || (!phoneNumber.equals(contacts[i].getPhoneNumber()))) {
                        if (i != 0) addresses += " ";
                        contactModels.add(contacts[i]);
                        addresses += StringUtils.stripToDigits(contacts[i].getPhoneNumber());
                        recs.add(contacts[i].getPhoneNumber());
                    }
                }

                threadId    = BaseThreadRepository.getThreadId(context, recs);
                threadModel = new ThreadModel(threadId);
                threadModel.getContacts().addAll(contactModels);
                // Even for a group, the thread's phone number is the first contact's, and it later
                // drives the receiver lookup for the awaiting status.
                threadModel.setPhoneNumber(mm.getSenderNumber());
                threadPhone = addresses;
                mm.setThreadId(threadId);
                // Group sends are modelled as MMS, with a single text/plain part carrying the
                // body.
                mm.setMms(true);
                MmsModel mmsModel = new MmsModel();
                mmsModel.setMimeType("text/plain");
                mmsModel.setContentText(body);
                mmsModel.setContentUri("text://" + System.currentTimeMillis());
                MessageModel mx = new MessageModel(mm, mmsModel);
                mx.hideDate(false);
                isGroup = true;
                mx.setIndex(0);
                // mm now refers to the wrapping model, so the thread, group flag and message id
                // set below apply to the wrapper.
                mm  = mx;
            } else {
                String contactPhone = contacts[0].getPhoneNumber();
                ContactModel contact = contacts[0];
                threadId    = BaseThreadRepository.getThreadId(context, contactPhone);
                threadModel = new ThreadModel(threadId);
                threadModel.setPhoneNumber(mm.getSenderNumber());
                threadPhone = mm.getSenderNumber();
                threadModel.addContacts(contact);
                mm.setThreadId(threadId);
            }

            // This is repeated after both branches so the wrapped group model also carries the
            // thread id.
            mm.setThreadId(threadId);
            mm.setIsSentAsGroup(isGroup);
            // threadPhone is the space-separated address string for a group, or the single
            // contact's number otherwise.
            MessageBody vlBody = new MessageBody(body, threadPhone);
            SharedPreferenceManagerBase spm = SharedPreferenceManagerBase.getInstance(context);

            // If the preference singleton is missing, the cbdr flag defaults to true.
            boolean cbdr          = spm != null ? spm.isCbdrEnabled() : true;
            MessageSender sender = new MessageSender(context, cbdr, phoneNumber, isGroup);
            int         messageId = sender.send(
                    true, vlBody, -1, threadId, null, null
            );
            mm.setMessageId(messageId);
            // The subscriber sees onComplete before the awaiting-status row is written.
            observer.onNext(mm);
            observer.onComplete();

            RcsDatabaseHelper dbHelper = RcsDatabaseHelper.getInstance(context);
            String            receiver = StringUtils.normalizePhoneNumber(
                    context, threadModel.getPhoneNumber());
            String convId = threadModel.getThreadIdentifier(context, receiver);
            long bodyTime = vlBody.getTimestamp();
            // A positive body timestamp wins over the model date. Example: with sendTime 1000, an
            // offset of -1 stores 1000, while an offset of 5000 stores 6000.
            long sendTime = bodyTime > 0 ? bodyTime : mm.getDate();
            // With no conversation identifier, no awaiting-status row is written.
            if (convId != null) {
                // Stored offset is added unless it is unset (-1)
                long oOffset = spm != null ? spm.getOTime() : -1;
                dbHelper.insertAwaitingStatus(
                        convId,
                        sendTime + (oOffset == -1 ? 0 : oOffset)
                );
            }

        }
    }

    /**
     * The work runs only on subscription. If updateStatus throws, the Completable reports an
     * error, but pushStatus failures are only printed.
     */
    public Completable deferStatusUpdate(long convId, ArrayList messageIds) {
        return Completable.fromAction(
            () -> {
                updateStatus(context, null, convId, messageIds);
                try {
                    if (dataSource != null) {
                        dataSource.pushStatus();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        );
    }
}
