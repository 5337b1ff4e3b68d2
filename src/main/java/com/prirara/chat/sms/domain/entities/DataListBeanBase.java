/*
 * A generic Gson-parsed response holding the status, a typed data list, two provider lists, a
 * reference, NER output, dates and click or shown flags. It also carries client-side state such as
 * detected numbers, offline flags and counts. isSuccess reads only the status, and
 * getActualProvidersCount adds the two provider lists.
 */
package com.prirara.chat.sms.domain.entities;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class DataListBeanBase<T> {

    /**
     * isSuccess is true only for 200, so a bean that was never filled from JSON, with status 0,
     * counts as a failure.
     */
    @SerializedName("status")
    protected int mStatus;

    @SerializedName("data")
    protected List<T> mResults;

    @SerializedName("providers")
    protected List<JsonObject> mProviders;

    /**
     * Several JSON keys differ from field names ("googleUberProviders", "intClicked",
     * "provClicked", "ref", "data"), so renaming a field is harmless but the keys must stay.
     */
    @SerializedName("googleUberProviders")
    protected List<JsonObject> mUberProviders;

    @SerializedName("ref")
    protected String mReference;

    @SerializedName("nerOutput")
    protected JsonObject nerOutput;

    @SerializedName("date")
    protected long date;

    /**
     * Unlike date, messageDate has no JSON key and is set only through its setter.
     */
    protected long messageDate;

    @SerializedName("messageId")
    protected String messageId;

    @SerializedName("updatedTime")
    protected long updatedTime;

    @SerializedName("clicked")
    protected boolean clicked;

    @SerializedName("intClicked")
    protected boolean intentGroupClicked;

    /**
     * A public field with no accessors, read and written directly.
     */
    public boolean hasPendingTiles;

    @SerializedName("provClicked")
    protected boolean providerGroupClicked;

    @SerializedName("shown")
    protected boolean shown;

    protected int unprocessedCount;

    protected boolean sentByMe;

    /**
     * Null until setDetectedNumbers runs; the getter hands back that same list.
     */
    private ArrayList<DetectedNumber> detectedNumbers;

    private boolean hasOnlyOfflineMagicCards;

    protected boolean isOffline = false;

    public List<T> getResults() {
        return mResults;
    }

    public void setResults(List<T> mResults) {
        this.mResults = mResults;
    }

    public List<JsonObject> getProviders() {
        return mProviders;
    }

    public List<JsonObject> getUberProviders() {
        return mUberProviders;
    }

    /**
     * A null list counts as zero, so 3 providers with no Uber list gives 3, and two null lists
     * give 0.
     */
    public int getActualProvidersCount() {
        int count = 0;
        if (mProviders != null) {
            count += mProviders.size();
        }
        if (mUberProviders != null) {
            count += mUberProviders.size();
        }
        return count;
    }

    /**
     * The setters take ArrayList although the fields are typed List.
     */
    public void setProviders(ArrayList<JsonObject> mProviders) {
        this.mProviders = mProviders;
    }

    public void setUberProviders(ArrayList<JsonObject> mUberProviders) {
        this.mUberProviders = mUberProviders;
    }

    public String getReference() {
        return mReference;
    }

    public void setReference(String mReference) {
        this.mReference = mReference;
    }

    public JsonObject getNerOutput() {
        return nerOutput;
    }

    public long getMessageDate() {
        return messageDate;
    }

    public String getMessageId() {
        return messageId;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public boolean isIntentGroupClicked() {
        return intentGroupClicked;
    }

    public void setIntentGroupClicked(boolean intentGroupClicked) {
        this.intentGroupClicked = intentGroupClicked;
    }

    public boolean isProviderGroupClicked() {
        return providerGroupClicked;
    }

    public boolean isSuccess() {
        return mStatus == 200;
    }

    public long getDate() {
        return date;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageDate(long messageDate) {
        this.messageDate = messageDate;
    }

    public void setProviderGroupClicked(boolean providerGroupClicked) {
        this.providerGroupClicked = providerGroupClicked;
    }

    public int getUnprocessedCount() {
        return unprocessedCount;
    }

    public void setUnprocessedCount(int unprocessedCount) {
        this.unprocessedCount = unprocessedCount;
    }

    public boolean isSentByMe() {
        return sentByMe;
    }

    public void setSentByMe(boolean sentByMe) {
        this.sentByMe = sentByMe;
    }

    public void setStatus(int mStatus) {
        this.mStatus = mStatus;
    }
    
    public ArrayList<DetectedNumber> getDetectedNumbers() {
        return detectedNumbers;
    }
    
    public void setDetectedNumbers(ArrayList<DetectedNumber> detectedNumbers) {
        this.detectedNumbers = detectedNumbers;
    }

    public boolean hasOnlyOfflineMagicCards() {
        return hasOnlyOfflineMagicCards;
    }

    public void setHasOnlyOfflineMagicCards(boolean hasOnlyOfflineMagicCards) {
        this.hasOnlyOfflineMagicCards = hasOnlyOfflineMagicCards;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }
}
