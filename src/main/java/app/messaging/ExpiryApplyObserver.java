/*
 * Final step of loadCategoriesDeferred: stamps each loaded entry with its category's expiry and
 * emits the whole list once to the original subscriber.
 */
package app.messaging;

import io.reactivex.subscribers.DisposableSubscriber;

import com.prirara.chat.sms.domain.entities.persistance.AdEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;


class ExpiryApplyObserver extends DisposableSubscriber {
    final ArrayList expiryTimes;
    final ArrayList categoryIds;
    final CategoryListObserver parent;

    ExpiryApplyObserver(CategoryListObserver parent, ArrayList categoryIds, ArrayList expiryTimes) {
        this.parent = parent;
        this.categoryIds = categoryIds;
        this.expiryTimes = expiryTimes;
    }

    @Override
    public void onNext(Object data) {
        onExpiryLoaded((List) data);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        this.parent.observer.onError(e);
    }

    public void onExpiryLoaded(List adEntries) {
        // Only the first list is used, because disposing cancels the entry query.
        dispose();
        Iterator it = adEntries.iterator();
        while (it.hasNext()) {
            AdEntry adEntry = (AdEntry) it.next();
            // The lookup relies on categoryIds and expiryTimes sharing indexes. An entry under the
            // second category gets the second expiry, and an entry whose category id is not in the
            // list gets expiry 0.
            int indexOf = this.categoryIds.indexOf(adEntry.mCategoryId);
            if (indexOf == -1) {
                adEntry.mExpiryTime = 0;
            } else {
                adEntry.mExpiryTime = ((Long) this.expiryTimes.get(indexOf)).longValue();
            }
        }
        this.parent.observer.onNext(adEntries);
        this.parent.observer.onComplete();
    }
}
