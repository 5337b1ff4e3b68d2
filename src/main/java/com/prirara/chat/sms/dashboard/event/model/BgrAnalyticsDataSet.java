/*
 * Bundles one device record with a list of event records, which Gson serializes under the keys
 * token, device and events.
 */
package com.prirara.chat.sms.dashboard.event.model;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class BgrAnalyticsDataSet {

    @SerializedName("token")
    private String mToken = "YOUR_ANALYTICS_TOKEN";

    @SerializedName("device")
    private DeviceData mDevice;

    @SerializedName("events")
    private ArrayList<BgrAnalyticsEventData> mEvents;

    /**
     * Wraps a single event in a new one-element list.
     */
    public BgrAnalyticsDataSet(DeviceData deviceData, BgrAnalyticsEventData eventData) {
        mDevice = deviceData;
        mEvents = new ArrayList<>();
        mEvents.add(eventData);
    }

    public ArrayList<BgrAnalyticsEventData> getEvents() {
        return mEvents;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in getEvents.
     */
    public BgrAnalyticsDataSet(DeviceData deviceData, ArrayList<BgrAnalyticsEventData> eventData) {
        mDevice = deviceData;
        mEvents = eventData;
    }

}
