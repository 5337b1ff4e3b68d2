/*
 * Injects a presenter by assigning it directly to the activity's presenter field.
 */
package com.prirara.chat.sms.presentation.chatpreference;

import app.wallpaper.ChatAppearancePresenterImpl;

public abstract class ChatPreferencesInjector {

    public static void injectPresenter(ChatPreferencesActivity activity, ChatAppearancePresenterImpl presenter) {
        activity.presenter = presenter;
    }
}
