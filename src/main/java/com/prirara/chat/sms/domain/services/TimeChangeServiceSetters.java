/*
 * Static helper that stores an UpdateManager in a TimeChangeService's syncManager field.
 */
package com.prirara.chat.sms.domain.services;

import verification.UpdateManager;

public abstract class TimeChangeServiceSetters {
    public static void setStatusSender(TimeChangeService target, UpdateManager statusSender) {
        target.syncManager = statusSender;
    }

}
