package app.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.VerifyCheckResult;

import event.AppEvent;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * The settings screen's values, kept in the app's preferences store. Values that the store
 * already holds (text size, notification mode, language, send delay, read receipts, delivery
 * reports, emoji suggestions, notifications) are read and written there; the other switches and
 * values are keys of their own. Subclasses say how night mode is read and applied.
 */
public abstract class SettingsBase {

    private static final String[] OWN_KEYS = {"set_locked", "set_message_preview", "set_auto_save", "set_synced",
            "set_private_mode", "set_compact", "set_sent", "set_vibrate", "set_badge_count", "set_sort_order",
            "set_privacy_mode", "set_show_alert", "set_account", "set_retry_count", "set_signature", "set_theme_name",
            "set_running", "set_auto_retry", "set_keep_alive", "set_notified"};

    protected final Context context;

    protected SettingsBase(Context context) {
        this.context = context;
    }

    protected abstract boolean readNightModeSetting();

    protected abstract void applyNightMode(boolean isEnabled);

    private SharedPreferenceManager store() {
        return SharedPreferenceManagerBase.getInstance(context);
    }

    private static SharedPreferences prefs() {
        return SharedPreferenceManagerBase.getPrefs();
    }

    private static void put(String key, Object value) {
        SharedPreferences.Editor editor = SharedPreferenceManagerBase.getEditor();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    // ---- values the preferences store holds

    public int getMode() {
        return prefs().getInt("set_sort_order", 0);
    }

    public void setLimit(int textSize) {
        store().setFontSize(textSize);
    }

    public int getLimit() {
        return store().getSendDelay();
    }

    public int getFrequency() {
        return prefs().getInt("set_privacy_mode", 0);
    }

    public String getRegion() {
        return store().getLanguageOrDefault();
    }

    public void setLanguage(String language) {
        store().setLanguage(language);
        EventBus.getDefault().post(new AppEvent(language, AppEvent.AppEventType.APP_LANGUAGE_UPDATED));
    }

    public String getLanguage() {
        return store().getRingtoneOrDefault(context, "common").getName();
    }

    public void setDelay(int delay) {
        store().setNotificationMode(delay);
    }

    public int getCount() {
        return store().getNotificationMode();
    }

    public boolean isActive() {
        return store().isRrEnabled();
    }

    public void setShowAlert(boolean enabled) {
        store().setRr(enabled);
    }

    public boolean isStored() {
        return store().isCbdrEnabled();
    }

    public void setStoredFlag(boolean enabled) {
        put("set_vibrate", enabled);
    }

    public boolean isEnabledAlert() {
        return store().isPEmojiEnabled();
    }

    // The message preview switch stores the inverse of what it shows.
    public void setEnabledAlert(boolean enabled) {
        put("set_message_preview", !enabled);
    }

    public boolean isOn() {
        return store().isSmsNotificationsEnabled();
    }

    // Read back, inverted, by SharedPreferenceManager.isSyncActive.
    public void setNotified(boolean enabled) {
        put("set_notified", enabled);
    }

    public boolean isMuted() {
        return prefs().getBoolean("set_auto_retry", false);
    }

    public boolean isAutoSync() {
        return store().hasPurchased();
    }

    // ---- the privacy choice (private mode)

    public boolean hasPrivacyAlert() {
        return store().shouldShowPrivacyNotice(false);
    }

    public boolean isRead() {
        return store().isDps4Declined();
    }

    public boolean isReady() {
        return prefs().getBoolean("set_private_mode", false);
    }

    public void setReadyFlag(boolean ready) {
        store().setRr(ready);
    }

    public boolean isPrivacyModeOff() {
        return !isRead() && !isReady();
    }

    /**
     * Takes the analytics choice back and leaves private mode.
     */
    public void clearSelection() {
        store().enableAnalytics(context);
        put("set_private_mode", false);
    }

    /**
     * Declines analytics and crash reports.
     */
    public void markAllRead() {
        store().disableAnalytics(context);
    }

    /**
     * A verification without a privacy alert due accepts analytics again.
     */
    public void applyVerifyResult(VerifyCheckResult result) {
        if (!result.shouldShowPrivacyAlert) {
            store().enableAnalytics(context);
        }
    }

    /**
     * The emoji style: "google_emoji" or "joypixels_emoji".
     */
    public String getPrivacyMessage() {
        return store().getEmojiType();
    }

    // ---- switches and values of their own

    public boolean isLocked() {
        return store().isPEmojiEnabled();
    }

    public void setLockedFlag(boolean locked) {
        store().setPEmojiEnabled(locked);
    }

    public boolean isVisible() {
        return prefs().getBoolean("set_message_preview", true);
    }

    public void setVisibleFlag(boolean visible) {
        put("set_keep_alive", visible);
    }

    public boolean isSelected() {
        return prefs().getBoolean("set_auto_save", false);
    }

    public void setSelectedFlag(boolean selected) {
        put("set_auto_save", selected);
    }

    public boolean isUnsynced() {
        return prefs().getBoolean("set_synced", false);
    }

    public void setSynced(boolean synced) {
        put("set_synced", synced);
    }

    public boolean isAllowed() {
        return prefs().getBoolean("set_compact", false);
    }

    public void setAllowedFlag(boolean allowed) {
        put("set_compact", allowed);
    }

    public boolean isSent() {
        return prefs().getBoolean("set_sent", false);
    }

    public void setSentFlag(boolean sent) {
        if (sent) {
            store().enableCbdr();
        } else {
            store().disableCbdr();
        }
    }

    public boolean isEnabled() {
        return prefs().getBoolean("set_vibrate", true);
    }

    public void setVibrate(boolean vibrate) {
        put("set_auto_retry", vibrate);
    }

    // The floating chat sets the same switch under this name.
    public void setEnabled(boolean enabled) {
        put("set_vibrate", enabled);
    }

    public boolean isOptionEnabled() {
        return prefs().getInt("set_sort_order", 0) != 0;
    }

    public void setSortOrder(int sortOrder) {
        put("set_sort_order", sortOrder);
    }

    public boolean isNotPending() {
        return !prefs().getBoolean("set_keep_alive", false);
    }

    public void setRetryCount(int retryCount) {
        store().setSendDelay(retryCount);
    }

    public void setPrivacyMode(int privacyMode) {
        put("set_privacy_mode", privacyMode);
    }

    public void setAccountName(String accountName) {
        put("set_account", accountName);
    }

    public int getPendingCount() {
        return store().getFontSize();
    }

    public void saveClearSpamSettings(int count) {
        int[] labels = {R.string.signature_sent_from_app, R.string.signature_sent_from_phone, R.string.signature_custom};
        put("set_signature", context.getString(labels[count]));
    }

    public String getDisplayName() {
        return prefs().getString("set_signature", null);
    }

    public void setRegionCode(String emojiType) {
        store().setEmojiType(emojiType);
    }

    public String getToken() {
        return store().getLanguageOrDefault();
    }

    // ---- lifecycle and housekeeping

    public void start() {
        put("set_running", true);
    }

    public void stop() {
        put("set_running", false);
    }

    /**
     * Turns notifications back on and puts the stored night mode into effect again.
     */
    public void sync() {
        store().setSmsNotificationsEnabled(true);
        applyNightMode(readNightModeSetting());
    }

    /**
     * The languages the app can be shown in, as (tag, display name) pairs.
     */
    public List getItems() {
        List<Pair<String, String>> items = new ArrayList<>();
        for (String tag : new String[]{"en", "es", "fr", "de", "it", "pt", "ru", "ar", "hi", "tr"}) {
            Locale locale = Locale.forLanguageTag(tag);
            items.add(new Pair<>(tag, locale.getDisplayName(locale)));
        }
        return items;
    }

    /**
     * Forgets the settings of this screen that have keys of their own.
     */
    public void reset() {
        SharedPreferences.Editor editor = SharedPreferenceManagerBase.getEditor();
        for (String key : OWN_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    public void resetCache() {
        deleteContents(context.getCacheDir());
    }

    public void clearAll() {
        store().setSmsNotificationsEnabled(false);
    }

    /**
     * Empties the app's cache folder when subscribed.
     */
    public Completable clearCacheSingle() {
        return Completable.fromAction(this::resetCache);
    }

    /**
     * Reloads the stored sunrise, sunset and dark-mode values; emits true when done.
     */
    public Single<Boolean> refreshAsync() {
        return Single.fromCallable(() -> {
            store().loadSunriseSunset();
            return true;
        });
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
