/*
 * Static helper that hands the given presenter to the activity by setting its chatPresenter field.
 */
package com.prirara.chat.sms.presentation.chat.composer;

import app.chat.thread.MagicCardThreadPresenter;

public abstract class ComposerFieldInjector {

    public static void injectInput(BaseComposerActivity activity, MagicCardThreadPresenter presenter)
 {
        activity.chatPresenter = presenter;
    }
}
