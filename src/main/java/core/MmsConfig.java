package core;

import android.content.Context;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import app.messaging.AppServices;
import app.utils.ColorUtils;

/**
 * MMS sending limits: the byte budget of one MMS, and whether the daily MMS count of a thread is
 * limited. The two switches come from the app settings held by AppServices ("mms_limit" and
 * "mms_retry_limit"); without those settings nothing is limited.
 */
public class MmsConfig {

    private static MmsConfig instance;

    private final Context context;

    private MmsConfig(Context context) {
        this.context = context;
    }

    public static synchronized MmsConfig getInstance(Context context) {
        if (instance == null) {
            instance = new MmsConfig(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isLimitEnabled() {
        return isSet("mms_limit");
    }

    public boolean isRetryLimitEnabled() {
        return isSet("mms_retry_limit");
    }

    private static boolean isSet(String key) {
        JsonObject settings = AppServices.getInstance().getSettings();
        try {
            return settings != null && settings.has(key) && settings.get(key).getAsBoolean();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Bytes left for attachments in one MMS once the text body is counted.
     */
    public static int getSizeLimit(Context context, String body) {
        int bodyBytes = body == null ? 0 : body.getBytes(StandardCharsets.UTF_8).length;
        return Math.max(0, ColorUtils.getMaxMmsSize(context) - bodyBytes);
    }
}
