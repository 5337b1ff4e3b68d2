/*
 * Lets code outside the activity inject an ad manager by assigning the activity's public field
 * directly.
 */
package app.ads;

import com.prirara.chat.sms.presentation.messenger.AdManager;

/**
 * Устанавливает менеджер рекламы в активность.
 */
public abstract class AdManagerBinder {
    public static void bindAdManager(BaseSettingsActivity baseSettingsActivity, AdManager adManager) {
        baseSettingsActivity.adManager = adManager;
    }
}
