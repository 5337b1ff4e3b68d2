/*
 * Writes the given AdManager into the application's package-private field, which
 * startAdManagerOnce and initAdNetworksIfNeeded read.
 */
package com.prirara.chat.sms;

import com.prirara.chat.sms.presentation.messenger.AdManager;

public abstract class AppAdManagerAccessor {
   public static void setAdManager(AndroidApplication application, AdManager adManager) {
      application.adManager = adManager;
   }
}
