/*
 * Declares reactive operations on ad entries: inserting one, streaming entries by expiry time or
 * by intent keys plus expiry time, and removing one entry by id.
 */
package app.ads.dao;

import io.reactivex.Flowable;

import io.reactivex.Completable;

import com.prirara.chat.sms.domain.entities.persistance.AdEntry;

public interface AdEntryDao {

    Completable insertEntry(AdEntry adEntry);

    Flowable getEntriesByExpiry(long expiryTime);

    Flowable getEntriesByKeys(String[] intents, long expiryTime);

    Completable removeEntry(String id, boolean flag);

}
