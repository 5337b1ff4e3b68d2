/*
 * Stores settings and diagnostic logs in one private SharedPreferences file behind a singleton.
 * getInstance creates that singleton and records the application context, and getPreferences and
 * getEditor read their objects through it, so getInstance must run before any instance method.
 * Logs are kept in two forms: appendCappedLog stores a JSON array trimmed to a maximum number of
 * entries, while appendToLog and the other text appenders join entries with newlines and pass the
 * result through ColorUtils.truncateLog with a limit. Draft entries are written on a background
 * HandlerThread, and scheduleKeyedTask delays them by 500 ms for each key.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MChatPreferences {

    /**
     * Used only by appendLongLogV as the entry cap of its capped log.
     */
    private static final int SAVED_COMPANY_LIMIT = 50;
    private static final int SHORT_LOG_LIMIT = 5;
    private static final int NOTIF_LOG_LIMIT = 15;
    private static final int LOG_LIMIT = 10;

    /**
     * Maps an integer key to the last task scheduled for it, so that a newer call with the same
     * key can cancel the older task while it is still pending.
     */
    private static final HashMap pendingRunnables = new HashMap();
    /**
     * Set from the first getInstance call and used by getPreferences when the instance has no
     * preferences object.
     */
    private static Context appContext;
    private static MChatPreferences instance;
    private static HandlerThread backgroundThread;
    private static Handler backgroundHandler;
    private static Looper looper;
    private static Handler mainHandler;
    private SharedPreferences prefs;
    /**
     * A single Editor shared by every write; each put is followed by ColorUtils.applyEditor.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * On the first call, initHandler(0) stores the main looper and calls itself with 1; the looper
     * is then set, so a Handler is created on it. Later calls return that cached handler.
     */
    private static Handler getMainHandler() {
        int i = 0;
        return initHandler(i);
    }

    private static Handler initHandler(int i) {
        if (looper == null) {
            if (i == 0) {
                looper = Looper.getMainLooper();
                return initHandler(1);
            } else {
                mainHandler = new Handler();
            }
        }
        if (mainHandler == null) {
            mainHandler = new Handler(looper);
        }
        return mainHandler;
    }

    /**
     * The instance opens the preferences file through the application context rather than the
     * given one, and once created it is returned for every later call.
     */
    public static MChatPreferences getInstance(Context context) {
        ColorUtils.ensureInitialized();
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (instance == null) {
            synchronized(MChatPreferences.class) {
                instance = new MChatPreferences();
                instance.prefs = context.getApplicationContext().getSharedPreferences("MC_Utils_Pref",
                        Context.MODE_PRIVATE);
                instance.prefsEditor = instance.prefs.edit();
            }
        }
        return instance;
    }

    /**
     * Any Exception raised while storing is logged rather than thrown, so recording an error does
     * not throw an Exception back to the caller.
     */
    public static void recordException(Context context, Throwable throwable) {
        try {
            final MChatPreferences prefs = getInstance(context);
            prefs.storeError(throwable);
        } catch (Exception ex) {
            if (ex.getLocalizedMessage() != null) {
                Logger.logInfo("MChatSharedPreference", ex.getLocalizedMessage());
            }
        }
    }


    public static void recordMessage(Context context, String msg) {
        try {
            final MChatPreferences prefs = getInstance(context);
            prefs.storeWarning(msg);
        } catch (Exception ex) {
            if (ex.getLocalizedMessage() != null) {
                Logger.logInfo("MChatSharedPreference", ex.getLocalizedMessage());
            }
        }
    }

    /**
     * The full stack trace text is stored as a single entry in the "notif_e" log, which is capped
     * at 50 entries by a literal instead of one of the constants.
     */
    private void storeError(Throwable e) throws IOException {
        StringWriter errors = new StringWriter();
        PrintWriter pw = new PrintWriter(errors);
        e.printStackTrace(pw);
        String stackTrace = errors.toString();
        appendCappedLog("notif_e", 50, stackTrace);
        errors.close();
        pw.close();
    }

    private void storeWarning(String msg) {
        appendCappedLog("notif_w", NOTIF_LOG_LIMIT, msg);
    }

    /**
     * Requires the instance to exist. If it has no preferences object, the file is opened again
     * through the stored context, and the result is null when that context is missing too.
     */
    protected static SharedPreferences getPreferences() {
        ColorUtils.ensureInitialized();
        SharedPreferences pref = instance.prefs;
        if (pref == null) {
            if (appContext != null) {
                pref = appContext.getSharedPreferences("MC_Utils_Pref",
                        Context.MODE_PRIVATE);
            }
        }
        return pref;
    }

    private void putIntValue(String key, int value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key, value);
        ColorUtils.applyEditor(editor);
    }

    /**
     * If the stored text does not parse as a JSON array, it is kept as the first entry of a new
     * array. The array is trimmed from the front to maxSize minus one before the new entry is
     * appended, so the result holds at most maxSize entries: with a cap of 5 and 7 stored entries,
     * three oldest go, leaving 4, and the new one makes 5.
     */
    private void appendCappedLog(String name, int maxSize, String msg) {
        String savedFilterBlob = getPreferences().getString(name, "");

        JSONArray savedArray = new JSONArray();
        try {
            savedArray = new JSONArray(savedFilterBlob);
        } catch (Exception ex) {
            savedArray.put(savedFilterBlob);
        }
        try {
            if (savedArray.length() >= maxSize) {
                // The condition is the same as length >= maxSize, so removal stops once there is
                // room for exactly one more entry.
                while ((savedArray.length() - maxSize) >= 0) {
                    savedArray.remove(0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        savedArray.put(msg);

        try {
            // Stored pretty-printed with an indent of 1; if that formatting fails, the compact
            // form is written instead.
            putStringValue(name, savedArray.toString(1));
        } catch (JSONException e) {
            putStringValue(name, savedArray.toString());
        }
    }

    private void putStringValue(String key, String data) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, data);
        ColorUtils.applyEditor(editor);
    }

    /**
     * Logs the text, then appends it with a timestamp to the stored log; any failure is only
     * printed.
     */
    private static void saveDraft(String str, Context context) {
        Logger.logInfo("DRAFT", str);
        try {
            final MChatPreferences prefs = getInstance(context);
            prefs.appendTimestampedLog(str);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The trampoline scheduler runs the action on the calling thread, so when queueDraft calls
     * this, the write happens right away on the background thread.
     */
    private static void saveDraftAsync(String str, Context context) {
        Completable.fromAction(() -> saveDraft(str, context))
                .subscribeOn(Schedulers.trampoline())
                .subscribe();
    }

    private static void saveDraftLater(Context context, String str) {
        queueDraft(context, str);
    }

    /**
     * Creates and starts a HandlerThread when first called and binds a Handler to its looper;
     * getLooper waits until that thread has prepared it. If no looper can be had, it falls back to
     * the calling thread's looper and then to a default Handler. If no handler could be made, the
     * task runs on the RxJava io scheduler instead. A null runnable is ignored, and once made, the
     * handler is reused for all later tasks.
     */
    protected static void runInBackground(Runnable runnable) {
        if (runnable != null) {
            if (backgroundHandler == null) {
                if (backgroundThread == null) {
                    backgroundThread = new HandlerThread("backgroundThread");
                    if (backgroundThread.getState() != Thread.State.TERMINATED) {
                        try {
                            if (!backgroundThread.isAlive()) {
                                backgroundThread.start();
                            }
                        } catch (Exception ex) {
                            // ignore
                        }
                    }
                }
                Looper backgroundLooper = null;
                try {
                    backgroundLooper = backgroundThread.getLooper();
                } catch (Exception ex) {
                    // ignore
                }
                if (backgroundLooper == null) {
                    try {
                        backgroundLooper = Looper.myLooper();
                    } catch (Exception ex) {
                        // ignore
                    }
                }
                if (backgroundLooper != null) {
                    backgroundHandler = new Handler(backgroundLooper);
                } else {
                    try {
                        backgroundHandler = new Handler();
                    } catch (Exception ex) {
                        // ignore
                    }
                }
            }
            if (backgroundHandler != null) {
                backgroundHandler.post(runnable);
                return;
            }
            Completable.fromRunnable(runnable)
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }
    }

    /**
     * Moves the timestamped draft write off the calling thread through the shared background
     * handler.
     */
    public static void queueDraft(Context context, String str) {
        MChatPreferences.runInBackground(() -> saveDraftAsync(str, context));
    }

    /**
     * Delays writes for each key: a pending task for the same key is removed before the new one is
     * posted 500 ms later on the main thread. Example: calls at 0 ms and 300 ms with key 7 cancel
     * the first task, and only the second runs, at about 800 ms. It then passes the write to the
     * background thread.
     */
    public static void scheduleKeyedTask(int key, Context context, String str) {
        final HashMap exelutors = pendingRunnables;
        final Runnable existing = (Runnable) exelutors.get(Integer.valueOf(key));
        if (existing != null) {
            getMainHandler().removeCallbacks(existing);
        }
        final Runnable task = () -> saveDraftLater(context, str);
        exelutors.put(key, task);
        getMainHandler().postDelayed(task, 500);
    }

    /**
     * Adds one entry to a capped log of SHORT_LOG_LIMIT (5) entries.
     */
    public void logSystemTime(long takenTime) {
        String str = "System time: " + System.currentTimeMillis() + "" + takenTime;
        appendCappedLog("", SHORT_LOG_LIMIT, str);
    }

    public void setCodeRecord(String str) {
        putStringValue("code_rec", str);
    }

    public void saveTextB(String str) {
        putStringValue("", str);
    }

    public void saveTextC(String str) {
        putStringValue("", str);
    }

    /**
     * Requires the instance to exist; it uses the shared editor and only creates a new one from
     * getPreferences when that editor is null.
     */
    protected SharedPreferences.Editor getEditor() {
        ColorUtils.ensureInitialized();
        SharedPreferences.Editor editor = instance.prefsEditor;
        if (editor != null) {
            return editor;
        }
        return getPreferences().edit();
    }

    public void saveTextD(String str) {
        putStringValue("", str);
    }

    public String readTextE() {
        return getPreferences().getString("", "");
    }

    public void saveTextE(String str) {
        putStringValue("", str);
    }

    public String readTextF() {
        return getPreferences().getString("", "");
    }

    public void saveTextF(String str) {
        putStringValue("", str);
    }

    public void saveTextG(String str) {
        putStringValue("", str);
    }

    public String readTextH() {
        return getPreferences().getString("", "");
    }

    public void saveTextH(String str) {
        putStringValue("", str);
    }

    public String getCodeRecord() {
        return getPreferences().getString("code_rec", "");
    }

    public void saveTextI(String str) {
        putStringValue("", str);
    }

    public String readNullableJ() {
        return getPreferences().getString("", null);
    }

    public void saveTextJ(String str) {
        putStringValue("", str);
    }

    public String readTextK() {
        return getPreferences().getString("", "");
    }

    public void saveTextK(String str) {
        putStringValue("", str);
    }

    public String readNullableL() {
        return getPreferences().getString("", null);
    }

    public void saveTextL(String str) {
        putStringValue("", str);
    }

    public String readNullableM() {
        return getPreferences().getString("", null);
    }

    public void saveTextM(String str) {
        putStringValue("", str);
    }

    public String readNullableN() {
        return getPreferences().getString("", null);
    }

    public void saveTextN(String str) {
        putStringValue("", str);
    }

    public String readNullableO() {
        return getPreferences().getString("", null);
    }

    /**
     * Updates the in-memory count held by RetryLogManager as well as the stored value, so
     * getRetryCount returns the new number without reloading it.
     */
    public void setRecordedIndex(int i) {
        RetryLogManager.getInstance().setRetryCount(i);
        putIntValue("", i);
    }

    public String readNullableP() {
        return getPreferences().getString("", null);
    }

    /**
     * Keeps only the latest non-empty message, overwriting the one before; exceptions without a
     * message leave the stored value unchanged.
     */
    public void saveSortError(Exception exc) {
        if (!TextUtils.isEmpty(exc.getLocalizedMessage())) {
            putStringValue("sort_e", exc.getLocalizedMessage());
        }
    }

    public String readNullableQ() {
        return getPreferences().getString("", null);
    }

    /**
     * Appends the text only while readTextC returns an empty or null value.
     */
    public void saveIfEmpty(String str) {
        if (TextUtils.isEmpty(readTextC())) {
            appendShortLogS(str);
        }
    }

    public String readNullableR() {
        return getPreferences().getString("", null);
    }

    public void saveThrowableMessageR(Throwable th) {
        if (!TextUtils.isEmpty(th.getLocalizedMessage())) {
            putStringValue("", th.getLocalizedMessage());
        }
    }

    public String readNullableS() {
        return getPreferences().getString("", null);
    }

    public void saveThrowableMessageS(Throwable th) {
        if (!TextUtils.isEmpty(th.getLocalizedMessage())) {
            putStringValue("", th.getLocalizedMessage());
        }
    }

    public String readInfoT() {
        return getPreferences().getString("", "No info");
    }

    public String readTextU() {
        return getPreferences().getString("", "");
    }


    public String readNullableV() {
        return getPreferences().getString("", null);
    }

    public String readTextW() {
        return getPreferences().getString("", "");
    }

    public String readNullableX() {
        return getPreferences().getString("", null);
    }

    public String readNullableY() {
        return getPreferences().getString("", null);
    }

    public String readNullableZ() {
        return getPreferences().getString("", null);
    }

    public String readNullableA() {
        return getPreferences().getString("", null);
    }


    public String readNullableB() {
        return getPreferences().getString("", null);
    }


    public String readTextC() {
        return getPreferences().getString("", "");
    }

    /**
     * -1 means no value is stored yet. The default is computed once and saved: 1 when the device
     * language is English and ColorUtils.isSupportedCountry accepts the country, otherwise 0.
     * Example: a French device stores 0, and later calls return the stored value.
     */
    public int getLanguageSetting() {
        int code = getPreferences().getInt("", -1);
        if (code == -1) {
            if (Locale.ENGLISH.getLanguage().equals(Locale.getDefault().getLanguage()) &&
                    ColorUtils.isSupportedCountry(Locale.getDefault().getCountry())) {
                code = 1;
            } else {
                code = 0;
            }
            putIntValue("", code);
        }
        return code;
    }

    public String readRecentErrors() {
        return getPreferences().getString("l_rec_err_m", null);
    }

    /**
     * Builds a new array with the entry first, followed by earlier entries for other threadIds, so
     * each thread appears once and at most 5 entries are stored. Example: saved t1..t5 with a new
     * entry for t2 gives t2, t1, t3, t4, t5. If the saved text does not parse, only the new entry
     * is kept.
     */
    public void addRecentThreadMessage(JSONObject entry) {
        final String savedBlob = getPreferences().getString("", "");
        JSONArray savedArray = new JSONArray();
        try {
            savedArray = new JSONArray(savedBlob);
        } catch (Exception ex) {
            if (ex.getStackTrace() != null) {
                Logger.logInfo("MChatSharedPreference", ex.getLocalizedMessage());
            }
        }
        int count = 1;
        final JSONArray array = new JSONArray();
        array.put(entry);

        try {
            for (int i = 0; i < savedArray.length(); i++) {
                JSONObject prevMsg = savedArray.getJSONObject(i);
                if (prevMsg.getLong("threadId") != entry.getLong("threadId")) {
                    array.put(prevMsg);
                    count++;
                }
                // The count is checked after every saved entry, skipped ones included, and counts
                // the new entry as 1, so the loop stops once four earlier entries have been added.
                if (count >= 5) {
                    break;
                }
            }
        } catch (Exception ex) {
            if (ex.getStackTrace() != null) {
                Logger.logInfo("MChatSharedPreference", ex.getLocalizedMessage());
            }
        }
        try {
            putStringValue("", array.toString(1));
        } catch (JSONException e) {
            // If pretty-printing fails, the previous array is written back, so the new entry is
            // lost.
            putStringValue("", savedArray.toString());
        }
    }

    public int getRecErrCount() {
        return getPreferences().getInt("rec_err_cnt", 0);
    }

    /**
     * Prefixes the entry with the local date and time in 12-hour form with AM/PM, joins it after
     * the earlier text with a newline, and passes 200 as the limit to truncateLog.
     */
    public void appendTimestampedLog(String str) {
        String stamp = DateFormat.format("yyyy-MM-dd hh:mm:ss a: ", new Date()).toString();
        str = stamp + str;
        String archivedEntries = readNullableJ();
        str = archivedEntries + "\n" + str;
        str = ColorUtils.truncateLog(100 * 2, str);
        putStringValue("", str);
    }


    public String readTextG() {
        return getPreferences().getString("", "");
    }

    public void appendLogH(String str) {
        String archivedEntries = readNullableM();
        str = archivedEntries + "\n" + str;
        str = ColorUtils.truncateLog(SHORT_LOG_LIMIT, str);
        putStringValue("", str);
    }

    public String readTextHh() {
        return getPreferences().getString("", "");
    }

    public void appendLogI(String str) {
        String archivedEntries = readNullableN();
        str = archivedEntries + "\n" + str;
        str = ColorUtils.truncateLog(SHORT_LOG_LIMIT, str);
        putStringValue("", str);
    }

    public String getDeleteThreadIds() {
        return getPreferences().getString("n_del_tids_l", "");
    }

    public void saveTextJj(String str) {
        putStringValue("", str);
    }

    public String getNotifErrors() {
        return getPreferences().getString("notif_e", "");
    }

    public void appendLogK(String str) {
        String archivedEntries = readNullableQ();
        str = archivedEntries + "\n" + str;
        str = ColorUtils.truncateLog(SHORT_LOG_LIMIT, str);
        putStringValue("", str);
    }

    public String getNotifWarnings() {
        return getPreferences().getString("notif_w", "");
    }

    public void appendLogL(String str) {
        String archivedEntries = readNullableS();
        str = archivedEntries + "\n" + str;
        str = ColorUtils.truncateLog(SHORT_LOG_LIMIT, str);
        putStringValue("", str);
    }

    public String getPendingMessages() {
        return getPreferences().getString("p_msg_d", "");
    }

    public void appendShortLogM(String str) {
        appendCappedLog("", SHORT_LOG_LIMIT, str);
    }

    public String getPerfWarnings() {
        return getPreferences().getString("perf_w", "");
    }

    public void appendLogN(String str) {
        String archivedEntries = readNullableV();
        str = archivedEntries + "\n" + str;
        str = ColorUtils.truncateLog(SHORT_LOG_LIMIT, str);
        putStringValue("", str);
    }

    public void appendLongLogO(String str) {
        appendCappedLog("", LOG_LIMIT, str);
    }

    public String getSimDisplayErrors() {
        return getPreferences().getString("sim_d_e", "");
    }

    public void appendShortLogP(String str) {
        appendCappedLog("", SHORT_LOG_LIMIT, str);
    }

    public String getSortErrors() {
        return getPreferences().getString("sort_e", "");
    }

    public void appendLogQ(String str) {
        String archivedEntries = readNullableA();
        str = archivedEntries + "\n" + str;
        str = ColorUtils.truncateLog(SHORT_LOG_LIMIT, str);
        putStringValue("", str);
    }

    public String readTextQ() {
        return getPreferences().getString("", "");
    }

    public void appendLogR(String str) {
        String archivedEntries = readNullableB();
        str = archivedEntries + "\n" + str;
        str = ColorUtils.truncateLog(SHORT_LOG_LIMIT, str);
        putStringValue("", str);
    }

    public String readTextR() {
        return getPreferences().getString("", "");
    }

    public void appendShortLogS(String str) {
        appendCappedLog("", SHORT_LOG_LIMIT, str);
    }

    /**
     * The counter rises by one on every call and has no cap, while the message text is joined into
     * its own log limited through truncateLog with a limit of 5.
     */
    public void recordRecErr(String str) {
        int errCount = getPreferences().getInt("rec_err_cnt", 0);
        errCount += 1;
        putIntValue("rec_err_cnt", errCount);
        String archivedEntries = readRecentErrors();
        str = archivedEntries + "\n" + str;
        str = ColorUtils.truncateLog(SHORT_LOG_LIMIT, str);
        putStringValue("l_rec_err_m", str);
    }

    public void appendLongLogV(String str) {
        appendCappedLog("", SAVED_COMPANY_LIMIT, str);
    }

    public void appendShortLogW(String str) {
        appendCappedLog("", SHORT_LOG_LIMIT, str);
    }

    /**
     * All ids of the set are joined into a single entry, in the set's iteration order, of a capped
     * log that keeps 5 entries.
     */
    public void saveDeleteThreadIds(Set<Long> deleteThreadIds) {
        StringBuilder deleted = new StringBuilder();
        for (long id : deleteThreadIds) {
            deleted.append(id).append("");
        }
        appendCappedLog("n_del_tids_l", SHORT_LOG_LIMIT, deleted.toString());
    }

    /**
     * Shares the "p_msg_d" log with recordPendingSent; each entry begins with a newline, so no
     * separator is added when they are joined.
     */
    public void recordThreadException(long threadId, Exception ex) {
        String archivedEntries = getPendingMessages();
        String str = "\nthreadId: " + threadId + " exception: " + ex.getLocalizedMessage();
        str = archivedEntries + str;
        str = ColorUtils.truncateLog(SHORT_LOG_LIMIT, str);
        putStringValue("p_msg_d", str);
    }

    public void recordPendingSent(long threadId) {
        String archivedEntries = getPendingMessages();
        String str = "\npending message sent, threadId: " + threadId;
        str = archivedEntries + str;
        str = ColorUtils.truncateLog(SHORT_LOG_LIMIT, str);
        putStringValue("p_msg_d", str);
    }

    // ---- the logs the diagnostics report reads, one key each ----

    private String readLog(String key) {
        return getPreferences().getString(key, "");
    }

    /**
     * An empty log stores the text alone; otherwise the text is added after a newline, and the
     * result goes through truncateLog with maxLines.
     */
    private void appendToLog(String key, int maxLines, String str) {
        String log = readLog(key);
        putStringValue(key, ColorUtils.truncateLog(maxLines, log.isEmpty() ? str : log + "\n" + str));
    }

    /** The drafts' trace, written from any thread. */
    public static void appendLog(Context context, String str) {
        // Static, and runs through runInBackground, so getInstance and the write both happen on
        // the background thread; the log is limited to 100.
        runInBackground(() -> getInstance(context).appendToLog("draft_l", 100, str));
    }

    public String getDraftLogs() {
        return readLog("draft_l");
    }

    /** Steps of the notification manager. */
    public void appendLog(String str) {
        // appendLog, appendLongLog and saveText all write this key with the same limit, so their
        // entries interleave in the one log that getNotificationManagerLogs returns.
        appendToLog("notif_mgr_l", LOG_LIMIT * 2, str);
    }

    /** The state of a notification as it was posted. */
    public void appendLongLog(String str) {
        appendToLog("notif_mgr_l", LOG_LIMIT * 2, str);
    }

    /** The notification state on Android versions before 8. */
    public void saveText(String str) {
        appendToLog("notif_mgr_l", LOG_LIMIT * 2, str);
    }

    public String getNotificationManagerLogs() {
        return readLog("notif_mgr_l");
    }

    public void addLog(String str) {
        appendToLog("img_cmp_l", LOG_LIMIT, str);
    }

    /** Sets the image compression log; "" clears it. */
    public void setLog(String str) {
        // Replaces the whole log rather than appending to it.
        putStringValue("img_cmp_l", str);
    }

    public String getImageCompressionLogs() {
        return readLog("img_cmp_l");
    }

    public String getVideoCompressionLogs() {
        // Reads through readTextR rather than a key of its own.
        return readTextR();
    }

    public void appendDebugLog(String str) {
        appendToLog("mms_sent_l", LOG_LIMIT, str);
    }

    /** Sets the MMS sent log; "" clears it. */
    public void saveDebugLog(String str) {
        putStringValue("mms_sent_l", str);
    }

    public String getMmsCarrierSentLogs() {
        return readLog("mms_sent_l");
    }

    public void appendRetryLog(String str) {
        appendToLog("mms_retry_l", LOG_LIMIT, str);
    }

    public String getMmsRetryLog() {
        return readLog("mms_retry_l");
    }

    /**
     * Keeps only the latest failure, replacing the one before.
     */
    public void saveFailureLog(String str) {
        putStringValue("mms_err", str);
    }

    public String getLastMmsError() {
        return readLog("mms_err");
    }

    public void saveDeletedUri(String str) {
        appendToLog("del_tmp_id", SHORT_LOG_LIMIT, str);
    }

    public String getDeletedWithTempId() {
        return readLog("del_tmp_id");
    }

    /** The last trace of the SMS receiver. */
    public void setDebugLog(String str) {
        // Replaces the stored trace on every call.
        putStringValue("sms_rcv_l", str);
    }

    public String getSmsReceiverLog() {
        return readLog("sms_rcv_l");
    }

    /**
     * Reads the key that recordRecErr writes; it returns null when nothing was stored, unlike the
     * readLog getters, which return "".
     */
    public String getRecentErrors() {
        return readRecentErrors();
    }

    /**
     * Like every readLog getter, this returns "" when the key has never been written.
     */
    public String getLastSmsError() {
        return readLog("sms_err");
    }

    public String getLastMmsCompleted() {
        return readLog("mms_done");
    }

    public String getLastGroupMmsCompleted() {
        return readLog("grp_mms_done");
    }

    public String getMmsDownloadError() {
        return readLog("mms_dl_err");
    }

    public String getLastMmsSendingLog() {
        return readLog("mms_sending_l");
    }

    public String getLastMmsSendSuccessLog() {
        return readLog("mms_sent_ok_l");
    }

    public String getInternalLogs() {
        return readLog("internal_l");
    }

    public String getLatestAppVersions() {
        return readLog("app_versions");
    }

    public String getMmsDeliveredLogs() {
        return readLog("mms_dlv_l");
    }

    public String getTransactionLogs() {
        return readLog("transaction_l");
    }

    public String getSmsCarrierSentLogs() {
        return readLog("sms_sent_l");
    }

    public String getSmsContactSentLogs() {
        return readLog("sms_dlv_l");
    }

    public String getInfoThreadRepositoryLogs() {
        return readLog("threads_l");
    }

    public String getRingtoneStatusLog() {
        return readLog("ringtone_l");
    }

    public String getFaultyThreads() {
        return readLog("faulty_threads");
    }

    public String getFetchingMessagesException() {
        return readLog("fetch_msg_e");
    }

    public String getFetchingThreadsException() {
        return readLog("fetch_threads_e");
    }

    public String getWrongTimes() {
        return readLog("wrong_times");
    }
}
