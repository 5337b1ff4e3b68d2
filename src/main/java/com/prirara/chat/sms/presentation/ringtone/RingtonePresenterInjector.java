/*
 * Sets the activity's presenter field directly, for the dependency injector to call.
 */
package com.prirara.chat.sms.presentation.ringtone;

public abstract class RingtonePresenterInjector {

    public static void injectPresenter(RingtoneActivity activity, RingtonePresenter presenter) {
        activity.presenter = presenter;
    }
}
