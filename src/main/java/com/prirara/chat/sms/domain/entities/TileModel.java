package com.prirara.chat.sms.domain.entities;

import com.google.gson.j_2;
import com.prirara.chat.sms.domain.entities.models.TileModelBase;

import serialization.JsonField;

/**
 * Tile payload read through JsonField keys. The three j_2 fields are kept as received, without
 * further parsing.
 */
public class TileModel extends TileModelBase {

    @JsonField("updateJson")
    protected String updateJson;
    @JsonField("messageDate")
    protected long messageDate;
    /**
     * This class has no setter for mDestinationCity or priceRange, so they come from the JsonField
     * mapping or from subclasses.
     */
    @JsonField("destinationCity")
    protected String mDestinationCity;
    @JsonField("priceRange")
    protected String priceRange;
    @JsonField("dateEntity")
    protected j_2 dateEntity;
    @JsonField("locationEntity")
    protected j_2 locationEntity;
    @JsonField("requestCreationInformation")
    protected j_2 requestCreationInformation;

    public j_2 getDateEntity() {
        return dateEntity;
    }

    public String getDestinationCity() {
        return mDestinationCity;
    }

    public j_2 getLocationEntity() {
        return locationEntity;
    }

    public long getMessageDate() {
        return messageDate;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public j_2 getRequestCreationInformation() {
        return requestCreationInformation;
    }

    public String getUpdateJson() {
        return updateJson;
    }

    public void setDateEntity(j_2 dateEntity) {
        this.dateEntity = dateEntity;
    }

    public void setLocationEntity(j_2 locationEntity) {
        this.locationEntity = locationEntity;
    }

    public void setMessageDate(long date) {
        this.messageDate = date;
    }

    public void setRequestCreationInformation(j_2 requestCreationInformation) {
        this.requestCreationInformation = requestCreationInformation;
    }

    public void setUpdateJson(String json) {
        this.updateJson = json;
    }
}
