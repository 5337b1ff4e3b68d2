/*
 * Mutable public-field record for one ad. It is built by id, empty, or from a loaded NativeAd;
 * adType defaults to ADMOB unless the NativeAd constructor replaces it.
 */
package com.prirara.chat.sms.domain.entities.persistance;

import com.google.android.gms.ads.nativead.NativeAd;
import com.prirara.chat.sms.presentation.messenger.AdConfig;

public class AdEntry {

    public String mId;
    public String mCategoryId;
    public String mExtra;
    public boolean isDummy;
    public AdConfig.AdProvider adType = AdConfig.AdProvider.ADMOB;
    public long mCreatedTime;
    public String mTitle;
    public String mDescription;
    public int mDiscount;
    public String mCurrency;
    public String mCallToAction;
    public String mImage;
    public String mPrice;
    public String mRating;
    public String mPriceRange;
    public String mLink;
    public String mSource;
    public String mIcon;
    public String mUpdateJson;
    public long mExpiryTime;
    public boolean mClicked;

    public AdEntry(String id) {
        mId = id;
    }

    public AdEntry() {
    }

    /**
     * Flags the entry as a dummy and copies only the headline, body and icon URI text. The icon
     * stays null when the ad has no icon or the icon has no URI, and id, category and times remain
     * unset.
     */
    public AdEntry(NativeAd installAppAd, AdConfig.AdProvider adProvider) {
        isDummy = true;
        this.adType = adProvider;
        mTitle = installAppAd.getHeadline();
        mDescription = installAppAd.getBody();
        mIcon = installAppAd.getIcon() != null && installAppAd.getIcon().getUri() != null ? installAppAd.getIcon().getUri().toString() : null;
    }
}
