package app.dao.mixeddb;

import androidx.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.Single;

import com.prirara.chat.sms.domain.entities.persistance.mixeddb.RetryEntry;

import java.util.List;

/**
 * Messages waiting to be sent again. An entry is keyed by thread id, message id and the MMS flag.
 * Nothing touches the database until the returned source is subscribed.
 */
public interface RetryEntryDao {

    @NonNull
    Single<List<RetryEntry>> getAll();

    @NonNull
    Single<List<RetryEntry>> getByThreadId(long threadId);

    /** Counts the entries of this message in this thread, SMS and MMS together. */
    @NonNull
    Single<Integer> countByKey(long threadId, int messageId);

    /** Inserts the entry, or replaces the one with the same key. */
    @NonNull
    Completable insert(@NonNull RetryEntry retryEntry);

    /** Sets the time stamp of the entry with this key; emits the number of rows changed. */
    @NonNull
    Single<Integer> updateTimestamp(long threadId, int messageId, boolean isMms, long timeStamp);

    /** Deletes the entry with this key; emits the number of rows deleted. */
    @NonNull
    Single<Integer> deleteByKey(long threadId, int messageId, boolean isMms);
}
