/*
 * Static helpers that bind, start and stop AiService, and forward preference writes to
 * SharedPrefsProxyService through intents. dispatchMessage is the main entry point. For
 * SMART_REPLY it refreshes the data-enabled flag, checks the text's language on a computation
 * thread, and back on the main thread either starts AiService or, for notification owners,
 * broadcasts an empty smart-reply result. PREDICT_EMOJIS starts the service directly. serviceBound
 * and serviceConnection are static state shared by the bind, start and stop paths. startIfEnabled
 * and stopIfDisabled combine serviceBound with isSendingBlocked to decide whether to ping or stop
 * the service.
 */
package app.util;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.core.AppConstants.SmartFeature;
import app.core.Utils;
import app.utils.Logger;

import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.domain.services.AiService;
import com.prirara.chat.sms.domain.services.SharedPrefsProxyService;

import java.util.ArrayList;
import java.util.List;

import app.messaging.SharedPreferenceManagerBase;
import app.messaging.AppServices;

public abstract class AiServiceLauncher {

    /**
     * Set true only in onServiceConnected, and false on disconnect or in stopAiService. It
     * therefore stays false between bindService and the connect callback.
     */
    private static boolean serviceBound;

    /**
     * Non-null from bindAiService until stopAiService clears it. It serves as the guard against
     * binding twice.
     */
    private static ServiceConnection serviceConnection;

    static void setServiceBound(boolean bound) {
        serviceBound = bound;
    }


    /**
     * For a package named "a.b" this returns "a.b.IPC_SERVICE_ACTION".
     */
    public static String getIpcAction(Context context) {
        return context.getPackageName() + ".IPC_SERVICE_ACTION";
    }

    public static void bindAiService(Context context, Intent intent) {
        // A single connection is kept until stopAiService releases it; its callbacks only toggle
        // serviceBound.
        if (serviceConnection != null) {
            return;
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                setServiceBound(true);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                setServiceBound(false);
            }
        };
        // The binding is made on the application context, and stopAiService unbinds on that same
        // context, which Android requires for unbindService.
        context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    }

    /**
     * Binds first when not yet bound, then fills in the extras and starts the service, so it is
     * both bound and started.
     */
    private static void startAiService(Context context, SmartFeature feature, String message, long thid, int notificationId, String processOwner) {
        Intent intent = new Intent(context, AiService.class);
        if (!isServiceBound()) {
            bindAiService(context, intent);
        }
        intent.putExtra("inter_process_communication_type", feature);
        intent.putExtra("process_owner", processOwner);
        intent.putExtra("message", message);
        intent.putExtra("th_id", thid);
        intent.putExtra("notification_id", notificationId);
        context.startService(intent);
    }

    /**
     * The callable defers isTextAllowed so it runs on whatever scheduler subscribeOn picks.
     */
    private static Single<Boolean> checkSmartReply(String message) {
        return Single.fromCallable(() -> isTextAllowed(message));
    }

    private static boolean isServiceBound() {
        return serviceBound;
    }

    /**
     * Returns false only when a detector exists and reports the text as not English. A missing
     * detector or any thrown exception yields true.
     */
    private static Boolean isTextAllowed(String message) {
        try {
            app.language.LanguageDetector languageDetector = AppServices.getInstance().getSmsSender();
            if (languageDetector != null) {
                // Strip characters outside letters, marks, digits, punctuation, separators and format chars
                String regex = "[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]";
                // Symbols such as emoji, and control characters other than whitespace, are not in
                // the kept set, so they are removed before detection.
                message = message.replaceAll(regex, "");
                List<String> list = new ArrayList<>();
                list.add(message);
                if (!languageDetector.isEnglish(list)) {
                    return false;
                }
            }
        } catch (Throwable th) {
            Utils.logError("ServiceUtils", th);
        }
        return true;
    }

    /**
     * An error, a null result or a false result skips starting the service. In that case only the
     * "notification" owner gets a broadcast with an empty suggestion list, so the notification
     * still goes out without smart replies.
     */
    private static void handleSendFailure(Context context, SmartFeature feature, String message, long thid, int notificationId, String processOwner, Boolean bool, Throwable error) {
        if (error != null || bool == null || !bool) {
            if (processOwner.equals("notification")) {
                Logger.logInfo("ServiceUtils", "Sending notification without smart reply");
                AiService.sendResultBroadcast(context, SmartFeature.SMART_REPLY, processOwner, message, thid, notificationId, new ArrayList<>(), null);
            }
            return;
        }
        // If starting the service throws, only notification owners get the same fallback broadcast
        // and the error logged. For other owners the failure is dropped.
        try {
            startAiService(context, feature, message, thid, notificationId, processOwner);
        } catch (Throwable th) {
            if (processOwner.equals("notification")) {
                Logger.logInfo("ServiceUtils", "Fallback on sending notification without smart reply");
                AiService.sendResultBroadcast(context, SmartFeature.SMART_REPLY, processOwner, message, thid, notificationId, new ArrayList<>(), null);
                Utils.logError("ServiceUtils", th);
            }
        }
    }

    /**
     * Copies three stored preferences into AppServices, each only when its capability or known
     * flag is true. isPEmojiEnabled feeds setSendingDisabled, the inverse of isMagicCardDisabled
     * feeds setSmsAllowed, and the inverse of isDataDisabled feeds setDataEnabled.
     */
    public static void syncPreferences(Context context) {
        AppServices senderInfo = AppServices.getInstance();
        if (AppServices.getInstance().isMmsCapable()) {
            senderInfo.setSendingDisabled(SharedPreferenceManagerBase.getInstance(context).isPEmojiEnabled());
        }
        if (AppServices.getInstance().isSmsCapable()) {
            senderInfo.setSmsAllowed(!SharedPreferenceManagerBase.getInstance(context).isMagicCardDisabled());
        }
        if (AppServices.getInstance().isDataKnown()) {
            senderInfo.setDataEnabled(!SharedPreferenceManagerBase.getInstance(context).isDataDisabled());
        }
    }

    /**
     * Each put method sends the tag, a type marker and the value in one intent to
     * SharedPrefsProxyService. The three methods differ only in the marker and the value type.
     */
    public static void putIntPreference(Context context, String tag, int value) {
        Intent intent = new Intent(context, SharedPrefsProxyService.class);
        intent.putExtra("shared_pref_tag", tag);
        intent.putExtra("shared_pref_type", "shared_pref_int");
        intent.putExtra("shared_pref_value", value);
        context.startService(intent);
    }

    public static void putStringPreference(Context context, String tag, String value) {
        Intent intent = new Intent(context, SharedPrefsProxyService.class);
        intent.putExtra("shared_pref_tag", tag);
        intent.putExtra("shared_pref_type", "shared_pref_string");
        intent.putExtra("shared_pref_value", value);
        context.startService(intent);
    }

    public static void putBooleanPreference(Context context, String tag, boolean value) {
        Intent intent = new Intent(context, SharedPrefsProxyService.class);
        intent.putExtra("shared_pref_tag", tag);
        intent.putExtra("shared_pref_type", "shared_pref_boolean");
        intent.putExtra("shared_pref_value", value);
        context.startService(intent);
    }

    /**
     * Returns false only when the feature's gate is off: data disabled for SMART_REPLY, or
     * isSendingDisabled false for PREDICT_EMOJIS. Otherwise it returns true, even though the
     * SMART_REPLY outcome arrives later and an emoji start failure is swallowed. Other feature
     * values fall through the switch and also return true.
     */
    public static boolean dispatchMessage(Context context, SmartFeature feature, String message, long thid, int notificationId, String processOwner) {
        AndroidApplicationBase.registerIpcReceiver();
        // The refresh runs before the check in the switch, so a changed data preference takes
        // effect for this same call.
        if (feature == SmartFeature.SMART_REPLY && AppServices.getInstance().isDataKnown()) {
            AppServices.getInstance().setDataEnabled(!SharedPreferenceManagerBase.getInstance(context).isDataDisabled());
        }
        switch (feature) {
            case SMART_REPLY:
                if (!AppServices.getInstance().isDataEnabled()) {
                    return false;
                }
                // Language detection runs on the computation scheduler, and the result handler,
                // which starts the service or broadcasts, runs on the main thread.
                checkSmartReply(message).subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((result, error) -> handleSendFailure(context, feature, message, thid, notificationId, processOwner, (Boolean) result, (Throwable) error));
                break;
            case PREDICT_EMOJIS:
                if (!AppServices.getInstance().isSendingDisabled()) {
                    return false;
                }
                try {
                    startAiService(context, feature, message, thid, notificationId, processOwner);
                } catch (Throwable ignored) {
                }
                break;
        }
        return true;
    }


    /**
     * Pings only when not bound and sending is blocked. stopIfDisabled is the mirror case,
     * stopping when bound and not blocked.
     */
    public static void startIfEnabled(Context context) {
        if (!isServiceBound() && AppServices.getInstance().isSendingBlocked()) {
            pingService(context);
        }
    }

    /**
     * Binds regardless of serviceBound, relying on the serviceConnection guard, then starts the
     * service with the fixed message "Hi" and owner "sticky". Failures are logged, not thrown.
     */
    public static void pingService(Context context) {
        try {
            Intent intent = new Intent(context, AiService.class);
            bindAiService(context, intent);
            intent.putExtra("inter_process_communication_type", SmartFeature.SMART_REPLY);
            intent.putExtra("message", "Hi");
            intent.putExtra("process_owner", "sticky");
            context.startService(intent);
        } catch (Throwable th) {
            Logger.logInfo("ServiceUtils", th.getLocalizedMessage());
        }
    }

    public static void stopAiService(Context context) {
        try {
            Intent intent = new Intent(context, AiService.class);
            ServiceConnection connection = serviceConnection;
            // The field is cleared before unbinding, so the next bindAiService creates a fresh
            // connection even if unbindService throws.
            serviceConnection = null;
            if (connection != null) {
                context.getApplicationContext().unbindService(connection);
            }
            context.stopService(intent);
            // Set explicitly because unbindService does not trigger onServiceDisconnected.
            setServiceBound(false);
        } catch (Throwable th) {
            Utils.logError("ServiceUtils", th);
        }
    }

    public static void stopIfDisabled(Context context) {
        if (isServiceBound() && !AppServices.getInstance().isSendingBlocked()) {
            stopAiService(context);
        }
    }
}
