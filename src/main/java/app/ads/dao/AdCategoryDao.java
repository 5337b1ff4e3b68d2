package app.ads.dao;

import app.reactive.Flowable;

import app.reactive.Completable;

import com.prirara.chat.sms.domain.entities.persistance.AdCategory;

public interface AdCategoryDao {

    Completable insertCategory(AdCategory adCategory);
    /**
     * Emits the categories whose expiry is strictly greater than expiryTime.
     */
    Flowable getActiveCategories(long expiryTime);

}
