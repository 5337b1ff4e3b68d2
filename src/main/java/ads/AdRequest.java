/*
 * Turns a chosen ad action into a deferred repository call run through the base interactor. Each
 * public request method sets the action and its payload fields, then calls execute, and
 * buildObservable reads those same fields to pick which repository method supplies the Observable.
 * loadAds and loadUpdatableAds pass the caller's observer, while the save and click methods pass
 * observers that ignore every signal, and insertTile may post an ads-update event per emitted
 * item. The key methods bypass the action state and go straight to the repository preference.
 */
package ads;

import app.messaging.AdRepository;

import io.reactivex.Scheduler;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import app.interactor.BaseInteractor;

import com.google.gson.JsonObject;
import com.prirara.chat.sms.domain.entities.TileModel;
import com.prirara.chat.sms.domain.entities.persistance.AdEntry;

import app.core.StringUtils;

import event.AppEvent;

/**
 * Runs ad and category persistence requests through {@link AdRepository}.
 */
public class AdRequest extends BaseInteractor {

    private final AdRepository repository;

    public AdRequest(Scheduler preferences, AdRepository repository) {
        super(preferences);
        this.repository = repository;
    }

    @Override
    protected Observable buildObservable() {
        // Picks the repository call from the last action set; an update or insert action whose
        // payload field is null breaks out and yields null rather than an Observable.
        switch (action) {
            case GET_ADS:
                return repository.fetchAdsDeferred();
            case GET_UPDATABLE_ADS:
                return repository.loadCategoriesDeferred();
            case UPDATE_AD:
                if (pendingAd != null) {
                    return repository.saveEntryDeferred(pendingAd);
                }
                break;
            case UPDATE_AD_CLICKED:
                if (pendingAd != null) {
                    return repository.updateClickDeferred(pendingAd);
                }
                break;
            case INSERT_CATEGORY:
                // Category is checked before tile, so insertTile must clear pendingCategory for
                // the tile branch to be reached.
                if (pendingCategory != null) {
                    return repository.saveOutputDeferred(pendingCategory, pendingCategoryId);
                }
                if (pendingTile != null) {
                    return repository.saveTileDeferred(pendingTile);
                }
                break;
        }
        return null;
    }

    public String getAdsKey() {
        return repository.getPreference();
    }

    public void loadAds(Observer observer) {
        // Only the action changes here; payload fields left by earlier calls are not read by the
        // GET branches.
        action = AdAction.GET_ADS;
        super.execute(observer);
    }

    public void loadUpdatableAds(Observer observer) {
        action = AdAction.GET_UPDATABLE_ADS;
        super.execute(observer);
    }

    public void setAdsKey(String key) {
        repository.setPreference(key);
    }

    public void updateAd(AdEntry entry) {
        action = AdAction.UPDATE_AD;
        // The entry stays in pendingAd after the call and is shared with markAdClicked, which
        // overwrites it.
        pendingAd = entry;
        super.execute(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
                // nothing
            }

            @Override
            public void onNext(Object o) {
                // nothing
            }

            @Override
            public void onError(Throwable e) {
                // nothing
            }

            @Override
            public void onComplete() {
                // nothing
            }
        });
    }

    public void markAdClicked(AdEntry entry) {
        action = AdAction.UPDATE_AD_CLICKED;
        pendingAd = entry;
        super.execute(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
                // nothing
            }

            @Override
            public void onNext(Object o) {
                // nothing
            }

            @Override
            public void onError(Throwable e) {
                // nothing
            }

            @Override
            public void onComplete() {
                // nothing
            }
        });
    }

    public void insertCategory(JsonObject category, long categoryId) {
        action = AdAction.INSERT_CATEGORY;
        pendingCategory = category;
        pendingCategoryId = categoryId;
        // Clearing the tile keeps an earlier insertTile payload from being chosen if this category
        // were null; with a null category the INSERT_CATEGORY branch then returns null.
        pendingTile = null;
        super.execute(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
                // nothing
            }

            @Override
            public void onNext(Object o) {
                // nothing
            }

            @Override
            public void onError(Throwable e) {
                // nothing
            }

            @Override
            public void onComplete() {
                // nothing
            }
        });
    }

    public void insertTile(TileModel tile, boolean notifyUpdate) {
        action = AdAction.INSERT_CATEGORY;
        // Must be cleared, since a leftover category from insertCategory would win over the tile
        // in buildObservable; pendingCategoryId is left as it was.
        pendingCategory = null;
        pendingTile = tile;
        super.execute(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
                // nothing
            }

            @Override
            public void onNext(Object o) {
                // Posts one UPDATE_ADS event for each item the save emits, and none when
                // notifyUpdate is false.
                if (notifyUpdate) {
                    StringUtils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.UPDATE_ADS));
                }
            }

            @Override
            public void onError(Throwable e) {
                // nothing
            }

            @Override
            public void onComplete() {
                // nothing
            }
        });
    }

    public enum AdAction {
        INSERT_CATEGORY, GET_ADS, GET_UPDATABLE_ADS, UPDATE_AD_CLICKED, UPDATE_AD;
    }

    private JsonObject pendingCategory;
    private long pendingCategoryId;
    private AdEntry pendingAd;
    private TileModel pendingTile;
    /**
     * Defaults to GET_ADS, so buildObservable run before any request method fetches ads.
     */
    private AdAction action = AdAction.GET_ADS;
}
