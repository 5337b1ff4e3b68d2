/*
 * Keeps a compact snapshot of one conversation for display: the thread id, a thread identifier,
 * display strings, and one LightContact per participant. The ThreadModel constructor fills these
 * from the thread and its contacts. It then inserts the new object at index 0 of a static
 * synchronized list that getTopContacts exposes, so every such construction also grows that shared
 * list. The title, display name and phone text are derived from mContacts and cut off after two
 * participants with a " + n" suffix. The avatar bitmap is built lazily and cached. Equality uses
 * only the thread id.
 */
package com.prirara.chat.sms.domain.entities.models;

import android.graphics.Bitmap;

import com.prirara.chat.sms.AndroidApplicationBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.core.StringUtils;

import app.text.spans.ContactBitmapGenerator;

public class TopContact {

    private static final String TAG = "TopContact";
    /**
     * Shared by all instances and handed out as the live list by getTopContacts. The synchronized
     * wrapper guards single calls, but callers that iterate it must synchronize on the list
     * themselves.
     */
    private static final List<TopContact> topContacts = Collections.synchronizedList(new ArrayList<TopContact>());
    public static int MAX_TOP_CONTACTS = 6;

    private String mSelectedAlternativePhoneNumber;
    private String mThreadId;
    private String mPhoneNumber;
    private String mMultiplePhoneNumbersLabel;
    private String mPhoneNumberDisplay;
    private String mDisplayName;
    private ArrayList<LightContact> mContacts;
    private String mContactUri;
    private int mInboxType;
    /**
     * Marked transient so serialization skips it; getBitmap rebuilds it from mContacts on the next
     * call.
     */
    private transient Bitmap mBitmap;


    public TopContact(ThreadModel shortCutModel) {
        // Uses the thread's own contact list; shortCutModel must not be null.
        this(shortCutModel, shortCutModel.getContacts());
    }

    public TopContact(ThreadModel shortCutModel, ArrayList<ContactModel> contacts) {
        super();
        // Appending "" turns the numeric thread id into a String, the form that equals compares.
        mThreadId = shortCutModel.getThreadId() + "";
        mPhoneNumber = shortCutModel.getThreadIdentifier(
                AndroidApplicationBase.getAppContext(),
                shortCutModel.getPhoneNumber());

        // With an empty contact list this yields "".
        mPhoneNumberDisplay = setPhoneNumberDisplay(contacts);


        // Passes the first contact's color index, or -1 when the list is empty, so get(0) is never
        // called on an empty list.
        mContacts = StringUtils.toLightContacts(contacts, contacts.isEmpty() ? -1 : contacts.get(0).getColorIndex());

        // This must run after mContacts is assigned, because the getTitle fallback reads mContacts
        // and would otherwise return "".
        mDisplayName = shortCutModel.getCustomTitle(true);
        if (mDisplayName == null || mDisplayName.isEmpty()) {
            mDisplayName = getTitle(false);
        }
        mInboxType = shortCutModel.getInboxType();

        // Every newly built contact is registered at the front of the shared list
        topContacts.add(0, this);
    }

    /**
     * Leaves every field null or zero and does not touch the shared list; copy relies on this.
     */
    public TopContact() {
    }

    /**
     * Compares the two lists as sets, using equals in both directions, so order and duplicates are
     * ignored. For example, [A, A, B] against [B, A] gives true, and two empty lists give true.
     */
    public static boolean containTheSame(List<TopContact> list1, List<TopContact> list2) {
        boolean b1 = true;
        for (TopContact contact1 : list1) {
            if (!list2.contains(contact1)) {
                b1 = false;
                break;
            }
        }
        if (b1) {
            for (TopContact contact1 : list2) {
                if (!list1.contains(contact1)) {
                    b1 = false;
                    break;
                }
            }
        }
        return b1;
    }

    public static List<TopContact> getTopContacts() {
        return topContacts;
    }


    /**
     * A separator is added only once the builder holds text, so an empty first result does not
     * produce a leading ", ".
     */
    private String setPhoneNumberDisplay(ArrayList<ContactModel> contacts) {
        StringBuilder builder = new StringBuilder();
        for (ContactModel contactModel : contacts) {
            if (!builder.toString().isEmpty()) {
                builder.append(", ");
            }
            builder.append(StringUtils.stripToDigits(contactModel.getPhoneNumber()));
        }
        return builder.toString();
    }


    /**
     * The copy points at the same mContacts list object. It leaves contact URI, alternative
     * number, label and bitmap unset and is not added to the shared list.
     */
    public TopContact copy() {
        TopContact copy = new TopContact();
        copy.mThreadId = mThreadId;
        copy.mPhoneNumber = mPhoneNumber;
        copy.mPhoneNumberDisplay = mPhoneNumberDisplay;
        copy.mContacts = mContacts;
        copy.mDisplayName = mDisplayName;
        copy.mInboxType = mInboxType;
        return copy;
    }

    /**
     * Requires the exact TopContact class, so subclass instances never match. A null thread id on
     * the argument makes the inner equals call throw NullPointerException.
     */
    @Override
    public boolean equals(Object o1) {
        if (o1 == null) {
            return false;
        } else if (o1.getClass() == TopContact.class) {
            TopContact shortCutManager = (TopContact) o1;
            return shortCutManager.getThreadId().equals(mThreadId);
        }
        return false;
    }

    /**
     * Generated once and cached; returns null while mContacts is null.
     */
    public Bitmap getBitmap() {
        if (mBitmap == null && mContacts != null) {
            mBitmap = new ContactBitmapGenerator().generateAvatarBitmap(mContacts);
        }
        return mBitmap;
    }

    public String getContactUri() {
        return mContactUri;
    }

    public ArrayList<LightContact> getContacts() {
        return mContacts;
    }


    /**
     * Falls back with makeAsterisks false, so the blocked marker never appears in the display
     * name.
     */
    public String getDisplayName() {
        if (mDisplayName != null && !mDisplayName.isEmpty()) {
            return mDisplayName;
        }
        return getTitle(false);
    }

    public int getInboxType() {
        return mInboxType;
    }

    public String getMultiplePhoneNumbersLabel() {
        return mMultiplePhoneNumbersLabel;
    }

    /**
     * Derived only while mPhoneNumber is null, and then mContacts must be non-null. For two
     * contacts "A" and "B" it caches "A, B". For four contacts A, B, C, D it returns "A, B + 2"
     * early without caching, so that string is rebuilt on every call.
     */
    public String getPhoneNumber() {
        if (mPhoneNumber == null) {
            int i = 0;
            StringBuilder builder = new StringBuilder();

            for (LightContact contanct : mContacts) {
                if (!StringUtils.isNullOrBlank(contanct.getPhoneNumber())) {
                    builder.append(contanct.getPhoneNumber());
                }

                i++;

                // The i < size check keeps a separator from being added after the last contact.
                if (i < mContacts.size()) {
                    // Show at most two numbers, then a count of the remaining ones
                    if (i == 2) {
                        builder.append(" + ").append(mContacts.size() - 2);
                        return builder.toString();
                    }

                    builder.append(", ");
                }

            }

            mPhoneNumber = builder.toString();
        }

        return mPhoneNumber;
    }

    public String getPhoneNumberDisplay() {
        return mPhoneNumberDisplay;
    }

    public String getSelectedAlternativePhoneNumber() {
        return mSelectedAlternativePhoneNumber;
    }

    public String getThreadId() {
        return mThreadId;
    }

    /**
     * Uses each contact's name, or the digits of its number when the name is blank, and appends "
     * ✖" for blocked contacts only when makeAsterisks is true. For "Ann", "Bob", "Cy" it returns
     * "Ann, Bob + 1". A null list or an all-blank result gives "".
     */
    public String getTitle(boolean makeAsterisks) {
        if (mContacts != null) {
            int i = 0;
            StringBuilder builder = new StringBuilder();
            for (LightContact contanct : mContacts) {
                if (!StringUtils.isNullOrBlank(LightContact.getContactName(contanct))) {
                    builder.append(LightContact.getContactName(contanct));
                } else if (!StringUtils.isNullOrBlank(contanct.getPhoneNumber())) {
                    builder.append(StringUtils.stripToDigits(contanct.getPhoneNumber()));
                }

                if (LightContact.isContactBlocked(contanct) && makeAsterisks) {
                    builder.append(" ✖");
                }

                i++;

                if (i < mContacts.size()) {
                    if (i == 2) {
                        builder.append(" + ").append(mContacts.size() - 2);
                        return builder.toString();
                    }

                    builder.append(", ");
                }

            }
            if (!StringUtils.isNullOrBlank(builder.toString())) {
                return builder.toString();
            }
        }
        return "";
    }

    /**
     * Call this after changing contacts so the next getBitmap builds a fresh avatar.
     */
    public void resetBitmap() {
        mBitmap = null;
    }


    public void setContactUri(String contactUri) {
        mContactUri = contactUri;
    }

    /**
     * Clears neither the cached bitmap nor a cached mPhoneNumber.
     */
    public void setContacts(ArrayList<LightContact> lightContacts) {
        mContacts = lightContacts;
    }

    public void setDisplayName(String name) {
        mDisplayName = name;
    }

    public void setInboxType(int inboxType) {
        mInboxType = inboxType;
    }

    public void setMultiplePhoneNumbersLabel(String label) {
        mMultiplePhoneNumbersLabel = label;
    }

    /**
     * Passing null makes getPhoneNumber derive the number from mContacts again.
     */
    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public void setPhoneNumberDisplay(String phoneNumberDisplay) {
        mPhoneNumberDisplay = phoneNumberDisplay;
    }

    public void setSelectedAlternativePhoneNumber(String selectedPhoneNumber) {
        mSelectedAlternativePhoneNumber = selectedPhoneNumber;
    }

    public void setThreadId(String threadId) {
        mThreadId = threadId;
    }

    @Override
    public String toString() {
        // Reads the raw field, so an unset name prints as "null".
        return "Shortcut for " + mDisplayName + " with thread id " + mThreadId;
    }

    /**
     * A reduced, mutable copy of a ContactModel's fields. Its name falls back to the phone number
     * when no display name is given.
     */
    public static class LightContact {
        private int colorResId;
        private String mLookupKey;
        private String id;
        private String name;
        private String phoneNumber;
        private String uri;
        private boolean isBlocked;


        /**
         * isBlocked stays false here because the model's blocked flag is not read;
         * fromContactModel copies it.
         */
        public LightContact(ContactModel contactModel) {
            super();
            mLookupKey = contactModel.getLookupKey();

            phoneNumber = contactModel.getPhoneNumber();
            if (contactModel.getDisplayName() != null && !contactModel.getDisplayName().isEmpty()) {
                name = contactModel.getDisplayName();
            } else {
                name = contactModel.getPhoneNumber();
            }
            uri = contactModel.getContactUri();
            id = contactModel.getId();
            colorResId = contactModel.getColorResId();
        }

        /**
         * Reached through fromContactModel. An empty or null name is replaced by the phone number.
         */
        private LightContact(String lookupKey, String phoneNumber, String name,
                             String uri, String id, int colorResId, boolean isBlocked) {
            super();
            mLookupKey = lookupKey;

            this.phoneNumber = phoneNumber;
            if (name != null && !name.isEmpty()) {
                this.name = name;
            } else {
                this.name = phoneNumber;
            }

            this.uri = uri;
            this.id = id;
            this.colorResId = colorResId;
            this.isBlocked = isBlocked;
        }

        /**
         * These static accessors read the raw fields for getTitle.
         */
        static boolean isContactBlocked(LightContact lightContact) {
            return lightContact.isBlocked;
        }

        static String getContactName(LightContact lightContact) {
            return lightContact.name;
        }

        public static LightContact fromContactModel(ContactModel contact) {
            return new LightContact(contact.getLookupKey(), contact.getPhoneNumber(),
                    contact.getDisplayName(), contact.getContactUri(),
                    contact.getId(), contact.getColorResId(), contact.getBlocked());
        }


        /**
         * Matches a ContactModel or another LightContact when StringUtils.isSameNumber accepts
         * their phone numbers. Any other object falls back to identity comparison.
         */
        @Override
        public boolean equals(Object o1) {
            if (o1 instanceof ContactModel) {
                return StringUtils.isSameNumber(
                        AndroidApplicationBase.getAppContext(),
                        phoneNumber, ((ContactModel) o1).getPhoneNumber());
            } else if (o1 instanceof LightContact) {
                return StringUtils.isSameNumber(
                        AndroidApplicationBase.getAppContext(),
                        phoneNumber, ((LightContact) o1).getPhoneNumber());
            } else {
                return super.equals(o1);
            }
        }

        public int getColorResId() {
            return colorResId;
        }

        public String getId() {
            return id;
        }

        public String getLookupKey() {
            return mLookupKey;
        }

        public String getName() {
            return name;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getUri() {
            return uri;
        }

        public boolean isBlocked() {
            return isBlocked;
        }

        public void setBlocked(boolean blocked) {
            isBlocked = blocked;
        }

        public void setColorResId(int colorResId) {
            this.colorResId = colorResId;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLookupKey(String lookupKey) {
            mLookupKey = lookupKey;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

    }

}
