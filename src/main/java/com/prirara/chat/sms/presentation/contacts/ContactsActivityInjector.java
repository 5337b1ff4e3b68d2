package com.prirara.chat.sms.presentation.contacts;

import thread.CardThreadPresenter;
import app.contacts.ContactForwardPresenter;

/**
 * Static setters that fill the activity's presenter fields from outside the class.
 */
public abstract class ContactsActivityInjector {
   public static void injectPresenter(ContactsActivity obj, ContactForwardPresenter presenter) {
      obj.presenter = presenter;
   }


   public static void injectChatPresenter(ContactsActivity obj, CardThreadPresenter chatPresenter) {
      obj.chatPresenter = chatPresenter;
   }

}
