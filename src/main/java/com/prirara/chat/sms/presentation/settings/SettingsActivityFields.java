/*
 * Assigns a SettingsPresenter to a SettingsActivity's presenter field from outside the class.
 */
package com.prirara.chat.sms.presentation.settings;

import app.ringtone.SettingsPresenter;

public abstract class SettingsActivityFields {
    public static void assignSettingsField(SettingsActivity obj, SettingsPresenter field) {
        obj.presenter = field;
    }
}
