/*
 * Holds a message payload queued for a thread with its date; the constructor marks the instance
 * invalid instead of throwing when the payload is null or the thread id is -1.
 */
package com.prirara.chat.sms.domain.entities.persistance.mixeddb;

public class PendingMessage {
    public long id;
    public long threadId;
    public long date;
    public String payload;
    private boolean invalid;

    public PendingMessage(long threadId, String payload, long date) {
        if (payload == null || threadId == -1) {
            setInvalid(true);
        } else {
            this.threadId = threadId;
            this.payload = payload;
            this.date = date;
        }
    }

    public boolean isInvalid() {
        return invalid;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }
}
