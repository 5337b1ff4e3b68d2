/*
 * Holds a phone number with its numeric type and label, and can be passed through a Parcel.
 * Equality uses StringUtils.isSameNumber with the application context, so numbers that it matches
 * count as equal, and hashCode is constant to fit.
 */
package com.prirara.chat.sms.domain.entities.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.prirara.chat.sms.AndroidApplicationBase;

import app.core.StringUtils;

public class PhoneNumber implements Parcelable {

    private String mActualPhoneNumber;
    private String mTypeLabel;
    private int mType;

    public PhoneNumber() {
    }

    protected PhoneNumber(String phoneNumber, int type, String typeLabel) {
        mActualPhoneNumber = phoneNumber;
        mType = type;
        mTypeLabel = typeLabel;
    }

    public String getPhoneNumber() {
        return mActualPhoneNumber;
    }

    public int getType() {
        return mType;
    }

    public String getTypeLabel() {
        return mTypeLabel;
    }

    /**
     * If obj is a PhoneNumber with a non-null number that isSameNumber matches to this one, the
     * result is true; every other case falls to Object.equals, which is true only for the same
     * instance, so any non-PhoneNumber gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PhoneNumber) {
            PhoneNumber num = (PhoneNumber) obj;
            if (num.getPhoneNumber() != null) {
                if (StringUtils.isSameNumber(AndroidApplicationBase.getContext(), num.getPhoneNumber(), mActualPhoneNumber)) {
                    return true;
                }
            }
        }
        return super.equals(obj);
    }

    /**
     * isSameNumber is a loose match, so every instance shares one hash to stay consistent with equals.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written in the same order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mActualPhoneNumber);
        dest.writeInt(this.mType);
        dest.writeString(this.mTypeLabel);
    }

    protected PhoneNumber(Parcel in) {
        this.mActualPhoneNumber = in.readString();
        this.mType = in.readInt();
        this.mTypeLabel = in.readString();
    }

    public static final Creator<PhoneNumber> CREATOR = new Creator<PhoneNumber>() {
        @Override
        public PhoneNumber createFromParcel(Parcel source) {
            return new PhoneNumber(source);
        }

        @Override
        public PhoneNumber[] newArray(int size) {
            return new PhoneNumber[size];
        }
    };
}
