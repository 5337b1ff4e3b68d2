/*
 * Observable subscription state for data binding. Gson fills the raw string fields from a JSON
 * response, and updateInfo copies the parsed timestamps and hold flag from such an object into
 * this one. The purchase status drives bound views through notifyChange, and the model also keeps
 * the billing Purchase and a cached SKU.
 */
package com.prirara.chat.sms.domain.entities.models;

import com.android.billingclient.api.Purchase;

import androidx.databinding.BaseObservable;
import com.google.gson.annotations.SerializedName;

import app.core.Utils;

public class InAppSubModel extends BaseObservable {

    public enum PurchaseStatus {
        PURCHASED, PURCHASE_ON_HOLD, NOT_PURCHASED, UNKNOWN
    }

    private static final String TAG = "InAppSubModel";
    @SerializedName("id")
    String mId;
    @SerializedName("expiryTimeMillis")
    String mExpiryTime;
    @SerializedName("userCancellationTimeMillis")
    String mUserCancelledTime;
    @SerializedName("isAccountHold")
    String mIsAccountHold;
    @SerializedName("autoResumeTimeMillis")
    String mAutoResumeTime;

    //sub info
    long mExpiryTimeInMillis;
    long mUserCancelledTimeInMillis;
    long mAutoResumeTimeInMillis;
    boolean mIsAccountHoldBool;

    /**
     * Starts as PURCHASED, but the only constructor overwrites it with the given status.
     */
    private PurchaseStatus purchasedStatus = PurchaseStatus.PURCHASED;
    private Purchase mPurchase;
    private String mCachedSku;

    public InAppSubModel(PurchaseStatus purchasedStatus) {
        this.purchasedStatus = purchasedStatus;
    }

    public long getAutoResumeTimeInMillis() {
        return mAutoResumeTimeInMillis;
    }

    public String getCachedSku() {
        return mCachedSku;
    }

    public long getExpiryTimeInMillis() {
        return mExpiryTimeInMillis;
    }

    public Purchase getPurchase() {
        return mPurchase;
    }

    public PurchaseStatus getPurchasedStatus() {
        return purchasedStatus;
    }

    public long getUserCancelledTimeInMillis() {
        return mUserCancelledTimeInMillis;
    }

    public boolean isAccountHold() {
        return mIsAccountHoldBool;
    }

    public void setCachedSku(String cachedSku) {
        mCachedSku = cachedSku;
    }

    public void setPurchase(Purchase purchase) {
        mPurchase = purchase;
    }

    public void setPurchasedStatus(PurchaseStatus purchasedStatus) {
        this.purchasedStatus = purchasedStatus;
        // Notifies all bound observers, so views depending on the status refresh; the other
        // setters do not notify.
        notifyChange();
    }

    /**
     * Each field is parsed in its own try block. A malformed value is logged and skipped without
     * affecting the others, and a null string leaves the current value untouched. Parsed
     * timestamps are written to both this model and the source object.
     */
    public void updateInfo(InAppSubModel pojo) {
        try {
            if (pojo.mExpiryTime != null) {
                // Example: "1700000000000" parses to the long 1700000000000 milliseconds. A
                // non-numeric string throws NumberFormatException, which is caught and logged.
                mExpiryTimeInMillis = pojo.mExpiryTimeInMillis = Long.parseLong(pojo.mExpiryTime);
            }
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }
        try {
            if (pojo.mAutoResumeTime != null) {
                mAutoResumeTimeInMillis = pojo.mAutoResumeTimeInMillis = Long.parseLong(pojo.mAutoResumeTime);
            }
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }
        try {
            if (pojo.mUserCancelledTime != null) {
                mUserCancelledTimeInMillis = pojo.mUserCancelledTimeInMillis = Long.parseLong(pojo.mUserCancelledTime);
            }
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }
        try {
            if (pojo.mIsAccountHold != null) {
                // Boolean.parseBoolean returns true only for "true", ignoring case; any other text
                // gives false without throwing.
                mIsAccountHoldBool = Boolean.parseBoolean(pojo.mIsAccountHold);
                pojo.mIsAccountHold = mIsAccountHold;
            }
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }
    }
}
