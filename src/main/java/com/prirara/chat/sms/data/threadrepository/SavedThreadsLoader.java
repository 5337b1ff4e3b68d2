/*
 * Loads saved conversation threads as an RxJava Observable. Each subscription reads up to 15 saved
 * threads from SavedThreadsDatabase, leaving out archived IDs when preferences hold any. It then
 * merges in threads built from saved draft keys, sets each thread's inbox type and emits the
 * threads. Finally it posts delete events for saved threads whose ID no longer matches the ID
 * resolved from their addresses. The repository's fetching flag is set for the run and cleared in
 * finally. Each step rechecks that a context can still be obtained, and returns early if not.
 */
package com.prirara.chat.sms.data.threadrepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;


import app.messaging.SharedPreferenceManager;
import app.messaging.AppServices;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.core.DataInitializer;
import app.core.Utils;

import com.prirara.chat.sms.data.persistance.savedthreadsdb.SavedThreadsDatabase;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.SpamEntry;
import com.prirara.chat.sms.domain.entities.persistance.savedthreadsdb.SavedThread;

import event.AppEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SavedThreadsLoader{

    /**
     * Supplies the context, spam entries, messages data source and fetching flag; when it is null
     * every context check fails and the subscriber stops.
     */
    BaseThreadRepository repository;

    protected SavedThreadsLoader( BaseThreadRepository repository) {
        this.repository = repository;
    }

    /**
     * Every context read in this class goes through here, so a null repository or a null
     * repository context both give null, which the checks treat as the signal to stop.
     */
    private Context resolveContext() {
        return repository != null && repository.getContext() != null ? repository.getContext().getApplicationContext() : null;
    }

    /**
     * createObservable's defer calls this once per subscription; the Subscriber holds no fields,
     * so runs share no state.
     */
    ObservableSource createSubscriber(){
        return new Subscriber();
    }

    // Emits the saved threads and draft threads, then flags saved threads that no longer match a native thread for deletion
    protected class Subscriber implements ObservableSource {
        @Override
        public void subscribe(Observer emitter) {
            // This exit comes before the try block, so it leaves the fetching flag untouched and
            // sends no terminal event at all.
            if (isContextGone())
                return;
            List savedThreadsList;

            List<SpamEntry> spams = null;
            SharedPreferenceManager cache = SharedPreferenceManager.getInstance(contextOf(SavedThreadsLoader.this));

            // Cleared after the emitter finishes, however the run ends.
            repository.setIsFetchingSavedThread(true);
            // Records whether a terminal event has been sent, so the catch and finally blocks
            // together send at most one onComplete or onError.
            boolean completed = false;
            try {

            String[] archiveIds = cache.getArchives();
            List<String> archiveList = new ArrayList<>();
            if (archiveIds != null) {
                // The fixed-size list view is only used for contains lookups by thread ID string.
                archiveList = Arrays.asList(archiveIds);
            }

            spams = repository.getSpamEntriesSynchronously();

            //load saved threads details
            if (archiveIds == null) {
                if (isContextGone()) {
                    return;
                }
                savedThreadsList = SavedThreadsDatabase.getInstance(contextOf(SavedThreadsLoader.this)).getLatestThreads(15);
            } else {
                try {
                    if (isContextGone()) {
                        return;
                    }
                    savedThreadsList = SavedThreadsDatabase.getInstance(contextOf(SavedThreadsLoader.this)).getThreadsExcluding(15, archiveIds);
                } catch (Exception e) {
                    if (isContextGone()) {
                        return;
                    }
                    savedThreadsList = SavedThreadsDatabase.getInstance(contextOf(SavedThreadsLoader.this)).getLatestThreads(15);
                }
            }
            if (isContextGone()) {
                return;
            }
            // savedThreads is mutated below (matched drafts are removed) and is iterated by the
            // emit loop and again by the delete check.
            List<ThreadModel> savedThreads = ThreadModel.parseSavedThread(contextOf(SavedThreadsLoader.this), (SavedThread[]) savedThreadsList.toArray(new SavedThread[0]));
            List<String> draftSearches = cache.getDraftKeys();
            Map<String, String> draftsMap = cache.getDraftMap();
            List<ThreadModel> pendingSavedThreadsList = new ArrayList<>();

            //create threads for drafts
            //and link to a later saved thread
            if (repository.getMessagesDataSource() != null) {
                for (String draftKey : draftSearches) {

                    ThreadModel thread = new ThreadModel(-1);
                    thread.setNew(true);

                    String cleanKey = cache.stripBrackets(draftKey);
                    List<String> addressList = new ArrayList<>();
                    Collections.addAll(addressList, cleanKey.replaceAll(" ", "").split(","));

                    // The draft text is looked up with the cleaned key, which still contains its
                    // spaces, not with the raw key.
                    thread.setDraft(draftsMap.get(cleanKey));

                    // Only a single-address draft gets a phone number; group drafts rely on their
                    // contact list.
                    if (addressList.size() == 1) {
                        thread.setPhoneNumber(addressList.get(0));
                    }
                    for (String address : addressList) {
                        ContactModel contact = new ContactModel();
                        contact.setPhoneNumber(address);
                        thread.addContacts(contact);
                    }

                    if (isContextGone()) {
                        return;
                    }

                    // The thread ID is resolved from the address set so that indexOf below can
                    // find the saved thread that ThreadModel.equals considers the same.
                    thread.setThreadId(BaseThreadRepository.getThreadId(contextOf(SavedThreadsLoader.this), new HashSet<>(addressList)));
                    thread.setSavedThread(true);

                    //make draft linked to saved thread creator number
                    int index = -1;
                    if (savedThreads != null) {
                        index = savedThreads.indexOf(thread);
                    }
                    // On a match the draft moves onto the saved thread and that thread leaves
                    // savedThreads for the pending list, so it is emitted once, from the pending
                    // list, and skipped by the main loop and the delete check.
                    if (index > -1) {
                        ThreadModel saved = savedThreads.get(index);
                        if (saved != null) {
                            saved.setDraft(thread.getRawDraft());
                            pendingSavedThreadsList.add(saved);
                            savedThreads.remove(index);
                        } else {
                            restoreContacts(thread);
                            pendingSavedThreadsList.add(thread);
                        }
                    } else {
                        // With no matching saved thread the new draft thread keeps its
                        // address-built contacts unless restoreContacts finds a saved row for its
                        // ID.
                        restoreContacts(thread);
                        pendingSavedThreadsList.add(thread);
                    }
                }
            }

            //iterate through and setup saved threads
            for (ThreadModel savedThread : savedThreads) {
                if (savedThread == null) {
                    continue;
                }

                //check if a thread is a spam
                SpamEntry spamEntry = new SpamEntry();
                spamEntry.threadId = savedThread.getThreadId();
                spamEntry.phone = savedThread.getThreadIdentifier(contextOf(SavedThreadsLoader.this), savedThread.getPhoneNumber());

                if (spams.contains(spamEntry)) {
                    savedThread.setInboxType(1);
                } else if (archiveList.contains("" + savedThread.getThreadId())) {
                    savedThread.setInboxType(2);
                } else {
                    savedThread.setInboxType(0);
                }

                try {
                    // The snippet counts as empty when blank or equal to the attachment label
                    // built from this prefix and string resource; a failure here is only printed.
                    String attachmentText = "\ud83d\udcce" + contextOf(SavedThreadsLoader.this).getString(2131887813);
                    if (TextUtils.isEmpty(savedThread.getSnippet()) || savedThread.getSnippet().equals(attachmentText)) {
                        savedThread.setSnippetEmpty(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The draft and custom title are reread from preferences, replacing whatever the
                // database parse supplied.
                savedThread.setDraft(cache.getDraftPair(savedThread.getRecipientsAsStringList()).second);
                savedThread.setCustomTitle(cache.getChatTemplate(String.valueOf(savedThread.getThreadId())));

                try {
                    // Each emitted saved thread ID is added as a string to AppServices'
                    // pendingSends; a failure is printed so the loop continues.
                    AppServices.getInstance().pendingSends.add("" + savedThread.getThreadId());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //put saved thread creator number, if it is not pinned and there are
                //any pending savedthreads before it
                if (!savedThread.isPinned() && pendingSavedThreadsList.size() > 0) {
                    for (ThreadModel saved : pendingSavedThreadsList) {

                        //if this saved thread is not already in saved threads list
                        if (!savedThreads.contains(saved)) {
                            if (isContextGone()) {
                                return;
                            }
                            saved.updateReadOrDeliveryReceipts(contextOf(SavedThreadsLoader.this));
                            emitter.onNext(saved);
                        }
                    }
                    pendingSavedThreadsList.clear();
                }
                if (Utils.isNullOrBlank(savedThread.getRawDraft()) && (savedThread.getDate() <= 0 || savedThread.getDate() > System.currentTimeMillis())) {
                    // threads without a draft and without a valid past date are only shown for snippet type -5
                    if (savedThread.getSnippetType() == -5) {
                        if (isContextGone()) {
                            return;
                        }
                        savedThread.updateReadOrDeliveryReceipts(contextOf(SavedThreadsLoader.this));
                        emitter.onNext(savedThread);
                    }

                } else {
                    if (isContextGone()) {
                        return;
                    }
                    savedThread.updateReadOrDeliveryReceipts(contextOf(SavedThreadsLoader.this));
                    emitter.onNext(savedThread);
                }
            }

            // When every saved thread is pinned, or there are none, the drafts are still pending
            // here and are emitted last.
            for (ThreadModel saved : pendingSavedThreadsList) {
                if (!savedThreads.contains(saved)) {
                    if (isContextGone()) {
                        return;
                    }
                    saved.updateReadOrDeliveryReceipts(contextOf(SavedThreadsLoader.this));
                    emitter.onNext(saved);
                }
            }
            pendingSavedThreadsList.clear();

            //process any more saved threads found
            //delete if not found in native sms provider
            if (isContextGone()) {
                return;
            }
            // The delete check runs only with READ_SMS granted; without it no delete events are
            // posted.
            if (ContextCompat.checkSelfPermission(contextOf(SavedThreadsLoader.this), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {

                // For each remaining saved thread, the ID is resolved from its contacts' numbers,
                // or else from its phone number, or set to -1 when it has neither; a DELETE_THREAD
                // event is posted when that ID is -1 or differs, e.g. saved ID 42 resolving to 57.
                for (ThreadModel thread : savedThreads) {

                    ThreadModel nativeThread = null;
                    long nativeId = -1;

                    //get id of its equivalent in android sms provider
                    if (thread.getContacts() != null && thread.getContacts().size() > 0) {
                        Set<String> addressList = new HashSet<>();
                        for (int i = 0; i < thread.getContacts().size(); i++) {
                            addressList.add(thread.getContacts().get(i).getPhoneNumber());
                        }
                        if (isContextGone()) {
                            return;
                        }
                        nativeId = BaseThreadRepository.getThreadId(contextOf(SavedThreadsLoader.this), addressList);
                    } else if (thread.getPhoneNumber() != null && !thread.getPhoneNumber().isEmpty()) {
                        if (isContextGone()) {
                            return;
                        }
                        nativeId = BaseThreadRepository.getThreadId(contextOf(SavedThreadsLoader.this), thread.getPhoneNumber());
                    } else {
                        nativeId = -1;
                    }

                    if (nativeId != -1 && thread.getThreadId() == nativeId) {
                        nativeThread = thread;
                    }
                    if (nativeThread == null) {
                        Utils.postStatusEvent(new AppEvent(thread, AppEvent.AppEventType.DELETE_THREAD));
                    }
                }
            }

            completed = true;
            emitter.onComplete();
            } catch (Exception e) {
                // Any exception before completion is reported through onError; the finally block
                // then completes runs that returned early and always clears the fetching flag.
                if (!completed) {
                    completed = true;
                    emitter.onError(e);
                }
            } finally {
                if (!completed) {
                    emitter.onComplete();
                }
                repository.setIsFetchingSavedThread(false);
            }
        }
    }


    /**
     * Calls DataInitializer.ensureInitialized, then parses the contacts JSON of the saved row with
     * the thread's ID; any exception, including a null row, is logged and the thread keeps its
     * current contacts.
     */
    private void restoreContacts(final ThreadModel thread) {

        DataInitializer.ensureInitialized();
        try {
            if (isContextGone()) {
                return;
            }
            thread.updateContactsFromJson(SavedThreadsDatabase.getInstance(resolveContext()).getThread(thread.getThreadId()).mContactsJson);
        } catch (Exception e) {
            Utils.logError("SavedThreadsWorker", e);
        }
    }

    private boolean isContextGone(){
        return resolveContext() == null;
    }

    /**
     * defer runs nothing until subscription and builds a new Subscriber each time, so every
     * subscriber triggers a complete fresh load.
     */
    protected Observable createObservable(){
        return Observable.defer(() -> createSubscriber());
    }

    /**
     * These static helpers take the loader explicitly; the Subscriber reaches the context through
     * contextOf.
     */
    static Context contextOf(SavedThreadsLoader loader) {
        return loader.resolveContext();
    }

    static void restoreContactsFor(SavedThreadsLoader loader, ThreadModel thread) {
        loader.restoreContacts(thread);
    }

    static boolean isContextGoneFor(SavedThreadsLoader loader) {
        return loader.isContextGone();
    }
}
