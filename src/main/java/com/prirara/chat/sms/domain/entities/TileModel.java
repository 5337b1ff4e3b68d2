/*
 * Extends TileModelBase with the fields Gson fills from a tile's JSON: an update JSON string, a
 * message date, destination city, price range and three nested JSON objects. Each field is exposed
 * through a getter. A MetaData can be built from an instance and takes its title and description.
 */
package com.prirara.chat.sms.domain.entities;

import com.google.gson.JsonObject;
import com.prirara.chat.sms.domain.entities.models.TileModelBase;

import com.google.gson.annotations.SerializedName;

/**
 * Tile payload read through SerializedName keys. The three JsonObject fields are kept as received,
 * without further parsing.
 */
public class TileModel extends TileModelBase {

    /**
     * Kept as a raw string; nothing in this class parses it.
     */
    @SerializedName("updateJson")
    protected String updateJson;
    /**
     * When the key is absent from the JSON, the value stays 0.
     */
    @SerializedName("messageDate")
    protected long messageDate;
    /**
     * This class has no setter for mDestinationCity or priceRange, so they come from the SerializedName
     * mapping or from subclasses.
     */
    @SerializedName("destinationCity")
    protected String mDestinationCity;
    @SerializedName("priceRange")
    protected String priceRange;
    @SerializedName("dateEntity")
    protected JsonObject dateEntity;
    @SerializedName("locationEntity")
    protected JsonObject locationEntity;
    @SerializedName("requestCreationInformation")
    protected JsonObject requestCreationInformation;

    public JsonObject getDateEntity() {
        return dateEntity;
    }

    public String getDestinationCity() {
        return mDestinationCity;
    }

    public JsonObject getLocationEntity() {
        return locationEntity;
    }

    public long getMessageDate() {
        return messageDate;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public JsonObject getRequestCreationInformation() {
        return requestCreationInformation;
    }

    public String getUpdateJson() {
        return updateJson;
    }

    public void setDateEntity(JsonObject dateEntity) {
        this.dateEntity = dateEntity;
    }

    public void setLocationEntity(JsonObject locationEntity) {
        this.locationEntity = locationEntity;
    }

    public void setMessageDate(long date) {
        this.messageDate = date;
    }

    public void setRequestCreationInformation(JsonObject requestCreationInformation) {
        this.requestCreationInformation = requestCreationInformation;
    }

    public void setUpdateJson(String json) {
        this.updateJson = json;
    }
}
