package app.dao.mixeddb;

import androidx.annotation.NonNull;

import io.reactivex.Single;

import com.prirara.chat.sms.domain.entities.persistance.mixeddb.PendingMessage;

import java.util.List;

/**
 * Each operation returns a Single, so nothing touches the database until it is subscribed.
 */
public interface PendingMessageDao {

    /** Fetches all the pending messages. */
    @NonNull
    Single<List<PendingMessage>> getAll();

    /** Inserts a new pending message. */
    @NonNull
    Single<Long> insert(@NonNull PendingMessage pendingMessage);

    /** Deletes a pending message with the given ID. */
    @NonNull
    Single<Integer> deleteById(long id);

    /** Deletes all pending messages. */
    @NonNull
    Single<Integer> deleteAll();
}
