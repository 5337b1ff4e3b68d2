package app.block;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.data.ChatRepository;

import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ScheduleModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import messaging.model.MessageContent;

/**
 * The chat's send and thread-state use case over the chat repository: it sends texts and media to
 * a thread or to picked contacts, forwards messages, keeps the drafts of the threads, and records
 * whether a thread holds group messages. Results reach the given observer on the observe
 * scheduler.
 */
public class BlockPresenter {

    /** How a message reaches several recipients. */
    public enum SendType {
        SEND_MULTIPLE_SMS,
        FORWARD_MULTIPLE_OR_GROUP_MMS
    }

    /** How a message reaches one thread. */
    public enum SendMode {
        SEND_SMS,
        SEND_MMS
    }

    private static final String DRAFTS = "chat_drafts";

    private final Scheduler observeScheduler;
    private final ChatRepository repository;

    public BlockPresenter(Scheduler observeScheduler, ChatRepository repository) {
        this.observeScheduler = observeScheduler;
        this.repository = repository;
    }

    private void run(Observable source, Observer observer) {
        source.subscribeOn(Schedulers.io())
                .observeOn(observeScheduler)
                .subscribe(observer);
    }

    /**
     * Sends body to the thread (SMS), or with the attachments as one MMS. The subscription id of
     * the thread's SIM is chosen by the repository (-1).
     */
    public void sendMessage(Observer observer, SendMode mode, ThreadModel thread, ScheduleModel schedule,
                            String body, MessageContent... attachments) {
        if (mode == SendMode.SEND_MMS || (attachments != null && attachments.length > 0)) {
            run(repository.sendAttachments(thread, -1, schedule, body, attachments), observer);
        } else {
            run(repository.sendText(thread, body, -1, schedule), observer);
        }
    }

    /**
     * Sends text to the contacts: one group message when asGroup is set, otherwise one message to
     * each. A forward of group MMS sends as MMS.
     */
    public void sendMessages(Observer observer, ThreadModel thread, SendType type, ScheduleModel schedule,
                             ContactModel[] contacts, String text, boolean asGroup, boolean existingThread) {
        boolean mms = type == SendType.FORWARD_MULTIPLE_OR_GROUP_MMS;
        if (existingThread && !asGroup && contacts != null && contacts.length <= 1) {
            run(repository.sendText(thread, text, -1, schedule), observer);
        } else {
            run(repository.sendMessage(thread, asGroup, mms, schedule, contacts, text), observer);
        }
    }

    /** Forwards the messages (their text and their media) to the contacts. */
    public void forwardMessages(Observer observer, SendType type, ContactModel[] contacts, List messages) {
        if (messages == null) {
            return;
        }
        boolean mms = type == SendType.FORWARD_MULTIPLE_OR_GROUP_MMS;
        for (Object item : messages) {
            // Shared contents (the forward screen's): text/plain items carry their text.
            if (item instanceof MessageContent) {
                MessageContent content = (MessageContent) item;
                if ("text/plain".equals(content.getMimeType())) {
                    run(repository.sendMessage(new ThreadModel(-1), mms, mms, null, contacts, content.getContent()), observer);
                } else {
                    run(repository.sendMessageWithAttachments(new ThreadModel(-1), mms, true, null, contacts, null, content),
                            observer);
                }
                continue;
            }
            if (!(item instanceof MessageModel)) {
                continue;
            }
            MessageModel message = (MessageModel) item;
            String text = message.getText();
            String mediaUrl = message.toMedia().getMediaUrl();
            if (mediaUrl != null) {
                MessageContent media = new ForwardedMedia(mediaUrl, message.getMimeType(), message.toMedia().getMediaId());
                run(repository.sendMessageWithAttachments(new ThreadModel(-1), mms, true, null, contacts, text, media),
                        observer);
            } else {
                run(repository.sendMessage(new ThreadModel(-1), mms, mms, null, contacts, text), observer);
            }
        }
    }

    /** Whether the thread holds group messages (set by setGroupFlag or setMixedThread). */
    public boolean isBlocked(long threadId) {
        return repository.isThreadMarked(threadId);
    }

    /** Records whether the thread holds group messages. */
    public void setGroupFlag(long threadId, boolean value) {
        repository.setThreadFlag(threadId, value);
    }

    /** Records that the thread holds both group and one-to-one messages. */
    public void setMixedThread(long threadId, boolean value) {
        repository.setThreadFlag(threadId, value);
    }

    public void saveDraft(List<String> recipients, String text) {
        drafts().edit().putString(draftKey(recipients), text).apply();
    }

    public void clearDraft(List<String> recipients) {
        drafts().edit().remove(draftKey(recipients)).apply();
    }

    /** The draft saved for these recipients, or null. */
    public String getDraft(List<String> recipients) {
        return drafts().getString(draftKey(recipients), null);
    }

    private SharedPreferences drafts() {
        return AndroidApplicationBase.getAppContext().getSharedPreferences(DRAFTS, Context.MODE_PRIVATE);
    }

    private static String draftKey(List<String> recipients) {
        return recipients == null ? "" : String.join(";", recipients);
    }

    private static final class ForwardedMedia implements MessageContent {
        private final String content;
        private final String mimeType;
        private final String contentId;

        ForwardedMedia(String content, String mimeType, String contentId) {
            this.content = content;
            this.mimeType = mimeType;
            this.contentId = contentId;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public String getContentId() {
            return contentId;
        }

        @Override
        public String getMimeType() {
            return mimeType;
        }
    }
}
