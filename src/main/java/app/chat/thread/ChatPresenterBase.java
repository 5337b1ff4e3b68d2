/*
 * Drives one chat thread screen on top of the emoji presenter. loadThread looks the thread up on
 * the io scheduler, then openThread fills the screen, attaches the presenter to the message
 * manager and starts a load whose observer reports back through the static accessors. Sends build
 * an optional schedule and go through the BlockPresenter held as draftStore; afterSend then resets
 * the composer. Composer, selection, recipient, confirmation, tile and panel state sit in fields
 * read and written by main-thread callbacks. The bus subscription made in the constructor lives
 * until release disposes it.
 */
package app.chat.thread;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.widget.ImageView;

import app.analytics.EventBus;
import app.block.BlockPresenter;
import app.cache.ThreadsPresenter;
import app.chat.loader.ThreadPreferenceLoader;
import app.chat.tasks.ChatQueryTask;
import app.chat.tasks.EmojiSuggestUseCase;
import app.chat.tasks.EmojiTextQuery;
import app.chat.tasks.MessageTilesUseCase;
import app.chat.tasks.SavedMessageQuery;
import app.dao.mixeddb.SpamFilterDao;

import attachments.AttachmentPresenter;
import chat.view.EmojiPresenter;
import presenters.BaseComposerPresenter;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.domain.entities.ChatPreference;
import com.prirara.chat.sms.domain.entities.DataListBean;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.TileModel;
import app.giphy.api.GifResultCallback;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.MmsModel;

import event.QueuedEvent;
import com.prirara.chat.sms.domain.entities.models.ScheduleModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.entities.models.TopContact;
import com.prirara.chat.sms.presentation.core.BaseActivityView;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.vanniktech.emoji.H_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import app.messaging.SharedPreferenceManagerBase;
import java.util.Date;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;
import media.MediaActionHandler;
import messaging.model.Message2;
import messaging.model.MessageContent;
import model.MediaItem;
import app.swipe.ElasticDismisser;

/**
 * The presenter of a chat thread: it loads the thread and its messages from the SMS store into
 * the screen, sends texts and MMS through the send use case, keeps the composer state (draft,
 * quote, schedule, send option), the selection and the recipients of a new chat, and the view
 * modes of a thread with group and one-to-one messages.
 */
public abstract class ChatPresenterBase extends EmojiPresenter implements ChatPresenterContract, BaseComposerPresenter {

    /** A confirmation the screen waits for (block, spam or delete asked by a dialog). */
    private enum PendingAction {
        /**
         * NONE means no dialog is waiting; acceptPendingAction maps BLOCK, DELETE and SPAM to
         * their actions and puts the value back to NONE before acting.
         */
        NONE, BLOCK, DELETE, SPAM
    }

    public SpamFilterDao spamFilterDao;
    /**
     * Set together with currentThread by openThread and cleared with it by startNewChat.
     */
    public ThreadModel thread;
    /**
     * Text put back into the input by restoreComposerState; only a String is restored, and the
     * field is cleared after every restore whatever it held.
     */
    public Object composerState;
    public String savedScrollTargetId;
    /**
     * True from onBeanReceived until onTileResponse or onTilesLoaded reports that the tiles
     * arrived.
     */
    public boolean tileRequestActive;
    public Observer tileListener;
    /**
     * Starts as an empty disposable rather than null; requestFastAnswers replaces it with the
     * subscription of the latest reply query.
     */
    public Disposable fastAnswerDisposable = Disposables.empty();
    /**
     * The bus subscription made in the constructor; release is the only place that disposes it, so
     * the presenter keeps receiving bus events until then.
     */
    private final Disposable busEvents;

    protected MessageTilesUseCase messageTilesUseCase;
    /**
     * Id of the message whose tiles are being filled; set from dataList by onBeanReceived or
     * directly by onTileResponse, and redrawn by isMessageInView.
     */
    protected String pendingMessageId;
    protected String pendingId;
    /**
     * Filled from dataList only by the first applyTiles call that finds it null; later calls keep
     * the first bean.
     */
    protected DataListBean lastBean;

    /**
     * Serves emoji text lookups, the reply suggestions of requestFastAnswers and the GIF panel
     * calls of the floating screen.
     */
    protected final EmojiTextQuery emojiTextQuery;
    /**
     * May be null: openThread and applyChatPreference check it before use.
     */
    protected final ThreadPreferenceLoader preferenceLoader;
    /**
     * Used here only to pin a thread; unpinning goes through messageManager instead.
     */
    protected final ThreadsPresenter threadsPresenter;

    /**
     * Holds the disposables of a load, including the one added by setMagicCardLoad; clear in
     * restartThread and release disposes them while leaving the container usable.
     */
    private final CompositeDisposable loadSource = new CompositeDisposable();
    private Disposable notifyDisposable;
    /**
     * Set by the setSubscription accessor and disposed by release when present.
     */
    private Disposable subscription;
    private Disposable magicCardLoad;
    /**
     * Never null: every writer maps null to an empty string, and openThread seeds it from the
     * thread's raw draft.
     */
    private String draftText = "";
    /**
     * -1 means no target; setSearchedId copies the searched id here only when highlightSearch is
     * already on, and resetScrollState puts it back to -1.
     */
    private int targetMessageId = -1;
    /**
     * Read and written by the load observers through isScrollApplied and setScrollApplied;
     * resetScrollState clears it.
     */
    private boolean scrollApplied;
    private boolean firstLoadDone;
    private boolean beanAccepted;
    /**
     * False from the start of a load until onLoadFinished; runWhenLoaded parks its callback while
     * it is false, and startNewChat sets it true since a new chat has nothing to load.
     */
    private boolean loaded;
    /**
     * Makes isEditing true even while a thread is set, and makes hasActiveThread depend on the
     * thread having a stored id.
     */
    private boolean newChat;
    /**
     * Tracks the emoji panel so hideEmojiPanel only runs its close hook when the panel was open.
     */
    private boolean emojiPanelShown;
    private boolean selectionMode;
    private boolean pageSwitching;
    private boolean scrollPending;
    private boolean highlightSearch;
    private boolean sendOptionPending;
    /**
     * Whether the next send from sendTextMessage goes as MMS; applySendOption sets it and
     * afterSend clears it, so it holds for one send only.
     */
    private boolean sendAsMms;
    /**
     * Set by markAsSpam and by a confirmed block; nothing in the class clears it.
     */
    private boolean justBlocked;
    private boolean typing;
    /**
     * Starts true; canSend refuses every send while it is false, and setEnabled and setSendEnabled
     * both write it.
     */
    private boolean sendEnabled = true;
    /**
     * Set by addImage and setAttachmentsVisible, cleared by closeInputPanel; it also counts as an
     * open input panel.
     */
    private boolean attachmentsVisible;
    private boolean collapsedHeader;
    private int searchedId = -1;
    /**
     * The chat preference mode handed to preferenceLoader.applyMode; getValue and setValue read
     * and write it too.
     */
    private int displayMode;
    private int themeMode;
    /**
     * -1 when no SIM has been chosen or when the string form given to setSubscriptionId does not
     * parse as a number.
     */
    private int subscriptionId = -1;
    private int unreadFilter;
    /**
     * The shown page of a mixed thread; setThreadIndex treats 0 as the group side, while
     * setPosition writes it without switching sides.
     */
    private int threadIndex;
    private int status;
    private int selectedTile;
    private int maxLines = 2;
    /**
     * Messages appended by insertMessage since the user last scrolled with a negative dy or away;
     * updateScrollButton shows the jump button while it is above zero.
     */
    private int newMessageCount;
    /**
     * Counts images added through addImage since the last send; afterSend puts it back to 0.
     */
    private int attachmentCount;
    /**
     * Quoted above the next text by prepareMessageText and dropped by afterSend.
     */
    private MessageModel quotedMessage;
    /**
     * Null sends at once; otherwise each send turns it into a ScheduleModel until afterSend clears
     * it.
     */
    private Date scheduledDate;
    /**
     * The confirmation waiting for the user; together with pendingMessage it decides what
     * acceptPendingAction does.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    /**
     * The adapter whose selection the selection methods read and clear, and whose item count
     * getCountFrom uses.
     */
    private MessagesListAdapter activeAdapter;
    private MessagesListAdapter inactiveAdapter;
    /**
     * Dropped by release together with view.
     */
    private ChatScreenView boundScreen;
    /**
     * Only one callback waits at a time: a second runWhenLoaded before the load ends replaces the
     * first one.
     */
    private VoidCallback readyCallback;
    /**
     * Recipients of a new chat; addRecipient keeps equal contacts out, but loadThreadForTags
     * rebuilds the list from its tokens as given.
     */
    private final ArrayList<ContactModel> recipients = new ArrayList<>();
    /**
     * Search results shown as picker rows while composing; replaced by each search that has no
     * listener.
     */
    private final ArrayList<ContactModel> foundContacts = new ArrayList<>();
    /**
     * The tiles shown for the thread; positions used by getTile, removeTile and isTileSelected
     * index this list.
     */
    private final ArrayList<TileModel> tiles = new ArrayList<>();
    /**
     * Holds positions, not tiles; setTileVisible removes by Integer.valueOf so the position value
     * is removed rather than the element at that index.
     */
    private final ArrayList<Integer> visibleTiles = new ArrayList<>();

    /**
     * Stores the collaborators under the inherited field names the rest of the class uses: the
     * query task as messageManager, the BlockPresenter as draftStore, the saved-message query as
     * magicCardManager and the bus as threadEventDispatcher.
     */
    protected ChatPresenterBase(ChatQueryTask chatQueryTask, EmojiSuggestUseCase emojiSuggestUseCase,
                                BlockPresenter blockPresenter, EmojiTextQuery emojiTextQuery,
                                SavedMessageQuery savedMessageQuery, ThreadPreferenceLoader preferenceLoader,
                                MessagesDataSource dataSource, EventBus eventBus, ThreadsPresenter threadsPresenter) {
        super(emojiSuggestUseCase);
        this.messageManager = chatQueryTask;
        this.draftStore = blockPresenter;
        this.emojiTextQuery = emojiTextQuery;
        this.magicCardManager = savedMessageQuery;
        this.preferenceLoader = preferenceLoader;
        this.dataSource = dataSource;
        this.threadEventDispatcher = eventBus;
        this.threadsPresenter = threadsPresenter;
        // Messages added or removed through the bus reach the screen of their thread.
        busEvents = eventBus.events().observeOn(AndroidSchedulers.mainThread()).subscribe(this::onQueuedEvent);
    }

    /**
     * Drops events that arrive with no screen or no thread, or whose timestamp field differs from
     * the open thread's id, so only events carrying this thread's id there are handled.
     */
    private void onQueuedEvent(Object object) {
        // The bus must carry QueuedEvent objects here; anything else fails this cast inside the
        // subscriber.
        QueuedEvent event = (QueuedEvent) object;
        if (view == null || currentThread == null || event.timestamp != currentThread.getThreadId()) {
            return;
        }
        if (event.type == QueuedEvent.QueuedEventAction.ADD) {
            // An ADD first clears the loaded-message state, then the screen shows the payload,
            // which must be a MessageModel.
            clearLoadedMessages();
            view.showMessage((MessageModel) event.payload);
        } else if (event.type == QueuedEvent.QueuedEventAction.DELETE) {
            // A DELETE carries the removed message id as a String, which is handed to
            // updateScrollPosition.
            updateScrollPosition((String) event.payload);
        }
    }

    // ---- subclass hooks -------------------------------------------------------------------

    /** Shows a page of messages again (after a tile response or a reload). */
    protected abstract void reloadMessages(ArrayList models, boolean isInitialized, boolean isTopInitialized);

    /** Stores the payload of a tile provider for the request. */
    protected abstract void applyPayload(JsonObject result, long requestId);

    /** Asks for the tiles that a bean refers to. */
    protected abstract void trackReference(DataListBean bean, Observer observer);

    // ---- accessors used by the observers of a load ----------------------------------------

    static String getDraftText(ChatPresenterBase presenter) {
        // These static accessors give the load observers access to private state; each reads or
        // writes one field with no further checks.
        return presenter.draftText;
    }

    static CompositeDisposable getLoadSource(ChatPresenterBase presenter) {
        return presenter.loadSource;
    }

    static Disposable getNotifyDisposable(ChatPresenterBase presenter) {
        return presenter.notifyDisposable;
    }

    static int getTargetMessageId(ChatPresenterBase presenter) {
        return presenter.targetMessageId;
    }

    static boolean isScrollApplied(ChatPresenterBase presenter) {
        return presenter.scrollApplied;
    }

    static void setScrollApplied(ChatPresenterBase presenter, boolean applied) {
        presenter.scrollApplied = applied;
    }

    static void setSubscription(ChatPresenterBase presenter, Disposable subscription) {
        presenter.subscription = subscription;
    }

    /**
     * The load is kept in its own field for release and also added to loadSource, so either
     * restartThread or release disposes it.
     */
    static void setMagicCardLoad(ChatPresenterBase presenter, Disposable load) {
        presenter.magicCardLoad = load;
        presenter.loadSource.add(load);
    }

    static void setBeanAccepted(ChatPresenterBase presenter, boolean accepted) {
        presenter.beanAccepted = accepted;
    }

    /** A tile bean arrived: the tiles of the pending message are being filled. */
    static void onBeanReceived(ChatPresenterBase presenter) {
        // The message id is taken from dataList when one is present, otherwise pendingMessageId
        // becomes null.
        presenter.tileRequestActive = true;
        presenter.pendingMessageId = presenter.dataList != null ? presenter.dataList.getMessageId() : null;
    }

    static void markFirstLoad(ChatPresenterBase presenter) {
        presenter.firstLoadDone = true;
    }

    /** The messages of the thread are all loaded. */
    static void onLoadFinished(ChatPresenterBase presenter) {
        // loaded is set before the parked callback runs, and readyCallback is cleared first, so a
        // callback that calls runWhenLoaded again runs at once instead of parking itself.
        presenter.loaded = true;
        if (presenter.currentThread != null) {
            // Also marks the thread model itself as loaded when a thread is open.
            presenter.currentThread.setLoaded();
        }
        if (presenter.readyCallback != null) {
            VoidCallback callback = presenter.readyCallback;
            presenter.readyCallback = null;
            callback.run();
        }
    }

    /** After the first load, the read state of the thread is written to the store. */
    static void scheduleRefresh(ChatPresenterBase presenter) {
        // Only threads with a stored id above zero are marked read; a thread with id 0 or -1 is
        // skipped.
        if (presenter.currentThread != null && presenter.currentThread.getThreadId() > 0) {
            presenter.messageManager.markThreadRead(presenter.currentThread.getThreadId());
        }
    }

    /** A message of a group thread: the thread's side (group or one-to-one) is its view mode. */
    static void recordGroupMessage(ChatPresenterBase presenter, MessageModel message) {
        // isGroupMms decides from the thread's group state; a false result leaves the message's
        // group flag as it was.
        if (message.isGroupMms(presenter.isGroupThread())) {
            message.setIsSentAsGroup(true);
        }
    }

    // ---- thread loading -------------------------------------------------------------------

    /**
     * Opens the thread: it is read from the store (the screen shows its title and state), then its
     * messages stream into the screen. The callback gets the thread id once the thread is known.
     */
    public void loadThread(long threadId, int inboxType, ThreadIdCallback callback) {
        // Both flags are reset before the lookup so runWhenLoaded waits for this load's
        // onLoadFinished rather than an earlier one.
        loaded = false;
        newChat = false;
        // The store lookup runs on the io scheduler; the result and any error are handled on the
        // main thread.
        Single.fromCallable(() -> findThread(threadId, inboxType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((found, error) -> {
                    // A lookup that finds nothing fails inside fromCallable, so found is null and
                    // the error is shown; with no error an IllegalStateException naming the id is
                    // shown instead.
                    if (found == null) {
                        if (view != null) {
                            view.showErrorDetail(error != null ? error : new IllegalStateException("No thread " + threadId), true);
                        }
                        return;
                    }
                    openThread((ThreadModel) found);
                    if (callback != null) {
                        // The callback gets the id of the model that was found, which may come
                        // from the inbox-type-0 fallback of findThread.
                        callback.onThreadId(((ThreadModel) found).getThreadId());
                    }
                });
    }

    /** Opens the thread and then resends a message of it (with its attachment) when asked. */
    public void loadThread(long threadId, int inboxType, MessageModel message, boolean attachment, boolean reschedule) {
        // The resend starts as soon as the thread is found and opened, before its messages finish
        // loading; a null message only opens the thread.
        loadThread(threadId, inboxType, id -> {
            if (message != null) {
                resendMessage(message, reschedule);
            }
        });
    }

    /** Like loadThread, reporting the id when the messages are loaded. */
    public void loadThreadAsync(long threadId, int inboxType, ThreadIdCallback callback) {
        // Two waits in a row: the lookup first, then runWhenLoaded until onLoadFinished; if the
        // thread is never found the callback never runs.
        loadThread(threadId, inboxType, id -> runWhenLoaded(() -> callback.onThreadId(id)));
    }

    /**
     * A thread missing under the requested inbox type is looked up again under type 0; null only
     * when both lookups fail.
     */
    private ThreadModel findThread(long threadId, int inboxType) {
        ThreadModel found = dataSource.getThread(threadId, inboxType);
        if (found == null) {
            found = dataSource.getThread(threadId, 0);
        }
        return found;
    }

    /**
     * Makes the model the open thread, restores its draft and group side, fills the screen when
     * one is bound, then starts the message load.
     */
    private void openThread(ThreadModel model) {
        currentThread = model;
        thread = model;
        // A thread without a raw draft starts with an empty composer text rather than null.
        draftText = model.getRawDraft() != null ? model.getRawDraft() : "";
        // The group status saved for this thread id decides which side is shown first.
        isGroupChat = SharedPreferenceManagerBase.getInstance(AndroidApplicationBase.getAppContext()).isGroupStatus(model.getThreadId());
        // A group thread gets two separate copies of the model, so groupThread and oneToOneThread
        // do not share currentThread's object.
        if (isGroupThread()) {
            groupThread = model.copy();
            oneToOneThread = model.copy();
        }
        if (view != null) {
            view.setThreadId(model.getThreadId());
            view.showTitle(getConversationTitle(), false);
            // An empty draft leaves the input as it is instead of clearing it.
            if (!draftText.isEmpty()) {
                view.setInputText(draftText);
            }
            // the chat's own wallpaper or colour, else the common one
            ChatPreference preference = preferenceLoader != null ? preferenceLoader.getPreferenceById(model.getThreadId()) : null;
            // Only a preference that has a uri changes the background.
            if (preference != null && preference.getUri() != null) {
                view.setChatBackground(preference.getUri());
            }
        }
        // The listener is attached before the load starts; the load's callbacks arrive through a
        // ReadChatObserver built on this presenter.
        messageManager.attachThreadListener(model, this);
        messageManager.loadThreadInfo(new ReadChatObserver(this), model);
    }

    private void runWhenLoaded(VoidCallback callback) {
        // Runs at once when the thread is loaded, otherwise parks the callback for onLoadFinished,
        // replacing any callback already parked.
        if (loaded) {
            callback.run();
        } else {
            readyCallback = callback;
        }
    }

    /** Loads the messages of the current thread again. */
    public void reloadThread() {
        // Without an open thread nothing happens; otherwise the thread's message list and the
        // screen are emptied before the reload so the new load is not added to messages already
        // shown.
        if (currentThread != null) {
            loaded = false;
            currentThread.getMessages().clear();
            if (view != null) {
                view.setMessages(new ArrayList());
            }
            messageManager.loadThreadInfo(new ReadChatObserver(this), currentThread);
        }
    }

    public void refreshThread() {
        reloadThread();
    }

    public void restartThread() {
        // Disposes the loads still running before starting a fresh one.
        loadSource.clear();
        reloadThread();
    }

    public void loadMessages() {
        loadMessages(true);
    }

    /**
     * Rebuilds recipients from the tokens, keeping only ContactModel items; any other object in
     * the list is ignored.
     */
    public void loadThreadForTags(List tokens) {
        recipients.clear();
        if (tokens != null) {
            for (Object token : tokens) {
                if (token instanceof ContactModel) {
                    recipients.add((ContactModel) token);
                }
            }
        }
        // With no contacts left the presenter drops its thread, which makes isEditing true and
        // canSend false.
        if (recipients.isEmpty()) {
            currentThread = null;
            return;
        }
        ArrayList<String> numbers = new ArrayList<>();
        for (ContactModel contact : recipients) {
            numbers.add(contact.getPhoneNumber());
        }
        // getOrCreateThreadId takes a set of addresses, so duplicate numbers collapse and their
        // order does not matter; it may create a thread in the store.
        Single.fromCallable(() -> Telephony.Threads.getOrCreateThreadId(AndroidApplicationBase.getAppContext(),
                        new java.util.HashSet<>(numbers)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((id, error) -> {
                    // An error, or a thread id missing from the data source, leaves the presenter
                    // as it was.
                    if (id != null) {
                        ThreadModel found = findThread(id, 0);
                        if (found != null) {
                            openThread(found);
                        }
                    }
                });
    }

    /** A new chat: no thread yet, the recipients are picked first. */
    public void startNewChat() {
        // Clears the thread and the composer for a fresh conversation; loaded is true because
        // there is nothing to load.
        currentThread = null;
        thread = null;
        recipients.clear();
        draftText = "";
        loaded = true;
    }

    public void setNewChat(boolean newChat) {
        this.newChat = newChat;
    }

    public boolean hasActiveThread() {
        // && binds tighter than ||: true for an open thread that is not a new chat, or for any
        // open thread with a stored id above zero; a new chat whose thread id is 0 gives false.
        return currentThread != null && !newChat || currentThread != null && currentThread.getThreadId() > 0;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public ThreadModel getThread() {
        return currentThread;
    }

    public ThreadModel getDisplayThread() {
        // Prefers the inherited getCurrentThread and falls back to the field only when that
        // returns null.
        return getCurrentThread() != null ? getCurrentThread() : currentThread;
    }

    public int getInboxType() {
        // No open thread reports inbox type 0.
        return currentThread != null ? currentThread.getInboxType() : 0;
    }

    public String getConversationTitle() {
        if (currentThread == null) {
            return "";
        }
        // A non-empty custom title wins; null or empty falls back to the thread's title, and no
        // thread gives an empty string.
        String title = currentThread.getCustomTitle(false);
        return title != null && !title.isEmpty() ? title : currentThread.getTitle();
    }

    /** Checks the thread's state (blocked, read-only) and refreshes the screen. */
    public void updateView() {
        // Only with both a screen and a thread: the title, the input's enabled state (off when
        // read-only) and the list are refreshed.
        if (view == null || currentThread == null) {
            return;
        }
        view.showTitle(getConversationTitle(), false);
        view.setEnabled2(!isReadOnly());
        view.refreshList();
        updateViewState();
    }

    public void updateDeliveryStatus() {
        if (messageList != null) {
            messageList.refresh();
        }
    }

    public void updateLoadingState() {
        // The loading flag lives in the inherited isMuted field, which setLoadingState writes
        // before pushing it to the view.
        if (view != null) {
            view.setLoading(isMuted);
        }
    }

    public void setLoadingState(boolean loading) {
        isMuted = loading;
        updateLoadingState();
    }

    public void showLoading() {
        setLoadingState(true);
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setHighlightSearch(boolean highlight) {
        this.highlightSearch = highlight;
    }

    /** The message to scroll to once it is loaded (a search hit); -1 for none. */
    public void setSearchedId(int messageId) {
        // setHighlightSearch must run first: with highlighting off the target stays -1 even though
        // searchedId is stored.
        this.searchedId = messageId;
        this.targetMessageId = highlightSearch ? messageId : -1;
    }

    /**
     * The screen becomes view; messageList is only replaced when the adapter also implements
     * ChatView, otherwise the previous one is kept.
     */
    public void bindAdapters(ChatScreenView screen, MessagesListAdapter messagesAdapter, Object contactsAdapter) {
        this.boundScreen = screen;
        this.view = screen;
        this.activeAdapter = messagesAdapter;
        if (messagesAdapter instanceof ChatView) {
            this.messageList = (ChatView) messagesAdapter;
        }
    }

    /**
     * Same ChatView rule as bindAdapters: a plain adapter changes activeAdapter but not
     * messageList.
     */
    public void setActiveAdapter(MessagesListAdapter adapter) {
        this.activeAdapter = adapter;
        if (adapter instanceof ChatView) {
            this.messageList = (ChatView) adapter;
        }
    }

    /**
     * The other side's adapter, wired to messageListAlt under the same ChatView rule.
     */
    public void setInactiveAdapter(MessagesListAdapter adapter) {
        this.inactiveAdapter = adapter;
        if (adapter instanceof ChatView) {
            this.messageListAlt = (ChatView) adapter;
        }
    }

    // ---- group / one-to-one view modes ---------------------------------------------------

    public boolean isWhatsAppGroup() {
        // A mixed thread is a group thread that also holds one-to-one messages; it is the only
        // case with a second page.
        return isGroupThread() && hasMixedMessages();
    }

    public boolean isGroupSelected() {
        return isGroupChat;
    }

    public boolean isGroupChat() {
        return isGroupChat;
    }

    /** Shows the group side (true) or the one-to-one side of the thread. */
    public void setGroupChatMode(boolean group, boolean refresh) {
        // Only switches the side in memory; refresh decides whether the screen is drawn again.
        isGroupChat = group;
        if (refresh) {
            refreshView();
        }
    }

    public void setGroupMode(boolean group, boolean refresh) {
        // Unlike setGroupChatMode, also saves the choice for the open thread through
        // draftStore.setGroupFlag.
        setGroupChatMode(group, refresh);
        if (currentThread != null) {
            draftStore.setGroupFlag(currentThread.getThreadId(), group);
        }
    }

    public boolean hasSecondPage() {
        return isWhatsAppGroup();
    }

    public void setThreadIndex(int index) {
        this.threadIndex = index;
        // Index 0 shows the group side and any other index the one-to-one side; the view is always
        // refreshed.
        setGroupChatMode(index == 0, true);
    }

    public void setPageSwitching(boolean switching) {
        this.pageSwitching = switching;
    }

    public void finishPageSwitch() {
        pageSwitching = false;
        refreshView();
    }

    // ---- sending --------------------------------------------------------------------------

    public boolean isDefaultSmsApp() {
        // getDefaultSmsPackage gives null when no default SMS app is set, which counts as not
        // default.
        Context context = AndroidApplicationBase.getAppContext();
        String app = Telephony.Sms.getDefaultSmsPackage(context);
        return app != null && app.equals(context.getPackageName());
    }

    public void onSendStarted() {
        // Hides the emoji panel flag without running the close hook or telling the view.
        isSending = true;
        emojiPanelShown = false;
    }

    public String prepareMessageText(String text) {
        // A null text becomes empty and no quote is added.
        if (text == null) {
            return "";
        }
        // A quoted text goes in curly quotes on its own line above the reply: quoting "hi" and
        // replying "ok" gives “hi” then a newline then ok.
        if (quotedMessage != null && quotedMessage.getText() != null) {
            return "\u201C" + quotedMessage.getText() + "\u201D\n" + text;
        }
        return text;
    }

    public boolean isSendOptionPending() {
        return sendOptionPending;
    }

    /** Applies the send option picked before sending (as MMS or not). */
    public void applySendOption(boolean mms) {
        // Records the choice and ends the pending prompt; the choice lasts until the next
        // afterSend.
        sendAsMms = mms;
        sendOptionPending = false;
    }

    @Override
    public boolean canSendText(String text) {
        // Blank or whitespace-only text is refused even when sending is enabled.
        return text != null && !text.trim().isEmpty() && canSend();
    }

    @Override
    public boolean canSend() {
        // Needs sending enabled and somewhere to send: an open thread or at least one picked
        // recipient.
        return sendEnabled && (currentThread != null || !recipients.isEmpty());
    }

    public boolean canSendMessage() {
        return canSend();
    }

    /** Sends text to the thread (or to the picked recipients of a new chat). */
    @Override
    public void sendText(String text) {
        sendTextMessage(text);
    }

    /** Sends text; false when there is nobody to send to. */
    public boolean sendTextMessage(String text) {
        // Returns false without side effects when the text is blank or canSend refuses.
        if (text == null || text.trim().isEmpty() || !canSend()) {
            return false;
        }
        // A set date becomes a ScheduleModel with id -1; no date sends at once.
        ScheduleModel schedule = scheduledDate != null ? new ScheduleModel(scheduledDate, -1) : null;
        // An open thread sends through sendMessage with the mode chosen by applySendOption,
        // reporting to sendSubscriber.
        if (currentThread != null) {
            draftStore.sendMessage(sendSubscriber, sendAsMms ? BlockPresenter.SendMode.SEND_MMS
                    : BlockPresenter.SendMode.SEND_SMS, currentThread, schedule, text);
        } else {
            // A new chat sends on a throwaway -1 thread to every picked recipient, reporting to
            // threadSubscriber; it goes as one group message only with two or more recipients and
            // MMS chosen, so three recipients without MMS are not grouped.
            draftStore.sendMessages(threadSubscriber, new ThreadModel(-1), BlockPresenter.SendType.SEND_MULTIPLE_SMS,
                    schedule, recipients.toArray(new ContactModel[0]), text, recipients.size() > 1 && sendAsMms, false);
        }
        // Runs right after the send is started, not when it completes, so the composer is cleared
        // whatever the outcome.
        afterSend();
        return true;
    }

    /** ChatScreen variant: reports whether the text went out. */
    public boolean sendTextAndReport(String text) {
        return sendTextMessage(text);
    }

    /** Sends text with attachments as one MMS. */
    public void sendMms(boolean group, String text, MessageContent... attachments) {
        // Silently does nothing when canSend refuses; unlike sendTextMessage there is no result to
        // report.
        if (!canSend()) {
            return;
        }
        ScheduleModel schedule = scheduledDate != null ? new ScheduleModel(scheduledDate, -1) : null;
        // An open thread gets one MMS with every attachment.
        if (currentThread != null) {
            draftStore.sendMessage(sendSubscriber, BlockPresenter.SendMode.SEND_MMS, currentThread, schedule, text, attachments);
        } else {
            // With no thread each picked recipient gets a separate MMS, sent on a -1 thread model
            // that carries only that recipient's number.
            for (ContactModel contact : recipients) {
                ThreadModel target = new ThreadModel(-1);
                target.setPhoneNumber(contact.getPhoneNumber());
                draftStore.sendMessage(sendSubscriber, BlockPresenter.SendMode.SEND_MMS, target, schedule, text, attachments);
            }
        }
        afterSend();
    }

    @Override
    public void sendWithAttachments(boolean group, String text, MessageContent... attachments) {
        sendMms(group, text, attachments);
    }

    public void sendMultimediaMessage(String text, MessageContent... attachments) {
        // The floating and main screens send with the side currently shown as the group flag.
        sendMms(isGroupChat, text, attachments);
    }

    /**
     * Resets what one send consumes: draft, quote, schedule, MMS choice and attachment count, plus
     * the stored draft saved under the thread's recipients.
     */
    private void afterSend() {
        draftText = "";
        quotedMessage = null;
        scheduledDate = null;
        sendAsMms = false;
        if (currentThread != null) {
            // The key is built from the thread's recipient list, the same one pauseChat saves
            // under.
            draftStore.clearDraft(currentThread.getRecipientsAsStringList());
        }
        attachmentCount = 0;
        if (view != null) {
            // The view's input and schedule indicator are cleared only when a screen is bound.
            view.clearInput();
            view.showScheduledDate(null);
        }
    }

    public void scheduleAt(Date date) {
        // The date is shown at once; checkScheduleValid is the caller's check that it lies in the
        // future.
        this.scheduledDate = date;
        if (view != null) {
            view.showScheduledDate(date);
        }
    }

    public Date getScheduledDate() {
        return scheduledDate;
    }

    public boolean checkScheduleValid() {
        // No schedule counts as valid; a set date must be strictly after the current time.
        return scheduledDate == null || scheduledDate.after(new Date());
    }

    public void setQuotedMessage(MessageModel message) {
        this.quotedMessage = message;
    }

    /** Resends the failed messages, oldest first. */
    public void resendMessages(List messages) {
        // Each message is resent on its own, in list order; items that are not MessageModel are
        // skipped.
        if (messages == null) {
            return;
        }
        for (Object item : messages) {
            if (item instanceof MessageModel) {
                resendMessage((MessageModel) item, false);
            }
        }
    }

    private void resendMessage(MessageModel message, boolean reschedule) {
        // Needs an open thread: every resend goes to currentThread, whatever thread the message
        // came from.
        if (currentThread == null) {
            return;
        }
        // A schedule is kept only when asked for and when the message has a scheduled time; it
        // carries the message's own id.
        ScheduleModel schedule = reschedule && message.getScheduledAt() != null
                ? new ScheduleModel(message.getScheduledAt(), message.getMessageId()) : null;
        // an MMS goes out again with its parts other than its text
        ArrayList<MessageContent> attachments = new ArrayList<>();
        for (MmsModel part : message.getMmsParts()) {
            if (!"text/plain".equals(part.getMimeType())) {
                attachments.add(part.getMmsInterface());
            }
        }
        // SMS or MMS follows the message itself, not sendAsMms; BlockPresenter also sends as MMS
        // whenever an attachment is left.
        draftStore.sendMessage(sendSubscriber, message.isMms() ? BlockPresenter.SendMode.SEND_MMS
                : BlockPresenter.SendMode.SEND_SMS, currentThread, schedule, message.getText(),
                attachments.toArray(new MessageContent[0]));
    }

    public void retryPendingMessage() {
        // Resends the message last stored in pendingMessage, if any.
        if (pendingMessage != null) {
            resendMessage(pendingMessage, false);
        }
    }

    /** A tapped failed message: it is marked and resent. */
    @Override
    public void updateMessageStatus(int messageId, boolean isMms) {
        // The store status is updated first; then the loaded message matching both the id and the
        // MMS flag is resent, so an SMS and an MMS with the same id are not confused.
        messageManager.updateMessageStatus(messageId, 5);
        if (currentThread != null) {
            for (MessageModel message : currentThread.getMessages()) {
                if (message.getMessageId() == messageId && message.isMms() == isMms) {
                    resendMessage(message, false);
                    // Only the first match is resent.
                    break;
                }
            }
        }
    }

    public boolean isSending() {
        return isSending;
    }

    @Override
    public void setSendEnabled(boolean enable) {
        this.sendEnabled = enable;
    }

    public void sendTypingIndicator() {
        // Typing updates go only to RCS threads; any other thread is left alone.
        if (currentThread != null && isTypingEnabled()) {
            messageManager.updateThread(currentThread, this);
        }
    }

    public boolean isTypingEnabled() {
        return currentThread != null && currentThread.isRcsThread();
    }

    public boolean isTyping() {
        return typing;
    }

    public void setTyping(boolean typing) {
        this.typing = typing;
    }

    // ---- drafts and composer ---------------------------------------------------------------

    @Override
    public void setDraftText(String text) {
        // Stores the text only; emoji prediction runs from onTextChanged.
        this.draftText = text == null ? "" : text;
    }

    @Override
    public String getInputText() {
        return draftText;
    }

    /**
     * Typing stores the draft and asks for emoji predictions for the new text; onTextDeleted and
     * onInputRefreshed only store it.
     */
    public void onTextChanged(String text) {
        setDraftText(text);
        predictEmojisFor(text);
    }

    public void onTextDeleted(String text) {
        setDraftText(text);
    }

    public void onInputRefreshed(String text) {
        setDraftText(text);
    }

    public void onInputFocused() {
        // Focusing the input closes an open emoji panel without animation.
        if (view != null && emojiPanelShown) {
            hideEmojiPanel(false);
        }
    }

    public boolean shouldRefreshInput() {
        // The input is not refreshed while a send is in progress.
        return !isSending;
    }

    public void restoreComposerState() {
        // Only a String state is written back to the input; other objects are dropped.
        if (view != null && composerState instanceof String) {
            view.setInputText((String) composerState);
        }
        composerState = null;
    }

    public void restoreView() {
        // Redraws the title and puts a non-empty draft back after the screen returns.
        if (view != null && currentThread != null) {
            view.showTitle(getConversationTitle(), false);
            if (!draftText.isEmpty()) {
                view.setInputText(draftText);
            }
        }
    }

    public void applyMaxLines(int lines) {
        this.maxLines = lines;
    }

    // ---- emoji panel -----------------------------------------------------------------------

    public boolean isEmojiPanelShown() {
        return emojiPanelShown;
    }

    public void showEmojiPanel() {
        // Sets the flag, runs the open hook, which sets isDelayedPending, then asks the view to
        // show the panel.
        emojiPanelShown = true;
        onEmojiPanelOpened();
        if (view != null) {
            view.setEmojiPanelVisible(true);
        }
    }

    public void hideEmojiPanel(boolean animate) {
        // Returns early when the panel is already hidden, so the close hook runs once per opening.
        if (!emojiPanelShown) {
            return;
        }
        emojiPanelShown = false;
        onEmojiPanelClosed();
        if (view != null) {
            view.hideEmojiPanel();
        }
    }

    @Override
    protected void onEmojiPanelOpened() {
        // The open hook only raises isDelayedPending; the close hook lowers it.
        isDelayedPending = true;
    }

    @Override
    protected void onEmojiPanelClosed() {
        isDelayedPending = false;
    }

    public void searchEmoji(String query, H_2 result) {
        // The result goes straight to the given callback; nothing is kept here.
        emojiTextQuery.applyEmoji(query, result);
    }

    public boolean isKeyboardShown() {
        // Without a screen the keyboard counts as hidden.
        return view != null && view.isKeyboardVisible();
    }

    public boolean isKeyboardVisible() {
        return isKeyboardShown();
    }

    @Override
    public String[] getSuggestions() {
        // predictedEmojis must hold only Strings for this array copy to succeed.
        return (String[]) predictedEmojis.toArray(new String[0]);
    }

    @Override
    public boolean isEmojiEnabled() {
        // Suggestions count as enabled when no capability checker is present.
        return capabilityChecker == null || capabilityChecker.isSuggestionsEnabled();
    }

    /** A swipe-to-dismiss helper for suggestion i: dismissing it drops the suggestion. */
    @Override
    public ElasticDismisser getItemAt(int i) {
        // The index is fixed when the helper is made; the bounds check makes a dismissal do
        // nothing once the list no longer has an entry at i.
        return new ElasticDismisser(new ElasticDismisser.Callback() {
            @Override
            public void onDismiss(android.view.View view) {
                if (i >= 0 && i < predictedEmojis.size()) {
                    predictedEmojis.remove(i);
                }
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    @Override
    public String getCurrentTag() {
        // The number of the last picked recipient; null when none is picked.
        return recipients.isEmpty() ? null : recipients.get(recipients.size() - 1).getPhoneNumber();
    }

    @Override
    public boolean isAttachmentShown() {
        return attachmentsVisible;
    }

    // ---- media panel callbacks -------------------------------------------------------------

    public void onMediaItemClick(MediaItem item) {
        if (view != null && item != null) {
            String path = item.getUri() != null ? item.getUri() : item.getPath();
            String mimeType = item.getMediaType() == 3 ? "video/*" : "image/*";
            // The attachment captures the item's path and type at click time; its content id is
            // the item's id as a string.
            view.setAttachmentHandler(new MessageContent() {
                @Override
                public String getContent() {
                    return path;
                }

                @Override
                public String getContentId() {
                    return String.valueOf(item.getId());
                }

                @Override
                public String getMimeType() {
                    return mimeType;
                }
            });
        }
    }

    public void onMediaItemSearch(String query, MediaItem item) {
        onMediaItemQuery(query, item);
    }

    public void onMediaItemQuery(String query, MediaItem item) {
        if (emojiTextQuery != null) {
            // The query runs with emojiSubscriber as its observer; without an emojiTextQuery
            // nothing happens.
            emojiTextQuery.startEmojiQuery(query, emojiSubscriber);
        }
    }

    public void onMediaItemRemove(MediaItem item) {
        if (view != null) {
            // Removing an item or editing the search only clears the suggestions on screen.
            view.clearSuggestions();
        }
    }

    public void onSearchTextChanged() {
        if (view != null) {
            view.clearSuggestions();
        }
    }

    // ---- selection -------------------------------------------------------------------------

    public void setSelectionMode(boolean active, boolean refresh) {
        // refresh decides whether refreshSelection runs, which clears the adapter's selection only
        // when the mode was just turned off.
        this.selectionMode = active;
        if (refresh) {
            refreshSelection();
        }
    }

    @Override
    public boolean isSelectionActive() {
        return selectionMode;
    }

    public void refreshSelection() {
        // A live selection mode keeps the adapter's selection; with the mode off the selection is
        // cleared.
        if (activeAdapter != null && !selectionMode) {
            activeAdapter.clearSelection();
        }
    }

    public void clearSelection() {
        selectionMode = false;
        // Clearing tells the screen's selection listener, which may clear again: only a selection
        // that is there is cleared.
        if (activeAdapter != null && !activeAdapter.getSelectedMessages().isEmpty()) {
            activeAdapter.clearSelection();
        }
    }

    @Override
    public int getSelectionCount() {
        // Counts the active adapter's selected messages, 0 with no adapter.
        return activeAdapter != null ? activeAdapter.getSelectedMessages().size() : 0;
    }

    @Override
    /** A row of the contact picker was tapped: that contact becomes a recipient. */
    public void setSelectedItem(int position, boolean isChecked) {
        // Positions outside pickerContacts are ignored; the row list itself switches with
        // isEditing, so a position always refers to the current list.
        if (view != null && position >= 0 && position < pickerContacts().size()) {
            view.showContact(pickerContacts().get(position));
        }
    }

    /** The picker's rows: the contacts found while composing, else the thread's contacts. */
    private List<ContactModel> pickerContacts() {
        // Switches lists as soon as a thread opens outside editing, so positions taken from one
        // list do not carry over to the other.
        return isEditing() || currentThread == null ? foundContacts : currentThread.getContacts();
    }

    public String getSelectionText(Object item) {
        return formatMessage(item);
    }

    /** The text of a message as it is copied or shared. */
    public String formatMessage(Object item) {
        // Message2 items give their text with null as empty; any other object uses toString, and
        // null gives an empty string.
        if (item instanceof Message2) {
            String text = ((Message2) item).getText();
            return text == null ? "" : text;
        }
        return item == null ? "" : item.toString();
    }

    public String getDisplayText(Object item) {
        return formatMessage(item);
    }

    public String formatValue(Object item) {
        return formatMessage(item);
    }

    public String formatTokenText(Object token) {
        // A contact shows its display name, or its number when it has none; other tokens use
        // toString.
        if (token instanceof ContactModel) {
            ContactModel contact = (ContactModel) token;
            return contact.getDisplayName() != null ? contact.getDisplayName() : contact.getPhoneNumber();
        }
        return token == null ? "" : token.toString();
    }

    /** Deletes the messages from the store and from the screen. */
    public void deleteMessages(List messages) {
        // A null list does nothing and leaves selection mode as it is.
        if (messages == null) {
            return;
        }
        // Iterates a copy, so the caller's list can change while messages are removed without
        // breaking the loop.
        for (Object item : new ArrayList<Object>(messages)) {
            if (item instanceof MessageModel) {
                MessageModel message = (MessageModel) item;
                // Each message is removed from the store, from the open thread's in-memory list
                // with a no-op callback, and from the screen.
                messageManager.deleteMessage(message.getMessageId());
                if (currentThread != null) {
                    currentThread.removeMessage(String.valueOf(message.getMessageId()), id -> { });
                }
                if (view != null) {
                    view.removeMessage(message);
                }
            }
        }
        // Selection mode ends even when no item was a MessageModel.
        selectionMode = false;
    }

    public void deleteMessages(List messages, boolean confirm) {
        deleteMessages(messages);
    }

    public void deleteDroppedItems(Object[] items) {
        // A null array is ignored; otherwise the items go through the same deletion as a list.
        if (items != null) {
            ArrayList<Object> list = new ArrayList<>();
            Collections.addAll(list, items);
            deleteMessages(list);
        }
    }

    /** Shares the texts of the messages through the system chooser. */
    public void shareDroppedItems(Object[] items) {
        if (items == null) {
            return;
        }
        // Texts are joined with a blank line between them: messages "a" and "b" are shared as "a",
        // a blank line, then "b".
        StringBuilder text = new StringBuilder();
        for (Object item : items) {
            if (text.length() > 0) {
                text.append("\n\n");
            }
            text.append(formatMessage(item));
        }
        share(text.toString());
    }

    public void shareMessages(List messages) {
        shareDroppedItems(messages == null ? null : messages.toArray());
    }

    private void share(String text) {
        // The chooser is started from the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AndroidApplicationBase.getAppContext().startActivity(chooser);
        } catch (ActivityNotFoundException ignored) {
            // nothing can share text
        }
    }

    /** Forwards the messages: the forward screen picks the recipients. */
    public void forwardMessages(String text, List items) {
        // The items are parked in AttachmentPresenter's shared slot before the share dialog opens,
        // so the forward screen can pick them up there.
        AttachmentPresenter.setShared(text, items);
        if (view != null) {
            view.showShareDialog(text, null, null);
        }
    }

    /** The chat's forward action on the selected messages (the floating chat calls forwardMessages). */
    public void onFastAnswerSelected(String text, List contents) {
        forwardMessages(text, contents);
    }

    public void applyToMessages(List messages, boolean all) {
        deleteMessages(messages);
    }

    public void applyToSelection() {
        // Deletes the selected messages and then clears the adapter's selection; without an
        // adapter nothing happens.
        if (activeAdapter != null) {
            deleteMessages(activeAdapter.getSelectedMessages());
            activeAdapter.clearSelection();
        }
    }

    // ---- recipients of a new chat ----------------------------------------------------------

    public void addRecipient(ContactModel contact) {
        // Null contacts and contacts equal to one already picked are skipped.
        if (contact != null && !recipients.contains(contact)) {
            recipients.add(contact);
        }
    }

    public void updateRecipients(List tokens, ContactModel contact) {
        // The number list for the thread lookup is built before the extra contact is added, so
        // that contact is not part of the lookup loadThreadForTags starts.
        loadThreadForTags(tokens);
        addRecipient(contact);
    }

    public void updateTag(List tokens, ContactModel contact) {
        updateRecipients(tokens, contact);
    }

    public void onRecipientsSelected() {
        // A copy is passed because loadThreadForTags clears recipients before reading its tokens;
        // passing the list itself would leave it empty.
        if (currentThread == null && !recipients.isEmpty()) {
            loadThreadForTags(new ArrayList<>(recipients));
        }
    }

    public boolean restorePendingThread() {
        return currentThread != null;
    }

    public boolean isSingleRecipient() {
        // With an open thread the thread's contact count decides; in a new chat the picked
        // recipients do.
        return currentThread != null ? currentThread.getContacts().size() == 1 : recipients.size() == 1;
    }

    @Override
    public void loadContacts(String query, ContactListListener listener) {
        searchContacts(query, null, listener);
    }

    public void searchContacts(String query, String filter) {
        searchContacts(query, filter, null);
    }

    public void filterContactsAsync(String query, String hint) {
        searchContacts(query, hint, null);
    }

    private void searchContacts(String query, String hint, ContactListListener listener) {
        // The provider is queried on the io scheduler and the results handled on the main thread;
        // a listener takes them as they are, otherwise they replace foundContacts and go to the
        // view.
        Single.fromCallable(() -> queryContacts(query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((found, error) -> {
                    // An error arrives with found null and is dropped, leaving earlier results in
                    // place.
                    if (found == null) {
                        return;
                    }
                    if (listener != null) {
                        listener.onItemsLoaded((ArrayList) found);
                    } else if (view != null) {
                        foundContacts.clear();
                        foundContacts.addAll(found);
                        view.setRecipients((ArrayList) found);
                    }
                });
    }

    /** Contacts whose name or number contains the query, from the contacts provider. */
    private ArrayList<ContactModel> queryContacts(String query) {
        ArrayList<ContactModel> found = new ArrayList<>();
        Context context = AndroidApplicationBase.getAppContext();
        String filter = query == null ? "" : query.trim();
        // A blank query reads every phone row; otherwise the provider's filter URI matches the
        // encoded query. Rows come sorted by display name.
        Uri uri = filter.isEmpty() ? ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                : Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(filter));
        try (android.database.Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")) {
            // One ContactModel per phone row, so a contact with two numbers appears twice; a null
            // cursor yields an empty list.
            while (cursor != null && cursor.moveToNext()) {
                ContactModel contact = new ContactModel();
                contact.setId(cursor.getString(0));
                contact.setDisplayName(cursor.getString(1));
                contact.setPhoneNumber(cursor.getString(2));
                found.add(contact);
            }
        } catch (SecurityException e) {
            // no permission to read the contacts: only typed numbers can be used
        }
        return found;
    }

    public ArrayList getTopContacts() {
        // Returns a fresh copy, so callers may change it without touching the source list.
        return new ArrayList<>(TopContact.getTopContacts());
    }

    public void loadTopContacts() {
        if (view != null) {
            // Each entry is cast to TopContact before it goes to the view.
            ArrayList top = getTopContacts();
            for (Object contact : top) {
                view.showTopContact((TopContact) contact);
            }
        }
    }

    public void bindContactRow(Object holder, int position, ContactModel contact, boolean showAction) {
        // Only holders that are ContactSelectionListener and non-null contacts are bound;
        // everything else is skipped.
        if (holder instanceof ContactSelectionListener && contact != null) {
            ((ContactSelectionListener) holder).showContact(contact);
        }
    }

    @Override
    public void bindContactTile(ContactSelectionListener holder, int position, boolean isSendAsGroup) {
        // The title and avatar name fall back to the number when the contact has no display name;
        // out-of-range positions are ignored.
        if (position >= 0 && position < pickerContacts().size()) {
            ContactModel contact = pickerContacts().get(position);
            String name = contact.getDisplayName() != null ? contact.getDisplayName() : contact.getPhoneNumber();
            holder.setTitle(name);
            holder.setAvatar(contact.getContactUri(), name, contact.getColorResId());
            holder.showContact(contact);
        }
    }

    @Override
    public void setRecipient(String name, String number) {
        // A typed address becomes a contact with only a name and number; addRecipient skips it if
        // an equal contact is already picked.
        ContactModel contact = new ContactModel();
        contact.setDisplayName(name);
        contact.setPhoneNumber(number);
        addRecipient(contact);
    }

    @Override
    public void setAddress(String address) {
        setRecipient(null, address);
    }

    @Override
    public String resolveName(String name) {
        // Returns the display name of the thread contact whose number equals the input exactly; a
        // match without a display name gives null, and no match returns the input unchanged.
        if (currentThread != null) {
            for (ContactModel contact : currentThread.getContacts()) {
                if (name != null && name.equals(contact.getPhoneNumber())) {
                    return contact.getDisplayName();
                }
            }
        }
        return name;
    }

    // ---- thread actions --------------------------------------------------------------------

    public boolean isReadOnly() {
        // With no thread the chat counts as read-only as well.
        return currentThread == null || currentThread.isBlocked();
    }

    public boolean isJustBlocked() {
        return justBlocked;
    }

    public boolean shouldShowBanner() {
        return currentThread != null && currentThread.isBlocked();
    }

    public boolean requiresNetwork() {
        return currentThread != null && currentThread.isRcsThread();
    }

    public boolean hasAvatar() {
        // An avatar needs exactly one contact and a contact uri on the thread.
        return currentThread != null && currentThread.getContacts().size() == 1
                && currentThread.getContactUri() != null;
    }

    public boolean hasContactSaved() {
        return currentThread != null && currentThread.hasContactSaved();
    }

    /** Shows the contact's photo in the toolbar avatar. */
    public void loadAvatar(AvatarCallback icon) {
        // Without a thread or a contact uri the icon is left untouched.
        if (currentThread != null && currentThread.getContactUri() != null) {
            icon.setAvatarImageFromUri(new String[]{currentThread.getContactUri()});
        }
    }

    public void checkContactFlags(Object avatarView) {
        if (view != null && currentThread != null) {
            // The input is enabled only when the thread is not blocked; nothing happens without a
            // screen.
            view.setEnabled2(!currentThread.isBlocked());
        }
    }

    public boolean canNavigate() {
        return currentThread != null && currentThread.getContacts().size() == 1;
    }

    /** Calls the contact of a one-to-one thread. */
    public void dialContact() {
        if (currentThread != null) {
            // Uses the thread's own number; a null number is ignored by dialPhone.
            dialPhone(currentThread.getPhoneNumber());
        }
    }

    /** A group member's row in the members popup: open that contact's card. */
    public void openContact(ContactModel contact) {
        if (contact != null) {
            openContactByPhone(contact.getPhoneNumber());
        }
    }

    /** A member picked in the single-choice popup: the view takes them as the recipient. */
    public void showContactChooser(ContactModel contact) {
        if (contact != null && view != null) {
            view.onContactSelected(contact);
        }
    }

    /** The dial button of a member's row. */
    public void openDialer(String number) {
        dialPhone(number);
    }

    public void dialPhone(String number) {

        // A null number does nothing; ACTION_DIAL opens the dialer with the number filled in and
        // does not place the call.
        if (number == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AndroidApplicationBase.getAppContext().startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // no dialer
        }
    }

    /** Opens the contact card of the number (or the add-contact screen for an unknown one). */
    public void openContactByPhone(String number) {
        if (number == null) {
            return;
        }
        // SHOW_OR_CREATE_CONTACT with a tel: uri opens the matching contact, or offers to create
        // one when the number is unknown.
        Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + number))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AndroidApplicationBase.getAppContext().startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // no contacts app
        }
    }

    public void openImage(android.view.View anchor) {

        // Opens the thread's contact uri in whatever app handles it; without a uri nothing
        // happens.
        if (currentThread != null && currentThread.getContactUri() != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentThread.getContactUri()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                AndroidApplicationBase.getAppContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                // no contacts app
            }
        }
    }

    public void renameThread(long threadId, String title) {
        if (currentThread != null) {
            // The title is set on the in-memory thread and saved before the redraw; a null title
            // lets getConversationTitle fall back to the thread's own title.
            currentThread.setCustomTitle(title);
            saveThread(currentThread, true);
            updateView();
        }
    }

    public void clearCustomTitle(long threadId) {
        renameThread(threadId, null);
    }

    public void toggleMuted() {
        if (currentThread != null) {
            // Flips the stored flag and saves the thread; the screen is not redrawn here.
            currentThread.setNotificationOff(!currentThread.isNotificationOff());
            saveThread(currentThread, true);
        }
    }

    public void toggleNotifications() {
        toggleMuted();
    }

    public void togglePinned() {
        if (currentThread != null) {
            // The flag is flipped first so the branch follows the new state: pinning goes through
            // threadsPresenter, unpinning through messageManager.
            currentThread.setPinned(!currentThread.isPinned());
            if (currentThread.isPinned()) {
                threadsPresenter.pinThread(currentThread);
            } else {
                messageManager.unpinThread(currentThread.getThreadId());
            }
            saveThread(currentThread, true);
        }
    }

    public void unarchiveThread() {
        if (currentThread != null) {
            // The thread moves back to inbox type 0 in memory after the store restores it.
            messageManager.restoreThread(currentThread);
            currentThread.setInboxType(0);
            updateView();
        }
    }

    /** Marks the thread as spam: it moves out of the inbox. */
    public void markAsSpam() {
        if (currentThread != null) {
            // The spam check goes to the store, then justBlocked is raised before the redraw.
            messageManager.checkSpamMessage(currentThread.getThreadId());
            justBlocked = true;
            updateView();
        }
    }

    /** Asks to block the sender of a message; confirmPendingAction blocks it. */
    public void checkSenderBlock(MessageModel message) {
        // Arms a BLOCK confirmation and asks the screen to confirm the sender's number.
        pendingMessage = message;
        pendingAction = PendingAction.BLOCK;
        if (view != null) {
            view.showConfirm(message.getSenderNumber(), null);
        }
    }

    public void checkIsBlocked(MessageModel message) {
        pendingMessage = message;
        // Only warns when the open thread is blocked; the message is remembered either way.
        if (currentThread != null && currentThread.isBlocked() && view != null) {
            view.showWarning(message.getSenderNumber());
        }
    }

    public void loadSenderName(MessageModel message) {
        // Arms a DELETE confirmation; the dialog shows the sender's resolved name and the message
        // text.
        pendingMessage = message;
        pendingAction = PendingAction.DELETE;
        if (view != null) {
            view.showConfirm(resolveName(message.getSenderNumber()), message.getText());
        }
    }

    public void confirmPendingAction() {
        acceptPendingAction();
    }

    /**
     * The action is read and reset before acting, so a repeated call, or a call after
     * declinePendingAction, does nothing.
     */
    public void acceptPendingAction() {
        PendingAction action = pendingAction;
        pendingAction = PendingAction.NONE;
        // pendingMessage is not cleared here; only clearPendingState drops it.
        if (pendingMessage == null) {
            return;
        }
        if (action == PendingAction.BLOCK) {
            // Looks the sender's thread up by address with a no-op callback, archives the
            // message's own thread and raises justBlocked before the redraw.
            messageManager.loadThreadByAddress(pendingMessage.getSenderNumber(), number -> { });
            messageManager.archiveThread(pendingMessage.getThreadId());
            justBlocked = true;
            updateView();
        } else if (action == PendingAction.DELETE) {
            ArrayList<MessageModel> list = new ArrayList<>();
            list.add(pendingMessage);
            deleteMessages(list);
        } else if (action == PendingAction.SPAM) {
            markAsSpam();
        }
    }

    public void declinePendingAction() {
        // Only the action is dropped; the remembered message stays.
        pendingAction = PendingAction.NONE;
    }

    public void clearPendingState() {
        pendingAction = PendingAction.NONE;
        pendingMessage = null;
    }

    public void enableLinkPreviews() {
        if (currentThread != null) {
            // The setting is saved with the thread and the view redrawn.
            currentThread.setLinkPreviewEnabled(true);
            saveThread(currentThread, true);
            refreshView();
        }
    }

    public void applyChatPreference() {
        if (currentThread != null && preferenceLoader != null) {
            // Needs both an open thread and a preference loader.
            preferenceLoader.applyMode(displayMode);
        }
    }

    public void requestPinnedShortcut() {
        if (currentThread != null) {
            app.location.SharingShortcutsManager.moveThreadToTop(AndroidApplicationBase.getAppContext(), currentThread);
        }
    }

    public void prepareForShare() {
        // Ends any selection and closes the emoji panel before sharing.
        clearSelection();
        hideEmojiPanel(false);
    }

    public void reportEmptyThread(Throwable error) {
        // Hands every piece of thread state to the error reporter, including both side copies and
        // the group flags.
        app.core.ErrorReporter.logThreadDetails(dataSource, currentThread, groupThread, oneToOneThread,
                isGroupThread(), isGroupChat, error);
    }

    // ---- list state ------------------------------------------------------------------------

    public int getUnreadCount() {
        // 0 with no open thread.
        return currentThread != null ? currentThread.getUnreadCount() : 0;
    }

    public int getNewMessageCount() {
        return newMessageCount;
    }

    public void setUnreadCount(int filter) {
        // The value goes into unreadFilter, not into the thread's unread count.
        this.unreadFilter = filter;
        refreshView();
    }

    public void onListScrolled(int dy) {
        // A negative dy resets the new-message count; positive or zero scrolls leave it.
        if (dy < 0) {
            newMessageCount = 0;
        }
    }

    public void onScrolledAway() {
        newMessageCount = 0;
    }

    public void updateScrollButton() {
        // The button is only shown while new messages are counted.
        if (view != null && newMessageCount > 0) {
            view.showScrollToBottom();
        }
    }

    /** The number of messages from the list position to the newest one. */
    public int getCountFrom(int position) {
        // Clamped at 0: with 10 items position 7 gives 3 and position 12 gives 0.
        return activeAdapter == null ? 0 : Math.max(0, activeAdapter.getItemCount() - position);
    }

    /** The position of the first unread message among the loaded ones, or -1. */
    public int matchUnread(MessageModel message) {
        // Gives the message's index in the loaded list only when the thread has unread messages
        // and this one is inbound; otherwise -1, also when the message is not in the list.
        if (currentThread == null || message == null) {
            return -1;
        }
        return currentThread.getUnreadCount() > 0 && message.isInbound()
                ? currentThread.getMessages().indexOf(message) : -1;
    }

    public boolean isScrollPending() {
        return scrollPending;
    }

    public void setScrollPending(boolean pending) {
        this.scrollPending = pending;
    }

    public void resetScrollState() {
        // Clears all three scroll markers together so the next load starts with no target.
        scrollPending = false;
        scrollApplied = false;
        targetMessageId = -1;
    }

    /** A message arrived for the open thread: it is shown at the bottom. */
    public void insertMessage(int position, MessageModel message, boolean update) {
        // update true only redraws the message in place; otherwise it is added to the thread,
        // counted as new and appended to the screen.
        if (currentThread == null || message == null) {
            return;
        }
        if (update) {
            if (view != null) {
                view.updateMessage(message);
            }
            return;
        }
        currentThread.addMessage(message);
        newMessageCount++;
        if (view != null) {
            view.appendMessage(message);
        }
    }

    /** The id of a stored message is known: the shown message is updated. */
    public void processMessage(long messageId, int position, MessageModel model, boolean flag, boolean update) {
        // The store's long id is cast to int, keeping only its low 32 bits, before the row is
        // redrawn as an update.
        model.setMessageId((int) messageId);
        insertMessage(position, model, true);
    }

    public void openMessage(MessageModel message, boolean scroll) {
        // Scrolls the screen to the message's id; scroll does not change what happens.
        if (message != null && view != null) {
            view.scrollToMessage(message.getMessageId());
        }
    }

    public void toggleHeader() {
        collapsedHeader = !collapsedHeader;
    }

    public void updateActionBar(boolean show, boolean animate) {
        if (view != null) {
            view.invalidateOptionsMenu();
        }
    }

    public void invalidateMenu() {
        updateActionBar(false, false);
    }

    public boolean isActive() {
        // Active means not paused and a thread is open.
        return !paused && currentThread != null;
    }

    public boolean isPaused() {
        return !paused;
    }

    public void pauseChat() {
        // stop runs first, then the draft is saved under the thread's recipient list, the same key
        // afterSend clears.
        stop();
        if (currentThread != null) {
            draftStore.saveDraft(currentThread.getRecipientsAsStringList(), draftText);
        }
    }

    public void resumeChat() {
        // Resuming only restarts the updates; the saved draft is not read back here.
        start();
    }

    public void onViewStarted() {
        start();
    }

    public void onViewStopped() {
        pauseChat();
    }

    /** Frees the presenter's subscriptions when the screen goes away. */
    public void release() {
        // Clears the loads, disposes the bus subscription and the stored loads, then drops the
        // screen so callbacks that check view return early.
        loadSource.clear();
        busEvents.dispose();
        if (subscription != null) {
            subscription.dispose();
        }
        if (notifyDisposable != null) {
            notifyDisposable.dispose();
        }
        if (magicCardLoad != null) {
            magicCardLoad.dispose();
        }
        view = null;
        boundScreen = null;
    }

    public void destroy() {
        release();
    }

    public void shareTileNotify(MessageModel message) {
        // The message is removed from the store and the screen through deleteMessages.
        ArrayList<MessageModel> list = new ArrayList<>();
        list.add(message);
        deleteMessages(list);
    }

    // ---- theme and location ----------------------------------------------------------------

    public int getThemeMode() {
        return themeMode;
    }

    public void setThemeMode(int mode) {
        this.themeMode = mode;
    }

    public void setSubscriptionId(int subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    @Override
    public void setSubscriptionId(String subId) {
        // A string that is not a number gives -1, and so does null, since parseInt throws
        // NumberFormatException for it.
        try {
            this.subscriptionId = Integer.parseInt(subId);
        } catch (NumberFormatException e) {
            this.subscriptionId = -1;
        }
    }

    public void onLocationRequested() {
        // Only shows the progress indicator; the location itself is read in onLocationUpdated.
        if (view != null) {
            view.showProgress();
        }
    }

    /** The location is known: a maps link of it goes into the composer. */
    public void onLocationUpdated() {
        // Progress is hidden first; a null location leaves the composer unchanged.
        if (view != null) {
            view.hideProgress();
            if (view.getLocation() != null) {
                view.showLocation(view.getLocation().toString());
            }
        }
    }

    /**
     * Needs an open thread and the text query; the query is seeded with the last message text from
     * dataSource.
     */
    public void requestFastAnswers() {
        if (currentThread == null || emojiTextQuery == null) {
            return;
        }
        // The replies come one by one; the screen shows the first three once they are all in.
        ArrayList<String> replies = new ArrayList<>();
        emojiTextQuery.startEmojiQuery(dataSource.getLastMessageText(currentThread), new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so the reply query can be disposed from outside.
                fastAnswerDisposable = d;
            }

            @Override
            public void onNext(String reply) {
                // Replies are gathered until completion; nothing is shown while they arrive.
                replies.add(reply);
            }

            // An error drops the replies gathered so far and shows nothing.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                // Fewer than three replies show nothing; more than three show only the first
                // three.
                if (view != null && replies.size() >= 3) {
                    view.showFastAnswers(replies.get(0), replies.get(1), replies.get(2));
                }
            }
        });
    }

    public void showFastAnswers() {
        requestFastAnswers();
    }

    public void requestRefresh() {
        refreshView();
    }

    public void refreshImage(String path) {
        refreshView();
    }

    public void addImage(String path) {
        // Each added image counts toward attachmentCount and opens the attachment area.
        attachmentsVisible = true;
        attachmentCount++;
        refreshView();
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public void pickAttachment() {
        if (view != null) {
            view.showAttachments();
        }
    }

    // ---- tiles (magic cards) ---------------------------------------------------------------

    /** A tile scraped from a web page (a custom provider) joins the tiles of the thread. */
    public void onTileParsed(TileModel tile, String pageSource) {
        // Ignored without a tile or an open thread; otherwise the tile is added at the end and the
        // view redrawn.
        if (tile != null && currentThread != null) {
            addTile(tile);
            refreshTiles();
        }
    }


    /** Stamps a tile provider with the time of the response that brought it (ms). */
    public void saveDraftWithTime(JsonObject provider, long date) {
        // Only a positive time is stamped, under the key date, replacing any earlier value there.
        if (provider != null && date > 0) {
            provider.addProperty("date", date);
        }
    }


    /** The tiles of the pending message are filled from the last bean. */
    protected void applyTiles() {
        // The first bean seen is kept; later calls only redraw.
        if (lastBean == null && dataList != null) {
            lastBean = dataList;
        }
        refreshView();
    }

    /** The tiles for a message arrived: the list redraws it. */
    protected void onTileResponse(String messageId) {
        // Records the message and ends the request before the list redraws that message.
        pendingMessageId = messageId;
        tileRequestActive = false;
        if (messageList != null) {
            messageList.showTitle(messageId);
        }
    }

    protected void onTilesLoaded() {
        // Ends the request, then updateMagicCardStatus settles the pending message's card state.
        tileRequestActive = false;
        updateMagicCardStatus();
    }

    protected void updateMagicCardStatus() {
        // Only a message still LOADING changes: no loaded messages gives NO_MC, any loaded
        // messages give DEFAULT.
        if (pendingMessage != null && pendingMessage.getMagicCardStatus() == Message2.MagicCardState.LOADING) {
            pendingMessage.setMagicCardStatus(loadedMessages.isEmpty() ? Message2.MagicCardState.NO_MC
                    : Message2.MagicCardState.DEFAULT);
        }
        refreshView();
    }

    @Override
    public void bindTile(TileActionListener listener, Message2 model, String subId, boolean isGsm) {
        // Every tile is offered to the listener for this model in list order; a null listener gets
        // nothing.
        if (listener != null) {
            for (TileModel tile : tiles) {
                listener.onTileChanged(tile, model);
            }
        }
    }

    @Override
    public TileModel getTile(int position) {
        // Positions outside the list give null instead of throwing.
        return position >= 0 && position < tiles.size() ? tiles.get(position) : null;
    }

    @Override
    public void addTile(TileModel tile) {
        tiles.add(tile);
    }

    @Override
    public boolean isTileSelected(int i) {
        // Compares with the selected index, which starts at 0.
        return i == selectedTile;
    }

    @Override
    public void updateTile(TileModel tile) {
        // indexOf uses equals, so only a tile equal to one held is replaced; an unknown tile is
        // ignored, not added.
        int index = tiles.indexOf(tile);
        if (index >= 0) {
            tiles.set(index, tile);
        }
    }

    @Override
    public void setTileVisible(int position, boolean isVisible) {
        // Adding a visible position twice keeps one entry; hiding removes it by value.
        if (isVisible && !visibleTiles.contains(position)) {
            visibleTiles.add(position);
        } else if (!isVisible) {
            visibleTiles.remove(Integer.valueOf(position));
        }
    }

    @Override
    public int getTileCount() {
        return tiles.size();
    }

    @Override
    public void refreshTiles() {
        refreshView();
    }

    @Override
    public void removeTile(int position) {
        // Out-of-range positions are ignored.
        if (position >= 0 && position < tiles.size()) {
            tiles.remove(position);
        }
    }

    @Override
    public int getSelectedTile() {
        return selectedTile;
    }

    @Override
    public boolean hasMagicCardRow() {
        return !tiles.isEmpty();
    }

    @Override
    public void isMessageInView() {
        // Redraws the pending message's row when both the list and the id are present.
        if (messageList != null && pendingMessageId != null) {
            messageList.showTitle(pendingMessageId);
        }
    }

    @Override
    public boolean isComposerEnabled() {
        return sendEnabled;
    }

    @Override
    public void setTileListener(MediaActionHandler.ActionCallback callback) {
        if (view != null) {
            view.setListener(callback);
        }
    }

    // ---- the contract of the list and of the screen -----------------------------------------

    @Override
    public void setAttachmentsVisible(boolean show) {
        this.attachmentsVisible = show;
    }

    @Override
    public boolean hasAttachments() {
        return attachmentsVisible;
    }

    @Override
    public boolean isEmpty2() {
        return currentThread == null || currentThread.getMessages().isEmpty();
    }

    @Override
    public void showProgress() {
        if (view != null) {
            view.showProgress();
        }
    }

    /** Runs the callback on the screen's main thread when it is idle. */
    @Override
    public void setCallback(VoidCallback listener) {
        // Without a screen the callback runs at once on the calling thread instead of waiting for
        // idle.
        if (view != null) {
            view.runOnIdle(listener::run);
        } else {
            listener.run();
        }
    }

    @Override
    public void scrollToPosition(int offset) {
        // Scrolls the messages view vertically by offset pixels from where it is now.
        if (view != null && view.getMessagesView() != null) {
            view.getMessagesView().scrollBy(0, offset);
        }
    }

    @Override
    public void hideKeyboard() {
        if (view != null) {
            view.hideKeyboard2();
        }
    }

    @Override
    public void showKeyboard() {
        // The emoji panel is hidden only when the keyboard is already visible.
        if (view != null && view.isKeyboardVisible()) {
            hideEmojiPanel(false);
        }
    }

    @Override
    public void showMenu() {
        invalidateMenu();
    }

    @Override
    public void showContactInfo(String info, String number) {
        // A null number changes nothing; otherwise the subtitle shows info, or the number when
        // info is null.
        if (view != null && number != null) {
            view.setSubtitle(info != null ? info : number);
        }
    }

    /** The SIM of the thread's last message. */
    public void showContactInfo(int subscriptionId) {
        // Only records the SIM id; nothing is redrawn.
        this.subscriptionId = subscriptionId;
    }

    /** A row's picture came in and set its height (the list's image-ready call): the list keeps its end in view. */
    @Override
    public void showAttachments() {
        // Keeps the end of the list in view by scrolling to the bottom.
        if (view != null) {
            view.scrollToBottom();
        }
    }

    @Override
    public void showSuggestions(String filter, List<String> suggestions) {
        if (view != null) {
            // The view gets a copy, so later changes to the given list do not reach it.
            view.setSuggestions(new ArrayList<>(suggestions));
        }
    }

    @Override
    public void dismissDialog() {
        if (view != null) {
            view.dismissDialog2();
        }
    }

    /** Sticker packs whose keywords match the query (the sticker panel's search). */
    @Override
    public void loadSuggestions(String query, ListResultListener listener) {
        // Nothing happens without a capability checker or a listener; a null query searches with
        // an empty string.
        if (capabilityChecker == null || listener == null) {
            return;
        }
        capabilityChecker.search(EmojiSuggestUseCase.EmojiMode.SEARCH_STICKER, query == null ? "" : query,
                new ListObserver(items -> listener.onListResult(items)));
    }

    /** Emojis whose words match the query (the emoji panel's search). */
    @Override
    public void searchEmojis(String query, ContactListListener listener) {
        // Same rules as the sticker search, in emoji mode.
        if (capabilityChecker == null || listener == null) {
            return;
        }
        capabilityChecker.search(EmojiSuggestUseCase.EmojiMode.SEARCH_EMOJI, query == null ? "" : query,
                new ListObserver(items -> listener.onItemsLoaded(items)));
    }

    /** Receives one list from a search and hands it on (on the thread the use case observes on). */
    private static final class ListObserver implements Observer<Object> {
        /**
         * Receives each search result; the consumer passes it on to the caller's listener.
         */
        private final io.reactivex.functions.Consumer<ArrayList> sink;

        ListObserver(io.reactivex.functions.Consumer<ArrayList> sink) {
            this.sink = sink;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(Object result) {
            // Non-list results are ignored; an exception from the sink is logged rather than
            // passed back into the Rx chain.
            if (result instanceof ArrayList) {
                try {
                    sink.accept((ArrayList) result);
                } catch (Exception e) {
                    app.utils.Logger.logException("ChatPresenterBase", "search result", e);
                }
            }
        }

        /**
         * Search errors are dropped without telling the listener.
         */
        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }
    }

    /** How many contacts the thread has (the rows of the participants list). */
    @Override
    public int getContactsCount() {
        // Counts the same list pickerContacts returns, so it follows isEditing.
        return pickerContacts().size();
    }

    /** True while a new conversation is being composed (recipients still being picked). */
    @Override
    public boolean isEditing() {
        // True for a new chat even with a thread set, and whenever no thread is set.
        return newChat || currentThread == null;
    }

    /**
     * Sends text to number on its own (a "STOP" tile: the opt-out keyword to the sender's short
     * code), outside the open conversation.
     */
    @Override
    public void setContactInfo(String text, String number) {
        // Ignored when any part is missing; the text goes to that one number on a -1 thread,
        // unscheduled and not as a group, reporting to sendSubscriber.
        if (text == null || number == null || draftStore == null) {
            return;
        }
        ContactModel contact = new ContactModel();
        contact.setPhoneNumber(number);
        draftStore.sendMessages(sendSubscriber, new ThreadModel(-1), BlockPresenter.SendType.SEND_MULTIPLE_SMS,
                null, new ContactModel[]{contact}, text, false, false);
    }

    /** Looks the named contact up and hands the first match to the view (a "share contact" tile). */
    @Override
    public void showConversation(String contactName) {
        // The lookup runs off the main thread; only the first match is used, and an empty result
        // or an error does nothing.
        if (contactName == null) {
            return;
        }
        Single.fromCallable(() -> queryContacts(contactName))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((found, error) -> {
                    if (found != null && !found.isEmpty() && view != null) {
                        view.onContactSelected(found.get(0));
                    }
                });
    }

    /**
     * The other side's typing socket reported a read: redraw the delivery marks (called off the
     * main thread by ChatRepository).
     */
    public void checkMessageStatuses(boolean refresh) {
        // false does nothing; true posts the redraw to the main thread, since the caller is off
        // it.
        if (!refresh) {
            return;
        }
        AndroidSchedulers.mainThread().scheduleDirect(this::updateDeliveryStatus);
    }


    @Override
    public int getMessageCount() {
        // 0 with no open thread.
        return currentThread == null ? 0 : currentThread.getMessages().size();
    }

    @Override
    public void showPicker(StringSelectionListener listener, int position) {
        // Hands the number of the contact at that position; positions outside the thread's
        // contacts are ignored.
        if (currentThread != null && position >= 0 && position < currentThread.getContacts().size()) {
            listener.onSelected(currentThread.getContacts().get(position).getPhoneNumber());
        }
    }

    @Override
    public void showAlert() {
        if (view != null) {
            // The warning shows the conversation title.
            view.showWarning(getConversationTitle());
        }
    }

    @Override
    public int getPosition3() {
        return threadIndex;
    }

    @Override
    public void setSubject(String subject) {
        if (currentThread != null) {
            // The subject goes to the store for the open thread only.
            messageManager.updateThreadSubject(currentThread.getThreadId(), subject);
        }
    }

    @Override
    protected void displayMessages(ArrayList messages, boolean includeAll, boolean showLoadingState) {
        // The whole list replaces what the screen shows.
        if (view != null) {
            view.setMessages(messages);
        }
    }

    @Override
    protected void showEmptyState() {
        if (view != null) {
            view.showEmptyState();
        }
    }

    @Override
    public BaseActivityView getView() {
        return view;
    }

    @Override
    public int getCount() {
        return getMessageCount();
    }

    @Override
    public void setPosition(int position) {
        // Writes the index directly, without the side switch and redraw that setThreadIndex does.
        this.threadIndex = position;
    }

    @Override
    public void reset() {
        // Drops the pending confirmation and its message, then the scroll markers.
        clearPendingState();
        resetScrollState();
    }

    @Override
    public int getStatus(int count) {
        // Returns the stored status whatever count is.
        return status;
    }

    @Override
    public void scheduleUpdate(boolean force, long delay) {
        // Redraws after delay milliseconds through postDelayed.
        postDelayed(this::refreshView, delay);
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void setEnabled(boolean value) {
        // Same as setSendEnabled.
        setSendEnabled(value);
    }

    @Override
    public int getValue() {
        return displayMode;
    }

    @Override
    public void setValue(int value) {
        this.displayMode = value;
    }

    // ---- panels of the floating chat and the link previews -------------------------------

    public boolean isInputPanelOpen() {
        // Counts the attachment area as an open panel as well as the emoji panel.
        return emojiPanelShown || attachmentsVisible;
    }

    public void openInputPanel() {
        showEmojiPanel();
    }

    public void closeInputPanel(boolean animate) {
        // Hides the emoji panel if shown and always closes the attachment area, even when the
        // emoji panel was not open.
        hideEmojiPanel(animate);
        attachmentsVisible = false;
    }

    /** An action of the input bar; none given toggles the emoji panel. */
    public void handleInputAction(Object action) {
        // The action object is not read: an open panel closes, otherwise the emoji panel opens.
        if (isInputPanelOpen()) {
            closeInputPanel(true);
        } else {
            openInputPanel();
        }
    }

    public void onBeforeSend() {
        onSendStarted();
    }

    /** The list asks for the link previews of its messages: they are shown again. */
    public void loadPreviews() {
        refreshView();
    }

    /** Loads the messages of the thread with this id into the observer. */
    @Override
    public void loadMessages(String contactId, boolean isGroup, Observer messageObserver) {
        // A non-numeric id is reported through the observer's onError instead of being thrown; for
        // example "abc" fails the parse.
        try {
            messageManager.loadThreadById(Long.parseLong(contactId), messageObserver);
        } catch (NumberFormatException e) {
            messageObserver.onError(e);
        }
    }

    // ---- signatures --------------------------------------------------------------------------

    private SharedPreferences signatures() {
        // Per-thread signatures live in their own preferences file, under keys thread_ followed by
        // the thread id.
        return AndroidApplicationBase.getAppContext().getSharedPreferences("signatures", Context.MODE_PRIVATE);
    }

    /**
     * The signature switch, the saved signatures and the default one are the app preferences
     * that the signature list screen edits (SharedPreferenceManagerBase m_s_e, d_m_s, s_d_m_s);
     * a thread's own choice is kept here under thread_<id>.
     */
    @Override
    public boolean isSignatureEnabled() {
        // Read from the app-wide preference each time; nothing is cached here.
        return SharedPreferenceManagerBase.getInstance(AndroidApplicationBase.getAppContext()).isMSEnabled();
    }

    @Override
    public String[] getSignatures() {
        // The saved set comes from getDeletedMessageStrings as named; each element must be a
        // String for the array copy.
        Set saved = SharedPreferenceManagerBase.getInstance(AndroidApplicationBase.getAppContext()).getDeletedMessageStrings();
        return (String[]) saved.toArray(new String[0]);
    }

    @Override
    public String getGlobalSignature() {
        // An empty selection counts as none.
        String selected = SharedPreferenceManagerBase.getInstance(AndroidApplicationBase.getAppContext()).getSelectedDefaultMessage();
        return selected == null || selected.isEmpty() ? null : selected;
    }

    @Override
    public String getDefaultSignature() {
        return getGlobalSignature();
    }

    @Override
    public Single getThreadSignature(int threadId) {
        // Runs on subscription: the thread's own signature, else the global one, else an empty
        // string, so the Single never emits null.
        return Single.fromCallable(() -> {
            String signature = signatures().getString("thread_" + threadId, null);
            if (signature == null) {
                signature = getGlobalSignature();
            }
            return signature == null ? "" : signature;
        });
    }

    @Override
    public void saveSignature(int threadId, String signature, Runnable done) {
        // A null signature removes the thread's entry so the global one applies again; a non-null
        // one is stored and also added to the app-wide saved list.
        SharedPreferences.Editor editor = signatures().edit();
        if (signature == null) {
            editor.remove("thread_" + threadId);
        } else {
            editor.putString("thread_" + threadId, signature);
            SharedPreferenceManagerBase.getInstance(AndroidApplicationBase.getAppContext()).addDeletedMessage(signature);
        }

        // apply writes in the background; setSignature then runs with done.
        editor.apply();
        setSignature(threadId, signature, done);
    }

    @Override
    public void addVcard(String path) {
        // A vCard attachment is the given path with the text/x-vcard type and no content id.
        if (view != null && path != null) {
            view.setAttachmentHandler(new MessageContent() {
                @Override
                public String getContent() {
                    return path;
                }

                @Override
                public String getContentId() {
                    return null;
                }

                @Override
                public String getMimeType() {
                    return "text/x-vcard";
                }
            });
        }
    }

    /** Told the id of the thread that was opened. */
    public interface ThreadIdCallback {
        void onThreadId(long threadId);
    }

    // ---- the floating chat screen (ChatFloatingActivity) -----------------------------------------
    // The floating screen drives the same presenter under these names.

    private boolean mediaPanelVisible;
    /**
     * Set by setOverlayMode and cleared by resetState.
     */
    private boolean overlayMode;

    /** Binds the floating screen with its list adapter (and the other side's, when it has one). */
    public void initialize(ChatScreenView screen, MessagesListAdapter adapter, MessagesListAdapter otherAdapter) {
        // Binds the main adapter as the active one, then wires the other side's adapter as
        // inactive; otherAdapter may be null.
        bindAdapters(screen, adapter, null);
        setInactiveAdapter(otherAdapter);
    }

    /** Opens thread unless it is the one already loaded; message is resent once it is there. */
    public void loadThreadIfNeeded(ThreadModel thread, MessageModel message, boolean attachment, boolean reschedule) {
        // Three cases: the same loaded thread only resends; a thread missing from the data source
        // is opened from the model given; anything else goes through loadThread.
        if (thread == null) {
            return;
        }
        // Same id and fully loaded: nothing is reloaded and only the resend runs.
        if (loaded && currentThread != null && currentThread.getThreadId() == thread.getThreadId()) {
            if (message != null) {
                resendMessage(message, reschedule);
            }
            return;
        }
        // Opened from a notification, the conversation list may not hold the thread yet: the
        // thread handed in is opened as it is.
        if (findThread(thread.getThreadId(), thread.getInboxType()) == null) {
            // loaded is reset because openThread starts a new load.
            loaded = false;
            openThread(thread);
            if (message != null) {
                resendMessage(message, reschedule);
            }
            return;
        }
        // The normal path, which resends once the store lookup has found the thread.
        loadThread(thread.getThreadId(), thread.getInboxType(), message, attachment, reschedule);
    }

    public void onEmojiVariantSelected(String emoji, H_2 result) {
        searchEmoji(emoji, result);
    }

    /** The GIF panel opened: trending GIFs. */
    public void loadDefaultGifs(GifResultCallback callback) {
        // Trending GIFs come from emojiTextQuery.clearRecentEmojis, which takes the GIF callback.
        emojiTextQuery.clearRecentEmojis(callback);
    }

    public void searchGifs(String query, GifResultCallback callback) {
        // A GIF search goes through emojiTextQuery.saveEmoji with the query and callback.
        emojiTextQuery.saveEmoji(query, callback);
    }

    /** More of the trending GIFs (the source serves one page: it is asked again). */
    public void loadMoreGifs(GifResultCallback callback) {
        // Same call as loadDefaultGifs.
        emojiTextQuery.clearRecentEmojis(callback);
    }

    public void searchMoreGifs(String query, GifResultCallback callback) {
        emojiTextQuery.saveEmoji(query, callback);
    }

    /** A sticker went into the composer: the search panel is done. */
    public void onStickerChosen() {
        // Only the panel flag changes; the composer is untouched here.
        mediaPanelVisible = false;
    }

    /** A GIF / sticker / emoji search panel is open (true) in place of the emoji panel. */
    public void setMediaPanelVisible(boolean visible) {
        mediaPanelVisible = visible;
    }

    public boolean isMediaPanelVisible() {
        return mediaPanelVisible;
    }

    /** Typing in the panel's search: the emoji suggestions stop until the next word. */
    public void clearGroupFlag() {
        // Lowers isDelayedPending, the same flag the emoji panel hooks set and clear.
        isDelayedPending = false;
    }

    public void updateSelectionMode(boolean active, boolean refresh) {
        setSelectionMode(active, refresh);
    }

    /** The floating screen's header: the conversation opens in the full screen. */
    public void onHeaderClicked() {
        if (view != null && currentThread != null) {
            // Opens by the thread's phone number, with true as the second argument.
            view.openThread(currentThread.getPhoneNumber(), true);
        }
    }

    /** The header's action button: calls the contact. */
    public void onActionButtonClicked() {
        // Calls the open thread's number through dialContact.
        dialContact();
    }

    /** The composer finished sliding in: it takes the focus. */
    public void onInputShown() {
        if (view != null) {
            // Focusing happens only with a bound screen.
            view.focusComposer();
        }
    }

    /** A voice recording covers the composer (true) or ended. */
    public void setOverlayMode(boolean overlay) {
        overlayMode = overlay;
    }

    public boolean isOverlayMode() {
        return overlayMode;
    }

    /** The floating screen collapsed: panels, selection and overlay are reset. */
    public void resetState() {
        // Resets the floating screen's panel flags, emoji panel and selection; the thread and
        // draft are kept.
        mediaPanelVisible = false;
        overlayMode = false;
        if (emojiPanelShown) {
            hideEmojiPanel(false);
        }
        clearSelection();
    }

    /** A message's state changed after elapsed ms (its row is drawn again). */
    public void updateMessage(int elapsed, MessageModel message, boolean repeat) {
        // Redraws the row; elapsed and repeat do not change what happens.
        if (view != null && message != null) {
            view.updateMessage(message);
        }
    }

    /** Chat bubbles were switched on: the screen is drawn again with them. */
    public void onBubblesEnabled() {
        refreshView();
    }

    public String toDisplayString(Object item) {
        return getDisplayText(item);
    }

    public boolean isTypingVisible() {
        return isTyping();
    }

    /** A message came in while the floating screen is shown. */
    public void notifyNewMessage(boolean scroll) {
        // The redraw happens first; scroll decides whether the list then jumps to the bottom.
        requestRefresh();
        if (scroll && view != null) {
            view.scrollToBottom();
        }
    }

    /** A tile scraped from a web page for the floating screen. */
    public void onMagicCardResult(TileModel tile, String pageSource) {
        onTileParsed(tile, pageSource);
    }

    public void prepareLocationRequest() {
        onLocationRequested();
    }

    public void sendLocation() {
        onLocationUpdated();
    }

    public void selectMessage(MessageModel message, boolean scroll) {
        openMessage(message, scroll);
    }

    public boolean isGroup() {
        return isGroupThread();
    }

    public void updateAvatar(AvatarCallback avatar) {
        loadAvatar(avatar);
    }

    /** The floating screen closes: the thread (read state, draft) is saved. */
    public void syncThread() {
        // The thread is saved before pauseChat stops updates and stores the draft.
        if (currentThread != null) {
            saveThread(currentThread, true);
        }
        pauseChat();
    }

    /** The update interval changed: the chat's updates start again. */
    public void restartSync() {
        // Pause then resume, so stop always runs before start.
        pauseChat();
        resumeChat();
    }

    /** "Turn on" of the notifier: the thread's notifications come back on. */
    public void onTurnOnClicked() {
        // A toggle: it turns notifications on only if they are currently off.
        toggleNotifications();
    }

    public void scrollPending(boolean pending) {
        setScrollPending(pending);
    }

    public void onHiddenMessagesRestored() {
        refreshView();
    }

    /** The SIM to send from changed. */
    public void onSubscriptionChanged() {
        refreshView();
    }

    public void setCollapsed(boolean collapsed) {
        // Sets the header state directly, where toggleHeader flips it.
        collapsedHeader = collapsed;
    }
}
