/*
 * Pairs a message ID with the date it is scheduled for, and can make a time-shifted copy of
 * another schedule.
 */
package com.prirara.chat.sms.domain.entities.models;

import java.util.Date;

public class ScheduleModel {
    private Date scheduledDate;
    private int messageId;

    public ScheduleModel(Date scheduledDate, int messageId) {
        this.scheduledDate = scheduledDate;
        this.messageId = messageId;
    }

    public int getMessageId() {
        return messageId;
    }

    public Date getScheduledDate() {
        return scheduledDate;
    }

    public void setDate(Date scheduledDate) {
        this.scheduledDate = scheduledDate;
    }

    /**
     * Clones the source date before shifting, so the source keeps its time; offset is in
     * milliseconds, so 60000 moves the copy one minute later and a negative value earlier.
     */
    public ScheduleModel(ScheduleModel scheduledText, int offset) {
        scheduledDate = (Date) scheduledText.getScheduledDate().clone();
        scheduledDate.setTime(scheduledDate.getTime() + offset);
        messageId = scheduledText.getMessageId();
    }
}
