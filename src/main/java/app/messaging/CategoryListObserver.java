/*
 * Second step of loadCategoriesDeferred: takes the first list of active categories, then asks the
 * entry DAO for the entries under those category ids at the current time. ExpiryApplyObserver
 * handles that result and reports to the downstream observer held here. Errors from the category
 * query pass straight through.
 */
package app.messaging;

import io.reactivex.subscribers.DisposableSubscriber;

import io.reactivex.Observer;


import com.prirara.chat.sms.domain.entities.persistance.AdCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;


class CategoryListObserver extends DisposableSubscriber {
    final Observer observer;
    final AdRepository repository;

    CategoryListObserver(AdRepository repository, Observer observer) {
        this.repository = repository;
        this.observer = observer;
    }

    @Override
    public void onNext(Object data) {
        onCategoriesLoaded((List) data);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        this.observer.onError(e);
    }

    public void onCategoriesLoaded(List categories) {
        // Disposing first cancels the category subscription, so any later emissions of the query
        // are ignored.
        dispose();
        ArrayList categoryIds = new ArrayList();
        ArrayList expiryTimes = new ArrayList();
        Iterator it = categories.iterator();
        while (it.hasNext()) {
            AdCategory category = (AdCategory) it.next();
            // The two lists are filled in step, so index i of expiryTimes belongs to index i of
            // categoryIds.
            categoryIds.add(category.mId);
            expiryTimes.add(category.mExpiryTime);
        }
        AdRepository.getAdStore(this.repository).getEntriesByKeys((String[]) categoryIds.toArray(new String[categoryIds.size()]), System.currentTimeMillis()).subscribe(new ExpiryApplyObserver(this, categoryIds, expiryTimes));
    }
}
