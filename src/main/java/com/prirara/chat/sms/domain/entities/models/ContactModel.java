/*
 * Holds one contact for the messaging screens and builds it from a contacts cursor, a Parcel, a
 * JSON object or other contact types. It also assigns each contact an avatar color from a palette
 * of 32 indices split into six groups. The static color map and start offset are shared by every
 * instance, so a contact keeps its color for as long as the map is not cleared. getColorResId
 * fills that map, and getColorIndices and getPreviousColor read it to pick related colors from
 * neighbouring groups. Equality is decided by contact id or by comparing phone numbers, not by
 * object identity.
 */
package com.prirara.chat.sms.domain.entities.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.prirara.chat.sms.AndroidApplicationBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.AppConstants;
import app.core.Utils;

/**
 * A model class that implements the behaviour needed to hold contact information
 */
public class ContactModel implements Parcelable {

	public static final String KEY_DISPLAY_NAME = "d";
	public static final String KEY_ID = "i";
	public static final String KEY_CONTACT_URI = "cu";
	public static final String KEY_PHONE = "p";
	public static final String KEY_LOOKUP_KEY = "lk";

	private String mDisplayName;
	private String _id;
	private String mPhoneNumber;
	private boolean mSelected;
	private String mContactUri;
	private String mLookupKey;
	private boolean mUnsaved;
	/**
	 * A value of -1 means no color has been assigned yet; getColorResId(-1) then falls back to a
	 * hash of the title.
	 */
	private int mColorIndex = -1;
	private int mColorResId;
	private boolean mOriginatesFromGroup;
	private int mGroupColorIndex;
	private boolean mBlocked;
	/**
	 * Null until the first addAlternativePhoneNumber call or until the Parcel constructor reads a
	 * list.
	 */
	private ArrayList<PhoneNumber> mAlternativePhoneNumbers;
	/**
	 * Position in mAlternativePhoneNumbers used by the label and selected-number getters when the
	 * list has two or more entries.
	 */
	private int mAlternativePhoneNumberSelectedIndex;
	private boolean mStarred;
	private int mCountryCode;

	/**
	 * Color key (lookup key, else phone number, else title) mapped to a palette index, shared
	 * across all instances.
	 */
	private static Map<String, Integer> sColorMap = new HashMap<>();
	/**
	 * Offset added to the position before it is mapped to a color; it is reseeded from a title
	 * hash when getColorResId is called with start index 0.
	 */
	private static int sStartIndex = 0;
	private static final String TAG = ContactModel.class.getSimpleName();

	public ContactModel() {
	}

	/**
	 * Empties the shared key-to-color map so contacts resolved afterwards get freshly computed
	 * colors; sStartIndex is left unchanged.
	 */
	public static void clearStoredColors() {
		if (sColorMap != null) {
			sColorMap.clear();
		}
	}

	/**
	 * Map a position to a color index, cycling through six color groups of different sizes.
	 */
	private int colorSuffix(int position) {
		// The six groups cover palette indices 0-5, 6-7, 8-12, 13-19, 20-25 and 26-31. The
		// remainder picks the group, and the quotient cycles within it, so consecutive positions
		// jump between groups.
		int position1 = position % 6;
		int repeat = 2;
		int colorSuffix = 0;
		if (position1 == 0) {
			repeat = 6;
		} else if (position1 == 1) {
			repeat = 2;
		} else if (position1 == 2) {
			repeat = 5;
		} else if (position1 == 3) {
			repeat = 7;
		} else if (position1 == 4) {
			repeat = 6;
		} else if (position1 == 5) {
			repeat = 6;
		}
		// Example: position 8 gives group 2 (8 % 6), quotient 1, 1 % 5 = 1, result 8 + 1 = 9.
		// Position 13 gives group 1, quotient 2, 2 % 2 = 0, result 6.
		int previousPosAmount = position / 6;
		repeat = previousPosAmount % repeat;
		if (position1 == 0) {
			colorSuffix += repeat;
		} else if (position1 == 1) {
			colorSuffix += 6 + repeat;
		} else if (position1 == 2) {

			colorSuffix += 8 + repeat;
		} else if (position1 == 3) {
			colorSuffix += 13 + repeat;
		} else if (position1 == 4) {
			colorSuffix += 20 + repeat;
		} else if (position1 == 5) {
			colorSuffix += 26 + repeat;
		}

		return colorSuffix;
	}

	/**
	 * Turns a palette index into a color resource id from AppConstants.colorResIds. Any lookup
	 * failure, such as an index outside the array, returns a fixed fallback resource id instead of
	 * throwing.
	 */
	private static int getColorIndexFrom(int colorIndex) {
		try {
			return AppConstants.colorResIds[colorIndex];
		} catch (Exception e) {
			// fallback color resource
			return 2131099730;
		}
	}

	/**
	 * This method will return the recipient contact icon colors
	 */
	public static int[] getColorIndices(ContactModel otherContact, int number, int startIndex) {
		// First resolves the contact's palette index, from the shared map or by calling
		// getColorResId(startIndex), and finds the group that contains it. It then returns number
		// colors: the contact's own color, followed by the first color of each following group.
		// number must be at least 1, because slot 0 is always written.
		int index = 0;
		if (otherContact != null) {
			if (otherContact.getColorKey() != null && ContactModel.sColorMap.containsKey(otherContact.getColorKey())) {
				try {
					index = ContactModel.sColorMap.get(otherContact.getColorKey());
				} catch (Exception e) {
					otherContact.getColorResId(startIndex);
					index = otherContact.mColorIndex;
				}
			} else {
				otherContact.getColorResId(startIndex);
				index = otherContact.mColorIndex;
			}
		}
		int mod = 6;
		// Each entry is the exclusive upper bound of a group, which is also the first index of the
		// next group.
		int[] breaks = new int[]{mod, mod + 2, mod + 7, mod + 14, mod + 20, mod + 26};

		int gi = 0;
		int bracket = 0;
		for (int i = 0; i < breaks.length; i++) {
			if (index >= gi && index < breaks[i]) {
				break;
			}
			bracket++;
			gi = breaks[i];
		}
		// An index at or above 32 matches no group and is treated as group 0.
		if (bracket == breaks.length) {
			bracket = 0;
		}
		int[] colorIndexes = new int[number];
		colorIndexes[0] = ContactModel.getColorIndexFrom(index);
		for (int i = 1; i < number; i++) {
			int bracketIndex = bracket + i;
			// Example: index 9 lies in group 2. With number 3, the slots get 9, then breaks[3] =
			// 20, then breaks[4] = 26. When bracketIndex equals 5, palette index 0 is used
			// instead.
			int tempOffset = bracketIndex == breaks.length - 1 ? 0 : breaks[bracketIndex % breaks.length];
			colorIndexes[i] = ContactModel.getColorIndexFrom(tempOffset);
		}
		return colorIndexes;
	}

	/**
	 * Sums the UTF-16 code units of the title and takes the remainder. Example: "Ab" gives 65 + 98
	 * = 163, which is 1 modulo 6 and 3 modulo 32.
	 */
	private int getIndexFromTitle(int totalColors) {
		int index = -1;
		String name = getTitle();
		if (name != null) {
			int sum = 0;
			for (int i = 0; i < name.length(); i++) {
				char c = name.charAt(i);
				sum += c;
			}
			index = sum % totalColors;
		}
		return index;
	}

	/**
	 * Return the display name, else the phone number, else an empty string.
	 */
	private String getTitle() {
		String name;
		if (!Utils.isNullOrBlank(mDisplayName)) {
			name = mDisplayName;
		} else if (!Utils.isNullOrBlank(mPhoneNumber)) {
			name = mPhoneNumber;
		} else {
			name = "";
		}
		return name;
	}

	/**
	 * Add all alternative phone numbers.
	 */
	public void addAlternativePhoneNumber(String altNumber, int type, String label) {
		// The list is created lazily. A number that PhoneNumber.equals considers already present
		// is not added again.
		if (mAlternativePhoneNumbers == null) {
			mAlternativePhoneNumbers = new ArrayList<>();
		}
		PhoneNumber phoneNumber = new PhoneNumber(altNumber, type, label);
		if (!mAlternativePhoneNumbers.contains(phoneNumber)) {
			mAlternativePhoneNumbers.add(phoneNumber);
		}
	}

	/**
	 * Return a copy of the current contact
	 */
	public ContactModel copy() {
		// Carries identity, flags and color state, but not the alternative numbers, the selected
		// alternative index, the country code or the group-origin flag.
		ContactModel contactModel = new ContactModel();
		contactModel.setBlocked(mBlocked);
		contactModel.setDisplayName(mDisplayName);
		contactModel.setId(_id);
		contactModel.setPhoneNumber(mPhoneNumber);
		contactModel.setSelected(mSelected);
		contactModel.setLookupKey(mLookupKey);
		contactModel.setContactUri(mContactUri);
		contactModel.setStarred(mStarred);
		contactModel.setUnsaved(mUnsaved);
		contactModel.mColorIndex = mColorIndex;
		contactModel.mGroupColorIndex = mGroupColorIndex;
		contactModel.setColorResId(mColorResId);
		return contactModel;
	}

	@Override
	public boolean equals(Object other) {
		// A LightContact matches when Utils.isSameNumber considers the phone numbers the same, so
		// equality can cross the two types.
		if (other instanceof TopContact.LightContact) {
			return Utils.isSameNumber(AndroidApplicationBase.getContext(), mPhoneNumber, ((TopContact.LightContact) other).getPhoneNumber());
		}
		if (other instanceof ContactModel) {
			// A shared non-null id is enough for a match. Otherwise the phone numbers decide, so
			// two contacts with different ids can still be equal.
			if (_id != null && _id.equals(((ContactModel) other)._id)) {
				return true;
			}
			return Utils.isSameNumber(AndroidApplicationBase.getContext(), mPhoneNumber, ((ContactModel) other).getPhoneNumber());
		}
		return super.equals(other);
	}

	public ArrayList<PhoneNumber> getAlternativePhoneNumbers() {
		return mAlternativePhoneNumbers;
	}

	public boolean getBlocked() {
		return mBlocked;
	}

	public int getColorIndex() {
		return mColorIndex;
	}

	public String getColorKey() {
		if (!Utils.isNullOrBlank(mLookupKey)) {
			return mLookupKey;
		}
		if (!Utils.isNullOrBlank(mPhoneNumber)) {
			return mPhoneNumber;
		}
		return getTitle();
	}

	public int getColorResId() {
		// A stored resource id above zero wins. Otherwise the color comes from the shared map or
		// the title hash, without assigning a new entry.
		return mColorResId > 0 ? mColorResId : getColorResId(-1);
	}

	public String getComparableDisplayName() {
		return Utils.removeAccents(mDisplayName).toLowerCase();
	}

	public String getContactUri() {
		return mContactUri;
	}

	public int getCountryCode() {
		return mCountryCode;
	}

	/**
	 * Return the index of the default phone number given the alternative phone numbers, i.e., index of type = Phone.TYPE_MOBILE.
	 */
	public int getDefaultPhoneSelectedIndex() {
		// The first mobile-type entry wins. The alternatives list must already exist, because the
		// loop reads its size directly.
		for (int i = 0; i < mAlternativePhoneNumbers.size(); i++) {
			PhoneNumber phoneNumber = mAlternativePhoneNumbers.get(i);
			if (phoneNumber.getType() == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
				return i;
			}
		}
		// if none selected, always return 0
		return 0;
	}

	public String getDisplayName() {
		String name;
		if (!TextUtils.isEmpty(mDisplayName)) {
			name = mDisplayName;
		} else if (!TextUtils.isEmpty(mPhoneNumber)) {
			name = mPhoneNumber;
		} else {
			name = "";
		}
		return name;
	}

	public String getId() {
		return _id;
	}

	public String getLookupKey() {
		return mLookupKey;
	}

	public String getMultiplePhoneNumbersLabel() {

		// With no alternatives, the localized label for the mobile type is shown.
		if (mAlternativePhoneNumbers == null || mAlternativePhoneNumbers.isEmpty()) {
			return ContactsContract.CommonDataKinds.Phone.getTypeLabel(AndroidApplicationBase.getContext().getResources(), ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, "").toString();
		}

		if (mAlternativePhoneNumbers.size() == 1) {
			return mAlternativePhoneNumbers.get(0).getTypeLabel();
		} else {
			// Example: three numbers with a selected "Work" entry give "Work + 2".
			return mAlternativePhoneNumbers.get(mAlternativePhoneNumberSelectedIndex).getTypeLabel() + " + " + (mAlternativePhoneNumbers.size() - 1);
		}
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public String getSelectedAlternativePhoneNumber() {
		// Falls back to the main number when there are no alternatives. With a single entry, that
		// entry is used regardless of the selected index.
		if (mAlternativePhoneNumbers == null || mAlternativePhoneNumbers.isEmpty()) {
			return mPhoneNumber;
		}
		if (mAlternativePhoneNumbers.size() == 1) {
			return mAlternativePhoneNumbers.get(0).getPhoneNumber();
		} else {
			return mAlternativePhoneNumbers.get(mAlternativePhoneNumberSelectedIndex).getPhoneNumber();
		}
	}

	/**
	 * Return the first letter of the sender.
	 */
	public String getSenderFirstLetter() {
		String letter;
		// Unsaved contacts always show "+". A name equal to the phone number or made of whitespace
		// yields an empty string, so no letter is drawn.
		if (mUnsaved) {
			letter = "+";
		} else if ((mDisplayName != null) && (!mDisplayName.equals(mPhoneNumber)) && (!mDisplayName.trim().isEmpty())) {
			letter = Utils.capitalizeFirst(mDisplayName);
		} else {
			letter = "";
		}
		return letter;
	}

	/**
	 * Return true if the given phone number is inside alternative phone numbers.
	 */
	public boolean hasAlternativePhoneNumber(String other) {
		// The probe uses type 0 and an empty label, so the match relies on how PhoneNumber.equals
		// treats those fields.
		return mAlternativePhoneNumbers != null && mAlternativePhoneNumbers.contains(new PhoneNumber(other, 0, ""));
	}

	public boolean isSelected() {
		return mSelected;
	}

	public boolean isStarred() {
		return mStarred;
	}

	public boolean isUnsaved() {
		return mUnsaved;
	}

	public boolean originatesFromGroup() {
		return mOriginatesFromGroup;
	}

	public void setBlocked(boolean blocked) {
		mBlocked = blocked;
	}

	public void setColorResId(int colorResId) {
		this.mColorResId = colorResId;
	}

	public void setContactUri(String contactUri) {
		mContactUri = contactUri;
	}

	public void setCountryCode(int countryCode) {
		mCountryCode = countryCode;
	}

	/**
	 * Set the default phone number given the alternative phone numbers. Use the number with type = Phone.TYPE_MOBILE. If not, use the first
	 * number.
	 */
	public void setDefaultPhoneNumberGivenAlternatives() {
		// Overwrites mPhoneNumber with the chosen alternative and records its index; the call does
		// nothing when there are no alternatives.
		if (mAlternativePhoneNumbers == null || mAlternativePhoneNumbers.isEmpty()) {
			return;
		}
		for (int i = 0; i < mAlternativePhoneNumbers.size(); i++) {
			PhoneNumber phoneNumber = mAlternativePhoneNumbers.get(i);
			if (phoneNumber.getType() == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
				mPhoneNumber = phoneNumber.getPhoneNumber();
				mAlternativePhoneNumberSelectedIndex = i;
				return;
			}
		}
		// if there is no mobile number, use the first one
		mPhoneNumber = mAlternativePhoneNumbers.get(0).getPhoneNumber();
		mAlternativePhoneNumberSelectedIndex = 0;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	public void setId(String id) {
		_id = id;
	}

	public void setLookupKey(String lookupKey) {
		mLookupKey = lookupKey;
	}

	public void setOriginatesFromGroup(boolean originatesFromGroup) {
		this.mOriginatesFromGroup = originatesFromGroup;
	}

	public void setPhoneNumber(String phoneNumber) {
		mPhoneNumber = phoneNumber;
	}

	/**
	 * Set the phone number AND index of the selected alternative phone.
	 */
	public void setPhoneNumber(String phoneNumber, int index) {
		mPhoneNumber = phoneNumber;
		// When the list has two or more entries, the index must be valid for it, because
		// getSelectedAlternativePhoneNumber and getMultiplePhoneNumbersLabel read that position
		// directly.
		this.mAlternativePhoneNumberSelectedIndex = index;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	public void setStarred(boolean starred) {
		mStarred = starred;
	}

	public void setUnsaved(boolean unsaved) {
		mUnsaved = unsaved;
	}

	/**
	 * A non-negative startIndex assigns a color. The contact's key reuses any mapped index;
	 * otherwise colorSuffix(startIndex + sStartIndex) is computed and stored for the key. A
	 * negative startIndex only reads the map, and an unassigned color falls back to the title hash
	 * modulo 32.
	 */
	public int getColorResId(int startIndex) {
		int totalMain = 6;
		if (startIndex >= 0) {
			// Index 0 starts a new run. If the title hash modulo 6 differs from the current
			// offset, the offset changes and every mapped color is dropped.
			if (startIndex == 0) {
				int value = getIndexFromTitle(totalMain);
				if (value > -1 && sStartIndex != value) {
					sStartIndex = value;
					sColorMap.clear();
				}
			}
			if (getColorKey() != null && ContactModel.sColorMap.containsKey(getColorKey())) {
				mColorIndex = ContactModel.sColorMap.get(getColorKey());
			} else {
				// Example: startIndex 2 with offset 1 gives colorSuffix(3) = 13, which is then
				// stored under the color key.
				mColorIndex = colorSuffix(startIndex + sStartIndex);
				ContactModel.sColorMap.put(getColorKey(), mColorIndex);
			}
			return ContactModel.getColorIndexFrom(mColorIndex);
		} else {
			if (getColorKey() != null && ContactModel.sColorMap.containsKey(getColorKey())) {
				mColorIndex = ContactModel.sColorMap.get(getColorKey());
			}
			// mColorIndex stays at its last value when the key is not mapped, so only a
			// never-colored contact uses the title hash.
			return ContactModel.getColorIndexFrom(mColorIndex < 0 ? getIndexFromTitle(32) : mColorIndex);
		}
	}

	/**
	 * Return the color of the group preceding the contact's current color group.
	 */
	public static int getPreviousColor(ContactModel otherContact, int startIndex) {
		// Returns the last color of the group before the contact's group. Group 0 wraps around to
		// the last group.
		int index = 0;
		if (otherContact != null) {
			if (otherContact.getColorKey() != null && ContactModel.sColorMap.containsKey(otherContact.getColorKey())) {
				index = ContactModel.sColorMap.get(otherContact.getColorKey());
			} else {
				otherContact.getColorResId(startIndex);
				index = otherContact.mColorIndex;
			}
		}
		int mod = 6;
		// Inclusive upper bounds of the six groups: 5, 7, 12, 19, 25 and 31.
		int[] breaks = new int[]{mod - 1, (mod + 2) - 1, (mod + 7) - 1, (mod + 14) - 1, (mod + 20) - 1, (mod + 26) - 1};

		int gi = 0;
		int bracket = 0;
		for (int i = 0; i < breaks.length; i++) {
			if (index > gi && index <= breaks[i]) {
				break;
			}
			bracket++;
			gi = breaks[i];
		}
		// Example: index 9 falls in (7, 12], giving bracket 2 and the result breaks[1] = 7. Index
		// 3 gives bracket 0, so the result wraps to 31. Index 0 matches no range, which ends with
		// bracket 6 and also gives 31.
		if (bracket == 0) {
			bracket = breaks[breaks.length - 1];
		} else {
			bracket = breaks[(bracket - 1) % breaks.length];
		}
		return ContactModel.getColorIndexFrom(bracket);
	}

	/**
	 * Method to return a sorted list of recipients for a given list of contacts.
	 *
	 * @param selectedContacts - selected contacts to be converted
	 * @return - returns a list of phone number Strings
	 */
	public static List<String> getRecipientsAsStringList(List<ContactModel> selectedContacts) {
		// Null contacts and contacts without a number are skipped, and numbers are trimmed. A null
		// or empty input returns a new empty list.
		if (selectedContacts == null || selectedContacts.size() == 0) {
			return new ArrayList<>();
		}
		List<String> recipients = new ArrayList<>();
		for (ContactModel contact : selectedContacts) {
			if (contact != null && contact.getPhoneNumber() != null) {
				recipients.add(contact.getPhoneNumber().trim());
			}
		}
		Utils.sortList(recipients);
		return recipients;
	}

	@Deprecated
	public static List<String> getRecipientsAsStringListDeprecated1(List<ContactModel> selectedContacts) {
		if (selectedContacts == null || selectedContacts.size() == 0) {
			return new ArrayList<>();
		}
		List<String> recipients = new ArrayList<>();
		for (ContactModel contact : selectedContacts) {
			recipients.add(contact.getPhoneNumber());
		}
		Utils.sortList(recipients);
		return recipients;
	}

	/**
	 * Copies only the name, id, URI, number, selected, lookup key and unsaved fields. Color,
	 * starred, blocked and alternatives keep their defaults.
	 */
	public ContactModel(ContactModel other) {
		mDisplayName = other.mDisplayName;
		_id = other._id;
		mContactUri = other.mContactUri;
		mPhoneNumber = other.mPhoneNumber;
		mSelected = other.mSelected;
		mLookupKey = other.mLookupKey;
		mUnsaved = other.mUnsaved;
	}

	/**
	 * Used by the Parcelable machinery to rebuild instances through the Parcel constructor.
	 */
	public static final Creator<ContactModel> CREATOR = new Creator<ContactModel>() {
		@Override
		public ContactModel createFromParcel(Parcel in) {
			return new ContactModel(in);
		}

		@Override
		public ContactModel[] newArray(int size) {
			return new ContactModel[size];
		}
	};


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor exactly. Color
		// state, the blocked flag and the country code are not carried.
		dest.writeString(mDisplayName);
		dest.writeString(_id);
		dest.writeString(mPhoneNumber);
		dest.writeByte((byte) (mSelected ? 1 : 0));
		dest.writeString(mLookupKey);
		dest.writeString(mContactUri);
		dest.writeByte((byte) (mStarred ? 1 : 0));
		dest.writeByte((byte) (mUnsaved ? 1 : 0));
		dest.writeTypedList(mAlternativePhoneNumbers);
	}

	public ContactModel(Cursor cursor) {
		// The cursor must contain all four columns, because getColumnIndexOrThrow throws
		// IllegalArgumentException for a missing one.
		setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)));
		setId(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));
		setPhoneNumber(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)));
		setLookupKey(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY)));
	}

	protected ContactModel(Parcel in) {
		mDisplayName = in.readString();
		_id = in.readString();
		mPhoneNumber = in.readString();
		mSelected = in.readByte() != 0;
		mLookupKey = in.readString();
		mContactUri = in.readString();
		mStarred = in.readByte() != 0;
		mUnsaved = in.readByte() != 0;
		mAlternativePhoneNumbers = in.createTypedArrayList(PhoneNumber.CREATOR);
	}

	public ContactModel(TopContact contact) {
		// The TopContact must hold at least one contact, because the lookup key and color resource
		// id come from the first entry.
		setLookupKey(contact.getContacts().get(0).getLookupKey());
		setDisplayName(contact.getDisplayName());
		setContactUri(contact.getContactUri());
		setPhoneNumber(contact.getPhoneNumber());
		setColorResId(contact.getContacts().get(0).getColorResId());
	}

	public ContactModel(TopContact.LightContact contact) {
		setDisplayName(contact.getName());
		setContactUri(contact.getUri());
		setPhoneNumber(contact.getPhoneNumber());
	}


	/**
	 * Each field is set only when its short key holds a non-empty value, so absent keys leave the
	 * field null.
	 */
	public ContactModel(JsonObject jsonObject) {
		if (Utils.hasNonEmptyValue(jsonObject, ContactModel.KEY_DISPLAY_NAME)) {
			mDisplayName = jsonObject.get(ContactModel.KEY_DISPLAY_NAME).getAsString();
		}

		if (Utils.hasNonEmptyValue(jsonObject, ContactModel.KEY_ID)) {
			_id = jsonObject.get(ContactModel.KEY_ID).getAsString();
		}

		if (Utils.hasNonEmptyValue(jsonObject, ContactModel.KEY_PHONE)) {
			mPhoneNumber = jsonObject.get(ContactModel.KEY_PHONE).getAsString();
		}

		if (Utils.hasNonEmptyValue(jsonObject, ContactModel.KEY_LOOKUP_KEY)) {
			mLookupKey = jsonObject.get(ContactModel.KEY_LOOKUP_KEY).getAsString();
		}

		if (Utils.hasNonEmptyValue(jsonObject, ContactModel.KEY_CONTACT_URI)) {
			mContactUri = jsonObject.get(ContactModel.KEY_CONTACT_URI).getAsString();
		}
	}

	/**
	 * The source's ImageUri value is stored as the contact URI.
	 */
	public ContactModel(ContactModel2 contact) {
		_id = contact._id;
		mLookupKey = contact.lookupKey;
		mDisplayName = contact.displayName;
		mPhoneNumber = contact.phoneNumber;
		mContactUri = contact.ImageUri;
	}
}
