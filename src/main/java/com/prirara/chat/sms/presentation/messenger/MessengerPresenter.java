package com.prirara.chat.sms.presentation.messenger;

import android.content.Context;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationManagerCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.DataListBean;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.TileModel;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.InAppSubModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.entities.persistance.AdEntry;
import com.prirara.chat.sms.presentation.core.BaseActivityView;

import ads.AdRequest;

import app.ads.BasePresenter;
import app.ads.NightModeSettingPresenter;
import app.block.BlockPresenter;
import app.cache.ThreadsPresenter;
import app.chat.tasks.SavedMessageQuery;
import app.core.SunTimes;
import app.dao.mixeddb.SpamFilterDao;
import app.location.ContactAvatarView;
import app.location.ThreadAvatarView;
import app.messaging.SharedPreferenceManager;
import app.messaging.SharedPreferenceManagerBase;
import app.utils.Logger;

import event.AppEvent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import verification.UpdateManager;

/**
 * Presenter of the conversation list. The primary presenter shows the chats box of
 * MessagesDataSource and carries the ads; the secondary one shows the archived box. The primary
 * one loads the threads of the SMS store into the boxes, follows the app's events, runs the search
 * and the side menu, and picks the contextual ads.
 */
public class MessengerPresenter extends BasePresenter implements NightModeSettingPresenter,
        MessagesDataSource.ActivityEventListener {

    private final ThreadsPresenter threadsPresenter;
    private final BlockPresenter blockPresenter;
    private final UpdateManager updateManager;
    private final AdRequest adRequest;
    private final SavedMessageQuery savedMessageQuery;
    private final MessagesDataSource messagesDataSource;
    /**
     * Set by PresenterBinder right after construction.
     */
    SpamFilterDao spamFilterDao;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<Long> selectedThreadIds = new HashSet<>();
    private final ArrayList<AdEntry> contextualAds = new ArrayList<>();
    private MessengerActivityBase view;
    private boolean primary;
    private int box = MessagesDataSource.CHATS_BOX;
    private int pendingUpdates;
    private int nextAdIndex;
    private AdEntry selectedAd;
    private boolean loading;
    private String searchQuery;

    public MessengerPresenter(ThreadsPresenter threadsPresenter, BlockPresenter blockPresenter,
                              UpdateManager updateManager, AdRequest adRequest,
                              SavedMessageQuery savedMessageQuery, MessagesDataSource messagesDataSource) {
        this.threadsPresenter = threadsPresenter;
        this.blockPresenter = blockPresenter;
        this.updateManager = updateManager;
        this.adRequest = adRequest;
        this.savedMessageQuery = savedMessageQuery;
        this.messagesDataSource = messagesDataSource;
    }

    /**
     * The primary presenter shows the chats box and follows the app's events; the secondary one
     * shows the archived box.
     */
    public void attachView(MessengerActivityBase view, boolean primary) {
        this.view = view;
        this.primary = primary;
        this.box = primary ? MessagesDataSource.CHATS_BOX : MessagesDataSource.ARCHIVES_BOX;
        if (primary) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            messagesDataSource.addActivityEventListener(this);
            // The bundled sticker pack is unpacked while it is not yet; once it is, the repository answers with an error
            threadsPresenter.load(ThreadsPresenter.ThreadsMode.UNPACK_STICKERS, new Observer() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Object unpacked) {
                }

                @Override
                public void onError(Throwable e) {
                    Logger.logDebug("MessengerPresenter", "Stickers: " + e.getMessage());
                }

                @Override
                public void onComplete() {
                }
            });
        }
    }

    public void detachView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        messagesDataSource.removeEventListener(this);
        mainHandler.removeCallbacksAndMessages(null);
        view = null;
    }

    @Override
    public BaseActivityView getView() {
        return view;
    }

    /**
     * The text size level of the list (0 small to 3 large), as the menu rows read it too.
     */
    @Override
    public int getCount() {
        return getTextSizeLevel();
    }

    public boolean isPrimary() {
        return primary;
    }

    // ----------------------------------------------------------------------------- threads

    private List<ThreadModel> threads() {
        return messagesDataSource.getThreads(box);
    }

    /**
     * Reads the threads of the SMS store and puts each in the box of its inbox type, newest first
     * with pinned threads on top. Placeholder rows (thread id -1) are skipped.
     */
    public void loadThreads() {
        if (loading) {
            return;
        }
        loading = true;
        ChatActivityState.isReadingThreads = true;
        if (view != null) {
            view.pendingLoads++;
        }
        ArrayList<ThreadModel> loaded = new ArrayList<>();
        threadsPresenter.load(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object item) {
                if (item instanceof ThreadModel && ((ThreadModel) item).getThreadId() != -1L) {
                    loaded.add((ThreadModel) item);
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.logThrowableError("MessengerPresenter", "Reading threads failed", e);
                onThreadsRead(null);
            }

            @Override
            public void onComplete() {
                onThreadsRead(loaded);
            }
        });
    }

    private void onThreadsRead(List<ThreadModel> loaded) {
        loading = false;
        ChatActivityState.isReadingThreads = false;
        if (view != null && view.pendingLoads > 0) {
            view.pendingLoads--;
        }
        // A failed read (null) keeps the boxes as they are; the screen still stops waiting.
        if (loaded != null) {
            List<ThreadModel> chats = messagesDataSource.getThreads(MessagesDataSource.CHATS_BOX);
            List<ThreadModel> spams = messagesDataSource.getThreads(MessagesDataSource.SPAMS_BOX);
            List<ThreadModel> archived = messagesDataSource.getThreads(MessagesDataSource.ARCHIVES_BOX);
            chats.clear();
            spams.clear();
            archived.clear();
            for (ThreadModel thread : loaded) {
                boxOf(thread).add(thread);
            }
            sortThreads();
        }
        if (view != null) {
            view.onThreadsChanged();
        }
    }

    /**
     * The box of the thread's inbox type; any type other than spam or archived is a chat.
     */
    private List<ThreadModel> boxOf(ThreadModel thread) {
        int type = thread.getInboxType();
        return messagesDataSource.getThreads(type == MessagesDataSource.SPAMS_BOX
                || type == MessagesDataSource.ARCHIVES_BOX ? type : MessagesDataSource.CHATS_BOX);
    }

    private void sortThreads() {
        for (int boxType : new int[]{MessagesDataSource.CHATS_BOX, MessagesDataSource.SPAMS_BOX,
                MessagesDataSource.ARCHIVES_BOX}) {
            Collections.sort(messagesDataSource.getThreads(boxType), new ThreadModel.ThreadComparator());
        }
    }

    /**
     * A thread from an event replaces the one with its id, or is added to the box of its inbox
     * type. It returns true when the thread ends up first in the chats box.
     */
    private boolean putThread(ThreadModel thread) {
        for (int boxType : new int[]{MessagesDataSource.CHATS_BOX, MessagesDataSource.SPAMS_BOX,
                MessagesDataSource.ARCHIVES_BOX}) {
            List<ThreadModel> list = messagesDataSource.getThreads(boxType);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getThreadId() == thread.getThreadId()) {
                    list.remove(i);
                    break;
                }
            }
        }
        if (!thread.isDeleted()) {
            boxOf(thread).add(thread);
        }
        sortThreads();
        List<ThreadModel> chats = messagesDataSource.getThreads(MessagesDataSource.CHATS_BOX);
        return !chats.isEmpty() && chats.get(0).getThreadId() == thread.getThreadId();
    }

    private void removeThread(ThreadModel thread) {
        for (int boxType : new int[]{MessagesDataSource.CHATS_BOX, MessagesDataSource.SPAMS_BOX,
                MessagesDataSource.ARCHIVES_BOX}) {
            List<ThreadModel> list = messagesDataSource.getThreads(boxType);
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getThreadId() == thread.getThreadId()) {
                    list.remove(i);
                }
            }
        }
        selectedThreadIds.remove(thread.getThreadId());
    }

    public int getItemCount() {
        return threads().size();
    }

    public boolean isSelectionMode() {
        return !selectedThreadIds.isEmpty();
    }

    public int getUnreadCount() {
        return messagesDataSource.getUnreadCount(box);
    }

    /**
     * Selects every thread of the list, or clears the selection when all are selected.
     */
    public void toggleSelectAll() {
        List<ThreadModel> list = threads();
        if (selectedThreadIds.size() >= list.size()) {
            selectedThreadIds.clear();
        } else {
            for (ThreadModel thread : list) {
                selectedThreadIds.add(thread.getThreadId());
            }
        }
        if (view != null) {
            view.onThreadsChanged();
        }
    }

    public void clearSelection() {
        selectedThreadIds.clear();
        if (view != null) {
            view.onThreadsChanged();
        }
    }

    public void onItemClick(int position) {
        List<ThreadModel> list = threads();
        if (view != null && position >= 0 && position < list.size()) {
            view.openThread(list.get(position));
        }
    }

    /**
     * Toggles the thread in the selection.
     */
    public void onItemLongClick(int position) {
        List<ThreadModel> list = threads();
        if (position < 0 || position >= list.size()) {
            return;
        }
        long threadId = list.get(position).getThreadId();
        if (!selectedThreadIds.remove(threadId)) {
            selectedThreadIds.add(threadId);
        }
        if (view != null) {
            view.onThreadsChanged();
        }
    }

    /**
     * Binds the thread at position: title, snippet, date, unread or read style, pin, draft,
     * failure, selection and avatars.
     */
    public void onBindMessage(ThreadAvatarView holder, int position) {
        List<ThreadModel> list = threads();
        if (view == null || position < 0 || position >= list.size()) {
            return;
        }
        Context context = view;
        ThreadModel thread = list.get(position);
        int textSize = getTextSizeLevel();
        int[] failedIds = thread.getFailedIds(context);
        boolean failed = failedIds != null && failedIds.length > 0;
        String title = thread.getTitle();

        holder.setAvatarForThread(title, textSize, thread.getInboxType() == MessagesDataSource.SPAMS_BOX, failed);
        if (thread.getUnreadCount() > 0) {
            holder.setThreadAvatar(thread.getThreadId(), title, textSize);
        } else {
            holder.hideOnlineDot();
        }
        String draft = thread.getDraft(context, false);
        holder.setAvatarWithColor(draft != null && !draft.trim().isEmpty() ? draft
                : thread.getSnippetMessageText(context, false), textSize);
        String date = thread.getLastMessageTime(context);
        holder.setAvatarFromName(date, date == null || date.isEmpty(), textSize);
        if (failed) {
            holder.setBadgeCount(textSize);
        } else if (draft != null && !draft.trim().isEmpty()) {
            holder.hideBadge();
        }
        if (blockPresenter.isBlocked(thread.getThreadId())) {
            holder.hideAvatar();
        }
        if (thread.isPinned()) {
            holder.hideMissedBadge();
        } else {
            holder.showOnlineDot();
        }
        boolean selected = selectedThreadIds.contains(thread.getThreadId());
        holder.setSelected(selected);
        holder.setFlagged(selected);
        bindAvatars(holder, thread);
    }

    /**
     * Each contact's photo (its contact uri), initials (its name) and colour; a thread without
     * contacts gets the default avatar.
     */
    private void bindAvatars(ContactAvatarView holder, ThreadModel thread) {
        ArrayList<ContactModel> contacts = thread.getContacts();
        if (contacts == null || contacts.isEmpty()) {
            if (holder instanceof ThreadAvatarView) {
                ((ThreadAvatarView) holder).clearAvatar();
            } else {
                holder.setAvatarUnknown(thread.getColorIndex(-1));
            }
            return;
        }
        int count = Math.min(contacts.size(), 4);
        String[] images = new String[count];
        String[] names = new String[count];
        int[] colors = new int[count];
        for (int i = 0; i < count; i++) {
            ContactModel contact = contacts.get(i);
            images[i] = contact.getContactUri();
            names[i] = contact.getDisplayName();
            colors[i] = contact.getColorResId();
        }
        holder.setGroupAvatars(images, names, colors);
    }

    // ----------------------------------------------------------------------------- search

    /**
     * Collects the threads and messages matching the query into a cursor for the search list. An
     * empty query clears it.
     */
    public void search(String query) {
        if (view == null) {
            return;
        }
        searchQuery = query;
        if (query == null || query.trim().isEmpty()) {
            view.showSearchResults(null, "");
            return;
        }
        MatrixCursor cursor = new MatrixCursor(ThreadModel.columns);
        Set<Long> seen = new HashSet<>();
        view.showSearchResults(cursor, query);
        threadsPresenter.search(query, new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object item) {
                if (item instanceof ThreadModel) {
                    ThreadModel thread = (ThreadModel) item;
                    if (seen.add(((long) thread.getSearchId() << 32) ^ thread.getThreadId())) {
                        cursor.addRow(thread.getColumnValuesForSearchCursor());
                        // Rows show as they come: not every search source completes.
                        onComplete();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.logThrowableError("MessengerPresenter", "Search failed", e);
                onComplete();
            }

            @Override
            public void onComplete() {
                if (view != null && query.equals(searchQuery)) {
                    view.showSearchResults(cursor, query);
                }
            }
        });
    }

    public void bindThreadView(ContactAvatarView holder, ThreadModel thread, String query) {
        if (view == null) {
            return;
        }
        int textSize = getTextSizeLevel();
        holder.setAvatarForThread(thread.getTitle(), textSize, false, false);
        holder.setAvatarWithColor(thread.getSnippet(), textSize);
        holder.setAvatarFromName(thread.getLastMessageTime(view), false, textSize);
        bindAvatars(holder, thread);
    }

    public void onThreadClicked(ThreadModel thread) {
        if (view != null) {
            view.openThread(thread);
        }
    }

    // ----------------------------------------------------------------------------- list updates

    /**
     * Marks a list update; the next post runs it and ends it.
     */
    public void beginUpdate() {
        pendingUpdates++;
    }

    public void post(Runnable update) {
        mainHandler.post(() -> {
            if (pendingUpdates > 0) {
                pendingUpdates--;
            }
            update.run();
        });
    }

    public void postToMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    public int getTextSizeLevel() {
        return view != null ? SharedPreferenceManagerBase.getInstance(view).getFontSize() : 1;
    }

    /**
     * The colour resource behind an ad icon that has no image of its own.
     */
    public int getThreadColor() {
        return R.color.primary_color;
    }

    /**
     * The ad row is covered while threads are being selected, so a tap meant for the list does
     * not open the ad.
     */
    public boolean isOverlayVisible() {
        return isSelectionMode();
    }

    public void onContentRefreshed() {
        sortThreads();
        if (view != null) {
            view.updateViewState();
        }
    }

    /**
     * Coming back to the front refreshes the threads and the message statuses.
     */
    public void onForeground() {
        loadThreads();
        updateManager.fetchPendingData();
    }

    // ----------------------------------------------------------------------------- ads

    /**
     * Loads the contextual ads to show, then the stored ads whose tiles are refreshed through the
     * view's web views.
     */
    public void subscribeAds() {
        adRequest.loadAds(new ListObserver() {
            @Override
            void onList(List list) {
                contextualAds.clear();
                for (Object item : list) {
                    if (item instanceof AdEntry) {
                        contextualAds.add((AdEntry) item);
                    }
                }
                if (contextualAds.isEmpty() && view != null) {
                    view.onNoAdsLoaded();
                }
                loadUpdatableAds();
            }
        });
    }

    private void loadUpdatableAds() {
        adRequest.loadUpdatableAds(new ListObserver() {
            @Override
            void onList(List list) {
                int position = 0;
                for (Object item : list) {
                    if (item instanceof AdEntry && ((AdEntry) item).mUpdateJson != null && view != null) {
                        view.scheduleTileLoad(position++, (AdEntry) item);
                    }
                }
            }
        });
    }

    /**
     * Picks the next contextual ad in turn. With testAbortCondition, no ad is picked while one is
     * on screen. It returns whether an ad was picked.
     */
    public boolean selectNextAd(boolean testAbortCondition) {
        if (!primary || contextualAds.isEmpty()) {
            return false;
        }
        if (testAbortCondition && view != null && view.adShowing) {
            return false;
        }
        selectedAd = contextualAds.get(nextAdIndex % contextualAds.size());
        nextAdIndex++;
        return true;
    }

    /**
     * Shows the picked contextual ad; a full-screen ad also brings the list back to its top.
     */
    public void showAd(boolean fullScreen) {
        if (view == null || selectedAd == null) {
            return;
        }
        view.showContextualAd(selectedAd);
        if (fullScreen) {
            view.scrollToTop();
        }
    }

    /**
     * An ad row came or went: the view re-checks its ad state.
     */
    public void onOpenAdSettings() {
        if (view != null) {
            view.onAdsChanged();
        }
    }

    /**
     * A long press on an ad offers to remove ads by subscribing.
     */
    public void onAdRequestedAction() {
        if (view != null) {
            view.onRetryRequested();
        }
    }

    public void markAdClicked(AdEntry entry) {
        adRequest.markAdClicked(entry);
        if (view != null) {
            view.onAdClicked(entry);
        }
    }

    /**
     * Keeps the clicked ad's headline as the key of the stored ads.
     */
    public void saveSessionId(String sessionId) {
        if (sessionId != null) {
            adRequest.setAdsKey(sessionId);
        }
    }

    /**
     * Stores the refreshed entry of a stored ad (new expiry and scraped fields).
     */
    public void deleteAd(AdEntry entry) {
        adRequest.updateAd(entry);
    }

    /**
     * A scraped tile is stored and passed on to the chat screens; a null tile is dropped.
     */
    public void handleScrapedTile(TileModel model, DataListBean dataListBean) {
        if (model == null) {
            return;
        }
        adRequest.insertTile(model, true);
        EventBus.getDefault().post(new AppEvent(model, AppEvent.AppEventType.PROCESS_SCRAPPED_MC));
    }

    /**
     * The providers of a magic card are scraped through the view's web views; a flight tile gets
     * its price the same way.
     */
    private void processTiles(DataListBean bean) {
        if (view == null) {
            return;
        }
        List<JsonObject> providers = bean.getProviders();
        if (providers != null) {
            for (JsonObject provider : providers) {
                if (provider != null && provider.has("provider")) {
                    view.onOpenWebView(bean, provider);
                }
            }
        }
        List results = bean.getResults();
        if (results != null) {
            for (Object result : results) {
                if (result instanceof TileModel && "flightTickets".equals(((TileModel) result).getSource())
                        && ((TileModel) result).getUpdateJson() != null) {
                    try {
                        JsonObject source = JsonParser.parseString(((TileModel) result).getUpdateJson()).getAsJsonObject();
                        view.onFlightTileReady((TileModel) result, source);
                    } catch (Exception e) {
                        Logger.logException("MessengerPresenter", "Bad flight tile source", e);
                    }
                }
            }
        }
    }

    public void openUrl(String url) {
        if (view != null && url != null) {
            view.openBrowser(null, Uri.parse(url), false, false, false);
        }
    }

    /**
     * inApp opens the link in the app's browser with the title; otherwise it goes to a custom tab.
     */
    public void openUrlWithSource(String title, String link, boolean inApp) {
        if (view != null && link != null) {
            view.openBrowser(title, Uri.parse(link), !inApp, false, false);
        }
    }

    public void openUriInBrowser(Uri uri, boolean inApp) {
        if (view != null && uri != null) {
            view.openBrowser(null, uri, !inApp, false, false);
        }
    }

    // ----------------------------------------------------------------------------- events

    @Override
    public void onActivityEvent(AppEvent event) {
        onEvent(event);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final AppEvent event) {
        if (view == null || event == null || event.getType() == null) {
            return;
        }
        Object payload = event.getPayload();
        switch (event.getType()) {
            case UPDATE_MESSENGER_VIEW:
            case UPDATE_OR_ADD_THREAD:
            case NOTIFY_CHAT_INCOMING_MESSAGE:
                if (payload instanceof ThreadModel) {
                    boolean onTop = putThread((ThreadModel) payload);
                    view.onThreadsChanged();
                    if (onTop) {
                        view.scrollToTop();
                    }
                } else {
                    sortThreads();
                    view.onThreadsChanged();
                }
                break;
            case DELETE_THREAD:
                if (payload instanceof ThreadModel) {
                    removeThread((ThreadModel) payload);
                    view.onThreadsChanged();
                }
                break;
            case SORT_THREADS_AND_UPDATE:
            case UPDATE_GROUP_STATUS:
            case READ_RECEIPT:
                sortThreads();
                view.onThreadsChanged();
                break;
            case CONTACTS_UPDATED:
            case UPDATE_BLOCKED_STATUS:
            case MARKED_AS_SPAM_FROM_MESSAGE_RECEIVER:
            case DEFAULT_SMS_HANDLER_CHANGED:
                loadThreads();
                break;
            case APP_TEXT_SIZE_LEVEL_CHANGED:
                view.onThreadsChanged();
                break;
            case APP_BROUGHT_TO_FOREGROUND:
                view.onAppForeground();
                break;
            case INTERNET_CONNECTION_AVAILABLE:
                view.onAdManagerUpdate();
                break;
            case UPDATE_ADS:
                subscribeAds();
                break;
            case ADMOB_CLICKED:
                view.onAdTypeSelected(payload != null ? payload.toString() : null, AdConfig.AdProvider.ADMOB);
                break;
            case ADX_CLICKED:
                view.onAdTypeSelected(payload != null ? payload.toString() : null, AdConfig.AdProvider.ADX);
                break;
            case OPEN_BROWSER:
                if (payload instanceof Uri) {
                    openUriInBrowser((Uri) payload, true);
                } else if (payload != null) {
                    openUriInBrowser(Uri.parse(payload.toString()), true);
                }
                break;
            case MC_ON_NEXT:
                if (payload instanceof DataListBean) {
                    processTiles((DataListBean) payload);
                }
                break;
            case DARK_MODE_CHANGED:
            case UPDATE_SETTINGS:
                view.onNightModeChanged();
                break;
            case QUIT_APP:
                view.finish();
                break;
            default:
                break;
        }
    }

    // ----------------------------------------------------------------------------- side menu

    /**
     * A menu row was chosen.
     */
    @Override
    public void setStatus(int itemId) {
        if (view != null) {
            view.onOptionSelected(itemId);
        }
    }

    /**
     * The badge of a menu row: unread messages for the status row, threads with failed messages
     * for the urgent row, none for the others.
     */
    @Override
    public int getStatus(int itemId) {
        if (itemId == R.id.bottom_status) {
            return messagesDataSource.getUnreadCount(MessagesDataSource.CHATS_BOX);
        }
        if (itemId == R.id.bottom_urgent && view != null) {
            int failedThreads = 0;
            for (ThreadModel thread : messagesDataSource.getThreads(MessagesDataSource.CHATS_BOX)) {
                int[] failed = thread.getFailedIds(view);
                if (failed != null && failed.length > 0) {
                    failedThreads++;
                }
            }
            return failedThreads;
        }
        return 0;
    }

    @Override
    public void reset() {
        if (view != null) {
            view.refreshMenu();
        }
    }

    /**
     * After delay, force reads the threads again; otherwise the list is only redrawn.
     */
    @Override
    public void scheduleUpdate(boolean force, long delay) {
        mainHandler.postDelayed(() -> {
            if (force) {
                loadThreads();
            } else if (view != null) {
                view.onThreadsChanged();
            }
        }, delay);
    }

    @Override
    public void setEnabled(boolean value) {
        if (view != null) {
            view.setListEnabled(value);
        }
    }

    /**
     * The box this presenter shows.
     */
    @Override
    public int getValue() {
        return box;
    }

    @Override
    public void setValue(int value) {
        box = value;
        if (view != null) {
            view.onThreadsChanged();
        }
    }

    @Override
    public int getNightMode() {
        return view != null ? SharedPreferenceManagerBase.getInstance(view).getNotificationMode() : -1;
    }

    /**
     * The on state of the menu's switch rows: notifications and the premium row.
     */
    @Override
    public boolean isItemEnabled(int itemId) {
        if (view == null) {
            return false;
        }
        if (itemId == R.id.bottom_notifications) {
            return NotificationManagerCompat.from(view).areNotificationsEnabled();
        }
        if (itemId == R.id.bottom_premium_full) {
            InAppSubModel subscription = view.subscriptionHolder.get();
            return subscription != null
                    && subscription.getPurchasedStatus() == InAppSubModel.PurchaseStatus.PURCHASED;
        }
        return false;
    }

    @Override
    public void setNightModeUntil(boolean nightMode, long until) {
        if (view == null) {
            return;
        }
        SharedPreferenceManagerBase.getInstance(view).saveDarkMode(nightMode, until);
        SunTimes.darkMode = nightMode;
        SunTimes.darkModeUntil = until;
        view.onNightModeChanged();
    }

    /**
     * In the automatic mode the switch overrides the sun times until the next change (night until
     * sunrise, day until sunset); otherwise it turns the night mode on (2) or off (1).
     */
    @Override
    public void onNightModeToggled(boolean on) {
        if (view == null) {
            return;
        }
        SharedPreferenceManager preferences = SharedPreferenceManagerBase.getInstance(view);
        int mode = preferences.getNotificationMode();
        if (mode == 0 || mode == 3) {
            SunTimes sunTimes = SunTimes.getInstance(view);
            long until = on ? sunTimes.getSunrise(false) : sunTimes.getSunset(false);
            if (until <= System.currentTimeMillis()) {
                until += 24L * 60L * 60L * 1000L;
            }
            setNightModeUntil(on, until);
        } else {
            preferences.setNotificationMode(on ? 2 : 1);
            view.onNightModeChanged();
        }
    }

    /**
     * Hands on the single list an ad request answers with.
     */
    private abstract static class ListObserver implements Observer {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(Object item) {
            if (item instanceof List) {
                onList((List) item);
            }
        }

        @Override
        public void onError(Throwable e) {
            Logger.logDebug("MessengerPresenter", "Ads: " + e.getMessage());
        }

        @Override
        public void onComplete() {
        }

        abstract void onList(List list);
    }
}
