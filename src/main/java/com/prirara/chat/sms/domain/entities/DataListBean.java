package com.prirara.chat.sms.domain.entities;

import com.google.gson.j_2;

/**
 * Adds dateEntity and locationEntity to the base class; both are null until set.
 */
public class DataListBean<T> extends DataListBeanBase<T> {

    protected j_2 dateEntity;
    protected j_2 locationEntity;

    public j_2 getDateEntity() {
        return dateEntity;
    }

    public j_2 getLocationEntity() {
        return locationEntity;
    }

    public void setDateEntity(j_2 dateEntity) {
        this.dateEntity = dateEntity;
    }

    public void setLocationEntity(j_2 locationEntity) {
        this.locationEntity = locationEntity;
    }
}
