/*
 * Plain contact record with public fields whose equality is based on phone number and, when both
 * are present, display name.
 */
package com.prirara.chat.sms.domain.entities.models;

import android.telephony.PhoneNumberUtils;

public class ContactModel2 {

	public String ImageUri;
	public String _id;
	public String phoneNumber;
	public String displayName;
	public String lookupKey;

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ContactModel2) {
			ContactModel2 other = (ContactModel2) obj;
			// Only applies when both numbers are non-empty; otherwise it falls back to identity.
			if (phoneNumber != null && other.phoneNumber != null && !phoneNumber.isEmpty() && !other.phoneNumber.isEmpty()) {
				boolean re = false;
				try {
					// A failure during comparison leaves re false, so the records are treated as
					// different.
					re = PhoneNumberUtils.compare(phoneNumber, other.phoneNumber);
				} catch (Throwable ignore) {
				}
				// Names are checked only when both are non-empty, so a missing name never blocks a
				// number match.
				if (displayName != null && !displayName.isEmpty() && other.displayName != null && !other.displayName.isEmpty()) {
					re = re && displayName.equals(other.displayName);
				}
				return re;
			}
		}
		return super.equals(obj);
	}
}
