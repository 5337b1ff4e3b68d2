/*
 * Builds the Gson request body that sends a JSON array of tile data together with device and user
 * context: location, country, app version, package name, device language and time zone. Everything
 * is computed once in the constructor and wrapped under a top-level "data" key, with Coordinates
 * nested inside. equals treats two requests as the same when the first elements of their tile
 * arrays match.
 */
package com.prirara.chat.sms.domain.entities;

import com.google.gson.JsonArray;
import com.prirara.chat.sms.domain.entities.models.LocationModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.google.gson.annotations.SerializedName;

public class TileRequest {

    @SerializedName("data")
    private BodyData data;

    public TileRequest(LocationModel location, String tileCountry, JsonArray tile, boolean isEmulator, String packageName,
                       String appVersion) {

        data = new BodyData();
        // These literals are sent unchanged in every request built here. shortCode is never
        // assigned, so it is serialized as false.
        data.lang = "undefined";
        data.contentType = "messages";
        data.conversationId = "0";
        data.metadataRandom = "";
        data.appVersion = appVersion;
        data.userCoordinates = new Coordinates();
        data.biggerpanDev = isEmulator;
        data.packageName = packageName;
        data.langDevice = Locale.getDefault().getLanguage();

        if (location != null) {
            // Coordinates are sent only when at least one is nonzero, converted to Double string
            // form, e.g. 40.5 and 0.0 become "40.5" and "0.0". A location at exactly 0,0 is
            // treated like no location and sends empty strings.
            if (location.getLatitude() != 0d || location.getLongitude() != 0d) {
                data.userCoordinates.latitude = "" + location.getLatitude();
                data.userCoordinates.longitude = "" + location.getLongitude();
            } else {
                data.userCoordinates.latitude = "";
                data.userCoordinates.longitude = "";
            }
        } else {
            data.userCoordinates.latitude = "";
            data.userCoordinates.longitude = "";
        }

        // With no location, userCity and userState stay null, and Gson leaves null fields out by
        // default.
        if (location != null) {
            data.userCity = location.getCity();
            data.userState = location.getState();
            data.userCountry = location.getCountry();
        }
        // Falls back to the passed tileCountry when the location gives no country or an empty one.
        if (data.userCountry == null || data.userCountry.isEmpty()) {
            data.userCountry = tileCountry;
        }

        data.data = tile;
        data.nlpServer = "prod";
        TimeZone tz = TimeZone.getDefault();
        // Formats the current zone with the pattern ZZZZ in the default locale. If that yields
        // nothing, the zone's short daylight-time display name is used instead.
        String nowAsISO = new SimpleDateFormat("ZZZZ", Locale.getDefault()).format(new Date());
        if (nowAsISO == null || nowAsISO.isEmpty()) {
            nowAsISO = tz.getDisplayName(true, TimeZone.SHORT);
        }
        data.timeZone = nowAsISO;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TileRequest) {
            TileRequest temp = (TileRequest) obj;

            if (temp.data.data != null && temp.data.data.size() > 0 && data.data != null &&
                data.data.size() > 0) {
                if (temp.data.data.get(0).equals(data.data.get(0))) {
                    return true;
                }
            }
        }

        return super.equals(obj);
    }

    public class BodyData {
        @SerializedName("userCity")
        private String userCity;

        @SerializedName("userState")
        private String userState;

        @SerializedName("userCountry")
        private String userCountry;

        @SerializedName("data")
        private JsonArray data;

        @SerializedName("shortCode")
        private boolean shortCode;

        @SerializedName("appVersion")
        private String appVersion;

        @SerializedName("userCoordinates")
        private Coordinates userCoordinates;

        @SerializedName("lang")
        private String lang;

        @SerializedName("contentType")
        private String contentType;

        @SerializedName("conversationId")
        private String conversationId;

        @SerializedName("timezone")
        private String timeZone;

        @SerializedName("biggerpanDev")
        private boolean biggerpanDev;

        @SerializedName("metadata-random")
        private String metadataRandom;

        @SerializedName("nlpServer")
        private String nlpServer;

        @SerializedName("langDevice")
        private String langDevice;

        @SerializedName("packageName")
        private String packageName;
    }

    public class Coordinates {
        @SerializedName("latitude")
        private String latitude;

        @SerializedName("longitude")
        private String longitude;
    }
}
