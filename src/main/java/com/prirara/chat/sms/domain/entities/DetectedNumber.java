/*
 * Describes a number found in text: its type, matched text, value, position (index and length), a
 * skip flag and a nested subNumber. It passes through a Parcel in a fixed field order. Positioned
 * numbers compare by index or by value and type, and hashCode gives them one shared bucket to
 * match.
 */
package com.prirara.chat.sms.domain.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class DetectedNumber implements Parcelable {

    public static final Creator<DetectedNumber> CREATOR = new Creator<DetectedNumber>() {
        @Override
        public DetectedNumber createFromParcel(Parcel in) {
            return new DetectedNumber(in);
        }

        @Override
        public DetectedNumber[] newArray(int size) {
            return new DetectedNumber[size];
        }
    };
    public String type;
    public String match;
    public String value;
    public int index;
    public int length;
    public boolean skip;
    
    public DetectedNumber subNumber;
    
    public DetectedNumber() {
        
    }

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    protected DetectedNumber(Parcel in) {
        type = in.readString();
        match = in.readString();
        value = in.readString();
        index = in.readInt();
        length = in.readInt();
        skip = in.readByte() != 0;
    }


    @Override
    public boolean equals(Object o) {
        if (o instanceof DetectedNumber) {
            DetectedNumber other = (DetectedNumber) o;
            if (index != -1 && other.index != -1) {
                if (index != other.index && (value == null || type == null || !value.equals(other.value) || !type.equals(other.type))) {
                    return false;
                }
                return true;
            }
        }
        return super.equals(o);
    }

    /**
     * Numbers with an index set can be equal through a chain of shared indexes or shared
     * value and type, so they all share one hash; otherwise identity decides, as in equals.
     */
    @Override
    public int hashCode() {
        if (index != -1) {
            return 0;
        }
        return super.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(match);
        dest.writeString(value);
        dest.writeInt(index);
        dest.writeInt(length);
        dest.writeByte((byte) (skip ? 1 : 0));
    }
}
