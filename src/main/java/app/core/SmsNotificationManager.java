/*
 * Builds and posts the app's message notifications, picks or creates their notification channels,
 * and keeps a small amount of static state between calls. New messages enter through
 * notifyUserCompatAsync or notifyMessageCompat. Both query the unread count and then either post
 * right away through notifyUserByApi, or park the notification in delayedNotifications while
 * pendingIds marks its id; setFastReplies later releases it with reply suggestions.
 * notifyUserByApi splits into an API 28+ path and an older path. Both rebuild the conversation
 * from a stored JSON history array, attach reply and mark-as-read actions, store the grown history
 * with setNotificationTone and post through sendNotification2. Many steps also write diagnostic
 * text to MChatPreferences and ErrorReporter through Utils.runOnMainOrSelf.
 */
package app.core;

import app.messaging.BubbleSettings;
import app.messaging.SettingsBase;
import app.messaging.SharedPreferenceManager;
import app.messaging.SharedPreferenceManagerBase;
import app.messaging.ThreadUnreadRepository;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.Ringtone;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.receivers.NotificationBroadcastReceiver;
import com.prirara.chat.sms.domain.services.FloatingChatService;
import com.prirara.chat.sms.domain.services.NotificationListenerJob;
import com.prirara.chat.sms.domain.services.NotificationListenerService;
import com.prirara.chat.sms.presentation.chat.floatingactivity.ChatBubbleActivity;
import com.prirara.chat.sms.presentation.chat.floatingactivity.ChatFloatingActivity;
import com.prirara.chat.sms.presentation.chat.floatingactivity.ChatFloatingActivityOreo;
import com.prirara.chat.sms.presentation.launch.NotificationLaunchActivity;
import com.prirara.chat.sms.presentation.launch.PermissionActivity;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;
import com.prirara.chat.sms.presentation.settings.SettingsActivity;

import app.util.AiServiceLauncher;
import compat.NotificationChannelFactory;
import app.utils.MChatPreferences;
import app.utils.ColorUtils;
import app.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * All members are static, and the class is abstract, so it is never instantiated directly and its
 * maps and list act as process-wide shared state.
 */
public abstract class SmsNotificationManager {
    /**
     * Notifications held back while their id is in pendingIds, keyed by notification id.
     * delayNotification fills this map and setFastReplies drains it, removing each entry before
     * reposting it.
     */
    private static final HashMap<Integer, DelayedNotification> delayedNotifications = new HashMap<>();
    /**
     * Reply suggestions stored by setFastReplies per notification id. Both notify paths read an
     * entry only when their own fastReplies argument is null, and they remove it as they use it,
     * so each stored set is consumed at most once.
     */
    private static final HashMap<Integer, String[]> fastReplyOptions = new HashMap<>();
    /**
     * Ids whose notification must wait for reply suggestions. setDelayed adds an id only when
     * isDelayed is false, so each id appears at most once; lookups are linear scans of the list.
     */
    private static final ArrayList<Integer> pendingIds = new ArrayList<>();

    /**
     * Chooses the channel by the first case that holds. Secure gives the custom channel, a
     * non-notifying post gives the quick-reply channel, and allowed advanced delivery gives the
     * advanced channel. Otherwise the thread's own channel comes from getChannelForThread.
     * getChannelName uses the same order, so an id and a name taken with the same flags belong to
     * the same case.
     */
    private static String getChannelId(Context context, boolean secure, boolean isNotify, boolean advancedNotificationAllowed, ThreadModel threadModel) {
        return secure ? "com.prirara.chat.notification.custom" : !isNotify ? "com.prirara.chat.notification.reply" : advancedNotificationAllowed ? "com.prirara.chat.sms.notification.advanced" : getChannelForThread(context, (NotificationManager) context.getSystemService("notification"), threadModel)[0];
    }

    /**
     * Advanced notifications need both the overlay permission and the user's SMS-notification
     * setting. Where Utils.isMiuiVersionAtLeast28() holds, the stored isMdibp flag must also be
     * true, so overlay permission alone is not enough there. The notify paths repeat this test and
     * add a phone-number check.
     */
    public static boolean isAdvancedNotificationAllowed(Context context) {
        SharedPreferenceManagerBase preferences = SharedPreferenceManagerBase.getInstance(context);
        boolean canDrawOverlays = Settings.canDrawOverlays(context);
        boolean canDraw = Utils.isMiuiVersionAtLeast28() ? canDrawOverlays & preferences.isMdibp() : canDrawOverlays;
        boolean isSmsNotificationsEnabled = preferences.isSmsNotificationsEnabled();
        return canDraw && isSmsNotificationsEnabled;
    }

    /**
     * Looks up a per-thread channel, first by thread id and then by the thread's hash code, both
     * with the conversation. prefix, and returns {id, name} of the first one that exists. Example:
     * thread 12 with no conversation.12 channel but an existing conversation.<hash> channel
     * returns the second one. Below API 26, with a null thread, or when neither channel exists, it
     * falls back to getDefaultChannel, which may create the default channel.
     */
    private static String[] getChannelForThread(Context context, NotificationManager notificationManager, ThreadModel threadModel) {
        logNotify(context, "getChannelModelOrDefault");
        if (threadModel != null && Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel("conversation." + threadModel.getThreadId());
            if (notificationChannel != null) {
                return new String[]{notificationChannel.getId(), notificationChannel.getName().toString()};
            }
            NotificationChannel hashChannel = notificationManager.getNotificationChannel("conversation." + threadModel.getHashCode());
            if (hashChannel != null) {
                return new String[]{hashChannel.getId(), hashChannel.getName().toString()};
            }
        }
        return getDefaultChannel(context, notificationManager);
    }

    /**
     * Applies the same overlay-and-setting test as isAdvancedNotificationAllowed, plus a non-null
     * number that Utils.isGlobalPhoneNumber accepts. Any exception during the checks yields false
     * instead of propagating.
     */
    public static boolean canReplyTo(Context context, String number) {
        boolean canReply = false;
        try {
            SharedPreferenceManagerBase preferences = SharedPreferenceManagerBase.getInstance(context);
            boolean canDrawOverlays = Settings.canDrawOverlays(context);
            boolean canDraw = Utils.isMiuiVersionAtLeast28() ? canDrawOverlays & preferences.isMdibp() : canDrawOverlays;
            boolean isSmsNotificationsEnabled = preferences.isSmsNotificationsEnabled();
            if (canDraw && isSmsNotificationsEnabled && number != null && Utils.isGlobalPhoneNumber(number)) {
                canReply = true;
            }
            return canReply;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the display name for the channel getChannelId picks, following the same order of
     * cases. In the thread case it takes the second element of getChannelForThread's result.
     */
    private static String getChannelName(Context context, boolean secure, boolean isNotify, boolean advancedNotificationAllowed, ThreadModel threadModel) {
        return secure ? context.getString(R.string.channel_name_custom) : !isNotify ? context.getString(R.string.channel_name_quick_reply) : advancedNotificationAllowed ? context.getString(R.string.channel_name_notifications) : getChannelForThread(context, (NotificationManager) context.getSystemService("notification"), threadModel)[1];
    }

    /**
     * Returns the fixed pair {conversation.default, Default}, and on API 26+ creates the channel
     * first when it is missing. The returned name is always the literal Default. The channel
     * itself is named from a string resource, because threadId -1 selects the default branch of
     * createConversationChannel.
     */
    private static String[] getDefaultChannel(Context context, NotificationManager notificationManager) {
        String[] channel = {"conversation.default", "Default"};
        if (Build.VERSION.SDK_INT >= 26 && notificationManager.getNotificationChannel(channel[0]) == null) {
            createConversationChannel(context, notificationManager, -1L, channel[1]);
        }
        return channel;
    }

    /**
     * Produces the line shown for a message. For MMS with parts, the text is used; an empty text
     * becomes an attachment label built from the MIME type and sticker flag, unless allowEmpty
     * asks for an empty string. MMS without parts always get the label. For SMS the body is used,
     * except that a body Utils.isShortenedLink flags is replaced by a fixed resource string. The
     * SMS body is returned as it is, so it can be null.
     */
    public static String getMessageText(Context context, MessageModel messageModel, boolean allowEmpty) {
        String smsBody;
        if (messageModel.isMms()) {
            if (messageModel.getMmsParts().size() > 0) {
                smsBody = messageModel.getText();
                if (smsBody == null || smsBody.isEmpty()) {
                    if (!allowEmpty) {
                        boolean sticker = messageModel.isSticker();
                        smsBody = Utils.getAttachmentLabel(context, messageModel.getMimeType(), sticker);
                    } else {
                        smsBody = "";
                    }
                }
            } else {
                boolean sticker = messageModel.isSticker();
                smsBody = Utils.getAttachmentLabel(context, messageModel.getMimeType(), sticker);
            }
        } else {
            smsBody = messageModel.getSmsBody();
            if (Utils.isShortenedLink(smsBody)) {
                smsBody = context.getString(R.string.view_shortened_url);
            }
        }
        return smsBody;
    }

    /**
     * Builds the conversation style for the pre-API 28 path. In preview mode 0, each stored entry
     * is replayed as a message, with the sender's circular photo when the cu field is set. The new
     * message is then added twice: as a JSON entry appended to pendingMessages itself, so the
     * caller's array grows by one, and as a style message. threadModel must not be null, since
     * getContacts is called on it.
     */
    private static NotificationCompat.MessagingStyle buildMessagingStyle(Context context, JsonArray pendingMessages, ThreadModel threadModel, MessageModel messageModel, MessageModel previousMessage) {
        Person.Builder userBuilder = new Person.Builder().setName(context.getString(R.string.message_from_app));
        // A thread counts as a group only with more than one contact, and only groups get a
        // conversation title.
        boolean isGroup = threadModel.getContacts() != null && threadModel.getContacts().size() > 1;
        NotificationCompat.MessagingStyle style = new NotificationCompat.MessagingStyle(userBuilder.build()).setGroupConversation(isGroup);
        if (isGroup) {
            style.setConversationTitle(threadModel.getTitle());
        }
        int notificationPreviewMode = SharedPreferenceManagerBase.getInstance(context).getNotificationPreviewMode();
        JsonArray messages;
        // Only full-preview mode replays earlier messages. Modes 1 and 2 show just a count,
        // computed below from the array size.
        if (notificationPreviewMode == 0) {
            long time = 0L;
            try {
                for (int index = 0; index < pendingMessages.size(); index++) {
                    JsonObject entry = pendingMessages.get(index).getAsJsonObject();
                    String sender = entry.get("s").getAsString();
                    String text = entry.get("m").getAsString();
                    if (text != null) {
                        long date = entry.get("t").getAsLong();
                        // Keeps the date of the first entry whose tp is 1. Later type-1 entries do
                        // not replace it, because time is no longer 0.
                        if (entry.get("tp").getAsInt() == 1 && time == 0L) {
                            time = date;
                        }
                        String contactImage = null;
                        if (Utils.hasNonEmptyValue(entry, "cu")) {
                            contactImage = entry.get("cu").getAsString();
                        }
                        Person.Builder senderBuilder = new Person.Builder().setName(sender);
                        if (contactImage != null) {
                            Bitmap circleBitmap = Utils.loadCircleBitmap(context, contactImage);
                            if (circleBitmap != null) {
                                senderBuilder.setIcon(IconCompat.createWithBitmap(circleBitmap));
                            }
                        }
                        style.addMessage(text, date, senderBuilder.build());
                    }
                }
                // When such an entry was found, its date is written into previousMessage, so the
                // caller's object is changed as a side effect.
                if (time > 0L && previousMessage != null) {
                    previousMessage.setDate(time);
                }
                messages = pendingMessages;
            } catch (Exception e) {
                e.printStackTrace();
                messages = pendingMessages;
            }
        } else {
            messages = pendingMessages;
        }
        if (messageModel != null) {
            // Mode 2 hides the real sender behind the literal Contact. The text is either the
            // message itself (mode 0) or a count of size+1, because the new message is not in the
            // array yet. With 0 stored entries it reads 1 plus the singular label, with 4 it reads
            // 5 plus the plural label, and from 99 stored entries (100 in all) the fixed
            // messages_large string replaces the number.
            String senderName = notificationPreviewMode == 2 ? "Contact" : getSenderName(context, messageModel);
            String string = (notificationPreviewMode == 1 || notificationPreviewMode == 2) ? messages.size() + 1 > 99 ? context.getString(R.string.messages_large) : messages.size() + 1 > 1 ? (messages.size() + 1) + " " + context.getString(R.string.plural_new_messages) : (messages.size() + 1) + " " + context.getString(R.string.singular_new_message) : getMessageText(context, messageModel, false);
            messages.add(buildNotificationData(context, senderName, string, messageModel, notificationPreviewMode));
            Bitmap bitmap = null;
            // No photo is loaded in mode 2, matching the anonymous sender name.
            if (messageModel.getContactImage() != null && notificationPreviewMode != 2) {
                bitmap = Utils.loadCircleBitmap(context, messageModel.getContactImage());
            }
            Person.Builder senderBuilder = new Person.Builder().setName(senderName);
            if (bitmap != null) {
                senderBuilder.setIcon(IconCompat.createWithBitmap(bitmap));
            }
            // getMessageText can return null for an SMS without a body. That case is logged and
            // shown as an empty string, although the JSON entry above was already added with the
            // null text.
            if (string == null) {
                Utils.runOnMainOrSelf(() -> logEmptyMessage(context));
                string = "";
            }
            style.addMessage(string, messageModel.getDate(), senderBuilder.build());
        }
        return style;
    }

    /**
     * API 28+ counterpart of buildMessagingStyle. Stored entries are replayed with an avatar from
     * Utils.getAvatarBitmap, which receives the photo, display name, color (0 when cr is absent)
     * and preview mode. The new message uses the icon passed in by the caller. As before, the new
     * entry is appended to pendingMessages, so the caller's array grows by one.
     */
    private static NotificationCompat.Style buildMessagingStyleWithIcon(Context context, JsonArray pendingMessages, ThreadModel threadModel, MessageModel messageModel, IconCompat iconCompat, MessageModel previousMessage) {
        Person.Builder userBuilder = new Person.Builder().setName(context.getString(R.string.message_from_app));
        boolean isGroup = threadModel.getContacts() != null && threadModel.getContacts().size() > 1;
        NotificationCompat.MessagingStyle style = new NotificationCompat.MessagingStyle(userBuilder.build()).setGroupConversation(isGroup);
        if (isGroup) {
            style.setConversationTitle(threadModel.getTitle());
        }
        int notificationPreviewMode = SharedPreferenceManagerBase.getInstance(context).getNotificationPreviewMode();
        JsonArray messages;
        if (notificationPreviewMode == 0) {
            long time = 0L;
            try {
                for (int index = 0; index < pendingMessages.size(); index++) {
                    JsonObject entry = pendingMessages.get(index).getAsJsonObject();
                    String sender = entry.get("s").getAsString();
                    String text = entry.get("m").getAsString();
                    long date = entry.get("t").getAsLong();
                    // Same first-type-1 date capture as the older builder; it is written into
                    // previousMessage after the loop.
                    if (entry.get("tp").getAsInt() == 1 && time == 0L) {
                        time = date;
                    }
                    boolean hasContactImage = Utils.hasNonEmptyValue(entry, "cu");
                    String displayName = null;
                    String contactImage = hasContactImage ? entry.get("cu").getAsString() : null;
                    if (Utils.hasNonEmptyValue(entry, "dn")) {
                        displayName = entry.get("dn").getAsString();
                    }
                    int colorResId = Utils.hasNonEmptyValue(entry, "cr") ? entry.get("cr").getAsInt() : 0;
                    Person.Builder senderBuilder = new Person.Builder().setName(sender);
                    Bitmap avatarBitmap = Utils.getAvatarBitmap(context, contactImage, displayName, colorResId, notificationPreviewMode);
                    if (avatarBitmap != null) {
                        senderBuilder.setIcon(IconCompat.createWithBitmap(avatarBitmap));
                    }
                    style.addMessage(text, date, senderBuilder.build());
                }
                if (time > 0L && previousMessage != null) {
                    previousMessage.setDate(time);
                }
                messages = pendingMessages;
            } catch (Exception e) {
                e.printStackTrace();
                messages = pendingMessages;
            }
        } else {
            messages = pendingMessages;
        }
        if (messageModel != null) {
            String senderName = notificationPreviewMode == 2 ? "Contact" : getSenderName(context, messageModel);
            // Same count rule as buildMessagingStyle: size+1 messages, the singular label at 1,
            // the plural label up to 99, and messages_large above that.
            String string = (notificationPreviewMode == 1 || notificationPreviewMode == 2) ? messages.size() + 1 > 99 ? context.getString(R.string.messages_large) : messages.size() + 1 > 1 ? (messages.size() + 1) + " " + context.getString(R.string.plural_new_messages) : (messages.size() + 1) + " " + context.getString(R.string.singular_new_message) : getMessageText(context, messageModel, false);
            messages.add(buildNotificationData(context, senderName, string, messageModel, notificationPreviewMode));
            Person.Builder senderBuilder = new Person.Builder().setName(senderName);
            if (iconCompat != null) {
                senderBuilder.setIcon(iconCompat);
            }
            style.addMessage(string, messageModel.getDate(), senderBuilder.build());
        }
        return style;
    }

    /**
     * Returns the stored history only while a notification with this id is showing; the loop
     * compares ids only, not tags. If none is showing, the stored template is deleted and an empty
     * array is returned, so a dismissed notification starts over with just the new message. A
     * template that fails to parse also yields an empty array, but it is not removed here.
     */
    private static JsonArray loadPendingMessages(NotificationManager notificationManager, int notificationId, SharedPreferenceManager preferences) {
        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
        String template = null;
        for (StatusBarNotification statusBarNotification : activeNotifications) {
            if (statusBarNotification.getId() == notificationId) {
                template = preferences.getNotifTemplate(notificationId);
                break;
            }
        }
        JsonArray messages = new JsonArray();
        if (template != null) {
            try {
                messages = JsonParser.parseString(template).getAsJsonArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            preferences.removeNotifTemplate(notificationId);
        }
        return messages;
    }

    /**
     * Parses the same way as loadPendingMessages, but for a given status-bar notification and
     * without checking that it is still active. A missing template is removed and an empty array
     * is returned.
     */
    public static JsonArray loadMessagesFromNotification(StatusBarNotification statusBarNotification, SharedPreferenceManager preferences) {
        JsonArray messages = new JsonArray();
        String notifTemplate = preferences.getNotifTemplate(statusBarNotification.getId());
        if (notifTemplate != null) {
            try {
                messages = JsonParser.parseString(notifTemplate).getAsJsonArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            preferences.removeNotifTemplate(statusBarNotification.getId());
        }
        return messages;
    }

    /**
     * Returns the ringer mode as a word for diagnostics, unknown for any other value, or the
     * exception's message when the audio service cannot be read.
     */
    private static String getRingerStatus(Context context) {
        try {
            int ringerMode = ((AudioManager) context.getSystemService("audio")).getRingerMode();
            if (ringerMode == 0) {
                return "silent";
            }
            if (ringerMode == 1) {
                return "vibrate";
            }
            if (ringerMode == 2) {
                return "normal";
            }
            return "unknown";
        } catch (Exception e) {
            return e.getLocalizedMessage();
        }
    }

    /**
     * Only messages of type 1 show the person's name, falling back to the sender number when the
     * name is null. Every other type shows the app's own label string.
     */
    private static String getSenderName(Context context, MessageModel messageModel) {
        String personName = messageModel.getPersonName();
        if (personName == null) {
            personName = messageModel.getSenderNumber();
        }
        return messageModel.getMessageType() != 1 ? context.getString(R.string.message_from_app) : personName;
    }

    /**
     * Creates the silent channel once on API 26+ in the system channel group, with no sound and no
     * vibration, and returns its fixed id in every case. The importance is 1 when
     * Build.MANUFACTURER equals the string tested below and 2 otherwise. Creation failures are
     * only printed, so the returned id may name a channel that was not created.
     */
    public static String createSilentChannel(Context context, NotificationManager notificationManager) {
        logNotify(context, "getSilentChannel");
        NotificationChannel notificationChannel;
        String string = context.getString(R.string.channel_name_silent);
        if (Build.VERSION.SDK_INT >= 26 && notificationManager.getNotificationChannel("conversation.silent") == null) {
            String groupName = context.getString(R.string.channel_group_system);
            Utils.createChannelGroup(notificationManager, groupName);
            if (Build.MANUFACTURER.equals("HUAWEI")) {
                notificationChannel = NotificationChannelFactory.create("conversation.silent", string, 1);
            } else {
                notificationChannel = NotificationChannelFactory.create("conversation.silent", string, 2);
            }
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(context.getColor(R.color.pure_white));
            notificationChannel.setSound(null, null);
            notificationChannel.setGroup(groupName);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(true);
            try {
                notificationManager.createNotificationChannel(notificationChannel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "conversation.silent";
    }

    /**
     * Builds a comma-separated list of five stream volumes, in the order queried, for the
     * diagnostics log. On any exception the exception's message is returned instead.
     */
    private static String getVolumeLevels(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService("audio");
            return ("" + audioManager.getStreamVolume(1)) + "," + audioManager.getStreamVolume(5) + "," + audioManager.getStreamVolume(4) + "," + audioManager.getStreamVolume(2) + "," + audioManager.getStreamVolume(3);
        } catch (Exception e) {
            return e.getLocalizedMessage();
        }
    }

    /**
     * Dispatches on SDK level: 28 and above use notifyUserApiP, and older levels use
     * notifyUserLegacy. The legacy path takes no previewHidden argument, so that flag has no
     * effect there.
     */
    private static void notifyUserByApi(Context context, ThreadModel threadModel, MessageModel messageModel, MessageModel previousMessage, String[] fastReplies, boolean isNotify, boolean secure, boolean isArchived, int notificationId, boolean previewHidden) {
        if (Build.VERSION.SDK_INT >= 28) {
            notifyUserApiP(context, threadModel, messageModel, previousMessage, fastReplies, isNotify, secure, isArchived, notificationId, previewHidden);
        } else {
            notifyUserLegacy(context, threadModel, messageModel, previousMessage, fastReplies, isNotify, secure, isArchived, notificationId);
        }
    }

    /**
     * Intent for the floating chat activity opened with the keyboard shown; exactly API 26 uses
     * the Oreo variant of the activity. The fast replies, which may be null, travel as an extra.
     */
    private static Intent createKeyboardIntent(Context context, ThreadModel threadModel, boolean isArchived, String[] fastReplies) {
        Intent intent = Build.VERSION.SDK_INT == 26 ? new Intent(context, ChatFloatingActivityOreo.class) : new Intent(context, ChatFloatingActivity.class);
        intent.putExtra("thread", threadModel);
        intent.putExtra("keyboard", true);
        intent.putExtra("fast_replies", fastReplies);
        intent.putExtra("isArchived", isArchived);
        intent.putExtra("height", 0);
        intent.addFlags(268435456);
        return intent;
    }

    /**
     * Service intent carrying the thread, the fast replies, the archive flag and the message's
     * display text. sendNotification2 starts it only when notifications are enabled.
     */
    private static Intent createFloatingChatIntent(Context context, ThreadModel threadModel, MessageModel messageModel, boolean isArchived, String[] fastReplies) {
        Intent intent = new Intent(context, FloatingChatService.class);
        intent.addFlags(268435456);
        intent.putExtra("thread", threadModel);
        intent.putExtra("fast_replies", fastReplies);
        intent.putExtra("isArchived", isArchived);
        intent.putExtra("message", getMessageText(context, messageModel, false));
        return intent;
    }

    /**
     * PendingIntent that opens the permission screen, or the settings screen when openSettings is
     * true. The timestamped action makes each intent differ under Intent.filterEquals, so an
     * earlier PendingIntent with other extras is not matched. Callers pass notificationId*10 as
     * the request code.
     */
    private static PendingIntent createPermissionIntent(Context context, ThreadModel threadModel, boolean openSettings, boolean isArchived, String[] fastReplies, int requestCode) {
        Intent intent;
        if (!openSettings) {
            intent = new Intent(context, PermissionActivity.class);
        } else {
            intent = new Intent(context, SettingsActivity.class);
        }
        intent.addFlags(872448000);
        intent.putExtra("thread", threadModel);
        intent.putExtra("isArchived", isArchived);
        intent.putExtra("fast_replies", fastReplies);
        intent.setAction("open-" + System.currentTimeMillis());
        return PendingIntent.getActivity(context, requestCode, intent, ColorUtils.getPendingIntentFlags(134217728));
    }

    /**
     * Builds the notification used when previews are hidden: it shows only a count title and opens
     * NotificationLaunchActivity with -1360 as cancel_notification, the same id sendNotification2
     * posts hidden notifications under. Title examples: 1 gives the singular label, 0 or 5 give
     * the number with the plural label, and 100 gives messages_large. The badge number comes from
     * BadgeManager.computeBadgeCountFor.
     */
    public static NotificationCompat.Builder initHiddenNotification(Context context, String channelId, int count) {
        logNotify(context, "initHiddenNotification");

        Intent intent = new Intent(context, NotificationLaunchActivity.class);
        intent.putExtra("android.activity.splashScreenStyle", true);
        intent.putExtra("cancel_notification", -1360);
        intent.setAction("open-hidden-" + System.currentTimeMillis());
        PendingIntent activity = PendingIntent.getActivity(context, -1360, intent, ColorUtils.getPendingIntentFlags(134217728));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setDefaults(7).setContentIntent(activity).setPriority(1).setCategory("msg").setSmallIcon(R.drawable.ic_magic).setLights(-16776961, 1000, 1000).setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        if (count > 99) {
            builder.setContentTitle(context.getString(R.string.messages_large));
        } else if (count == 1) {
            builder.setContentTitle(count + " " + context.getString(R.string.singular_new_message));
        } else {
            builder.setContentTitle(count + " " + context.getString(R.string.plural_new_messages));
        }
        builder.setNumber(BadgeManager.computeBadgeCountFor(count, context));
        return builder;
    }

    /**
     * Returns an existing channel untouched, so settings the user changed on it are kept; only a
     * missing channel is configured and created here. New channels get importance 3 when advanced
     * or secure and 4 otherwise. They are silent and non-vibrating for secure or non-notifying
     * posts. A notifying advanced channel vibrates but has no sound.
     */
    private static NotificationChannel getOrCreateChannel(Context context, NotificationManager notificationManager, boolean advancedNotificationAllowed, boolean secure, boolean isNotify, String channelId, CharSequence channelName) {
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
        if (notificationChannel == null) {
            notificationChannel = NotificationChannelFactory.create(channelId, channelName, (advancedNotificationAllowed || secure) ? 3 : 4);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(context.getColor(R.color.pure_white));
            notificationChannel.setShowBadge(true);
            if (secure || !isNotify) {
                notificationChannel.enableVibration(false);
                notificationChannel.setSound(null, null);
            } else {
                notificationChannel.enableVibration(true);
                if (advancedNotificationAllowed) {
                    notificationChannel.setSound(null, null);
                }
            }
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return notificationChannel;
    }

    /**
     * Serialises one message into the compact history format the style builders read: s sender, m
     * text, t date, tp message type, cr contact color. The photo (cu) and display name (dn) are
     * left out in preview mode 2, so a history stored while previews are hidden does not keep
     * them.
     */
    private static JsonObject buildNotificationData(Context context, String sender, String text, MessageModel messageModel, int previewMode) {
        JsonObject data = new JsonObject();
        data.addProperty("s", sender);
        data.addProperty("m", text);
        data.addProperty("t", messageModel.getDate());
        data.addProperty("tp", messageModel.getMessageType());
        ContactModel senderContact = messageModel.getSenderContact(context);
        if (senderContact != null) {
            data.addProperty("cr", senderContact.getColorResId());
        }
        if (previewMode != 2) {
            if (messageModel.getContactImage() != null) {
                data.addProperty("cu", messageModel.getContactImage());
            }
            if (senderContact != null) {
                data.addProperty("dn", senderContact.getDisplayName());
            }
        }
        return data;
    }

    /**
     * Decides whether the floating chat should receive its own ringtone. If the chosen channel has
     * a sound and importance of at least 3, the channel makes the sound and the ringtone is
     * deselected. If that sound also differs from the thread channel's and
     * NotificationListenerService is not active, NotificationListenerJob is enqueued with job id
     * 2009. Otherwise the ringtone takes the thread channel's sound, or null when that channel is
     * silent or below importance 3, and is selected.
     */
    private static void initRingtone(Context context, NotificationManager notificationManager, ThreadModel threadModel, Ringtone ringtone, NotificationChannel notificationChannel) {
        logNotify(context, "initRingtone");
        NotificationChannel threadChannel = notificationManager.getNotificationChannel(getChannelForThread(context, notificationManager, threadModel)[0]);
        if (notificationChannel.getSound() != null && notificationChannel.getImportance() >= 3) {
            ringtone.setSelected(false);
            if (threadChannel != null && !notificationChannel.getSound().equals(threadChannel.getSound()) && !NotificationListenerService.listenerActive) {
                try {
                    JobIntentService.enqueueWork(context, NotificationListenerJob.class, 2009, new Intent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (threadChannel != null) {
                if (threadChannel.getSound() != null && threadChannel.getImportance() >= 3) {
                    ringtone.setUri(threadChannel.getSound().toString());
                } else {
                    ringtone.setUri(null);
                }
            }
            ringtone.setSelected(true);
        }
    }

    /**
     * True while the id is in pendingIds, which setDelayed maintains.
     */
    public static boolean isDelayed(int notificationId) {
        return pendingIds.contains(Integer.valueOf(notificationId));
    }

    /**
     * Treats interruption filter values 2, 3 and 4 as do-not-disturb; every other value counts as
     * off.
     */
    private static boolean isDoNotDisturb(Context context) {
        int interruptionFilter = ((NotificationManager) context.getSystemService("notification")).getCurrentInterruptionFilter();
        return interruptionFilter == 3 || interruptionFilter == 4 || interruptionFilter == 2;
    }

    /**
     * Records the exception in MChatPreferences and reports it to ErrorReporter with a fixed
     * message naming where it happened; the other logCrash helpers follow the same pattern.
     */
    private static void logAddReplyCrash(Context context, Exception e) {
        MChatPreferences.recordException(context, e);
        ErrorReporter.logThrowable(e, "Crash in notification after adding fast reply to pending notification");
    }

    /**
     * Reposts a held notification with the suggestions that arrived. The stored incoming and
     * showAdvanced fields go back into the isNotify and secure positions. Failures are recorded as
     * a crash and not rethrown.
     */
    private static void applyFastReplyToPending(Context context, DelayedNotification notification, String[] fastReplies, int notificationId) {
        try {
            notifyUserByApi(context, notification.thread, notification.message, notification.previousMessage, fastReplies, notification.incoming, notification.showAdvanced, notification.archived, notificationId, notification.previewHidden);
            MChatPreferences.recordMessage(context, "Notify pending notification after adding fast reply, id = " + notificationId);
        } catch (Exception e) {
            Utils.runOnMainOrSelf(() -> logAddReplyCrash(context, e));
        }
    }

    /**
     * Writes one diagnostics line of key: value pairs to the long log. It covers ringer state,
     * volumes and flags, the channel's id, importance and sound on API 26+, the builder sound
     * below API 28, defaults, priority when a builder is given, and the enabled and do-not-disturb
     * state. Any exception drops the whole line.
     */
    private static void logNotificationState(long threadId, Context context, boolean isAdvancedNotificationEnabled, boolean shouldShowAdvancedNotification, NotificationChannel notificationChannel,
                                             Uri uri, int defaults, NotificationCompat.Builder builder) {
        try {
            StringBuilder sb = new StringBuilder();
            appendField(sb, "ts", String.valueOf(System.currentTimeMillis()));
            appendField(sb, "Thread ID", String.valueOf(threadId));
            appendField(sb, "Ringtone Status", getRingerStatus(context));
            appendField(sb, "Volume levels", getVolumeLevels(context));
            appendField(sb, "isAdvancedNotificationEnabled", String.valueOf(isAdvancedNotificationEnabled));
            appendField(sb, "shouldShowAdvancedNotification", String.valueOf(shouldShowAdvancedNotification));
            if (notificationChannel != null && Build.VERSION.SDK_INT >= 26) {
                appendField(sb, "Channel Id", String.valueOf(notificationChannel.getId()));
                appendField(sb, "Channel Importance", String.valueOf(notificationChannel.getImportance()));
                appendField(sb, "Channel Sound", String.valueOf(notificationChannel.getSound()));
                appendRingtoneExists(context, notificationChannel.getSound(), sb, "Channel Sound Exists");
            }
            if (Build.VERSION.SDK_INT < 28) {
                appendField(sb, "\nBuilder Sound", String.valueOf(uri));
                appendRingtoneExists(context, uri, sb, "Builder Sound Exists");
            }
            appendField(sb, "Builder Defaults", String.valueOf(defaults));
            if (builder != null) {
                appendField(sb, "Builder Priority", String.valueOf(builder.getPriority()));
            }
            appendField(sb, "Notification Enabled", String.valueOf(areNotificationsEnabled2(context)));
            appendField(sb, "DnD Enabled", String.valueOf(isDoNotDisturb(context)));
            sb.append("\n");
            MChatPreferences.getInstance(context).appendLongLog(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure to write the log is reported through Utils.logError rather than thrown.
     */
    private static void logEmptyMessage(Context context) {
        try {
            MChatPreferences.getInstance(context).appendLog("SmsNotificationManager: empty message in notification");
        } catch (Exception e) {
            Utils.logError("SmsNotificationManager", e);
        }
    }

    /**
     * Posts the count-only hidden notification on the default channel; it is used when preview
     * mode 2 is on without advanced notifications. The caller passes mode 2, so sendNotification2
     * posts it under the shared hidden id rather than notificationId.
     */
    private static void notifyWithUnreadCount(Context context, NotificationManager notificationManager, int notificationId, int previewMode,
                                              ThreadModel threadModel, int unreadCount) {
        logNotify(context, "notifyUserCompat messages unread1 : " + unreadCount);
        String channelId = getDefaultChannel(context, notificationManager)[0];
        NotificationCompat.Builder hiddenNotification = initHiddenNotification(context, channelId, unreadCount);
        sendNotification2(context, hiddenNotification.build(), null, notificationId, previewMode);
        if (Build.VERSION.SDK_INT >= 26) {
            postDiagnostics(context, threadModel != null ? threadModel.getThreadId() : -1L, notificationManager.getNotificationChannel(channelId), hiddenNotification, false, false, -1, null);
        }
    }

    private static void logCrashShowNothing(Context context, Throwable th) {
        MChatPreferences.recordException(context, th);
        ErrorReporter.logThrowable(th, "Crash in notification fetching show nothing");
    }

    private static void logCrashFetch(Context context, Throwable th) {
        MChatPreferences.recordException(context, th);
        ErrorReporter.logThrowable(th, "Crash in notification fetch");
    }

    /**
     * Success callback of the unread-count query; the count itself is only logged. The
     * notification is either posted now or, when its id is in pendingIds, stored by
     * delayNotification to wait for setFastReplies. Any throwable is logged as a fetch crash
     * instead of propagating.
     */
    private static void notifyUserCompatUnread(Context context, int notificationId, ThreadModel threadModel, MessageModel messageModel,
                                               MessageModel previousMessage, String[] fastReplies, boolean isNotify, boolean secure, boolean isArchived,
                                               boolean previewHidden, int unreadCount) {
        try {
            logNotify(context, "notifyUserCompat messages unread2 : " + unreadCount);
            if (!isDelayed(notificationId)) {
                notifyUserByApi(context, threadModel, messageModel, previousMessage, fastReplies, isNotify, secure, isArchived, notificationId, previewHidden);
            } else {
                delayNotification(context, threadModel, messageModel, previousMessage, isNotify, secure, isArchived, notificationId, previewHidden);
            }
        } catch (Throwable th) {
            Utils.runOnMainOrSelf(() -> logCrashFetch(context, th));
        }
    }

    private static void logCrashRetry(Context context, Throwable th) {
        MChatPreferences.recordException(context, th);
        ErrorReporter.logThrowable(th, "Crash in notification retry");
    }

    /**
     * Public entry that posts or delays in the same way, without querying unread counts.
     */
    public static void notifyMessageFailed(Context context, int notificationId, ThreadModel threadModel, MessageModel messageModel,
                                           MessageModel previousMessage, String[] fastReplies, boolean isNotify, boolean secure, boolean isArchived, boolean previewHidden) {
        notifyMessageFailedNow(context, notificationId, threadModel, messageModel, previousMessage, fastReplies, isNotify, secure, isArchived, previewHidden);
    }

    /**
     * Makes the same delay-or-post choice as notifyUserCompatUnread; failures are logged as a
     * retry crash.
     */
    private static void notifyMessageFailedNow(Context context, int notificationId, ThreadModel threadModel, MessageModel messageModel,
                                               MessageModel previousMessage, String[] fastReplies, boolean isNotify, boolean secure, boolean isArchived, boolean previewHidden) {
        try {
            logNotify(context, "notifyUserCompat messages failed : ");
            if (!isDelayed(notificationId)) {
                notifyUserByApi(context, threadModel, messageModel, previousMessage, fastReplies, isNotify, secure, isArchived, notificationId, previewHidden);
            } else {
                delayNotification(context, threadModel, messageModel, previousMessage, isNotify, secure, isArchived, notificationId, previewHidden);
            }
        } catch (Throwable th) {
            Utils.runOnMainOrSelf(() -> logCrashRetry(context, th));
        }
    }

    /**
     * Runnable target for notifyUserCompatAsync; it forwards all arguments unchanged.
     */
    private static void notifyMessageCompatDeferred(Context context, ThreadModel threadModel, MessageModel messageModel, int notificationId, MessageModel previousMessage, String[] fastReplies, boolean isNotify, boolean secure, boolean isArchived) {
        notifyMessageCompat(context, threadModel, messageModel, notificationId, previousMessage, fastReplies, isNotify, secure, isArchived);
    }

    /**
     * Adds the class prefix before appending to the persistent log; write errors are only printed.
     */
    private static void logNotifyStatus(Context context, String message) {
        try {
            MChatPreferences.getInstance(context).appendLog("SmsNotificationManager: " + message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the text through saveText rather than the prefixed log; it receives the timestamped
     * New SMS marker.
     */
    private static void logLegacyStatus(Context context, String message) {
        try {
            MChatPreferences.getInstance(context).saveText(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void logCrashSending(Context context, Throwable th) {
        MChatPreferences.recordException(context, th);
        ErrorReporter.logThrowable(th, "Crash in notification sending");
    }

    /**
     * Only refreshes badges through BadgeManager; sendNotification2 posts this to the main looper
     * after each send.
     */
    private static void startNotificationService(Context context) {
        BadgeManager.refreshBadges(context);
    }

    private static void logCrashStartService(Context context, Exception e) {
        MChatPreferences.recordException(context, e);
        ErrorReporter.logThrowable(e, "Crash when starting advanced notification service");
    }

    private static void logCrashSilent(Context context, Throwable th) {
        MChatPreferences.recordException(context, th);
        ErrorReporter.logThrowable(th, "Crash in silent notification");
    }

    /**
     * Same badge refresh, taking the context from AndroidApplicationBase instead of a parameter;
     * sendPendingMmsNotification schedules it.
     */
    private static void startDefaultNotificationService() {
        BadgeManager.refreshBadges(AndroidApplicationBase.getAppContext());
    }

    /**
     * Posts a failure notice for one outgoing message on the default channel. It uses the message
     * id as the notification id and its negative as the PendingIntent request code, so each failed
     * message gets its own notice and intent. The text quotes the SMS body, or says MMS, followed
     * by the person name or number.
     */
    public static void notifySendFailed(Context context, MessageModel messageModel, String title) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        String channelId = getDefaultChannel(context, notificationManager)[0];
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        String personName = messageModel.getPersonName();
        if (personName == null) {
            personName = messageModel.getSenderNumber();
        }
        String text = messageModel.isMms() ? "MMS to " + personName : "\"" + messageModel.getSmsBody() + "\" to " + personName;
        Intent intent = new Intent(context, NotificationLaunchActivity.class);
        intent.putExtra("thread", new ThreadModel(messageModel.getThreadId()));
        intent.putExtra("message", messageModel);
        intent.addFlags(536870912);
        intent.setAction("open-failed-" + System.currentTimeMillis());
        PendingIntent activity = PendingIntent.getActivity(context, -messageModel.getMessageId(), intent, ColorUtils.getPendingIntentFlags(134217728));
        // setDefaults is called twice in this chain, and the builder keeps the later value, 4.
        builder.setDefaults(-1).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_magic).setContentTitle(title).setContentText(text).setDefaults(4).setContentIntent(activity).setPriority(0).setCategory("msg").setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        Utils.addDeleteIntent(context.getApplicationContext(), builder);
        notificationManager.notify(messageModel.getMessageId(), builder.build());
    }

    /**
     * Pre-API 28 notification path. It picks the channel (creating it on API 26+), loads the
     * stored history, builds the style, handles sound on older SDKs, adds reply actions according
     * to permissions, stores the grown history and posts it, then logs diagnostics. threadModel
     * must be non-null, since both the style builder and the final log call read it.
     */
    private static void notifyUserLegacy(Context context, ThreadModel threadModel, MessageModel messageModel, MessageModel previousMessage, String[] fastReplies, boolean isNotify, boolean secure, boolean isArchived, int notificationId) {
        logNotify(context, "Notify User");
        SharedPreferenceManager instance = SharedPreferenceManagerBase.getInstance(context);
        Ringtone ringtoneOrDefault = instance.getRingtoneOrDefault(context, "" + messageModel.getThreadId());
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        int sdkInt = Build.VERSION.SDK_INT;
        boolean canDrawOverlays = Settings.canDrawOverlays(context);
        boolean canDraw = Utils.isMiuiVersionAtLeast28() ? canDrawOverlays & instance.isMdibp() : canDrawOverlays;
        boolean isSmsNotificationsEnabled = instance.isSmsNotificationsEnabled();
        // Advanced delivery also requires a sender number that Utils.isGlobalPhoneNumber accepts,
        // a condition isAdvancedNotificationAllowed does not check.
        boolean advancedNotificationAllowed = canDraw && isSmsNotificationsEnabled && messageModel.getSenderNumber() != null && Utils.isGlobalPhoneNumber(messageModel.getSenderNumber());
        String channelId = getChannelId(context, secure, isNotify, advancedNotificationAllowed, threadModel);
        String channelName = getChannelName(context, secure, isNotify, advancedNotificationAllowed, threadModel);
        NotificationChannel orCreateChannel = null;
        if (sdkInt >= 26) {
            orCreateChannel = getOrCreateChannel(context, notificationManager, advancedNotificationAllowed, secure, isNotify, channelId, channelName);
            // initRingtone runs only in the advanced case, where it may change ringtoneOrDefault's
            // selection and URI before the ringtone is attached to the floating chat intent.
            if (advancedNotificationAllowed) {
                initRingtone(context, notificationManager, threadModel, ringtoneOrDefault, orCreateChannel);
            }
        }
        Intent intent = new Intent(context, MessengerActivity.class);
        intent.putExtra("isArchived", isArchived);
        intent.putExtra("thread", threadModel);
        intent.addFlags(536870912);
        int notificationPreviewMode = SharedPreferenceManagerBase.getInstance(context).getNotificationPreviewMode();
        // In preview mode 2, opening the app also carries the hidden notification's id, -1360, to
        // cancel.
        if (notificationPreviewMode == 2) {
            intent.putExtra("cancel_notification", -1360);
        }
        PendingIntent activity = PendingIntent.getActivity(context, notificationId, intent, ColorUtils.getPendingIntentFlags(134217728));
        // Starts with defaults 7 for a visible, non-secure notification and 4 otherwise. The
        // older-SDK sound branch below may change the value, and the final value goes to the
        // diagnostics log.
        int defaults = (isNotify && !secure) ? 7 : 4;
        new JsonArray();
        logNotify(context, "Notify User: Entering api >= M");
        // The returned array is the same object the style builder appends to, so after the next
        // line it holds the stored entries plus the new one.
        JsonArray pendingMessages = loadPendingMessages(notificationManager, notificationId, instance);
        NotificationCompat.MessagingStyle messagingStyle = buildMessagingStyle(context, pendingMessages, threadModel, messageModel, previousMessage);
        JsonElement template = pendingMessages;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // The number is the style's message count, which includes the new message. Priority is
        // raised to 1 only when neither advanced delivery nor secure mode applies.
        builder.setStyle(messagingStyle).setSmallIcon(R.drawable.ic_magic).setDefaults(defaults).setContentIntent(activity).setLights(-16776961, 1000, 1000).setNumber(messagingStyle.getMessages().size()).setPriority(!advancedNotificationAllowed && !secure ? 1 : 0).setCategory("msg").setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        Utils.addDeleteIntent(context.getApplicationContext(), builder);
        Uri uri;
        // Sound on the builder matters only below API 26; from 26 on the channel controls sound,
        // and uri stays null for the log.
        if (sdkInt < 26 && ringtoneOrDefault != null) {
            String name = ringtoneOrDefault.getName();
            // A ringtone whose name equals the empty_string resource means silence: no sound and
            // defaults 4.
            if (!context.getString(R.string.empty_string).equals(name)) {
                // Falls back to plain defaults when the ringtone cannot be applied
                boolean defaultsApplied = false;
                try {
                    uri = Uri.parse(ringtoneOrDefault.getUri());
                    // A visible, non-secure notification with a parsed URI gets that sound and
                    // defaults 6; without a URI it keeps 7. Secure or non-notifying posts are
                    // forced silent with defaults 4.
                    if (isNotify && !secure) {
                        if (uri != null) {
                            builder.setSound(uri);
                            defaults = 6;
                        } else {
                            defaults = 7;
                        }
                    } else {
                        builder.setSound(null);
                        defaults = 4;
                        uri = null;
                    }
                    try {
                        builder.setDefaults(defaults);
                        defaultsApplied = true;
                    } catch (Exception ignored) {
                    }
                } catch (Exception e) {
                    uri = null;
                }
                // Any exception while parsing or applying leaves defaultsApplied false. The plain
                // defaults for the case are then set again, and uri is null for the log.
                if (!defaultsApplied) {
                    defaults = (isNotify && !secure) ? 7 : 4;
                    builder.setDefaults(defaults);
                }
            } else {
                builder.setSound(null);
                builder.setDefaults(4);
                uri = null;
            }
        } else {
            uri = null;
        }
        // Reply actions are added only for numbers Utils.isGlobalPhoneNumber accepts; other
        // senders get the bare notification.
        if (messageModel.getSenderNumber() != null && Utils.isGlobalPhoneNumber(messageModel.getSenderNumber())) {
            logNotify(context, "Notify User: number answerable");
            String[] replies;
            // Falls back to suggestions stored earlier by setFastReplies and consumes them, so
            // they are not reused for a later message.
            if (fastReplies == null && fastReplyOptions.containsKey(notificationId)) {
                replies = fastReplyOptions.get(notificationId);
                fastReplyOptions.remove(Integer.valueOf(notificationId));
            } else {
                replies = fastReplies;
            }
            // With overlay permission and the setting on, replies go through the floating chat;
            // otherwise a standard RemoteInput reply action is built.
            if (canDraw && isSmsNotificationsEnabled) {
                logNotify(context, "Notify User: entering if (canDrawOverlays && isAdvancedNotificationEnabled)");
                // In preview mode 2 no reply or mark-as-read actions are added. The content intent
                // is replaced by one that opens MessengerActivity and cancels the hidden
                // notification, with request code 0.
                if (notificationPreviewMode == 2) {
                    Intent hiddenIntent = new Intent(context, MessengerActivity.class);
                    hiddenIntent.putExtra("cancel_notification", -1360);
                    builder.setContentIntent(PendingIntent.getActivity(context.getApplicationContext(), 0, hiddenIntent, ColorUtils.getPendingIntentFlags(134217728)));
                } else {
                    Intent keyboardIntent = createKeyboardIntent(context, threadModel, isArchived, replies);
                    // Request codes are derived from the id so that the intents of one
                    // notification do not collide. With id 7, content uses 7, permission 70, reply
                    // 700 and mark-as-read 7000. Very large ids wrap around in int arithmetic.
                    PendingIntent keyboardPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), notificationId * 100, keyboardIntent, ColorUtils.getPendingIntentFlags(134217728));
                    builder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_action_reply, context.getString(R.string.reply), keyboardPendingIntent).build());
                    String markAsRead = context.getResources().getString(R.string.mark_as_read);
                    Intent markReadIntent = new Intent(context, NotificationBroadcastReceiver.class);
                    markReadIntent.setAction("com.prirara.chat.notification.MARK_AS_READ_ACTION");
                    markReadIntent.putExtra("thread", threadModel);
                    PendingIntent markReadBroadcast = PendingIntent.getBroadcast(context.getApplicationContext(), notificationId * 1000, markReadIntent, ColorUtils.getPendingIntentFlags(134217728));
                    builder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_action_drafts_circle, markAsRead, markReadBroadcast).build());
                }
                Intent floatingChatIntent = createFloatingChatIntent(context, threadModel, messageModel, isArchived, replies);
                // The ringtone is passed only while selected. On API 26+ with advanced delivery,
                // initRingtone has set that selection from the channel's sound.
                if (ringtoneOrDefault.getSelected()) {
                    floatingChatIntent.putExtra("ringtone", ringtoneOrDefault);
                }
                logNotify(context, "Notify User: Will send notification");
                // The history, now including the new message, is stored under the notification id
                // before posting.
                instance.setNotificationTone(notificationId, template.toString());
                sendNotification2(context, builder.build(), floatingChatIntent, notificationId, notificationPreviewMode);
            } else {
                logNotify(context, "Notify User: Entering not advanced notifications");
                // Without overlay permission, an extra action lets the user grant it, using
                // request code notificationId*10.
                if (!canDraw) {
                    PendingIntent permissionIntent = createPermissionIntent(context, threadModel, false, isArchived, replies, notificationId * 10);
                    builder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_action_warning, context.getString(R.string.grant_draw_over_other_apps_permission), permissionIntent).build());
                }
                String replyLabel = context.getString(R.string.reply);
                RemoteInput.Builder remoteInputBuilder = new RemoteInput.Builder("message").setLabel(replyLabel);
                // Stored or passed suggestions become fixed choices on the RemoteInput; an empty
                // array adds none.
                if (replies != null && replies.length > 0) {
                    remoteInputBuilder.setChoices(replies);
                }
                RemoteInput remoteInput = remoteInputBuilder.build();
                // System-generated replies are allowed only in full preview mode and when
                // isSrdEnabled is false.
                boolean allowGeneratedReplies = !instance.isSrdEnabled() && notificationPreviewMode == 0;
                NotificationCompat.Action replyAction;
                // From API 24 the reply goes to NotificationBroadcastReceiver with the REPLY
                // action; older levels fall back to the content activity intent.
                if (Build.VERSION.SDK_INT >= 24) {
                    Intent replyIntent = new Intent(context, NotificationBroadcastReceiver.class);
                    replyIntent.setAction("com.prirara.chat.notification.REPLY");
                    replyIntent.putExtra("thread", threadModel);
                    replyIntent.putExtra("isArchived", isArchived);
                    PendingIntent replyBroadcast = PendingIntent.getBroadcast(context.getApplicationContext(), notificationId * 100, replyIntent, ColorUtils.getPendingIntentFlags(134217728));
                    replyAction = new NotificationCompat.Action.Builder(R.drawable.ic_action_reply, context.getString(R.string.reply), replyBroadcast).addRemoteInput(remoteInput).setAllowGeneratedReplies(allowGeneratedReplies).build();
                } else {
                    replyAction = new NotificationCompat.Action.Builder(R.drawable.ic_action_reply, context.getString(R.string.reply), activity).addRemoteInput(remoteInput).setAllowGeneratedReplies(allowGeneratedReplies).build();
                }
                builder.addAction(replyAction);
                String markAsRead = context.getResources().getString(R.string.mark_as_read);
                Intent markReadIntent = new Intent(context, NotificationBroadcastReceiver.class);
                markReadIntent.setAction("com.prirara.chat.notification.MARK_AS_READ_ACTION");
                markReadIntent.putExtra("thread", threadModel);
                PendingIntent markReadBroadcast = PendingIntent.getBroadcast(context.getApplicationContext(), notificationId * 1000, markReadIntent, ColorUtils.getPendingIntentFlags(134217728));
                builder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_action_drafts_circle, markAsRead, markReadBroadcast).build());
                logNotify(context, "Notify User: Will send notification");
                instance.setNotificationTone(notificationId, template.toString());
                sendNotification2(context, builder.build(), null, notificationId, notificationPreviewMode);
            }
        } else {
            logNotify(context, "Notify User: Will send notification for number not answerable");
            instance.setNotificationTone(notificationId, template.toString());
            sendNotification2(context, builder.build(), null, notificationId, notificationPreviewMode);
        }
        // Diagnostics include the builder, so its priority is logged, together with the sound uri
        // from the older-SDK branch.
        postDiagnostics(context, threadModel.getThreadId(), orCreateChannel, builder, isSmsNotificationsEnabled, advancedNotificationAllowed, defaults, uri);
    }

    /**
     * API 28+ path. It mirrors notifyUserLegacy, but opens NotificationLaunchActivity, builds
     * icons through Utils.getMessageIcon, and on Android 11 and later passes the builder to
     * ReplyActionBuilder.build. Sound is left to the channel, and a new Ringtone is prepared only
     * for the floating chat. threadModel must be non-null, since the style builder reads its
     * contacts.
     */
    private static void notifyUserApiP(Context context, ThreadModel threadModel, MessageModel messageModel, MessageModel previousMessage,
                                       String[] fastReplies, boolean isNotify, boolean secure, boolean isArchived, int notificationId, boolean previewHidden) {
        logNotify(context, "Notify User Api P");
        String replyInput;
        SharedPreferenceManager instance = SharedPreferenceManagerBase.getInstance(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        boolean canDrawOverlays = Settings.canDrawOverlays(context);
        boolean canDraw = Utils.isMiuiVersionAtLeast28() ? canDrawOverlays & instance.isMdibp() : canDrawOverlays;
        boolean isSmsNotificationsEnabled = instance.isSmsNotificationsEnabled();
        boolean advancedNotificationAllowed = canDraw && isSmsNotificationsEnabled && messageModel.getSenderNumber() != null && Utils.isGlobalPhoneNumber(messageModel.getSenderNumber());
        String channelId = getChannelId(context, secure, isNotify, advancedNotificationAllowed, threadModel);
        NotificationChannel orCreateChannel = getOrCreateChannel(context, notificationManager, advancedNotificationAllowed, secure, isNotify, channelId, getChannelName(context, secure, isNotify, advancedNotificationAllowed, threadModel));
        Intent intent = new Intent(context, NotificationLaunchActivity.class);
        intent.putExtra("android.activity.splashScreenStyle", true);
        intent.putExtra("isArchived", isArchived);
        intent.putExtra("thread", threadModel);
        intent.addFlags(536870912);
        // The timestamped action keeps this PendingIntent distinct from earlier ones, so the
        // thread extra is not matched to an older intent.
        intent.setAction("open-" + System.currentTimeMillis());
        int notificationPreviewMode = SharedPreferenceManagerBase.getInstance(context).getNotificationPreviewMode();
        if (notificationPreviewMode == 2) {
            intent.putExtra("cancel_notification", -1360);
        }
        PendingIntent activity = PendingIntent.getActivity(context, notificationId, intent, ColorUtils.getPendingIntentFlags(134217728));
        int defaults = (isNotify && !secure) ? 7 : 4;
        JsonArray pendingMessages = loadPendingMessages(notificationManager, notificationId, instance);
        IconCompat messageIcon = Utils.getMessageIcon(context, messageModel, notificationPreviewMode, false);
        NotificationCompat.Style messagingStyle = buildMessagingStyleWithIcon(context, pendingMessages, threadModel, messageModel, messageIcon, previousMessage);
        // setNumber uses pendingMessages.size(), which already counts the new message because
        // buildMessagingStyleWithIcon appended it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId).setStyle(messagingStyle).setSmallIcon(R.drawable.ic_magic).setDefaults(defaults).setNumber(pendingMessages.size()).setLights(-16776961, 1000, 1000).setContentIntent(activity).setPriority(!advancedNotificationAllowed && !secure ? 1 : 0).setCategory("msg");
        if (Utils.isAndroid11OrHigher()) {
            // When the message has more than one contact, a differently built icon is passed (last
            // argument true). A non-blank result from ReplyActionBuilder switches to the delete
            // intent variant that carries the thread id. Before Android 11 the result is null, and
            // the plain delete intent is used.
            replyInput = ReplyActionBuilder.build(context, builder, messageModel.getContactModels() != null && messageModel.getContactModels().size() > 1 ? Utils.getMessageIcon(context, messageModel, notificationPreviewMode, true) : messageIcon, Long.toString(messageModel.getThreadId()), messageModel, messageModel.getPersonName(), threadModel, previewHidden);
        } else {
            builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
            replyInput = null;
        }
        if (Utils.isNullOrBlank(replyInput)) {
            Utils.addDeleteIntent(context.getApplicationContext(), builder);
        } else {
            Utils.addDeleteIntentWithId(context.getApplicationContext(), builder, threadModel.getThreadId());
        }
        if (messageModel.getSenderNumber() != null && Utils.isGlobalPhoneNumber(messageModel.getSenderNumber())) {
            logNotify(context, "Notify User Api P: number answerable");
            String[] replies;
            if (fastReplies == null && fastReplyOptions.containsKey(notificationId)) {
                replies = fastReplyOptions.get(notificationId);
                fastReplyOptions.remove(Integer.valueOf(notificationId));
            } else {
                replies = fastReplies;
            }
            if (canDraw && isSmsNotificationsEnabled) {
                logNotify(context, "Notify User Api P: entering if (canDrawOverlays && isAdvancedNotificationEnabled)");
                if (notificationPreviewMode == 2) {
                    Intent hiddenIntent = new Intent(context, NotificationLaunchActivity.class);
                    hiddenIntent.putExtra("cancel_notification", -1360);
                    // Unlike the legacy path, the hidden-mode content intent opens
                    // NotificationLaunchActivity and uses notificationId as its request code.
                    builder.setContentIntent(PendingIntent.getActivity(context.getApplicationContext(), notificationId, hiddenIntent, ColorUtils.getPendingIntentFlags(134217728)));
                } else {
                    Intent keyboardIntent = createKeyboardIntent(context, threadModel, isArchived, replies);
                    PendingIntent keyboardPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), notificationId * 100, keyboardIntent, ColorUtils.getPendingIntentFlags(134217728));
                    builder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_action_reply, context.getString(R.string.reply), keyboardPendingIntent).build());
                    String markAsRead = context.getResources().getString(R.string.mark_as_read);
                    Intent markReadIntent = new Intent(context, NotificationBroadcastReceiver.class);
                    markReadIntent.setAction("com.prirara.chat.notification.MARK_AS_READ_ACTION");
                    markReadIntent.putExtra("thread", threadModel);
                    PendingIntent markReadBroadcast = PendingIntent.getBroadcast(context.getApplicationContext(), notificationId * 1000, markReadIntent, ColorUtils.getPendingIntentFlags(134217728));
                    builder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_action_drafts_circle, markAsRead, markReadBroadcast).build());
                }
                Intent floatingChatIntent = createFloatingChatIntent(context, threadModel, messageModel, isArchived, replies);
                // A new ringtone named Custom with a null URI; it is attached to the floating chat
                // only when initRingtone leaves it selected.
                Ringtone ringtone = new Ringtone("Custom", null);
                if (advancedNotificationAllowed) {
                    initRingtone(context, notificationManager, threadModel, ringtone, orCreateChannel);
                }
                if (ringtone.getSelected()) {
                    floatingChatIntent.putExtra("ringtone", ringtone);
                }
                logNotify(context, "Notify User Api P: Will send notification");
                instance.setNotificationTone(notificationId, pendingMessages.toString());
                sendNotification2(context, builder.build(), floatingChatIntent, notificationId, notificationPreviewMode);
            } else {
                logNotify(context, "Notify User Api P: Entering else");
                if (!canDraw) {
                    PendingIntent permissionIntent = createPermissionIntent(context, threadModel, false, isArchived, replies, notificationId * 10);
                    NotificationCompat.Action permissionAction = new NotificationCompat.Action.Builder(R.drawable.ic_magic, context.getString(R.string.grant_draw_over_other_apps_permission), permissionIntent).build();
                    builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary)).addAction(permissionAction);
                }
                String replyLabel = context.getString(R.string.reply);
                RemoteInput.Builder remoteInputBuilder = new RemoteInput.Builder("message").setLabel(replyLabel);
                if (replies != null && replies.length > 0) {
                    remoteInputBuilder.setChoices(replies);
                }
                RemoteInput remoteInput = remoteInputBuilder.build();
                Intent replyIntent = new Intent(context, NotificationBroadcastReceiver.class);
                replyIntent.setAction("com.prirara.chat.notification.REPLY");
                replyIntent.putExtra("isArchived", isArchived);
                replyIntent.putExtra("thread", threadModel);
                PendingIntent replyBroadcast = PendingIntent.getBroadcast(context.getApplicationContext(), notificationId * 100, replyIntent, ColorUtils.getPendingIntentFlags(134217728));
                boolean allowGeneratedReplies = !instance.isSrdEnabled() && notificationPreviewMode == 0;
                builder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_action_reply, replyLabel, replyBroadcast).addRemoteInput(remoteInput).setAllowGeneratedReplies(allowGeneratedReplies).build());
                String markAsRead = context.getResources().getString(R.string.mark_as_read);
                Intent markReadIntent = new Intent(context, NotificationBroadcastReceiver.class);
                markReadIntent.setAction("com.prirara.chat.notification.MARK_AS_READ_ACTION");
                markReadIntent.putExtra("thread", threadModel);
                PendingIntent markReadBroadcast = PendingIntent.getBroadcast(context.getApplicationContext(), notificationId * 1000, markReadIntent, ColorUtils.getPendingIntentFlags(134217728));
                builder.addAction(new NotificationCompat.Action.Builder(R.drawable.ic_action_drafts_circle, markAsRead, markReadBroadcast).build());
                logNotify(context, "Notify User Api P: Will send notification");
                instance.setNotificationTone(notificationId, pendingMessages.toString());
                sendNotification2(context, builder.build(), null, notificationId, notificationPreviewMode);
            }
        } else {
            logNotify(context, "Notify User Api P: Will send notification for number not answerable");
            instance.setNotificationTone(notificationId, pendingMessages.toString());
            sendNotification2(context, builder.build(), null, notificationId, notificationPreviewMode);
        }
        // No builder is passed, so priority is not logged on this path, and the uri is always
        // null.
        postDiagnostics(context, threadModel != null ? threadModel.getThreadId() : -1L, orCreateChannel, null, isSmsNotificationsEnabled, advancedNotificationAllowed, defaults, null);
    }

    /**
     * Stores suggestions for the id and, if the id was waiting, clears the wait. When a held
     * notification exists, it is removed and the stored suggestions are dropped again, because
     * they are passed directly; the notification is then reposted through Utils.runAsync. If the
     * suggestions arrive before any notification was held, only the flag is cleared, and the next
     * notify call for that id picks up the stored suggestions.
     */
    public static void setFastReplies(Context context, int notificationId, String[] fastReplies) {
        fastReplyOptions.put(notificationId, fastReplies);
        if (isDelayed(notificationId)) {
            setDelayed(notificationId, false);
            HashMap<Integer, DelayedNotification> hashMap = delayedNotifications;
            if (hashMap.containsKey(notificationId)) {
                DelayedNotification delayedNotification = hashMap.get(notificationId);
                if (delayedNotification != null) {
                    hashMap.remove(Integer.valueOf(notificationId));
                    fastReplyOptions.remove(Integer.valueOf(notificationId));
                    Utils.runAsync(() -> applyFastReplyToPending(context, delayedNotification, fastReplies, notificationId));
                }
            }
        }
    }

    /**
     * Main entry for a new message. In preview mode 2 without advanced notifications, only the
     * unread count is shown, as a hidden notification. Otherwise it computes previewHidden and
     * lets the unread-count callback post or delay the notification. A FallbackNotificationTask
     * built from the same arguments goes in as the second callback; the first branch passes null
     * there.
     */
    public static void notifyMessageCompat(Context context, ThreadModel threadModel, MessageModel messageModel, int notificationId, MessageModel previousMessage, String[] fastReplies, boolean isNotify, boolean secure, boolean isArchived) {
        // Locale.US keeps the timestamp digits and format the same whatever the device locale.
        logNewSms(context, "New SMS" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()));
        Logger.logDebug("SmsNotificationManager", "notifyUserCompat for message \"" + messageModel.getSmsBody() + "\"");
        logNotify(context, "notifyUserCompat for message \"" + messageModel.getId() + "\"");
        int notificationPreviewMode = SharedPreferenceManagerBase.getInstance(context).getNotificationPreviewMode();
        logNotify(context, "Preview mode :" + notificationPreviewMode);

        boolean advancedNotificationAllowed = isAdvancedNotificationAllowed(context);
        ThreadUnreadRepository threadUnreadRepository = new ThreadUnreadRepository(context);
        SettingsBase bubbleSettings = new BubbleSettings(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        if (notificationPreviewMode == 2 && !advancedNotificationAllowed) {
            try {
                threadUnreadRepository.fetchUnreadCount(unread -> notifyWithUnreadCount(context, notificationManager, notificationId, notificationPreviewMode, threadModel, unread), null);
            } catch (Throwable th) {
                Utils.runOnMainOrSelf(() -> logCrashShowNothing(context, th));
            }
        } else {
            // && binds tighter than ||, so the API 29 check guards only the bubble condition. A
            // pinned bubble for this id, or the chat being open elsewhere, sets the flag on any
            // SDK level; for example, API 28 with a pinned thread gives true.
            boolean isPictureInPictureChatActive = Build.VERSION.SDK_INT >= 29 && bubbleSettings.isPrivacyModeOff() && notificationManager.areBubblesAllowed() && Utils.isAppInBackground()
                    || ChatBubbleActivity.isThreadPinned(notificationId) || Utils.isChatOpenForOther(threadModel.getThreadId());
            threadUnreadRepository.fetchUnreadCount(unread -> notifyUserCompatUnread(context, notificationId, threadModel, messageModel, previousMessage, fastReplies, isNotify, secure, isArchived, isPictureInPictureChatActive, unread), new FallbackNotificationTask(context, notificationId, threadModel, messageModel, previousMessage, fastReplies, isNotify, secure, isArchived, isPictureInPictureChatActive));
        }
    }

    /**
     * Appends key, colon, value, then a comma and two spaces; every field, including the last,
     * gets the separator.
     */
    private static void appendField(StringBuilder builder, String key, String value) {
        builder.append(key);
        builder.append(": ");
        builder.append(value);
        builder.append(",  ");
    }

    /**
     * Uses the thread id, cast to int, as the notification id, so ids beyond int range wrap. When
     * no suggestions are given, the id is marked delayed if AiServiceLauncher.dispatchMessage
     * returns true for a smart-reply request, and blank text clears the delay. The flag is set
     * before the deferred post, so notifyUserCompatUnread sees it.
     */
    public static void notifyUserCompatAsync(Context context, ThreadModel threadModel, MessageModel messageModel,
                                             MessageModel previousMessage, String[] fastReplies, boolean isNotify, boolean secure, boolean isArchived) {
        int id = (int) threadModel.getThreadId();
        if (fastReplies == null) {
            String text = messageModel.getText();
            setDelayed(id, !Utils.isNullOrBlank(text) ? AiServiceLauncher.dispatchMessage(context, AppConstants.SmartFeature.SMART_REPLY, text, threadModel.getThreadId(), id, "notification") : false);
        }
        Logger.logDebug("SmsNotificationManager", "Notify User Compat Async: for message \"" + messageModel.getSmsBody() + "\"");
        Utils.runOnMainOrSelf(() -> notifyMessageCompatDeferred(context, threadModel, messageModel, id, previousMessage, fastReplies, isNotify, secure, isArchived));
    }

    /**
     * Adds whether RingtoneManager can open the URI. A null URI adds nothing, and any exception is
     * ignored.
     */
    private static void appendRingtoneExists(Context context, Uri uri, StringBuilder sb, String key) {
        if (uri != null) {
            try {
                appendField(sb, key, String.valueOf(RingtoneManager.getRingtone(context, uri) != null));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Logs to Logger right away and hands the persistent log write to Utils.runOnMainOrSelf.
     */
    private static void logNotify(Context context, String message) {
        Logger.logInfo("SmsNotificationManager", message);
        Utils.runOnMainOrSelf(() -> logNotifyStatus(context, message));
    }

    /**
     * Defers logNotificationState through Utils.runOnMainOrSelf. The argument order differs
     * between the two methods, with threadId moved to the front.
     */
    private static void postDiagnostics(Context context, long threadId, NotificationChannel notificationChannel, NotificationCompat.Builder builder,
                                        boolean isAdvancedNotificationEnabled, boolean advancedNotificationAllowed, int defaults, Uri uri) {
        Utils.runOnMainOrSelf(() -> logNotificationState(threadId, context, isAdvancedNotificationEnabled, advancedNotificationAllowed, notificationChannel, uri, defaults, builder));
    }

    /**
     * Defers the timestamped New SMS text to logLegacyStatus through Utils.runOnMainOrSelf.
     */
    private static void logNewSms(Context context, String message) {
        Utils.runOnMainOrSelf(() -> logLegacyStatus(context, message));
    }

    /**
     * Reports whether a notification would reach the user: do-not-disturb counts as disabled, and
     * then the system setting is read. Any exception yields true, so a failed check does not block
     * the floating chat start in sendNotification2.
     */
    public static boolean areNotificationsEnabled2(Context context) {
        try {
            if (isDoNotDisturb(context)) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= 26) {
                if (!((NotificationManager) context.getSystemService("notification")).areNotificationsEnabled()) {
                    return false;
                }
                return true;
            }
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Posts the notification and optionally starts the floating chat service. In preview mode 2
     * every thread shares one notification tagged message_hidden with id -1360, and the silent
     * hidden one (-1361) is cancelled first so only one shows. Otherwise the notification is
     * tagged message under its own id. A badge refresh is posted to the main looper after the try
     * block, so it runs even when sending failed.
     */
    private static void sendNotification2(Context context, Notification notification, Intent intent, int notificationId, int previewMode) {
        try {
            logNotify(context, "Send Notification");
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            if (notification != null && notificationManager != null) {
                if (previewMode == 2) {
                    logNotify(context, "Send Notification: Cancel & notify with previewMode 2");
                    notificationManager.cancel("message_hidden", -1361);
                    notificationManager.notify("message_hidden", -1360, notification);
                } else {
                    logNotify(context, "Send Notification: Notify new notification in sendNotification()");
                    notificationManager.notify("message", notificationId, notification);
                }
            }
            // The service starts only when an intent is given and areNotificationsEnabled2 returns
            // true.
            if (intent != null && areNotificationsEnabled2(context)) {
                try {
                    if (Build.VERSION.SDK_INT >= 26) {
                        logNotify(context, "FloatingChatService");
                        Logger.logInfo("SmsNotificationManager", "ForegroundService: FloatingChatService, sendNotification");
                        try {
                            // If the foreground start throws, a plain startService is tried; from
                            // API 31, a refusal that ForegroundErrors recognises is also printed.
                            // A failure of the fallback reaches the outer catch and is logged as a
                            // service-start crash.
                            context.startForegroundService(intent);
                        } catch (Exception e) {
                            if (Build.VERSION.SDK_INT >= 31 && ForegroundErrors.isForegroundStartNotAllowed(e)) {
                                e.printStackTrace();
                            }
                            Logger.logInfo("SmsNotificationManager", "Notification could not be started as a foreground service");
                            Logger.logInfo("SmsNotificationManager", "Service: FloatingChatService, sendNotification");
                            context.startService(intent);
                        }
                    } else {
                        context.startService(intent);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    Utils.runOnMainOrSelf(() -> logCrashStartService(context, e2));
                }
            }
        } catch (Throwable th) {
            Utils.runOnMainOrSelf(() -> logCrashSending(context, th));
        }

        new Handler(Looper.getMainLooper()).post(() -> startNotificationService(context));
    }

    /**
     * Creates conversation.default; createConversationChannel replaces the name argument for this
     * id.
     */
    public static void createDefaultChannel(Context context) {
        createConversationChannel(context, (NotificationManager) context.getSystemService("notification"), -1L, "Default");
    }

    /**
     * Posts the silent count-only notification on the silent channel, under tag message_hidden and
     * id -1361. count picks the title as in initHiddenNotification, while number is used unchanged
     * as the badge number. Its content intent carries -1361 to cancel.
     */
    public static void notifySilentHidden(Context context, int count, int number, NotificationManager notificationManager) {
        try {
            logNotify(context, "Send Notification Hidden Silently");
            String silentChannel = createSilentChannel(context, notificationManager);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, silentChannel);
            Intent intent = new Intent(context, NotificationLaunchActivity.class);
            intent.putExtra("android.activity.splashScreenStyle", true);
            intent.putExtra("cancel_notification", -1361);
            intent.setAction("open-hidden-silent-" + System.currentTimeMillis());
            PendingIntent activity = PendingIntent.getActivity(context, -1361, intent, ColorUtils.getPendingIntentFlags(134217728));
            builder.setSound(null);
            builder.setSmallIcon(R.drawable.ic_magic);
            builder.setContentIntent(activity);
            builder.setLights(-16776961, 1000, 1000);
            builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
            builder.setNumber(number);
            if (count > 99) {
                builder.setContentTitle(context.getString(R.string.messages_large));
            } else if (count == 1) {
                builder.setContentTitle(count + " " + context.getString(R.string.singular_new_message));
            } else {
                builder.setContentTitle(count + " " + context.getString(R.string.plural_new_messages));
            }
            notificationManager.notify("message_hidden", -1361, builder.build());
        } catch (Throwable th) {
            Utils.runOnMainOrSelf(() -> logCrashSilent(context, th));
        }
    }

    /**
     * Creates a vibrating channel with importance 4 in the system group when none exists with the
     * id. threadId -1 selects conversation.default and always names it from a string resource,
     * ignoring name. Any other id gives conversation.<threadId>, named by name, or by the id
     * itself when name is null or empty; example: threadId 5 with an empty name creates
     * conversation.5 named conversation.5. Creation failures are only printed.
     */
    public static void createConversationChannel(Context context, NotificationManager notificationManager, long threadId, String name) {
        String channelId;
        if (threadId == -1L) {
            name = context.getString(R.string.conversation_default_sms);
            channelId = "conversation.default";
        } else {
            channelId = "conversation." + threadId;
            if (name == null || name.isEmpty()) {
                name = channelId;
            }
        }
        if (notificationManager.getNotificationChannel(channelId) == null) {
            String groupName = context.getString(R.string.channel_group_system);
            Utils.createChannelGroup(notificationManager, groupName);
            NotificationChannel notificationChannel = NotificationChannelFactory.create(channelId, name, 4);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(context.getColor(R.color.pure_white));
            notificationChannel.setGroup(groupName);
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(true);
            try {
                notificationManager.createNotificationChannel(notificationChannel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts an error notice for messages that could not be received or downloaded, opening the
     * data usage settings. API 28+ uses the settings action, and older levels name the settings
     * component directly. If neither resolves, the general settings screen is tried, and if that
     * also fails nothing is posted.
     */
    public static void sendPendingMmsNotification(Context context, int count, boolean isMms) {
        logNotify(context, "sendPendingMmsNotification");
        Intent intent;
        if (Build.VERSION.SDK_INT >= 28) {
            intent = new Intent("android.settings.DATA_USAGE_SETTINGS");
        } else {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return;
        }

        // 0 when the application object is AndroidApplication and the app is in the foreground,
        // otherwise 1. The value is used both as the priority and to pick defaults 4 or 7.
        int visibility = (context.getApplicationContext() instanceof AndroidApplication && !AndroidApplicationBase.isInBackground()) ? 0 : 1;
        if (intent.resolveActivity(packageManager) == null) {
            intent = new Intent("android.settings.SETTINGS");
            if (intent.resolveActivity(packageManager) == null) {
                return;
            }
        }
        if (intent.resolveActivity(packageManager) != null) {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, -1362, intent, ColorUtils.getPendingIntentFlags(134217728));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            String channelId = getDefaultChannel(context, notificationManager)[0];

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            String title = context.getString(isMms ? R.string.mms_download_error_title : R.string.sms_receive_error_title);
            int defaults = visibility != 0 ? 7 : 4;
            // The count fills the format placeholder in the summary string.
            String summary = String.format(context.getString(isMms ? R.string.mms_download_error_summary : R.string.sms_receive_error_summary), Integer.valueOf(count));
            builder
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_magic)
                    .setContentTitle(title)
                    .setContentText(summary)
                    .setDefaults(defaults)
                    .setContentIntent(pendingIntent)
                    .setPriority(visibility)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary));
            Utils.addDeleteIntent(context.getApplicationContext(), builder);
            notificationManager.notify(-1362, builder.build());
            try {
                // The badge refresh runs 100 ms later on the main looper; a failure to post it is
                // only printed.
                new Handler(Looper.getMainLooper()).postDelayed(() -> startDefaultNotificationService(), 100L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the arguments for a later repost, replacing any earlier held notification with the
     * same id. The isNotify and secure flags land in the incoming and showAdvanced fields.
     */
    private static void delayNotification(Context context, ThreadModel threadModel, MessageModel messageModel,
                                          MessageModel previousMessage, boolean isNotify, boolean secure, boolean isArchived, int notificationId, boolean previewHidden) {
        delayedNotifications.put(notificationId, new DelayedNotification(threadModel, messageModel, previousMessage, isNotify, secure, isArchived, previewHidden));
        MChatPreferences.recordMessage(context, "Delaying notification with id = " + notificationId);
    }

    /**
     * Adds the id to or removes it from pendingIds; repeated calls with the same value change
     * nothing.
     */
    public static void setDelayed(int notificationId, boolean delayed) {
        if (delayed) {
            if (!isDelayed(notificationId)) {
                pendingIds.add(Integer.valueOf(notificationId));
            }
        } else if (isDelayed(notificationId)) {
            // Integer.valueOf selects remove(Object), so the id is removed as a value and not as a
            // list index.
            pendingIds.remove(Integer.valueOf(notificationId));
        }
    }

    /**
     * Snapshot of one held notification's arguments, used only to call notifyUserByApi again once
     * suggestions arrive.
     */
    private static class DelayedNotification {
        protected ThreadModel thread;
        protected MessageModel message;
        protected MessageModel previousMessage;
        /**
         * Holds the isNotify argument, passed back in that position by applyFastReplyToPending.
         */
        protected boolean incoming;
        /**
         * Holds the secure argument, passed back in the secure position by
         * applyFastReplyToPending.
         */
        protected boolean showAdvanced;
        protected boolean archived;
        protected boolean previewHidden;

        DelayedNotification(ThreadModel threadModel, MessageModel messageModel, MessageModel previousMessage,
                            boolean incoming, boolean showAdvanced, boolean archived, boolean previewHidden) {
            this.thread = threadModel;
            this.message = messageModel;
            this.previousMessage = previousMessage;
            this.incoming = incoming;
            this.showAdvanced = showAdvanced;
            this.archived = archived;
            this.previewHidden = previewHidden;
        }
    }
}
