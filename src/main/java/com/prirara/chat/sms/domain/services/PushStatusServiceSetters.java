package com.prirara.chat.sms.domain.services;

import verification.UpdateManager;

public abstract class PushStatusServiceSetters {
    /**
     * Assigns pushApi on PushStatusService from the given UpdateManager.
     */
    public static void setStatusSender(PushStatusService target, UpdateManager statusSender) {
        target.pushApi = statusSender;
    }

}
