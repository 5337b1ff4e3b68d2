/*
 * Declares the reactive operations for storing an ad category and streaming the categories that
 * have not yet expired.
 */
package app.ads.dao;

import io.reactivex.Flowable;

import io.reactivex.Completable;

import com.prirara.chat.sms.domain.entities.persistance.AdCategory;

public interface AdCategoryDao {

    Completable insertCategory(AdCategory adCategory);
    Flowable getActiveCategories(long expiryTime);

}
