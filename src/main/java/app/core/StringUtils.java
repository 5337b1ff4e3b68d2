package app.core;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.Editable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import app.messaging.SharedPreferenceManagerBase;

import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.entities.models.TopContact;
import com.prirara.chat.sms.domain.services.VerifyService;

import io.reactivex.Completable;
import io.reactivex.Notification;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * The general helper under its second name: everything in Utils, plus the members that only
 * StringUtils callers use.
 */
public class StringUtils extends Utils {
    private static final String TAG = "StringUtils";

    /**
     * While set, failed-send notices are not shown.
     */
    public static volatile boolean ready;

    /**
     * When this install was last updated, in milliseconds.
     */
    public static long lastUpdateTime = readLastUpdateTime();

    private StringUtils() {
    }

    private static long readLastUpdateTime() {
        Context context = AndroidApplicationBase.getAppContext();
        if (context == null) {
            return 0L;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    public static void logInfo(String tag, String message) {
        app.utils.Logger.logInfo(tag, message);
    }

    public static void logEvent(Context context, String event, JSONObject properties) {
        sendAnalyticsAsync(context, event, properties);
    }

    public static boolean hasKey(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull();
    }

    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEditableBlank(Editable text) {
        return text == null || text.toString().trim().isEmpty();
    }

    /**
     * Escapes the characters GLOB gives a meaning to, so the text matches itself.
     */
    public static String escapeMatchPattern(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '*' || c == '?' || c == '[') {
                out.append('[').append(c).append(']');
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    public static String replaceNonAscii(String text) {
        return text == null ? null : text.replaceAll("[^\\x00-\\x7F]", "");
    }

    /**
     * The key contacts are cached under for a number: the caller-ID match of its last digits, so
     * the ways of writing one number share a key.
     */
    public static String toLookupKey(String number) {
        return number == null ? null : PhoneNumberUtils.toCallerIDMinMatch(number);
    }

    /**
     * The contacts as light contacts; with colorIndex 0 or more, each takes that colour.
     */
    public static ArrayList<TopContact.LightContact> toLightContacts(List<ContactModel> contacts, int colorIndex) {
        ArrayList<TopContact.LightContact> lightContacts = new ArrayList<>();
        for (ContactModel contact : contacts) {
            ContactModel colored = contact;
            if (colorIndex >= 0) {
                colored = contact.copy();
                colored.setColorResId(contact.getColorResId(colorIndex));
            }
            lightContacts.add(TopContact.LightContact.fromContactModel(colored));
        }
        return lightContacts;
    }

    // ---- phone numbers and SIMs ----

    /**
     * The country calling code of an E.164 number, e.g. 44 for "+441234567890"; 0 when unknown.
     */
    public static int getCountryCode(String number) {
        try {
            return PhoneNumberUtil.getInstance().parse(number, "").getCountryCode();
        } catch (NumberParseException e) {
            return 0;
        }
    }

    /**
     * The regions of the SIMs in use and of the device locale, upper-case, each once.
     */
    public static ArrayList<String> getCountryCodes() {
        Set<String> codes = new HashSet<>(loadSubscriptionCountries(AndroidApplicationBase.getAppContext()));
        String locale = Locale.getDefault().getCountry();
        if (!isNullOrBlank(locale)) {
            codes.add(locale.toUpperCase(Locale.ROOT));
        }
        return new ArrayList<>(codes);
    }

    /**
     * The countries of the active SIMs.
     */
    public static List<String> loadSubscriptionCountries(Context context) {
        List<String> countries = new ArrayList<>();
        if (context == null || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return countries;
        }
        SubscriptionManager manager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        try {
            List<SubscriptionInfo> infos = manager != null ? manager.getActiveSubscriptionInfoList() : null;
            if (infos != null) {
                for (SubscriptionInfo info : infos) {
                    if (!isNullOrBlank(info.getCountryIso())) {
                        countries.add(info.getCountryIso().toUpperCase(Locale.ROOT));
                    }
                }
            }
        } catch (SecurityException e) {
            logError(TAG, e);
        }
        return countries;
    }

    /**
     * The number as written nationally in the region, or null when it is not a number there.
     */
    public static String parsePhoneNumber(String region, String number) {
        if (number == null) {
            return null;
        }
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber parsed = util.parse(number, region);
            if (!util.isValidNumberForRegion(parsed, region)) {
                return null;
            }
            return util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.NATIONAL).replaceAll("[^0-9]", "");
        } catch (NumberParseException e) {
            return null;
        }
    }

    public static String getOwnPhoneNumber(Context context) {
        return getPhoneNumber2(context);
    }

    public static SubscriptionInfo getSubscriptionInfo(Context context, int subscriptionId) {
        SubscriptionManager manager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        return manager.getActiveSubscriptionInfo(subscriptionId);
    }

    /**
     * Remembers the SIM chosen for sending.
     */
    public static void setDefaultSubscription(Context context, int subscriptionId) {
        SharedPreferenceManagerBase.getInstance(context).setPhoneOrValue("default_subscription_id", String.valueOf(subscriptionId));
    }

    /**
     * The numbers of the address book's contacts.
     */
    public static Set<String> loadKnownNumbers(Activity activity) {
        Set<String> numbers = new HashSet<>();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return numbers;
        }
        try (android.database.Cursor cursor = activity.getContentResolver().query(
                android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (number != null) {
                    numbers.add(normalizePhoneNumber(activity, number));
                }
            }
        }
        return numbers;
    }

    public static long getThreadIdForAddress(Context context, String address) {
        return Telephony.Threads.getOrCreateThreadId(context, address);
    }

    /**
     * The thread id of a sharing shortcut: its id is the thread id, as text or as a number.
     */
    public static long getThreadIdExtra(Intent intent) {
        Object value = intent.getExtras() != null ? intent.getExtras().get(Intent.EXTRA_SHORTCUT_ID) : null;
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value != null ? Long.parseLong(value.toString()) : -1L;
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /**
     * What went wrong for a failed send, with its code: carrier errors (httpStatus) and the
     * phone's own send errors read differently.
     */
    public static String getContactLabel(Context context, String carrierName, int errorCode, boolean sms, boolean httpStatus) {
        String carrier = isNullOrBlank(carrierName) ? context.getString(R.string.error_send_carrier_unknown) : carrierName;
        return context.getString(httpStatus ? R.string.error_send_carrier_code : R.string.error_send_code, carrier, errorCode);
    }

    public static String getCountLabel(Context context, String carrierName, int errorCode) {
        return getContactLabel(context, carrierName, errorCode, false, false);
    }

    // ---- permissions, language, the device ----

    public static boolean hasSmsPermissions(Context context) {
        return granted(context, Manifest.permission.READ_SMS) && granted(context, Manifest.permission.SEND_SMS)
                && granted(context, Manifest.permission.RECEIVE_SMS);
    }

    public static boolean hasRequiredPermissions(Context context) {
        return hasSmsPermissions(context) && granted(context, Manifest.permission.READ_CONTACTS);
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasLanguageOverride() {
        return hasLanguageOverrideSet();
    }

    /**
     * Applies the language chosen in settings, if any, to the context.
     */
    public static void applySavedLanguage(Context context) {
        if (context == null) {
            return;
        }
        String language = SharedPreferenceManagerBase.getInstance(context).getLanguageOrDefault();
        if (!isNullOrBlank(language) && !language.equals(context.getResources().getConfiguration().getLocales().get(0).getLanguage())) {
            updateLocale(context, new Locale(language));
        }
    }

    public static int getVersionCode() {
        Context context = AndroidApplicationBase.getAppContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return (int) (Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True for a version in the staged release the remote config names, or a later one.
     */
    public static boolean isVersionAtLeastThreshold() {
        RemoteConfig config = RemoteConfig.getConfigIfReady();
        return config != null && config.stagedRelease > 0 && getVersionCode() >= config.stagedRelease;
    }

    /**
     * The predicted-emoji feature, which needs the emoji model, is on.
     */
    public static boolean isModelFeatureEnabled() {
        return SharedPreferenceManagerBase.getInstance(AndroidApplicationBase.getAppContext()).isPEmojiEnabled();
    }

    public static boolean isPricelineRegion() {
        return usesPriceline();
    }

    /**
     * Running on MIUI, which needs its own onboarding for the background permissions.
     */
    public static boolean isMiuiVersionSupported() {
        return miuiVersionCode() >= 0;
    }

    private static File xiaomiDir(Context context) {
        return new File(context.getFilesDir(), "xiaomi");
    }

    /**
     * The marker that the MIUI onboarding was done.
     */
    public static boolean hasXiaomiDir(Context context) {
        return xiaomiDir(context).isDirectory();
    }

    public static void ensureXiaomiDir(Context context) {
        File dir = xiaomiDir(context);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * MIUI has its own screen for an app's extra permissions; other systems have none.
     */
    public static boolean hasPermissionEditor(Context context, String packageName) {
        return permissionEditorIntent(packageName).resolveActivity(context.getPackageManager()) != null;
    }

    public static void openPermissionEditor(Activity activity, String packageName, int requestCode) {
        Intent intent = permissionEditorIntent(packageName);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private static Intent permissionEditorIntent(String packageName) {
        return new Intent("miui.intent.action.APP_PERM_EDITOR")
                .setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
                .putExtra("extra_pkgname", packageName);
    }

    public static String getLauncherActivity(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return launch != null && launch.getComponent() != null ? launch.getComponent().getClassName() : null;
    }

    /** The theme's action bar height in pixels; 0 when the theme sets none. */
    public static int getActionBarHeight(Activity activity) {
        TypedArray array = activity.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        try {
            return array.getDimensionPixelSize(0, 0);
        } finally {
            array.recycle();
        }
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && editText != null) {
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Keeps the activity's first frame from drawing until ready returns true, so a splash screen
     * stays up meanwhile.
     */
    public static void waitForPreDraw(Activity activity, Callable<Boolean> ready) {
        View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                boolean isReady;
                try {
                    isReady = Boolean.TRUE.equals(ready.call());
                } catch (Exception e) {
                    isReady = true;
                }
                if (isReady) {
                    content.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return isReady;
            }
        });
    }

    /**
     * Starts checking the number of the SIM: with readPhoneState, after saving the line's own
     * number for the SIM; VerifyService asks the server with the number.
     */
    public static void startVerification(Activity activity, boolean readPhoneState) {
        if (readPhoneState) {
            String number = getRawPhoneNumber(activity);
            if (number != null) {
                SharedPreferenceManagerBase.getInstance(activity).setPhoneOrValue(getSimSerial(activity), number);
            }
        }
        verifyCdmaSim(activity, true);
        activity.startService(new Intent(activity, VerifyService.class).putExtra("phone", getPhoneNumber2(activity)));
    }

    // ---- notifications and threads ----

    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
        BadgeManager.refreshBadges(context.getApplicationContext());
    }

    public static void dismissReadThreadsArray(Context context, ThreadModel[] threads) {
        if (threads != null) {
            dismissReadThreads(context, java.util.Arrays.asList(threads));
        }
    }

    // ---- running work ----

    public static void executeAsync(Runnable task) {
        runOnMainOrSelf(task);
    }

    public static void runOnMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * Runs the task in the background and hands its result to consumer on the main thread.
     */
    public static <T> Disposable subscribeTask(Single<T> task, Consumer<T> consumer) {
        return task.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer::accept, error -> logError(TAG, error));
    }

    // ---- server protocol ----

    /**
     * The server's encryption key is not in the app, so a response cannot be decrypted: the
     * result is empty, which callers take as a failed decryption.
     */
    public static JsonObject decryptJsonObject(JsonObject response) {
        return new JsonObject();
    }

    /**
     * The request for the status pull: a copy of the stored keys.
     */
    public static JsonObject decodeResponseKeys(JsonObject keys) {
        return keys.deepCopy();
    }

    /**
     * The app's own hidden strings are not decoded (the project's rules forbid it): this always
     * refuses.
     */
    public static String decrypt(String encrypted, String key) {
        return decryptString(encrypted, key);
    }

    // ---- files ----

    public static void copyStreamToFile(InputStream in, File file) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        }
    }

    public static String readUriToString(Context context, String uri) {
        byte[] bytes = readUriBytes(context, uri);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    // files/install/install, as the storage screen writes it back after clearing the app's data.
    private static File installFile(Context context) {
        return new File(new File(context.getFilesDir(), "install"), "install");
    }

    /**
     * Writes the install marker with the time it was written.
     */
    public static void writeInstallFile(Context context) {
        installFile(context).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(installFile(context))) {
            out.write(String.valueOf(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            logError(TAG, e);
        }
    }

    /**
     * The install marker's text, or null without one.
     */
    public static String readInstallFile(Context context) {
        File file = installFile(context);
        return file.exists() ? readUriToString(context, file.getAbsolutePath()) : null;
    }

    private static File filesSubdir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getThumbnailsFile(Context context, String url) {
        return new File(filesSubdir(context, "thumbnails"), md5(url) + ".jpg");
    }

    public static File getPreviewThumbnailsFile(Context context, String name) {
        return new File(filesSubdir(context, "preview_thumbnails"), md5(name) + ".jpg");
    }

    /**
     * Where the wallpaper drawn from a built-in resource is kept.
     */
    public static File getWallpaperFile(Context context, int resource) {
        return getWallpapersFile(context, "wallpaper_" + resource + ".jpg");
    }

    /**
     * The MIME type of the content, read now; its value is null when it cannot be read.
     */
    public static Notification<String> getMimeTypeResult(Context context, String uri) {
        try {
            return Notification.createOnNext(resolveMimeType(context, uri));
        } catch (Exception e) {
            return Notification.createOnError(e);
        }
    }

    public static MediaInfo getMediaInfo(Context context, String uri) {
        return new MediaInfo(resolveMimeType(context, uri));
    }

    public static final class MediaInfo {
        private final String mimeType;

        MediaInfo(String mimeType) {
            this.mimeType = mimeType;
        }

        public String getMimeType() {
            return mimeType;
        }
    }
}
