package app.dao.mixeddb;

import androidx.annotation.NonNull;

import io.reactivex.Single;

import com.prirara.chat.sms.domain.entities.persistance.mixeddb.SpamEntry;

import java.util.List;

/**
 * Threads and numbers marked as spam, one entry per phone (or thread identifier).
 */
public interface SpamEntryDao {

    /** Inserts the entry, or replaces the one with the same phone; runs on the caller's thread. */
    void insert(@NonNull SpamEntry spamEntry);

    @NonNull
    Single<List<SpamEntry>> getAll();

    /** Fails with EmptyResultSetException when the thread has no entry. */
    @NonNull
    Single<SpamEntry> getById(long threadId);

    @NonNull
    Single<List<SpamEntry>> getByThreadIdOrPhone(long threadId, String phone);

    /** Entries created before the given time (ms). */
    @NonNull
    Single<List<SpamEntry>> getOlderThan(long time);

    @NonNull
    Single<Integer> deleteByThreadId(long threadId);
}
