/*
 * Keeps a Room table of saved conversation threads and serves both as the database singleton and
 * as a ThreadDao whose plain methods forward to the generated DAO. Writers use
 * updateSavedThreadsInBackground or saveThreadsInBackground. Both hand the work to one shared
 * single-thread executor and wait for it, so writes run one at a time. updateSavedThreads2 merges
 * an incoming thread into an existing row, a deleted row with the same hash, or a new row, then
 * rewrites it through insertThreads. insertThreads keeps only the first 15 entries of a call and
 * deletes the ids of the rest. For each kept entry whose hash matches a deleted row, it skips the
 * insert and calls deleteThreadAndHash. It replaces the other kept entries by delete-then-insert.
 * Two static debug fields pick one thread id whose draft and snippet are sent to MChatPreferences,
 * and decide whether the real text is shown.
 */
package com.prirara.chat.sms.data.persistance.savedthreadsdb;

import android.content.Context;

import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.entities.persistance.savedthreadsdb.SavedThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.analytics.ThreadDraftCache;

import app.core.ErrorReporter;
import app.core.Utils;

import app.threads.ThreadDao;

import app.utils.Logger;
import app.utils.MChatPreferences;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class SavedThreadsDatabase extends RoomDatabase implements ThreadDao {

    /**
     * Upgrades a version 1 file by adding rh and isd; DEFAULT 0 lets existing rows meet NOT NULL,
     * and both columns must match createAllTables and the validation map in the generated
     * subclass.
     */
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE threads ADD COLUMN rh INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE threads ADD COLUMN isd INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * volatile so the unlocked null test in getInstance sees a fully built instance published by
     * another thread.
     */
    private static volatile SavedThreadsDatabase instance;
    /**
     * Shared by both background entry points, so their tasks run one after another in submission
     * order on a single thread.
     */
    private static ExecutorService executor;

    // for debugging
    private static long debugThreadId = -1;
    /**
     * When false, debug messages put a placeholder in place of draft and snippet text, and the
     * first message gives only the draft length.
     */
    private static boolean debugContentEnabled = false;

    /**
     * Supplied by the generated subclass, which creates the DAO lazily; every forwarding method
     * below reaches SQL through it.
     */
    protected abstract ThreadDao getThreadDao();

    /**
     * Builds the database once with the application context, using double-checked locking on the
     * class. If building throws, the error is logged and swallowed and null is returned, so a
     * later call tries again.
     */
    public static SavedThreadsDatabase getInstance(Context context) {
        if (instance == null) {
            try {
                synchronized (SavedThreadsDatabase.class) {
                    if (instance == null) {
                        // Only the 1-to-2 step is supplied; an upgrade with no migration path
                        // drops and recreates the table instead of failing, which loses saved
                        // rows.
                        instance = Room.databaseBuilder(
                                        context.getApplicationContext(),
                                        SavedThreadsDatabase.class,
                                        "savedthread.db"
                                )
                                .fallbackToDestructiveMigration()
                                .addMigrations(MIGRATION_1_2)
                                .build();
                    }
                }
            } catch (Exception e) {
                Logger.logInfo("SavedThreadsDatabase", "Failed creating database instance");
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * Goes through the overridden insertThreads, so the 15-entry cap and the deleted-hash check
     * apply to background saves too.
     */
    private void saveThreadsInternal(SavedThread... savedThreads) {

        insertThreads(savedThreads);
    }

    private static void updateSavedThreadsInternal(Context context, ThreadModel thread, String snippet, int snippetType, long date) {

        updateSavedThreads2(context, thread, snippet, snippetType, date);
    }

    /**
     * Submits the task and blocks on its Future, so callers wait for the whole write; the executor
     * only serializes the work.
     */
    private static void runOnExecutor(Runnable task) {

        Future<?> future = getExecutor().submit(task);

        try {
            // get() throws ExecutionException for a failing task, or InterruptedException if the
            // wait is interrupted; both are logged and dropped, so callers never see an error.
            future.get();
        } catch (Exception e) {
            Logger.logError("SavedThreadsDatabase", "Crash in SavedThreadsSingleExecutor: " + e.getLocalizedMessage());
        }
    }

    /**
     * The class lock serializes direct callers with executor runs; the body sits in a catch-all so
     * any failure is reported and the timing log still runs.
     */
    public static synchronized void updateSavedThreads2(
            Context context,
            ThreadModel thread,
            final String mSnippet,
            final int mSnippetType,
            final long mDate
    ) {
        long startTime = System.nanoTime();

        try {
            // The row is looked up by the current thread id first; the deleted-by-hash fallback
            // runs only when no row has that id.
            SavedThread st = getInstance(context).getThread(thread.getThreadId());
            if (st != null) {
                // Integer.MAX_VALUE marks a row created here without a known count; it stays so.
                if (st.mMessageCount != Integer.MAX_VALUE) {
                    // For example, a stored count of 7 becomes 8.
                    st.mMessageCount++;
                }
            } else {

                // A deleted row with the same hash is reused under the new thread id instead of
                // building a fresh row.
                SavedThread deletedThread = getInstance(context).getDeletedThreadByHash(thread.getHashCode());
                if (deletedThread != null) {
                    st = deletedThread;

                    // for deleted threads, don't increase count,
                    // just increase from set count
                    st.mThreadId = thread.getThreadId();
                    st.mIsDeleted = false;
                    // For example, a model reporting 4 messages gives a stored count of 5.
                    st.mMessageCount = thread.getMessageCount() + 1;
                    st.mSnippet = thread.getSnippet();
                } else {
                    st = new SavedThread(context, thread);
                    st.mMessageCount = Integer.MAX_VALUE;
                }
            }

            // Whichever branch chose st, these fields always come from the arguments or the model.
            st.mSnippetType = mSnippetType;
            st.mSnippet = mSnippet;
            st.mDate = mDate;
            st.mGroupMessageCount = thread.getGroupMessagesCount();
            st.mOneToOneMessageCount = thread.getOneToOneMessagesCount();

            // Delete by id, then insert, acts as a replace; insertThreads does its own
            // delete-by-id too, and skips the insert when a deleted row shares the hash.
            getInstance(context).deleteThread(st.mThreadId);
            getInstance(context).insertThreads(st);

            // The cache is updated only when the database steps did not throw; a failure jumps to
            // the catch and skips it.
            ThreadDraftCache.getInstance().putThread(thread);
        } catch (Throwable e) {
            ErrorReporter.logThrowable(e, "Crash in SavedThread");
        }

        // Integer division truncates, so 2,500,000 ns is logged as 2ms.
        Logger.logInfo("SavedThreadsDatabase", "updateSavedThreads() time : "
                + (System.nanoTime() - startTime) / 1000000 + "ms");
    }

    /**
     * created on first use and replaced after shutdown; the check and assignment run under the
     * class lock.
     */
    private static synchronized ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) {
            // One worker thread is what makes tasks from both entry points run strictly in order.
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    /**
     * Only the entry whose id equals this value produces debug messages in insertThreads; the
     * starting value is -1.
     */
    public static void setDebugThreadId(long id) {
        debugThreadId = id;
    }

    /**
     * The shown code never sets the flag back to false, so it stays on for the rest of the
     * process.
     */
    public static void enableDebugContent() {
        debugContentEnabled = true;
    }

    /**
     * Runs updateSavedThreads2 on the shared executor and returns only after it finishes.
     */
    public static void updateSavedThreadsInBackground(
            Context context,
            ThreadModel thread,
            String snippet,
            int snippetType,
            long date
    ) {
        runOnExecutor(() -> updateSavedThreadsInternal(context, thread, snippet, snippetType, date));
    }

    /**
     * The lambda captures this instance, because the static runOnExecutor needs an instance to
     * call saveThreadsInternal.
     */
    public void saveThreadsInBackground(SavedThread... savedThreads) {
        runOnExecutor(() -> saveThreadsInternal(savedThreads));
    }

    @Override
    public List getThreadsById(long threadId) {
        // Plain forwarding; the raw List return types hold SavedThread rows from the DAO.
        List<SavedThread> threadsById = getThreadDao()
                                            .getThreadsById(threadId);
        return threadsById;
    }

    @Override
    public List getNotifiedThreads() {
        List<SavedThread> notifiedThreads = getThreadDao().getNotifiedThreads();
        return notifiedThreads;
    }

    @Override
    public synchronized void deleteNonDeletedThreads() {
        // Synchronized on the instance, so it cannot interleave with insertThreads or
        // deleteThreadAndHash on the same database.
        getThreadDao().deleteNonDeletedThreads();
    }

    @Override
    public void deleteThreads(Long[] threadIds) {
        getThreadDao().deleteThreads(threadIds);
    }

    @Override
    public List getThreadsExcluding(int hashCode, String[] threadIds) {
        List<SavedThread> threadsExcluding = getThreadDao().getThreadsExcluding(hashCode, threadIds);
        return threadsExcluding;
    }

    @Override
    public List getLatestThreads(int limit) {
        List<SavedThread> latestThreads = getThreadDao().getLatestThreads(limit);
        return latestThreads;
    }

    /**
     * Removes no rows. It clears the deleted flag on rows with this hash, then sets their thread
     * id. insertThreads calls it for entries whose hash matches a deleted row.
     */
    public synchronized void deleteThreadAndHash(long threadId, int hashCode) {
        updateDeletedState(false, hashCode);
        updateThreadIdByHash(threadId, hashCode);
    }

    @Override
    public List getPinnedThreads() {
        List<SavedThread> pinnedThreads = getThreadDao().getPinnedThreads();
        return pinnedThreads;
    }

    public void deleteThread(ThreadModel thread) {
        // Takes the id and hash from the model and passes them to deleteThreadAndHash.
        deleteThreadAndHash(thread.getThreadId(), thread.getHashCode());
    }

    @Override
    public void updateDeletedState(boolean deleted, int hashCode) {
        getThreadDao().updateDeletedState(deleted, hashCode);
    }

    @Override
    public void markThreadDeleted(long hashCode) {
        // Takes a long hash, while updateDeletedState and updateThreadIdByHash take an int.
        getThreadDao().markThreadDeleted(hashCode);
    }

    @Override
    public void updateThreadIdByHash(long threadId, int hashCode) {
        getThreadDao().updateThreadIdByHash(threadId, hashCode);
    }

    @Override
    public void deleteThread(long threadId) {
        getThreadDao().deleteThread(threadId);
    }

    @Override
    public SavedThread getThread(long id) {
        return getThreadDao().getThread(id);
    }

    @Override
    public SavedThread getDeletedThreadByHash(long hashCode) {

        SavedThread deletedThreadByHash = null;
        try {
            // Failures are printed and swallowed and the method returns null, which callers read
            // as "no deleted row".
            deletedThreadByHash = getThreadDao().getDeletedThreadByHash(hashCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deletedThreadByHash;
    }

    @Override
    public synchronized void insertThreads(SavedThread... results) {

        // only the first 15 threads are kept; the rest are removed in batches of 50
        if (results.length > 15) {

            // there are threads to remove
            ArrayList<Long> threadsToRemove = new ArrayList<>();
            // For example, 130 results give indices 15 to 129, which is 115 ids, deleted as
            // batches of 50, 50, then 15 leftovers.
            for (int i = 15; i < results.length; i++) {

                threadsToRemove.add(results[i].mThreadId);

                if (threadsToRemove.size() == 50) {
                    try {
                        getThreadDao().deleteThreads(threadsToRemove.toArray(new Long[0]));
                    } catch (Exception e) {
                        Logger.logInfo("SavedThreadsDatabase", "Failed removing all threads with ids");
                        e.printStackTrace();
                    }
                    // Cleared even after a failed batch, so those ids are not retried.
                    threadsToRemove.clear();
                }
            }

            // remove leftovers
            if (threadsToRemove.size() > 0) {
                try {
                    getThreadDao().deleteThreads(threadsToRemove.toArray(new Long[0]));
                } catch (Exception e) {
                    Logger.logInfo("SavedThreadsDatabase", "Failed removing all threads with ids again");
                    e.printStackTrace();
                }
            }
        }

        // For example, 3 results are all processed; 130 results process only the first 15.
        for (int i = 0; i < Math.min(15, results.length); i++) {
            if (debugThreadId == results[i].mThreadId) {
                // An empty string stands in for null so length() in the message below cannot
                // throw.
                if (results[i].mDraftMessage == null) {
                    results[i].mDraftMessage = "";
                }
                // Debug only: the display name passes through Utils.maskPhoneNumbers, and the
                // draft text appears only with debug content on, else just its length.
                MChatPreferences.scheduleKeyedTask(
                        3,
                        AndroidApplicationBase.getInstance(),
                        "5. Thread : " + Utils.maskPhoneNumbers(results[i].mDisplayName) + " => draft text = \""
                                + (debugContentEnabled
                                ? results[i].mDraftMessage :
                                "[obfuscated] length = " + results[i].mDraftMessage.length()) + "\""
                );
            }

            // A deleted row with the same hash takes precedence: this entry is not inserted, and
            // the loop moves on after deleteThreadAndHash.
            if (getDeletedThreadByHash(results[i].mHashCode) != null) {

                // this thread is set as deleted, so ignore it
                if (debugThreadId == results[i].mThreadId) {
                    MChatPreferences.queueDraft(
                            AndroidApplicationBase.getInstance(),
                            "   -----> [DELETED] \u2717"
                    );
                    MChatPreferences.queueDraft(
                            AndroidApplicationBase.getInstance(),
                            "5. a. thread with draft is deleted so it won't be saved"
                    );
                    MChatPreferences.queueDraft(
                            AndroidApplicationBase.getInstance(),
                            "      > draft = \"" + (debugContentEnabled
                            ? results[i].mDraftMessage :
                            "[obfuscated]") + "\""
                    );
                    MChatPreferences.queueDraft(
                            AndroidApplicationBase.getInstance(),
                            "      > snippet = \"" + (debugContentEnabled
                            ? results[i].mSnippet :
                            "[obfuscated]") + "\""
                    );
                }
                // The cast keeps only the low 32 bits of the hash for the int-taking DAO updates.
                deleteThreadAndHash(results[i].mThreadId, (int) results[i].mHashCode);
                continue;
            }

            if (debugThreadId == results[i].mThreadId) {
                MChatPreferences.scheduleKeyedTask(
                        4,
                        AndroidApplicationBase.getInstance(),
                        "5. b. [SAVED] inserting: > draft = \"" + (debugContentEnabled
                                ? results[i].mDraftMessage :
                                "[obfuscated]") + "\" > snippet = \""
                                + (debugContentEnabled
                                ? results[i].mSnippet :
                                "[obfuscated]") + "\""
                );
            }

            try {
                // Delete by id before insert gives replace semantics; each step logs its own
                // failure, so a failed delete still attempts the insert.
                getThreadDao().deleteThread(results[i].mThreadId);
            } catch (Exception e) {
                Logger.logInfo("SavedThreadsDatabase", "Failed removing all threads with ids to finish");
                e.printStackTrace();
            }

            try {
                // If this insert fails, the row removed by the delete above stays absent.
                getThreadDao().insertThreads(results[i]);
            } catch (Exception e) {
                Logger.logInfo("SavedThreadsDatabase", "Failed inserting saved thread");
                e.printStackTrace();
            }
        }
    }
}
