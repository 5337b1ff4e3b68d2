/*
 * A named ringtone with its URI string and a selection flag, passed between Android components as
 * a Parcelable. Equality is decided by name and toString returns the name, so anything that
 * compares or displays instances sees only the name.
 */
package com.prirara.chat.sms.domain.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Ringtone implements Parcelable {

    private String mName;

    private String mUri;

    private boolean selected;

    public Ringtone(String name, String uri) {
        mName = name;
        mUri = uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        boolean ret = false;

        if (object instanceof Ringtone) {
            Ringtone temp = (Ringtone) object;

            if (mName != null) {
                ret = mName.equals(temp.mName);
            } else {
                ret = super.equals(object);
            }
        } else {
            ret = super.equals(object);
        }

        return ret;
    }

    public String getName() {
        return mName;
    }

    public boolean getSelected() {
        return selected;
    }

    public String getUri() {
        return mUri;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setSelected(boolean select) {
        selected = select;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    @Override
    public String toString() {
        return mName;
    }

    public static final Creator<Ringtone> CREATOR =
            new Creator<Ringtone>() {
                @Override
                public Ringtone createFromParcel(Parcel in) {
                    return new Ringtone(in);
                }

                @Override
                public Ringtone[] newArray(int size) {
                    return new Ringtone[size];
                }
            };

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        dest.writeString(mName);
        dest.writeString(mUri);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    protected Ringtone(Parcel in) {
        mName = in.readString();
        mUri = in.readString();
        selected = in.readByte() != 0;
    }
}
