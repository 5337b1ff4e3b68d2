/*
 * Plain ad-category record: the constructor sets id and intent, while entities and both boxed
 * times start null.
 */
package com.prirara.chat.sms.domain.entities.persistance;

public class AdCategory {

    public String mId;
    public String mIntent;
    public String mEntities;
    public Long mCreatedTime;
    public Long mExpiryTime;

    public AdCategory(String id, String intent) {
        mId = id;
        mIntent = intent;
    }
}
