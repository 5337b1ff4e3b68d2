/*
 * Flat record of one analytics event: addresses, event type and time, app build, location,
 * carrier, OS, time zone, connectivity and ad provider. The data constructor copies each field one
 * to one, except that extra data is stored as text.
 */
package com.prirara.chat.sms.domain.entities.persistance.eventdb;

import com.prirara.chat.sms.dashboard.event.model.BgrAnalyticsEventData;

public class BgrAnalyticsEvent {

    public String ipv4;
    public String ipv6;

    public String mType;
    public long mTime;

    public String mAppVersion;
    public int mBuildNumber;

    public String mCity;
    public String mRegion;
    public String mCountry;

    public String mCarrier;
    public String mOSVer;
    public String mSdkVersion;
    public String mTimeZone;

    public boolean mHasTelephone;
    public boolean mWifi;
    public String id;
    public String mExtra;
    public String mAdProvider;

    /**
     * Leaves every field at its Java default of null, 0 or false.
     */
    public BgrAnalyticsEvent() {
    }

    public BgrAnalyticsEvent(BgrAnalyticsEventData data) {
        this.ipv4 = data.ipv4;
        this.ipv6 = data.ipv6;
        this.mType = data.mType;
        this.mTime = data.mTime;
        this.mAppVersion = data.mAppVersion;
        this.mBuildNumber = data.mBuildNumber;
        this.mCity = data.mCity;
        this.mRegion = data.mRegion;
        this.mCountry = data.mCountry;
        this.mCarrier = data.mCarrier;
        this.mOSVer = data.mOSVer;
        this.mSdkVersion = data.mSdkVersion;
        this.mTimeZone = data.mTimeZone;
        this.mAdProvider = data.mAdProvider;
        // The source's extra value is stored as its toString text. When the source value is null,
        // this field stays null rather than becoming the string "null".
        if (data.mExtra != null) {
            this.mExtra = data.mExtra.toString();
        }
        this.mHasTelephone = data.mHasTelephone;
        this.mWifi = data.mWifi;
        this.id = data.id;
    }
}
