/*
 * Sends scheduled SMS and MMS messages from a WorkManager job, choosing the path by the "type"
 * input. Type 2 drains the pending-message table, and type 0 loads one stored message from
 * preferences by thread and message id. Both paths reach sendToRecipients, which builds a
 * recipient string from the comma-separated sender numbers and starts an RxJava chain on the
 * single scheduler. sendMessage builds the body and any MMS parts, sends through MessageSender,
 * posts an update event, records an awaiting-status row and then records the thread as sent.
 * doWork reports success as soon as this asynchronous work has started.
 */
package com.prirara.chat.sms.domain.workers;

import app.messaging.SharedPreferenceManager;
import app.messaging.SharedPreferenceManagerBase;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.JsonParser;
import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.data.ChatRepository;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.MmsModel;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.PendingMessage;

import core.broadcast.MessageBody;
import core.broadcast.MessageSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analytics.GlideAccess;

import messaging.model.MessageContent;

import app.core.RcsDatabaseHelper;
import app.core.SmsNotificationManager;
import app.core.Utils;

import app.utils.ColorUtils;
import app.utils.Logger;
import app.utils.MChatPreferences;

import event.AppEvent;

import app.dao.mixeddb.PendingMessageDao;

public class ScheduledWorker extends Worker {

    private final long threadId;
    private final int messageId;
    private final int messageType;
    private final boolean isRebooted;
    /**
     * Holds the id returned by the most recent send in this worker instance, and stays -1 until a
     * send happens. It feeds the "msg_id" field of the update event.
     */
    int messageIdLastSent = -1;

    public ScheduledWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // Missing keys default to 0, not -1, so the -1 checks in doWork only reject ids that were
        // stored explicitly as -1.
        this.threadId = workerParams.getInputData().getLong("thread_id", 0);
        this.messageId = workerParams.getInputData().getInt("message_id", 0);
        this.messageType = workerParams.getInputData().getInt("type", 0);
        this.isRebooted = workerParams.getInputData().getBoolean("is_rebooted", false);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // Any other type, or type 0 with a -1 id, does nothing and still reports success.
        if (messageType == 2) {
            sendPendingMessage(isRebooted);
        } else if (threadId != -1 && messageId != -1 && messageType == 0) {
            sendStoredMessage(threadId, messageId);
        }
        return ListenableWorker.Result.success();
    }

    private void cancelAlarm(long id) {
        try {
            // Despite the method name, this only records the id as sent through MChatPreferences,
            // and sendMessage passes the thread id here. Failures are printed and ignored.
            MChatPreferences.getInstance(getApplicationContext()).recordPendingSent(id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void sendPendingMessage(boolean rebooted) {
        Logger.logInfo("ScheduledWorker", "sendPendingMessage");
        // With any other Application class the method does nothing.
        if (this.getApplicationContext() instanceof AndroidApplication) {
            AndroidApplication application = ((AndroidApplication) this.getApplicationContext());
            final PendingMessageDao pendingMessageDao = application.getSettingsRepository();
            // The load runs on the computation scheduler, so this method returns before any
            // message is handled.
            pendingMessageDao.getAll()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(Schedulers.computation()).subscribe((pendingMessages, error) ->
                            onPendingMessagesLoaded(pendingMessageDao, application, rebooted, pendingMessages, error));
        }
    }

    private void onPendingMessagesLoaded(PendingMessageDao pendingMessageDao, AndroidApplication application, boolean rebooted, List<PendingMessage> pendingMessages, Throwable error) {
        try {
            // The whole table is cleared before any payload is parsed, so a message that is too
            // old or fails to parse is dropped, not retried.
            pendingMessageDao.deleteAll().blockingGet();

            SharedPreferenceManager preferenceManager = SharedPreferenceManagerBase.getInstance(application);
            if (!rebooted) {
                for (PendingMessage pendingMessage : pendingMessages) {
                    if (pendingMessage != null && pendingMessage.payload != null) {
                        // Cutoff is one minute before now. With now at 1,000,000 ms the cutoff is
                        // 940,000: a message dated 950,000 is sent, while one dated 930,000 is
                        // skipped.
                        long mintsAgo = System.currentTimeMillis() - (1000 * 60);
                        if (pendingMessage.date > mintsAgo) {
                            // valid only if it was scheduled less than 60 seconds ago
                            String payload = pendingMessage.payload;
                            final boolean isPendingSend = true;
                            MessageModel pendingSend = MessageModel.getMessageModel(JsonParser.parseString(payload).getAsJsonObject());
                            if (pendingSend != null) {
                                // Passes false as the rebooted flag, so sendMessage takes the
                                // plain send path.
                                sendToRecipients(preferenceManager, pendingMessage.threadId, pendingSend, !isPendingSend);
                            }
                        }
                    }
                }
            } else {
                //show a notification that pending messages should be sent but couldn't occur
                PendingMessage pendingMessage = pendingMessages.get(0);
                if (pendingMessage != null) {
                    String payload = pendingMessage.payload;
                    if (payload != null) {
                        final boolean isPendingSend = true;
                        MessageModel pendingSend = MessageModel.getMessageModel(JsonParser.parseString(payload).getAsJsonObject());
                        if (pendingSend != null) {
                            // Passes true, so an MMS is resent under its stored message id. The
                            // failure notification is posted right after the send starts, without
                            // waiting for its result.
                            sendToRecipients(preferenceManager, pendingMessage.threadId, pendingSend, isPendingSend);
                            SmsNotificationManager.notifySendFailed(application, pendingSend, getApplicationContext().getString(R.string.failed_send_pending_on_reboot));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logInfo("ScheduledWorker", "Could not send pending message(s) in ScheduledWorker");
            ex.printStackTrace();
        }
    }

    private void cancelAlarmAsync(long id) {
        Utils.runOnMainOrSelf(() -> cancelAlarm(id));
    }

    private void sendToRecipients(SharedPreferenceManager preferenceManager, long threadId, MessageModel pendingMessage, boolean rebooted) {
        String name;
        // The raw own number is compared with each raw comma-separated part, before any digit
        // stripping.
        String ownNumber = Utils.getPhoneNumber2(getApplicationContext());
        String num[] = pendingMessage.getSenderNumber().split(",");

        // split always returns at least one element, so a single number takes the else branch. For
        // "A,B,C" where B equals the own number, name becomes the stripped A and C joined by one
        // space.
        if (num != null && num.length > 1) {
            name = "";
            for (int i = 0; i < num.length; i++) {
                if (ownNumber == null || !ownNumber.equals(num[i])) {
                    if (!name.isEmpty()) {
                        name += " ";
                    }
                    name += Utils.stripToDigits(num[i]);
                }
            }
        } else {
            name = Utils.stripToDigits(pendingMessage.getSenderNumber());
        }

        // When every part matched the own number, name stays empty and nothing is sent.
        if (name != null && !name.isEmpty()) {
            sendInBackground(rebooted, preferenceManager, pendingMessage, threadId, name, ownNumber, num);
        }
    }

    private void sendInBackground(boolean rebooted, SharedPreferenceManager preferenceManager, MessageModel pendingMessage, long threadId, String name, String ownNumber, String[] num) {
        // defer builds the source only on subscription, so sendMessage runs on the single
        // scheduler. Emitted values are ignored, and errors are only logged.
        Observable.defer(() -> {
                    return createSendEmitter(pendingMessage, name, preferenceManager, ownNumber, rebooted, threadId, num);
                }
        ).subscribeOn(Schedulers.single())
                .observeOn(Schedulers.computation())
                .subscribe(result -> {
                }, error -> Logger.logInfo("ScheduledWorker", "Could not send scheduled message"));
    }

    private ObservableSource createSendEmitter(MessageModel pendingMessage, String name, SharedPreferenceManager preferenceManager, String ownNumber, boolean rebooted, long threadId, String[] num) {
        // The returned source calls sendMessage directly with the subscribing observer.
        // sendMessage signals that observer itself, so nothing completes until it calls onComplete
        // or onError.
        return (Observer observer) ->
                sendMessage(pendingMessage, name, preferenceManager, ownNumber, rebooted, threadId, num, observer);
    }

    private void sendMessage(MessageModel pendingMessage, String name, @Nullable SharedPreferenceManager preferenceManager, String ownNumber, boolean rebooted, long threadId, String[] num, Observer observer) {
        String conversationIdentifier = name;
        int senderSubId = -1;
        MessageBody composer = new MessageBody(pendingMessage.getSmsBody(), conversationIdentifier);
        ArrayList<MessageModel> hiddenMessages = new ArrayList<>();
        ArrayList<MessageContent> custom = new ArrayList<>();
        boolean canComposeMms = true;
        ChatRepository.ItemState outcome = null;
        // Stays true unless preferences supply isCbdrEnabled, and is passed to MessageSender as
        // its second argument.
        boolean ignoreScheduledSend = true;
        // For a plain SMS the MMS block is skipped, so canComposeMms stays true and the message is
        // always sent.
        if (pendingMessage.isMms()) {
            custom = new ArrayList();

            String mmsText = "";
            for (MmsModel part : pendingMessage.getMmsParts()) {
                if ("text/plain".equals(part.getMimeType())) {
                    // If several text/plain parts exist, the last one wins. Every other part
                    // becomes a media item.
                    mmsText = part.getContentText();
                } else {
                    custom.add(new MmsPartContent(part));
                }
            }
            // Media items are reversed relative to the order of getMmsParts before sizing and
            // batching.
            Collections.reverse(custom);

            Context context = this.getApplicationContext();
            int totalMediaSize = ChatRepository.totalMediaSize(context, custom);
            ArrayList messageBatch = ChatRepository.buildMessageBatch(context, custom, mmsText, pendingMessage);

            outcome = ChatRepository.buildMmsParts(context, GlideAccess.withContext(context),
                    composer, custom, messageBatch, hiddenMessages, !Utils.isNullOrBlank(mmsText),
                    totalMediaSize, ColorUtils.computeTextFlags(context, mmsText), observer, null);
            composer = outcome.getComposer();
            // A false result skips sending and takes the size-limit branch below.
            canComposeMms = outcome.isComplete();
        }

        if (preferenceManager != null) {
            ignoreScheduledSend = preferenceManager.isCbdrEnabled();
            pendingMessage.setLinkPreviewEnabled(preferenceManager.isLinkPreviewEnabled());
        }

        MessageSender sender = new MessageSender(getApplicationContext(), ignoreScheduledSend, ownNumber,
                pendingMessage.isSentAsGroup());
        int messageId = pendingMessage.getMessageId();

        // On the rebooted path an MMS is resent under its stored message id. An SMS takes the same
        // send call as the non-rebooted path, with sub id -1.
        if (rebooted) {
            if (pendingMessage.isMms()) {
                messageIdLastSent = sender.resendMms(canComposeMms, composer, messageId, threadId,
                        null, null);
            } else {
                messageIdLastSent = sender.send(canComposeMms, composer, senderSubId, threadId,
                        null, null);
            }
        } else {
            messageIdLastSent = sender.send(canComposeMms, composer, senderSubId, threadId,
                    null, null);
        }

        if (canComposeMms) {
            Map<String, Object> map = new HashMap<>();
            map.put("message", pendingMessage);
            map.put("msg_id", messageIdLastSent);
            Utils.postStatusEvent(new AppEvent(map, AppEvent.AppEventType.UPDATE_MESSAGE));

            RcsDatabaseHelper rcsDbHelper = RcsDatabaseHelper.getInstance(getApplicationContext());
            String phone = null;
            // num always holds at least one element after split, so phone comes from
            // resolveAndJoinNames.
            if (num.length > 0) {
                phone = resolveAndJoinNames(num);
            } else {
                phone = Utils.normalizePhoneNumber(getApplicationContext(), name);
            }
            long timestamp = composer.getTimestamp();
            // A composer timestamp of zero or below falls back to the message's own date.
            if (timestamp <= 0) {
                timestamp = pendingMessage.getDate();
            }
            if (phone != null) {
                long offset = preferenceManager.getOTime();
                // An offset of -1 means no offset. For example, timestamp 1000 with offset 250
                // stores 1250, and offset -1 stores 1000.
                if (offset == -1) {
                    offset = 0;
                }
                timestamp = timestamp + offset;
                rcsDbHelper.insertAwaitingStatus(phone, timestamp);
            }
        } else {
            // A custom outcome reports the media list to the observer as FileTooLargeException.
            // Every hidden message is then marked as over the MMS limit.
            if (outcome.isCustom()) {
                observer.onError(new ChatRepository.FileTooLargeException(custom));
            }
            for (MessageModel invalidMessage : hiddenMessages) {
                ChatRepository.markMmsLimitExceeded(invalidMessage);
            }
        }
        // cancel alarm
        observer.onComplete();
        // Runs on both the sent and the rejected path, keyed by thread id rather than message id.
        cancelAlarmAsync(threadId);
    }

    private void sendStoredMessage(long threadId, int messageId) {
        SharedPreferenceManager preferenceManager = SharedPreferenceManagerBase.getInstance(getApplicationContext());
        // The id checks repeat doWork's, and a null preference manager skips the send.
        if (threadId != -1 && messageId != -1 && preferenceManager != null) {
            MessageModel pendingMessage = preferenceManager.getScheduledMessage(threadId, messageId);
            if (pendingMessage != null && pendingMessage.getSenderNumber() != null) {
                // false selects the plain send path.
                sendToRecipients(preferenceManager, threadId, pendingMessage, false);
            }
        }
    }

    // normalizes each number, sorts the results and joins them without a separator
    public String resolveAndJoinNames(String[] num) {
        if (num == null) {
            return null;
        }

        List<String> names = new ArrayList<>();
        String displayName;
        for (String phone : num) {
            // Null entries and numbers that normalize to null are skipped, so an all-null input
            // returns null. Otherwise, inputs normalizing to "B" and "A" are sorted and joined as
            // "AB".
            if (phone != null) {
                displayName = Utils.normalizePhoneNumber(getApplicationContext(), phone);
                if (displayName != null) {
                    names.add(displayName);
                }
            }
        }

        if (names.size() > 0) {
            String[] namesArray = names.toArray(new String[names.size()]);
            java.util.Arrays.sort(namesArray);
            StringBuilder nameBuilder = new StringBuilder();
            for (String name : namesArray) {
                nameBuilder.append(name);
            }

            return nameBuilder.toString();
        }
        return null;
    }
}
