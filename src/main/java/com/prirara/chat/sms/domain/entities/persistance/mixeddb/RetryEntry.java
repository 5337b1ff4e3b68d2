/*
 * Retry record for a message; equals matches on mMessageId alone, otherwise falling back to
 * identity, and isMms starts as true.
 */
package com.prirara.chat.sms.domain.entities.persistance.mixeddb;

public class RetryEntry {
    public long mThreadId;
    public int mMessageId;
    public long mTimeStamp;
    public int mError;
    public boolean isMms = true;
    public int subId;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RetryEntry) {
            if(((RetryEntry) obj).mMessageId == this.mMessageId )
                return true;
        }

        return super.equals(obj);
    }
}
