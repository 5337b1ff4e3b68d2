package com.prirara.chat.sms.domain.entities;

import io.reactivex.Observer;
import io.reactivex.Single;

import app.dao.mixeddb.RcsGroupDao;
import app.dao.mixeddb.PreviewEntryDao;
import app.dao.mixeddb.SpamEntryDao;
import app.dao.mixeddb.SpamFilterDao;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import callbacks2.Consumer2;

import verification.UpdateManager;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.prirara.chat.sms.data.threadrepository.BaseThreadRepository;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.MmsModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.RcsGroup;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.SpamEntry;
import com.prirara.chat.sms.presentation.messenger.ChatActivityState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.analytics.GlideAccess;

import app.core.DataInitializer;
import app.core.ErrorReporter;
import app.core.StringUtils;

import messaging.model.ImageMedia;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.utils.Logger;

import event.AppEvent;

import io.reactivex.schedulers.Schedulers;

/**
 * Holds in-memory thread lists for the chats, spams and archives boxes, plus RCS threads. It
 * merges incoming messages into them and relays events to registered activity listeners.
 */
public class MessagesDataSource {
    private static final String TAG = "MessagesDataSource";
    private ArrayList<ThreadModel> mVisibleThreads = new ArrayList<>();
    private ArrayList<ThreadModel> mArchived = new ArrayList<>();
    private ArrayList<ThreadModel> mSpams = new ArrayList<>();

    public boolean isLocaleSet;
    private ArrayList<ThreadModel> mRcsThreads = new ArrayList<>();
    private UpdateManager mStatusUseCase;
    private Context mContext;
    private RcsGroupDao mRcsGroupDao;
    private ArrayList<String> mBlockedContacts = new ArrayList<>();
    private Disposable mDisposable = Disposables.disposed();
    /**
     * Box ids used by getThreads. Any value other than SPAMS_BOX, ARCHIVES_BOX or ALL_BOX selects
     * the chats list.
     */
    public static final int CHATS_BOX = 0;
    public static final int SPAMS_BOX = 1;
    public static final int ARCHIVES_BOX = 2;
    public static final int ALL_BOX = 3;
    private BaseThreadRepository mSmsRepository;
    private long delayedThreadOpenToReduceTimeOffsetError;
    private Disposable delayedThreadOpenDisposable = Disposables.disposed();
    private ArrayList<ActivityEventListener> mActivityEventListeners = new ArrayList<>();
    public static boolean sIsChatActivityPaused = false;
    public static long sCurrentThreadId = -1;

    public MessagesDataSource(Context context, UpdateManager statusUseCase, RcsGroupDao rcsGroupDao, PreviewEntryDao previewDao, SpamEntryDao spamDao, SpamFilterDao spamFilterDao) {
        mContext = context;

        mStatusUseCase = statusUseCase;
        mSmsRepository = new BaseThreadRepository() {
            @Override
            protected Context getContext() {
                return context;
            }

            protected PreviewEntryDao getPreviewDao() {
                return previewDao;
            }

            @Override
            protected SpamEntryDao getSpamDao() {
                return spamDao;
            }

            @Override
            protected List<SpamEntry> getSpamEntriesSynchronously() {
                try {
                    return spamDao.getAll().blockingGet();
                } catch (Exception e) {
                    return new ArrayList<>();
                }
            }

            protected SpamFilterDao getSpamFilterDao() {
                return spamFilterDao;
            }
        };
        mRcsGroupDao = rcsGroupDao;

        EventBus.getDefault().register(this);
    }

    private ArrayList<ContactModel> createContactsFromPhoneNumbers(ArrayList<String> phoneNumbers) {
        ArrayList<ContactModel> contacts = new ArrayList<>();
        for (String number : phoneNumbers) {
            ContactModel contact = new ContactModel();
            contact.setPhoneNumber(number);
            contacts.add(contact);
        }
        return contacts;
    }

    private long getThreadIdFromList(ArrayList<ThreadModel> toSearchList, ArrayList<ContactModel> groupContacts) {
        // Numbers that cannot be normalized compare in raw form. A comparison that throws counts
        // as equal, which leaves those contacts in an arbitrary relative order.
        Comparator<ContactModel> comparator = (contact1, contact2) -> {
            try {
                String phoneNumber = contact1.getPhoneNumber();
                String normalized = StringUtils.normalizePhoneNumber(getContext(), phoneNumber);
                phoneNumber = normalized != null ? normalized : phoneNumber;
                String phoneNumber2 = contact2.getPhoneNumber();
                String normalized2 = StringUtils.normalizePhoneNumber(getContext(), phoneNumber2);
                phoneNumber2 = normalized2 != null ? normalized2 : phoneNumber2;

                return phoneNumber.compareTo(phoneNumber2);
            } catch (Exception e) {
                return 0;
            }
        };
        // groupContacts itself is handed to the sort, so the caller's list may come back
        // reordered.
        StringUtils.sortListWith(groupContacts, comparator);
        for (int i = 0; i < toSearchList.size(); i++) {
            ThreadModel thread = toSearchList.get(i);

            if (thread != null) {
                // Threads with id -1 are skipped, and an empty group never matches. A match needs
                // the same number of contacts and equal sorted lists, so it depends on
                // ContactModel equality.
                if (thread.getThreadId() != -1 && thread.getContacts().size() == groupContacts.size() && groupContacts.size() > 0) {
                    // A copy is sorted so the thread's own contact list is not handed to the sort.
                    ArrayList<ContactModel> threadContacts = new ArrayList<>(thread.getContacts());
                    StringUtils.sortListWith(threadContacts, comparator);
                    if (threadContacts.equals(groupContacts)) {
                        return thread.getThreadId();
                    }
                }
            }
        }
        // -1 means no thread in the list has exactly this set of contacts.
        return -1;
    }

    private void preloadThumbnail(MessageModel.Image object) {
        try {
            // Thumbnails are requested as a 220 dp square, converted to pixels for this screen.
            int mImageSize = (int) StringUtils.dpToPx(getContext(), 220.0F);
            GlideAccess.withContext(getContext())
                    .asDrawable()
                    .override(mImageSize, mImageSize)
                    .load(object.getMediaUrl()).into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            try {
                                int imageHeight = (resource).getIntrinsicHeight();
                                int imageWidth = (resource).getIntrinsicWidth();
                                // The zero check avoids dividing by zero. The height is scaled to
                                // keep the aspect ratio at width mImageSize, with integer
                                // division. Example: a 440 px size and an 800x600 image give 440 *
                                // 600 / 800 = 330.
                                if (imageHeight > 0 && imageWidth > 0) {
                                    imageHeight = (mImageSize * imageHeight) / imageWidth;
                                    object.setImageHeight(imageHeight);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readAndroidThreads() {
        if (mNewThreadsObserver != null) {
            mSmsRepository.getAndroidThreads()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mNewThreadsObserver);
        }
    }

    Observer mNewThreadsObserver = new Observer() {
        // mNewlyAdded and mThread belong to this single observer instance and are never cleared. A
        // thread added as new here is not merged again by this observer for the life of this
        // object.
        ArrayList<ThreadModel> mNewlyAdded = new ArrayList<>();
        ThreadModel mThread;

        @Override
        public void onSubscribe(Disposable d) {
            mDisposable = d;
            ChatActivityState.isReadingThreads = false;
        }

        @Override
        public void onNext(Object tm) {
            ThreadModel modelTm = (ThreadModel) tm;
            mThread = modelTm;
            // determine if it's new or not
            int index = getThreads(CHATS_BOX).indexOf(mThread);
            int index2 = getThreads(ARCHIVES_BOX).indexOf(mThread);
            int index3 = getThreads(SPAMS_BOX).indexOf(mThread);
            // Not in any box yet: add it as a new thread
            if (index == -1 && index2 == -1 && index3 == -1) {
                // New threads go to the top of chats, whatever box they would belong to.
                getThreads(CHATS_BOX).add(0, mThread);
                mNewlyAdded.add(mThread);
                StringUtils.postStatusEvent(new AppEvent(mThread, AppEvent.AppEventType.NOTIFY_CHAT_INCOMING_MESSAGE));
            } else {
                // Else we only take the newly added messages
                if (mNewlyAdded.indexOf(mThread) == -1) {
                    ThreadModel savedThread = null;
                    if (index > -1) {
                        savedThread = getThreads(CHATS_BOX).get(index);
                    } else if (index2 > -1) {
                        savedThread = getThreads(ARCHIVES_BOX).get(index2);
                    } else if (index3 > -1) {
                        savedThread = getThreads(SPAMS_BOX).get(index3);
                    }
                    if (savedThread == null) return;
                    for (MessageModel message : mThread.getMessages()) {
                        if (savedThread.getMessages().indexOf(message) == -1) {
                            savedThread.addMessage(message);
                            // The thread date follows each appended message, so it ends at the
                            // last message appended, not necessarily the latest one.
                            savedThread.setDate(message.getDate());
                            if (message.getMessageType() == Telephony.Sms.MESSAGE_TYPE_INBOX) {
                                savedThread.incrementUnreadCount();
                            }
                            StringUtils.postStatusEvent(new AppEvent(savedThread, AppEvent.AppEventType.NOTIFY_CHAT_INCOMING_MESSAGE));
                        }
                    }
                }
            }
        }

        // An error ends the stream without the view update event or the flag reset done in
        // onComplete.
        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {
            // mThread is the last thread emitted in any run, or null if none was ever emitted.
            EventBus.getDefault().post(new AppEvent(mThread, AppEvent.AppEventType.UPDATE_MESSENGER_VIEW));
            if (mDisposable != null && !mDisposable.isDisposed()) {
                mDisposable.dispose();
            }
            ChatActivityState.isReadingThreads = false;
        }
    };

    private void updateDelayTimeForOffsetAdjustment(ThreadModel thread) {
        try {
            MessageModel lastMessage = thread.getLastReceivedMessage();
            long lastMessageTime = lastMessage.getDate();
            // This only acts while a send is pending (target > 0) and a received message is at or
            // before the target. The target then moves to the midpoint of target minus 500 ms and
            // that message. Example: target 10,500 and message 10,200 give (10,000 + 10,200) / 2 =
            // 10,100.
            if (lastMessageTime <= delayedThreadOpenToReduceTimeOffsetError && delayedThreadOpenToReduceTimeOffsetError > 0) {
                delayedThreadOpenToReduceTimeOffsetError = (delayedThreadOpenToReduceTimeOffsetError - 500 + lastMessage.getDate()) / 2;
            }
        } catch (Exception e) {
        }
    }

    private void updateMessageColor(ThreadModel existingThread, MessageModel message) {
        try {
            ContactModel contact = new ContactModel();
            contact.setPhoneNumber(message.getSenderNumber());
            // The probe contact carries only the sender number, so a match depends on how
            // ContactModel equality treats that field. On a match, the message points at the
            // thread's own contact instance.
            int contactIndex = existingThread.getContacts().indexOf(contact);
            if (contactIndex > -1) {
                ContactModel referringContact = existingThread.getContacts().get(contactIndex);
                message.setReferringContact(referringContact);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The same listener may be added more than once, and removeEventListener drops only one
     * occurrence.
     */
    public void addActivityEventListener(ActivityEventListener eventListener) {
        if (mActivityEventListeners == null) {
            mActivityEventListeners = new ArrayList<>();
        }
        mActivityEventListeners.add(eventListener);
    }

    public void checkForDuplicateThread(ThreadModel thread, JSONObject infoToCopy) throws JSONException {
        ArrayList<ThreadModel> otherThreads = new ArrayList<>();
        otherThreads.addAll(getThreads(CHATS_BOX));
        otherThreads.addAll(getThreads(ARCHIVES_BOX));
        otherThreads.addAll(getThreads(SPAMS_BOX));
        // remove drops only the first element equal to this thread.
        otherThreads.remove(thread);
        ArrayList<ContactModel> thisContactList = new ArrayList<>();
        if (thread.getContacts() == null || thread.getContacts().size() == 0) {
            ContactModel contact = new ContactModel();
            contact.setPhoneNumber(thread.getPhoneNumber());
            contact.setDisplayName(thread.getContactId());
            if (StringUtils.isNullOrBlank(thread.getLookupKey())) {
                infoToCopy.put("notSavedPhoneNumbers", 1);
            } else {
                infoToCopy.put("notSavedPhoneNumbers", 0);
            }
            thisContactList.add(contact);
        } else {
            // notSavedPhoneNumbers counts contacts without a lookup key. For a thread without
            // contacts, it is 1 or 0 for the thread's single number.
            int count = 0;
            thisContactList.addAll(thread.getContacts());
            for (ContactModel contact : thisContactList) {
                if (StringUtils.isNullOrBlank(contact.getLookupKey())) {
                    count++;
                }
            }
            infoToCopy.put("notSavedPhoneNumbers", count);
        }
        // duplicateThreadId is written only when another thread with the same contacts exists.
        // Otherwise the key stays absent.
        long duplicateThreadId = getThreadIdFromList(otherThreads, thread.getContacts());
        if (duplicateThreadId > -1) {
            infoToCopy.put("duplicateThreadId", duplicateThreadId);
        }
    }

    /**
     * Builds diagnostic details for a clicked thread. It records the id the repository resolves
     * for the thread's numbers when that differs from the clicked id, and SMS and MMS row counts
     * when they agree.
     */
    public JsonObject fillAdditionalDetailsForNegativeThreadId(ThreadModel clickedThread) {
        DataInitializer.initialize();
        JsonObject additionalDetails = new JsonObject();
        long correctThreadId = BaseThreadRepository.getThreadId(getContext(), clickedThread.getPhoneNumbersInSet());
        if (correctThreadId != clickedThread.getThreadId()) {
            additionalDetails.addProperty("originalThreadId", correctThreadId);
            if (correctThreadId < 0) {
                // A negative result is resolved a second time and recorded separately.
                long threadIdSecondIteration = BaseThreadRepository.getThreadId(getContext(), clickedThread.getPhoneNumbersInSet());
                additionalDetails.addProperty("threadIdSecondIteration", threadIdSecondIteration);
            }
        } else {
            // check on database
            try {
                Cursor smsCursor = getContext().getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[]{Telephony.Sms._ID}, Telephony.Sms.THREAD_ID + " = " + correctThreadId,
                        null, Telephony.Sms.DEFAULT_SORT_ORDER);
                if (smsCursor != null) {
                    additionalDetails.addProperty("smsCount", smsCursor.getCount());
                    smsCursor.close();
                } else {
                    // The count value is either a number or the text "cursor null", so readers
                    // must accept both types.
                    additionalDetails.addProperty("smsCount", "cursor null");
                }
                Cursor mmsCursor = getContext().getContentResolver().query(Telephony.Mms.CONTENT_URI, new String[]{Telephony.Mms._ID}, Telephony.Mms.THREAD_ID + " = " + correctThreadId,
                        null, Telephony.Mms.DEFAULT_SORT_ORDER);
                if (mmsCursor != null) {
                    additionalDetails.addProperty("mmsCount", mmsCursor.getCount());
                    mmsCursor.close();
                } else {
                    additionalDetails.addProperty("mmsCount", "cursor null");
                }
            } catch (Exception localException) {
                // Any query failure is recorded by its message instead of being thrown.
                additionalDetails.addProperty("databaseException", localException.getLocalizedMessage());
            }
        }
        return additionalDetails;
    }

    public ArrayList<String> getBlockedContacts() {
        return mBlockedContacts;
    }

    // Applies the saved language to the context on first use
    public Context getContext() {
        // The saved language is applied once per instance, by whichever caller first asks for the
        // context.
        if (!isLocaleSet) {
            StringUtils.applySavedLanguage(mContext);
            isLocaleSet = true;
        }
        return mContext;
    }

    public String getDraft(ThreadModel thread, boolean saveDraft) {
        return thread == null ? null : thread.getDraft(getContext(), saveDraft);
    }

    /**
     * thread is a box type passed to getThreads. Null entries are skipped, and only non-empty raw
     * drafts count.
     */
    public int getDraftsCount(int thread) {
        ArrayList<ThreadModel> theTread = getThreads(thread);
        int count = 0;
        for (int i = 0; i < theTread.size(); i++) {
            ThreadModel thr = theTread.get(i);
            if (thr != null) {
                if (!TextUtils.isEmpty(thr.getRawDraft())) {
                    count++;
                }
            }
        }
        return count;
    }

    public String getInternationalPhone(ThreadModel thread) {
        return thread.getInternationalPhone(getContext());
    }

    public String getLastMessageText(ThreadModel thread) {
        return thread == null ? null : thread.getLastMessageText();
    }

    public String getLastMessageTime(ThreadModel thread) {
        return thread.getLastMessageTime(getContext());
    }

    public void getNewThread(MessageModel message, Consumer2<? super ThreadModel> consumer2) {
        mSmsRepository.getAndroidThreads(message)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(thread -> consumer2.apply((ThreadModel) thread));
    }

    public ArrayList<ThreadModel> getRcsMessages() {
        return mRcsThreads;
    }

    public String getSnippetMessageText(ThreadModel thread, boolean cut) {
        return thread == null ? null : thread.getSnippetMessageText(getContext(), cut);
    }

    public ThreadModel getThread(long threadId, int boxType) {
        ThreadModel thread = null;
        ArrayList<ThreadModel> threadsToIterate = null;
        // Every box type other than archives and spams, including ALL_BOX, searches the chats
        // list. The probe model carries only the id, and null means not found.
        if (boxType == ARCHIVES_BOX) {
            threadsToIterate = mArchived;
        } else if (boxType == SPAMS_BOX) {
            threadsToIterate = mSpams;
        } else {
            threadsToIterate = mVisibleThreads;
        }
        int index = threadsToIterate.indexOf(new ThreadModel(threadId));
        if (index > -1) {
            thread = threadsToIterate.get(index);
        }
        return thread;
    }

    public long getThreadIdFromThreadsBox(Set<String> phoneNumbersInSet) {
        // Contacts built here carry only phone numbers, so a match depends on ContactModel
        // equality with the stored contacts.
        ArrayList<ContactModel> group = createContactsFromPhoneNumbers(new ArrayList(phoneNumbersInSet));
        ArrayList<ThreadModel> otherThreads = new ArrayList<>();
        otherThreads.addAll(getThreads(CHATS_BOX));
        otherThreads.addAll(getThreads(ARCHIVES_BOX));
        otherThreads.addAll(getThreads(SPAMS_BOX));
        return getThreadIdFromList(otherThreads, group);
    }

    public String getThreadIdentifier(ThreadModel thread, String knownPhoneNumbers) {
        return thread.getThreadIdentifier(getContext(), knownPhoneNumbers);
    }

    public ArrayList<ThreadModel> getThreads(int boxType) {
        switch (boxType) {
            // ALL_BOX returns a fresh list in the order chats, spams, archives, and changes to it
            // do not reach the boxes. Every other type returns the live list, so callers mutate
            // the box directly.
            case ALL_BOX:
                return new ArrayList<ThreadModel>() {{
                    addAll(mVisibleThreads);
                    addAll(mSpams);
                    addAll(mArchived);
                }};
            case ARCHIVES_BOX:
                return mArchived;
            case SPAMS_BOX:
                return mSpams;
        }
        return mVisibleThreads;
    }

    public int getUnreadCount(int threadType) {
        int unreadCount = 0;
        for (int i = 0; i < getThreads(threadType).size(); i++) {
            ThreadModel thread = getThreads(threadType).get(i);
            // Counts of zero or below are ignored.
            if (thread.getUnreadCount() > 0)
                unreadCount = unreadCount + thread.getUnreadCount();
        }
        return unreadCount;
    }

    public void introduceADelayToReduceTimeOffsetError(ThreadModel thread) {
        MessageModel lastMessage = thread.getLastReceivedMessage();
        ArrayList<ContactModel> contacts = thread.getContacts();
        // Sender number and contacts are captured now, so a later change to the thread does not
        // reach the scheduled send.
        String number = lastMessage.getSenderNumber();
        // The target time is the last received message's date plus 500 ms. For example, a message
        // at 1,000,000 gives 1,000,500. If that moment has already passed, the target is cleared
        // and nothing is scheduled.
        delayedThreadOpenToReduceTimeOffsetError = lastMessage.getDate() + 500;
        if (delayedThreadOpenToReduceTimeOffsetError < System.currentTimeMillis()) {
            delayedThreadOpenToReduceTimeOffsetError = 0;
            return;
        }
        // Only one pending send exists at a time; a newer call cancels the earlier one.
        if (delayedThreadOpenDisposable != null && !delayedThreadOpenDisposable.isDisposed()) {
            delayedThreadOpenDisposable.dispose();
        }
        delayedThreadOpenDisposable = Single.just(true)
                .delay(2, TimeUnit.SECONDS)
                .observeOn(Schedulers.single())
                .subscribeOn(Schedulers.single())
                .subscribe((aBoolean, throwable) -> {
                    try {
                        // The target may have been lowered by updateDelayTimeForOffsetAdjustment
                        // in the meantime. It is sent only if still non-zero and is always cleared
                        // afterwards, even when the send throws.
                        if (delayedThreadOpenToReduceTimeOffsetError != 0) {
                            mStatusUseCase.sendUpdate(number, contacts, delayedThreadOpenToReduceTimeOffsetError);
                            pushStatus();
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    delayedThreadOpenToReduceTimeOffsetError = 0;
                });
    }

    public boolean isNotEmpty() {
        return getThreads(CHATS_BOX).size() > 0 || getThreads(ARCHIVES_BOX).size() > 0 || getThreads(SPAMS_BOX).size() > 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent event) {
        Logger.logDebug(TAG, "on event for : " + event.toString());
        MessageModel newMessage;
        if (event.getType() == AppEvent.AppEventType.INCOMING_MESSAGE) {
            // The payload must be a MessageModel or a Bundle holding one under "message"; anything
            // else is ignored.
            if (event.getPayload() instanceof MessageModel) {
                newMessage = (MessageModel) event.getPayload();
            } else if (event.getPayload() instanceof Bundle) {
                if (((Bundle) event.getPayload()).getParcelable("message") instanceof MessageModel) {
                    newMessage = ((Bundle) event.getPayload()).getParcelable("message");
                } else {
                    return;
                }
            } else {
                return;
            }
            // mark the thread as read for messages that are not incoming
            if (newMessage.getMessageType() != Telephony.Sms.MESSAGE_TYPE_INBOX) {
                markAllAsRead(newMessage.getThreadId() + "");
            }

            // A message with no thread id triggers a full re-read, skipped while a read is already
            // flagged as running.
            if (newMessage.getThreadId() == -1) {
                if (!ChatActivityState.isReadingThreads) {
                    readAndroidThreads();
                }
            } else {
                MessageModel finalNewMessage = newMessage;
                getNewThread(newMessage, tmp -> {
                    ThreadModel thread = (ThreadModel) tmp;
                    if (thread == null) return;
                    // The unread count rises by one whatever the message type, while the message's
                    // own unread flag is set only for inbox messages.
                    thread.setUnreadCount(thread.getUnreadCount() + 1);
                    finalNewMessage.setUnread(finalNewMessage.getMessageType() == Telephony.Sms.MESSAGE_TYPE_INBOX);
                    thread.setDate(finalNewMessage.getDate());
                    if (!finalNewMessage.isMms()) {
                        thread.getMessages().add(finalNewMessage.cast());
                    } else {
                        // in case of mms, there can be mmsparts i.e. text+images or video
                        for (MmsModel mmsModel : finalNewMessage.getMmsParts()) {
                            MessageModel messageModel = new MessageModel(finalNewMessage, mmsModel).cast();
                            // Each MMS part becomes its own message. Only the first part keeps its
                            // date visible, so a text-plus-image MMS shows one date above both
                            // rows.
                            messageModel.hideDate(finalNewMessage.getMmsParts().indexOf(mmsModel) != 0);
                            thread.addMessage(messageModel);
                            if (messageModel.isSentAsGroup()) {
                                thread.incrementGroupMessages();
                            } else {
                                thread.incrementOneToOneMessages();
                            }
                            if (messageModel instanceof ImageMedia) {
                                preloadThumbnail((MessageModel.Image) messageModel);
                            }
                        }
                    }
                    // determine if it's new or not
                    int index = getThreads(CHATS_BOX).indexOf(thread);
                    int index2 = getThreads(ARCHIVES_BOX).indexOf(thread);
                    int index3 = getThreads(SPAMS_BOX).indexOf(thread);
                    // Not in any box yet: add it as a new thread
                    if (index == -1 && index2 == -1 && index3 == -1) {
                        // A new thread goes to the box named by the message's inbox type.
                        // getThreads sends any value other than 1, 2 or 3 to chats.
                        int whichBox = finalNewMessage.getInboxType();
                        if (finalNewMessage.getContactModels() != null && finalNewMessage.getContactModels().size() > 0) {
                            thread.getContacts().clear();
                            thread.getContacts().addAll(finalNewMessage.getContactModels());
                        }
                        // Appended at the end here, while the onNext path inserts new threads at
                        // index 0.
                        getThreads(whichBox).add(thread);
                        for (MessageModel message : thread.getMessages()) {
                            if (message.getContactModels() != null && message.getContactModels().size() > 1) {
                                updateMessageColor(thread, message);
                            }
                            if (message.isSentAsGroup()) {
                                thread.incrementGroupMessages();
                            } else {
                                thread.incrementOneToOneMessages();
                            }
                        }
                        thread.setNew(false);
                        // The message count rises by one per event, not per MMS part.
                        thread.setMessageCount(thread.getMessageCount() + 1);
                    } else {
                        ThreadModel savedThread = null;
                        if (index > -1) {
                            savedThread = getThreads(CHATS_BOX).get(index);
                        } else if (index2 > -1) {
                            savedThread = getThreads(ARCHIVES_BOX).get(index2);
                        } else if (index3 > -1) {
                            savedThread = getThreads(SPAMS_BOX).get(index3);
                        }
                        if (savedThread == null) return;
                        savedThread.setNew(false);
                        savedThread.setMessageCount(savedThread.getMessageCount() + 1);
                        boolean hasNewSms = false;
                        for (MessageModel message : thread.getMessages()) {
                            if (message.getContactModels() != null && message.getContactModels().size() > 1) {
                                updateMessageColor(savedThread, message);
                            }
                            if (savedThread.getMessages().indexOf(message) == -1) {
                                savedThread.addMessage(message);
                                if (message.getMessageType() == Telephony.Sms.MESSAGE_TYPE_INBOX) {
                                    savedThread.incrementUnreadCount();
                                } else {
                                    // Any non-inbox message resets the unread count to 0, so the
                                    // order of messages matters. For example, two inbox messages
                                    // followed by one sent message leave the count at 0, not 2.
                                    savedThread.setUnreadCount(0);
                                }
                                hasNewSms = true;
                            }
                        }
                        MessageModel snippetMessage = savedThread.getSnippetMessage();
                        // Type and date come from the saved thread's snippet message, but the text
                        // comes from the incoming thread, so the two can describe different
                        // messages.
                        int type = snippetMessage.getMessageType();
                        long date = snippetMessage.getDate();
                        String text = thread.getSnippetMessageText(getContext(), true);
                        savedThread.setSnippetMessageModel(snippetMessage)
                                .setSnippetType(type)
                                .setDate(date)
                                .setSnippet(text);
                        // Thread id -200 never keeps an unread count after a merge.
                        if (savedThread.getThreadId() == -200)
                            savedThread.setUnreadCount(0);
                        if (hasNewSms) {
                            updateDelayTimeForOffsetAdjustment(savedThread);
                            // Record how many parts arrived so listeners can tell how many rows
                            // are new. This only runs when at least one message was not already in
                            // the saved thread.
                            savedThread.setNewIncomingMessageParts(thread.getMessages().size());
                            transferEvent(new AppEvent(savedThread, AppEvent.AppEventType.NOTIFY_CHAT_INCOMING_MESSAGE));
                        }
                    }
                    // The view update carries the incoming thread, not the saved instance it was
                    // merged into.
                    transferEvent(new AppEvent(thread, AppEvent.AppEventType.UPDATE_MESSENGER_VIEW));
                });
            }
        }
    }

    public void pushAndPullStatus() {
        Logger.logInfo(TAG, "Push Service: pushAndPullStatus");
        mStatusUseCase.bindPullAndPushAsync();
    }

    public void pushStatus() {
        Logger.logInfo(TAG, "Push Service: pushStatus");
        mStatusUseCase.bindPullAsync();
    }

    public void removeEventListener(ActivityEventListener eventListener) {
        if (mActivityEventListeners != null && mActivityEventListeners.contains(eventListener)) {
            mActivityEventListeners.remove(eventListener);
        }
    }

    public void removeRcsThread(ThreadModel thread) {
        // RCS threads are removed from memory and their group row is deleted by thread id.
        // Failures are ignored.
        if (thread.isRcsThread()) {
            try {
                getRcsMessages().remove(thread);
                mRcsGroupDao.deleteByThreadId(thread.getThreadId())
                        .subscribeOn(Schedulers.io())
                        .subscribe();
            } catch (Exception e) {
            }
        } else {
            // For a group thread, find the first RCS thread whose alternate id is this thread's id
            // (ids of -1 never match). Then recompute its alternate id and store the new pair only
            // if it changed and is not -1.
            if (thread.getContacts() != null && thread.getContacts().size() > 1) {
                if (mRcsThreads != null && mRcsThreads.size() > 0) {
                    ThreadModel keyToRemove = null;
                    for (int i = 0; i < mRcsThreads.size(); i++) {
                        ThreadModel theText = mRcsThreads.get(i);
                        if (thread.getThreadId() == theText.getAlternateThreadId() &&
                                thread.getThreadId() != -1) {
                            keyToRemove = theText;
                            break;
                        }
                    }
                    if (keyToRemove != null && keyToRemove.getContacts() != null && keyToRemove.getContacts().size() > 1) {
                        long oldThreadId = keyToRemove.getAlternateThreadId();
                        long properThreadId = keyToRemove.getThreadId();
                        if (properThreadId == -1) return;
                        mSmsRepository.updateAlternateThreadId(keyToRemove)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                    if (oldThreadId != result && result != -1) {
                                        RcsGroup group = new RcsGroup();
                                        group.mId = properThreadId;
                                        group.mAltId = result;
                                        mRcsGroupDao.insert(group)
                                                .subscribeOn(Schedulers.io())
                                                .subscribe();
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * The search stops at the first box holding the thread, in the order chats, archives, spams.
     * The thread is removed only if it is still flagged new, and the return value tells whether it
     * was removed.
     */
    public boolean removeThreadIfNew(ThreadModel thread) {
        int index1 = getThreads(CHATS_BOX).indexOf(thread);
        if (index1 > -1) {
            if (getThreads(CHATS_BOX).get(index1).isNew()) {
                getThreads(CHATS_BOX).remove(index1);
                return true;
            }
        } else {
            int index2 = getThreads(ARCHIVES_BOX).indexOf(thread);
            if (index2 > -1) {
                if (getThreads(ARCHIVES_BOX).get(index2).isNew()) {
                    getThreads(ARCHIVES_BOX).remove(index2);
                    return true;
                }
            } else {
                int index3 = getThreads(SPAMS_BOX).indexOf(thread);
                if (index3 > -1) {
                    if (getThreads(SPAMS_BOX).get(index3).isNew()) {
                        getThreads(SPAMS_BOX).remove(index3);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Pull timer, push timer, then pending data, in that order.
     */
    public void restartTimer() {
        mStatusUseCase.startPullTimer();
        mStatusUseCase.startPushTimer();
        mStatusUseCase.fetchPendingData();
        Logger.logInfo(TAG, "Push Pull: StatusUseCase.TIMER: " + UpdateManager.UPDATE_INTERVAL_SECONDS);
    }

    public void setDeliverAndRead(ThreadModel currentThread, JsonObject info) {
        if (currentThread == null) return;
        currentThread.setDeliverAndRead(getContext(), info);
    }

    public void synchronizeUnreadCounter(ThreadModel firstThread, int given) {
        int inboxType = firstThread.getInboxType();
        // Only a thread found in the box named by its own inbox type is updated. Both the stored
        // instance and the given one get the value.
        int index = getThreads(inboxType).indexOf(firstThread);
        if (index > -1) {
            getThreads(inboxType).get(index).setUnreadCount(given);
            firstThread.setUnreadCount(given);
        }
    }

    public boolean threadExists(ThreadModel aThread) {
        return getThreads(CHATS_BOX).contains(aThread) ||
                getThreads(ARCHIVES_BOX).contains(aThread) ||
                getThreads(SPAMS_BOX).contains(aThread);
    }

    public void transferEvent(AppEvent event) {
        if (mActivityEventListeners != null) {
            for (int i = 0; i < mActivityEventListeners.size(); i++) {
                try {
                    ActivityEventListener listener = mActivityEventListeners.get(i);
                    if (listener != null) {
                        // Listeners are called on the main thread. If scheduling a listener
                        // throws, the event is posted as a status event instead and logged, and
                        // the loop moves on to the next listener.
                        StringUtils.runOnMainThread(() -> listener.onActivityEvent(event));
                    }
                } catch (Exception ex) {
                    StringUtils.postStatusEvent(event);
                    ErrorReporter.logThrowable(ex, "Not crash, For logs");
                }
            }
        }
    }

    public void updateRcsGroupDatabase(ThreadModel thread) {
        // A row is written only for a thread id other than -1 that differs from its alternate id,
        // and never for alternate id 1.
        if (thread.getAlternateThreadId() != 1 && thread.getThreadId() != -1 && thread.getThreadId() != thread.getAlternateThreadId()) {
            RcsGroup group = new RcsGroup();
            group.mId = thread.getThreadId();
            group.mAltId = thread.getAlternateThreadId();
            mRcsGroupDao.insert(group)
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }
    }

    private void markAllAsRead(String threadId) {
        Single.fromCallable(() -> {
                    mSmsRepository.markAllAsRead(getContext(), threadId);
                    // A null id also clears notifications. onEvent always passes a number as text,
                    // so it never does. The result of the callable is ignored.
                    if (threadId == null) StringUtils.clearNotifications(getContext());
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> {
                });
    }

    public interface ActivityEventListener {
        void onActivityEvent(AppEvent event);
    }
}
