/*
 * Records a thread or phone number marked as spam and writes it through a SpamEntryDao.
 * insertSpamEntry derives the identifier from the thread. Two entries are equal when they share a
 * nonzero thread id or an equal phone.
 */
package com.prirara.chat.sms.domain.entities.persistance.mixeddb;

import app.dao.mixeddb.SpamEntryDao;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

public class SpamEntry {
    public long threadId;
    public String phone;
    public long createdDate;
    public boolean deleted;


    public static void insertSpamEntry(Context context, ThreadModel threadModel, SpamEntryDao dao) {

        // Only a thread with exactly one contact that has a non-empty number supplies a phone;
        // threads with any other contact count pass null to getThreadIdentifier.
        String phoneNumber = null;

        if (threadModel.getContacts() != null && threadModel.getContacts().size() == 1) {
            ContactModel contact = threadModel.getContacts().get(0);

            if (contact != null && !TextUtils.isEmpty(contact.getPhoneNumber()))
                phoneNumber = contact.getPhoneNumber();
        }

        String finalPhoneNumber = threadModel.getThreadIdentifier(context, phoneNumber);

        // Nothing is inserted when the thread yields no identifier.
        if (finalPhoneNumber != null) {
            SpamEntry sEntry = new SpamEntry();
            sEntry.threadId = threadModel.getThreadId();
            sEntry.phone = finalPhoneNumber;
            sEntry.createdDate = System.currentTimeMillis();
            sEntry.deleted = false;

            dao.insert(sEntry);
        }
    }


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SpamEntry) {
            SpamEntry sEntry = (SpamEntry) obj;
            // A zero threadId on this entry never matches by id, so such entries fall through to
            // the phone comparison.
            if (sEntry.threadId == this.threadId && this.threadId != 0) {
                return true;
            } else if (this.phone != null && this.phone.equals(sEntry.phone)) {
                return true;
            }
        }

        return super.equals(obj);
    }
}
