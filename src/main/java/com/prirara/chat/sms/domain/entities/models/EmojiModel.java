/*
 * Parcelable pairing of an emoji with the text it replaced. Instances are equal when they have the
 * same emoji string; otherwise equality falls back to identity.
 */
package com.prirara.chat.sms.domain.entities.models;

import android.os.Parcel;
import android.os.Parcelable;

public class EmojiModel implements Parcelable {

	public String emoji;
	public String replacedText;
	public boolean shouldRetainEmoji = true;

	public EmojiModel(){
	}

	@Override
	public boolean equals(Object obj) {
		// A non-null emoji on the other object decides the result. A null one falls back to
		// identity.
		if(obj != null && obj instanceof EmojiModel){
			String emoji = ((EmojiModel) obj).emoji;
			if(emoji != null){
				return emoji.equals(this.emoji);
			}
		}
		return super.equals(obj);
	}

	public static final Creator<EmojiModel> CREATOR = new Creator<EmojiModel>() {
		@Override
		public EmojiModel createFromParcel(Parcel in) {
			return new EmojiModel(in);
		}

		@Override
		public EmojiModel[] newArray(int size) {
			return new EmojiModel[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// shouldRetainEmoji is not written, so an unparcelled instance always has its initializer
		// value, true.
		dest.writeString(emoji);
		dest.writeString(replacedText);
	}

	/**
	 * Reads in the same order as writeToParcel.
	 */
	protected EmojiModel(Parcel in) {
		emoji = in.readString();
		replacedText = in.readString();
	}


}
