package app.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ClipDescription;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.format.DateFormat;
import android.util.Patterns;

import app.core.AppConstants;
import app.core.DataInitializer;
import app.core.DisplayUtils;
import app.core.StringUtils;
import app.core.Utils;
import app.messaging.SharedPreferenceManagerBase;

import com.prirara.chat.sms.AndroidApplicationBase;

import core.MmsConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Colour arithmetic for themes and bubbles, plus the small device, link, log and preference
 * helpers the screens share.
 */
public abstract class ColorUtils {
    private static final String TAG = "ColorUtils";

    /**
     * Countries that write the time of day with AM and PM.
     */
    private static final Set<String> TWELVE_HOUR_COUNTRIES = new HashSet<>(Arrays.asList(
            "US", "CA", "AU", "NZ", "IN", "PH", "PK", "BD", "EG", "SA", "MY", "IE", "CO", "MX"));

    private static final String UNMATCHED_PREFS = "sim_lookup";
    private static final String UNMATCHED_KEY = "unmatched_ids";

    // ---- colours ----

    public static boolean isLight(int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color | 0xFF000000) > 0.5;
    }

    public static boolean isLightColor(int color) {
        return isLight(color);
    }

    public static boolean isDark(int color) {
        return !isLight(color);
    }

    public static boolean isDarkColor(int color) {
        return isDark(color);
    }

    public static boolean isColorDark(int color) {
        return isDark(color);
    }

    /**
     * Perceived brightness (0 to 255) above the threshold.
     */
    public static boolean isColorBright(int color, int threshold) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Math.sqrt(0.299 * r * r + 0.587 * g * g + 0.114 * b * b) > threshold;
    }

    public static int blend(int first, int second) {
        return androidx.core.graphics.ColorUtils.blendARGB(first, second, 0.5f);
    }

    /**
     * Mixes amount/255 of the second colour into the first.
     */
    public static int blendColors(int color, int other, double amount) {
        return androidx.core.graphics.ColorUtils.blendARGB(color, other, (float) Math.max(0, Math.min(1, amount / 255.0)));
    }

    public static int lighten(int color) {
        return shiftLightness(color, 0.2f);
    }

    public static int darken(int color) {
        return shiftLightness(color, -0.2f);
    }

    private static int shiftLightness(int color, float by) {
        float[] hsl = new float[3];
        androidx.core.graphics.ColorUtils.colorToHSL(color, hsl);
        hsl[2] = Math.max(0f, Math.min(1f, hsl[2] + by));
        return androidx.core.graphics.ColorUtils.setAlphaComponent(androidx.core.graphics.ColorUtils.HSLToColor(hsl), Color.alpha(color));
    }

    /**
     * Distance of the two colours in RGB space (0 to about 441).
     */
    private static double distance(int first, int second) {
        int dr = Color.red(first) - Color.red(second);
        int dg = Color.green(first) - Color.green(second);
        int db = Color.blue(first) - Color.blue(second);
        return Math.sqrt(dr * dr + dg * dg + db * db);
    }

    public static boolean isSimilarColor(int first, int second, double threshold) {
        return distance(first, second) < threshold;
    }

    public static boolean hasLowContrast(int reference, int color, double threshold) {
        return isSimilarColor(reference, color, threshold);
    }

    /**
     * The colour made lighter by amount percent when reference is dark, darker when it is light.
     */
    public static int shiftColor(int color, int reference, double amount) {
        return shiftLightness(color, (float) (isDark(reference) ? amount / 100.0 : -amount / 100.0));
    }

    public static int adjustBrightness(int color, int reference, double amount) {
        return shiftColor(color, reference, amount);
    }

    /**
     * A colour readable on the background: the colour itself when their contrast is at least 3,
     * else black or white, whichever reads better.
     */
    public static int getContrastColor(int color, int background) {
        int opaqueBackground = background | 0xFF000000;
        if (androidx.core.graphics.ColorUtils.calculateContrast(color | 0xFF000000, opaqueBackground) >= 3.0) {
            return color;
        }
        return isLight(opaqueBackground) ? Color.BLACK : Color.WHITE;
    }

    public static int pickReadableColor(int color, int background) {
        return getContrastColor(color, background);
    }

    /**
     * The colour moved away from the background until it stands out on it.
     */
    public static int ensureContrast(int color, int background) {
        int adjusted = color;
        int opaqueBackground = background | 0xFF000000;
        for (int i = 0; i < 5 && androidx.core.graphics.ColorUtils.calculateContrast(adjusted | 0xFF000000, opaqueBackground) < 3.0; i++) {
            adjusted = isLight(opaqueBackground) ? darken(adjusted) : lighten(adjusted);
        }
        return adjusted;
    }

    public static int adjustToBackground(int color, int background) {
        return ensureContrast(color, background);
    }

    /**
     * The colour tinted towards the theme chosen at position.
     */
    public static int adjustToTheme(int color, int position) {
        Context context = AndroidApplicationBase.getAppContext();
        if (context == null || position < 0 || position >= AppConstants.colorResIds.length) {
            return color;
        }
        int themeColor = androidx.core.content.ContextCompat.getColor(context, AppConstants.colorResIds[position]);
        return androidx.core.graphics.ColorUtils.blendARGB(color, themeColor, 0.3f);
    }

    public static int normalizeColor(int color) {
        return color | 0xFF000000;
    }

    /**
     * A theme level other than 0 asks for animated dialogs.
     */
    public static boolean isAnimationLevel(int level) {
        return level != 0;
    }

    // ---- pending intents ----

    /**
     * For notification actions: mutable on Android 12 and later, so a reply can be filled in.
     */
    public static int getPendingIntentFlags(int flags) {
        return Build.VERSION.SDK_INT >= 31 ? flags | PendingIntent.FLAG_MUTABLE : flags;
    }

    /**
     * For alarms and plain opens: immutable.
     */
    public static int pendingIntentFlags(int flags) {
        return Build.VERSION.SDK_INT >= 23 ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }

    public static int pendingFlags(int flags) {
        return pendingIntentFlags(flags);
    }

    // ---- links ----

    /**
     * The links in the text, in order.
     */
    public static ArrayList<String> extractUrls(String text) {
        ArrayList<String> urls = new ArrayList<>();
        if (text != null) {
            Matcher matcher = Patterns.WEB_URL.matcher(text);
            while (matcher.find()) {
                urls.add(matcher.group());
            }
        }
        return urls;
    }

    public static ArrayList<String> parseTiles(String text) {
        return extractUrls(text);
    }

    /**
     * The link without the named query parameter.
     */
    public static String cleanUri(String uri, String parameter) {
        if (uri == null) {
            return null;
        }
        Uri parsed = Uri.parse(uri);
        if (parsed.isOpaque() || parsed.getQueryParameter(parameter) == null) {
            return uri;
        }
        Uri.Builder builder = parsed.buildUpon().clearQuery();
        for (String name : parsed.getQueryParameterNames()) {
            if (!name.equals(parameter)) {
                for (String value : parsed.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build().toString();
    }

    public static String resolveUrl(String uri, String parameter) {
        return cleanUri(uri, parameter);
    }

    public static String getParameter(String uri, String parameter) {
        return cleanUri(uri, parameter);
    }

    /**
     * Tags a file with its modification time under the parameter, so a changed file gets a new
     * tag; other links and tagged ones stay as they are.
     */
    public static String addQueryParam(String uri, String parameter) {
        if (uri == null) {
            return null;
        }
        Uri parsed = Uri.parse(uri);
        if (parsed.isOpaque() || parsed.getQueryParameter(parameter) != null) {
            return uri;
        }
        String path = parsed.getScheme() == null || "file".equals(parsed.getScheme()) ? parsed.getPath() : null;
        if (path == null || !new File(path).exists()) {
            return uri;
        }
        return parsed.buildUpon().appendQueryParameter(parameter, String.valueOf(new File(path).lastModified())).build().toString();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * The text of committed content when it is text, else null.
     */
    public static String getPlainText(Context context, String content) {
        String type = StringUtils.getMediaInfo(context, content).getMimeType();
        if (type != null && ClipDescription.compareMimeTypes(type, "text/*")) {
            return StringUtils.readUriToString(context, content);
        }
        return null;
    }

    // ---- logging ----

    public static boolean isLoggingEnabled() {
        return isDebugMode();
    }

    /**
     * A debuggable build.
     */
    public static boolean isDebugMode() {
        Context context = AndroidApplicationBase.getAppContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return isDebugMode();
    }

    public static boolean isDebugEnabled() {
        return isDebugMode();
    }

    public static void log(String tag, String message) {
        Logger.logInfo(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Logger.logInfo(tag, message);
    }

    public static void logDebug(String tag, String message) {
        Logger.logDebug(tag, message);
    }

    public static void logEvent(String tag, String event) {
        Logger.logInfo(tag, event);
    }

    public static void logLifecycle(String tag, String event) {
        Logger.logInfo("ActivityLife", tag + ": " + event);
    }

    public static void reportMissingView() {
        Logger.logWithStack(TAG, "View to style is missing");
    }

    /**
     * The last maxLines lines of the log.
     */
    public static String truncateLog(int maxLines, String log) {
        if (log == null) {
            return null;
        }
        String[] lines = log.split("\n", -1);
        if (lines.length <= maxLines) {
            return log;
        }
        return String.join("\n", Arrays.asList(lines).subList(lines.length - maxLines, lines.length));
    }

    public static void runAsync(Runnable task) {
        Utils.runAsync(task);
    }

    // ---- preferences ----

    public static void ensureInitialized() {
        DataInitializer.ensureInitialized();
    }

    public static void applyEditor(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static void commit(SharedPreferences.Editor editor) {
        editor.commit();
    }

    /**
     * Messages whose SIM could not be matched, so they are not looked up again.
     */
    public static Set<String> getUnmatchedSimMessageIds(Context context) {
        return new HashSet<>(context.getSharedPreferences(UNMATCHED_PREFS, Context.MODE_PRIVATE).getStringSet(UNMATCHED_KEY, new HashSet<>()));
    }

    public static void addUnmatchedSimMessageId(Context context, String messageId) {
        Set<String> ids = getUnmatchedSimMessageIds(context);
        ids.add(messageId);
        context.getSharedPreferences(UNMATCHED_PREFS, Context.MODE_PRIVATE).edit().putStringSet(UNMATCHED_KEY, ids).apply();
    }

    // ---- the device and the app ----

    public static boolean is24HourFormat() {
        Context context = AndroidApplicationBase.getAppContext();
        return context != null && DateFormat.is24HourFormat(context);
    }

    public static boolean isSupportedCountry(String country) {
        return country != null && TWELVE_HOUR_COUNTRIES.contains(country.toUpperCase(Locale.ROOT));
    }

    public static boolean isLargeScreen(Activity activity) {
        return Utils.isLargeScreen();
    }

    public static Point getWindowSize(Context context) {
        return DisplayUtils.getScreenSize(context);
    }

    /**
     * True for an emulator rather than a phone.
     */
    public static boolean getDeviceInfo(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
    }

    public static boolean hasInternetConnection() {
        Context context = AndroidApplicationBase.getAppContext();
        ConnectivityManager manager = context != null ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
        if (manager == null || manager.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * The app has no activity in front of the user.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The install marker was written.
     */
    public static boolean isInstalled(Context context) {
        return StringUtils.readInstallFile(context) != null;
    }

    /**
     * Caches are dropped when the heap runs low.
     */
    public static boolean isCacheResetNeeded() {
        return !Utils.hasEnoughHeap();
    }

    /**
     * Analytics events are uploaded only after the privacy policy was accepted.
     */
    public static boolean isEventUploadEnabled() {
        Context context = AndroidApplicationBase.getAppContext();
        return context != null && SharedPreferenceManagerBase.getInstance(context).isDps4Accepted();
    }

    public static boolean shouldRecordError() {
        return isEventUploadEnabled();
    }

    /**
     * A user who bought the subscription; billing stays unpaid unless a purchase is recorded.
     */
    public static boolean isProVersion(Context context) {
        return SharedPreferenceManagerBase.getInstance(context).hasPurchased();
    }

    /**
     * Window blur needs Android 12.
     */
    public static boolean supportsBlur() {
        return Build.VERSION.SDK_INT >= 31;
    }

    /**
     * With scoped storage (Android 10 and later) media is reached through content URIs.
     */
    public static boolean useContentUris() {
        return Build.VERSION.SDK_INT >= 29;
    }

    // ---- SIMs and MMS limits ----

    public static int defaultSubscriptionId() {
        return SubscriptionManager.getDefaultSmsSubscriptionId();
    }

    public static int getDefaultSubscriptionId() {
        return defaultSubscriptionId();
    }

    public static int getSubscriptionId(Context context) {
        return defaultSubscriptionId();
    }

    /**
     * The SIMs in use, each once.
     */
    public static SimInfo[] loadRetryItems(Context context) {
        List<SimInfo> sims = new ArrayList<>();
        try {
            SubscriptionManager manager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            List<SubscriptionInfo> infos = manager != null ? manager.getActiveSubscriptionInfoList() : null;
            if (infos != null) {
                for (SubscriptionInfo info : infos) {
                    sims.add(new SimInfo(context, info));
                }
            }
        } catch (SecurityException e) {
            Utils.logError(TAG, e);
        }
        return sims.toArray(new SimInfo[0]);
    }

    private static Bundle carrierConfig() {
        try {
            return SmsManager.getDefault().getCarrierConfigValues();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The largest MMS the carrier takes, in bytes (300 KB when it says nothing).
     */
    public static int getMaxMmsSize(Context context) {
        Bundle config = carrierConfig();
        int size = config != null ? config.getInt(SmsManager.MMS_CONFIG_MAX_MESSAGE_SIZE, 0) : 0;
        return size > 0 ? size : 300 * 1024;
    }

    public static float getMaxMessageSize(Context context) {
        return getMaxMmsSize(context);
    }

    public static double getMediaSizeLimit(Context context) {
        return getMaxMmsSize(context);
    }

    /**
     * How many recipients one group message can have (20 when the carrier says nothing).
     */
    public static int getMaxRecipients(Context context) {
        Bundle config = carrierConfig();
        int limit = config != null ? config.getInt(SmsManager.MMS_CONFIG_RECIPIENT_LIMIT, 0) : 0;
        return limit > 0 ? limit : 20;
    }

    /**
     * The bytes left for media in an MMS carrying the text.
     */
    public static int computeTextFlags(Context context, String text) {
        return MmsConfig.getSizeLimit(context, text);
    }

    public static int countItems(Context context, String caption) {
        return MmsConfig.getSizeLimit(context, caption);
    }
}
