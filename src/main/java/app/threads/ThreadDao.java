/*
 * Declares the writes and reads on saved threads: some rows are found by thread id, others by a
 * stored hash, and reads return either one thread or a list.
 */
package app.threads;

import com.prirara.chat.sms.domain.entities.persistance.savedthreadsdb.SavedThread;

import java.util.List;

/**
 * Room DAO of the saved-threads table ("threads"). ThreadDaoImpl runs the queries;
 * SavedThreadsDatabase forwards each call to it.
 */
public interface ThreadDao {

    void insertThreads(SavedThread... threads);

    void deleteThread(long threadId);

    void markThreadDeleted(long threadId);

    /**
     * Matches the row by its hash, so the thread id can be replaced without knowing the old one.
     */
    void updateThreadIdByHash(long newThreadId, int hashCode);

    void updateDeletedState(boolean deleted, int hashCode);

    List<SavedThread> getPinnedThreads();

    void deleteNonDeletedThreads();

    void deleteThreads(Long[] threadIds);

    List<SavedThread> getThreadsById(long threadId);

    SavedThread getThread(long threadId);

    List<SavedThread> getThreadsExcluding(int limit, String[] threadIds);

    List<SavedThread> getLatestThreads(int limit);

    SavedThread getDeletedThreadByHash(long hashCode);

    List<SavedThread> getNotifiedThreads();
}
