/*
 * Holds a chat's look settings as Gson-mapped fields that also pass through a Parcel: a URI with a
 * local flag, a theme code, a name, bubble and date colors, and two further colors. Int color
 * setters store Utils.toHexColor text for nonzero values and null for 0, while String setters
 * store the text as given. The theme is kept as an int code and exposed as the ChatTheme enum.
 */
package com.prirara.chat.sms.domain.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.core.Utils;

public class ChatPreference implements Parcelable {

    public static final Creator<ChatPreference> CREATOR = new Creator<ChatPreference>() {
        @Override
        public ChatPreference createFromParcel(Parcel in) {
            return new ChatPreference(in);
        }

        @Override
        public ChatPreference[] newArray(int size) {
            return new ChatPreference[size];
        }
    };

    /**
     * JSON keys match the accessor names rather than the field names for the two last colors, so
     * renaming a field is harmless but the keys must stay.
     */
    @SerializedName("uri")
    String uri;
    @SerializedName("isLocal")
    boolean isLocal;
    @SerializedName("theme")
    int theme;
    @SerializedName("name")
    String name;
    @SerializedName("sentColor")
    String sentColor;
    @SerializedName("receivedColor")
    String receivedColor;
    @SerializedName("dateColor")
    String dateColor;
    /**
     * Key "primaryColor" fills accentColor, which getPrimaryColor and both setPrimaryColor
     * overloads use.
     */
    @SerializedName("primaryColor")
    String accentColor;
    /**
     * Key "themeColor" fills the field named primaryColor, which getThemeColor and setThemeColor
     * use.
     */
    @SerializedName("themeColor")
    String primaryColor;

    /**
     * Used by Gson and plain construction; every field starts null, false or 0, so the theme reads
     * back as NORMAL.
     */
    public ChatPreference() {

    }

    public String getDateBubbleColor() {
        return dateColor;
    }

    public String getName() {
        return name;
    }

    public String getPrimaryColor() {
        return accentColor;
    }

    public String getReceivedBubbleColor() {
        return receivedColor;
    }

    public String getSentBubbleColor() {
        return sentColor;
    }

    /**
     * Code 1 maps to DARK and 2 to LIGHT, and every other code, including the default 0, maps to
     * NORMAL; setTheme writes 1, 2 or 0, so values round-trip.
     */
    public ChatTheme getTheme() {
        switch (theme){
            case 1: return ChatTheme.DARK;
            case 2: return ChatTheme.LIGHT;
            default: return ChatTheme.NORMAL;
        }
    }

    public String getThemeColor() {
        return primaryColor;
    }

    public String getUri() {
        return uri;
    }

    public boolean isLocal() {
        return isLocal;
    }

    /**
     * A color of 0 clears the field, so it reads back as null rather than as hex text.
     */
    public void setDateBubbleColor(int dateBubbleColor) {
        if (dateBubbleColor != 0) {
            this.dateColor = Utils.toHexColor(dateBubbleColor);
        }
        else {
            this.dateColor = null;
        }
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrimaryColor(int primaryColor) {
        if (primaryColor != 0) {
            this.accentColor = Utils.toHexColor(primaryColor);
        }
        else {
            this.accentColor = null;
        }
    }

    public void setReceivedBubbleColor(int receivedBubbleColor) {
        if (receivedBubbleColor != 0) {
            this.receivedColor = Utils.toHexColor(receivedBubbleColor);
        }
        else {
            this.receivedColor = null;
        }
    }

    public void setReceivedColor(String receivedColor) {
        this.receivedColor = receivedColor;
    }

    public void setSentBubbleColor(int sentBubbleColor) {
        if (sentBubbleColor != 0) {
            this.sentColor = Utils.toHexColor(sentBubbleColor);
        }
        else {
            this.sentColor = null;
        }
    }

    public void setPrimaryColor(String accentColor) {
        this.accentColor = accentColor;
    }

    public void setSentColor(String sentColor) {
        this.sentColor = sentColor;
    }


    public void setTheme(ChatTheme theme) {
        switch (theme){
            case DARK:
                this.theme = 1;
                break;
            case LIGHT:
                this.theme = 2;
                break;
            case NORMAL:
                this.theme = 0;
                break;
        }
    }

    public void setThemeColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public void setThemeColor(int themeColor) {
        if (themeColor != 0) {
            this.primaryColor = Utils.toHexColor(themeColor);
        }
        else {
            this.primaryColor = null;
        }
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uri);
        dest.writeByte((byte) (this.isLocal ? 1 : 0));
        dest.writeInt(this.theme);
        dest.writeString(this.name);
        dest.writeString(this.sentColor);
        dest.writeString(this.receivedColor);
        dest.writeString(this.dateColor);
        dest.writeString(this.accentColor);
        dest.writeString(this.primaryColor);
    }

    protected ChatPreference(Parcel in) {
        this.uri = in.readString();
        this.isLocal = in.readByte() != 0;
        this.theme = in.readInt();
        this.name = in.readString();
        this.sentColor = in.readString();
        this.receivedColor = in.readString();
        this.dateColor = in.readString();
        this.accentColor = in.readString();
        this.primaryColor = in.readString();
    }

    public enum ChatTheme {
        DARK, LIGHT, NORMAL
    }
}
