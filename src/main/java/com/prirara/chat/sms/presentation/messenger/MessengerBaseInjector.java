/*
 * Static setters that store a presenter in either the primaryHandler or the secondaryHandler field
 * of a MessengerActivityBase, and a MessagingHelper in its stateManager. Each call overwrites the
 * field, and nothing here checks for null.
 */
package com.prirara.chat.sms.presentation.messenger;

import app.core.MessagingHelper;

public abstract class MessengerBaseInjector {
    public static void setPrimaryHandler(MessengerActivityBase messengerActivityBase, MessengerPresenter messengerPresenter) {
        messengerActivityBase.primaryHandler = messengerPresenter;
    }

    public static void setSecondaryHandler(MessengerActivityBase messengerActivityBase, MessengerPresenter messengerPresenter) {
        messengerActivityBase.secondaryHandler = messengerPresenter;
    }

    public static void setStateManager(MessengerActivityBase messengerActivityBase, MessagingHelper messagingHelper) {
        messengerActivityBase.stateManager = messagingHelper;
    }
}
