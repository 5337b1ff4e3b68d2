package app.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.domain.entities.ChatPreference;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.TopContact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core.SunTimes;

/**
 * The app's preferences store ("MC_Pref"), reached through SharedPreferenceManagerBase.getInstance.
 * It adds to the base the values that are kept as plain keys (ads setup, the last prediction and
 * magic-card records, top contacts) and the names under which some callers reach base values.
 */
public class SharedPreferenceManager extends SharedPreferenceManagerBase implements CacheStore {

    private static final Gson GSON = new Gson();

    private static void put(String key, Object value) {
        SharedPreferences.Editor editor = getEditor();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * Named-entity output of a magic-card answer; handed on to applyJson.
     */
    public static void onConfigChanged(Context context, JsonObject nerOutput) {
        applyJson(context, nerOutput);
    }

    // ---- ads setup (AdTracker, AdManager, AndroidApplication)

    /**
     * Null until a value was saved.
     */
    public Boolean getAbTesting() {
        return getPrefs().contains("ab_testing") ? getPrefs().getBoolean("ab_testing", false) : null;
    }

    public void setAbTesting(boolean enabled) {
        put("ab_testing", enabled);
    }

    /**
     * The six timings in the order setAdTimings takes them, as Long values; null until saved.
     */
    public ArrayList getAdTimings() {
        String stored = getPrefs().getString("ad_timings", null);
        if (stored == null) {
            return null;
        }
        ArrayList<Long> timings = new ArrayList<>();
        for (JsonElement element : JsonParser.parseString(stored).getAsJsonArray()) {
            timings.add(element.getAsLong());
        }
        return timings;
    }

    public void setAdTimings(long loadTimeout, long cacheDuration, long bannerTimeout, long refreshInterval,
                             long debounceMillis, long splashDelay) {
        JsonArray array = new JsonArray();
        for (long value : new long[]{loadTimeout, cacheDuration, bannerTimeout, refreshInterval, debounceMillis,
                splashDelay}) {
            array.add(value);
        }
        put("ad_timings", array.toString());
    }

    public float getAdsAnimateRatio() {
        return getPrefs().getFloat("ads_animate_ratio", 0f);
    }

    public void setAdsAnimateRatio(float ratio) {
        put("ads_animate_ratio", ratio);
    }

    /**
     * The ad networks in the order to try them; null until saved.
     */
    public ArrayList getWaterfallOrder() {
        String stored = getPrefs().getString("waterfall_order", null);
        return stored == null ? null : GSON.fromJson(stored, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public void setWaterfallOrder(ArrayList order) {
        put("waterfall_order", GSON.toJson(order));
    }

    public void setUserType(String type) {
        put("user_type", type);
    }

    /**
     * -1 while no type was saved, 0 for "normal" and 1 for any other type.
     */
    public int getUserType() {
        String type = getPrefs().getString("user_type", null);
        if (type == null) {
            return -1;
        }
        return "normal".equals(type) ? 0 : 1;
    }

    public void setAdsUserConsentFlag(boolean consent) {
        put("ads_user_consent", consent);
    }

    public String getDummyAdJson() {
        return getPrefs().getString("dummy_ad_json", null);
    }

    public void setDummyAdJson(String json) {
        put("dummy_ad_json", json);
    }

    // ---- messaging values

    public boolean isSrdEnabled() {
        return getPrefs().getBoolean("srd", false);
    }

    public boolean isDeliveryReportsEnabled() {
        return isCbdrEnabled();
    }

    public long getSentTimeOffset() {
        return getOTime();
    }

    public boolean isPopupEnabled() {
        return isSmsNotificationsEnabled();
    }

    public boolean isDataDisabled() {
        return getPrefs().getBoolean("data_disabled", false);
    }

    public boolean isFastReplyDisabled() {
        return getPrefs().getBoolean("fast_reply_disabled", false);
    }

    public boolean isSetupPending() {
        return !isOnBoarded();
    }

    public Set<String> getKeysSafe(JsonObject json) {
        return json == null ? new HashSet<>() : (Set<String>) getScheduledKeysFrom(json);
    }

    public boolean isThreadMarked(long threadId) {
        String[] archives = getArchives();
        return archives != null && Arrays.asList(archives).contains(String.valueOf(threadId));
    }

    public boolean isSyncActive() {
        return !getPrefs().getBoolean("set_notified", false);
    }

    public void removeDataList(String name) {
        removeKey(name);
    }

    @Override
    public boolean isActualMagicCardDisabled() {
        return getPrefs().getBoolean("magic_card_disabled", false);
    }

    public void updateCounter(int value) {
        put("counter", value);
    }

    public void resetCounter() {
        put("counter", null);
    }

    /**
     * Reloads the stored sunrise, sunset and dark-mode values.
     */
    public void refreshSettings() {
        loadSunriseSunset();
    }

    /**
     * Whether the dark mode loaded by refreshSettings is on.
     */
    public boolean isSettingActive() {
        return SunTimes.darkMode;
    }

    /**
     * The display name of the SIM with this subscription id, or null when it cannot be read.
     */
    public String getSimLabel(int subscriptionId) {
        try {
            SubscriptionManager manager = AndroidApplicationBase.getAppContext().getSystemService(SubscriptionManager.class);
            SubscriptionInfo info = manager.getActiveSubscriptionInfo(subscriptionId);
            return info == null || info.getDisplayName() == null ? null : info.getDisplayName().toString();
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isNightModeEnabled() {
        return getPrefs().getBoolean("night_mode", false);
    }

    public void setNightModeEnabled(boolean enabled) {
        put("night_mode", enabled);
    }

    // ---- chat appearance (ChatThemeStore)

    public String getChatPreferenceUri(Gson gson, String name) {
        ChatPreference preference = getChatPreference(gson, name);
        return preference == null ? null : preference.getUri();
    }

    /**
     * How many chats have a preference of their own.
     */
    public int getPreferenceCount() {
        String stored = getPrefs().getString("chat_pref", null);
        if (stored == null) {
            return 0;
        }
        try {
            return JsonParser.parseString(stored).getAsJsonObject().size();
        } catch (Exception e) {
            return 0;
        }
    }

    public void setRetention(int retention) {
        put("retention", retention);
    }

    // ---- drafts (DataMigrator)

    public Map<String, ?> getAllEntries() {
        return getPrefs().getAll();
    }

    /**
     * The draft key of a recipient list text: the text without brackets, null when nothing is left.
     */
    public String toDraftKey(String text) {
        String key = stripBrackets(text);
        return key == null || key.trim().isEmpty() ? null : key;
    }

    // ---- the emoji prediction record (EmojiPredictor)

    public void setLastMessage(String message, long date) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString("last_msg", message);
        editor.putLong("last_msg_date", date);
        editor.apply();
    }

    /**
     * The message and start time of a prediction that was recorded and not cleared; null if none.
     */
    public Pair<String, Long> getLastMessageSummary() {
        String message = getPrefs().getString("last_msg", null);
        return message == null ? null : new Pair<>(message, getPrefs().getLong("last_msg_date", 0L));
    }

    public void clearLastMessage() {
        SharedPreferences.Editor editor = getEditor();
        editor.remove("last_msg");
        editor.remove("last_msg_date");
        editor.apply();
    }

    /**
     * Clears the record only when it is the one started at the given time.
     */
    public void clearLastMessageIfDate(long date) {
        if (getPrefs().contains("last_msg") && getPrefs().getLong("last_msg_date", 0L) == date) {
            clearLastMessage();
        }
    }

    // ---- the pending magic-card answer (IntentMessageProcessor)

    public void setLastMessageRaw(String rawResponse) {
        put("last_msg_raw", rawResponse);
    }

    /**
     * The message whose magic-card request was sent and not yet answered ("message", "date" and
     * "id" of the stored request), or null when none is pending or the record cannot be read.
     */
    public MessageModel getLastMessageModel() {
        String raw = getPrefs().getString("last_msg_raw", null);
        if (raw == null) {
            return null;
        }
        try {
            JsonObject json = JsonParser.parseString(raw).getAsJsonObject();
            MessageModel message = new MessageModel(-1L);
            message.setSmsBody(json.get("message").getAsString());
            message.setDate(json.get("date").getAsLong());
            message.setId(json.get("id").getAsString());
            return message;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- top contacts (SharingShortcutsManager)

    public void saveTopContacts(ArrayList<TopContact> topContacts) {
        put("top_contacts", GSON.toJson(topContacts));
    }

    /**
     * The top contacts saveTopContacts stored; null when none were saved or they cannot be read.
     */
    public ArrayList<TopContact> loadRecipients() {
        String stored = getPrefs().getString("top_contacts", null);
        try {
            return stored == null ? null : GSON.fromJson(stored, new TypeToken<ArrayList<TopContact>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
