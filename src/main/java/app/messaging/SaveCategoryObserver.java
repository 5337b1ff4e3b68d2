/*
 * Second step of saveTileDeferred: receives the category id emitted by saveCategory, builds an
 * AdEntry from the tile plus the city, location and item name found earlier, and inserts it.
 * CompletableListener reports the insert result to the original subscriber. The entry's expiry is
 * capped by the category expiry passed in as maxExpiry, and category save errors pass straight
 * through.
 */
package app.messaging;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;



import com.google.gson.JsonObject;
import com.prirara.chat.sms.domain.entities.TileModel;
import com.prirara.chat.sms.domain.entities.persistance.AdEntry;
import com.prirara.chat.sms.presentation.messenger.AdConfig;

import app.core.StringUtils;

class SaveCategoryObserver implements Observer {
    final String city;
    final JsonObject locationEntity;
    final String itemName;
    final TileModel model;
    final long maxExpiry;
    final Observer observer;
    final AdRepository repository;

    SaveCategoryObserver(AdRepository repository, TileModel model, String city, JsonObject locationEntity, String itemName, long maxExpiry, Observer observer) {
        this.repository = repository;
        this.model = model;
        this.city = city;
        this.locationEntity = locationEntity;
        this.itemName = itemName;
        this.maxExpiry = maxExpiry;
        this.observer = observer;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object data) {
        onCategoryCreated((String) data);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        this.observer.onError(e);
    }

    public void onCategoryCreated(String categoryId) {
        if (categoryId != null) {
            // The entry id is the category id followed by the source, so each category and source
            // pair maps to a single entry id.
            AdEntry adEntry = new AdEntry(categoryId + this.model.getSource());
            adEntry.mCategoryId = categoryId;
            adEntry.mSource = this.model.getSource();
            adEntry.mTitle = this.model.getTitle();
            adEntry.mDescription = this.model.getDescription();
            adEntry.mCurrency = this.model.getCurrency();
            adEntry.mImage = this.model.getImage();
            adEntry.mLink = this.model.getLink();
            // For this source, a price range that differs from the price is reworded by dropping
            // .00 and turning each hyphen into to; for example, 25.00 - 40.00 becomes From 25 to
            // 40.
            if ("sephora".equals(this.model.getSource()) && this.model.getPriceRange() != null && !this.model.getPriceRange().equals(this.model.getPrice())) {
                adEntry.mPriceRange = "From " + this.model.getPriceRange().replace(".00", "").replace("-", "to");
            }
            adEntry.mPrice = this.model.getPrice();
            adEntry.mRating = this.model.getRating();
            adEntry.mUpdateJson = this.model.getUpdateJson();
            // For flights, the extra field prefers the request's city, then the tile's destination
            // city, then the location entity's name.
            if (this.model.getSource().equals("flightTickets")) {
                if (this.city != null) {
                    adEntry.mExtra = this.city;
                } else if (this.model.getDestinationCity() != null) {
                    adEntry.mExtra = this.model.getDestinationCity();
                } else if (this.locationEntity != null) {
                    adEntry.mExtra = this.locationEntity.get("name").getAsString();
                }
                // Without update JSON, and when StringUtils.isVersionAtLeastThreshold() is false,
                // an update request is built whose keywords join the fields with plus signs. Codes
                // SRC and DST with dates F and T give SRC+DST+F+T, and a missing source code gives
                // +DST. toDate is added only after fromDate.
                if (this.model.getUpdateJson() == null && !StringUtils.isVersionAtLeastThreshold()) {
                    JsonObject jSONObject = new JsonObject();
                    jSONObject.addProperty("provider", "biggerpan_flight");
                    String keywords = (this.model.getSourceAirportCode() == null || this.model.getSourceAirportCode().isEmpty() ? "" : this.model.getSourceAirportCode()) + "+" + this.model.getDestinationAirportCode();
                    if (!(this.model.getFromDate() == null || this.model.getFromDate().isEmpty())) {
                        keywords = keywords + "+" + this.model.getFromDate();
                        if (!(this.model.getToDate() == null || this.model.getToDate().isEmpty())) {
                            keywords = keywords + "+" + this.model.getToDate();
                        }
                    }
                    jSONObject.addProperty("keywords", keywords);
                    adEntry.mUpdateJson = jSONObject.toString();
                }
            } else if (this.model.getSource().equals("hotel") || this.model.getSource().equals("priceline_hotel") || this.model.getSource().equals("priceline_rentalcars")) {
                if (this.city != null) {
                    adEntry.mExtra = this.city;
                } else if (this.locationEntity != null) {
                    adEntry.mExtra = this.locationEntity.get("name").getAsString();
                }
            } else if (this.model.getSource().equals("amazon") && this.itemName != null) {
                adEntry.mExtra = this.itemName;
            }
            adEntry.mCreatedTime = System.currentTimeMillis();
            // Expiry is the creation time plus reminderInterval in milliseconds, cut back to
            // maxExpiry; for example, if that sum lies an hour past maxExpiry, maxExpiry is used.
            adEntry.mExpiryTime = adEntry.mCreatedTime + AdConfig.reminderInterval * 1000L;
            if (adEntry.mExpiryTime > this.maxExpiry) {
                adEntry.mExpiryTime = this.maxExpiry;
            }
            AdRepository.getAdStore(this.repository).insertEntry(adEntry).subscribe(new CompletableListener(this));
        }
    }
}
