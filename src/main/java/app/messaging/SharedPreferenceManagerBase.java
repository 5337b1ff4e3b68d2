/*
 * Keeps the app's settings and small data stores in one private SharedPreferences file named
 * "MC_Pref". It offers typed getters and setters, plus collections held as JSON strings: scheduled
 * messages, drafts, ringtones, chat preferences, templates, failed ids and tutorial messages.
 * Callers get the singleton through getInstance, which opens the file and one shared Editor;
 * writes then go through getEditor and are committed with applyEditor. Collection methods read a
 * JSON string, parse it or fall back to an empty object or array, change it and store the whole
 * string again. Some setters also mirror their value through AiServiceLauncher, and a few update
 * the static fields of SunTimes.
 */
package app.messaging;

import static app.utils.EditorUtils.applyEditor;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import Z9.c_2;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.ChatPreference;
import com.prirara.chat.sms.domain.entities.DataListBean;
import com.prirara.chat.sms.domain.entities.DataListBeanBase;
import com.prirara.chat.sms.domain.entities.Ringtone;
import com.prirara.chat.sms.domain.entities.TileModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import messaging.model.Message2;
import app.core.ErrorReporter;
import app.core.SunTimes;
import app.core.Utils;

import app.util.AiServiceLauncher;

import app.utils.Logger;

import app.update.InAppUpdater;

import com.google.common.collect.Lists;

import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.ArrayUtils;

/**
 * All state lives in static fields, so every instance and every static helper reads and writes the
 * same preferences file through the same Editor.
 */
public abstract class SharedPreferenceManagerBase {
	/**
	 * Set only inside getInstance; before that, getPrefsLazy opens the file on each call if
	 * appContext is already known.
	 */
	protected static SharedPreferences prefs;
    /**
     * One Editor shared by all writers. Edits staged on it by any method stay pending until it is
     * applied, so multi-key methods stage every change on it and apply once.
     */
    protected static SharedPreferences.Editor editor;
    /**
     * Volatile so the unsynchronized first null check in getInstance sees a fully published
     * reference.
     */
    private static volatile SharedPreferenceManager instance = null;
    /**
     * Application context taken from the first getInstance call; the keyboard size defaults and
     * the chat_custom label in findCustomPreferenceName also read it.
     */
    private static Context appContext;
    /**
     * Created lazily by getExecutor on first use.
     */
    private static Scheduler.Worker executor;
    /**
     * Monitor that serializes the seeding of tutorial messages in loadTutorialThread.
     */
    private static final Object lock = new Object();

    /**
     * Double-checked locking: the first null test skips the lock once the singleton exists, and
     * the second test inside the lock stops two threads from both constructing it. The file and
     * the shared Editor are opened in the same block, so each is created once. appContext comes
     * from the application context of the first caller, so the static field holds no Activity.
     */
    public static SharedPreferenceManager getInstance(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (instance == null) {
            synchronized (SharedPreferenceManager.class) {
                if (instance == null) {
                    instance = new SharedPreferenceManager();
                    prefs = appContext.getSharedPreferences("MC_Pref", Context.MODE_PRIVATE);
                    editor = prefs.edit();
                }
            }
        }
        return instance;
    }

    public static void applyJson(Context context, JsonObject json) {
    }

    protected static SharedPreferences getPrefs() {
        return getPrefsLazy();
    }

    /**
     * Opens "MC_Pref" directly when getInstance has not run yet but appContext is set; with both
     * null it returns the null prefs field.
     */
    protected static SharedPreferences getPrefsLazy() {
        return prefs == null && appContext != null ? appContext.getSharedPreferences("MC_Pref", Context.MODE_PRIVATE) : prefs;
    }

    protected static SharedPreferences.Editor getEditor() {
        return getEditorOrNew();
    }

    /**
     * Uses the shared Editor when it exists; otherwise a new Editor from getPrefs, whose edits are
     * kept apart from the shared one.
     */
    protected static SharedPreferences.Editor getEditorOrNew() {
        return editor != null ? editor : getPrefs().edit();
    }

    /**
     * Mirrors a value already written locally through AiServiceLauncher, using the application
     * context; syncInt and syncBoolean below follow the same pattern for their types.
     */
    private void syncString(String key, String value) {
        AiServiceLauncher.putStringPreference(AndroidApplicationBase.getAppContext(), key, value);
    }

    private void syncInt(String key, int value) {
        AiServiceLauncher.putIntPreference(AndroidApplicationBase.getAppContext(), key, value);
    }

    private void syncBoolean(String key, boolean value) {
        AiServiceLauncher.putBooleanPreference(AndroidApplicationBase.getAppContext(), key, value);
    }

    /**
     * Single-value writers: each stages one entry on the Editor and applies it at once. Methods
     * that must change several keys together stage them on getEditor themselves and apply a single
     * time.
     */
    private void putInt(String key, int value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key, value);
        applyEditor(editor);
    }

    private void putBoolean2(String key, boolean value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(key, value);
        applyEditor(editor);
    }

    private void putLong2(String key, long value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(key, value);
        applyEditor(editor);
    }

    private void putString2(String key, String value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, value);
        applyEditor(editor);
    }

    /**
     * A trampoline worker runs scheduled tasks on the thread that schedules them, queued behind
     * any task the worker is already running, so work sent here stays on the caller's thread.
     */
    private static Scheduler.Worker getExecutor() {
        if (executor == null) {
            executor = Schedulers.trampoline().createWorker();
        }
        return executor;
    }

	/**
	 * Serializes the tile with the given Gson and stores it under the caller's key. Null arguments
	 * are ignored, and serialization failures are only logged.
	 */
	public void saveTile(Gson gson, String name, TileModel tileModel) {

		if (tileModel == null || name == null || gson == null)
			return;
		try {
			String pref = gson.toJson(tileModel);
			SharedPreferences.Editor editor = getEditor();
			editor.putString(name, pref);
			applyEditor(editor);
		} catch (Exception e) {
            ErrorReporter.logException("SharedPreferenceManagerBase", e);
		}
	}

	/**
	 * Returns null when the key is absent or its JSON cannot be read as a TileModel.
	 */
	public TileModel getTile(Gson gson, String name) {

		String pref = getPrefs().getString(name, null);
		if (pref == null) {
			return null;
		}
		TileModel model;
		try {
			model = gson.fromJson(pref, TileModel.class);
		} catch (Exception e) {
            ErrorReporter.logException("SharedPreferenceManagerBase", e);
			model = null;
		}
		return model;
	}

    /**
     * Stores only beans whose results list is non-null; otherwise the value already under the key
     * is left as it is.
     */
    public void saveDataList(Gson gson, DataListBean bean, String name) {
        if (bean != null && bean.getResults() != null) {
            try {
                putString2(name, gson.toJson(bean));
            } catch (Exception e) {
                ErrorReporter.logException("SharedPreferenceManagerBase", e);
            }
        }
    }

    public DataListBean getDataList(Gson gson, String name) {
        String pref = getPrefs().getString(name, null);
        if (pref == null) {
            return null;
        }
        try {
            // The parameterized type makes Gson build the result items as TileModel instead of
            // generic maps; any runtime parse error yields null.
            return (DataListBean) gson.fromJson(pref, TypeToken.getParameterized(DataListBean.class, TileModel.class).getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * True only when a stored bean parses and its results list holds at least one entry.
     * parseMessage calls it with a message id as the key to pick that message's magic-card state.
     */
    public boolean hasDataList(Gson gson, String name) {
        try {
            DataListBeanBase dataList = getDataList(gson, name);
            if (dataList == null) {
                return false;
            }
            return dataList.getResults() != null && dataList.getResults().size() != 0;
        } catch (Exception e) {
            ErrorReporter.logException("SharedPreferenceManagerBase", e);
            return false;
        }
    }

	/**
	 * Looks up one named entry inside the JSON object stored under "chat_pref" and maps it to
	 * ChatPreference. A missing store, a missing name, a non-object entry or a mapping failure all
	 * yield null.
	 */
	public ChatPreference getChatPreference(Gson gson, String name) {

        JsonObject json = getChatPreferenceJson(name);
        if (json == null) {
            return null;
        }

        Type type = TypeToken.get(ChatPreference.class).getType();
        ChatPreference tileModel;
        try {
            tileModel = gson.fromJson(json, type);
        } catch (Exception e) {
            ErrorReporter.logException("SharedPreferenceManagerBase", e);
            tileModel = null;
        }
        return tileModel;
    }

    /**
     * Any error turning the entry into a JsonObject, such as a primitive value under the name, is
     * printed and treated as absent.
     */
    private JsonObject getChatPreferenceJson(String name) {
        JsonObject json = getChatPrefs();
        if (json == null) {
            return null;
        }

        JsonObject element;
        try {
            JsonElement jElement = json.get(name);
            element = jElement != null ? jElement.getAsJsonObject() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return element;
    }

    /**
     * Parses the whole "chat_pref" string on each call, so callers may change the returned object
     * before writing it back.
     */
    @Nullable
    private JsonObject getChatPrefs() {
        String pref = getPrefs().getString("chat_pref", null);
        if (pref == null) {
            return null;
        }

        JsonObject json;
        try {
            json = new JsonParser().parse(pref).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Drops every chat preference at once, including the "common" entry.
     */
    public void clearChatPreferences() {
        SharedPreferences.Editor editor = getEditor();
        editor.remove("chat_pref");
        applyEditor(editor);
    }

    /**
     * Rewrites the store only when the name is present, so an unknown name or a missing store
     * causes no write.
     */
    public void removeChatPreference(String name) {
        JsonObject json = getChatPrefs();
        if (json != null) {
            if (!json.has(name)) {
                return;
            }
            json.remove(name);
            putString2("chat_pref", json.toString());
        }
    }

    /**
     * Builds a Ringtone only when the entry is an object with a non-empty "name". A missing or
     * unreadable "uri" leaves the uri null instead of rejecting the entry; any other shape returns
     * null.
     */
    @Nullable
    private Ringtone parseRingtone(JsonObject json, String name) {
        String uri = null;
        if (Utils.hasNonEmptyValue(json, name)) {
            JsonElement element = json.get(name);
            if (element.isJsonObject()) {
                JsonObject ringtoneJson = element.getAsJsonObject();
                if (Utils.hasNonEmptyValue(ringtoneJson, "name")) {
                    String name2 = ringtoneJson.get("name").getAsString();
                    try {
                        uri = ringtoneJson.get("uri").getAsString();
                    } catch (Exception ignored) {
                    }
                    return new Ringtone(name2, uri);
                }
            }
        }

        return null;
    }

    /**
     * Adds or replaces the named entry inside "chat_pref". With no store yet, a new object holding
     * only this entry is written. Saving under "common" first deletes every entry whose uri is
     * "none": {a:{uri:"none"}, b:{uri:"x"}} becomes {b, common}. Any failure, including an entry
     * that is not an object, is logged and nothing is applied.
     */
    public void saveChatPreference(Gson gson, String name, ChatPreference pref) {

        try {
            JsonObject json = getChatPrefs();
            SharedPreferences.Editor editor = getEditor();
            if (json == null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.add(name, gson.toJsonTree(pref).getAsJsonObject());
                editor.putString("chat_pref", jsonObject.toString());
            } else {
                if ("common".equals(name)) {
                    // iterate over a copy, entries are removed inside the loop
                    for (String key : new ArrayList<String>(json.keySet())) {
                        JsonElement elementJson = json.get(key);
                        JsonObject jsonObject = elementJson.getAsJsonObject();
                        ChatPreference tileModel = gson.fromJson(jsonObject, TypeToken.get(ChatPreference.class).getType());
                        if ("none".equals(tileModel.getUri())) {
                               json.remove(key);
                        }
                    }
                }
                JsonObject jsonObject = gson.toJsonTree(pref).getAsJsonObject();
                json.add(name, jsonObject);
                editor.putString("chat_pref", json.toString());
            }
            applyEditor(editor);
        } catch (Exception e) {
            ErrorReporter.logException("SharedPreferenceManagerBase", e);
        }
    }

    /**
     * Stores the ringtone under oldName in the "ringtones" object, reusing the existing entry
     * object if there is one. A non-null newName that already has an entry is deleted first. Every
     * write is also mirrored through syncString.
     */
    public void saveRingtone(String oldName, String newName, Ringtone ringtone) {
        JsonObject ringtones;
        SharedPreferences.Editor editor;
        JsonObject json;
        String jsonString;

        ringtones = getRingtones();
        editor = getEditor();
        json = new JsonObject();
        if (Utils.hasNonEmptyValue(ringtones, oldName)) {
            json = ringtones.getAsJsonObject(oldName);
        }
        boolean changed = false;
        if (newName != null && Utils.hasNonEmptyValue(ringtones, newName)) {
            changed = true;
            ringtones.remove(newName);
        }

        // The stored entry counts as unchanged when its name equals the ringtone's name; the uri
        // is not compared. In that case the store is written only if the newName entry was deleted
        // above.
        if (Utils.hasNonEmptyValue(json, "name") && ringtone.getName().equals(json.get("name").getAsString())) {
            if (changed) {
                jsonString = ringtones.toString();
                editor.putString("ringtones", jsonString);
                syncString("ringtones", jsonString);
                applyEditor(editor);
                return;
            }
            return;
        }

        // When json came from ringtones, these calls change that stored entry in place; add then
        // puts it back under oldName, replacing any previous value.
        json.addProperty("name", ringtone.getName());
        json.addProperty("uri", ringtone.getUri());
        ringtones.add(oldName, json);

        if (ringtones.size() == 0) {

            editor.remove("ringtones");
            syncString("ringtones","");
        } else {

            jsonString = ringtones.toString();
            editor.putString("ringtones", jsonString);
            syncString("ringtones", jsonString);
        }

        applyEditor(editor);
    }

    /**
     * Resolution order: the named entry, then the "common" entry (skipped when name is already
     * "common"), then the system default notification sound labelled with messages_default. An
     * entry whose name equals the localized none string counts as unset and falls through to the
     * next step.
     */
    public Ringtone getRingtoneOrDefault(Context context, String name) {

        JsonObject json;
        Ringtone ringtone;

        json = getRingtones();
        ringtone = parseRingtone(json, name);

        if (ringtone != null) {
            if (context.getString(R.string.none).equals(ringtone.getName())) {
                ringtone = null;
            }
        }

        if (ringtone != null) {
            return ringtone;
        }

        if (!"common".equals(name)) {
            ringtone = parseRingtone(json, "common");
            if (ringtone != null) {
                if (context.getString(R.string.none).equals(ringtone.getName())) {
                    ringtone = null;
                }
            }
            if (ringtone != null) {
                return ringtone;
            }
        }

        Ringtone finalRingtone;
        String string = context.getString(R.string.messages_default);
        try {
            String uri;

            // If reading the Settings constant throws, the uri comes from RingtoneManager's
            // default notification uri instead; both paths use the same label.
            uri = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
            finalRingtone = new Ringtone(string, uri);
        } catch (Exception e) {

            String uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
            finalRingtone = new Ringtone(string, uri);
        }
        return finalRingtone;
    }

    /**
     * The "{}" default gives an empty object when nothing is stored, and text that does not parse
     * as an object is also replaced by an empty object, so callers never get null.
     */
    private JsonObject getRingtones() {
        String pref = getPrefs().getString("ringtones", "{}");
        JsonObject json;
        try {
            json = JsonParser.parseString(pref).getAsJsonObject();
        } catch (Exception e) {

            json = new JsonObject();
        }

        return json;
    }

    /**
     * Stores a message under key inside the "t_c_t" JSON object. Stored text that fails to parse
     * is treated as empty, so the rewrite then keeps only this key. A JSONException from put
     * returns without writing.
     */
    public void putChatTemplate(String key, String message) {
        JSONObject json = null;
        String pref = getPrefs().getString("t_c_t", null);
        if (pref != null) {
            try {
                json = new JSONObject(pref);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (json == null) {
            json = new JSONObject();
        }
        try {
            // org.json put already replaces an existing key, so the result is the same with or
            // without the remove before it.
            if (json.has(key)) {
                json.remove(key);
            }
            json.put(key, message);
        } catch (JSONException e) {

            e.printStackTrace();
            return;
        }

        SharedPreferences.Editor editor = getEditor();
        editor.putString("t_c_t", json.toString());
        applyEditor(editor);
    }

    /**
     * Returns null when nothing is stored, the stored text is unparsable or the key has no entry.
     */
    public String getChatTemplate(String key) {
        String pref = getPrefs().getString("t_c_t", null);
        if (pref == null) {
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(pref);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            return null;
        }

        try {
            if (json.has(key)) {
                return json.getString(key);
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return null;
    }

    /**
     * Here an unparsable store is left as it is, because the exception skips the write. A parsed
     * store is rewritten even when the key was absent.
     */
    public void removeChatTemplate(String key) {
        String pref = getPrefs().getString("t_c_t", null);
        if (pref == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(pref);
            if (json.has(key)) {
                json.remove(key);
            }

            SharedPreferences.Editor editor = getEditor();
            editor.putString("t_c_t", json.toString());
            applyEditor(editor);
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Template messages live in the "t_m_s" object, keyed by the decimal form of the id: id 7 is
     * stored under "7". An unparsable store is replaced by one holding only this entry.
     */
    public void putTemplateMessage(int id, String message) {
        JSONObject json = null;
        String pref = getPrefs().getString("t_m_s", null);
        if (pref != null) {

            try {
                json = new JSONObject(pref);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (json == null) {
            json = new JSONObject();
        }
        try {
            if (json.has(String.valueOf(id))) {
                json.remove(String.valueOf(id));
            }
            json.put(String.valueOf(id), message);
        } catch (JSONException e) {

            e.printStackTrace();
            return;
        }

        SharedPreferences.Editor editor = getEditor();
        editor.putString("t_m_s", json.toString());
        applyEditor(editor);
        return;
    }

    /**
     * Returns null when nothing is stored, the text is unparsable or the id has no entry.
     */
    public String getTemplateMessage(int id) {
        String pref = getPrefs().getString("t_m_s", null);
        if (pref == null) {
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(pref);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {

            return null;
        }
        try {
            if (json.has(String.valueOf(id))) {
                return json.getString(String.valueOf(id));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Matches on values, not keys: the first entry whose text equals oldMessage gets newMessage,
     * and the store is written only if such an entry was found. Keys are copied to a list first so
     * the object can change while the loop runs. replaceDeletedMessage calls this to keep both
     * stores in step.
     */
    private void updateMessageTemplate(String oldMessage, String newMessage) {
        JSONObject json = null;
        String pref = getPrefs().getString("t_m_s", null);
        if (pref != null) {
            try {
                json = new JSONObject(pref);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (json == null) {
            json = new JSONObject();
        }
        boolean replaced = false;
        List<String> list = Lists.newArrayList(json.keys());
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i);
            try {
                String name = json.getString(key);
                if (name.equals(oldMessage)) {
                    json.put(key, newMessage);
                    replaced = true;
                    break;
                }

            } catch (Exception ignored) {
            }
        }

        if (replaced) {
            SharedPreferences.Editor editor = getEditor();
            editor.putString("t_m_s", json.toString());
            applyEditor(editor);
        }
    }

    /**
     * Removes every entry whose text equals message, looping over a copied key list so removals do
     * not disturb the iteration. If reading any value throws, replaced becomes false and nothing
     * is written, including the removals already made in memory. removeDeletedMessage calls this.
     */
    private void removeMessageTemplate(String message) {
        JSONObject json = null;
        String pref = getPrefs().getString("t_m_s", null);
        if (pref != null) {
            try {

                json = new JSONObject(pref);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (json == null) {
            json = new JSONObject();
        }
        boolean replaced = true;
        List<String> list = Lists.newArrayList(json.keys());
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i);
            try {
                String message1 = json.getString(key);
                if (message.equals(message1)) {

                    json.remove(key);
                }
            } catch (Exception ignored) {
                replaced = false;
            }
        }

        if (replaced) {
            SharedPreferences.Editor editor = getEditor();
            editor.putString("t_m_s", json.toString());
            applyEditor(editor);
            return;
        }
    }

	/**
	 * The "cbdr" flag defaults to true, so isCbdrEnabled reports it as enabled until disableCbdr
	 * stores false.
	 */
	public void disableCbdr() {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean("cbdr", false);
		applyEditor(editor);
	}

	public void enableCbdr() {
        putBoolean2("cbdr", true);
	}

	public boolean isCbdrEnabled() {
		return getPrefs().getBoolean("cbdr", true);
	}

	public boolean isMSEnabled() {
		return getPrefs().getBoolean("m_s_e", false);
	}

    public boolean isDisplayPhoneNumber() {
        return getPrefs().getBoolean("display_phone_number", true);
    }

	public void setMsEnabled(boolean enabled) {
        putBoolean2("m_s_e", enabled);
	}

	/**
	 * Per-thread flag stored under "gs" followed by the thread id, so thread 42 uses "gs42".
	 * clearGroupStatus removes that key, and the default false applies again.
	 */
	public boolean isGroupStatus(long threadId) {
		return getPrefs().getBoolean("gs" + threadId, false);
	}

	public void setGroupStatus(long threadId, boolean status) {
        putBoolean2("gs" + threadId, status);
	}

	public void clearGroupStatus(long threadId) {
		SharedPreferences.Editor editor = getEditor();
		editor.remove("gs" + threadId);
		applyEditor(editor);
	}

	public int getFontSize() {
		return getPrefs().getInt("fnt", 1);
	}

	/**
	 * Passes the same value to AppServices.setMessageLimit before storing it under "fnt";
	 * getFontSize defaults to 1.
	 */
	public void setFontSize(int fontSize) {

        AppServices.getInstance().setMessageLimit(fontSize);
        putInt("fnt", fontSize);
	}

	public void setDisplayPhoneNumber(boolean display) {
        putBoolean2("display_phone_number", display);
    }

	public boolean isBsasEnabled() {
		return getPrefs().getBoolean("bsas", false);
	}

	public void enableBsas() {
        putBoolean2("bsas", true);
	}

	/**
	 * Falls back from the stored "c_l" code to the device locale language and, if that is blank
	 * too, to English. getLanguageOrDefault has no English fallback.
	 */
	public String getLanguage2() {
        String preference = getPrefs().getString("c_l", null);
        if (Utils.isNullOrBlank(preference)) {
            preference = Locale.getDefault().getLanguage();
            if (Utils.isNullOrBlank(preference)) {
                preference = Locale.ENGLISH.getLanguage();
            }
        }
        return preference;
    }

    public void setLanguage(String language) {
        putString2("c_l", language);
	}

	/**
	 * Reads "rr" with a default of false; if the read throws, for example because the key holds
	 * another type, true is returned instead.
	 */
	public boolean isRrEnabled() {
        boolean rr = true;
        try {
            rr = getPrefs().getBoolean("rr", false);
        } catch (Exception ignore) {
        }

        return rr;
    }

    /**
     * Turning rr off while "ti" is also off forces "rcs" to false in the same apply. setTiEnabled
     * keeps the same rule from the other side, and setRcsEnabled moves all three together.
     */
    public void setRr(boolean rr) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("rr", rr);
        if (!isTi() && !rr) {
            editor.putBoolean("rcs", false);
        }
        applyEditor(editor);
    }

	/**
	 * Removing "tut_pos" makes getTutorialPosition return its -1 default once the tutorial is
	 * done.
	 */
	public void setTutorialShown() {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean("tutorial_shown", true);
		editor.remove("tut_pos");
		applyEditor(editor);
	}

	public boolean isTutorialShown() {
		return getPrefs().getBoolean("tutorial_shown", false);
	}

    /**
     * true stores the current time in "last_val" together with the flag; false removes that
     * timestamp in the same apply.
     */
    public void setAwaitValidation(boolean awaitValidation) {

        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("await_val", awaitValidation);
        if (!awaitValidation) {

            editor.remove("last_val");
        } else {

            editor.putLong("last_val", System.currentTimeMillis());
        }
        applyEditor(editor);
    }

    public boolean isTi() {
        return getPrefs().getBoolean("ti", false);
    }

    public int getVStatus() {
        return getPrefs().getInt("v_stat", 0);
    }

    /**
     * Reads the prefs field directly instead of through getPrefs, so getInstance must have run
     * before this is called.
     */
    public boolean shouldShowRcfAlert() {
        return !prefs.getBoolean("rcf_alert", false);
    }

    public void setRcfAlertShown() {
        putBoolean2("rcf_alert", true);
    }

	public boolean isRcsEnabled() {
		return getPrefs().getBoolean("rcs", false);
	}

	public void setVersionStatus(int status) {
        putInt("v_stat", status);
    }

	/**
	 * isRrEnabled reads the stored "rr" value, so when both rr and the new ti value are off, "rcs"
	 * is forced to false together with the ti write.
	 */
	public void setTiEnabled(boolean enabled) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean("ti", enabled);
		if (!isRrEnabled() && !enabled) {
            editor.putBoolean("rcs", false);
        }
		applyEditor(editor);
	}

	/**
	 * Moves rcs, rr and ti to the same value in one apply, and records "v_stat" as 0 when enabling
	 * and 2 when disabling; getVStatus reads it back with a default of 0.
	 */
	public void setRcsEnabled(boolean enabled) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean("rcs", enabled);
		editor.putBoolean("rr", enabled);
		editor.putBoolean("ti", enabled);
		if (enabled) {
            editor.putInt("v_stat", 0);
        } else {
            editor.putInt("v_stat", 2);
        }
		applyEditor(editor);
	}

	public void setTutorialPosition(int index) {
        putInt("tut_pos", index);
	}

	public int getTutorialPosition() {
		return getPrefs().getInt("tut_pos", -1);
	}

	public void setBubbleNoticeShown() {
        putBoolean2("bbl_nbld_nce", true);
	}

	public boolean isBubbleNoticeShown() {
		return getPrefs().getBoolean("bbl_nbld_nce", false);
	}

	/**
	 * Per-address keys are "nf-t-" plus the address number, so 555 gives "nf-t-555".
	 * getNotifTemplate and removeNotifTemplate use the same key, and clearNotifyTargets removes
	 * every key with the prefix.
	 */
	public void setNotificationTone(long address, String tone) {
        putString2("nf-t-" + address, tone);
	}

	public void removeNotifTemplate(long address) {
		SharedPreferences.Editor editor = getEditor();
		editor.remove("nf-t-" + address);
		applyEditor(editor);
	}

	public String getNotifTemplate(long address) {
		return getPrefs().getString("nf-t-" + address, null);
	}

	/**
	 * Scans all stored keys, stages a removal for each one that begins with "nf-t-", then applies
	 * once. The removals are staged on the Editor, so the map being iterated is not modified.
	 */
	public void clearNotifyTargets() {
		SharedPreferences.Editor editor = getEditor();
		Map<String, ?> map = getPrefs().getAll();
		for (String key : map.keySet()) {
			if (key.startsWith("nf-t-")) {
                editor.remove(key);
            }
		}
		applyEditor(editor);
	}

	public void setSelectedDefaultMessage(String selected) {
        putString2("s_d_m_s", selected);
	}

	public String getSelectedDefaultMessage() {
		return getPrefs().getString("s_d_m_s", "");
	}

    public boolean hasPurchased() {
        return getPrefs().getBoolean("has_purchased", false);
    }

	public String getPurchaseToken() {
		return getPrefs().getString("pur_tok", null);
	}

    public String getPurchasedSku() {
        return getPrefs().getString("purchased_sku", null);
    }

    public void removePurchaseDetails() {

        SharedPreferences.Editor editor = getEditor();
        editor.remove("pur_tok");
        editor.remove("purchased_sku");
        applyEditor(editor);
    }

    public void removePurchase() {
        SharedPreferences.Editor editor = getEditor();
        editor.remove("has_purchased");
        applyEditor(editor);
    }

    /**
     * Stores the purchased flag, the token and the sku together. removePurchaseDetails clears the
     * token and sku but keeps the flag, which only removePurchase clears.
     */
    public void savePurchase(String token, String sku) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("has_purchased", true);
        editor.putString("pur_tok", token);
        editor.putString("purchased_sku", sku);
        applyEditor(editor);
    }

    public void clearOSetTime() {

        SharedPreferences.Editor editor = getEditor();
        editor.remove("o_set");
        applyEditor(editor);
    }

    /**
     * Recent means "o_set" was stamped within the last 86400000 ms, which is 24 hours. A value
     * stored with another type throws ClassCastException; it is then removed and treated as 0,
     * which counts as not recent.
     */
    public boolean isOSettingRecent() {

        long oSet;
        try {
            oSet = getPrefs().getLong("o_set", 0);
        } catch (ClassCastException e) {
            SharedPreferences.Editor editor = getEditor();
            editor.remove("o_set");
            applyEditor(editor);
            oSet = 0;
        }
        return System.currentTimeMillis() - oSet <= 86400000L;
    }

    public long getOTime() {
        return getPrefs().getLong("o", -1);
    }

    /**
     * Stores the chosen time in "o" and stamps "o_set" with the current time, which
     * isOSettingRecent compares against.
     */
    public void setOSettingTime(long time) {

        SharedPreferences.Editor editor = getEditor();
        editor.putLong("o", time);
        editor.putLong("o_set", System.currentTimeMillis());
        applyEditor(editor);
    }

	public void setPhotoUri(String uri) {
        putString2("photo_uri", uri);
	}

	public String getPhotoUri() {
		return getPrefs().getString("photo_uri", null);
	}

	public void setSmsDeliver(String uri) {
        putString2("sms_deliver", uri);
	}

	public String getSmsDeliver() {
		return getPrefs().getString("sms_deliver", null);
	}

	public void setQuickReplyVersion(String version) {
        putString2("q_ver", version);
	}

	/**
	 * Both version getters here return "1" when nothing has been stored.
	 */
	public String getQuickReplyVersionValue() {
		return getPrefs().getString("q_ver", "1");
	}

    public void setSmsVersion(String version) {
        putString2("s_ver", version);
    }

    public String getSmsVersion() {
        return getPrefs().getString("s_ver", "1");
    }

	public void setAvailability(int available) {
        putInt("av", available);
	}

	public int getAvailability() {
		return getPrefs().getInt("av", -1);
	}

	public String getPinExceptionInfo() {
		return getPrefs().getString("pin_exc", "No Info");
	}

	/**
	 * Writes locally, then mirrors the value through syncBoolean. The other setters that call a
	 * sync helper follow the same two-step pattern.
	 */
	public void setSrdEnabled(boolean enabled) {
        putBoolean2("srd", enabled);
        syncBoolean("srd", enabled);
	}

	public void setTmsShown() {
        putBoolean2("tms", true);
	}

	public boolean isTmsShown() {
		return getPrefs().getBoolean("tms", false);
	}

	public void setMagicCardDisabled(boolean disabled) {
        putBoolean2("magic_card_disabled", disabled);
	}

	public boolean isMagicCardDisabled() {
		return getPrefs().getBoolean("magic_card_disabled", false);
	}

	public void setThemeLogs(String logs) {
        putString2("theme_logs", logs);
	}

	public String getThemeLogs() {
		return getPrefs().getString("theme_logs", null);
	}

	/**
	 * Returns true only on the first call for a given key: it reads key plus "_notified", and
	 * while that is still false it stores true before returning. Later calls return false.
	 */
	public boolean checkAndMarkNotified(String key) {
		boolean notNotified = !getPrefs().getBoolean(key + "_notified", false);
		if (notNotified) {
			applyEditor(getEditor().putBoolean(key + "_notified", true));
		}
		return notNotified;
	}

	public int getRunCount() {
		return getPrefs().getInt("run_count", 0);
	}

	/**
	 * The counter starts at 0, so the first call stores 1; read and write are separate calls.
	 */
	public void incrementRunCount() {
        putInt("run_count", getRunCount() + 1);
	}

	// BgrAnalytics reads and writes the same time under these names.
	public long getPESTime() {
		return getPEmojiSetTime();
	}

	public void setPEmojiSentTime(long time) {
		setPEmojiSetTime(time);
	}

	public void setPEmojiSetTime(long time) {
        putLong2("p_e_s_t", time);
	}

	public long getPEmojiSetTime() {
		return getPrefs().getLong("p_e_s_t", 0L);
	}

	/**
	 * Clears every key in the file, including tutorial state, drafts, scheduled messages and the
	 * purchase record.
	 */
	public void clearAll() {
		SharedPreferences.Editor editor = getEditor();
		editor.clear();
		applyEditor(editor);
	}

	/**
	 * Blocked numbers are a JSON array under "bl_cs". The number is appended only if no equal
	 * string is present. If the stored text is not an array of strings, the whole value is
	 * replaced by an array holding only this number. The result is then stored and mirrored
	 * through syncString.
	 */
	public void addBlockedContact(String number) {
		String pref = getPrefs().getString("bl_cs", "[]");

		try {
			JsonArray array = JsonParser.parseString(pref).getAsJsonArray();
			boolean contains = false;
			for (int i = 0; i < array.size(); i++) {
				if (number.equals(array.get(i).getAsString())) {
					contains = true;
					break;
				}
			}

			if (!contains) {
				array.add(number);
			}
			pref = array.toString();
		} catch (Exception e) {
			JsonArray array = new JsonArray();
			array.add(number);
			pref = array.toString();
		}

		getEditor().putString("bl_cs", pref);
		applyEditor(getEditor());
        syncString("bl_cs", pref);
	}

	/**
	 * i-- after each remove keeps the index on the element that slid into the removed slot, so
	 * consecutive duplicates are all removed. Any parse error skips both the write and the sync.
	 */
	public void removeBlockedContact(String number) {
		String pref = getPrefs().getString("bl_cs", "[]");

		try {
			JsonArray array = JsonParser.parseString(pref).getAsJsonArray();
			for (int i = 0; i < array.size(); i++) {
				if (number.equals(array.get(i).getAsString())) array.remove(i--);
			}
			pref = array.toString();
			getEditor().putString("bl_cs", pref);
			applyEditor(getEditor());
            syncString("bl_cs", pref);

		} catch (Exception ignore) {}
	}

	/**
	 * Returns an array parsed fresh from the store, or an empty one on failure; changes to it are
	 * not saved.
	 */
	public JsonArray getBlockedContacts() {
		String pref = getPrefs().getString("bl_cs", "[]");

		try {
			return JsonParser.parseString(pref).getAsJsonArray();
		} catch (Exception e) {return new JsonArray();}
	}

	public boolean isSendingSoundEnabled() {
		return getPrefs().getBoolean("sending_sound", true);
	}

	public void setSendingSound(boolean enabled) {
        putBoolean2("sending_sound", enabled);
	}

	public void setSendDelay(int delay) {
        putInt("s_d", delay);
	}

	public int getSendDelay() {
		return getPrefs().getInt("s_d", 0);
	}

	/**
	 * setNotificationBlocked and setNbd both write "n_b_d", which isNbd reads with a default of
	 * false.
	 */
	public void setNotificationBlocked(boolean val) {
        putBoolean2("n_b_d", val);
	}

	public boolean isNbd() {
		return getPrefs().getBoolean("n_b_d", false);
	}

	public void setNbd(boolean val) {
        putBoolean2("n_b_d", val);
	}

	/**
	 * Uses a new Editor from getPrefs instead of the shared one, so only this change is applied.
	 */
	public void setPermissionsAsked(boolean val) {
        applyEditor(getPrefs().edit().putBoolean("permissions_already_asked", val));
	}

	public Boolean getPermissionsAsked() {
		return getPrefs().getBoolean("permissions_already_asked", false);
	}

    /**
     * The static nav bar and keyboard size accessors are reached through the Rx factories further
     * down.
     */
    private static void setNavBarSystemSize(int size) {

        SharedPreferences.Editor editor = getEditor();
        editor.putInt("nav_bar_system_size", size);
        applyEditor(editor);
    }

    private static Integer getNavBarSystemSize() {
        return getPrefs().getInt("nav_bar_system_size", 0);
    }

    private void setKeyboardLandscapeSize(int size) {

        putInt("keyboard_landscape_size", size);
    }

    private void setKeyboardPortraitSize(int size) {

        putInt("keyboard_portrait_size", size);
    }

    private static Integer getKeyboardPortraitSize() {
        // The default is 300dp converted to pixels with appContext, so getInstance must have
        // captured the context first; the landscape getter uses the same default.
        return getPrefs().getInt("keyboard_portrait_size", (int) Utils.dpToPx(appContext, 300.0F));
    }

    private static Integer getKeyboardLandscapeSize() {
        return getPrefs().getInt("keyboard_landscape_size", (int) Utils.dpToPx(appContext, 300.0F));
    }

    /**
     * Maybe.fromCallable runs the read only when subscribed, not when the Maybe is built. The set
     * tasks below are deferred the same way through Completable.fromAction.
     */
    protected Maybe<Integer> createNavBarSizeProvider() {
		return Maybe.fromCallable(() -> SharedPreferenceManagerBase.this.getNavBarSystemSize());
	}

	protected Completable createSetNavBarSizeTask(int newSize) {
        return Completable.fromAction(() -> SharedPreferenceManagerBase.this.setNavBarSystemSize(newSize));
	}

    protected Maybe<Integer> createKeyboardLandscapeSizeProvider() {
        return Maybe.fromCallable(() -> SharedPreferenceManagerBase.this.getKeyboardLandscapeSize());
    }

    protected Completable createSetLandscapeSizeTask(int newSize) {
        return Completable.fromAction(() -> SharedPreferenceManagerBase.this.setKeyboardLandscapeSize(newSize));
    }

    protected Maybe<Integer> createKeyboardPortraitSizeProvider() {
        return Maybe.fromCallable(() -> SharedPreferenceManagerBase.this.getKeyboardPortraitSize());
    }

    protected Completable createSetPortraitSizeTask(int newSize) {
        return Completable.fromAction(() -> SharedPreferenceManagerBase.this.setKeyboardPortraitSize(newSize));
    }

    private String getPhone() {
        return getPrefs().getString("ph", null);
    }

    private void setPhone(String phone) {
        putString2("ph", phone);
    }

    /**
     * A null key means the phone entry "ph", which is written and applied through setPhone; any
     * other key stores the value under itself, applied by the final applyEditor.
     */
    public void setPhoneOrValue(String key, String value) {
        SharedPreferences.Editor editor = getEditor();
        if (key == null) {
            setPhone(value);
        } else {
            editor.putString(key, value);
        }
        applyEditor(editor);
    }

	/**
	 * A null key reads "ph", matching setPhoneOrValue and removePhoneOrKey.
	 */
	public String getPreference(String key) {
        if (key == null) {
            return getPhone();
        }
		return getPrefs().getString(key, null);
	}

    public void removePhone() {
        SharedPreferences.Editor editor = getEditor();
        editor.remove("ph");
        applyEditor(editor);
    }

    public void removeKey(String key) {
        SharedPreferences.Editor editor = getEditor();
        editor.remove(key);
        applyEditor(editor);
    }

    public void removePhoneOrKey(String key) {
        SharedPreferences.Editor editor = getEditor();
        if (key == null) {
            editor.remove("ph");
        } else {
            editor.remove(key);
        }
        applyEditor(editor);
    }

	/**
	 * Shows a scheduled message as the thread snippet. The list is sorted by setup time, newest
	 * first, so the first pick is the most recently set up message. The loop then switches to the
	 * first later entry dated after the thread but before that pick. The snippet changes only when
	 * the thread has no unread messages and its date is not after the chosen message's date.
	 */
	public void setSnippetFromSchedule(Context context, ThreadModel threadModel) {
		ArrayList<MessageModel> messages = getScheduledMessages(threadModel.getThreadId());
		if (messages.size() > 0) {
            MessageModel message = messages.get(0);
            for (int i = 1; i < messages.size(); i++) {
                if (messages.get(i).getDate() > threadModel.getDate() && messages.get(i).getDate() < message.getDate()) {
                    message = messages.get(i);
                    break;
                }
            }

            if (threadModel.getUnreadCount() == 0 && threadModel.getDate() <= message.getDate()) {
                threadModel.setDate(message.getDate());
                threadModel.setSnippet(Utils.getMessageText(context, message, true));
                threadModel.setScheduledMessageId(message.getMessageId());
                threadModel.setSnippetType(-5);
            }
		}
	}

	/**
	 * Same snippet change as setSnippetFromSchedule, but it reads a JSON object passed in and
	 * sorts oldest setup time first, so the earliest set up message is used. The unread count is
	 * not checked.
	 */
	public void setSnippetFromList(Context context, ThreadModel threadModel, JsonObject json) {
		ArrayList<MessageModel> messages = getScheduledMessagesFrom(threadModel.getThreadId(), json);
		if (messages.size() > 0) {
            MessageModel message = messages.get(0);
            if (threadModel.getDate() <= message.getDate()) {
                threadModel.setDate(message.getDate());
                threadModel.setSnippet(Utils.getMessageText(context, message, true));
                threadModel.setScheduledMessageId(message.getMessageId());
                threadModel.setSnippetType(-5);
            }
		}
	}

	/**
	 * Scheduled messages are stored under "sch_msgs" as {threadId: {messageId: messageJson}}. An
	 * id of -1 collects every thread; any other id collects only that thread when its entry is a
	 * non-empty object. Parse errors are printed, and whatever was collected so far is returned,
	 * newest setup time first.
	 */
	public ArrayList getScheduledMessages(long id) {
		ArrayList<MessageModel> array = new ArrayList<MessageModel>();
		SharedPreferences prefs = getPrefs();

		String idString = "" + id;
		String pref = prefs.getString("sch_msgs", "{}");

		try {
			JsonObject json = JsonParser.parseString(pref).getAsJsonObject();

			if (id != -1) {
				if (Utils.hasNonEmptyValue(json, idString) && json.get(idString).isJsonObject()) {
					collectMessages(idString, json, array);
				}
			} else {
				Set<String> keys = json.keySet();
				for (String key : keys) {
                    collectMessages(key, json, array);
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Utils.sortListWith(array, (o1, o2) -> SharedPreferenceManagerBase.this.compareBySetupTimeDesc(o1, o2));

		return array;
	}

    /**
     * Reduces the long difference to -1, 0 or 1 instead of casting it to int, which could flip the
     * sign for large differences. Setup times 10 and 20 give 1, so 20 sorts first.
     */
    private static int compareBySetupTimeDesc(MessageModel o1, MessageModel o2) {
        long delta = o2.getSetupTime() - o1.getSetupTime();
        return delta < 0 ? -1 : (delta == 0 ? 0 : 1);
    }

	/**
	 * Same lookup as getScheduledMessages over an object the caller supplies, such as one from
	 * getScheduledJson, so the store is not parsed again; the result is sorted oldest setup time
	 * first.
	 */
	public ArrayList getScheduledMessagesFrom(long id, JsonObject json) {
		ArrayList<MessageModel> array = new ArrayList<MessageModel>();

		String idString = "" + id;

		try {
			if (id != -1) {
				if (Utils.hasNonEmptyValue(json, idString) && json.get(idString).isJsonObject()) {
					collectMessages(idString, json, array);
				}
			} else {
				Set<String> keys = json.keySet();
				for (String key : keys) {
                    collectMessages(key, json, array);
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Utils.sortListWith(array, (o1, o2) -> SharedPreferenceManagerBase.this.compareBySetupTimeAsc(o1, o2));

		return array;
	}

    private static int compareBySetupTimeAsc(MessageModel o1, MessageModel o2) {
        long delta = o1.getSetupTime() - o2.getSetupTime();
        return delta < 0 ? -1 : (delta == 0 ? 0 : 1);
    }

	/**
	 * Goes through the trampoline worker from getExecutor, so the save runs on the calling thread,
	 * after any task that worker is already running.
	 */
	public void saveScheduledAsync(long id, int messageId, JsonObject messageJson) {
        getExecutor().schedule(() -> saveScheduledMessage(id, messageId, messageJson));
	}

    /**
     * Adds or replaces the message under its id inside the thread's object, creating that object
     * when the thread has none. Parse errors are printed and nothing is written.
     */
    private static void saveScheduledMessage(long id, int messageId, JsonObject messageJson) {
        String messageIdString;
        String idString;
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = getEditor();

        idString = "" + id;
        messageIdString = "" + messageId;
        String pref = prefs.getString("sch_msgs", "{}");

        try {
            JsonObject json = JsonParser.parseString(pref).getAsJsonObject();

            JsonObject messageArray = new JsonObject();

            if (Utils.hasNonEmptyValue(json, idString) && json.get(idString).isJsonObject()) {
                messageArray = json.getAsJsonObject(idString);
            }

            messageArray.add(messageIdString, messageJson);
            json.add(idString, messageArray);


            editor.putString("sch_msgs", json.toString());
            applyEditor(editor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Turns every object-valued entry of one thread into a MessageModel and skips other entries.
	 * getAsJsonObject throws when the thread value is not an object; the callers catch that in
	 * their try blocks.
	 */
	private static void collectMessages(String idString, JsonObject json, ArrayList<MessageModel> messages) {
		JsonObject jObject = json.getAsJsonObject(idString);
		Set<String> someKeys = jObject.keySet();

		for (String someKey : someKeys) {
			JsonElement jElement = jObject.get(someKey);
			if (jElement.isJsonObject()) {
				JsonObject jObject2 = jElement.getAsJsonObject();
                MessageModel message = MessageModel.getMessageModel(jObject2);
                messages.add(message);
			}
		}
	}

	/**
	 * Reads and removes in one step. When the thread has a non-empty entry for messageId, that
	 * entry is deleted from the store and, if it was an object, returned as a MessageModel. A
	 * missing entry or any error returns null without writing. The thread key stays even if it
	 * becomes empty.
	 */
	public MessageModel getScheduledMessage(long id, int messageId) {
		SharedPreferences prefs = getPrefs();
		SharedPreferences.Editor editor = getEditor();

		String idString = "" + id;
		String messageIdString = "" + messageId;
		String pref = prefs.getString("sch_msgs", "{}");
        MessageModel messageModel = null;
		try {

			JsonObject json = JsonParser.parseString(pref).getAsJsonObject();

			if (Utils.hasNonEmptyValue(json, idString) && json.get(idString).isJsonObject()) {
				JsonObject messageArray = json.getAsJsonObject(idString);

				if (Utils.hasNonEmptyValue(messageArray, messageIdString)) {
                    JsonElement element = messageArray.get(messageIdString);
                    if (element.isJsonObject()) {

                        JsonObject object = element.getAsJsonObject();
                        messageModel = MessageModel.getMessageModel(object);
                    }

                    messageArray.remove(messageIdString);
                    json.add(idString, messageArray);

                    editor.putString("sch_msgs", json.toString());
                    applyEditor(editor);
				}
			}
		} catch (Exception e) {

		}

        return messageModel;
	}

	/**
	 * Removes one message entry and drops the thread key when it was the last one, so
	 * getScheduledKeys stops listing that thread.
	 */
	public void removeScheduledMessage(long id, String listingId) {
		SharedPreferences prefs = getPrefs();
		SharedPreferences.Editor editor = getEditor();

		String idString = "" + id;
		String pref = prefs.getString("sch_msgs", "{}");

		try {
			JsonObject json = JsonParser.parseString(pref).getAsJsonObject();

			if (Utils.hasNonEmptyValue(json, idString) && json.get(idString).isJsonObject()) {
				JsonObject messageArray = json.getAsJsonObject(idString);

				if (Utils.hasNonEmptyValue(messageArray, listingId)) {
					messageArray.remove(listingId);
					if (messageArray.keySet().size() == 0) {
                        json.remove(idString);
                    } else {
                        json.add(idString, messageArray);
                    }
					editor.putString("sch_msgs", json.toString());
					applyEditor(editor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes a thread's whole scheduled entry when it is non-empty; any error is swallowed and
	 * nothing is written.
	 */
	public void removeScheduled(String id) {
		SharedPreferences prefs = getPrefs();
		SharedPreferences.Editor editor = getEditor();

		String idString = "" + id;
		String pref = prefs.getString("sch_msgs", "{}");

		try {
			JsonObject json = JsonParser.parseString(pref).getAsJsonObject();

			if (Utils.hasNonEmptyValue(json, idString)) {

				json.remove(idString);

				editor.putString("sch_msgs", json.toString());
				applyEditor(editor);
			}
		} catch (Exception ignored) {}
	}

	/**
	 * Returns the parsed "sch_msgs" object or an empty one. getScheduledMessagesFrom and
	 * getScheduledKeysFrom can then work on it without parsing again.
	 */
	public JsonObject getScheduledJson() {
		String pref = getPrefs().getString("sch_msgs", "{}");

        JsonObject json;
        try {
            json = JsonParser.parseString(pref).getAsJsonObject();
        } catch (Exception e) {
            json = new JsonObject();
            e.printStackTrace();
        }
        return json;
	}

	/**
	 * Returns the thread ids that have scheduled entries, or an empty set on any parse failure.
	 * The set comes from a freshly parsed object, so changing it does not touch the store.
	 */
	public Set getScheduledKeys() {
		String pref = getPrefs().getString("sch_msgs", "{}");

		try {
			Set keys = JsonParser.parseString(pref).getAsJsonObject().keySet();
			return keys == null ? new HashSet() : keys;
		} catch (Exception e) {
			return new HashSet();
		}
	}

	public Set getScheduledKeysFrom(JsonObject json) {
		try {
			Set keys = json.keySet();
			return keys == null ? new HashSet() : keys;
		} catch (Exception e) {
			return new HashSet();
		}
	}

	/**
	 * Drafts share one JSON object under "DRAFT-", keyed by the recipients with brackets removed:
	 * ["123", "456"] gives "123, 456". This key is built in the order given, while getDraftPair
	 * passes its list through Utils.sortList before building its key.
	 */
	public void saveDraftForList(List<String> recipients, String message) {
		if (recipients != null && recipients.size() > 0) {
			JsonObject json = getDrafts();
			json.addProperty(stripBrackets(recipients.toString()), message);
			SharedPreferences.Editor editor = getEditor();
			editor.putString("DRAFT-", json.toString());
			applyEditor(editor);
		}
	}

	/**
	 * Passes the caller's list to Utils.sortList, then looks up the stripped key and, failing
	 * that, the bracketed form such as "[123, 456]". A match returns the stripped key with the
	 * draft text. No match, or a null or empty list, gives a pair of two empty strings.
	 */
	public Pair<String, String> getDraftPair(List<String> address) {
		if (address != null && address.size() > 0) {
			JsonObject json = getDrafts();
			Utils.sortList(address);
			String selection = stripBrackets(address.toString());
			if (selection != null) {
				JsonElement element = json.get(selection);
				if (element != null) {
					return new Pair(selection, element.getAsString());
				} else {
					element = json.get(address.toString());
					return element != null ? new Pair(selection, element.getAsString()) : new Pair("", "");
				}
			} else {
				return new Pair("", "");
			}
		} else {
			return new Pair("", "");
		}
	}

	/**
	 * Keys are stripped of brackets, so a bracketed key and its stripped twin become one map
	 * entry, and the one met later in key order wins.
	 */
	public Map<String, String> getDraftMap() {
		JsonObject json = getDrafts();
		Map<String, String> draftMap = new HashMap<>();
		Set<String> draftSet = json.keySet();

		for (String key : draftSet) {
			String address = stripBrackets(key);
			String draft = json.get(key).getAsString();
			draftMap.put(address, draft);
		}

		return draftMap;
	}

	public List<String> getDraftKeys() {
		JsonObject json = getDrafts();

		Set<String> draftSet = json.keySet();
		return new ArrayList(draftSet);
	}

	/**
	 * Removes the draft for one address: both the exact key and its bracket-stripped form are
	 * deleted, and the store is rewritten. A blank stripped address removes nothing but still
	 * causes a rewrite.
	 */
	public void saveDraft(String address) {
		if (address != null) {
			SharedPreferences.Editor editor = getEditor();
			JsonObject json = getDrafts();
			String brackets = stripBrackets(address);
            if (!Utils.isNullOrBlank(brackets)) {
                if (!brackets.equals(address)) {
                    while (json.has(address)) {
                        json.remove(address);
                    }
                }

                while (json.has(brackets)) {
                    json.remove(brackets);
                }
            }
			editor.putString("DRAFT-", json.toString());
			applyEditor(editor);
		}
	}

	/**
	 * Deletes the list's bracketed string and its stripped form, both before and after
	 * Utils.sortList. A draft is therefore found whichever form it was saved under. For ["b", "a"]
	 * the first pair is "[b, a]" and "b, a".
	 */
	public void clearDrafts(List<String> addresses) {
		if (addresses != null && addresses.size() > 0) {
			SharedPreferences.Editor editor = getEditor();
			JsonObject json = getDrafts();

			String message1 = addresses.toString();
			while (json.has(message1)) {
				json.remove(message1);
			}
			message1 = stripBrackets(message1);
			while (json.has(message1)) {
				json.remove(message1);
			}
			Utils.sortList(addresses);
			message1 = addresses.toString();
			while (json.has(message1)) {
				json.remove(message1);
			}
			message1 = stripBrackets(message1);
			while (json.has(message1)) {
				json.remove(message1);
			}

			editor.putString("DRAFT-", json.toString());
			applyEditor(editor);
		}
	}

    /**
     * Never returns null: a missing or unparsable "DRAFT-" value yields an empty object.
     */
    @NonNull
    private JsonObject getDrafts() {
        String pref = getPrefs().getString("DRAFT-", null);
        JsonObject json;
        try {
            json = pref == null ? new JsonObject() : JsonParser.parseString(pref).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            json = new JsonObject();
        }
        return json;
    }

    /**
     * Stores the preview mode and mirrors it through syncInt; getNotificationPreviewMode defaults
     * to 0.
     */
    public void setNotificationPreviewMode(int preview) {
        putInt("notification_preview_mode", preview);
        syncInt("notification_preview_mode", preview);
    }

	public int getNotificationPreviewMode() {
		return getPrefs().getInt("notification_preview_mode", 0);
	}

	public void setSwipeableActionsEnabled(boolean enabled) {
        putBoolean2("enable_swipeable_actions", enabled);
	}

	public boolean isSwipeableActionsEnabled() {
		return getPrefs().getBoolean("enable_swipeable_actions", true);
	}

	public void setLinkPreviewEnabled(boolean enabled) {
        putBoolean2("link_preview", enabled);
        syncBoolean("link_preview", enabled);
	}

	public boolean isLinkPreviewEnabled() {
		return getPrefs().getBoolean("link_preview", false);
	}

	public boolean isMdibp() {
		return getPrefs().getBoolean("mdibp", false);
	}

	public void setMdibp(boolean enabled) {
        putBoolean2("mdibp", enabled);
        syncBoolean("mdibp", enabled);
	}

	public void setEmojiType(String type) {
        putString2("e_t", type);
	}

	public String getEmojiType() {
		return getPrefs().getString("e_t", "joypixels_emoji");
	}

	public void setEmojiDownloadSuccessNotified(boolean emojiDownloadSuccessNotified) {
        putBoolean2("emoji_download_success_notified", emojiDownloadSuccessNotified);
	}

	public boolean isEmojiDownloadSuccessNotified() {
		return getPrefs().getBoolean("emoji_download_success_notified", false);
	}

	public void setPEmojiEnabled(boolean enabled) {
        putBoolean2("p_emoji_enabled", enabled);
	}

	public boolean isPEmojiEnabled() {
		return getPrefs().getBoolean("p_emoji_enabled",true);
	}

	public void setGroupMessagesEnabled(boolean enabled) {
        putBoolean2("grp_msg", enabled);
	}

	public boolean isGroupMessagesEnabled() {
		return getPrefs().getBoolean("grp_msg", true);
	}

	/**
	 * For SMS: when "s_s_s" is -1 the slot is "s_m_s" with default 2, otherwise "s_m_s" with
	 * default 1. For other messages it returns "s_s_s" itself, default 0. After setSendSlot(2),
	 * true gives 2 and false gives -1.
	 */
	public int getSmsSendSlot(boolean isSMS) {
            if (isSMS) {
                if (getPrefs().getInt("s_s_s", 0) == -1) {
                    return getPrefs().getInt("s_m_s", 2);
                }
                return getPrefs().getInt("s_m_s", 1);
            }

            return getPrefs().getInt("s_s_s", 0);
	}

	/**
	 * 0 only sets "s_s_s" to -1. 1 or 2 stores that slot in "s_m_s" and also sets "s_s_s" to -1.
	 * Other values are ignored.
	 */
	public void setSendSlot(int sendSlot) {
            if (sendSlot == 0) {
                putInt("s_s_s", -1);
            } else if (sendSlot == 1 || sendSlot == 2) {
                putInt("s_m_s", sendSlot);
                putInt("s_s_s", -1);
            }
	}

	/**
	 * The "dps4" value is 0 while unanswered, 1 after enableAnalytics and -1 after
	 * disableAnalytics. A failed read makes this method return false.
	 */
	public boolean isDps4Accepted() {
		try {
                    return getPrefs().getInt("dps4", 0) == 1;
		} catch (Exception e) {return false;}
	}

	public boolean isDps4Declined() {
		return getPrefs().getInt("dps4", 0) == -1;
	}

	/**
	 * The choice is stored before the collection calls, so it stays recorded even when they throw,
	 * since every exception there is ignored.
	 */
	public void enableAnalytics(Context context) {
        putInt("dps4", 1);

		try {
			if (Z9.j_2.w() && Z9.j_2.x()) {
                k9.f_2.r(c_2.ENABLED);
			}

			FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
	        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Stores -1 first and catches Throwable, so errors from the collection calls leave the stored
	 * choice in place and the info log still runs.
	 */
	public void disableAnalytics(Context context) {
        putInt("dps4", -1);

        try {
            if (Z9.j_2.w() && Z9.j_2.x()) {
                k9.f_2.r(c_2.DISABLED);
            }
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
            firebaseAnalytics.setAnalyticsCollectionEnabled(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Logger.logInfo("SharedPreferenceManagerBase", "Messages Info: User declined privacy policy, so we don't take crash report through Instabug");
    }

    /**
     * Shown while unanswered (0), after a decline (-1) only in a compliant region, and never after
     * acceptance. dps4 of -1 with compliantRegion false returns false.
     */
    public boolean shouldShowPrivacyNotice(boolean compliantRegion) {
        int policyPreference = getPrefs().getInt("dps4", 0);

        return policyPreference == 0 || (policyPreference < 0 && compliantRegion);
    }

	/**
	 * Tracks per-attachment attempt counts for the current local day in "ver_atmts". Due when
	 * nothing is stored, when the stored day is not today, or when this name has no count yet.
	 * With a count for today, it stays due while the count is below 6. Once the store exists, a
	 * null or blank name is never due.
	 */
	public boolean isAttachmentTipDue(String attachmentName) {
		String pref = getPrefs().getString("ver_atmts", null);
		if (pref == null) {
            return true;
        }

		if (attachmentName == null || attachmentName.trim().isEmpty()) {
            return false;
        }

		boolean due = true;
		// Midnight of today in the default time zone. Both this method and incrementAttempt
		// compare the stored "dt" with it, so counts start over each day.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long currentDay = calendar.getTimeInMillis();
		try {
			JsonObject json = new JsonParser().parse(pref).getAsJsonObject();
			if (json.has("dt")) {
				if (json.get("dt").getAsLong() == currentDay && json.has(attachmentName + "_atmt")) {
					due = json.get(attachmentName + "_atmt").getAsInt() < 6;
				} else {
                    return true;
                }
			} else {
                return true;
            }
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		return due;
	}

	/**
	 * If the store belongs to today, the name's counter goes up by one, so 5 becomes 6 and
	 * isAttachmentTipDue turns false. Otherwise the store is replaced by a new object with today's
	 * date and this counter at 1, dropping every other name's counter. A parse error also leads to
	 * the new object.
	 */
	public void incrementAttempt(String attachmentName) {
		String pref = getPrefs().getString("ver_atmts", null);
		JsonObject jsonObject = new JsonObject();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long currentDay = calendar.getTimeInMillis();
		jsonObject.addProperty("dt", currentDay);
		jsonObject.addProperty(attachmentName + "_atmt", 1);

		if (pref != null) {
			try {
				// stored counters are kept only while they belong to the current day
				JsonObject storedJson = new JsonParser().parse(pref).getAsJsonObject();
				if (storedJson.has("dt") && storedJson.get("dt").getAsLong() == currentDay) {
					int attempts = storedJson.has(attachmentName + "_atmt") ? storedJson.get(attachmentName + "_atmt").getAsInt() + 1 : 1;
					storedJson.addProperty(attachmentName + "_atmt", attempts);
					jsonObject = storedJson;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (jsonObject != null) {
            putString2("ver_atmts", jsonObject.toString());
		}
	}

	/**
	 * The "d_m_s" array holds each string once; an equal entry ends the call without writing.
	 */
	public void addDeletedMessage(String address) {
		SharedPreferences.Editor editor = getEditor();
		JsonArray array = getDeletedMessagesArray();
		for (int i = 0; i < array.size(); i++) {
			try {
				if (array.get(i).getAsString().equals(address)) return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		array.add(address);
		editor.putString("d_m_s", array.toString());
		applyEditor(editor);
	}

	/**
	 * Removes every equal entry, rewrites the array, then removes template messages with the same
	 * text through removeMessageTemplate.
	 */
	public void removeDeletedMessage(String address) {
		SharedPreferences.Editor editor = getEditor();
		JsonArray array = getDeletedMessagesArray();
		for (int i = 0; i < array.size(); i++) {
			try {
				if (array.get(i).getAsString().equals(address)) array.remove(i--);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		editor.putString("d_m_s", array.toString());
		applyEditor(editor);
		removeMessageTemplate(address);
	}

	/**
	 * Replaces only the first equal entry and always rewrites the array, then applies the same
	 * replacement to the first matching template message.
	 */
	public void replaceDeletedMessage(String oldString, String newString) {
		JsonArray array = getDeletedMessagesArray();
		for (int i = 0; i < array.size(); i++) {
			try {
				if (array.get(i).getAsString().equals(oldString)) {
					array.set(i, new JsonPrimitive(newString));
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		SharedPreferences.Editor editor = getEditor();
		editor.putString("d_m_s", array.toString());
		applyEditor(editor);
		updateMessageTemplate(oldString, newString);
	}

	/**
	 * Null or blank entries and elements that cannot be read as strings are left out.
	 */
	public Set getDeletedMessageStrings() {
		Set<String> set = new HashSet<>();
		JsonArray array = getDeletedMessagesArray();
		for (int i = 0; i < array.size(); i++) {
			String string = null;
			try {
				string = array.get(i).getAsString();
			} catch (Exception e) {e.printStackTrace();}

			if (!Utils.isNullOrBlank(string)) set.add(string);
		}

		return set;
	}

	/**
	 * Hands out descending ids starting at -5000 in steps of 2: the first call returns -5000 and
	 * stores -5002, and the next returns -5002. The value returned is the one read, not the one
	 * stored.
	 */
	public int nextNegativeId() {
		SharedPreferences prefs = getPrefs();
		SharedPreferences.Editor editor = getEditor();
		int id = prefs.getInt("s_n_i", -5000);
		editor.putInt("s_n_i", id - 2);
		applyEditor(editor);
		return id;
	}

	/**
	 * Failed message ids are kept in "fail_msgs" as {threadId: [id strings]}. A new array is
	 * started when the thread has none or its value is not an array.
	 */
	public void addFailedMessage(long id, int messageId) {
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String failedPref = prefs.getString("fail_msgs", "{}");

			try {
				JsonObject json = JsonParser.parseString(failedPref).getAsJsonObject();

				JsonArray array = new JsonArray();
				String idString = "" + id;
				String messageIdString = "" + messageId;

				if (Utils.hasNonEmptyValue(json, idString)) {
                    JsonElement element = json.get(idString);
                    if (element.isJsonArray()) {
                        array = json.getAsJsonArray(idString);
                    }
                }

                // Ids are appended as strings such as "12"; removeFailedMessage and
                // getFailedMessageIds read them back with getAsInt, which parses such strings.
                array.add(messageIdString);
				json.add(idString, array);
				SharedPreferences.Editor editor = getEditor();
				editor.putString("fail_msgs", json.toString());
				applyEditor(editor);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Drops the whole thread entry; nothing is written when the thread has none.
	 */
	public void removeFailedMessages(long id) {
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String failedPref = prefs.getString("fail_msgs", "{}");

			try {
				JsonObject json = JsonParser.parseString(failedPref).getAsJsonObject();

				String idString = "" + id;

				if (Utils.hasNonEmptyValue(json, idString)) {
					json.remove(idString);
					SharedPreferences.Editor editor = getEditor();
					editor.putString("fail_msgs", json.toString());
					applyEditor(editor);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Rebuilds the thread's array without any entry equal to messageId. The thread key is written
	 * back even when it ends empty, and a thread that was absent is created as an empty array.
	 */
	public void removeFailedMessage(long id, int messageId) {
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String failedPref = prefs.getString("fail_msgs", "{}");

			try {
				JsonObject json = JsonParser.parseString(failedPref).getAsJsonObject();

				JsonArray array = new JsonArray();
				String idString = "" + id;
				if (Utils.hasNonEmptyValue(json, idString)) {
                    JsonElement element = json.get(idString);
                    if (element.isJsonArray()) {
                        for (JsonElement element2 : element.getAsJsonArray()) {
                            if (messageId != element2.getAsInt()) {
                                array.add(element2);
                            }
                        }
                        json.remove(idString);
                    }
                }
                json.add(idString, array);
				SharedPreferences.Editor editor = getEditor();
				editor.putString("fail_msgs", json.toString());
				applyEditor(editor);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only an id other than -1 reads anything; -1 yields an empty array. A parse error returns the
	 * ids read so far.
	 */
	public int[] getFailedMessageIds(long id) {
		List<Integer> list = new ArrayList<>();
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String idString = "" + id;
			String failedPref = prefs.getString("fail_msgs", "{}");

			try {
				JsonObject json = JsonParser.parseString(failedPref).getAsJsonObject();

				if (id != -1) {
					if (Utils.hasNonEmptyValue(json, idString)) {
                        JsonElement element = json.get(idString);
                        if (element.isJsonArray()) {
                            JsonArray array = element.getAsJsonArray();
                            for (JsonElement element2 : array) {
                                Integer messageId2 = element2.getAsInt();
                                list.add(messageId2);
                            }
                        }
                    }
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The empty Integer[] only gives toArray the element type; ArrayUtils.toPrimitive then
		// unboxes the result to int[].
		Integer[] arr = new Integer[] {};
		return ArrayUtils.toPrimitive(list.toArray(arr));
	}

    /**
     * Removes every '[' and ']', so List.toString output such as "[1, 2]" becomes "1, 2"; null
     * passes through unchanged.
     */
    public String stripBrackets(String inputStr) {
        if (inputStr != null) {
            Pattern pattern = Pattern.compile("[\\[\\]]");
            Matcher matcher = pattern.matcher(inputStr);
            inputStr = matcher.replaceAll("");
        }
        return inputStr;
    }

	/**
	 * Archives are one comma-separated string. address may hold several comma-separated entries;
	 * stored entries that match any of them are dropped and the rest are joined again. Stored
	 * "a,b,c" with address "b,c" leaves "a" and returns true. The result is always written and
	 * synced, even when nothing matched.
	 */
	public boolean removeArchive(String address) {
		String archivesPref = getPrefs().getString("archives", null);
		String[] rawArchives = address.split(",");
		boolean removed = false;

		String newArchivesPref = "";

		if (archivesPref != null && !archivesPref.isEmpty()) {

			String[] oldArchives = archivesPref.split(",");
				for (String oldArchive : oldArchives) {
					if (!Arrays.asList(rawArchives).contains(oldArchive)) {
						if (newArchivesPref.isEmpty()) {
                            newArchivesPref += oldArchive;
                        } else {
                            newArchivesPref += ("," + oldArchive);
                        }
					} else removed = true;
				}
		}
        putString2("archives", newArchivesPref);
        syncString("archives", newArchivesPref);
		return removed;
	}

	/**
	 * Returns null instead of an empty array when nothing is archived.
	 */
	public String[] getArchives() {
		String archivesPref = getPrefs().getString("archives", null);
		if (archivesPref == null || archivesPref.isEmpty()) return null;
		String[] rawArchives = archivesPref.split(",");
		return rawArchives;
	}

	/**
	 * Appends with a comma when entries already exist, so "a" plus "d" gives "a,d"; otherwise the
	 * address becomes the whole value. The result is stored and mirrored.
	 */
	public void addArchive(String address) {
		String archivesPref = getPrefs().getString("archives", null);

		if (archivesPref != null && !archivesPref.isEmpty()) {
            address = archivesPref + "," + address;
        }
        putString2("archives", address);
        syncString("archives", address);
	}

	/**
	 * Generic flag stored under the caller's key plus "_st", default false.
	 */
	public boolean getStatusFlag(String key) {
		return getPrefs().getBoolean(key + "_st", false);
	}

	public void setStatusFlag(String key, boolean val) {
        putBoolean2(key + "_st", val);
	}

	/**
	 * Returns the previous value and marks it shown, so only the first call returns false.
	 * markHLnkPrvShown, markRcfIntro and isInstabugShown follow the same read-then-set pattern.
	 */
	public boolean markIasIntroShown() {
		boolean shown = getPrefs().getBoolean("usr_introed_ias", false);

        putBoolean2("usr_introed_ias", true);

		return shown;
	}

	public boolean markHLnkPrvShown() {
		boolean shown = getPrefs().getBoolean("h_lnk_prv_e_s", false);
		putBoolean2("h_lnk_prv_e_s", true);
		return shown;
	}

	public boolean markRcfIntro() {
		boolean shown = getPrefs().getBoolean("h_rcf_i_s", false);

        putBoolean2("h_rcf_i_s", true);

		return shown;
	}

	public void incrementNumMsgsSent() {
        putInt("num_msgs_sent", getNumMsgsSent() + 1);
	}

	public int getNumMsgsSent() {
		return getPrefs().getInt("num_msgs_sent", 0);
	}

	public void incrementAdsShown() {
        putInt("num_ads_shown", getNumAdsShown() + 1);
	}

	public int getNumAdsShown() {
		return getPrefs().getInt("num_ads_shown", 0);
	}

	/**
	 * Compares the counter stored under arsTag in the migration data with start. A missing tag
	 * counts as 0, and an unreadable value returns false.
	 */
	public boolean hasReachedLimit(int start, String arsTag) {
		JsonObject json = getMigrationData();
		int tries;
		try {
			tries = json.has(arsTag) ? json.get(arsTag).getAsInt() : 0;
			if (tries >= start) {
                return true;
            }
		} catch (Exception e) {

		}
		return false;
	}

	public void clearIasError() {
		SharedPreferences.Editor editor = getEditor();
		editor.remove("ias_s_err_t");
		editor.remove("ias_s_err_c");
		applyEditor(editor);

	}

	/**
	 * The time of the first error is stamped once and kept, while the counter goes up on every
	 * call; clearIasError resets both.
	 */
	public void recordSmsSendError() {
		SharedPreferences.Editor editor = getEditor();

		if (getPrefs().getLong("ias_s_err_t", 0) <= 0) {
            editor.putLong("ias_s_err_t", System.currentTimeMillis());
        }
		editor.putInt("ias_s_err_c", getPrefs().getInt("ias_s_err_c", 0) + 1);
		applyEditor(editor);
	}

	/**
	 * True once 172800000 ms, which is 48 hours, have passed since the first recorded error and
	 * more than 10 errors were counted. With a first error at T and eleven errors in all, this
	 * returns true from T plus 48 hours.
	 */
	public boolean shouldShowIasError() {
		long errorTime = getPrefs().getLong("ias_s_err_t", 0);
		if (errorTime < 0) {
            return false;
        } else {
            errorTime += 172800000;
        }
		return errorTime < System.currentTimeMillis() && getPrefs().getInt("ias_s_err_c", 0) > 10;
	}

	/**
	 * Tutorial update ids live in "t_u_t_up" as a numeric array; an existing equal id ends the
	 * call without writing.
	 */
	public void addTutorialUpdate(long address) {
		SharedPreferences.Editor editor = getEditor();
		JsonArray array = getTutorialUpdates();
		for (int i = 0; i < array.size(); i++) {
			try {
				if (array.get(i).getAsLong() == address) return;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		array.add(address);
		editor.putString("t_u_t_up", array.toString());
		applyEditor(editor);
	}

	public void removeTutorialUpdate(long address) {
		SharedPreferences.Editor editor = getEditor();
		JsonArray array = getTutorialUpdates();
		for (int i = 0; i < array.size(); i++) {
			try {
				if (array.get(i).getAsLong() == address) array.remove(i--);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		editor.putString("t_u_t_up", array.toString());
		applyEditor(editor);
	}

	/**
	 * Rebuilds the "m_t" array without id, then appends it when usePersistence is true, so this id
	 * appears at most once and a re-added id moves to the end. Unreadable elements are dropped.
	 * The result is stored and mirrored through syncString.
	 */
	public void setMessageThread(long id, boolean usePersistence) {
		SharedPreferences.Editor editor = getEditor();
		JsonArray array = getMessageThreads();
		JsonArray freshArray = new JsonArray();
		for (int i = 0; i < array.size(); i++) {
			try {
				long add = array.get(i).getAsLong();
				if (add != id) freshArray.add(add);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (usePersistence) {

			freshArray.add(id);
		}

		String pref = freshArray.toString();
		editor.putString("m_t", pref);
		applyEditor(editor);
        syncString("m_t", pref);
	}

	/**
	 * Zero and unreadable elements are skipped, since a failed read leaves add at 0.
	 */
	public Set getMessageThreadSet() {
		Set<Long> set = new HashSet<>();
		JsonArray array = getMessageThreads();
		for (int i = 0; i < array.size(); i++) {
			long add = 0;
			try {
				add = array.get(i).getAsLong();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (add != 0) {

				set.add(add);
			}
		}

		return set;
	}

	/**
	 * Returns ids as strings, so 42 becomes "42", skipping zero and unreadable elements.
	 */
	public Set getTutorialUpdateIds() {
		Set<String> set = new HashSet<>();
		JsonArray array = getTutorialUpdates();
		for (int i = 0; i < array.size(); i++) {
			long add = 0;
			try {
				add = array.get(i).getAsLong();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (add != 0) {

				set.add("" + add);
			}
		}

		return set;
	}

	/**
	 * Same rebuild-then-append scheme as setMessageThread, over "p_t" and without mirroring.
	 */
	public void setProtectedThread(long id, boolean protect) {
		SharedPreferences.Editor editor = getEditor();
		JsonArray array = getProtectedThreads();
		JsonArray freshArray = new JsonArray();

		for (int i = 0; i < array.size(); i++) {
			try {
				long add = array.get(i).getAsLong();
				if (add != id) freshArray.add(add);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (protect) freshArray.add(id);

		editor.putString("p_t", freshArray.toString());
		applyEditor(editor);
	}

	public Set getProtectedThreadIds() {
		Set<Long> set = new HashSet<>();
		JsonArray array = getProtectedThreads();
		for (int i = 0; i < array.size(); i++) {
			long add = 0;
			try {
				add = array.get(i).getAsLong();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (add != 0) {
				set.add(add);
			}
		}

		return set;
	}

	/**
	 * Missing or unparsable values yield an empty array. Callers change the returned array and
	 * store it again themselves.
	 */
	private JsonArray getDeletedMessagesArray() {
		String deleteArrayString = getPrefs().getString("d_m_s", "[]");

		if (deleteArrayString == null) {
            return new JsonArray();
        } else {
            try {
                return JsonParser.parseString(deleteArrayString).getAsJsonArray();
            } catch (Exception e) {
                e.printStackTrace();
                return new JsonArray();
            }
        }
	}

	/**
	 * This loader and the two below parse their array fresh on each call, so callers own the
	 * result and must store it to keep any change.
	 */
	@NonNull
	private JsonArray getTutorialUpdates() {
		String tutorialsPref = getPrefs().getString("t_u_t_up", "[]");

		try {
			return JsonParser.parseString(tutorialsPref).getAsJsonArray();
		} catch (Exception e) {return new JsonArray();}
	}

	@NonNull
	private JsonArray getMessageThreads() {
		String threadsPref = getPrefs().getString("m_t", "[]");

		try {
			return JsonParser.parseString(threadsPref).getAsJsonArray();
		} catch (Exception e) {return new JsonArray();}
	}

	@NonNull
	private JsonArray getProtectedThreads() {
		String threadsPref = getPrefs().getString("p_t", "[]");

		try {
			return JsonParser.parseString(threadsPref).getAsJsonArray();
		} catch (Exception e) {return new JsonArray();}
	}

	/**
	 * Uses getPrefsLazy, so it can run before getInstance once appContext is known. A blank stored
	 * value falls back to the device language with no English fallback.
	 */
	public String getLanguageOrDefault() {
        SharedPreferences sharedPreferences = getPrefsLazy();
        String preference = sharedPreferences.getString("c_l", null);
        if (Utils.isNullOrBlank(preference)) {
            return Locale.getDefault().getLanguage();
        } else {
            return preference;
        }
	}

	public void setInstalledTime(long Timestamp) {

        putLong2("installed_time", Timestamp);
	}

	/**
	 * Stamps the current time the first time it finds no value, so later calls return that first
	 * time; loadTutorialThread uses it as the tutorial thread's date.
	 */
	public long getInstalledTime() {
		long time = getPrefs().getLong("installed_time", 0L);
		if (time == 0L) {
            time = System.currentTimeMillis();
            applyEditor(getEditor().putLong("installed_time", time));
        }
        return time;
	}

	public void setInstabugShown() {
        putBoolean2("instabug_shown", true);
	}

	public boolean isEmojiNotNotified() {
		return !getPrefs().getBoolean("emoji_notified", false);
	}

	public void setEmojiNotified() {
        putBoolean2("emoji_notified", true);
	}

	public boolean isInstabugShown() {
        boolean instabug_shown = getPrefs().getBoolean("instabug_shown", false);
        setInstabugShown();
		return instabug_shown;
	}

    /**
     * Returns the localized chat_custom label if any entry other than "common" and ignore holds a
     * real setting, otherwise null. An entry counts as empty when its uri is "none" and all four
     * colors are null. Entries that fail to parse are skipped.
     */
    public String findCustomPreferenceName(Gson gson, String ignore) {

        JsonObject json = getChatPrefs();
        if (json == null) {
            return null;
        }

        boolean found = false;
        Set<String> names = json.keySet();
        for (String name : names) {
            try {
                ChatPreference model = null;
                if ("common".equals(name) || (ignore != null && ignore.equals(name))) {
                    continue;
                }
                JsonObject element = json.get(name).getAsJsonObject();
                model = gson.fromJson(element, TypeToken.get(ChatPreference.class).getType());
                if ("none".equals(model.getUri()) && model.getPrimaryColor() == null && model.getThemeColor() == null && model.getReceivedBubbleColor() == null && model.getSentBubbleColor() == null) {
                    continue;
                }
                found = true;
                break;
            } catch (Exception ignored) {
            }
        }

        return found ? appContext.getString(R.string.chat_custom) : null;
    }

	public void setLastSubOrderId(String orderId) {

		SharedPreferences.Editor editor = getEditor();
		editor.putString("last_known_sub_order_id", orderId);
		applyEditor(editor);
	}

	public String getLastSubOrderId() {

		return getPrefs().getString("last_known_sub_order_id", null);
	}

    /**
     * Replaces the counter for key in the "migration_data" object, stores it and mirrors the whole
     * string; errors are swallowed.
     */
    public void saveMigrationData(int count, String key) {
        JsonObject mjJson = getMigrationData();
        try {

            if (mjJson.has(key)) {

                mjJson.remove(key);
            }
            mjJson.addProperty(key, count);


            SharedPreferences.Editor editor = getEditor();
            String pref = mjJson.toString();
            editor.putString("migration_data", pref);
            applyEditor(editor);
            syncString("migration_data", pref);
        } catch (Exception e) {
        }


    }

    /**
     * Parsed fresh on each call; an unparsable value yields an empty object.
     */
    public JsonObject getMigrationData() {
        String pref = getPrefs().getString("migration_data", "{}");
        JsonObject json;
        try {
            json = JsonParser.parseString(pref).getAsJsonObject();
        } catch (Exception e) {
            json = new JsonObject();
            e.printStackTrace();
        }
        return json;
    }

    public void setSmsNotificationsEnabled(boolean smsNotificationsEnabled) {
        putBoolean2("sm-nf", smsNotificationsEnabled);
        syncBoolean("sm-nf", smsNotificationsEnabled);
    }

	/**
	 * The default is true only on API level 23; on other levels the setting is off until something
	 * is stored.
	 */
	public boolean isSmsNotificationsEnabled() {

		boolean enabled = Build.VERSION.SDK_INT == 23;

		return getPrefs().getBoolean("sm-nf", enabled);
	}

	/**
	 * Replaces the whole blocked list with the caller's text, which getBlockedContacts reads back
	 * as a JSON array.
	 */
	public void setBlockedContacts(String serialized) {

        putString2("bl_cs", serialized);
        syncString("bl_cs", serialized);
	}

	/**
	 * Stored as {"lat", "long"}. getPrevLocation returns {0, 0} when nothing parses. The fields
	 * are read in order, so a missing "long" still leaves lat filled in.
	 */
	public void saveLocation(double lat, double lng) {

		JsonObject json = new JsonObject();
		json.addProperty("lat", lat);
		json.addProperty("long", lng);
        putString2("prev_loc", json.toString());
	}

	public double[] getPrevLocation() {

		double[] location = new double[] { 0d, 0d };
		String pref = getPrefs().getString("prev_loc", "{}");
		try {
			JsonObject json = JsonParser.parseString(pref).getAsJsonObject();
			location[0] = json.get("lat").getAsDouble();
			location[1] = json.get("long").getAsDouble();
		} catch (Exception e) {}
		return location;
	}

	/**
	 * Builds the welcome thread from the raw resource welcome_thread, using the "GB" section when
	 * the locale country is GB and "common" otherwise. On first load ("tut_msgs" absent) the
	 * messages come from the resource and are copied into "tut_msgs". Later loads rebuild from
	 * that copy; if it cannot be parsed, the resource is used and copied again. Any failure, or a
	 * thread without messages, returns null.
	 */
	public ThreadModel loadTutorialThread(Context context) {
		try {
			long threadId;
			long installedTime = getInstalledTime();

			InputStream inputStream = context.getResources().openRawResource(R.raw.welcome_thread);
			byte buffer[] = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			String json = new String(buffer, "UTF-8");
			JsonParser parser = new JsonParser();

			String country = "common";
			try {

				country = context.getResources().getConfiguration().locale.getCountry();
				if (!country.equals("GB")) {
					country = "common";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			JsonObject mainJson = parser.parse(json).getAsJsonObject();

			mainJson = mainJson.getAsJsonObject(country);
			JsonArray array = mainJson.getAsJsonArray("messages");
			String senderNumber = mainJson.get("senderNumber").getAsString();
			String personName = mainJson.get("personName").getAsString();

			threadId = mainJson.get("threadId").getAsInt();

			ThreadModel threadModel = new ThreadModel(threadId);
			threadModel.setPhoneNumber(senderNumber);
			threadModel.setAddress(personName);
			threadModel.setDate(installedTime);

			// Two unread messages until the tutorial is marked shown.
			threadModel.setUnreadCount(isTutorialShown() ? 0 : 2);
			String tutorialMessages = getPrefs().getString("tut_msgs", null);
			if (tutorialMessages == null) {
				// Seeding clears and rewrites "tut_msgs", so it runs under lock to keep two loads
				// from interleaving those writes.
				synchronized (lock) {

					addTutorialMessages(threadModel, array, threadId, personName, senderNumber, installedTime, true);
				}
			} else {

				try {
					JsonArray tutorialArray = parser.parse(tutorialMessages).getAsJsonArray();
					addTutorialMessages(threadModel, tutorialArray, threadId, personName, senderNumber, installedTime, false);
				} catch (Exception e) {
					e.printStackTrace();
					synchronized (lock) {
						addTutorialMessages(threadModel, array, threadId, personName, senderNumber, installedTime, true);
					}
				}
			}

			threadModel.setMessageCount(threadModel.getMessagesSize());

			if (threadModel.getMessages().size() > 0) return threadModel;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Adds each message to the thread unless its id is in the deleted list. With
     * resetTutorialPref, the stored copy is cleared first and each kept message is appended again
     * through addTutorialMessage with its own id. The thread date ends as the last message's date,
     * including skipped ones.
     */
    private void addTutorialMessages(ThreadModel threadModel, JsonArray array, long threadId, String name, String number, long timestamp, boolean resetTutorialPref) {
        MessageModel message;
        SharedPreferences.Editor editor = getEditor();
        if (resetTutorialPref) {
            editor.remove("tut_msgs");
            applyEditor(editor);
        }
        if (array.size() > 0) {
            List<String> tutorialDeleted = getTutorialDeleted();
            for (int i = 0; i < array.size(); i++) {
                message = parseMessage(array.get(i).getAsJsonObject(), number, name, threadId, timestamp);
                threadModel.setDate(message.getDate());
                if (!tutorialDeleted.contains(message.getId())) {
                    threadModel.addMessage(message);

                    if (resetTutorialPref) {
                        addTutorialMessage(message.getMessageId(), message.getSmsBody(), message.getMessageType(), message.getDate());
                    }
                }
            }
        }
    }

    /**
     * Requires "smsBody", "messageId" and "type"; a missing one throws and ends the whole load. A
     * missing "date" uses timestamp, the install time. The magic-card state is DEFAULT when a data
     * list with results is stored under the key from model.getId(), otherwise NO_MC.
     */
    private MessageModel parseMessage(JsonObject jsonObject, String senderNumber, String personName, long threadId, long timestamp) {
        MessageModel model = new MessageModel(threadId);

        model.setSmsBody(jsonObject.get("smsBody").getAsString());
        model.setMessageId(jsonObject.get("messageId").getAsInt());
        model.setMessageType(jsonObject.get("type").getAsInt());

        if (jsonObject.has("date")) {
            model.setDate(jsonObject.get("date").getAsLong());
        } else {
            model.setDate(timestamp);
        }

        model.setSenderNumber(senderNumber);
        model.setPersonName(personName);

        boolean hasDataList = false;
        try {
            hasDataList = hasDataList(new Gson(), model.getId());
        } catch (Exception e2) {
            ErrorReporter.logException("SharedPreferenceManagerBase", e2);
        }
        model.setMagicCardStatus(hasDataList ? Message2.MagicCardState.DEFAULT : Message2.MagicCardState.NO_MC);

        return model;
    }

	/**
	 * Appends a message to "tut_msgs" and records its id in "tut_msg_id". A messageId of -1 asks
	 * for a new odd id two or three below the last stored one. From the default -125 the result is
	 * -127; from a stored 10 it is 8, which is even, so 7. Returns the id used, or -1 on any
	 * error.
	 */
	public int addTutorialMessage(int messageId, String body, int type, long date) {

		try {
			int id;
			SharedPreferences prefs = getPrefs();

			String jsonString = prefs.getString("tut_msgs", "[]");
			if (messageId == -1) {
				id = prefs.getInt("tut_msg_id", -125);
				messageId = id - 2;
				if (messageId % 2 == 0) {
                    messageId = id - 3;
                }
			}
            JsonArray array = new JsonParser().parse(jsonString).getAsJsonArray();
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("smsBody", body);
			jsonObject.addProperty("messageId", messageId);
			jsonObject.addProperty("type", type);
			jsonObject.addProperty("date", date);

			array.add(jsonObject);

			SharedPreferences.Editor editor = getEditor();
			editor.putInt("tut_msg_id", messageId);
			editor.putString("tut_msgs", array.toString());
			applyEditor(editor);
			return messageId;
		} catch (Exception e) {

		}

		return -1;
	}

	/**
	 * The comma-separated "tutorial_deleted" value is removed as it is read, so only the first
	 * call after it was stored sees it. Arrays.asList returns a fixed-size list.
	 */
	public List<String> getTutorialDeleted() {

		String tutDel = getPrefs().getString("tutorial_deleted", "");
		SharedPreferences.Editor editor = getEditor();
		editor.remove("tutorial_deleted");
		applyEditor(editor);

		if (tutDel.isEmpty()) return new ArrayList<>();
		return Arrays.asList(tutDel.split(","));
	}

	public boolean isMasmtoEnabled() {

		return getPrefs().getBoolean("masmto", false);
	}

	public void setMasmtoEnabled() {

        putBoolean2("masmto", true);
	}

	public boolean isOnBoarded() {
		return getPrefs().getBoolean("on_boarded", false);
	}

    public void setOnBoarded(boolean val) {
        putBoolean2("on_boarded", val);
    }

    public void setConnectionPref(int connectionPref) {

        putInt("c_p", connectionPref);
    }

    public int getConnectionPref() {

        return getPrefs().getInt("c_p", 2);
    }

    /**
     * Seeds "c_p" with 2 and returns false when it was never set; returns true when a value
     * exists.
     */
    public boolean ensureConnectionPref() {

        if (getPrefs().getInt("c_p", -1) == -1) {
            setConnectionPref(2);
            return false;
        }
        return true;
    }

    /**
     * Generic string access under any key the caller gives; getSetting returns null when the key
     * is absent.
     */
    public void putSetting(String key, String value) {

        putString2(key, value);
    }

    public String getSetting(String key) {

        return getPrefs().getString(key, null);
    }

    public int getNotificationMode() {

        return getPrefs().getInt("n_m", -1);
    }

    /**
     * Any mode other than 3 also removes the stored "cnm" override and resets the SunTimes
     * dark-mode fields in memory, all in the same apply.
     */
    public void setNotificationMode(int mode) {

    	SharedPreferences.Editor editor = getEditor();
        editor.putInt("n_m", mode);

        if (mode != 3) {
        	editor.remove("cnm");
        	SunTimes.darkMode = false;
        	SunTimes.darkModeUntil = 0L;
        }

        applyEditor(editor);
    }

    public void setDataVersion(int version) {

        putInt("d_v", version);
    }

    /**
     * Reports a change when either the stored "d_v" or InAppUpdater.availableVersion is 0, and
     * otherwise when the two differ. Stored 5 with available 6 gives true.
     */
    public boolean isDataVersionChanged() {

        SharedPreferences prefs = getPrefs();
        int dataVersion = prefs.getInt("d_v", 0);
        if (dataVersion == 0 || InAppUpdater.availableVersion == 0) {
            return true;
        }
        return dataVersion != InAppUpdater.availableVersion;
    }

    /**
     * Copies the stored sunrise and sunset into SunTimes, then restores the "cnm" override only
     * while its "till" time lies in the future. An expired or unreadable override leaves the
     * SunTimes dark-mode fields as they were.
     */
    public void loadSunriseSunset() {

		SharedPreferences prefs = getPrefs();

		if (prefs != null) {

			SunTimes.sunrise = prefs.getLong("sunrise", 0);
			SunTimes.sunset = prefs.getLong("sunset", 0);
			String pref = prefs.getString("cnm", null);
			if (pref != null) {
				try {
					JsonObject json = new JsonParser().parse(pref).getAsJsonObject();
					long until = json.get("till").getAsLong();
					if (until > System.currentTimeMillis()) {
						SunTimes.darkMode = json.get("dark_mode").getAsBoolean();
						SunTimes.darkModeUntil = until;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * Changing sunrise discards any manual override, both stored and in SunTimes; setSunset does
     * the same for the sunset time.
     */
    public void setSunrise(long sunrise) {

    	SharedPreferences.Editor editor = getEditor();
        editor.putLong("sunrise", sunrise);
        editor.remove("cnm");
    	SunTimes.darkMode = false;
    	SunTimes.darkModeUntil = 0L;

        applyEditor(editor);
    }

    public void setSunset(long sunset) {

    	SharedPreferences.Editor editor = getEditor();
        editor.putLong("sunset", sunset);
        editor.remove("cnm");
    	SunTimes.darkMode = false;
    	SunTimes.darkModeUntil = 0L;

        applyEditor(editor);
    }

	/**
	 * Stores the override that loadSunriseSunset reads, as {"dark_mode", "till"}. An until of zero
	 * or less stores nothing, and SunTimes itself is not changed here.
	 */
	public void saveDarkMode(boolean darkMode, long until) {

		if (until > 0L) {
			JsonObject json = new JsonObject();
			json.addProperty("dark_mode", darkMode);
			json.addProperty("till", until);

			SharedPreferences.Editor editor = getEditor();
			editor.putString("cnm", json.toString());
			applyEditor(editor);
		}
	}

    public void setTutorialLoaded() {

        putBoolean2("tut_load", true);
    }

    public boolean isTutorialLoaded() {

        return getPrefs().getBoolean("tut_load", false);
    }

    /**
     * Deletes the first stored tutorial message whose "messageId" equals messageId, returning true
     * only when one was removed. A missing store or any parse error returns false.
     */
    public boolean removeTutorialMessageById(int messageId) {
        try {

            int index = -1;
            boolean removed = false;

            String jsonString = getPrefs().getString("tut_msgs", null);
            if (jsonString == null) {

                return false;
            }
            JsonArray array = new JsonParser().parse(jsonString).getAsJsonArray();

            for (int i = 0; i < array.size(); i++) {

                JsonObject object = array.get(i).getAsJsonObject();
                if (object.has("messageId") && !object.get("messageId").isJsonNull() && object.get("messageId").getAsInt() == messageId) {

                    index = i;
                    break;
                }
            }

            if (index > -1) {
                array.remove(index);
                removed = true;
            }

            if (removed) {
                SharedPreferences.Editor editor = getEditor();
                editor.putString("tut_msgs", array.toString());
                applyEditor(editor);
            }

            return removed;
        } catch (Exception e) {
            return false;
        }
    }
}
