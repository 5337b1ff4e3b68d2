/*
 * A recipient chip for TagView, drawn with a 20 radius and the accent color and marked deletable,
 * optionally bound to a ContactModel whose display name becomes the tag text.
 */
package com.prirara.chat.sms.domain.entities;

import com.prirara.chat.sms.R;
import com.cunoraz.tagview.Tag;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.prirara.chat.sms.domain.entities.models.ContactModel;

public class ContactTag extends Tag {

    private ContactModel mContact;

    public ContactTag(Context context, String text) {
        super(text);
        radius = 20f;
        layoutColor = ContextCompat.getColor(context, R.color.accent);
        deleteIcon = "\u3280";
        isDeletable = true;
        mContact = null;
    }

    
    public ContactTag(Context context, ContactModel contact) {
        super(contact.getDisplayName());
        radius = 20f;
        layoutColor = ContextCompat.getColor(context, R.color.accent);
        deleteIcon = "\u3280";
        isDeletable = true;
        mContact = contact;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ContactTag) {
            ContactTag contactTag = (ContactTag)o;

            if (mContact != null) {
                return mContact.equals(contactTag.mContact);
            } else if (mContact == null && contactTag.mContact == null) {
                return text.equals(contactTag.text);
            }
        }
        return super.equals(o);
    }
    
    public ContactModel getContact() {
        return mContact;
    }
    
    /**
     * The tag text is reset from the contact's display name so text and contact stay in step; the
     * contact must be non-null.
     */
    public void setContact(ContactModel contact) {
        this.text = contact.getDisplayName();
        mContact = contact;
    }
}
