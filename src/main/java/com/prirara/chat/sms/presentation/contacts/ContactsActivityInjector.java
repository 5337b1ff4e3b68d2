/*
 * Static setters that write a presenter straight into a ContactsActivity field: the forwarding
 * presenter goes to presenter and the thread presenter goes to chatPresenter.
 */
package com.prirara.chat.sms.presentation.contacts;

import app.chat.thread.MagicCardThreadPresenter;
import app.contacts.ContactForwardPresenter;

public abstract class ContactsActivityInjector {
   public static void setContactsPresenter(ContactsActivity obj, ContactForwardPresenter presenter) {
      obj.presenter = presenter;
   }


   public static void setComposerPresenter(ContactsActivity obj, MagicCardThreadPresenter chatPresenter) {

      obj.chatPresenter = chatPresenter;
   }

}
