/*
 * Pairs a phone hash with a thread id; filters are equal when their mHash values match, the thread
 * id is ignored, and the compared filter's mHash must be non-null.
 */
package com.prirara.chat.sms.domain.entities.persistance.mixeddb;

public class SpamFilter {

    public long id;

    public long mThreadId;
    public String mHash;

    public SpamFilter(String phoneHash, long threadId) {
        this.mHash = phoneHash;
        this.mThreadId = threadId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SpamFilter) {
            if (((SpamFilter) obj).mHash.equals(this.mHash)) {
                return true;
            }
        }

        return super.equals(obj);
    }
}
