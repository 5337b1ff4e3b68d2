package com.prirara.chat.sms.domain.entities;

import com.google.gson.j_2;

import java.util.ArrayList;
import java.util.List;

import l5.c_2;

public class DataListBeanBase<T> {

    @c_2("status")
    protected int mStatus;

    @c_2("data")
    protected List<T> mResults;

    @c_2("providers")
    protected List<j_2> mProviders;

    @c_2("googleUberProviders")
    protected List<j_2> mUberProviders;

    @c_2("ref")
    protected String mReference;

    @c_2("nerOutput")
    protected j_2 nerOutput;

    @c_2("date")
    protected long date;

    protected long messageDate;

    @c_2("messageId")
    protected String messageId;

    @c_2("updatedTime")
    protected long updatedTime;

    @c_2("clicked")
    protected boolean clicked;

    @c_2("intClicked")
    protected boolean intentGroupClicked;

    public boolean hasPendingTiles;

    @c_2("provClicked")
    protected boolean providerGroupClicked;

    @c_2("shown")
    protected boolean shown;

    protected int unprocessedCount;

    protected boolean sentByMe;

    private ArrayList<DetectedNumber> detectedNumbers;

    private boolean hasOnlyOfflineMagicCards;

    protected boolean isOffline = false;

    public List<T> getResults() {
        return mResults;
    }

    public void setResults(List<T> mResults) {
        this.mResults = mResults;
    }

    public List<j_2> getProviders() {
        return mProviders;
    }

    public List<j_2> getUberProviders() {
        return mUberProviders;
    }

    /**
     * A null list counts as zero. For example, 2 providers and no uber list give 2.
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
     * These setters take ArrayList even though the getters return List.
     */
    public void setProviders(ArrayList<j_2> mProviders) {
        this.mProviders = mProviders;
    }

    public void setUberProviders(ArrayList<j_2> mUberProviders) {
        this.mUberProviders = mUberProviders;
    }

    public String getReference() {
        return mReference;
    }

    public void setReference(String mReference) {
        this.mReference = mReference;
    }

    public j_2 getNerOutput() {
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

    /**
     * True only for a status of exactly 200. The default status of 0 means not successful.
     */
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
