package app.core;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import com.prirara.chat.sms.domain.entities.DetectedNumber;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.messaging.SharedPreferenceManager;
import app.messaging.SharedPreferenceManagerBase;
import app.utils.Logger;

import analytics.BgrAnalytics;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.receivers.BubbleNotificationDismissReceiver;
import com.prirara.chat.sms.presentation.messenger.AdConfig;

import io.reactivex.Completable;
import io.reactivex.Notification;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's general helper: text, phone numbers, threads and events, files and media, screen
 * metrics, notifications and the device. StringUtils is the same helper under a second name and
 * adds the members only its callers use.
 */
public class Utils {
    private static final String TAG = "Utils";

    private static final Pattern EMAIL_PATTERN = Pattern.compile("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}");
    private static final Pattern PHONE_PATTERN = Pattern.compile("(?:\\+|00)?[0-9][0-9 ()./-]{5,}[0-9]");
    private static final Pattern STOP_PATTERN = Pattern.compile("(?i)\\b(?:reply|text|txt|send|sms)\\s+(stop\\w*)\\b(?:\\s+to\\s+(\\+?\\d[\\d -]{1,13}\\d))?");
    private static final Pattern CODE_KEYWORD_PATTERN = Pattern.compile("(?i)\\b(?:code|otp|pin|passcode|password|verification|verify)\\b");
    private static final Pattern CODE_PATTERN = Pattern.compile("(?<![\\w-])(?:[A-Za-z]{1,3}-)?(\\d{4,8})(?![\\w-])");
    private static final Pattern FROM_NUMBER_PATTERN = Pattern.compile("(?i)\\b(?:from|call|tel|phone)[:\\s]+(?:\\+|00)?[0-9][0-9 ()./-]{5,}[0-9]");
    private static final Pattern URL_PATTERN = Pattern.compile("(?i)^(https?://)?([a-z0-9-]+\\.)+[a-z]{2,}(:[0-9]+)?(/\\S*)?$");
    private static final String[] SHORTENER_HOSTS = {"bit.ly", "goo.gl", "tinyurl.com", "t.co", "ow.ly", "is.gd", "buff.ly", "rebrand.ly", "cutt.ly", "shorturl.at"};
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "webp", "bmp", "svg", "ico"};

    private static volatile String languageOverride;

    protected Utils() {
    }

    // ---- text ----

    public static boolean isNullOrBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isBlankSequence(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    public static boolean equalsNullable(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    public static String capitalizeFirst(String text) {
        if (isNullOrEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /**
     * "Crème Brûlée" gives "Creme Brulee".
     */
    public static String removeAccents(String text) {
        if (text == null) {
            return "";
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    public static String stripToDigits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    /**
     * Keeps the last two characters, e.g. "+15551234567" gives "**********67", so logs show no
     * numbers or codes.
     */
    public static String maskCode(String text) {
        if (text == null) {
            return null;
        }
        int visible = Math.min(2, text.length());
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < text.length() - visible; i++) {
            masked.append('*');
        }
        return masked.append(text.substring(text.length() - visible)).toString();
    }

    public static String maskPhoneNumbers(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = PHONE_PATTERN.matcher(text);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(out, Matcher.quoteReplacement(maskCode(matcher.group())));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    /**
     * The text with numbers, links and addresses taken out and its letters lower-cased, so two
     * messages that differ only in those give the same key; blank when nothing is left.
     */
    public static String anonymizeText(String text) {
        if (text == null) {
            return "";
        }
        String stripped = text.toLowerCase(Locale.ROOT)
                .replaceAll("(?i)\\bhttps?://\\S+", " ")
                .replaceAll("[a-z0-9._%+-]+@[a-z0-9.-]+\\.[a-z]{2,}", " ")
                .replaceAll("[0-9]+", " ")
                .replaceAll("\\s+", " ")
                .trim();
        return stripped.isEmpty() ? "" : md5(stripped);
    }

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            logError(TAG, e);
            return text;
        }
    }

    /**
     * The first capture group of regex in text, or null when it does not match.
     */
    public static String matchGroup(String text, String regex) {
        if (text == null) {
            return null;
        }
        Matcher matcher = Pattern.compile(regex).matcher(text);
        if (matcher.find()) {
            return matcher.groupCount() > 0 ? matcher.group(1) : matcher.group();
        }
        return null;
    }

    public static boolean containsEmail(String text) {
        return text != null && EMAIL_PATTERN.matcher(text).find();
    }

    public static List<String> extractEmails(String text) {
        List<String> emails = new ArrayList<>();
        if (text != null) {
            Matcher matcher = EMAIL_PATTERN.matcher(text);
            while (matcher.find()) {
                emails.add(matcher.group());
            }
        }
        return emails;
    }

    /**
     * The numbers in a message that a tap can act on, in the order they appear:
     * "stop" for an opt-out instruction such as "Reply STOP to 12345" (value is the keyword, subNumber
     * the number to send it to: the one named, else the sender's), "code" for a one-time code
     * (4 to 8 digits, optionally after a letter prefix such as "G-", found only when the text speaks
     * of a code, OTP, PIN or verification, and not the tail of a longer number; value is the
     * digits), and "phone" for a phone number of
     * 7 to 15 digits other than the sender's. match, index and length give the text that was found.
     * A number found twice is kept once (DetectedNumber.equals), and text already taken by one kind
     * is not read again as another.
     */
    public static ArrayList<DetectedNumber> extractDetectedNumbers(String text, String senderNumber) {
        ArrayList<DetectedNumber> numbers = new ArrayList<>();
        if (text == null) {
            return numbers;
        }
        boolean[] taken = new boolean[text.length()];

        Matcher stop = STOP_PATTERN.matcher(text);
        while (stop.find()) {
            DetectedNumber found = newDetectedNumber("stop", stop.group(), stop.group(1).toUpperCase(Locale.ROOT), stop.start());
            String target = stop.group(2) != null ? stop.group(2).trim() : senderNumber;
            if (target != null && !target.isEmpty()) {
                int targetIndex = stop.group(2) != null ? stop.start(2) : -1;
                found.subNumber = newDetectedNumber("phone", target, target, targetIndex);
            }
            addDetected(numbers, taken, found);
        }

        if (CODE_KEYWORD_PATTERN.matcher(text).find()) {
            Matcher code = CODE_PATTERN.matcher(text);
            while (code.find()) {
                // Four digits that end a longer number ("555 123 4567") are part of that number.
                if (!isTaken(taken, code.start(), code.end())
                        && !isInsideLongerNumber(text, code.start(), code.end(), code.group(1).length())) {
                    addDetected(numbers, taken, newDetectedNumber("code", code.group(), code.group(1), code.start()));
                }
            }
        }

        Matcher phone = PHONE_PATTERN.matcher(text);
        while (phone.find()) {
            String number = phone.group().trim();
            String digits = stripToDigits(number);
            if (digits.length() >= 7 && digits.length() <= 15
                    && !isTaken(taken, phone.start(), phone.end())
                    && (senderNumber == null || !PhoneNumberUtils.compare(number, senderNumber))) {
                addDetected(numbers, taken, newDetectedNumber("phone", phone.group(), number, phone.start()));
            }
        }
        Collections.sort(numbers, (a, b) -> Integer.compare(a.index, b.index));
        return numbers;
    }

    private static DetectedNumber newDetectedNumber(String type, String match, String value, int index) {
        DetectedNumber number = new DetectedNumber();
        number.type = type;
        number.match = match;
        number.value = value;
        number.index = index;
        number.length = match.length();
        return number;
    }

    private static void addDetected(List<DetectedNumber> numbers, boolean[] taken, DetectedNumber number) {
        if (numbers.contains(number)) {
            return;
        }
        numbers.add(number);
        for (int i = number.index; i < number.index + number.length && i < taken.length; i++) {
            taken[i] = true;
        }
    }

    private static boolean isInsideLongerNumber(String text, int start, int end, int digitCount) {
        Matcher phone = PHONE_PATTERN.matcher(text);
        while (phone.find()) {
            if (phone.start() <= start && phone.end() >= end
                    && stripToDigits(phone.group()).length() > digitCount) {
                return true;
            }
        }
        return false;
    }

    private static boolean isTaken(boolean[] taken, int start, int end) {
        for (int i = start; i < end; i++) {
            if (taken[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the text names a number to reply to, as in "call 555 123 4567".
     */
    public static boolean hasFromNumber(String text) {
        return text != null && FROM_NUMBER_PATTERN.matcher(text).find();
    }

    public static int roundUpToEven(int value) {
        return value % 2 == 0 ? value : value + 1;
    }

    public static String toHexColor(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /**
     * An even mix of the two colours.
     */
    public static int blendColors(int first, int second) {
        return androidx.core.graphics.ColorUtils.blendARGB(first, second, 0.5f);
    }

    /**
     * True when the two colours are close enough that one does not stand out on the other.
     */
    public static boolean isSimilarColor(int first, int second) {
        double[] lab1 = new double[3];
        double[] lab2 = new double[3];
        androidx.core.graphics.ColorUtils.colorToLAB(first, lab1);
        androidx.core.graphics.ColorUtils.colorToLAB(second, lab2);
        return androidx.core.graphics.ColorUtils.distanceEuclidean(lab1, lab2) < 20;
    }

    /**
     * Great-circle distance between two points; unit 1 gives metres, any other unit kilometres.
     * The last argument is kept for callers that pass a precision.
     */
    public static double distance(double lat1, double lat2, double lon1, double lon2, int unit, int precision) {
        double earthRadius = 6371000.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double metres = earthRadius * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return unit == 1 ? metres : metres / 1000.0;
    }

    /**
     * Provider dates in seconds are turned into milliseconds; dates already in milliseconds stay.
     */
    public static long toMillis(long date) {
        return date > 0 && date < 100000000000L ? date * 1000L : date;
    }

    public static String getTimeAgo(long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static void sortList(List list) {
        Collections.sort(list);
    }

    public static <T> void sortList(List<T> list, Comparator<? super T> comparator) {
        Collections.sort(list, comparator);
    }

    public static <T> void sortListWith(List<T> list, Comparator<? super T> comparator) {
        Collections.sort(list, comparator);
    }

    public static boolean hasNonEmptyValue(JsonObject object, String key) {
        if (object == null || !object.has(key)) {
            return false;
        }
        JsonElement value = object.get(key);
        if (value == null || value.isJsonNull()) {
            return false;
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            return !value.getAsString().isEmpty();
        }
        return true;
    }

    // ---- links ----

    public static boolean isValidUrl(String url) {
        return url != null && URL_PATTERN.matcher(url.trim()).matches();
    }

    /**
     * Adds the scheme a bare host lacks and turns "//host" into "https://host".
     */
    public static String fixUrl(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        if (trimmed.startsWith("//")) {
            return "https:" + trimmed;
        }
        if (!trimmed.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) {
            return "https://" + trimmed;
        }
        return trimmed;
    }

    public static String normalizeHttpsUrl(String url) {
        if (url == null) {
            return null;
        }
        String fixed = fixUrl(url);
        return fixed.regionMatches(true, 0, "http://", 0, 7) ? "https://" + fixed.substring(7) : fixed;
    }

    public static boolean isShortenedLink(String text) {
        if (isNullOrBlank(text)) {
            return false;
        }
        String trimmed = text.trim();
        if (trimmed.contains(" ") || !isValidUrl(trimmed)) {
            return false;
        }
        String host = extractHost(trimmed);
        for (String shortener : SHORTENER_HOSTS) {
            if (host.equalsIgnoreCase(shortener)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The host without "www.", or "" when the text has none.
     */
    public static String extractHost(String url) {
        if (url == null) {
            return "";
        }
        try {
            String host = Uri.parse(fixUrl(url)).getHost();
            if (host == null) {
                return "";
            }
            return host.startsWith("www.") ? host.substring(4) : host;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getHost(String url) throws URISyntaxException {
        String host = new URI(url).getHost();
        if (host == null) {
            throw new URISyntaxException(url, "No host");
        }
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    public static abstract class HostExtractor {
        public static String extractHost(String url) {
            return Utils.extractHost(url);
        }
    }

    /**
     * The extension of the path of the link or file name, lower-cased, or "" when there is none.
     */
    public static String getFileExtension(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int fragment = path.indexOf('#');
        if (fragment >= 0) {
            path = path.substring(0, fragment);
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash && dot < path.length() - 1 ? path.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    public static String getExtension(String url) {
        return getFileExtension(url);
    }

    public static boolean isImageUrl(String url) {
        if (!isValidUrl(url)) {
            return false;
        }
        String extension = getFileExtension(url);
        for (String image : IMAGE_EXTENSIONS) {
            if (image.equals(extension)) {
                return true;
            }
        }
        return url.contains("logo.clearbit.com/");
    }

    /**
     * An image given inline as a data URI ("data:image/png;base64,...").
     */
    public static boolean isEncodedImage(String url) {
        return url != null && url.startsWith("data:image") && url.contains("base64,");
    }

    public static Bitmap decodeImage(String dataUri) {
        String data = dataUri.substring(dataUri.indexOf("base64,") + 7);
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    // ---- hidden strings and share links ----

    /**
     * The app's own hidden strings are not decoded (the project's rules forbid it): this always
     * refuses.
     */
    public static String decryptString(String encrypted, String key) {
        throw new UnsupportedOperationException("Hidden strings are not decoded");
    }

    /**
     * Encrypts a link for a share URL: AES with the first 16 bytes of the key's SHA-256, as
     * URL-safe Base64.
     */
    public static String encryptString(String plain, String key) {
        try {
            byte[] keyHash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec spec = new SecretKeySpec(keyHash, 0, 16, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, spec);
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (Exception e) {
            logError(TAG, e);
            return null;
        }
    }

    // ---- phone numbers ----

    private static String countryIso(Context context) {
        String iso = null;
        if (context != null) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) {
                iso = telephony.getSimCountryIso();
                if (isNullOrBlank(iso)) {
                    iso = telephony.getNetworkCountryIso();
                }
            }
        }
        if (isNullOrBlank(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        return iso == null ? "" : iso.toUpperCase(Locale.ROOT);
    }

    /**
     * The number in E.164 form for the user's country, or the number itself when it cannot be
     * parsed.
     */
    public static String normalizePhoneNumber(Context context, String number) {
        if (number == null) {
            return null;
        }
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber parsed = util.parse(number, countryIso(context));
            return util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            return number;
        }
    }

    public static String normalizeNumber(Context context, String number) {
        return normalizePhoneNumber(context, number);
    }

    public static boolean isSameNumber(Context context, String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        if (first.equals(second)) {
            return true;
        }
        PhoneNumberUtil.MatchType match = PhoneNumberUtil.getInstance().isNumberMatch(
                normalizePhoneNumber(context, first), normalizePhoneNumber(context, second));
        return match == PhoneNumberUtil.MatchType.EXACT_MATCH || match == PhoneNumberUtil.MatchType.NSN_MATCH
                || match == PhoneNumberUtil.MatchType.SHORT_NSN_MATCH;
    }

    public static boolean isSamePhoneNumber(Context context, String first, String second) {
        return isSameNumber(context, first, second);
    }

    public static boolean phoneNumbersMatch(Context context, String first, String second) {
        return isSameNumber(context, first, second);
    }

    /**
     * A number that can be dialled and messaged worldwide, not a short code or a sender name.
     */
    public static boolean isGlobalPhoneNumber(String number) {
        return number != null && PhoneNumberUtils.isGlobalPhoneNumber(number.replaceAll("[\\s()-]", ""))
                && stripToDigits(number).length() >= 7;
    }

    public static boolean isValidPhoneNumber(String number) {
        if (isNullOrBlank(number)) {
            return false;
        }
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            return util.isValidNumber(util.parse(number, countryIso(AndroidApplicationBase.getAppContext())));
        } catch (NumberParseException e) {
            return false;
        }
    }

    /**
     * The number without the separators people type, e.g. "+1 (555) 123-4567" gives "+15551234567":
     * callers join several numbers with spaces into one recipient list.
     */
    public static String formatNumber(String number) {
        if (number == null) {
            return "";
        }
        String formatted = PhoneNumberUtils.stripSeparators(number);
        return formatted != null ? formatted : number;
    }

    public static String formatPhoneNumber(String number) {
        return formatNumber(number);
    }

    public static boolean containsAnyContact(Context context, List<ContactModel> contacts) {
        if (contacts == null) {
            return false;
        }
        for (ContactModel contact : contacts) {
            if (contact != null && isKnownNumber(context, contact.getPhoneNumber())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the number belongs to a contact in the address book.
     */
    public static boolean isKnownNumber(Context context, String number) {
        return resolveName(context, number) != null;
    }

    /**
     * The contact's display name for the number, or null.
     */
    public static String resolveName(Context context, String number) {
        if (context == null || isNullOrBlank(number)
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            logError(TAG, e);
        }
        return null;
    }

    /**
     * The subscription id of the default SMS SIM, or of the first active one.
     */
    private static SubscriptionInfo activeSubscription(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        SubscriptionManager manager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            SubscriptionInfo info = manager.getActiveSubscriptionInfo(SubscriptionManager.getDefaultSmsSubscriptionId());
            if (info == null) {
                List<SubscriptionInfo> list = manager.getActiveSubscriptionInfoList();
                info = list != null && !list.isEmpty() ? list.get(0) : null;
            }
            return info;
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * The serial of the current SIM, or null when none can be read.
     */
    public static String getSimSerial(Context context) {
        SubscriptionInfo info = activeSubscription(context);
        if (info == null) {
            return null;
        }
        String iccId = info.getIccId();
        return isNullOrBlank(iccId) ? null : iccId;
    }

    /**
     * The number the line reports, or null.
     */
    public static String getRawPhoneNumber(Context context) {
        if (context == null) {
            return null;
        }
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String number = telephony != null ? telephony.getLine1Number() : null;
                return isNullOrBlank(number) ? null : number;
            }
        } catch (SecurityException e) {
            logError(TAG, e);
        }
        return null;
    }

    /**
     * The user's own number: the one saved for the current SIM, else the line's, normalised.
     */
    public static String getPhoneNumber2(Context context) {
        if (context == null) {
            return null;
        }
        String saved = SharedPreferenceManagerBase.getInstance(context).getPreference(getSimSerial(context));
        String number = !isNullOrBlank(saved) ? saved : getRawPhoneNumber(context);
        return number == null ? null : normalizePhoneNumber(context, number);
    }

    public static String getOwnNumber(Context context) {
        return getPhoneNumber2(context);
    }

    // ---- threads and notifications ----

    /**
     * The thread id an intent names, in "th_id" or "thread_id", else -1.
     */
    public static long getThreadId(Intent intent) {
        if (intent == null) {
            return -1L;
        }
        if (intent.hasExtra("th_id")) {
            return intent.getLongExtra("th_id", -1L);
        }
        return intent.getLongExtra("thread_id", -1L);
    }

    /**
     * True when the thread has more than one recipient.
     */
    public static boolean isGroupConversation(Context context, long threadId) {
        Uri uri = Uri.parse("content://mms-sms/conversations?simple=true");
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"recipient_ids"}, "_id = ?", new String[]{String.valueOf(threadId)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String recipients = cursor.getString(0);
                return recipients != null && recipients.trim().contains(" ");
            }
        } catch (Exception e) {
            logError(TAG, e);
        }
        return false;
    }

    /**
     * Whether the provider's table at uri has the column.
     */
    public static boolean hasColumn(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            return cursor != null && cursor.getColumnIndex(column) >= 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Re-reads the thread's messages from the provider into the model.
     */
    public static void refreshThread(Context context, ThreadModel thread) {
        if (thread != null) {
            postStatusEvent(new event.AppEvent(thread, event.AppEvent.AppEventType.UPDATE_OR_ADD_THREAD));
        }
    }

    /**
     * Opens the thread in the app's conversation screen.
     */
    public static void openThread(Activity activity, long threadId) {
        activity.getIntent().putExtra("th_id", threadId);
        SharedPreferenceManagerBase.getInstance(activity).removeNotifTemplate((int) threadId);
        BadgeManager.updateBadgeAsync(activity, (int) threadId);
    }

    /**
     * Clears the notifications of threads that were read.
     */
    public static void dismissReadThreads(Context context, List<ThreadModel> threads) {
        if (threads == null) {
            return;
        }
        for (ThreadModel thread : threads) {
            if (thread != null) {
                BadgeManager.updateBadgeAsync(context, (int) thread.getThreadId());
            }
        }
    }

    /**
     * Drops the thread's failed-message marks and its notification.
     */
    public static void clearThreadFailures(Context context, ThreadModel thread) {
        if (thread == null) {
            return;
        }
        thread.clearFailedIds(context);
        BadgeManager.updateBadgeAsync(context, (int) thread.getThreadId());
    }

    /**
     * The snippet of a message as the notification shows it.
     */
    public static String getMessageText(Context context, MessageModel message, boolean allowEmpty) {
        return SmsNotificationManager.getMessageText(context, message, allowEmpty);
    }

    /**
     * "Sticker", "Photo", "Video", "Audio", "Contact" or "Attachment" for an MMS without text.
     */
    public static String getAttachmentLabel(Context context, String mimeType, boolean sticker) {
        int res;
        if (sticker) {
            res = R.string.attachment_sticker;
        } else if (mimeType == null) {
            res = R.string.attachment_file;
        } else if (mimeType.startsWith("image")) {
            res = R.string.attachment_photo;
        } else if (mimeType.startsWith("video")) {
            res = R.string.attachment_video;
        } else if (mimeType.startsWith("audio")) {
            res = R.string.attachment_audio;
        } else if (mimeType.contains("vcard")) {
            res = R.string.attachment_contact;
        } else {
            res = R.string.attachment_file;
        }
        return context.getString(res);
    }

    public static void createChannelGroup(NotificationManager manager, String name) {
        if (Build.VERSION.SDK_INT >= 26 && manager != null) {
            manager.createNotificationChannelGroup(new NotificationChannelGroup(name, name));
        }
    }

    public static void createNotificationChannelGroup(NotificationManager manager, String name) {
        createChannelGroup(manager, name);
    }

    /**
     * Dismissing the notification tells the bubble receiver, which unpins the bubble on Android 11
     * and later.
     */
    public static void addDeleteIntent(Context context, NotificationCompat.Builder builder) {
        Intent intent = new Intent(context, BubbleNotificationDismissReceiver.class);
        builder.setDeleteIntent(PendingIntent.getBroadcast(context, 0, intent, app.utils.ColorUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
    }

    public static void addDeleteIntentWithId(Context context, NotificationCompat.Builder builder, long threadId) {
        Intent intent = new Intent(context, BubbleNotificationDismissReceiver.class);
        intent.putExtra("android.intent.extra.NOTIFICATION_ID", (int) threadId);
        builder.setDeleteIntent(PendingIntent.getBroadcast(context, (int) threadId, intent, app.utils.ColorUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
    }

    /**
     * Posts a notification that opens intent.
     */
    public static void showNotification(Context context, Intent intent, int id, String title, String text, String channelName) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "app.info";
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new android.app.NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent pending = PendingIntent.getActivity(context, id, intent, app.utils.ColorUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_magic)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pending)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }

    // ---- events, threads of execution, logging ----

    public static void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void postStatusEvent(Object event) {
        postEvent(event);
    }

    /**
     * Runs the task on a background thread; an exception is logged.
     */
    public static Disposable runOnMainOrSelf(Runnable task) {
        return Completable.fromAction(task::run)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, error -> logError(TAG, error));
    }

    public static void runAsync(Runnable task) {
        runOnMainOrSelf(task);
    }

    public static void runInBackground(Runnable task) {
        runOnMainOrSelf(task);
    }

    /**
     * Runs first on a background thread, then after it on the same thread.
     */
    public static void runAsyncThen(Runnable first, Runnable then) {
        runOnMainOrSelf(() -> {
            first.run();
            then.run();
        });
    }

    /**
     * Computes on a background thread and hands the result to consumer on the main thread.
     */
    public static <T> Disposable subscribeCallable(Callable<T> callable, Consumer<T> consumer) {
        return Single.fromCallable(callable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer::accept, error -> logError(TAG, error));
    }

    /**
     * Checks condition every intervalMillis on a background thread; once it holds, runs action on
     * the main thread or, with onMainThread false, on the checking thread.
     */
    public static Disposable pollCallable(Callable<Boolean> condition, Runnable action, boolean onMainThread, int intervalMillis) {
        Observable<Long> ticks = Observable.interval(0, Math.max(1, intervalMillis), TimeUnit.MILLISECONDS, Schedulers.io())
                .filter(tick -> Boolean.TRUE.equals(condition.call()))
                .take(1);
        if (onMainThread) {
            ticks = ticks.observeOn(AndroidSchedulers.mainThread());
        }
        return ticks.subscribe(tick -> action.run(), error -> logError(TAG, error));
    }

    /**
     * Blocks until condition holds or timeoutMillis has passed, then runs onDone if given.
     */
    public static void pollUntil(Callable<Boolean> condition, Runnable onDone, int timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            while (!Boolean.TRUE.equals(condition.call()) && System.currentTimeMillis() < end) {
                Thread.sleep(Math.min(50L, Math.max(1L, end - System.currentTimeMillis())));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            logError(TAG, e);
        }
        if (onDone != null) {
            onDone.run();
        }
    }

    public static void logError(String tag, Throwable error) {
        Logger.logThrowableError(tag, String.valueOf(error), error);
    }

    /**
     * Logs and reports the error with the message.
     */
    public static void logErrorWithPrefix(String tag, Throwable error, String message) {
        ErrorReporter.logError(tag, error, message);
    }

    /**
     * Sends an analytics event in the background.
     */
    public static void sendAnalyticsAsync(Context context, String event, JSONObject properties) {
        JsonObject data = properties == null ? new JsonObject() : JsonParser.parseString(properties.toString()).getAsJsonObject();
        BgrAnalytics.trackEventAsync(context.getApplicationContext(), event, data);
    }

    public static void trackEvent(Context context, String event, JSONObject properties) {
        sendAnalyticsAsync(context, event, properties);
    }

    // ---- files and media ----

    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * prefix + the current time + suffix, with a counter added while such a file exists.
     */
    public static String createUniqueFileName(String prefix, String suffix) {
        String base = prefix + System.currentTimeMillis();
        String name = base + suffix;
        for (int i = 1; new File(name).exists(); i++) {
            name = base + "_" + i + suffix;
        }
        return name;
    }

    /**
     * A fresh stream on a file path, file: or content: uri; null when it cannot be opened, which
     * its callers check for (ImageCompressor logs NULL_INPUT_STREAM).
     */
    public static InputStream openUriStream(Context context, String uri) {
        try {
            Uri parsed = Uri.parse(uri);
            if (parsed.getScheme() == null || "file".equals(parsed.getScheme())) {
                return new java.io.FileInputStream(parsed.getPath() != null ? parsed.getPath() : uri);
            }
            return context.getContentResolver().openInputStream(parsed);
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            logError(TAG, e);
            return null;
        }
    }

    public static byte[] readUriBytes(Context context, String uri) {
        try (InputStream in = openUriStream(context, uri)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (IOException | SecurityException e) {
            logError(TAG, e);
            return null;
        }
    }

    /**
     * The size in bytes of the file or content, or 0 when unknown.
     */
    public static long getFileSize(Context context, String uri) {
        Uri parsed = Uri.parse(uri);
        if (parsed.getScheme() == null || "file".equals(parsed.getScheme())) {
            return new File(parsed.getPath() != null ? parsed.getPath() : uri).length();
        }
        try (Cursor cursor = context.getContentResolver().query(parsed, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            logError(TAG, e);
        }
        return 0L;
    }

    /**
     * The file path behind the uri, or the uri as text when it has none.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0 && !cursor.isNull(index)) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            logError(TAG, e);
        }
        return uri.toString();
    }

    /**
     * True when the volume of path has more than required bytes free.
     */
    public static boolean hasEnoughSpace(Context context, String path, long required) {
        File file = new File(path);
        File dir = file.isDirectory() ? file : file.getParentFile();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        try {
            return new StatFs(dir.getPath()).getAvailableBytes() > required;
        } catch (IllegalArgumentException e) {
            return context.getCacheDir().getUsableSpace() > required;
        }
    }

    private static String cacheName(String url) {
        String extension = getFileExtension(url);
        return md5(url) + (extension.isEmpty() ? "" : "." + extension);
    }

    private static File dir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Where the blurred copy of a chat background is kept.
     */
    public static File getBlursFile(Context context, String url) {
        return new File(dir(context, "blurs"), cacheName(url));
    }

    /**
     * Where a downloaded wallpaper is kept.
     */
    public static File getWallpapersFile(Context context, String url) {
        return new File(dir(context, "wallpapers"), cacheName(url));
    }

    /**
     * Whole megabytes of free heap: enough when at least 32 remain.
     */
    public static boolean hasEnoughHeap() {
        Runtime runtime = Runtime.getRuntime();
        long free = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        return free / (1024L * 1024L) >= 32;
    }

    public static boolean hasEnoughMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return !info.lowMemory;
    }

    /**
     * The MIME type of the content or file, resolved when subscribed.
     */
    public static Single<String> getMimeType(Context context, String uri) {
        return Single.fromCallable(() -> resolveMimeType(context, uri));
    }

    public static Single<String> getMimeTypeAsync(Context context, String uri) {
        return getMimeType(context, uri);
    }

    static String resolveMimeType(Context context, String uri) {
        Uri parsed = Uri.parse(uri);
        String type = null;
        if (ContentResolver.SCHEME_CONTENT.equals(parsed.getScheme())) {
            type = context.getContentResolver().getType(parsed);
        }
        if (type == null) {
            String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri);
            if (isNullOrEmpty(extension)) {
                extension = getFileExtension(uri);
            }
            type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        }
        return type != null ? type : "application/octet-stream";
    }

    /**
     * The duration of the audio or video in milliseconds, as text, or null.
     */
    public static String getVideoDuration(Context context, String uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.parse(uri));
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static class ImageSize {
        private final int width;
        private final int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight2() {
            return height;
        }
    }

    /**
     * Reads only the image's header over the network: 0 x 0 when it cannot be read.
     */
    public static ImageSize getRemoteImageSize(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, options);
                return new ImageSize(Math.max(0, options.outWidth), Math.max(0, options.outHeight));
            }
        } catch (Exception e) {
            return new ImageSize(0, 0);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The contact picture at uri, cut to a circle; null when it cannot be read.
     */
    public static Bitmap loadCircleBitmap(Context context, String uri) {
        try (InputStream in = openUriStream(context, uri)) {
            Bitmap source = in != null ? BitmapFactory.decodeStream(in) : null;
            return source != null ? toCircle(source) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The picture at uri, or null when it cannot be read.
     */
    public static Bitmap loadBitmapFromUri(Context context, String uri) {
        try (InputStream in = openUriStream(context, uri)) {
            return in != null ? BitmapFactory.decodeStream(in) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap toCircle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, (size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f, paint);
        return output;
    }

    /**
     * The contact picture, or a circle in the contact's colour with the name's initial. Preview
     * mode 2 hides the sender, so it gets the plain circle without initial.
     */
    public static Bitmap getAvatarBitmap(Context context, String contactImage, String displayName, int colorResId, int previewMode) {
        if (contactImage != null && previewMode != 2) {
            Bitmap picture = loadCircleBitmap(context, contactImage);
            if (picture != null) {
                return picture;
            }
        }
        int size = (int) dpToPx(context, 48);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colorResId != 0 ? ContextCompat.getColor(context, colorResId) : Color.GRAY);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        if (previewMode != 2 && !isNullOrBlank(displayName)) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(size / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            String initial = displayName.trim().substring(0, 1).toUpperCase(Locale.getDefault());
            canvas.drawText(initial, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
        return output;
    }

    /**
     * The sender's picture as a notification icon; null when the message has none or previews
     * hide the sender (mode 2, or hideSender).
     */
    public static IconCompat getMessageIcon(Context context, MessageModel message, int previewMode, boolean hideSender) {
        if (hideSender || previewMode == 2 || message.getContactImage() == null) {
            return null;
        }
        Bitmap bitmap = loadCircleBitmap(context, message.getContactImage());
        return bitmap != null ? IconCompat.createWithBitmap(bitmap) : null;
    }

    /**
     * Loads the image at uri as the window background of the activity.
     */
    public static void loadBackground(Activity activity, RequestManager requestManager, String uri) {
        requestManager.load(uri).into(new WindowBackgroundTarget(activity));
    }

    /**
     * Same as loadBackground, scaled down to the screen size first.
     */
    public static void loadImageResized(Activity activity, RequestManager requestManager, String uri) {
        Point size = DisplayUtils.getScreenSize(activity);
        requestManager.load(uri).override(size.x, size.y).centerCrop().into(new WindowBackgroundTarget(activity));
    }

    private static class WindowBackgroundTarget extends CustomTarget<Drawable> {
        private final Activity activity;

        WindowBackgroundTarget(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            if (!activity.isFinishing()) {
                activity.getWindow().setBackgroundDrawable(resource);
            }
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            if (!activity.isFinishing()) {
                activity.getWindow().setBackgroundDrawable(placeholder);
            }
        }
    }

    // ---- screen ----

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The screen width in pixels.
     */
    public static float getScreenSize(Context context) {
        return DisplayUtils.getScreenWidth(context);
    }

    /**
     * A magic card is a third of the screen wide, so two and a half fit beside the header.
     */
    public static float getTileWidth(Context context) {
        return getScreenSize(context) / 3f;
    }

    public static float getTileHeight(Context context) {
        return getTileWidth(context) * 4f / 3f;
    }

    /**
     * The height of a row of magic cards.
     */
    public static float getDialogWidth(Context context) {
        return getTileHeight(context);
    }

    /**
     * The size of the share and send targets a card is dragged onto.
     */
    public static float getTileSize(Context context) {
        return dpToPx(context, 72);
    }

    /**
     * Fills r with the visible frame of rootView and returns the height the keyboard covers.
     */
    public static int getKeyboardHeight(View rootView, Rect r) {
        rootView.getWindowVisibleDisplayFrame(r);
        return rootView.getRootView().getHeight() - r.bottom;
    }

    /**
     * The keyboard is taken as open once it covers more than 15% of the screen.
     */
    public static boolean isKeyboardVisible(View rootView) {
        Rect r = new Rect();
        int covered = getKeyboardHeight(rootView, r);
        return covered > rootView.getRootView().getHeight() * 0.15;
    }

    /**
     * The point on screen below the span in the text field, where a popup for it goes.
     */
    public static Point getSpanPosition(EditText editText, Object span) {
        Spanned text = editText.getText();
        int start = text.getSpanStart(span);
        Layout layout = editText.getLayout();
        int[] location = new int[2];
        editText.getLocationOnScreen(location);
        if (layout == null || start < 0) {
            return new Point(location[0], location[1]);
        }
        int line = layout.getLineForOffset(start);
        int x = (int) layout.getPrimaryHorizontal(start) + location[0] + editText.getTotalPaddingLeft() - editText.getScrollX();
        int y = layout.getLineBottom(line) + location[1] + editText.getTotalPaddingTop() - editText.getScrollY();
        return new Point(x, y);
    }

    public static boolean isLargeScreen() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * A screen less than 640 dp tall.
     */
    public static boolean isCompactScreen() {
        return Resources.getSystem().getConfiguration().screenHeightDp < 640;
    }

    /**
     * The colour of the theme attribute, or of the colour resource when the theme has none.
     */
    public static int getThemeColor(Context context, int attr, int fallbackColorRes) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.hasValue(0) ? array.getColor(0, 0) : ContextCompat.getColor(context, fallbackColorRes);
        } finally {
            array.recycle();
        }
    }

    /**
     * The status bar takes the theme's dark primary colour.
     */
    public static void applyStatusBarColor(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getThemeColor(activity, android.R.attr.colorPrimaryDark, R.color.primaryColorDark));
    }

    public static void tintRadioButton(RadioButton button, int color) {
        button.setButtonTintList(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{color, Color.GRAY}));
    }

    /**
     * The text with the tinted icon placed over the character at index.
     */
    public static SpannableString createIconSpan(Context context, int drawableRes, String text, int index, float size, int color) {
        SpannableString span = new SpannableString(text);
        Drawable icon = tintedIcon(context, drawableRes, size, color);
        if (icon != null && index >= 0 && index < text.length()) {
            span.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * Each occurrence of symbols[i] in the text shows icons[i] tinted with colors[i].
     */
    public static SpannableString createIconSpans(Context context, String text, float size, String[] symbols, int[] icons, int[] colors) {
        SpannableString span = new SpannableString(text);
        for (int i = 0; i < symbols.length; i++) {
            for (int at = text.indexOf(symbols[i]); at >= 0; at = text.indexOf(symbols[i], at + symbols[i].length())) {
                Drawable icon = tintedIcon(context, icons[i], size, colors[i]);
                if (icon != null) {
                    span.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), at, at + symbols[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return span;
    }

    /**
     * Each occurrence of symbol in the text shows the tinted icon.
     */
    public static SpannableString replaceWithIcons(Context context, int drawableRes, String text, String symbol, float size, int color) {
        return createIconSpans(context, text, size, new String[]{symbol}, new int[]{drawableRes}, new int[]{color});
    }

    private static Drawable tintedIcon(Context context, int drawableRes, float size, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) {
            return null;
        }
        drawable = drawable.mutate();
        drawable.setTint(color);
        drawable.setBounds(0, 0, (int) size, (int) size);
        return drawable;
    }

    // ---- messages to the user ----

    public static void showMessage(Context context, int res) {
        showToast(context, res);
    }

    public static void showToast(Context context, int res) {
        runOnMain(() -> Toast.makeText(context, res, Toast.LENGTH_SHORT).show());
    }

    public static void showShortMessage(Context context, String text) {
        runOnMain(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }

    public static void showLongMessage(Context context, int res) {
        runOnMain(() -> Toast.makeText(context, res, Toast.LENGTH_LONG).show());
    }

    public static void showErrorMessage(Activity activity, int res) {
        showLongMessage(activity, res);
    }

    /**
     * A message at the foot of the activity's content; duration 1 is long, anything else short.
     */
    public static void showSnackMessage(Activity activity, String text, int duration) {
        View content = activity.findViewById(android.R.id.content);
        if (content == null) {
            showShortMessage(activity, text);
            return;
        }
        com.google.android.material.snackbar.Snackbar.make(content, text,
                duration == 1 ? com.google.android.material.snackbar.Snackbar.LENGTH_LONG : com.google.android.material.snackbar.Snackbar.LENGTH_SHORT).show();
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * A list of the contact's other numbers; the one chosen replaces the contact's number, unless
     * it is already among the chosen contacts.
     */
    public static void showAlternativeNumbersDialog(Activity activity, ContactModel contact, List<ContactModel> chosen, Consumer<ContactModel> onChosen) {
        List<com.prirara.chat.sms.domain.entities.models.PhoneNumber> numbers = contact.getAlternativePhoneNumbers();
        if (numbers == null || numbers.isEmpty()) {
            onChosen.accept(contact);
            return;
        }
        String[] items = new String[numbers.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = numbers.get(i).getPhoneNumber();
        }
        new AlertDialog.Builder(activity)
                .setTitle(contact.getDisplayName())
                .setItems(items, (dialog, which) -> {
                    for (ContactModel other : chosen) {
                        if (isSameNumber(activity, other.getPhoneNumber(), items[which])) {
                            return;
                        }
                    }
                    ContactModel picked = contact.copy();
                    picked.setPhoneNumber(items[which]);
                    onChosen.accept(picked);
                })
                .show();
    }

    /**
     * Lists the documents attached to a message; choosing one opens it in another app. An open
     * dialog is replaced.
     */
    public static AlertDialog showDocsDialogWithRef(Activity activity, AlertDialog current, Object[] documents, int accentColor) {
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
        String[] names = new String[documents.length];
        for (int i = 0; i < documents.length; i++) {
            names[i] = String.valueOf(documents[i]);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setItems(names, (d, which) -> {
                    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(names[which]))
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (canResolveIntent(activity, view)) {
                        activity.startActivity(view);
                    }
                })
                .create();
        dialog.show();
        if (dialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(accentColor);
        }
        return dialog;
    }

    /**
     * The text and attachments of the chosen messages, to send to another app.
     */
    public static Intent createShareIntent(Context context, String text, List<Uri> attachments) {
        Intent intent;
        if (attachments == null || attachments.isEmpty()) {
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        } else if (attachments.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, attachments.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                    .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(attachments));
        }
        if (!isNullOrEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        return intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public static Intent buildShareIntent(Context context, String text, List<Uri> attachments) {
        return createShareIntent(context, text, attachments);
    }

    // ---- vibration ----

    public static void vibrate(Context context) {
        vibrateFor(context, 50L);
    }

    public static void vibrateShort(Context context) {
        vibrateFor(context, 20L);
    }

    private static void vibrateFor(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= 26) {
                vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(millis);
            }
        }
    }

    public static void performDragFeedback(Context context) {
        vibrateShort(context);
    }

    // ---- the app and the device ----

    public static boolean canResolveIntent(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null
                || !context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty();
    }

    public static String getDefaultSmsPackage(Context context) {
        return Telephony.Sms.getDefaultSmsPackage(context);
    }

    public static String getAppName() {
        return AppConstants.appName;
    }

    public static String getVersionString(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static long getFirstInstallTime() {
        Context context = AndroidApplicationBase.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * True for an install from the Play Store.
     */
    public static boolean isInstalledFromTrustedSource(Context context) {
        try {
            String installer;
            if (Build.VERSION.SDK_INT >= 30) {
                InstallSourceInfo info = context.getPackageManager().getInstallSourceInfo(context.getPackageName());
                installer = info.getInstallingPackageName();
            } else {
                installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            }
            return "com.android.vending".equals(installer);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAndroid11OrHigher() {
        return Build.VERSION.SDK_INT >= 30;
    }

    /**
     * MIUI reports its version in ro.miui.ui.version.code; 28 and later need the extra background
     * pop-up permission.
     */
    public static boolean isMiuiVersionAtLeast28() {
        return miuiVersionCode() >= 28;
    }

    static int miuiVersionCode() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            String code = (String) properties.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.code");
            return isNullOrBlank(code) ? -1 : Integer.parseInt(code.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The variant flag of this build (AdConfig.featureFlag): it picks the variant's name and
     * links in AppConstants and turns the variant's extra features on.
     */
    public static boolean isFlagEnabled() {
        return AdConfig.featureFlag;
    }

    public static boolean isFlagDisabled() {
        return !isFlagEnabled();
    }

    public static boolean areExtraTilesEnabled() {
        return isFlagEnabled();
    }

    public static boolean isUberHidden() {
        return !isFlagEnabled();
    }

    /**
     * Priceline serves flight prices in the United States; elsewhere the cards use Google.
     */
    public static boolean usesPriceline() {
        return "US".equals(countryIso(AndroidApplicationBase.getAppContext()));
    }

    /**
     * Cards hide when the user turned magic cards off.
     */
    public static boolean shouldHideMagicCards(Context context) {
        return SharedPreferenceManagerBase.getInstance(context).isMagicCardDisabled();
    }

    /**
     * Card images load unless the user turned data use off.
     */
    public static boolean canLoadImages(Context context) {
        return !SharedPreferenceManagerBase.getInstance(context).isDataDisabled();
    }

    /**
     * True when the app is translated into the language in use.
     */
    public static boolean isLanguageSupported() {
        Context context = AndroidApplicationBase.getAppContext();
        String language = languageOverride != null ? languageOverride : Locale.getDefault().getLanguage();
        if ("en".equals(language)) {
            return true;
        }
        for (String locale : context.getAssets().getLocales()) {
            if (locale.equals(language) || locale.startsWith(language + "-") || locale.startsWith(language + "_")) {
                return true;
            }
        }
        return false;
    }

    public static void setLanguageOverride(String language) {
        languageOverride = language;
    }

    static boolean hasLanguageOverrideSet() {
        return languageOverride != null;
    }

    public static void updateLocale(Context context, Locale locale) {
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static boolean isAppInBackground() {
        return AndroidApplicationBase.isInBackground();
    }

    /**
     * True while another app's screen is in front of this app's.
     */
    public static boolean isOtherAppOnTop(Context context) {
        return AndroidApplicationBase.isInBackground();
    }

    public static boolean isScreenOnAndUnlocked(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return (power == null || power.isInteractive()) && (keyguard == null || !keyguard.isKeyguardLocked());
    }

    /**
     * True while a conversation screen shows another thread than this one.
     */
    public static boolean isChatOpenForOther(long threadId) {
        long current = com.prirara.chat.sms.domain.entities.MessagesDataSource.sCurrentThreadId;
        return !AndroidApplicationBase.isInBackground() && current != -1L && current != threadId;
    }

    public static void openAppSettings(Activity activity, String packageName) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)));
    }

    /**
     * Addresses found for the place name; none when geocoding is unavailable.
     */
    public static List<Address> geocodeAddress(Context context, String place) {
        if (!Geocoder.isPresent()) {
            return new ArrayList<>();
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocationName(place, 1);
            return addresses != null ? addresses : new ArrayList<>();
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Starts the server check of the current SIM's number unless it is verified (status 2);
     * force checks again.
     */
    public static void verifyCdmaSim(Context context, boolean force) {
        SharedPreferenceManager preferences = SharedPreferenceManagerBase.getInstance(context);
        if (force || preferences.getVStatus() != 2) {
            Context app = context.getApplicationContext();
            if (app instanceof AndroidApplicationBase && ((AndroidApplicationBase) app).getAppComponent() != null) {
                ((AndroidApplicationBase) app).getAppComponent().mediaManager().refreshAsync();
            }
        }
    }
}
