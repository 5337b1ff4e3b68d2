/*
 * Static setters that each store one object directly into a field of the application base, one
 * field per method. There is no null check, so passing null clears that field. The method names do
 * not always match the field they set: for example, setCallbacks fills settingsRepository.
 */
package com.prirara.chat.sms;

import app.dao.mixeddb.PendingMessageDao;
import app.dao.mixeddb.RcsGroupDao;
import app.dao.mixeddb.SpamEntryDao;

import display.DisplayHelper;

import com.prirara.chat.sms.domain.entities.MessagesDataSource;

public abstract class AppFieldAccessor {
   public static void setDisplayHelper(AndroidApplicationBase application, DisplayHelper displayHelper) {
      // initAdNetworksIfNeeded resets this helper when a purchase is found.
      application.messageNotifier = displayHelper;
   }

   public static void setMessagesDataSource(AndroidApplicationBase application, MessagesDataSource source) {
      application.messagesDataSource = source;
   }

   public static void setCallbacks(AndroidApplicationBase application, PendingMessageDao pendingMessageDao) {
      application.settingsRepository = pendingMessageDao;
   }

   public static void setRouter(AndroidApplicationBase application, RcsGroupDao rcsGroupDao) {
      application.rcsGroupRepository = rcsGroupDao;
   }

   public static void setPresenter(AndroidApplicationBase application, SpamEntryDao spamEntryDao) {
      application.dataRepository = spamEntryDao;
   }
}
