package com.prirara.chat.sms.dashboard.event.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.UUID;

import com.google.gson.annotations.SerializedName;

import app.utils.ColorUtils;

/**
 * Collects device facts once when constructed. Only googlePlayServicesAvailable can refresh a
 * value afterwards.
 */
public class DeviceData {

    @SerializedName("operating_system")
    public String mOS = "android";

    @SerializedName("brand")
    public String mBrand;

    @SerializedName("manufacturer")
    public String mManufacturer;

    @SerializedName("model")

    public String mModel;

    @SerializedName("screen_width")
    public int mWidth;

    @SerializedName("screen_height")
    public int mHeight;

    @SerializedName("device_id")
    public String mDeviceId;

    @SerializedName("google_play_services")
    public String mGoogleServicesAvailable;

    @SerializedName("utm_source")
    public String mUtmSource;

    @SerializedName("utm_medium")
    public String mUtmMedium;

    /**
     * This constructor collects device information...
     *
     * @param context - The context of the current device
     */
    public DeviceData(Context context, String utmSource, String utmMedium) {
        //loading the device id....
        id(context);
        //measure the dimensions...
        measureDimensions(context);
        //get the device details...
        deviceDetails();
        // set google play available or not...
        googlePlayServicesAvailable(context);
        // set utm source and utm medium...
        this.mUtmSource = utmSource;
        this.mUtmMedium = utmMedium;
    }

    /**
     * This method populates the current device details which includes
     * the brand, model, devicemanufacturer e.t.c
     */
    private void deviceDetails() {
        mManufacturer = Build.MANUFACTURER;
        mBrand = Build.BRAND;
        mModel = Build.MODEL;
    }

    /**
     * This method loads the cached device id, or creates a random one and stores it...
     *
     * @return - The device id...
     */
    private String id(Context context) {
        // mDeviceId is null on first use, so the lookup always runs from the constructor.
        if (mDeviceId == null) {
            // Storage errors are swallowed so the constructor carries on, leaving mDeviceId null
            // or unsaved.
            try {
                final SharedPreferences preferences = context.getSharedPreferences("DASHBOARD_PREF", Context.MODE_PRIVATE);
                // The random id is stored under "did" in DASHBOARD_PREF, so every instance reuses
                // it until the app's data is cleared.
                mDeviceId = preferences.getString("did", null);
                if (mDeviceId == null) {
                    mDeviceId = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("did", mDeviceId);
                    ColorUtils.applyEditor(editor);
                }
            } catch (Exception ignored) {

            }
        }
        return mDeviceId;
    }

    /**
     * This method works to get the actual device screen width and height...
     *
     * @param context - The context of the current device...
     */
    private void measureDimensions(Context context) {
        // The values are in pixels and follow the current orientation, so width and height swap
        // when the device is rotated.
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        mWidth = display.widthPixels;
        mHeight = display.heightPixels;
    }

    /**
     * this method check if the user has google play services or not
     */
    public void googlePlayServicesAvailable(Context context) {
        // Throwable is caught so that a missing or failing Play services library reports "not
        // available" instead of crashing.
        try {
            // Any status other than SUCCESS, including update-required results, counts as not
            // available.
            mGoogleServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS ? "available" : "not available";
        } catch (Throwable e) {
            mGoogleServicesAvailable = "not available";
        }
    }

}
