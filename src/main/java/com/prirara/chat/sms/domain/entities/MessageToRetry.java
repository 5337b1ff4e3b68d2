/*
 * Collects the MessageContent parts and text content of a message to resend, starting with an
 * empty list and an empty string.
 */
package com.prirara.chat.sms.domain.entities;

import java.util.ArrayList;

import messaging.model.MessageContent;

public class MessageToRetry {

    private ArrayList<MessageContent> iMmses;
    private String content;
    public MessageToRetry() {
        iMmses = new ArrayList<>();
        content = "";
    }

    /**
     * Recreates the list if it is null, so adding always succeeds; getiMmses returns that same
     * list.
     */
    public void addMms(MessageContent mms) {
        if (iMmses == null) {
            iMmses = new ArrayList<>();
        }
        iMmses.add(mms);
    }

    public String getContent() {
        return content;
    }

    public ArrayList<MessageContent> getiMmses() {
        return iMmses;
    }


    public void setContent(String content) {
        this.content = content;
    }
    
}
