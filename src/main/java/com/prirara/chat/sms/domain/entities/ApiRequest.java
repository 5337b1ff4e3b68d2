/*
 * Bundles a list of MessageModels for a request with a reload flag, a forceReload flag and an
 * optional phone number. messages and reload are fixed at construction; forceReload stays false
 * and phoneNumber stays null until their setters run.
 */
package com.prirara.chat.sms.domain.entities;

import com.prirara.chat.sms.domain.entities.models.MessageModel;

import java.util.ArrayList;

public class ApiRequest {


    private ArrayList<MessageModel> messages;
    private boolean reload;
    private boolean forceReload;
    private String phoneNumber;

    public ApiRequest(ArrayList<MessageModel> messages, boolean reload) {

        this.messages = messages;
        this.reload = reload;
    }

    public ArrayList<MessageModel> getMessages() {
        return messages;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isForceReload() {
        return forceReload;
    }

    public boolean isReload() {
        return reload;
    }

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
