package com.prirara.chat.sms.domain.services;

import verification.UpdateManager;

public abstract class PullStatusServiceSetters {
    /**
     * Assigns statusRepository on PullStatusService from the given UpdateManager.
     */
    public static void setStatusSender(PullStatusService target, UpdateManager statusSender) {
        target.statusRepository = statusSender;
    }

}
