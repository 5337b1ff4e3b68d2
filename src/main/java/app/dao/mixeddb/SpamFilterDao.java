package app.dao.mixeddb;

import androidx.annotation.NonNull;

import io.reactivex.Maybe;

import com.prirara.chat.sms.domain.entities.persistance.mixeddb.SpamFilter;

/**
 * Hashes of message texts that mark a message as spam.
 */
public interface SpamFilterDao {

    /** Emits the filter with this hash, or completes empty when there is none. */
    @NonNull
    Maybe<SpamFilter> getByHash(String hash);
}
