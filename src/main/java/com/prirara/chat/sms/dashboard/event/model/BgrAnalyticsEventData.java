package com.prirara.chat.sms.dashboard.event.model;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirara.chat.sms.domain.entities.persistance.eventdb.BgrAnalyticsEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.google.gson.annotations.SerializedName;

import app.core.Utils;

import app.utils.Logger;

public class BgrAnalyticsEventData {

    @SerializedName("id")
    public String id;

    @SerializedName("ipv4")
    public String ipv4;

    @SerializedName("ipv6")
    public String ipv6;

    @SerializedName("type")
    public String mType;

    @SerializedName("time")
    public long mTime;

    @SerializedName("app_version")
    public String mAppVersion;

    @SerializedName("app_build_number")
    public int mBuildNumber;

    @SerializedName("city")
    public String mCity;

    @SerializedName("region")
    public String mRegion;

    @SerializedName("country")
    public String mCountry;

    @SerializedName("carrier")
    public String mCarrier;

    @SerializedName("os_version")
    public String mOSVer;

    @SerializedName("sdk_version")
    public String mSdkVersion;

    @SerializedName("timezone")
    public String mTimeZone;

    @SerializedName("ad_provider")
    public String mAdProvider;

    @SerializedName("event_extra_data")
    public JsonObject mExtra;

    @SerializedName("has_telephone")
    public boolean mHasTelephone;

    @SerializedName("wifi")
    public boolean mWifi;

    @SerializedName("internet_connection")
    public boolean mInternetConnection;

    /**
     * Creates event data from the carrier name and the device's ip addresses...
     */
    public BgrAnalyticsEventData(String operatorName, String[] ipData) {
        //Setting the ipv4 and ipv6 addresses...
        if (ipData != null && ipData.length == 2) {
            // Addresses are taken only when exactly two entries are given, and an empty entry
            // leaves that field null.
            if (!TextUtils.isEmpty(ipData[0])) ipv4 = ipData[0];
            if (!TextUtils.isEmpty(ipData[1])) ipv6 = ipData[1];
        }
        // New events are marked connected, while events rebuilt from storage set this to false.
        mInternetConnection = true;
        mSdkVersion = "1.0.0";
        mAppVersion = "2.1.8";
        mBuildNumber = 266;
        mOSVer = Build.VERSION.RELEASE;
        // mCountry is always null at this point, so the locale's country is used;
        // populateEventData replaces it only with a non-null country.
        if (mCountry == null) mCountry = Locale.getDefault().getCountry();
        mCarrier = operatorName;
    }

    /**
     * This method creates a unique id for all events...
     *
     * @param organization - The prefix of the event id
     */
    private void createEventId(String organization) {
        // A null organization or type is concatenated as the text "null". Example: "org", "open"
        // and 1000 give "orgopen1000".
        String id = organization + this.mType + this.mTime;
        // The ad provider is added so events of the same type and time from different providers
        // get different ids.
        if (!TextUtils.isEmpty(mAdProvider)) id += this.mAdProvider;
        String encodedId = Utils.md5(id);
        // The hash normally differs from its input, so the id becomes organization_hash_time, for
        // example "org_<md5>_1000".
        if (!id.equals(encodedId)) id = organization + "_" + encodedId + "_" + this.mTime;
        this.id = id;
    }

    /**
     * This method gets the timezone display for the device...
     *
     * @return - The timezone formatted with the "ZZZZ" pattern, or the short display name of the default
     * timezone if that is null or empty.
     */
    private String getTimeZone() {
        // Recomputed on every call from the current default zone and date, so the offset follows
        // daylight saving.
        TimeZone timeZone = TimeZone.getDefault();
        SimpleDateFormat simpleDateformat1 = new SimpleDateFormat("ZZZZ", Locale.getDefault());
        String timeZoneAbbreviationFormatted1 = simpleDateformat1.format(new Date());
        // The fallback always uses the daylight-time short name, whatever the current date.
        return (timeZoneAbbreviationFormatted1 == null || timeZoneAbbreviationFormatted1.isEmpty()) ? timeZone.getDisplayName(true, TimeZone.SHORT) : timeZoneAbbreviationFormatted1;
    }

    /**
     * This method is invoked to generate the event data...
     *
     * @param organization    - The prefix of the event id
     * @param type            - The type of the event...
     * @param city            - The current city of the device...
     * @param region          - The current region of the device...
     * @param country         - The current country...
     * @param connectedToWiFi - Whether the device is currently connected to a wifi...
     * @param extra           - Optional ad provider and extra data of the event...
     */
    public void populateEventData(String organization, String type, String city, String region, String country, boolean connectedToWiFi, JsonObject extra) {
        // Read once, and the same value is also used in the event id.
        this.mTime = System.currentTimeMillis();
        this.mType = type;
        // A null country keeps the locale country set by the constructor.
        if (country != null) this.mCountry = country;
        this.mCity = city;
        this.mRegion = region;
        this.mTimeZone = getTimeZone();
        // Telephone presence is inferred only from a non-empty carrier name.
        this.mHasTelephone = mCarrier != null && !mCarrier.isEmpty();
        this.mWifi = connectedToWiFi;
        if (extra != null) {
            // A wrong JSON type for either key is caught and only printed. If event_extra_data
            // fails, mAdProvider may already be set.
            try {
                if (extra.has("ad_provider")) {
                    mAdProvider = extra.get("ad_provider").getAsString();
                }
                if (extra.has("event_extra_data")) {
                    mExtra = extra.get("event_extra_data").getAsJsonObject();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Must stay last because the id is built from mType, mTime and mAdProvider, which are set
        // above.
        createEventId(organization);
    }

    /**
     * This constructor copies the device and app fields of another BgrAnalyticsEventData object...
     *
     * @param mEventData - The BgrAnalyticsEventData object
     */
    public BgrAnalyticsEventData(BgrAnalyticsEventData mEventData) {
        // Copies only device and app fields. Type, time, location, time zone, extra and id
        // stay unset until populateEventData runs.
        ipv4 = mEventData.ipv4;
        ipv6 = mEventData.ipv6;
        mSdkVersion = mEventData.mSdkVersion;
        mAppVersion = mEventData.mAppVersion;
        mBuildNumber = mEventData.mBuildNumber;
        mCountry = mEventData.mCountry;
        mCarrier = mEventData.mCarrier;
        mOSVer = mEventData.mOSVer;
        mInternetConnection = true;
    }

    /**
     * This constructor is invoked when initializing an analytics event from a stored event...
     *
     * @param bgrAnalyticsEvent - The bgrAnalyticsEvent object
     */
    public BgrAnalyticsEventData(BgrAnalyticsEvent bgrAnalyticsEvent) {
        ipv4 = bgrAnalyticsEvent.ipv4;
        ipv6 = bgrAnalyticsEvent.ipv6;
        mType = bgrAnalyticsEvent.mType;
        mTime = bgrAnalyticsEvent.mTime;
        mAppVersion = bgrAnalyticsEvent.mAppVersion;
        mBuildNumber = bgrAnalyticsEvent.mBuildNumber;
        mCity = bgrAnalyticsEvent.mCity;
        mRegion = bgrAnalyticsEvent.mRegion;
        mCountry = bgrAnalyticsEvent.mCountry;
        mCarrier = bgrAnalyticsEvent.mCarrier;
        mOSVer = bgrAnalyticsEvent.mOSVer;
        mSdkVersion = bgrAnalyticsEvent.mSdkVersion;
        mTimeZone = bgrAnalyticsEvent.mTimeZone;
        mAdProvider = bgrAnalyticsEvent.mAdProvider;
        if (bgrAnalyticsEvent.mExtra != null) {
            try {
                // A stored extra that is not a JSON object leaves mExtra null, and the error is
                // only logged.
                mExtra = JsonParser.parseString(bgrAnalyticsEvent.mExtra).getAsJsonObject();
            } catch (Exception e) {
                Logger.logInfo("BgrAnalyticsEventData", e.getLocalizedMessage());
            }
        }
        mHasTelephone = bgrAnalyticsEvent.mHasTelephone;
        mWifi = bgrAnalyticsEvent.mWifi;
        // Keeps the stored id rather than creating a new one, so the rebuilt event matches the
        // saved one.
        id = bgrAnalyticsEvent.id;
        // Marks the event as rebuilt from storage, unlike the other constructors.
        mInternetConnection = false;
    }

}
