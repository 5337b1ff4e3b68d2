/*
 * Extends the base response bean with two raw Gson JsonObjects, a date entity and a location
 * entity, kept as given with plain getters and setters.
 */
package com.prirara.chat.sms.domain.entities;

import com.google.gson.JsonObject;

public class DataListBean<T> extends DataListBeanBase<T> {

    protected JsonObject dateEntity;
    protected JsonObject locationEntity;

    public JsonObject getDateEntity() {
        return dateEntity;
    }

    public JsonObject getLocationEntity() {
        return locationEntity;
    }

    public void setDateEntity(JsonObject dateEntity) {
        this.dateEntity = dateEntity;
    }

    public void setLocationEntity(JsonObject locationEntity) {
        this.locationEntity = locationEntity;
    }
}
