/*
 * Repository behind the messenger screens that extends BaseThreadRepository. It wraps blocking
 * work (content-provider queries, preference reads and writes, spam-DAO calls, sticker unpacking
 * and a cellular network probe) in RxJava sources. Most sources are built with fromCallable, defer
 * or create, so nothing runs until a caller subscribes, and the caller chooses the schedulers. A
 * few helpers subscribe themselves on io or the single scheduler and throw the result away. The
 * nullable activity field is shared by almost every method. After clearActivity, getContext falls
 * back to the application context, but many methods simply return early or emit nothing. Other
 * shared mutable state is the thread filter fields set before delegating to the base thread query,
 * the networkAvailable flag written by a network callback, and the stickersUnpacking guard.
 */
package app.messaging;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import net.lingala.zip4j.ZipFile;



import app.dao.mixeddb.RetryEntryDao;
import app.dao.mixeddb.SpamEntryDao;
import app.dao.mixeddb.SpamFilterDao;

import app.analytics.ThreadDraftCache;
import app.core.BadgeManager;
import app.core.ErrorReporter;
import app.core.StringUtils;
import app.utils.ColorUtils;
import app.utils.MChatPreferences;

import core.broadcast.BroadcastHelper;

import com.google.gson.JsonArray;
import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.data.persistance.savedthreadsdb.SavedThreadsDatabase;
import com.prirara.chat.sms.data.threadrepository.BaseThreadRepository;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.ContactModel2;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.SpamEntry;
import com.prirara.chat.sms.domain.entities.persistance.savedthreadsdb.SavedThread;
import com.prirara.chat.sms.presentation.messenger.ChatActivityState;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class MessengerRepository extends BaseThreadRepository {
    private SpamFilterDao contactsDao;
    /**
     * Supplies thread lists by type code (0, 1, 2 and 3 are requested here) and the normalized
     * blocked-number list, and is handed to the base class through getMessagesDataSource.
     */
    private MessagesDataSource dataSource;
    /**
     * Spam entries keyed by thread id and phone. saveSpamThreads writes them; getSpamEntries,
     * countSpamMessages and getRecentSpamThreads read them; saveThreadsSingle and
     * updateBlockedNumbers delete them by thread id.
     */
    private SpamEntryDao spamDao;
    /**
     * Matches only an optional leading plus followed by digits to the end. For example, "+4930"
     * matches while "49 30" and "anna" do not. Only a match lets matchesContact try country-code
     * parsing.
     */
    private final Pattern phonePattern;
    /**
     * Queried in buildThreadModel with a thread id and message id; a positive count can change a
     * recent type-2 message to type 3.
     */
    private RetryEntryDao messageCounter;
    /**
     * May be null after clearActivity, so each use either checks it, goes through getContext, or
     * runs inside a try that swallows the failure.
     */
    private Activity activity;
    private boolean showArchived;
    /**
     * -1 means no single-thread filter; the constructor and getAndroidThreadsByFlag set -1, and
     * getAndroidThreadsFor sets a real id.
     */
    private long threadIdFilter;
    /**
     * Guards unpackStickers against a second concurrent run; it is set before the zip copy starts
     * and cleared only after onComplete.
     */
    private boolean stickersUnpacking;

    /**
     * Hands the comma-separated thread id string unchanged to the preference manager's
     * removeArchive, the same call saveSpamThreads makes with the ids it joins.
     */
    public void saveSpamThreadIds(String threadIdsToSave) {
        SharedPreferenceManagerBase.getInstance(this.activity).removeArchive(threadIdsToSave);
    }

    /**
     * With no activity nothing happens; otherwise read threads are dismissed first so the
     * following badge refresh counts the updated state, both using the application context.
     */
    public void persistThreads(ThreadModel[] threads) {
        if (this.activity != null) {
            StringUtils.dismissReadThreadsArray(this.activity.getApplicationContext(), threads);
            BadgeManager.refreshBadges(this.activity.getApplicationContext());
        }
    }

    /**
     * Emits the same ThreadModel instance after resolveThreadContacts has possibly replaced its
     * contact list, evaluated on whatever thread subscribes.
     */
    public Observable getResolvedThread(final ThreadModel threadModel) {
        return Observable.fromCallable(new Callable() {
            public ThreadModel call() {
                return MessengerRepository.this.resolveThreadContacts(threadModel);
            }
        });
    }

    public Single getThreadIdSingle(final Set recipients) {
        return Single.fromCallable(new Callable() {
            public Long call() {
                return MessengerRepository.this.getThreadIdForSet(recipients);
            }
        });
    }

    /**
     * defer rebuilds the contact query source for every subscription, so each subscriber triggers
     * a fresh content-provider query with the captured text.
     */
    public Observable searchContactsSource(final String query) {
        return Observable.defer(new Callable() {
            public ObservableSource call() {
                return MessengerRepository.this.contactSearchSource(query);
            }
        });
    }

    /**
     * The number is normalized once at call time: accents removed, one leading zero dropped, then
     * digits only. For example "0171 234" becomes "171 234" and then "171234"; "00" input keeps
     * one zero.
     */
    public Observable searchThreadsByNumber(String phoneNumber) {
        String processedNumber = StringUtils.removeAccents(phoneNumber);
        if (phoneNumber.startsWith("0")) {
            processedNumber = processedNumber.substring(1);
        }
        final String sanitizedNumber = StringUtils.stripToDigits(processedNumber);
        return Observable.defer(new Callable() {
            public ObservableSource call() {
                return MessengerRepository.this.searchGroupThreads(sanitizedNumber);
            }
        });
    }

    public Observable searchMessagesSource(final String query) {
        return Observable.defer(new Callable() {
            public ObservableSource call() {
                return MessengerRepository.this.messageSearchSource(query);
            }
        });
    }

    public Observable searchThreadsSource(final String query) {
        return Observable.defer(new Callable() {
            public ObservableSource call() {
                return MessengerRepository.this.threadSearchSource(query);
            }
        });
    }

    /**
     * Sets the flag that shouldShowWelcome reads through isEmojiNotNotified.
     */
    public void resetSpamState() {
        SharedPreferenceManagerBase.getInstance(this.activity).setEmojiNotified();
    }

    /**
     * Fire-and-forget: clearMessages runs on the io scheduler, the result hops to the main thread
     * and is discarded; the Disposable is not kept, so the work cannot be cancelled.
     */
    public void refreshSpamAsync() {
        Single.fromCallable(new Callable() {
            public Boolean call() {
                return MessengerRepository.this.clearMessages();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe((result, error) -> MessengerRepository.onRefreshResult((Boolean) result, (Throwable) error));
    }

    /**
     * Because this BiConsumer receives the error itself, a failure inside clearMessages is dropped
     * here instead of reaching RxJava's global error handler.
     */
    public static void onRefreshResult(Boolean result, Throwable error) {
        onResultIgnored(result, error);
    }

    /**
     * True only when the model feature is enabled, the notified flag is still unset, and the named
     * file is missing from the app-private "model" directory; a null activity gives false.
     */
    public boolean shouldShowWelcome() {
        if (this.activity == null) {
            return false;
        }
        String modelFilePath = this.activity.getDir("model", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "royeqjwdjzudgxpno.pb";
        boolean isModelExists = new File(modelFilePath).exists();
        if (StringUtils.isModelFeatureEnabled() && SharedPreferenceManagerBase.getInstance(this.activity).isEmojiNotNotified() && !isModelExists) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAppReady() {
        return SharedPreferenceManagerBase.getInstance(this.activity).shouldShowPrivacyNotice(false);
    }

    /**
     * These four Singles each defer a private preference or system check to subscription time, so
     * callers decide the thread; none of them catches beyond what the wrapped method does.
     */
    public Single shouldShowReviewSingle() {
        return Single.fromCallable(new Callable() {
            public Boolean call() {
                return MessengerRepository.this.shouldShowReview();
            }
        });
    }

    public Single shouldShowOnboardingSingle() {
        return Single.fromCallable(new Callable() {
            public Boolean call() {
                return MessengerRepository.this.shouldShowOnboarding();
            }
        });
    }

    public Single isSimReadySingle() {
        return Single.fromCallable(new Callable() {
            public Boolean call() {
                return MessengerRepository.this.isSimReady();
            }
        });
    }

    public Single shouldShowSetupSingle() {
        return Single.fromCallable(new Callable() {
            public Boolean call() {
                return MessengerRepository.this.shouldShowSetup();
            }
        });
    }

    /**
     * UNKNOWN is kept when the API level is below 24 or READ_PHONE_STATE is not granted; otherwise
     * the current network type picks POOR or OK.
     */
    public enum NetworkQuality {
        UNKNOWN,
        POOR,
        OK
    }

    /**
     * The error is only stored when the Completable is subscribed; reportError itself falls back
     * to logging if storing fails.
     */
    public Completable reportErrorSingle(final Exception error) {
        return Completable.fromAction(() -> MessengerRepository.this.reportError(error));
    }

    public void setSpamCount(int count) {
        SharedPreferenceManagerBase.getInstance(this.activity).setDataVersion(count);
    }

    /**
     * Emits exactly one status string and then completes, about one second after subscription;
     * with a null activity it emits nothing and sends no terminal event.
     */
    public Observable getNetworkStatusObservable() {
        return Observable.defer(new Callable() {
            public ObservableSource call() {
                return MessengerRepository.this.networkStatusSource();
            }
        });
    }

    /**
     * Active state is checked when this method is called, not at subscription, so a later change
     * is not seen by an already built Observable.
     */
    public Observable getContactsObservable(final ArrayList contacts) {
        if (AppServices.getInstance().isActive()) {
            return Observable.defer(new Callable() {
                public ObservableSource call() {
                    return MessengerRepository.this.contactsSource(contacts);
                }
            });
        }
        return Observable.error(new Exception("No permission to read contacts"));
    }

    public Single countSpamSingle() {
        return Single.fromCallable(new Callable() {
            public Integer call() {
                return MessengerRepository.this.countSpamMessages();
            }
        });
    }

    public Observable unpackStickersObservable() {
        return Observable.defer(new Callable() {
            public ObservableSource call() {
                return MessengerRepository.this.unpackStickersSource();
            }
        });
    }

    /**
     * Runs only when an activity exists and READ_SMS is granted (checkSelfPermission returning 0);
     * drafts are replaced before the threads are written, and unlike pinThreads no pinned state is
     * merged and nothing is deleted first.
     */
    public void saveThreads(ThreadModel... threads) {
        if (!(this.activity == null || ContextCompat.checkSelfPermission(this.activity, "android.permission.READ_SMS") != 0)) {
            ThreadDraftCache.getInstance().replaceDrafts(getContext(), threads);
            SavedThreadsDatabase.getInstance(getContext()).saveThreadsInBackground(SavedThread.getSavedThreads(getContext(), threads));
        }
    }

    /**
     * Calls setProtectedThread with false, the counterpart of pinThread; any preference failure is
     * printed and ignored.
     */
    public void setThreadPinned(long threadId) {
        try {
            SharedPreferenceManagerBase.getInstance(this.activity).setProtectedThread(threadId, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite the callee name, the wrapped work deletes the spam entries of each listed thread and
     * then refreshes badges.
     */
    public Single deleteThreadsSingle(final ArrayList idsToRemove) {
        return Single.fromCallable(new Callable() {
            public Object call() {
                return MessengerRepository.this.saveThreadsSingle(idsToRemove);
            }
        });
    }

    private static void onResultIgnored(Boolean result, Throwable error) {
    }

    /**
     * Sets each contact's blocked flag by exact string match against the blocked list after
     * normalizing its number, falling back to the raw number when normalization yields empty text.
     * With an empty blocked list the flags are left as they were, not cleared.
     */
    public void resolveBlockedContacts(ThreadModel threadModel) {
        if (this.dataSource.getBlockedContacts().size() != 0) {
            ArrayList<String> blockedContacts = this.dataSource.getBlockedContacts();
            ArrayList<ContactModel> contacts = threadModel.getContacts();
            for (int i = 0; i < contacts.size(); i++) {
                ContactModel contact = (ContactModel) contacts.get(i);
                String normalizedContactNumber = StringUtils.normalizePhoneNumber(getContext(), contact.getPhoneNumber());
                if (TextUtils.isEmpty(normalizedContactNumber)) {
                    normalizedContactNumber = contact.getPhoneNumber();
                }
                contact.setBlocked(blockedContacts.contains(normalizedContactNumber));
            }
        }
    }

    public Single refreshBlockedSingle() {
        return Single.fromCallable(new Callable() {
            public Object call() {
                return MessengerRepository.this.refreshAllBlocked();
            }
        });
    }

    /**
     * Any exception from the title update is swallowed, leaving the previous title in place.
     */
    public void refreshCustomTitle(ThreadModel reloadThreadContact) {
        try {
            reloadThreadContact.updateCustomTitle(this.activity);
        } catch (Exception e) {
        }
    }

    public void setShowSpamNotifications(boolean isChecked) {
        SharedPreferenceManagerBase.getInstance(this.activity).setNotificationBlocked(isChecked);
    }

    /**
     * The listener fires only when it is non-null and updateReceipts reports true; threading is
     * decided by StringUtils.subscribeCallable.
     */
    public void updateReceiptsAsync(final ThreadModel threadModel, final ThreadModel.OnThreadChangedListener callback) {
        StringUtils.subscribeCallable(() -> MessengerRepository.this.updateReceipts(threadModel),
                (Consumer<Boolean>) needsUpdate -> MessengerRepository.notifyListener(callback, needsUpdate));
    }

    /**
     * Records the single thread id to filter on and leaves showArchived as last set, then
     * delegates to the base class query.
     */
    public Observable getAndroidThreadsFor(long threadId) {
        this.threadIdFilter = threadId;
        return super.getAndroidThreads();
    }

    /**
     * Sets the archive flag and clears the single-thread filter back to -1 before delegating, so a
     * filter from an earlier getAndroidThreadsFor call does not linger.
     */
    public Observable getAndroidThreadsByFlag(boolean archived) {
        this.showArchived = archived;
        this.threadIdFilter = -1;
        return super.getAndroidThreads();
    }

    public Single getRecentThreadsSingle() {
        return Single.fromCallable(new Callable() {
            public List call() {
                return MessengerRepository.this.getRecentSpamThreads();
            }
        });
    }

    /**
     * Passes the value to removeTutorialMessageById unchanged.
     */
    public void setSpamThreshold(int threshold) {
        SharedPreferenceManagerBase.getInstance(this.activity).removeTutorialMessageById(threshold);
    }

    /**
     * Same fire-and-forget pattern as refreshSpamAsync: initContactsCache runs on io, and its
     * result or error is received and dropped on the main thread.
     */
    public void initContactsAsync() {
        Single.fromCallable(new Callable() {
            public Boolean call() {
                return MessengerRepository.this.initContactsCache();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe((result, error) -> MessengerRepository.onInitContactsResult((Boolean) result, (Throwable) error));
    }

    public static void onInitContactsResult(Boolean result, Throwable error) {
        onErrorIgnored(result, error);
    }

    private static void onErrorIgnored(Boolean result, Throwable error) {
    }

    /**
     * Turns analytics on, clears the magic-card-disabled flag and enables RCS; enableSpamFilter
     * writes the opposite three values.
     */
    public void disableSpamFilter() {
        SharedPreferenceManager preferences = SharedPreferenceManagerBase.getInstance(this.activity);
        preferences.enableAnalytics(this.activity);
        preferences.setMagicCardDisabled(false);
        preferences.setRcsEnabled(true);
    }

    public void enableSpamFilter() {
        SharedPreferenceManager preferences = SharedPreferenceManagerBase.getInstance(this.activity);
        preferences.disableAnalytics(this.activity);
        preferences.setMagicCardDisabled(true);
        preferences.setRcsEnabled(false);
    }

    /**
     * Like enableSpamFilter but leaves the analytics setting untouched.
     */
    public void resetSpamSettings() {
        SharedPreferenceManagerBase preferences = SharedPreferenceManagerBase.getInstance(this.activity);
        preferences.setMagicCardDisabled(true);
        preferences.setRcsEnabled(false);
    }

    public void setAutoDeleteSpam(boolean isChecked) {
        SharedPreferenceManagerBase.getInstance(this.activity).setAdsUserConsentFlag(isChecked);
    }

    /**
     * threadIdFilter starts at -1 (no filter) and the phone pattern is compiled once here for
     * reuse by every contact match.
     */
    public MessengerRepository(Activity activity2, MessagesDataSource dataSource2, SpamEntryDao spamDao2, SpamFilterDao contactsDao2, RetryEntryDao messageCounter2) {
        this.phonePattern = Pattern.compile("^\\+?\\d+$");
        this.threadIdFilter = -1;
        this.activity = activity2;
        this.spamDao = spamDao2;
        this.contactsDao = contactsDao2;
        this.messageCounter = messageCounter2;
        this.dataSource = dataSource2;
    }

    @Override
    public MessagesDataSource getMessagesDataSource() {
        return this.dataSource;
    }

    @Override
    protected SpamEntryDao getSpamDao() {
        return this.spamDao;
    }

    /**
     * The try only covers obtaining the Single from the DAO; if getAll throws at that point, a
     * Single of a fresh empty list is returned instead.
     */
    public Single getSpamEntries() {
        try {
            return this.spamDao.getAll();
        } catch (Exception e) {
            return Single.fromCallable(new Callable() {
                public Object call() {
                    return MessengerRepository.emptyList();
                }
            });
        }
    }

    /**
     * Blocks the calling thread until the spam query finishes; any failure, including one raised
     * during the query, yields an empty list.
     */
    @Override
    protected List getSpamEntriesSynchronously() {
        try {
            return (List) getSpamEntries().blockingGet();
        } catch (Exception e) {
            return new ArrayList();
        }
    }

    public Single saveSpamThreadsSingle(final ArrayList threads) {
        return Single.fromCallable(new Callable() {
            public Object call() {
                return MessengerRepository.this.saveSpamThreads(threads);
            }
        });
    }

    public Single getSpamNumbersSingle() {
        return Single.fromCallable(new Callable() {
            public ArrayList call() {
                return MessengerRepository.this.getSpamNumbers();
            }
        });
    }

    /**
     * After this, getContext returns the application context and activity-dependent methods return
     * early or emit nothing.
     */
    public void clearActivity() {
        this.activity = null;
    }

    /**
     * Marks every message of the thread read, then builds a ThreadModel from its last message and
     * updates status on the single scheduler. Because updateMessageStatus always returns TRUE,
     * pushAndPullStatus always follows. clearThreadFailures runs right away and can finish before
     * the asynchronous status update does.
     */
    public void markThreadAsRead(Long threadId) {
        markAllAsRead(getContext(), threadId + "");
        MessageModel messageModel = getLastMessageForThread(threadId);
        ThreadModel threadModel = new ThreadModel(messageModel);
        updateStatusSingle(messageModel, threadModel.getContacts(),
                needsPush -> MessengerRepository.onStatusUpdated(MessengerRepository.this, (Boolean) needsPush));
        StringUtils.clearThreadFailures(getContext(), threadModel);
    }

    public static void onStatusUpdated(MessengerRepository messengerRepository, Boolean needsPush) {
        messengerRepository.pushAndPullIfNeeded(needsPush);
    }

    private void pushAndPullIfNeeded(Boolean needsPush) {
        if (needsPush) {
            this.dataSource.pushAndPullStatus();
        }
    }

    /**
     * Both subscription and delivery use Schedulers.single(), so status updates from all callers
     * run one at a time on one shared thread; no error consumer is passed.
     */
    public Disposable updateStatusSingle(MessageModel messageModel, ArrayList contacts, io.reactivex.functions.Consumer onResult) {
        return Single.fromCallable(() -> MessengerRepository.this.updateMessageStatus(messageModel, contacts))
                .subscribeOn(Schedulers.single()).observeOn(Schedulers.single()).subscribe(onResult);
    }

    /**
     * A null message skips the status update but still reports TRUE.
     */
    private Boolean updateMessageStatus(MessageModel messageModel, ArrayList contacts) {
        if (messageModel != null) {
            updateStatus(getContext(), messageModel.getSenderNumber(), messageModel.getDate(), contacts);
        }
        return Boolean.TRUE;
    }

    /**
     * seen=true delegates to markThreadAsRead. Otherwise only the thread's last message row gets
     * read=false, in the MMS or SMS inbox table by its type. A last message that is not in the
     * inbox matches no row, and a null message or provider failure is caught and printed.
     */
    public void markThreadReadState(long threadId, boolean seen) {
        ContentValues values;
        Uri uri;
        try {
            if (seen) {
                markThreadAsRead(Long.valueOf(threadId));
                return;
            }
            MessageModel messageModel = getLastMessageForThread(threadId);
            values = new ContentValues();
            values.put("read", (Boolean) false);
            if (messageModel.isMms()) {
                uri = Telephony.Mms.Inbox.CONTENT_URI;
            } else {
                uri = Telephony.Sms.Inbox.CONTENT_URI;
            }
            getContext().getContentResolver().update(uri, values, "_id=?", new String[]{messageModel.getMessageId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Observable getThreadModelObservable(final long threadId) {
        return Observable.fromCallable(new Callable() {
            public ThreadModel call() {
                return MessengerRepository.this.buildThreadModel(threadId);
            }
        });
    }

    /**
     * Builds the summary from the last message: date falls back to date sent when zero. A type-2
     * message newer than 24 hours (86400000 ms) with a positive counter entry becomes type 3. For
     * example, a type-2 message sent 2 hours ago with count 1 is shown as type 3, while the same
     * message 30 hours old keeps type 2.
     */
    private ThreadModel buildThreadModel(long threadId) {
        MessageModel messageModel = getLastMessageForThread(threadId);
        ThreadModel model = new ThreadModel(threadId);
        model.setDate(messageModel.getDate());
        if (model.getDate() == 0) {
            model.setDate(messageModel.getDateSent());
        }
        // blockingGet makes this call wait for the DAO, so buildThreadModel must run off any
        // thread that cannot block.
        int count = ((Integer) this.messageCounter.countByKey(threadId, messageModel.getMessageId()).blockingGet()).intValue();
        if (messageModel.getMessageType() == 2 && messageModel.getDate() > System.currentTimeMillis() - 86400000 && count > 0) {
            messageModel.setMessageType(3);
        }
        MessageModel snippetModel = model.getSnippetMessage();
        int type = snippetModel.getMessageType();
        long date = snippetModel.getDate();
        String snippet = model.getSnippetMessageText(getContext(), true);
        model.setSnippetMessageModel(snippetModel).setSnippetType(type).setDate(date).setSnippet(snippet);
        return model;
    }

    /**
     * Requires an activity and READ_SMS. Pinned ids come from preferences, and the first run
     * copies them from the saved-threads database into preferences once. Any saved thread whose id
     * is pinned gets mPinned set; this never clears a pin. The non-deleted rows are removed before
     * the new models are saved, and every Throwable is logged instead of thrown.
     */
    public void pinThreads(ThreadModel... threads) {
        try {
            if (this.activity != null && ContextCompat.checkSelfPermission(this.activity, "android.permission.READ_SMS") == 0) {
                if (ColorUtils.isCacheResetNeeded()) {
                    clearCaches();
                }
                ThreadDraftCache.getInstance().replaceDrafts(getContext(), threads);
                SavedThread[] modelsToSave = SavedThread.getSavedThreads(getContext(), threads);
                SharedPreferenceManagerBase manager = SharedPreferenceManagerBase.getInstance(getContext());
                Set pinnedThreadIds;
                // Until the marker under "pinned_thread_ids" is recorded, the database's pinned
                // ids are copied into preferences and the marker is saved; afterwards preferences
                // are the only source.
                if (!manager.hasReachedLimit(242, "pinned_thread_ids")) {
                    pinnedThreadIds = SavedThread.getIds(SavedThreadsDatabase.getInstance(getContext()).getPinnedThreads());
                    for (Long pinnedId : (Set<Long>) pinnedThreadIds) {
                        manager.setProtectedThread(pinnedId, true);
                    }
                    manager.saveMigrationData(266, "pinned_thread_ids");
                } else {
                    pinnedThreadIds = manager.getProtectedThreadIds();
                }
                for (SavedThread model : modelsToSave) {
                    if (pinnedThreadIds.contains(model.mThreadId) && !model.mPinned) {
                        model.mPinned = true;
                    }
                }
                SavedThreadsDatabase.getInstance(getContext()).deleteNonDeletedThreads();
                SavedThreadsDatabase.getInstance(getContext()).saveThreadsInBackground(modelsToSave);
            }
        } catch (Throwable t) {
            ErrorReporter.logThrowable(t, "");
        }
    }

    /**
     * Sets the static cache-cleared flag and calls the two static hooks of the draft cache and
     * saved-threads database, in that order.
     */
    private void clearCaches() {
        ChatActivityState.cacheCleared = true;
        ThreadDraftCache.revealDrafts();
        SavedThreadsDatabase.enableDebugContent();
    }

    public void unsaveThread(ThreadModel threadModel) {
        SavedThreadsDatabase.getInstance(getContext()).deleteThread(threadModel.getThreadId());
    }

    /**
     * find() with the pattern's ^ and $ anchors only succeeds when the whole query matches.
     */
    private boolean matchesPhonePattern(String query) {
        return this.phonePattern.matcher(query).find();
    }

    private String getSenderAddress(Context context, long id) {
        String senderNumber = null;
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://mms").buildUpon().appendPath(id + "").appendPath("addr").build(), new String[]{"address", "type"}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int type;
                    // 137 marks the sender ("from") address; otherwise the last address is kept
                    do {
                        type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                        senderNumber = cursor.getString(cursor.getColumnIndexOrThrow("address"));
                    } while (type != 137 && cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return senderNumber;
    }

    public void pinThread(long threadId) {
        try {
            SharedPreferenceManagerBase.getInstance(this.activity).setProtectedThread(threadId, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Single logAdditionalInfoSingle() {
        return logAdditionalInfo(this.activity);
    }

    /**
     * Every call with a live activity reapplies the saved language unless an override is active,
     * so this getter has a side effect on the activity's configuration.
     */
    @Override
    protected Context getContext() {
        if (this.activity == null) {
            return AndroidApplicationBase.getAppContext();
        }
        if (!StringUtils.hasLanguageOverride()) {
            StringUtils.applySavedLanguage(this.activity);
        }
        return this.activity;
    }

    public Single updateBlockedNumbersSingle(final String threadsToUnblock, final int actionType) {
        return Single.fromCallable(new Callable() {
            public Boolean call() {
                return MessengerRepository.this.updateBlockedNumbers(threadsToUnblock, actionType);
            }
        });
    }

    public Single checkDefaultSmsApp() {
        return Single.fromCallable(new Callable() {
            public Boolean call() {
                return MessengerRepository.this.isDefaultSmsApp();
            }
        });
    }

    /**
     * Emits one ThreadModel per distinct name-and-number pair whose display name or normalized
     * number contains the text, sorted by name. It errors only when both READ_CONTACTS and
     * WRITE_CONTACTS are denied, and with a null activity it emits nothing and never completes.
     */
    private void loadContacts(String searchText, Observer emitter) {
        if (this.activity != null) {
            if (ContextCompat.checkSelfPermission(this.activity, "android.permission.READ_CONTACTS") != 0 && ContextCompat.checkSelfPermission(this.activity, "android.permission.WRITE_CONTACTS") != 0) {
                emitter.onError(new UnsupportedOperationException("Permission is not granted for reading contacts"));
            } else {
                String[] selectionArgs = new String[0];
                // Quotes are doubled and the text uppercased before GLOB, so "o'neil" becomes
                // UPPER(display_name) GLOB '*O''NEIL*' after escapeMatchPattern.
                String selection = "UPPER(display_name) GLOB " + ("'*" + StringUtils.escapeMatchPattern(searchText.replace("'", "''").toUpperCase()) + "*'");
                int firstNonZeroIndex = 0;
                // Up to two leading zeros are skipped before digit extraction. "0049 30" skips two
                // and searches "4930", "0001" skips none and keeps "0001", and "00" becomes empty
                // so no number clause is added.
                while (firstNonZeroIndex < searchText.length() && searchText.charAt(firstNonZeroIndex) == '0') {
                    firstNonZeroIndex++;
                }
                String query = StringUtils.stripToDigits(searchText.length() > 0 && firstNonZeroIndex <= 2 ? searchText.substring(firstNonZeroIndex) : searchText);
                if (!query.isEmpty()) {
                    selectionArgs = new String[]{"%" + query + "%"};
                    selection = selection + " OR data4 LIKE ?";
                }
                Cursor contactsCursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"contact_id", "display_name", "data1", "lookup", "photo_thumb_uri"}, selection, selectionArgs, "display_name ASC");
                ArrayList contactDetails = new ArrayList();
                if (contactsCursor != null && contactsCursor.moveToFirst()) {
                    try {
                        while (!contactsCursor.isAfterLast()) {
                            ContactModel2 threadContact2 = new ContactModel2();
                            threadContact2.phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndexOrThrow("data1"));
                            threadContact2.displayName = contactsCursor.getString(contactsCursor.getColumnIndexOrThrow("display_name"));
                            // Duplicates are detected with List.contains, so what counts as a
                            // repeat is decided by ContactModel2's equals; repeated rows are
                            // skipped without emitting.
                            if (contactDetails.contains(threadContact2)) {
                                contactsCursor.moveToNext();
                            } else {
                                ThreadModel model = new ThreadModel(this.activity, contactsCursor);
                                contactDetails.add(threadContact2);
                                emitter.onNext(model);
                                contactsCursor.moveToNext();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        contactsCursor.close();
                    }
                } else if (contactsCursor != null) {
                    contactsCursor.close();
                }
                emitter.onComplete();
            }
        }
    }

    private ObservableSource contactSearchSource(String query) {
        return emitter -> MessengerRepository.this.loadContacts(query, emitter);
    }

    /**
     * True for threads with more than one contact, so single-recipient threads are excluded from
     * group search.
     */
    private static boolean isGroupWithNonEmptyContacts(ThreadModel model) {
        return model.getContacts().size() > 1;
    }

    private static void notifyListener(ThreadModel.OnThreadChangedListener callback2, Boolean needsUpdate) {
        if (callback2 != null && needsUpdate.booleanValue()) {
            callback2.onThreadChanged();
        }
    }

    /**
     * A digits-only query first tries the number parsed under each known country code. Otherwise
     * the name (accents removed, case ignored) or the number's digits must contain the query. The
     * query itself is not accent-stripped here.
     */
    private boolean matchesContact(String query, ContactModel contact) {
        if (matchesPhonePattern(query)) {
            for (String countryCode : (ArrayList<String>) StringUtils.getCountryCodes()) {
                String parsedPhoneNumber = StringUtils.parsePhoneNumber(countryCode, contact.getPhoneNumber());
                if (parsedPhoneNumber != null && parsedPhoneNumber.contains(query)) {
                    return true;
                }
            }
        }
        if (!org.apache.commons.lang3.StringUtils.containsIgnoreCase(StringUtils.removeAccents(contact.getDisplayName()), query) && !org.apache.commons.lang3.StringUtils.contains(StringUtils.stripToDigits(contact.getPhoneNumber()), query)) {
            return false;
        }
        return true;
    }

    /**
     * A thread matches when any of its contacts matches or its custom title contains the query
     * ignoring case.
     */
    private boolean matchesThread(String query, ThreadModel model) {
        String title = StringUtils.removeAccents(model.getCustomTitle(false));
        if (model.getContacts().stream().anyMatch(c -> matchesContact(query, c))) {
            return true;
        }
        return org.apache.commons.lang3.StringUtils.containsIgnoreCase(title, query);
    }

    /**
     * Filters the type-3 thread list in memory to groups whose title or any contact matches, then
     * replays the result as a finite Observable.
     */
    private ObservableSource searchGroupThreads(String query) {
        return Observable.fromIterable((Iterable) this.dataSource.getThreads(3).stream().filter(c -> MessengerRepository.isGroupWithNonEmptyContacts(c)).filter(c -> MessengerRepository.this.matchesThread(query, c)).collect(Collectors.toList()));
    }

    private ObservableSource messageSearchSource(String query) {
        return emitter -> MessengerRepository.this.searchMessages(query, emitter);
    }

    /**
     * Searches in two passes sharing one seen-id set: first SMS bodies by LIKE and GLOB, then the
     * combined MMS/SMS search URI. A first-pass failure is printed and the second pass still runs,
     * while a failing second query completes the stream at once. A null activity emits nothing.
     */
    private void searchMessages(String query, Observer emitter) {
        Cursor result;
        if (this.activity != null) {
            if (ContextCompat.checkSelfPermission(this.activity, "android.permission.READ_SMS") != 0) {
                emitter.onError(new UnsupportedOperationException("Permission to read SMS is not granted"));
                return;
            }

            Set threadsForMeta = new HashSet();
            String[] fields = {"_id", "thread_id", "address", "body", "date", "date_sent"};
            String querySelection = "UPPER(body) LIKE UPPER(?) OR UPPER(body) GLOB " + ("'*" + StringUtils.escapeMatchPattern(query.replace("'", "''").toUpperCase()) + "*'");
            String[] queryValues = new String[]{"%" + query.toUpperCase() + "%"};
            try {
                emitThreadsFromCursor(this.activity.getContentResolver().query(Telephony.Sms.CONTENT_URI, fields, querySelection, queryValues, "date DESC"), emitter, threadsForMeta);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                result = this.activity.getContentResolver().query(Telephony.MmsSms.SEARCH_URI.buildUpon().appendQueryParameter("pattern", query).build(), null, null, null, null);
            } catch (Exception e) {
                emitter.onComplete();
                return;
            }
            emitThreadsFromCursor(result, emitter, threadsForMeta);

            emitter.onComplete();
        }
    }

    /**
     * Dedup key is the cursor's _id column stored as text, shared across both search passes. Rows
     * giving a null snippet or thread id -1 are skipped. The cursor is closed in every case,
     * including a null or empty result.
     */
    private void emitThreadsFromCursor(Cursor result, Observer emitter, Set threadsForMeta) {
        try {
            if (result == null) {
                return;
            }
            if (result != null && result.moveToFirst()) {
                while (!result.isAfterLast()) {
                    int threadId = result.getInt(result.getColumnIndexOrThrow("_id"));
                    if (threadsForMeta.contains(String.valueOf(threadId))) {
                        result.moveToNext();
                    } else {
                        threadsForMeta.add(String.valueOf(threadId));
                        ThreadModel threadModel = new ThreadModel(this.activity, result);
                        if (!(threadModel.getSnippet() == null || threadModel.getThreadId() == -1)) {
                            emitter.onNext(threadModel);
                        }
                        result.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (result != null) {
                result.close();
            }
        }
    }

    /**
     * Reads the carrier name and network type, requests a cellular internet network for the
     * current subscription, and after one second reports on a dedicated HandlerThread. Any failure
     * before the delayed post emits the generic bad-network text with the carrier name and
     * completes immediately.
     */
    private void emitNetworkStatus(Observer emitter) {
        String carrierName = "";
        if (this.activity != null) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) this.activity.getSystemService("phone");
                String networkOperatorName = telephonyManager.getNetworkOperatorName();
                if (networkOperatorName != null) {
                    carrierName = networkOperatorName;
                }
                NetworkQuality quality = NetworkQuality.UNKNOWN;
                // Network types up to EDGE count as a poor connection
                if (Build.VERSION.SDK_INT >= 24 && ContextCompat.checkSelfPermission(this.activity, "android.permission.READ_PHONE_STATE") == 0) {
                    quality = telephonyManager.getNetworkType() <= 2 ? NetworkQuality.POOR : NetworkQuality.OK;
                }
                ConnectivityManager connManager = (ConnectivityManager) this.activity.getSystemService("connectivity");
                // Reset before each probe, because the field outlives previous calls and a stale
                // true would report a network that this request never found.
                this.networkAvailable = false;

                ConnectivityManager c = connManager;
                ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        MessengerRepository.this.networkAvailable = true;
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        MessengerRepository.this.networkAvailable = false;
                    }

                    @Override
                    public void onUnavailable() {
                        super.onUnavailable();
                        MessengerRepository.this.networkAvailable = false;
                    }
                };

                c.requestNetwork(
                        new NetworkRequest.Builder()
                                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                .setNetworkSpecifier(Integer.toString(ColorUtils.getSubscriptionId(this.activity)))
                                .build(),
                        callback);

                // A fresh HandlerThread per probe runs the delayed report; quitSafely in finally
                // ends it even if emitting throws.
                HandlerThread handlerThread = new HandlerThread("HandlerThread");
                handlerThread.start();
                Handler handler = new Handler(handlerThread.getLooper());
                final NetworkQuality finalQuality = quality;
                final String finalCarrierName = carrierName;
                // The one-second delay is the only window the callback gets to set
                // networkAvailable; a network that becomes available later is reported as
                // unavailable.
                handler.postDelayed(() -> {
                    try {
                        emitNetworkResult(c, callback, finalQuality, emitter, finalCarrierName);
                    } finally {
                        handlerThread.quitSafely();
                    }
                }, 1000);
            } catch (Exception e5) {
                e5.printStackTrace();
                emitter.onNext(this.activity.getString(R.string.bad_network_2, new Object[]{carrierName}));
                emitter.onComplete();
            }
        }
    }

    /**
     * Written by the network callback and read by the delayed report; it holds only the outcome of
     * the latest probe.
     */
    boolean networkAvailable;

    /**
     * Unregisters the callback first so late events cannot change the flag being read. Then it
     * maps the result: available with OK gives the ok text with carrier, POOR gives the plain bad
     * text, UNKNOWN gives the bad text with carrier, and not available gives the unavailable text.
     */
    private void emitNetworkResult(ConnectivityManager connManager, ConnectivityManager.NetworkCallback callback,
                                   NetworkQuality quality, Observer emitter, String carrierName) {
        try {
            connManager.unregisterNetworkCallback(callback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Context context = this.activity;
        if (context == null) {
            context = AndroidApplicationBase.getAppContext();
        }
        if (networkAvailable) {
            switch (quality) {
                case OK:
                    emitter.onNext(context.getString(R.string.ok_network_2, new Object[]{carrierName}));
                    break;
                case POOR:
                    emitter.onNext(context.getString(R.string.bad_network));
                    break;
                case UNKNOWN:
                    emitter.onNext(context.getString(R.string.bad_network_2, new Object[]{carrierName}));
                    break;
            }
        } else {
            emitter.onNext(context.getString(R.string.network_unavailable));
        }
        emitter.onComplete();
    }

    /**
     * Only when the last message's MMS recipients number more than one is the contact list
     * replaced. The device's own number and null entries are left out, and an alternate thread id
     * is looked up for the remaining address set. Otherwise the model is returned untouched.
     */
    private ThreadModel resolveThreadContacts(ThreadModel threadModel) {
        MessageModel messageModel = getLastMessageForThread(threadModel.getThreadId());
        ArrayList<ContactModel> contacts = getContactsFromMms(messageModel, false);
        if (contacts != null && contacts.size() > 1) {
            threadModel.getContacts().clear();
            String selfNumber = StringUtils.getPhoneNumber2(this.activity);
            HashSet<String> addresses = new HashSet<>();
            for (int j = 0; j < contacts.size(); j++) {
                ContactModel contactModel = (ContactModel) contacts.get(j);
                if (contactModel != null && (selfNumber == null || !selfNumber.equals(contactModel.getPhoneNumber()))) {
                    addresses.add(contactModel.getPhoneNumber());
                    threadModel.getContacts().add(contactModel);
                }
            }
            threadModel.setAlternateThreadId(getThreadId(this.activity, addresses));
        }
        return threadModel;
    }

    private Long getThreadIdForSet(Set recipients) {
        return getThreadId(this.activity, recipients);
    }

    /**
     * Unpacking is done when the "animals" folder exists, which yields an error, as does a run
     * already in progress. The raw zip is copied into the app-private stickers folder in 1 KB
     * chunks and extracted with zip4j. It emits true and deletes the zip if the folder now exists,
     * otherwise false. An extraction exception emits no item but still completes.
     */
    private void unpackStickers(Observer emitter) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        if (this.activity != null) {
            File stickersFolder = this.activity.getDir("stickers", Context.MODE_PRIVATE);
            File unpackedStickers = new File(stickersFolder, "animals");

            if (unpackedStickers.exists()) {
                emitter.onError(new Throwable("Already unpacked"));
            } else {
                if (this.stickersUnpacking) {
                    emitter.onError(new Throwable("Already running"));
                    return;
                }
                inputStream = this.activity.getResources().openRawResource(R.raw.animals);
                this.stickersUnpacking = true;
                String zipPath = stickersFolder.getAbsolutePath() + File.separator + "animals.zip";
                if (!stickersFolder.exists()) {
                    stickersFolder.mkdirs();
                }
                try {
                    fileOutputStream = new FileOutputStream(zipPath);
                    byte[] buf = new byte[1024];
                    try {
                        while (true) {
                            // read returns -1 at end of stream, so len <= 0 ends the copy; the
                            // finally closes both streams even when a write fails.
                            int len = inputStream.read(buf);
                            if (len <= 0) {
                                break;
                            }
                            fileOutputStream.write(buf, 0, len);
                        }
                    } finally {
                        inputStream.close();
                        fileOutputStream.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }

                File zipf = new File(zipPath);
                if (zipf.exists()) {
                    try {
                        ZipFile zipFile = new ZipFile(zipf);
                        zipFile.extractAll(stickersFolder.getPath());
                        if (unpackedStickers.exists()) {
                            emitter.onNext(true);
                            zipf.delete();
                        } else {
                            emitter.onNext(false);
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
                emitter.onComplete();
                this.stickersUnpacking = false;
            }
        }
    }

    private ObservableSource networkStatusSource() {
        return emitter -> MessengerRepository.this.loadNetworkStatus(emitter);
    }

    private ObservableSource unpackStickersSource() {
        return emitter -> MessengerRepository.this.unpackStickers(emitter);
    }

    private ObservableSource contactsSource(ArrayList contacts) {
        return new ContactDetailsSource(contacts);
    }

    private static List emptyList() {
        return new ArrayList();
    }

    /**
     * Each spam-entry delete blocks in turn and individual failures are ignored. Badges are
     * refreshed once at the end and the result is always true.
     */
    private Boolean saveThreadsSingle(ArrayList models) {
        for (int j = 0; j < models.size(); j++) {
            ThreadModel model = (ThreadModel) models.get(j);
            try {
                this.spamDao.deleteByThreadId(model.getThreadId()).blockingGet();
            } catch (Exception e) {
            }
        }
        BadgeManager.refreshBadges(this.activity);
        return Boolean.valueOf(true);
    }

    /**
     * Each single-recipient thread whose number is in the known-numbers set is removed from the
     * caller's list and not recorded. Every other thread with a non-empty identifier gets a spam
     * entry, and its id is added to a comma list such as "12,40". Returns true only if a thread
     * was removed from the list.
     */
    private Boolean saveSpamThreads(ArrayList threads) {
        if (this.activity == null) {
            return false;
        }
        Set<String> senders = null;
        try {
            senders = StringUtils.loadKnownNumbers(this.activity);
        } catch (Throwable th) {
        }
        String archiveList = "";
        boolean listChanged = false;
        for (int j = 0; j < threads.size(); j++) {
            ThreadModel model = (ThreadModel) threads.get(j);
            if (model != null) {
                ContactModel contact;
                String phoneNumber;
                if (model.getContacts() != null && model.getContacts().size() == 1
                        && (contact = (ContactModel) model.getContacts().get(0)) != null
                        && !TextUtils.isEmpty(contact.getPhoneNumber())) {
                    phoneNumber = contact.getPhoneNumber();
                    if (senders != null && senders.contains(contact.getPhoneNumber())) {
                        threads.remove(model);
                        // Stepping j back compensates for the removal shifting later items left;
                        // for [A, B] with A known, A is removed, j returns to 0 and B is checked
                        // next.
                        j--;
                        listChanged = true;
                        continue;
                    }
                } else {
                    phoneNumber = null;
                }
                String sndr = model.getThreadIdentifier(this.activity, phoneNumber);
                if (!TextUtils.isEmpty(sndr)) {
                    SpamEntry spf2 = new SpamEntry();
                    spf2.threadId = model.getThreadId();
                    spf2.deleted = false;
                    spf2.createdDate = System.currentTimeMillis();
                    spf2.phone = sndr;
                    if (this.spamDao != null) {
                        this.spamDao.insert(spf2);
                    }
                    if (archiveList.isEmpty()) {
                        archiveList = archiveList + model.getThreadId();
                    } else {
                        archiveList = archiveList + "," + model.getThreadId();
                    }
                }
            }
        }
        if (!archiveList.isEmpty()) {
            SharedPreferenceManagerBase.getInstance(this.activity).removeArchive(archiveList);
        }
        BadgeManager.refreshBadges(this.activity);
        return Boolean.valueOf(listChanged);
    }

    /**
     * Collects the stored JSON array as strings; a failure part-way returns the numbers read so
     * far instead of throwing.
     */
    private ArrayList getSpamNumbers() {
        ArrayList blockedNumbers = new ArrayList();
        try {
            JsonArray unblockedNumbers = SharedPreferenceManagerBase.getInstance(this.activity).getBlockedContacts();
            for (int j = 0; j < unblockedNumbers.size(); j++) {
                blockedNumbers.add(unblockedNumbers.get(j).getAsString());
            }
        } catch (Exception e) {
        }
        return blockedNumbers;
    }

    /**
     * Reports true when no default SMS package is known or any exception occurs, and false only
     * when a different package is the default.
     */
    private Boolean isDefaultSmsApp() {
        try {
            String packageName = this.activity.getPackageName();
            String defaultSmsApp = StringUtils.getDefaultSmsPackage(this.activity);
            Settings.Secure.getString(this.activity.getContentResolver(), "sms_default_application");
            if (defaultSmsApp == null) {
                return true;
            }
            if (packageName.equals(defaultSmsApp)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Only records that the alert was shown and always reports true.
     */
    private Boolean clearMessages() {
        SharedPreferenceManagerBase.getInstance(this.activity).setRcfAlertShown();
        return true;
    }

    /**
     * The whole comma list is always passed to addArchive. Only actionType 1 also deletes spam
     * entries per id, and a non-numeric part is skipped by the caught parse error. For example,
     * "5,x,9" deletes entries for 5 and 9.
     */
    private Boolean updateBlockedNumbers(String threadsToUnblock, int actionType) {
        SharedPreferenceManagerBase.getInstance(this.activity).addArchive(threadsToUnblock);
        if (actionType == 1) {
            String[] threadsToUnblocks = threadsToUnblock.split(",");
            if (threadsToUnblocks != null) {
                for (String threadIdStr : threadsToUnblocks) {
                    try {
                        this.spamDao.deleteByThreadId(Long.parseLong(threadIdStr)).blockingGet();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return true;
    }

    /**
     * Refreshes blocked flags for thread types 0, 2 and 1 in that order and always reports true,
     * since each pass swallows its own errors.
     */
    private Boolean refreshAllBlocked() {
        refreshBlockedFlags(0);
        refreshBlockedFlags(2);
        refreshBlockedFlags(1);
        return true;
    }

    /**
     * Uses the same normalize-then-fallback comparison as resolveBlockedContacts; any error stops
     * the pass silently, leaving remaining flags unchanged.
     */
    private void refreshBlockedFlags(int type) {
        try {
            ArrayList<ThreadModel> threads = this.dataSource.getThreads(type);
            ArrayList<String> blockedContacts = this.dataSource.getBlockedContacts();
            for (int i = 0; i < threads.size(); i++) {
                ThreadModel thread = (ThreadModel) threads.get(i);
                ArrayList<ContactModel> threadContacts = thread.getContacts();
                for (int j = 0; j < threadContacts.size(); j++) {
                    ContactModel contact = (ContactModel) threadContacts.get(j);
                    String normalizedContactNumber = StringUtils.normalizePhoneNumber(this.activity, contact.getPhoneNumber());
                    if (TextUtils.isEmpty(normalizedContactNumber)) {
                        normalizedContactNumber = contact.getPhoneNumber();
                    }
                    threadContacts.get(j).setBlocked(blockedContacts.contains(normalizedContactNumber));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Preference 0 looks back 7 days and 1 looks back 30; any other value returns an empty list.
     * For 30 days, 30 * 86400 = 2,592,000 still fits in an int before the long multiply by 1000
     * gives 2,592,000,000 ms. The DAO call blocks.
     */
    private List getRecentSpamThreads() {
        int connectionPreference = SharedPreferenceManagerBase.getInstance(this.activity).getConnectionPref();
        if (connectionPreference != 1 && connectionPreference != 0) {
            return new ArrayList();
        }

        int daysBack = 7;
        if (connectionPreference == 1) {
            daysBack = 30;
        }
        long threshold = System.currentTimeMillis() - daysBack * 86400 * 1000L;
        return (List) this.spamDao.getOlderThan(threshold).blockingGet();
    }

    /**
     * False without an activity or when this app is not the default SMS package. SIM states 5 and
     * 1 give false, and any other state gives true. If the state cannot be read, true only when
     * the preference asks for the alert and no phone number is known.
     */
    private Boolean isSimReady() {
        boolean simReady;
        if (this.activity == null) {
            return false;
        }
        Context context = this.activity;
        if (!context.getPackageName().equals(StringUtils.getDefaultSmsPackage(this.activity.getApplicationContext()))) {
            return false;
        }
        try {
            int simState = ((TelephonyManager) this.activity.getSystemService("phone")).getSimState();
            if (simState != 5 && simState != 1) {
                simReady = true;
            } else {
                simReady = false;
            }
        } catch (Exception e) {
            SharedPreferenceManagerBase preferences = SharedPreferenceManagerBase.getInstance(this.activity);
            if (!preferences.shouldShowRcfAlert() || StringUtils.getPhoneNumber2(this.activity) != null) {
                simReady = false;
            } else {
                simReady = true;
            }
        }
        return Boolean.valueOf(simReady);
    }

    private Boolean shouldShowSetup() {
        return SharedPreferenceManagerBase.getInstance(this.activity).isSetupPending();
    }

    private Boolean shouldShowOnboarding() {
        return Boolean.valueOf(StringUtils.isMiuiVersionSupported() && !StringUtils.hasXiaomiDir(this.activity));
    }

    /**
     * True only when at least one whole day has passed since first install (36 hours counts as 1),
     * at least one ad was shown, at least two messages were sent, and markIasIntroShown returns
     * false. Any error gives false.
     */
    private Boolean shouldShowReview() {
        try {
            SharedPreferenceManagerBase manager = SharedPreferenceManagerBase.getInstance(this.activity);
            int numMsgsSent = manager.getNumMsgsSent();
            int numAdsShown = manager.getNumAdsShown();
            int daysSinceLastInstall = (int) ((System.currentTimeMillis() - StringUtils.getFirstInstallTime()) / 86400000);
            if (daysSinceLastInstall < 1 || numAdsShown < 1 || numMsgsSent < 2) {
                return false;
            } else if (manager.markIasIntroShown()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns 0 when the device handles neither SMS nor MMS or the preference flag is set.
     * Otherwise it counts MMS inbox rows of the default thread from the last 86400 seconds (MMS
     * dates are in seconds). Rows whose sender matches a stored spam entry under SpamEntry's
     * equality are not counted. A zero result also triggers a badge update with a fixed value.
     */
    private Integer countSpamMessages() {
        if (!AppServices.getInstance().isSmsCapable() && !AppServices.getInstance().isMmsCapable()) {
            return Integer.valueOf(0);
        }

        int messageCount = 0;
        try {
            SharedPreferenceManagerBase preferences = SharedPreferenceManagerBase.getInstance(this.activity);
            if (preferences.isNbd()) {
                return 0;
            }
            List spamEntries = (List) this.spamDao.getAll().blockingGet();

            long threadId = BroadcastHelper.getDefaultThreadId(this.activity, "");
            Uri mmsInboxUri = Uri.parse("content://mms/inbox");
            long currentTimeInSeconds = System.currentTimeMillis() / 1000;
            long oneDayInSeconds = 86400;
            Cursor cursor = this.activity.getContentResolver().query(mmsInboxUri, new String[]{"_id"}, "thread_id=" + threadId + " AND date>=" + (currentTimeInSeconds - oneDayInSeconds), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    try {
                        long id = (long) cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                        String rawAddress = getSenderAddress(this.activity, id);
                        String address = StringUtils.normalizePhoneNumber(this.activity, rawAddress);
                        if (TextUtils.isEmpty(address)) {
                            address = rawAddress;
                        }
                        SpamEntry spamEntry = new SpamEntry();
                        spamEntry.phone = address;
                        if (spamEntries.contains(spamEntry)) {
                            // Decrementing here cancels the unconditional increment below, so a
                            // spam sender nets zero while a row whose lookup throws is still
                            // counted.
                            messageCount--;
                        }
                    } catch (Exception e) {
                    }
                    messageCount++;
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
        }

        if (messageCount == 0) {
            try {
                BadgeManager.updateBadgeAsync(this.activity, -1362);
            } catch (Exception ignoredException) {
            }
        }

        return messageCount;
    }

    /**
     * If storing the error in preferences fails, it is logged under the class tag instead, so the
     * call never throws.
     */
    private void reportError(Exception error) {
        try {
            MChatPreferences.getInstance(this.activity).saveSortError(error);
        } catch (Exception e) {
            StringUtils.logError("MessengerRepository", error);
        }
    }

    private ObservableSource threadSearchSource(String query) {
        return Observable.create(emitter -> MessengerRepository.this.searchThreads(query, emitter));
    }

    /**
     * A digit query, with accents removed and one leading zero dropped ("0171" searches "171"),
     * only checks threads whose first contact has no lookup key. It matches their number's digits,
     * their raw number ignoring case, or the number parsed under any country code, emitting each
     * thread at most once. A non-digit query emits at most one copy of thread -200 when the query
     * is a substring of the fixed phrase or the flag is set. Empty input just completes.
     */
    private void searchThreads(String query, ObservableEmitter emitter) {
        String query2 = StringUtils.removeAccents(query);
        if (query.startsWith("0")) {
            query2 = query2.substring(1);
        }
        ArrayList countryCodes = StringUtils.getCountryCodes();
        String rawNumber = StringUtils.stripToDigits(query2);
        ArrayList<ThreadModel> threadModels = this.dataSource.getThreads(3);
        if (!rawNumber.isEmpty()) {
            if (!query.isEmpty() && threadModels != null) {
                for (int j = 0; j < threadModels.size(); j++) {
                    ThreadModel model = (ThreadModel) threadModels.get(j);
                    if (model.getContacts() == null || model.getContacts().size() <= 0 || ((ContactModel) model.getContacts().get(0)).getLookupKey() == null) {
                        String number = model.getPhoneNumber();
                        if (number != null) {
                            if (StringUtils.stripToDigits(number).contains(rawNumber) || org.apache.commons.lang3.StringUtils.containsIgnoreCase(number, query)) {
                                emitter.onNext(model);
                            } else if (countryCodes != null) {
                                for (String countryCode : (ArrayList<String>) countryCodes) {
                                    String parsedNumber = StringUtils.parsePhoneNumber(countryCode, number);
                                    if (parsedNumber != null && parsedNumber.contains(rawNumber)) {
                                        emitter.onNext(model);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            emitter.onComplete();
        } else if (!query.isEmpty() && ("magic chat".contains(query.toLowerCase()) || StringUtils.isFlagEnabled())) {
            for (int k = 0; k < threadModels.size(); k++) {
                ThreadModel model2 = (ThreadModel) threadModels.get(k);
                if (model2.getThreadId() == -200) {
                    // A copy is emitted with the snippet text filled in, so the list's own thread
                    // model is not changed by the search.
                    ThreadModel stThreadModel = model2.copy();
                    stThreadModel.setPhoneNumber(model2.getPhoneNumber());
                    stThreadModel.setAddress(model2.getTitle());
                    stThreadModel.setSnippet(this.dataSource.getSnippetMessageText(model2, false));
                    stThreadModel.setDate(model2.getDate());
                    stThreadModel.setSearchId(model2.getSearchId());
                    stThreadModel.setContactId(model2.getContactId());
                    emitter.onNext(stThreadModel);
                    break;
                }
            }
            emitter.onComplete();
        } else {
            emitter.onComplete();
        }
    }

    /**
     * For each contact with a number, it looks details up by contact id. If that fails, is empty,
     * or index 4 is not the same number, it looks them up by phone. Then it copies name (index 0),
     * contact URI (index 1) and lookup key (index 2) into the caller's ContactModel and emits it.
     * Completion is sent only after the last list element is emitted, so an empty list or a last
     * contact with no number never completes. Any exception becomes onError.
     */
    class ContactDetailsSource implements ObservableSource {
        ArrayList contacts;

        ContactDetailsSource(ArrayList contacts2) {
            this.contacts = contacts2;
        }

        @Override
        public void subscribe(Observer e) {
            try {
                for (int j = 0; j < this.contacts.size(); j++) {
                    ContactModel contact = (ContactModel) this.contacts.get(j);
                    if (contact.getPhoneNumber() != null) {
                        String[] contactDetails = null;
                        if (contact.getId() != null) {
                            contactDetails = BaseThreadRepository.getContactDetails(MessengerRepository.this.activity, Integer.parseInt(contact.getId()));
                        }
                        if (contactDetails == null || contactDetails.length == 0 || contactDetails[4] == null || !StringUtils.isSameNumber(MessengerRepository.this.getContext(), contact.getPhoneNumber(), contactDetails[4])) {
                            contactDetails = BaseThreadRepository.getContactDetails(MessengerRepository.this.activity, contact.getPhoneNumber());
                        }
                        if (contactDetails.length > 0 && contactDetails[0] != null) {
                            contact.setDisplayName(contactDetails[0]);
                        }
                        if (contactDetails.length > 1) {
                            contact.setContactUri(contactDetails[1]);
                        }
                        if (contactDetails.length > 2 && contactDetails[2] != null) {
                            contact.setLookupKey(contactDetails[2]);
                        }
                        e.onNext(contact);
                        if (this.contacts.indexOf(contact) == this.contacts.size() - 1) {
                            e.onComplete();
                        }
                    }
                }
            } catch (Exception e2) {
                e.onError(e2);
            }
        }
    }

    private Boolean updateReceipts(ThreadModel threadModel) {
        return threadModel.updateReadOrDeliveryReceipts(this.activity);
    }

    private void loadNetworkStatus(Observer emitter) {
        emitNetworkStatus(emitter);
    }

    /**
     * Dereferences the activity without a null check; a cleared activity makes the Single fail,
     * and initContactsAsync then drops that error.
     */
    private Boolean initContactsCache() {
        AppServices.getInstance().initSettings(this.activity.getApplicationContext());
        return Boolean.TRUE;
    }
}
