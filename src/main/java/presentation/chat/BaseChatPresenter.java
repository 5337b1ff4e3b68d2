/*
 * Drives a chat thread screen: it holds the current thread with its group and one-to-one variants,
 * and reacts to three Rx streams through the observer fields for sends, thread loads and emoji
 * predictions. A sent message goes from sendSubscriber.onNext to handleSentMessage, which starts
 * the optional send-delay animation, adds the message through addMessageToThread and updates the
 * thread's date and count. onComplete then refreshes the footer and emoji suggestions and reloads
 * the last messages. Drafts are stored by saveDraft2 and saveThread, and deletions by
 * removeMessage2 and deleteMessage. Subclasses supply displayMessages and showEmptyState, and
 * ThreadSubscriber writes the shared fields isSending, requestDisposable and the scroll indices
 * directly.
 */
package presentation.chat;

import io.reactivex.Completable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;



import callback.ErrorHandler;

import app.block.BlockPresenter;

import attachments.AttachmentPresenter;

import app.ads.BasePresenter;

import app.animation.AnimationListenerBase;

import app.analytics.EventBus;
import app.analytics.ThreadDraftCache;

import app.chat.tasks.ChatQueryTask;
import app.chat.tasks.EmojiSuggestUseCase;
import app.chat.tasks.SavedMessageQuery;

import app.chat.thread.ChatScreenView;
import app.chat.thread.ChatView;
import app.chat.thread.ConversationType;

import app.core.AppConstants;
import app.core.ErrorReporter;
import app.core.Utils;

import app.location.SharingShortcutsManager;

import app.util.AiServiceLauncher;

import app.utils.Logger;
import app.utils.MChatPreferences;
import app.utils.RetryLogManager;

import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.data.ChatRepository;
import com.prirara.chat.sms.data.persistance.savedthreadsdb.SavedThreadsDatabase;
import com.prirara.chat.sms.domain.entities.DataListBean;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.EmojiModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ScheduleModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.entities.persistance.savedthreadsdb.SavedThread;
import com.prirara.chat.sms.presentation.messenger.ChatActivityState;

import event.AppEvent;
import event.QueuedEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import messaging.model.Message2;

import org.json.JSONException;
import org.json.JSONObject;

import android.animation.AnimatorListenerAdapter;


import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public abstract class BaseChatPresenter extends BasePresenter implements ChatContract {

    /**
     * May be null; nearly every method checks it before use, but clearLoadedMessages and
     * updateScrollPosition call it without checking.
     */
    public ChatScreenView view;
    public String scrollTargetId;
    /**
     * scrollTargetIndex and lastIndex use -1 for no target; handleSentMessage and
     * updateScrollPosition recompute them from scrollTargetId and pendingScrollId.
     */
    public int scrollTargetIndex = -1;
    public int lastIndex = -1;
    public ChatView messageList;
    /**
     * Cleared by clearLoadedMessages just before a message is shown directly on the view.
     */
    public ArrayList messageBuffer = new ArrayList();
    /**
     * isGroupThread looks at this thread's contacts; when there are several, getCurrentThread
     * returns groupThread or oneToOneThread in its place.
     */
    public ThreadModel currentThread;
    public ThreadModel oneToOneThread;
    public ThreadModel groupThread;
    public com.prirara.chat.sms.domain.entities.MessagesDataSource dataSource;

    /**
     * Holds a signature given to setSignature while no thread exists; handleSentMessage applies it
     * once and sets it back to null.
     */
    protected String pendingSignature = null;
    /**
     * Last id seen by loadLastMessages; a repeat of the same id makes that method return without
     * reloading.
     */
    protected String lastLoadedMessageId = null;
    public boolean hasMoreMessages;
    public DataListBean dataList;
    public String pendingScrollId;
    protected ChatView messageListAlt;
    protected chat.view.ChatView predictionView;
    /**
     * Starts as an empty Disposable, so isDisposed and dispose can be called before any load has
     * been subscribed.
     */
    public Disposable loadDisposable = Disposables.empty();
    public ChatQueryTask messageManager;
    public BlockPresenter draftStore;
    protected AttachmentPresenter auxiliaryStore;
    protected EmojiSuggestUseCase capabilityChecker;
    public SavedMessageQuery magicCardManager;
    protected ArrayList predictedEmojis = new ArrayList();
    protected EventBus threadEventDispatcher;
    /**
     * Emoji suggestions are shown only while this is true.
     */
    protected boolean isDelayedPending = false;
    /**
     * Lets predictEmojisFor skip a request when the text matches the previous one.
     */
    protected String lastPredictedText;
    protected Disposable predictionDisposable = Disposables.empty();
    protected Disposable requestDisposable = Disposables.empty();
    /**
     * Set true in onSubscribe and set false on onNext, onComplete and onError, both here and in
     * ThreadSubscriber.
     */
    protected boolean isSending = false;
    /**
     * At most one delay animator is kept; startDelayAnimation cancels the old one before building
     * a new one.
     */
    private ValueAnimator delayAnimator;

    /**
     * ThreadSubscriber takes a different path depending on whether this list is null, empty or
     * non-empty.
     */
    protected ArrayList pendingThreads;
    protected ArrayList pendingRetries = new ArrayList();
    protected ArrayList pendingUpdates = new ArrayList();
    public ArrayList loadedMessages = new ArrayList();
    protected ArrayList queuedMessages;
    /**
     * Set by applySendDelay; when the delay animation finishes, its id goes into the
     * HANDLING_DELAYED_MESSAGE event.
     */
    protected MessageModel delayedMessage;
    protected ScheduleModel pendingSchedule;
    /**
     * Null until resolveChatType first assigns it; the lock and known-contact branches return BOTH
     * without writing it.
     */
    protected ConversationType chatType = null;
    public boolean isGroupChat;
    public boolean isMuted;
    public MessageModel pendingMessage;
    /**
     * saveDraft2 stores nothing while this is false, and ThreadSubscriber handles the current
     * thread's messages only when it is true.
     */
    protected boolean isThreadValid = false;
    protected boolean hasUnseenCount = false;
    protected boolean isDone;
    /**
     * Keeps the longest draft seen so far, so the log can show the earlier text once a draft is
     * cleared.
     */
    private String lastDraftContent = "";

    protected ArrayList sentMessages = new ArrayList();

    /**
     * Observer for a send request: every emitted MessageModel is recorded, shown and pushed into
     * the thread list, and completion reloads the visible messages.
     */
    protected Observer sendSubscriber = new Observer() {
        boolean hasError = false;

        @Override
        public void onSubscribe(Disposable disposable) {
            // ThreadSubscriber.onSubscribe writes this same field, so it holds whichever
            // subscription started last.
            requestDisposable = disposable;
            isSending = true;
        }

        @Override
        public void onNext(Object o) {
            MessageModel messageModel = (MessageModel) o;

            // The message is recorded before handleSentMessage runs, so sentMessages also holds
            // messages that handleSentMessage stops on.
            getSentMessages().add(messageModel);

            handleSentMessage(messageModel);
            isSending = false;

            Logger.logDebug("BCAC_Presenter", "onNext");

            // Post an updated copy of the message's thread
            if (messageModel.getThreadId() != -1) {
                ThreadModel threadModel = dataSource.getThread(messageModel.getThreadId(), 0);

                if (threadModel == null) {
                    threadModel = dataSource.getThread(messageModel.getThreadId(), 2);
                }

                if (threadModel != null) {
                    SharingShortcutsManager.moveThreadToTop(AndroidApplicationBase.getAppContext(), threadModel);
                    threadModel.setInAppEvent(true);
                    // The new message is added to the object that copy() returns, not to
                    // threadModel, and that object is what UPDATE_OR_ADD_THREAD carries.
                    ThreadModel threadCopy = threadModel.copy();
                    threadCopy.addMessage(messageModel);
                    Utils.postStatusEvent(new AppEvent(threadCopy, AppEvent.AppEventType.UPDATE_OR_ADD_THREAD));
                }
            }
        }

        @Override
        public void onComplete() {
            isSending = false;
            // Order: updateViewState refreshes the footer and the emoji prediction, then
            // loadLastMessages and loadMessages(true) reload the list and the unseen count.
            updateViewState();
            loadLastMessages();
            loadMessages(true);
        }

        @Override
        public void onError(Throwable throwable) {
            hasError = true;
            isSending = false;

            RetryLogManager.getInstance().notifyRetryLog("line: 3049 exception: " + throwable.getLocalizedMessage(), null);

            if (view != null) {
                // Only these two repository exceptions show a string resource; any other error is
                // only sent to the retry log.
                if (throwable instanceof ChatRepository.FileTooLargeException) {
                    view.setUnreadCount(R.string.error_file_too_large);
                    // The attachments from the exception are handed back to the view after 500 ms.
                    postDelayed(() -> {
                        onFileTooLarge(throwable);
                    }, 500);
                } else if (throwable instanceof ChatRepository.MediaGroupEmptyException) {
                    view.setUnreadCount(R.string.error_history);
                }
            }
        }

        private void onFileTooLarge(Throwable throwable) {
            if (view != null) {
                view.setAttachments(((ChatRepository.FileTooLargeException) throwable).getAttachments());
            }
        }
    };

    protected Observer threadSubscriber = new ThreadSubscriber(BaseChatPresenter.this);

    /**
     * Receives the emoji predictions and shows them in predictionView or hides them.
     */
    protected Observer emojiSubscriber = new Observer() {
        @Override
        public void onSubscribe(Disposable disposable) {
            // Stored so predictEmojisFor can dispose of a running prediction before starting the
            // next one.
            predictionDisposable = disposable;
        }

        @Override
        public void onNext(Object o) {
            handleEmojis((ArrayList) o);
        }

        // Prediction errors and completion are ignored; the previous suggestions stay as they
        // were.
        @Override
        public void onError(Throwable throwable) {
        }

        @Override
        public void onComplete() {
        }

        public void handleEmojis(ArrayList emojiModelList) {
            predictedEmojis.clear();
            predictedEmojis.addAll(emojiModelList);

            // The suggestions are shown only with exactly six results and isDelayedPending true;
            // five results, or isDelayedPending false, hide them.
            if (predictedEmojis.size() == 6 && BaseChatPresenter.this.isDelayedPending) {
                predictionView.setEmojiSuggestions(((EmojiModel) predictedEmojis.get(0)).emoji, ((EmojiModel) predictedEmojis.get(1)).emoji,
                        ((EmojiModel) predictedEmojis.get(2)).emoji, ((EmojiModel) predictedEmojis.get(3)).emoji,
                        ((EmojiModel) predictedEmojis.get(4)).emoji, ((EmojiModel) predictedEmojis.get(5)).emoji);
            } else {
                predictionView.hideEmojiSuggestions();
            }
        }
    };

    /**
     * When true, resolveChatType returns BOTH whatever the message counts are.
     */
    protected boolean isChatTypeLocked = false;

    /**
     * Callback of loadMessages: a null count changes nothing, a positive count sets hasUnseenCount
     * and passes the count to setItemChecked, and zero or less clears the flag and the composer;
     * every exception is swallowed.
     */
    private void updateUnseenCount(Integer unseenCount, Throwable throwable) {
        try {
            if (unseenCount != null && view != null) {
                if (unseenCount > 0) {
                    hasUnseenCount = true;
                    view.setItemChecked(unseenCount, false);
                } else {
                    hasUnseenCount = false;
                    view.clearComposer();
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Callback that removeMessage2 passes to currentThread.removeMessage; removeMessage2 returns
     * early when currentThread is null, so it is non-null here.
     */
    private void deleteMessage(String messageId) {
        if (threadEventDispatcher != null) {
            // Removal goes through the event bus when one is attached
            QueuedEvent event = new QueuedEvent();
            // The QueuedEvent's timestamp field carries the thread id, not a time.
            event.timestamp = currentThread.getThreadId();
            event.type = QueuedEvent.QueuedEventAction.DELETE;
            event.payload = messageId;
            threadEventDispatcher.post(event);
        } else {
            // With no event bus attached, only the scroll state is adjusted for the removed id.
            updateScrollPosition(messageId);
        }

        com.prirara.chat.sms.domain.entities.models.ThreadModel model = currentThread;
        model.setMessageCount(model.getMessageCount() - 1);

        // Example: a count going from 1 to 0 with a blank draft calls removeEmptyThread; with
        // draft "hi" it calls saveDraft2("hi").
        if (currentThread.getMessageCount() <= 0) {
            String rawDraft = currentThread.getRawDraft();
            if (Utils.isNullOrBlank(rawDraft)) {
                removeEmptyThread();
            } else {
                saveDraft2(rawDraft);
            }
        }

    }

    /**
     * Builds the SavedThread array for the model and passes it to saveThreadsInBackground;
     * saveThread runs this on the io scheduler.
     */
    private static void deleteSavedThreads(ThreadModel model) {
        SavedThread[] savedThreadArray = SavedThread.getSavedThreads(AndroidApplicationBase.getAppContext(), model);
        SavedThreadsDatabase.getInstance(AndroidApplicationBase.getAppContext()).saveThreadsInBackground(savedThreadArray);
    }

    /**
     * Hands the animator's current value and the total span in milliseconds to the view's counter.
     */
    private void onDelayTick(int totalDuration, ValueAnimator animator) {
        if (view != null) {
            view
                    .updateCounter((Integer)animator.getAnimatedValue(), (int) totalDuration);
        }
    }

    /**
     * Works out which conversations the footer shows: NONE without a thread, BOTH when locked or
     * for a known contact, otherwise from the group and one-to-one message counts, remembered in
     * chatType.
     */
    protected ConversationType resolveChatType() {
        if (currentThread == null) {
            return ConversationType.NONE;
        }

        if (isChatTypeLocked || isKnownContact()) {
            return ConversationType.BOTH;
        }

        // From BOTH it narrows only when the open side has no messages: with isGroupChat true,
        // group count 0 and one-to-one count 3, the result is ONE_TO_ONE.
        if (chatType == ConversationType.BOTH) {
            if (isGroupChat && currentThread.getGroupMessagesCount() <= 0 && currentThread.getOneToOneMessagesCount() > 0) {
                chatType = ConversationType.ONE_TO_ONE;
            }
            if (!isGroupChat && currentThread.getOneToOneMessagesCount() <= 0 && currentThread.getGroupMessagesCount() > 0) {
                chatType = ConversationType.GROUP_CHAT;
            }
        } else {
            // Example: one-to-one count 0 in the one-to-one view gives ONE_TO_ONE; one-to-one
            // count 2 with group count 1 gives BOTH.
            if (currentThread.getOneToOneMessagesCount() == 0) {
                if (isGroupChat) {
                    if (hasMixedMessages()) {
                        chatType = ConversationType.BOTH;
                    } else {
                        chatType = ConversationType.GROUP_CHAT;
                    }
                } else {
                    chatType = ConversationType.ONE_TO_ONE;
                }
            } else if (currentThread.getGroupMessagesCount() != 0) {
                chatType = ConversationType.BOTH;
            } else {
                chatType = ConversationType.ONE_TO_ONE;
            }
        }

        return chatType;
    }

    /**
     * Applies a sent or newly loaded message to the screen: send delay, insertion into the thread,
     * date and count updates, analytics payloads and view reset; null is ignored.
     */
    protected void handleSentMessage(MessageModel messageModel) {
        if (messageModel == null) {
            return;
        }

        com.prirara.chat.sms.domain.entities.models.MessageModel sentMessage = messageModel;
        // Runs first, so delayedMessage already points at this message when the delay animation
        // ends.
        applySendDelay(sentMessage);
        Logger.markTimer("handleSendDelay");

        if (view != null) {
           addMessageToThread(sentMessage, true);
            view.setSubtitle("");
            view.enableSend();
        }

        Logger.markTimer("smoothScrollToLast");

        if (scrollTargetId != null) {
            // The message list may have shifted, so the scroll target index is looked up again and
            // lastIndex follows it.
            lastIndex = scrollTargetIndex = messageList.getColorResId(scrollTargetId);
        }

        if (currentThread != null) {
            // A scheduled message dates the thread with its setup time instead of its send date.
            if (!sentMessage.isScheduled()) {
                currentThread.setDate(sentMessage.getDate());
            } else {
                currentThread.setDate(sentMessage.getSetupTime());
            }

            currentThread.addMessage(sentMessage);
            currentThread.setMessageCount(currentThread.getMessageCount() + 1);

            if (pendingSignature != null) {
                setSignature((int) currentThread.getThreadId(), pendingSignature, null);
                pendingSignature = null;
            }
        }


        if (view != null) {
            view.showNoNetwork();

            Logger.markTimer("checkChatViewType");

            // One payload per MMS part: mime types containing video, image or audio, or equal to
            // text/x-vCard ignoring case; parts with a null or other mime type send nothing.
            if (sentMessage.isMms() && sentMessage.getMmsParts() != null) {
                for (com.prirara.chat.sms.domain.entities.models.MmsModel model : sentMessage.getMmsParts()) {
                    JSONObject attributes = new JSONObject();

                    if (model.getMimeType() != null) {
                        try {
                            attributes.put("mimeType", model.getMimeType());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (model.getMimeType().contains("video")) {
                            view.sendPayload("Video Shared", attributes);
                        } else if (model.getMimeType().contains("image")) {
                            view.sendPayload("Image Shared", attributes);
                        } else if (model.getMimeType().equalsIgnoreCase("text/x-vCard")) {
                            view.sendPayload("Contact Shared", attributes);
                        } else if (model.getMimeType().contains("audio")) {
                            view.sendPayload("Audio Shared", attributes);
                        }
                    }
                }
            }

            long duration = Logger.stopTimer();

            // Only non-MMS sends whose timer reading is above 1000 are logged as slow.
            if (!sentMessage.isMms() && duration > 1000) {
                Logger.logDebug("BCAC_Presenter", "Sending SMS takes too long");
            }

            view.onScrollEnd();

            view.clearAnimation();
            view.resetView();
        }
    }

    /**
     * Records the message as delayedMessage; when getSendDelay() is above zero and the message is
     * not scheduled, it marks it delayed and animates until now plus that many seconds, and any
     * exception is only logged.
     */
    public void applySendDelay(MessageModel messageModel) {
        try {
            delayedMessage = messageModel;

            if (getSendDelay() > 0 && !delayedMessage.isScheduled()) {
                delayedMessage.isDelayed(true);

                Date now = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(now);
                // Example: a delay of 5 sets future to now plus 5 s, and setMessageLimit receives
                // 5000 ms.
                calendar.add(Calendar.SECOND, getSendDelay());
                Date future = calendar.getTime();
                startDelayAnimation(future);

                if (view != null) {
                    view.setMessageLimit((int) (future.getTime() - now.getTime()));
                }
            }
        } catch (Exception e) {
            ErrorReporter.logException("BCAC_Presenter", e);
        }
    }

    /**
     * True when draftStore marks the thread as blocked or the thread has both group and one-to-one
     * messages; false without a thread. draftStore must be non-null.
     */
    public boolean hasMixedMessages() {
        if (currentThread == null) {
            return false;
        }

        if (draftStore.isBlocked(currentThread.getThreadId())) {
            return true;
        }

        return currentThread.getGroupMessagesCount() != 0 && currentThread.getOneToOneMessagesCount() != 0;
    }

    /**
     * Does not check for null; updateGroupState calls it only after checking currentThread.
     */
    protected boolean hasBothMessageTypes() {
        return currentThread.getGroupMessagesCount() > 0 && currentThread.getOneToOneMessagesCount() > 0;
    }

    public boolean isMuted() {
        return isMuted;
    }

    /**
     * A thread with more than one contact counts as a group thread, which switches
     * getCurrentThread and addMessageToThread to the split threads.
     */
    public boolean isGroupThread() {
        return currentThread != null && currentThread.getContacts() != null && currentThread.getContacts().size() > 1;
    }

    /**
     * Stores the draft text for the current thread in draftStore and on the thread, then saves the
     * thread or, when the draft became empty or non-empty, asks for the thread list to be
     * re-sorted; it logs each step to the draft queue.
     */
    public void saveDraft2(String draftContent) {
        // Both a missing thread and an invalid thread stop the save, but only an invalid thread
        // writes a log line.
        if (currentThread == null || !isThreadValid) {
            String threadId = (currentThread == null) ? "unknown" : "" + currentThread.getThreadId();

            if (!isThreadValid) {
                MChatPreferences.queueDraft(AndroidApplicationBase.getAppContext(), "0. thread is not valid: mThread.getThreadId() = " + threadId);
            }

            return;
        }

        try {
            final boolean canLogAll = ChatActivityState.loggingEnabled;
            ChatActivityState.setActiveThread(currentThread);

            boolean isMessageTextCurrentlyEmpty = Utils.isNullOrBlank(currentThread.getRawDraft());

            boolean willEmptyMessageText = draftContent.length() == 0;

            // determines if we log
            boolean performLogging = (isMessageTextCurrentlyEmpty && !willEmptyMessageText) ||
                    (!isMessageTextCurrentlyEmpty && willEmptyMessageText);

            if (draftContent.length() > lastDraftContent.length()) {
                lastDraftContent = draftContent;
            }

            if (performLogging) {
                MChatPreferences.queueDraft(AndroidApplicationBase.getAppContext(), "0. mThread.getThreadId() = " + currentThread.getThreadId());

                if (!isMessageTextCurrentlyEmpty && willEmptyMessageText) {
                    MChatPreferences.queueDraft(AndroidApplicationBase.getAppContext(), "      > original draft: " + (canLogAll ? ("\"" + lastDraftContent + "\"") : "[obfuscated]"));
                }
            }

            SavedThreadsDatabase.setDebugThreadId(currentThread.getThreadId());
            // A blank draft is cleared in draftStore, and the thread id is noted in
            // ThreadDraftCache as cleared.
            if (Utils.isNullOrBlank(draftContent)) {
                if (performLogging) {
                    MChatPreferences.queueDraft(AndroidApplicationBase.getAppContext(), "1. a. before clearDraft()");
                }

                // The user has no draft, so clear it
                ThreadDraftCache.setClearedThreadId(currentThread.getThreadId());

                if (draftStore != null) {
                    draftStore.clearDraft(currentThread.getRecipientsAsStringList());
                }
            } else {
                if (performLogging) {
                    MChatPreferences.queueDraft(AndroidApplicationBase.getAppContext(), "1. b. before saveDraft(" + (canLogAll ? ("\"" + draftContent + "\"") : "[obfuscated]") + ")");
                }
                if (draftStore != null) {
                    draftStore.saveDraft(currentThread.getRecipientsAsStringList(), draftContent);
                }
            }

            List recipients = currentThread.getRecipientsAsStringList();
            // The draft is set on the thread only when it has recipients; the recipient list is
            // sorted first.
            if (recipients != null && recipients.size() > 0) {
                Utils.sortList(recipients);

                if (performLogging) {
                    MChatPreferences.queueDraft(AndroidApplicationBase.getAppContext(), "2. before setDraft(" + (canLogAll ? ("\"" + draftContent + "\"") : "[obfuscated]") + ")");
                }
                currentThread.setDraft(draftContent);
            }

            // Save the entire list if we're adding a draft to a thread that doesn't currently have one, or if we're removing the draft
            // i.e. ( old draft == "", new draft != "" ) || ( old draft != "", new draft == "" )
            if (isMessageTextCurrentlyEmpty != Utils.isNullOrBlank(currentThread.getRawDraft())) {
                MChatPreferences.scheduleKeyedTask(1, AndroidApplicationBase.getAppContext(),
                        "3. saving ALL THREADS with draft: " + (canLogAll ? "\"" + currentThread.getRawDraft() + "\"" : "[obfuscated]"));

                Utils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.SORT_THREADS_AND_UPDATE));
            } else {
                MChatPreferences.scheduleKeyedTask(2, AndroidApplicationBase.getAppContext(),
                        "3.bis. saving thread with draft: " + (canLogAll ? "\"" + currentThread.getRawDraft() + "\"" : "[obfuscated]"));
                saveThread(currentThread, false);
            }
        } catch (Exception e) {
            String debugMessage;
            if (currentThread == null) {
                debugMessage = "0. Message thread has become null";
            } else {
                debugMessage = "0. There was a draft issue";
            }
            MChatPreferences.queueDraft(AndroidApplicationBase.getAppContext(), debugMessage);
            e.printStackTrace();
        }
    }

    /**
     * Removes the id from currentThread, with deleteMessage as the callback, and then from
     * getCurrentThread(), which is currentThread itself when the thread is not a group.
     */
    protected void removeMessage2(String messageId) {
        if (currentThread == null) {
            return;
        }

        BaseChatPresenter self = this;
        currentThread.removeMessage(messageId, (id) -> self.deleteMessage(id));
        if (getCurrentThread() != null) {
            getCurrentThread().removeMessage(messageId, null);
        }
    }

    /**
     * Removes the thread only from list 0, and only when it has no messages or a null message
     * list.
     */
    protected void removeEmptyThread() {
        if (currentThread == null) {
            return;
        }

        // Remove the thread from the list when it has no messages
        ArrayList messages = currentThread.getMessages();
        if (messages == null || messages.size() == 0) {
            dataSource.getThreads(0).remove(currentThread);
        }
    }

    /**
     * Sends the text and thread id to the PREDICT_EMOJIS smart feature with the "chat_view" tag;
     * the result arrives outside this method.
     */
    public void predictEmojis(String messageText, long threadId, String viewTypeName) {
        Context context = AndroidApplicationBase.getAppContext().getApplicationContext();

        AiServiceLauncher.dispatchMessage(context, AppConstants.SmartFeature.PREDICT_EMOJIS, messageText,
                threadId, -2, viewTypeName);
    }

    /**
     * view must be non-null; the only call site, in addMessageToThread, checks it first.
     */
    protected void clearLoadedMessages() {
        messageBuffer.clear();

        view.clearAnimation();
    }

    public void resetDelayView() {
        if (view != null) {
            view.updateCounter(0, 100);
            view.hideKeyboard2();
            view.hideEmojiPanel();
        }
    }

    /**
     * With alwaysPost the thread also becomes the active thread; it is then cached, and the
     * saved-thread write runs on the io scheduler with no result or error handling.
     */
    public void saveThread(ThreadModel threadModel, boolean alwaysPost) {
        if (alwaysPost) {
            ChatActivityState.setActiveThread(threadModel);
        }

        ThreadDraftCache.getInstance().putThread(threadModel);

        Completable completableSource = Completable.fromAction(() -> {
            deleteSavedThreads(threadModel);
        });
        completableSource.subscribeOn(Schedulers.io()).subscribe();
    }

    protected void updateViewState() {
        if (view != null) {
            // chatType is read before resolveChatType may change it, so setFooter gets the new
            // value only when it differs.
            if (chatType != resolveChatType()) {
                view.setFooter(chatType);
            }

            if (getCurrentThread() != null) {
                // With the keyboard showing, emojis are predicted from the last message text;
                // otherwise from the draft.
                if (view.isKeyboardVisible()) {
                    predictEmojisFor(dataSource.getLastMessageText(getCurrentThread()));
                } else {
                    predictEmojisFor(getCurrentThread().getRawDraft());
                }
            }

            // A new thread is marked as not new once, added to the thread list and announced with
            // UPDATE_MESSENGER_VIEW.
            if (currentThread != null && currentThread.isNew()) {
                currentThread.setNew(false);
                addThreadToList();
                Utils.postStatusEvent(new AppEvent(currentThread, AppEvent.AppEventType.UPDATE_MESSENGER_VIEW));
            }
        }
    }

    /**
     * Before replacing the pending message, it settles the previous one's magic-card state if that
     * state is still LOADING, then refreshes the list.
     */
    public void setPendingMessage(MessageModel pendingMessageModel) {
        if (pendingMessage != null) {
            if (magicCardManager.getMagicCardStatus(pendingMessage) == Message2.MagicCardState.LOADING) {
                boolean hasMediaUrl = false;
                boolean messageEligible = false;
                // Only a message whose media URL is null is checked; otherwise both flags stay
                // false and the state becomes NO_MC.
                if (pendingMessage.toMedia().getMediaUrl() == null) {
                    hasMediaUrl = false;
                    String body = pendingMessage.getText();
                    messageEligible = messageManager.isMessageEligible(pendingMessage);
                    String senderNumber = pendingMessage.getSenderNumber();
                    if (senderNumber == null || senderNumber.isEmpty()) {
                        // When the message has no sender number, the thread's number is used; this
                        // needs currentThread to be non-null.
                        senderNumber = currentThread.getPhoneNumber();
                    }
                    if (pendingMessage.getDetectedNumbers() == null) {
                        pendingMessage.setDetectedNumbers(Utils.extractDetectedNumbers(body, senderNumber));
                    }
                    // hasMediaUrl here means the text has an email, any detected number, or a
                    // match for Utils.hasFromNumber. Detected numbers are computed once and stored
                    // on the previous message.
                    hasMediaUrl = Utils.containsEmail(body) || (pendingMessage.getDetectedNumbers().size() > 0) || Utils.hasFromNumber(body);
                }

                // Priority: an eligible message gets DEFAULT, then email or number hits get
                // MC_LOCAL, and everything else gets NO_MC.
                if (messageEligible) {
                    pendingMessage.setMagicCardStatus(Message2.MagicCardState.DEFAULT);
                } else if (hasMediaUrl) {
                    pendingMessage.setMagicCardStatus(Message2.MagicCardState.MC_LOCAL);
                } else {
                    pendingMessage.setMagicCardStatus(Message2.MagicCardState.NO_MC);
                }

                refreshView();
            }

        }
        pendingMessage = pendingMessageModel;
    }

    public void setChatTypeLocked(boolean chatTypeLocked) {
        isChatTypeLocked = chatTypeLocked;
    }

    /**
     * Counts from 0 up to the milliseconds left before targetDate over getSendDelay() seconds,
     * feeding each value to onDelayTick; on a full run it posts the delayed message's ids and
     * fades the view out.
     */
    public void startDelayAnimation(Date targetDate) {
        if (view == null) {
            return;
        }

        cancelDelayAnimation();
        resetDelayView();

        int duration = (int) (targetDate.getTime() - (new Date()).getTime());
        ValueAnimator animator = ValueAnimator.ofObject(new IntEvaluator(), 0, duration);
        delayAnimator = animator;
        // A null interpolator makes ValueAnimator run linearly, so the counter moves at a steady
        // rate.
        animator.setInterpolator(null);
        delayAnimator.setDuration(getSendDelay() * 1000);
        delayAnimator.addUpdateListener(animatorValue -> {
            onDelayTick(duration, (ValueAnimator) animatorValue);
        });
        delayAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                ValueAnimator valueAnimator = (ValueAnimator) animator;
                // onAnimationEnd also fires after cancel, with a fraction below 1, so only a
                // finished run posts the event and fades.
                if (valueAnimator.getAnimatedFraction() >= 1) {
                    Animation fadeOut = new AlphaAnimation(1, 0);
                    fadeOut.setDuration(300);
                    fadeOut.setAnimationListener(new AnimationListenerBase() {
                        @Override
                        public void onAnimationEnd(Animation animation) {

                            if (view != null) {
                                view.updateCounter(0, 100);
                                view.setAlpha(1);
                            }
                        }
                    });

                    if (view != null) {
                        if (currentThread != null) {
                            Map map = new HashMap();
                            // The event map holds the thread id as th_id and delayedMessage's id
                            // as msg_id.
                            map.put("th_id", (int) currentThread.getThreadId());
                            map.put("msg_id", delayedMessage.getMessageId());
                            Utils.postStatusEvent(new AppEvent(map, AppEvent.AppEventType.HANDLING_DELAYED_MESSAGE));
                        }

                        view.startAnimation(fadeOut);
                    }
                }
            }
        });

        delayAnimator.start();
    }

    /**
     * Stops any running delay animation and always fades the view out, resetting the counter to 0
     * of 100 at the end of the fade.
     */
    public void cancelDelayAnimation() {
        if (delayAnimator != null) {
            delayAnimator.cancel();
        }

        if (view != null) {
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(300);
            fadeOut.setAnimationListener(new AnimationListenerBase() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (view != null) {
                        view.updateCounter(0, 100);
                        view.setAlpha(1);
                    }
                }
            });
            view.startAnimation(fadeOut);
            view.hideEmojiPanel();
        }
    }

    /**
     * True only when the thread has contacts and at least one of them is a stored contact.
     */
    public boolean isKnownContact() {
        return currentThread != null
                && currentThread.getContacts() != null
                && Utils.containsAnyContact(AndroidApplicationBase.getAppContext(), currentThread.getContacts());
    }

    /**
     * Does nothing when suggestions are disabled or the text equals the last request; null or
     * empty text calls showEmptyState and leaves lastPredictedText unchanged.
     */
    public void predictEmojisFor(String messageText) {
        if (!capabilityChecker.isSuggestionsEnabled()) return;

        if (messageText == null || messageText.isEmpty()) {
            showEmptyState();
            return;
        }

        if (messageText.equals(lastPredictedText)) return;

        lastPredictedText = messageText;
        // Disposes of the previous prediction subscription so its result cannot arrive after the
        // new text.
        if (!predictionDisposable.isDisposed()) {
            predictionDisposable.dispose();
        }

        predictEmojis(messageText, MessagesDataSource.sCurrentThreadId,"chat_view");
    }

    /**
     * Only for a group thread that is not muted: stores in draftStore whether the thread has both
     * group and one-to-one messages.
     */
    public void updateGroupState() {
        if (!isGroupThread() || isMuted()) return;

        if (draftStore == null || currentThread == null) return;

        draftStore.setGroupFlag(currentThread.getThreadId(), hasBothMessageTypes());
    }

    @Override
    public void setSignature(int threadId, String signature, Runnable runnable) {
        if (currentThread != null) {
            if (currentThread.getThreadId() == threadId) {
                currentThread.setSignature(signature);
            }
            messageManager.runThreadTask(threadId, signature, runnable);
        } else {
            pendingSignature = signature;
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public void refreshView() {
        if (messageList != null) {
            messageList.refresh();
        }
    }

    @Override
    protected void onPermission(ErrorHandler permissionResult) {
        // Loads all messages once the permission result arrives, passing load errors to its
        // onError.
        messageManager.loadAllMessages(permissionResult::onError);
    }

    /**
     * Applies the magic card, updates the group and one-to-one counts, shows the message through
     * the event bus or directly, and inserts it at the front of the matching split thread.
     */
    protected void addMessageToThread(MessageModel messageModel, boolean eventBased) {
        if (messageModel == null) {
            return;
        }

        MessageModel messageClone = messageModel;

        messageManager.applyMagicCard(messageClone);

        boolean showMessage = true;

        // Update the group and one-to-one message counts
        if (isGroupThread()) {
            if (messageClone.isSentAsGroup()) {
                if (currentThread != null) {
                    if (groupThread != null && !groupThread.getMessages().contains(messageClone)) {
                        currentThread.incrementGroupMessages();
                    }
                }
            } else {
                if (currentThread != null) {
                    if (oneToOneThread != null && !oneToOneThread.getMessages().contains(messageClone)) {
                        currentThread.incrementOneToOneMessages();
                    }
                }
            }

            // Mark the thread as mixed when it has both group and one-to-one messages;
            // otherwise a group message is not shown in the one-to-one view
            if (currentThread != null && currentThread.getGroupMessagesCount() != 0 && currentThread.getOneToOneMessagesCount() != 0) {
                draftStore.setGroupFlag(currentThread.getThreadId(), true);
            } else if (!isGroupChat && messageClone.isSentAsGroup()) {
                showMessage = false;
            }
        }

        if (showMessage) {
            // Only event-based calls with a dispatcher and a thread go through the event bus;
            // otherwise the buffer is cleared and the view shows the message directly.
            if (eventBased && threadEventDispatcher != null && currentThread != null) {
                QueuedEvent event = new QueuedEvent();
                event.type = QueuedEvent.QueuedEventAction.ADD;
                event.payload = messageClone;
                event.timestamp = currentThread.getThreadId();
                threadEventDispatcher.post(event);
            } else if (view != null) {
                clearLoadedMessages();
                view.showMessage(messageClone);
            }
        }

        if (isGroupThread()) {
            if (!messageClone.isSentAsGroup()) {
                if (oneToOneThread != null && !oneToOneThread.getMessages().contains(messageClone)) {
                    // Messages inserted into the one-to-one list get the bulk flag set to true,
                    // and those inserted into the group list get it set to false.
                    messageClone.setBulkSms(true);
                    oneToOneThread.getMessages().add(0, messageClone);
                }
            } else {
                if (groupThread != null && !groupThread.getMessages().contains(messageClone)) {
                    messageClone.setBulkSms(false);
                    groupThread.getMessages().add(0, messageClone);

                    // In the one-to-one view, show the group message's sender and text as a summary
                    if (!isGroupChat && view != null) {
                        String name = messageClone.getPersonName();
                        if (name == null) {
                            name = messageClone.getSenderNumber();
                        }
                        // The sender's name, or number when no name is known, is wrapped in bold
                        // tags for the summary.
                        name = "<b>" + name + "</b>";

                        String body = messageClone.getText();
                        String contactUri = messageClone.getContactImage();
                        view.showSummary(name, body, messageClone.getMimeType(),
                                messageClone.getSenderFirstLetter(), contactUri,
                                messageClone.getColorResource());
                    }
                }
            }
        }
    }

    /**
     * Adds currentThread at the front of list 0 when it is absent from lists 0, 1 and 2.
     */
    protected void addThreadToList() {
        if (currentThread == null) {
            return;
        }

        if (currentThread.getMessages() != null) {
            currentThread.getMessages().size();
        }

        if (!dataSource.getThreads(0).contains(currentThread) && !dataSource.getThreads(2).contains(currentThread) && !dataSource.getThreads(1).contains(currentThread)) {
            dataSource.getThreads(0).add(0, currentThread);
        }
    }

    /**
     * Asks messageManager to update the thread with the loading flag, and routes the unseen count
     * to updateUnseenCount.
     */
    public void loadMessages(boolean showLoadingState) {
        if (currentThread == null)
            return;

        messageManager.setThreadArchived(currentThread, showLoadingState, (unseenCount, throwable) -> {
            updateUnseenCount((Integer) unseenCount, (Throwable) throwable);
        });
    }

    /**
     * Adjusts scroll state after a removal; view must be non-null. Once isDone is set, only the
     * target reset at the top still runs.
     */
    protected void updateScrollPosition(String messageId) {
        int index = view.indexOfMessage(messageId);

        // Removing the scroll target itself clears all three scroll fields back to their empty
        // state.
        if (messageId != null && messageId.equals(scrollTargetId)) {
            scrollTargetId = null;
            scrollTargetIndex = lastIndex = -1;
            pendingScrollId = null;
        }

        if (isDone) {
            return;
        }

        // Reaching the target index stops the running load, latches isDone and reloads the last
        // messages.
        if (scrollTargetIndex == index || lastIndex == index) {
            if (!loadDisposable.isDisposed()) {
                loadDisposable.dispose();
            }
            isDone = true;
            refreshView();
            loadLastMessages();
            return;
        }

        // A target index above the removed index is looked up again by id, since the removal
        // shifts the list.
        if (scrollTargetIndex > index) {
            if (scrollTargetId != null)
                scrollTargetIndex = messageList.getColorResId(scrollTargetId);
            refreshView();
        }

        if (lastIndex > index && pendingScrollId != null) {
            lastIndex = messageList.getColorResId(pendingScrollId);
        }

    }

    public void notifyScroll(boolean didStartScrolling, boolean doneLoading) {
        // Forwards the scroll state unless there is a thread, a pending message and magic cards
        // are enabled, with the pending message in state NO_MC.
        if ((getCurrentThread() == null || pendingMessage == null || magicCardManager.isMagicCardsDisabled()) || pendingMessage.getMagicCardStatus() != Message2.MagicCardState.NO_MC) {
            if (messageList != null) {
                messageList.setLoading(didStartScrolling, doneLoading);
            }
        }
    }

    protected ArrayList getSentMessages() {
        return sentMessages;
    }

    /**
     * The value from messageManager is used in seconds by applySendDelay and startDelayAnimation;
     * with no manager there is no delay.
     */
    public int getSendDelay() {
        if (messageManager != null) {
            return messageManager.getMessageCount();
        }
        return 0;
    }

    public ThreadModel getCurrentThread() {
        // For a group thread this returns groupThread in the group view and oneToOneThread
        // otherwise; for any other thread, currentThread.
        return isGroupThread() ? (isGroupChat) ? groupThread : oneToOneThread : currentThread;
    }

    protected abstract void displayMessages(ArrayList messages, boolean includeAll, boolean showLoadingState);

    /**
     * Shows the latest messages of getCurrentThread() through displayMessages, unless the list is
     * missing or empty, starts with a tile URL or id -126, or has the same last id as the previous
     * call.
     */
    public void loadLastMessages() {
        ThreadModel model = getCurrentThread();
        if (model == null) {
            hasMoreMessages = false;
            return;
        }

        if (dataList != null) {
            dataList.hasPendingTiles = false;
            dataList.setUnprocessedCount(0);
        }

        ArrayList messages = model.getMessages();

        if (messages == null) return;

        // Works on a copy of the list, so the checks below never change the model's own list.
        messages = new ArrayList(messages);

        if (messages.size() < 1) {
            hasMoreMessages = false;
            return;
        }

        MessageModel message = (MessageModel) messages.get(0);
        if (message == null)
            return;

        if (message.isTileUrl() || message.getMessageId() == -126) {
            hasMoreMessages = false;
            return;
        }

        String lastId = model.getLastMessageId();
        // A repeated last id ends the call here, so the same messages are not displayed twice in a
        // row.
        if (lastLoadedMessageId == null || !lastLoadedMessageId.equals(lastId)) {
            lastLoadedMessageId = lastId;
        } else {
            return;
        }

        lastIndex = 0;
        ArrayList lastMessages = model.getLastFiveMessages();

        // With no recent messages to show, paging stops and the loading state is cleared through
        // notifyScroll.
        if (lastMessages.size() == 0) {
            hasMoreMessages = false;
            notifyScroll(false, false);
            return;
        }

        pendingScrollId = lastId;
        // Makes the first message pending, which first settles the magic-card state of the one it
        // replaces.
        setPendingMessage(message);

        loadedMessages.clear();

        displayMessages(lastMessages, true, false);
    }

    /**
     * Called by predictEmojisFor when there is no text to predict from.
     */
    protected abstract void showEmptyState();
}
