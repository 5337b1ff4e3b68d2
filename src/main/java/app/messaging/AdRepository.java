/*
 * Gates each deferred ad operation on AdTracker.getAdVariant(), reads cached ad entries and
 * categories, and saves new categories and entries built from parsed message JSON or tile models.
 * Each public method wraps a private worker in Observable.defer, so the variant check, clock reads
 * and DAO calls run at subscription time. Each worker reports to the subscriber with at most one
 * onNext followed by onComplete, or with onError. Query results flow through the helper observers
 * in this package, which reach the entry DAO through getAdStore. Saving a tile first stores its
 * category through saveCategory, and SaveCategoryObserver turns the emitted category id into an
 * entry.
 */
package app.messaging;

import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import app.ads.dao.AdCategoryDao;
import app.ads.dao.AdEntryDao;



import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prirara.chat.sms.domain.entities.TileModel;
import com.prirara.chat.sms.domain.entities.persistance.AdCategory;
import com.prirara.chat.sms.domain.entities.persistance.AdEntry;
import com.prirara.chat.sms.presentation.messenger.AdConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.core.AdTracker;
import app.core.StringUtils;

public class AdRepository {
    private final AdCategoryDao categoryStore;
    private final AdEntryDao adStore;
    private final Context context;
    /**
     * Keys from AdConfig.categoryNames; saveCategory finds a useCase here and reads
     * AdConfig.categoryLabels at the same index, so the two arrays must stay aligned.
     */
    private List categoryKeys;

    public AdRepository(Context context, AdCategoryDao categoryStore, AdEntryDao adStore) {
        this.categoryKeys = Arrays.asList(AdConfig.categoryNames);
        this.context = context;
        this.categoryStore = categoryStore;
        this.adStore = adStore;
    }

    // Accessor used by the nested observers.
    static AdEntryDao getAdStore(AdRepository repository) {
        return repository.adStore;
    }

    /**
     * Stores the text as the AppServices singleton's error text, which is shared app-wide;
     * getPreference reads the same value back.
     */
    public void setPreference(String error) {
        AppServices.getInstance().setErrorText(error);
    }

    public String getPreference() {
        return AppServices.getInstance().getErrorText();
    }

    /**
     * Because of defer, nothing is queried until subscription, and each new subscriber repeats the
     * variant check and reads the clock again.
     */
    public Observable fetchAdsDeferred() {
        return Observable.defer(() -> fetchAdsSource());
    }

    /**
     * The observer gets an empty disposable through onSubscribe before any other event, as the
     * Observer contract requires.
     */
    private ObservableSource fetchAdsSource() {
        return observer -> { observer.onSubscribe(Disposables.empty()); fetchAds(observer); };
    }

    /**
     * Asks the entry DAO for entries tied to the current time and hands the first list it emits,
     * unchanged, to the subscriber through LoadCategoriesObserver.
     */
    private void fetchAds(Observer observer) {
        if (AdTracker.getAdVariant() == 0) {
            observer.onError(new Throwable("User Type A does not have contextual ads"));
            return;
        }
        adStore.getEntriesByExpiry(System.currentTimeMillis()).subscribe(new LoadCategoriesObserver(this, observer));
    }

    public Observable loadCategoriesDeferred() {
        return Observable.defer(() -> loadCategoriesSource());
    }

    private ObservableSource loadCategoriesSource() {
        return observer -> { observer.onSubscribe(Disposables.empty()); loadCategoriesSince(observer); };
    }

    /**
     * Loads the categories active now; CategoryListObserver then fetches their entries and copies
     * each category's expiry onto them, so the subscriber receives entries, not categories.
     */
    private void loadCategoriesSince(Observer observer) {
        if (AdTracker.getAdVariant() == 0) {
            observer.onError(new Throwable("User Type A does not have contextual ads"));
            return;
        }
        categoryStore.getActiveCategories(System.currentTimeMillis()).subscribe(new CategoryListObserver(this, observer));
    }

    /**
     * On success the subscriber receives the stored category's id, and no entry is created.
     */
    public Observable saveOutputDeferred(JsonObject output, long messageDate) {
        return Observable.defer(() -> outputSource(messageDate, output));
    }

    private ObservableSource outputSource(long messageDate, JsonObject output) {
        return observer -> { observer.onSubscribe(Disposables.empty()); saveFromOutput(messageDate, output, observer); };
    }

    /**
     * Walks output_information, its requestCreationInformation and the optional dateEntity and
     * locationEntity, then stores only a category; a missing part or a stale time ends in onError.
     */
    private void saveFromOutput(long messageDate, JsonObject output, Observer observer) {
        if (AdTracker.getAdVariant() == 0) {
            observer.onError(new Throwable("User Type A does not have contextual ads"));
            return;
        }
        // The cache lifetime is multiplied by 1000 to compare with milliseconds; for example, with
        // a lifetime of 3600 a message dated two hours ago fails here.
        if (messageDate < System.currentTimeMillis() - AdConfig.cacheLifetime * 1000L) {
            observer.onError(new Throwable("Old message"));
            return;
        }
        // This default expiry is one cache lifetime after the message; a parsable date below
        // replaces it, even when that date lies beyond the lifetime.
        long expiryTime = messageDate + AdConfig.cacheLifetime * 1000L;
        if (!StringUtils.hasNonEmptyValue(output, "output_information")) {
            observer.onError(new Throwable("Nothing to save"));
            return;
        }
        JsonObject outInfo = output.getAsJsonObject("output_information");
        if (outInfo == null) {
            observer.onError(new Throwable("Nothing to save"));
            return;
        }
        if (!StringUtils.hasNonEmptyValue(outInfo, "requestCreationInformation")) {
            observer.onError(new Throwable("Nothing to save"));
            return;
        }
        JsonObject request = outInfo.getAsJsonObject("requestCreationInformation");
        JsonObject dateEntity = null;
        // The date text comes from from.fromDescription, else from.dateDescription when a from
        // object exists, and otherwise from dateInfo.dateDescription.
        if (StringUtils.hasNonEmptyValue(outInfo, "dateEntity")) {
            dateEntity = outInfo.getAsJsonObject("dateEntity");
            try {
                JsonObject dateInfo = dateEntity.getAsJsonObject("dateInfo");
                String endDate;
                if (StringUtils.hasNonEmptyValue(dateInfo, "from")) {
                    JsonObject from = dateInfo.getAsJsonObject("from");
                    if (StringUtils.hasNonEmptyValue(from, "fromDescription")) {
                        endDate = from.get("fromDescription").getAsString();
                    } else {
                        endDate = from.get("dateDescription").getAsString();
                    }
                } else {
                    endDate = dateInfo.get("dateDescription").getAsString();
                }
                // The pattern is weekday, month abbreviation, two-digit day, four-digit year and
                // 24-hour time, with English names, in the default time zone. A missing field or a
                // parse failure is only logged, so the default expiry stays.
                expiryTime = new SimpleDateFormat("EEE MMM dd yyyy HH:mm", Locale.ENGLISH).parse(endDate).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JsonObject locationEntity = null;
        if (StringUtils.hasNonEmptyValue(outInfo, "locationEntity")) {
            locationEntity = outInfo.getAsJsonObject("locationEntity");
        }
        if (request == null) {
            observer.onError(new Throwable("Nothing to save"));
            return;
        }
        // This check uses the expiry after date parsing, so an end date already in the past fails
        // as Old message even for a recent message.
        if (expiryTime <= System.currentTimeMillis()) {
            observer.onError(new Throwable("Old message"));
            return;
        }
        saveCategory(observer, request, locationEntity, dateEntity, messageDate, expiryTime);
    }

    public Observable saveTileDeferred(TileModel model) {
        return Observable.defer(() -> tileModelSource(model));
    }

    private ObservableSource tileModelSource(TileModel model) {
        return observer -> { observer.onSubscribe(Disposables.empty()); saveTileModel(model, observer); };
    }

    /**
     * Validates the tile's source and age, scans its request entities, works out an expiry, then
     * hands the request to saveCategory with a SaveCategoryObserver that later inserts the entry.
     */
    private void saveTileModel(TileModel model, Observer observer) {
        if (AdTracker.getAdVariant() == 0) {
            observer.onError(new Throwable("User Type A does not have contextual ads"));
            return;
        }
        // A null model, or a source outside AdConfig.linkSources, is refused before any other
        // field is read.
        if (model == null || !Arrays.asList(AdConfig.linkSources).contains(model.getSource())) {
            observer.onError(new Throwable("Unsupported ad"));
            return;
        }
        // The two link-based sources need a link holding the checked marker; they are normalized
        // to a single source name, and their request info is replaced by one holding only
        // AdConfig.taleTreeKey as useCase, so any entities or city on the tile are dropped.
        if ("url".equals(model.getSource()) || "tale_tree".equals(model.getSource())) {
            if (model.getLink() == null || !model.getLink().contains("taletree")) {
                observer.onError(new Throwable("Unsupported ad"));
                return;
            }
            model.setSource("tale_tree");
            JsonObject requestCreation = new JsonObject();
            requestCreation.addProperty("useCase", AdConfig.taleTreeKey);
            model.setRequestCreationInformation(requestCreation);
        }
        if (model.getMessageDate() < System.currentTimeMillis() - AdConfig.cacheLifetime * 1000L) {
            observer.onError(new Throwable("Old message"));
            return;
        }
        JsonObject requestInfo = model.getRequestCreationInformation();
        String itemName = null;
        boolean isBeautyItem = false;
        // Each entity's type array is scanned. If several entities are typed item, the last one's
        // name wins, and any beauty_item type sets the flag. A malformed entity ends the scan
        // through the catch, and whatever was found before it is kept.
        try {
            if (StringUtils.hasNonEmptyValue(requestInfo, "entities")) {
                JsonArray entities = requestInfo.getAsJsonArray("entities");
                if (entities != null) {
                    for (int i = 0; i < entities.size(); i++) {
                        JsonObject entity = entities.get(i).getAsJsonObject();
                        JsonArray types = entity.get("type").getAsJsonArray();
                        for (int j = 0; j < types.size(); j++) {
                            if ("item".equals(types.get(j).getAsString())) {
                                itemName = entity.get("name").getAsString();
                            }
                            if ("beauty_item".equals(types.get(j).getAsString())) {
                                isBeautyItem = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The source checked here is refused when any entity is a beauty_item.
        if (isBeautyItem && "amazon".equals(model.getSource())) {
            observer.onError(new Throwable("Amazon ads are disabled for beauty products"));
            return;
        }
        JsonObject dateEntity = model.getDateEntity();
        long expiryTime = model.getMessageDate() + AdConfig.cacheLifetime * 1000L;
        JsonObject locationEntity = model.getLocationEntity();
        // Unlike saveFromOutput, a from object is read only through fromDescription; when that
        // field is missing, the exception is logged and the default expiry stays.
        if (dateEntity != null) {
            try {
                JsonObject dateInfo = dateEntity.getAsJsonObject("dateInfo");
                String endDate;
                if (StringUtils.hasNonEmptyValue(dateInfo, "from")) {
                    endDate = dateInfo.getAsJsonObject("from").get("fromDescription").getAsString();
                } else {
                    endDate = dateInfo.get("dateDescription").getAsString();
                }
                expiryTime = new SimpleDateFormat("EEE MMM dd yyyy HH:mm", Locale.ENGLISH).parse(endDate).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (expiryTime <= System.currentTimeMillis()) {
            observer.onError(new Throwable("Old message"));
            return;
        }
        // A city, when present, goes to SaveCategoryObserver for the entry's extra field, and the
        // expiry computed here later caps the entry's own expiry.
        if (requestInfo != null) {
            String city = null;
            if (StringUtils.hasNonEmptyValue(requestInfo, "city")) {
                city = requestInfo.get("city").getAsString();
            }
            saveCategory(new SaveCategoryObserver(this, model, city, locationEntity, itemName, expiryTime, observer), requestInfo, locationEntity, dateEntity, model.getMessageDate(), expiryTime);
            return;
        }
        observer.onError(new Throwable("Nothing to save"));
    }

    public Observable updateClickDeferred(AdEntry adEntry) {
        return Observable.defer(() -> entryClickSource(adEntry));
    }

    private ObservableSource entryClickSource(AdEntry adEntry) {
        return observer -> { observer.onSubscribe(Disposables.empty()); updateEntryClick(adEntry, observer); };
    }

    /**
     * Passes the entry's id and click flag to the entry DAO's removeEntry and emits true once that
     * completes; an error goes straight to the subscriber.
     */
    private void updateEntryClick(AdEntry adEntry, Observer observer) {
        if (AdTracker.getAdVariant() == 0) {
            observer.onError(new Throwable("User Type A does not have contextual ads"));
            return;
        }
        adStore.removeEntry(adEntry.mId, adEntry.mClicked).subscribe(() -> emitTrueAfterSave(observer), observer::onError);
    }

    public Observable saveEntryDeferred(AdEntry adEntry) {
        return Observable.defer(() -> entrySource(adEntry));
    }

    private ObservableSource entrySource(AdEntry adEntry) {
        return observer -> { observer.onSubscribe(Disposables.empty()); saveEntry(adEntry, observer); };
    }

    /**
     * Inserts the entry as given and emits true when the insert completes.
     */
    private void saveEntry(AdEntry adEntry, Observer observer) {
        if (AdTracker.getAdVariant() == 0) {
            observer.onError(new Throwable("User Type A does not have contextual ads"));
            return;
        }
        adStore.insertEntry(adEntry).subscribe(() -> emitTrue(observer), observer::onError);
    }

    private static void emitTrue(Observer observer) {
        observer.onNext(true);
        observer.onComplete();
    }

    private static void emitTrueAfterSave(Observer observer) {
        observer.onNext(true);
        observer.onComplete();
    }

    /**
     * Builds an AdCategory from the request's useCase and entities, inserts it, and then emits its
     * mId and completes; with a null observer the save runs without reporting anything.
     */
    private void saveCategory(Observer observer, JsonObject requestInfo, JsonObject locationEntity, JsonObject dateEntity, long messageDate, long expiryTime) {
        ArrayList entityNames = new ArrayList();
        if (!StringUtils.hasNonEmptyValue(requestInfo, "useCase")) {
            if (observer != null) {
                observer.onError(new Throwable("Nothing to save"));
            }
            return;
        }
        String useCase = requestInfo.get("useCase").getAsString();
        if (useCase == null) {
            return;
        }
        // The useCase must match an entry of categoryKeys exactly, and its label is read at the
        // same index.
        int index = categoryKeys.indexOf(useCase);
        if (index <= -1) {
            if (observer != null) {
                observer.onError(new Throwable("Nothing to save"));
            }
            return;
        }
        String categoryLabel = AdConfig.categoryLabels[index];
        // Entities are gathered in this order: request entities, then the date entity, then the
        // location entity; addEntity drops any later entity whose name was already added.
        JsonArray entities = new JsonArray();
        if (StringUtils.hasNonEmptyValue(requestInfo, "entities")) {
            JsonArray jsonEntities = requestInfo.getAsJsonArray("entities");
            if (jsonEntities != null) {
                for (int i = 0; i < jsonEntities.size(); i++) {
                    addEntity(entityNames, entities, jsonEntities.get(i).getAsJsonObject());
                }
            }
        }
        if (dateEntity != null) {
            addEntity(entityNames, entities, dateEntity);
        }
        if (locationEntity != null) {
            addEntity(entityNames, entities, locationEntity);
        }
        // The id hashes the label plus the entity JSON, so the same label and entities give the
        // same id. For example, label L with one entity named Paris hashes L followed by
        // [{"name":"Paris"}], while a request with no entities hashes L alone.
        String md5Hash = StringUtils.md5(entities.size() > 0 ? categoryLabel + entities.toString() : categoryLabel);
        AdCategory adCategory = new AdCategory(md5Hash, categoryLabel);
        if (entities.size() > 0) {
            adCategory.mEntities = entities.toString();
        }
        // mCreatedTime records the message date, not the time of saving.
        adCategory.mCreatedTime = messageDate;
        adCategory.mExpiryTime = expiryTime;
        categoryStore.insertCategory(adCategory).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                if (observer != null) {
                    observer.onNext(adCategory.mId);
                    observer.onComplete();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (observer != null) {
                    observer.onError(e);
                }
            }
        });
    }

    /**
     * Copies an entity as name, type and date, taking type from its type array and date from its
     * dateInfo object when those read without error; an entity without a name is skipped, and a
     * repeated name is ignored.
     */
    private void addEntity(ArrayList addedNames, JsonArray entities, JsonObject entity) {
        if (entity == null) {
            return;
        }
        try {
            String name = entity.get("name").getAsString();
            if (addedNames.contains(name)) {
                return;
            }
            JsonArray types = null;
            try {
                types = entity.get("type").getAsJsonArray();
            } catch (Exception exc) {
            }
            JsonObject dateInfo = null;
            try {
                dateInfo = entity.get("dateInfo").getAsJsonObject();
            } catch (Exception exc2) {
            }
            JsonObject newEntity = new JsonObject();
            newEntity.addProperty("name", name);
            if (types != null) {
                newEntity.add("type", types);
            }
            if (dateInfo != null) {
                newEntity.add("date", dateInfo);
            }
            entities.add(newEntity);
            addedNames.add(name);
        } catch (Exception exc3) {
        }
    }
}
