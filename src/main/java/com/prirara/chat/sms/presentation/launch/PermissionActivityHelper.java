/*
 * Sets PermissionActivity's package-private mainScheduler from outside the class, for the interval
 * streams that observe on it.
 */
package com.prirara.chat.sms.presentation.launch;

import io.reactivex.Scheduler;

public abstract class PermissionActivityHelper {

    public static void setMainScheduler(PermissionActivity activity, Scheduler scheduler) {
        activity.mainScheduler = scheduler;
    }
}
