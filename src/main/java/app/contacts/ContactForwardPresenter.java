/*
 * Drives a contact screen used to forward shared text or messages, schedule a send, and block or
 * unblock contacts. Loads and searches report through searchObserver, which replaces the contacts
 * list that row binding and clicks index by position. Sends and forwards report through
 * forwardObserver, which reads sendingScheduled: forwardContacts sets it to false and scheduleSend
 * sets it to true. Selected phone numbers live in auxiliaryStore, while contacts toggled in
 * multi-select mode live in selectedContacts. init must run first, and release unregisters, drops
 * the view and listener and disposes pending subscriptions.
 */
package app.contacts;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.ads.Presenter;
import attachments.AttachmentPresenter;
import app.block.BlockPresenter;
import presentation.chat.BaseChatPresenter;
import app.core.StringUtils;
import event.AppEvent;
import app.location.SharingShortcutsManager;
import app.messaging.AppServices;
import messaging.model.MessageContent;
import text.TextLimits;
import app.utils.Logger;

import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.EmojiModel;
import com.prirara.chat.sms.domain.entities.models.ScheduleModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.presentation.core.BaseActivityView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

/**
 * auxiliaryStore, draftStore, dataSource, currentThread, predictedEmojis and isDelayedPending are
 * used here without being declared in this class, so they come from BaseChatPresenter or above.
 */
public class ContactForwardPresenter extends BaseChatPresenter implements Presenter {

    /**
     * Rows of the contact list, holding ContactModel items. Each searchObserver emission clears
     * and refills it, so positions given to bindContactRow, openContactCard and onContactClicked
     * refer to the latest emission.
     */
    public ArrayList contacts = new ArrayList();

    /**
     * Null before init and after release. The observers and some methods check it, but
     * toContactArray, onSearchChanged, onPhoneEntered and others call it directly, so they need
     * init to have run.
     */
    private ForwardView view2;

    /**
     * Contacts toggled in multi-select mode by onContactClicked. It feeds updateMultiSelect,
     * hasSelection, unblockSelected and the avatar choice in bindContact, while getSelectedCount
     * counts auxiliaryStore numbers instead.
     */
    private ArrayList selectedContacts = new ArrayList();

    /**
     * One observer serves every send and forward, including each per-contact send in the
     * forwardContacts loop, so each new subscription overwrites blockedDisposable and startTime.
     */
    public Observer forwardObserver = new Observer<ThreadModel>() {

        long startTime;

        public void onSubscribe(Disposable disposable) {
            blockedDisposable = disposable;
            // Immediate sends close the panel at once and start the clock for the 500 ms minimum
            // in onComplete; scheduled sends leave the panel open.
            if(!sendingScheduled) {
                startTime = System.currentTimeMillis();
                view2.dismissPanel();
            }
        }

        public void onNext(ThreadModel thread) {
            // Null emissions are skipped. For a thread, the in-app flag is set before the thread
            // is posted, so receivers of the event see it, and then its sharing shortcut moves to
            // the top.
            if(thread != null) {
                thread.setInAppEvent(true);
                StringUtils.postStatusEvent(new AppEvent(thread,
                        AppEvent.AppEventType.UPDATE_OR_ADD_THREAD));
                SharingShortcutsManager.moveThreadToTop(AndroidApplicationBase.getContext(), thread);
            }
        }

        public void onError(Throwable throwable) {
            if(view2 == null) {
                return;
            }

            // Only a message equal to empty_attached_medias adds the media-failure string; any
            // other error only resets the screen below.
            if(throwable.getMessage() != null) {
                if(throwable.getMessage().equals("empty_attached_medias")) {
                    view2.setUnreadCount(R.string.error_medias_failed);
                }
            }

            // A failed scheduled send turns loading off, while a failed immediate send restores
            // the empty state.
            if(sendingScheduled) {
                view2.setLoading2(false);
            } else {
                view2.showEmptyState();
            }
        }

        // Runs after the delay set in onComplete and checks view2 again, because release may have
        // cleared it during the wait.
        private void refreshAfterDelay() {
            if(view2 != null) {
                view2.showEmptyState();
                view2.updateTitle();
            }
        }

        public void onComplete() {
            if(view2 == null) {
                return;
            }
            if(sendingScheduled) {
                view2.setLoading2(true);
            } else {
                // Holds the refresh until at least 500 ms after onSubscribe. Completion after 120
                // ms gives a 380 ms delay, and completion after 700 ms gives -200, which Math.max
                // turns into 0.
                long elapsed = System.currentTimeMillis() - startTime;
                view2.runDelayed(this::refreshAfterDelay, Math.max(0L, 500L - elapsed));
            }
        }
    };

    /**
     * Registered on in init and unregistered in release, which then sets this field to null.
     */
    private EventBus eventBus = EventBus.getDefault();

    /**
     * Both disposables start out empty and not yet disposed, so the isDisposed checks in search
     * and release work before any subscription; the observers replace them in onSubscribe.
     */
    private Disposable blockedDisposable = Disposables.empty();

    private Disposable searchDisposable = Disposables.empty();

    /**
     * Whether this is null picks the pick-mode branch in onContactClicked and sets the draft
     * indicator in bindContact.
     */
    private String draftText;

    private SelectionListener selectionListener;

    /**
     * Set by init. pickMode also stops searchObserver from offering the query as an unsaved
     * contact.
     */
    private boolean pickMode = false;
    private boolean multiSelectMode;
    private boolean autoSelect;
    private Date scheduledDate;
    private boolean singleShare;
    /**
     * True after scheduleSend and false after forwardContacts; forwardObserver is the only reader.
     */
    private boolean sendingScheduled;
    /**
     * The last trimmed query passed to search, or null before any search; searchObserver reads it.
     */
    private String searchQuery;

    /**
     * Filled by loadSharedMessages and read by forwardContacts; onSendModeChanged also sets
     * sendAsMms.
     */
    private String sharedText;
    private boolean sendAsMms;
    private boolean hasNonTextMessages;
    private List sharedMessages;

    /**
     * Shared by full loads, searches, the blocked-contact load and select-all, so whichever result
     * arrives replaces the rows.
     */
    private Observer searchObserver = new Observer<ArrayList>() {
        @Override
        public void onSubscribe(Disposable d) {
            // Stored so the next search can cancel this one and so onComplete and release can
            // dispose it.
            ContactForwardPresenter.this.searchDisposable = d;

        }

        @Override
        public void onError(Throwable e) {
            ContactForwardPresenter.this.view2.onError();

        }

        @Override
        public void onComplete() {
            if(!searchDisposable.isDisposed()) {
                searchDisposable.dispose();
            }
            if(view2 != null)
                ContactForwardPresenter.this.view2.hideProgress2();

            if(ContactForwardPresenter.this.selectionListener != null) {
                ContactForwardPresenter.this.selectionListener.refresh();
            }

        }

        @Override
        public void onNext(ArrayList contactModels) {
            // Each emission replaces the previous rows rather than adding to them.
            ContactForwardPresenter.this.contacts.clear();

            if(!pickMode) {
                // Outside pick mode, a query of an optional plus and 4 to 13 digits becomes an
                // unsaved contact at the top, named by getUnsavedContactName. For example,
                // +4915123 (7 digits) qualifies, while 123 (3 digits) and 12ab do not. contains
                // relies on ContactModel equality, so a match already in the results is not added
                // twice.
                if(searchQuery != null) {
                    //We only add search query as a contact if its a phone number.
                    if(searchQuery.matches("^[+]?[0-9]{4,13}$")) {
                        ContactModel contact = new ContactModel();
                        contact.setDisplayName(auxiliaryStore.getUnsavedContactName());
                        contact.setPhoneNumber(searchQuery);
                        contact.setUnsaved(true);
                        if(!contactModels.contains(contact)) {
                            // Inserted into the emitted list itself, before it is copied into
                            // contacts.
                            contactModels.add(0, contact);
                        }
                    }
                }
            }

            contacts.addAll(contactModels);

            // In multi-select mode the send button follows whether this emission has rows,
            // counting any added unsaved contact.
            if(multiSelectMode && view2 != null) {
                if(contactModels.size() == 0) {
                    view2.hideSendButton2();
                } else {
                    view2.showSendButton();
                }
            }
        }

    };


    /**
     * view2 stays null until init.
     */
    public ContactForwardPresenter(AttachmentPresenter auxiliaryStore, BlockPresenter draftStore, MessagesDataSource dataSource) {
        this.auxiliaryStore = auxiliaryStore;
        this.draftStore = draftStore;
        this.dataSource = dataSource;
    }

    public void setDraftText(String text) {
        this.draftText = text;
    }

    /**
     * Used by handleSearchPick to select the first remaining number with a refresh callback;
     * sendNow passes no callback.
     */
    public void sendAndThen(String text, Runnable action) {
        auxiliaryStore.selectNumber(text, action);
    }

    /**
     * Appends the row's lookup key to CONTENT_VCARD_URI.
     */
    public void openContactCard(int position) {
        ContactModel contact = (ContactModel) contacts.get(position);

        Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, contact.getLookupKey());
        view2.showVCard(lookupUri.toString());
    }

    /**
     * Copies the numbers held by auxiliaryStore into a String array of matching size, so toArray
     * fills it in place; an empty store gives an empty array.
     */
    public String[] getSelectedNames() {
        List selectedNumbers = auxiliaryStore.getNumbers();
        String[] selectedNames = new String[selectedNumbers.size()];

        selectedNumbers.toArray(selectedNames);

        return selectedNames;
    }

    /**
     * True only from two selected contacts up; a single selection gives false.
     */
    public void updateMultiSelect() {
        if(view2 != null) {
            view2.setMultiSelect(selectedContacts.size() > 1);
        }
    }

    /**
     * Blocked contacts arrive through searchObserver, so they replace the current rows.
     */
    public void loadBlockedContacts() {
        auxiliaryStore.loadBlockedContacts(searchObserver, dataSource.getBlockedContacts());
    }



    /**
     * Does nothing once release has cleared view2.
     */
    public void refreshState() {
        if(view2 != null) {
            view2.runOnUiThread(this::updateViewState2);
        }
    }

    private void updateViewState2() {
        if(selectionListener != null) {
            selectionListener.refresh();
        }

        if(view2 != null) {
            // The button follows the numbers in auxiliaryStore, not selectedContacts.
            if(auxiliaryStore.getNumbers().size() > 0) {
                view2.showSendButton();
            } else {
                view2.hideSendButton2();
            }
        }
    }



    /**
     * Must run before most other methods, since it sets view2. greenrobot EventBus rejects a
     * second registration of the same subscriber, so each init pairs with one release.
     */
    public void init(ForwardView view, SelectionListener listener, boolean pickMode, boolean multiSelectMode, boolean autoSelect, boolean singleShare, Date scheduledDate) {
        this.view2 = view;
        this.selectionListener = listener;
        this.pickMode = pickMode;
        this.multiSelectMode = multiSelectMode;
        this.autoSelect = autoSelect;
        this.scheduledDate = scheduledDate;
        this.singleShare = singleShare;
        this.eventBus.register(this);
    }

    /**
     * Unblocks the multi-select choices. On completion the selection count is refreshed, the send
     * button is hidden when no rows remain and UPDATE_BLOCKED_STATUS is posted. An error only
     * hides the button when the list is empty and refreshes the listener.
     */
    public void unblockSelected() {
        auxiliaryStore.unblockContacts(selectedContacts, new Observer<ContactModel>() {
            public void onSubscribe(Disposable disposable) {
            }

            public void onNext(ContactModel contact) {
                contacts.remove(contact);
                selectedContacts.remove(contact);
                // Removal from the blocked collection is by phone number, not by the model.
                dataSource.getBlockedContacts().remove(contact.getPhoneNumber());
            }

            public void onError(Throwable throwable) {
                if(contacts.size() == 0) {
                    ForwardView viewContactsActivity = view2;
                    if(viewContactsActivity != null) {
                        viewContactsActivity.hideSendButton2();
                    }
                }
                SelectionListener selectionListener = ContactForwardPresenter.this.selectionListener;
                if(selectionListener != null) {
                    selectionListener.refresh();
                }
            }

            public void onComplete() {
                ForwardView viewContactsActivity = view2;
                if(viewContactsActivity != null) {
                    viewContactsActivity.refreshSelectionCount();
                    if(contacts.size() == 0) {
                        viewContactsActivity.hideSendButton2();
                    }
                }
                SelectionListener selectionListener = ContactForwardPresenter.this.selectionListener;
                if(selectionListener != null) {
                    selectionListener.refresh();
                }
                StringUtils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.UPDATE_BLOCKED_STATUS));
            }
        });
    }

    /**
     * Unregisters before nulling eventBus, because unregister needs the reference. Afterwards,
     * observer callbacks that check view2 return early.
     */
    public void release() {
        eventBus.unregister(this);
        view2 = null;
        selectionListener = null;
        eventBus = null;

        // Disposing the pending search and send stops their remaining callbacks.
        if(!searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        if(!blockedDisposable.isDisposed()) {
            blockedDisposable.dispose();
        }
    }

    public void sendToNumber(String number, String smsBody, Runnable onComplete) {
        auxiliaryStore.sendToNumber(number, smsBody, onComplete);
    }


    public String getSelectedNumber() {
        return auxiliaryStore.getSelectedNumber();
    }



    /**
     * A null query shows the empty state without searching. Any other query is trimmed first, so a
     * query of only spaces becomes empty and loads the full list.
     */
    public void onSearchChanged(String query) {
        if (query == null) {
            view2.showEmptyState2();
        } else {
            this.search(query.trim());
        }

    }





    /**
     * Passes the entered number, reduced by stripToDigits, to the view as a hint
     * when it looks like a phone number.
     *
     * @param phoneNumber the number
     */
    public void onPhoneEntered(String phoneNumber) {
        // A hint needs only 3 digits, one fewer than searchObserver needs to offer an unsaved row,
        // so 555 shows a hint but is not offered as a contact.
        phoneNumber = StringUtils.stripToDigits(phoneNumber);
        if (phoneNumber.matches("^[+]?[0-9]{3,13}$")) {
            view2.setHint(phoneNumber);
        }


    }

    public void verifyNumber(String number, Runnable onComplete) {
        auxiliaryStore.verifyNumber(number, onComplete);
    }

    private void search(String query) {
        // Cancels the running search so its late results cannot replace rows for the new query.
        // The query is stored before the request because searchObserver reads it, and an empty
        // query loads all contacts.
        Disposable serviceDisposable = searchDisposable;
        if (serviceDisposable != null && !serviceDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        searchQuery = query;
        if (query.isEmpty()) {
            auxiliaryStore.loadContacts(searchObserver);
        } else {
            auxiliaryStore.searchContacts(query, searchObserver);
        }
    }
    /**
     * Adds the contact to the selection unless it is already in the given list.
     *
     * @param contacts current set of contacts
     * @param contact the new one
     *
     * @return true if the contact was added
     */
    public boolean selectContact(List contacts, ContactModel contact) {
        // Without a view, false is returned and nothing is added. A list that
        // StringUtils.isEmptyList judges empty accepts the contact. Otherwise indexOf uses
        // ContactModel equality, and a contact already present makes the view show the duplicate
        // notice.
        if(view2 == null) {
            return false;
        }

        if(StringUtils.isEmptyList(contacts)) {
            view2.addSelectedContact(contact);
            return true;
        }

        if(contacts.indexOf(contact) == -1) {
            view2.addSelectedContact(contact);
            return true;
        } else {
            view2.showDuplicateContact(contact);
            return false;
        }
    }

    @Override
    protected void displayMessages(ArrayList messages, boolean scroll, boolean mcCache) {
        // Instead of drawing messages, packs them with the reload and forceReload flags into a map
        // and posts it as a LOAD_MC event; the phone key is added only when currentThread is set.
        Map mcMap = new HashMap<>();
        mcMap.put("messages", messages);
        mcMap.put("reload", scroll);
        mcMap.put("forceReload", mcCache);

        if(currentThread != null) {
            mcMap.put("phone", currentThread.getPhoneNumber());
        }

        StringUtils.postStatusEvent(new AppEvent(mcMap, AppEvent.AppEventType.LOAD_MC));
    }

    @Override
    protected void showEmptyState() {
        if(view2 == null) {
            return;
        }

        // Clearing first keeps the list at exactly six entries, so indexes 0 to 5 below exist.
        // isDelayedPending false hides the suggestions, and true shows all six in order.
        predictedEmojis.clear();

        EmojiModel model = new EmojiModel();
        model.emoji = "👋";
        predictedEmojis.add(model);

        model = new EmojiModel();
        model.emoji = "👍";
        predictedEmojis.add(model);

        model = new EmojiModel();
        model.emoji = "😊";
        predictedEmojis.add(model);

        model = new EmojiModel();
        //Red heart.
        model.emoji = "❤";
        predictedEmojis.add(model);

        model = new EmojiModel();
        model.emoji = "🙋";
        predictedEmojis.add(model);

        model = new EmojiModel();
        //Man raising hand
        model.emoji = "\ud83d\ude4b\u200d\u2642\ufe0f\u200d";
        predictedEmojis.add(model);

        if(!isDelayedPending) {
            view2.hideEmojiSuggestions();
        } else {
            view2.setEmojiSuggestions(((EmojiModel) predictedEmojis.get(0)).emoji,
                    ((EmojiModel) predictedEmojis.get(1)).emoji,
                    ((EmojiModel) predictedEmojis.get(2)).emoji,
                    ((EmojiModel) predictedEmojis.get(3)).emoji,
                    ((EmojiModel) predictedEmojis.get(4)).emoji,
                    ((EmojiModel) predictedEmojis.get(5)).emoji);
        }
    }

    /**
     * Forwards the shared text or messages to the contacts.
     *
     * @param selectedContacts the contacts to send to
     */
    public void forwardContacts(List selectedContacts) {
        // Returns without sending only when the shared text is null or blank and there are no
        // shared messages.
        boolean noMessages = sharedMessages == null || sharedMessages.size() == 0;
        if(StringUtils.isNullOrBlank(sharedText) && noMessages) {
            // Nothing to send, return
            return;
        }

        // Marks an immediate send, so forwardObserver dismisses the panel and applies the 500 ms
        // minimum.
        sendingScheduled = false;

        // Null for an empty selection, after the view shows the no-contacts message.
        ContactModel[] builtContacts = toContactArray(selectedContacts);

        if(builtContacts != null && builtContacts.length > 0) {
            // Text is sent when there are no shared messages or MMS was chosen, and only if the
            // text is non-empty. Otherwise all shared messages are forwarded in one call to every
            // contact.
            if(noMessages || sendAsMms) {
                if(sharedText != null && !sharedText.isEmpty()) {
                    for(ContactModel contact : builtContacts) {
                        // Each contact gets its own send, starting with a cache lookup by its
                        // phone number.
                        ThreadModel fromCache = (ThreadModel) AppServices.getInstance().getCache().get(contact.getPhoneNumber());
                        if(fromCache != null) {
                            // Fetch a fresh version of the thread from the data source
                            ThreadModel fromDataSource = dataSource.getThread(fromCache.getThreadId(), fromCache.getInboxType());
                            if(fromDataSource == null) {
                                // Fall back to the cached thread
                                Logger.logInfo("ContactsPresenter", "Thread from data source is null and can't be used in forward");
                                fromDataSource = fromCache;
                            }

                            ContactModel[] threadContacts = toContactArray(fromDataSource.getContacts());
                            // A cached thread sends to all of that thread's contacts, as a group
                            // message when its count is above zero: 3 gives true, 0 gives false.
                            long groupMessageCount = fromDataSource.getGroupMessagesCount();
                            boolean asGroupMessage = groupMessageCount > 0;
                            draftStore.sendMessages(forwardObserver, fromDataSource, BlockPresenter.SendType.SEND_MULTIPLE_SMS, null, threadContacts, sharedText, asGroupMessage, true);
                        } else {
                            // No cached thread for this number, send through a new thread
                            ThreadModel temporaryThread = new ThreadModel(-1);
                            // Here the last flag is false, unlike the cached path, which passes
                            // true, and the send is never grouped.
                            draftStore.sendMessages(forwardObserver, temporaryThread, BlockPresenter.SendType.SEND_MULTIPLE_SMS, null, new ContactModel[]{contact}, sharedText, false, false);
                        }
                    }
                }
            } else {
                draftStore.forwardMessages(forwardObserver, BlockPresenter.SendType.FORWARD_MULTIPLE_OR_GROUP_MMS, builtContacts, sharedMessages);
            }
        }
    }

    /**
     * Classifies the shared content for sending and for the hint, which shows while doesNotExceed
     * or isTextPlain is true. No messages keeps both true. One text/plain item within
     * TextLimits.getMaxLength sets sendAsMms and keeps doesNotExceed. One over the limit, or
     * several text items, clears both. A non-text item first ends the loop with isTextPlain still
     * true, so the hint shows, but text followed by non-text shows none.
     */
    public void loadSharedMessages() {
        sharedText = auxiliaryStore.getSharedText();
        sharedMessages = auxiliaryStore.getSharedMessages();
        // sendAsMms is not reset here, so it keeps its value when several text items are shared.
        hasNonTextMessages = false;

        boolean isTextPlain = true;
        boolean doesNotExceed = true;
        if(sharedMessages != null) {
            Iterator iterator = sharedMessages.iterator();
            while(iterator.hasNext()) {
                MessageContent content = (MessageContent) iterator.next();
                if(content.getMimeType().equals("text/plain")) {
                    isTextPlain = false;
                    if(sharedMessages.size() == 1) {
                        sendAsMms = true;
                        if(content.getContent().length() > TextLimits.getMaxLength()) {
                            doesNotExceed = false;
                        }
                    } else {
                        doesNotExceed = false;
                    }
                } else {
                    // Clears sendAsMms, so forwardContacts takes the forwarding path, and ends the
                    // scan.
                    sendAsMms = false;
                    hasNonTextMessages = true;
                    doesNotExceed = false;
                    break;
                }
            }
        }

        if(view2 != null) {
            if(doesNotExceed || isTextPlain) {
                view2.showForwardHint();
            }
        }
    }

    /**
     * Send messages to the contacts.
     *
     * @param messageBody the message to send
     * @param selectedContacts the contacts to send to
     */
    public void scheduleSend(String messageBody, List selectedContacts) {
        // Marks a scheduled send, so forwardObserver leaves the panel open and drives the loading
        // indicator.
        sendingScheduled = true;

        ContactModel[] builtContacts = toContactArray(selectedContacts);

        if (builtContacts != null) {
            ScheduleModel scheduleModel = null;
            // A null schedule is passed when init received no date.
            if(this.scheduledDate != null) {
                scheduleModel = new ScheduleModel(this.scheduledDate, -1);
            }
            draftStore.sendMessages(forwardObserver, new ThreadModel(-1), BlockPresenter.SendType.SEND_MULTIPLE_SMS, scheduleModel,
                    builtContacts, messageBody, false, false);
        }
    }

    /**
     * Runs once auxiliaryStore.removeNumber has finished for query, so getSelectedNames no longer
     * sees it. With no numbers left, refreshing stops and the view refreshes at once. Otherwise
     * the refresh waits for the selection callback.
     */
    private void handleSearchPick(String query) {
        // Clear the selected number if it was the one removed
        if(auxiliaryStore.getSelectedNumber().equals(query)) {
            auxiliaryStore.selectNumber("", null);
        }

        String[] selectedNumbers = getSelectedNames();
        if(selectedNumbers.length == 0) {
            setRefreshing(false);
            view2.runOnUiThread(this::refreshState);

        } else {
            // Select the first remaining number
            sendAndThen(selectedNumbers[0], this::scheduleRefresh);

        }
    }

    public void setRefreshing(boolean refreshing) {
        auxiliaryStore.setRefreshing(refreshing);
    }

    private void scheduleRefresh() {
        view2.runOnUiThread(this::refreshState);
    }

    @Override
    public BaseActivityView getView() {
        return this.view2;
    }

    public int getContactCount() {
        return contacts.size();
    }

    /** The rows of the contact list. */
    @Override
    public int getCount() {
        return contacts.size();
    }


    /**
     * Counts numbers in auxiliaryStore, while hasSelection counts selectedContacts, a separate
     * collection.
     */
    public int getSelectedCount() {
        return auxiliaryStore.getNumbers().size();
    }

    public boolean hasSelection() {
        return selectedContacts.size() > 0;
    }

    public void onSendModeChanged(boolean isSms) {
        // sendAsMms is the inverse of isSms and picks the branch in forwardContacts. Choosing MMS
        // shows MMS mode only when loadSharedMessages found a non-text item and SMS mode
        // otherwise.
        sendAsMms = !isSms;
        if(sendAsMms) {
            if(hasNonTextMessages) {
                view2.showMmsMode();
            } else {
                view2.showSmsMode();
            }
        } else {
            view2.hideSelectAll();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent event) {
        // Runs on the main thread. The superclass sees every event first, and this class adds only
        // the QUIT_APP loading state.
        super.onEvent(event);
        switch(event.getType()) {
            case QUIT_APP:
                if(view2 != null) {
                    view2.showLoading();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Convert from List to array
     */
    private ContactModel[] toContactArray(List contacts) {
        // An empty list shows the no-contacts message and returns null, which callers check.
        // Otherwise the array is sized to match and filled in place. This needs view2 set.
        ContactModel[] contactArr;
        if(contacts.size() == 0) {
            view2.showNoContactsMessage();
            contactArr = null;
        } else {
            contactArr = new ContactModel[contacts.size()];
            contacts.toArray(contactArr);
        }

        return contactArr;
    }

    public void bindItemRow(ForwardItemView view2, int position) {

        // Rows here are the numbers in auxiliaryStore, not contacts. The parameter view2 hides the
        // field, so each call below goes to the row. The name is trimmed and the number is not,
        // and the check compares the untrimmed number with the selected one.
        List selectedNumbers = auxiliaryStore.getNumbers();
        view2.setName(((String) selectedNumbers.get(position)).trim());
        view2.setNumber((String) selectedNumbers.get(position));
        if(((String) selectedNumbers.get(position)).equals(auxiliaryStore.getSelectedNumber())) {
            view2.setChecked(true);
        } else {
            view2.setChecked(false);
        }
    }

    /**
     * Passes notQuery false, so the selected marker hides and the draft indicator follows
     * draftText.
     */
    public void bindContactRow(ContactRowView view, int position) {
        final ContactModel contact = (ContactModel) this.contacts.get(position);
        bindContact(view, position, contact, false);
    }

    public void bindContact(ContactRowView view, int position, ContactModel contact, boolean notQuery) {

        // TextUtils.isEmpty treats null like an empty name, so the phone number stands in and the
        // subtitle hides.
        if (TextUtils.isEmpty(contact.getDisplayName())) {
            view.setDisplayName(contact.getPhoneNumber());
            view.hideSubtitle();
        } else {
            view.setDisplayName(contact.getDisplayName());
            view.setContactInfo(contact);
        }

        String letter = contact.getSenderFirstLetter();


        if(notQuery) {
            view.showSelected();
        } else {
            view.hideSelected();
            view.setDraftVisible(draftText != null);
        }

        // The avatar shows for a contact the view reports unsaved outside multi-select, for
        // notQuery, or for an unselected contact in multi-select. For example, a selected contact
        // in multi-select, or a saved one outside it, hides its avatar.
        if ((!view2.isContactSaved(contact) && !multiSelectMode) || notQuery || (multiSelectMode && !selectedContacts.contains(contact))) {
            view.setAvatar(contact.getContactUri(), letter, contact.getColorResId(-1));
        } else {
            view.hideAvatar();
        }
    }

    public void toggleSelectAll(boolean active) {
        // Turning select-all on flags it and reloads all contacts through searchObserver; turning
        // it off asks the view for a dialog instead.
        if(active) {
            auxiliaryStore.setSelectAll(true);
            auxiliaryStore.loadContacts(searchObserver);
        } else {
            view2.showSelectionDialog();
        }
    }

    public void blockContacts(List selectedContacts) {
        // The outcome is cast to Boolean; only true hides progress and posts
        // UPDATE_BLOCKED_STATUS, and false changes nothing.
        auxiliaryStore.blockContacts(selectedContacts, blocked -> handleBlockResult((Boolean) blocked));
    }

    private void handleBlockResult(Boolean blocked) {
        if(blocked) {
            if(view2 != null) {
                view2.hideProgress();
            }
            StringUtils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.UPDATE_BLOCKED_STATUS));
        }
    }

    public void searchContacts(String query) {
        // Removes query from the stored numbers, then runs handleSearchPick when removal
        // completes.
        auxiliaryStore.removeNumber(query, () -> handleSearchPick(query));
    }

    public void prefillNumber(String query) {
        view2.showPrefilledNumber(query);
    }

    public void onContactsUpdated(List contacts) {
        // Replaces the stored numbers, then shows the empty state for an empty list and the list
        // otherwise.
        auxiliaryStore.setNumbers(contacts);

        if(view2 != null) {

            if(contacts.size() == 0) {
                view2.showEmptyState2();
            } else {
                view2.showContactList();
            }
        }
    }

    public void onContactClicked(int position) {
        // Multi-select toggles the contact in selectedContacts by equality and notifies the view
        // and listener. Outside pick mode, more than one alternative number goes to openContact
        // and anything else to openContact2. Pick mode shows the vCard when there is no draft and
        // picks the phone number when there is one.
        if(multiSelectMode) {
            ContactModel contact = (ContactModel)this.contacts.get(position);
            ArrayList list = this.selectedContacts;
            if(list.contains(contact)) {
                list.remove(contact);
            } else {
                list.add(contact);
            }
            if(view2 != null) {
                view2.refreshSelectionCount();
            }

            if(selectionListener != null) {
                selectionListener.onItemToggled(position);
            }
        } else if(!pickMode) {

            ContactModel contact = (ContactModel) this.contacts.get(position);
            if(contact.getAlternativePhoneNumbers() != null && contact.getAlternativePhoneNumbers().size() > 1) {
                view2.openContact(contact);
            } else {
                view2.openContact2(contact);
            }
        } else if(draftText == null) {

            ContactModel contact = (ContactModel) this.contacts.get(position);
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, contact.getLookupKey());
            view2.showVCard(lookupUri.toString());
        } else {

            ContactModel contact = (ContactModel) this.contacts.get(position);
            view2.pickPhoneNumber(contact.getPhoneNumber());
        }
    }

    public void sendNow(String text) {
        sendAndThen(text, null);
    }

}
