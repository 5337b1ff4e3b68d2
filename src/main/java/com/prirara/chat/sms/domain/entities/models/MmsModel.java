/*
 * Describes one MMS part by content URI, MIME type, content ID and optional text, and carries it
 * through a Parcel. The text can be set directly or read from the URI for textual MIME types.
 * getMmsInterface exposes the part as a MessageContent whose methods read this object's fields
 * when called.
 */
package com.prirara.chat.sms.domain.entities.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.StringUtils;

import messaging.model.MessageContent;

public class MmsModel implements Parcelable {

    private String contentUri;
    private String contentText;
    private String mimeType;
    private String contentId;

    public MmsModel() {
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentText() {
        return contentText;
    }

    public String getContentUri() {
        return contentUri;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * The returned view is not a snapshot: a setter called later changes what it reports. Its
     * getContent returns the URI, not contentText.
     */
    public MessageContent getMmsInterface() {
        return new MessageContent() {
            @Override
            public String getMimeType() {
                return MmsModel.this.getMimeType();
            }

            @Override
            public String getContent() {
                return MmsModel.this.getContentUri();
            }

            @Override
            public String getContentId() {
                return MmsModel.this.getContentId();
            }
        };
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /**
     * Reads the URI only when both URI and MIME type are set and the type contains lowercase
     * "text" but is not a vCard in any letter case: "text/plain" is read, while "text/x-vcard" and
     * "image/png" are not. Otherwise contentText keeps its value.
     */
    public void setContentText(Context ct) {
        if (contentUri != null && mimeType != null) {
            if (!mimeType.equalsIgnoreCase("text/x-vCard") && mimeType.contains("text")) {
                contentText = StringUtils.readUriToString(ct, contentUri);
            }
        }
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written in the same order the Parcel constructor reads; changing one order requires changing
     * the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.contentUri);
        dest.writeString(this.contentText);
        dest.writeString(this.mimeType);
        dest.writeString(this.contentId);
    }

    /**
     * Reads the fields in writeToParcel's order.
     */
    protected MmsModel(Parcel in) {
        contentUri = in.readString();
        contentText = in.readString();
        mimeType = in.readString();
        contentId = in.readString();
    }

    public static final Creator<MmsModel> CREATOR = new Creator<MmsModel>() {
        @Override
        public MmsModel createFromParcel(Parcel source) {
            return new MmsModel(source);
        }

        @Override
        public MmsModel[] newArray(int size) {
            return new MmsModel[size];
        }
    };
}
