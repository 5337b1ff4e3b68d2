/*
 * Builds a Person and a long-lived dynamic shortcut that opens MessengerActivity on the thread,
 * links the notification to it, and when bubble is set adds bubble metadata with a
 * ChatBubbleActivity PendingIntent. Any exception is logged and yields null.
 */
package app.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.utils.ColorUtils;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.presentation.chat.floatingactivity.ChatBubbleActivity;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;

/**
 * Makes a message notification a conversation (Android 11 and later): a long-lived shortcut for
 * the thread, and with bubble a bubble that opens the chat.
 */
public abstract class ReplyActionBuilder {

    /**
     * Returns the conversation's shortcut id, or null when no shortcut could be published.
     */
    public static String build(Context context, NotificationCompat.Builder builder, IconCompat icon, String shortcutId,
                               MessageModel message, String personName, ThreadModel thread, boolean bubble) {
        try {
            // A null or blank personName falls back to the sender's number.
            String name = !Utils.isNullOrBlank(personName) ? personName : message.getSenderNumber();
            IconCompat shortcutIcon = icon != null ? icon : IconCompat.createWithResource(context, R.drawable.ic_magic);
            // The person carries the icon as passed, which may be null, while the shortcut and
            // bubble use the resource fallback.
            Person person = new Person.Builder().setName(name).setIcon(icon).setKey(shortcutId).build();
            Intent open = new Intent(context, MessengerActivity.class)
                    .setAction(Intent.ACTION_VIEW)
                    .putExtra("th_id", thread.getThreadId());
            // If both names are null the short label is the shortcut id itself.
            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, shortcutId)
                    .setShortLabel(name != null ? name : shortcutId)
                    .setIcon(shortcutIcon)
                    .setIntent(open)
                    .setLongLived(true)
                    .setPerson(person)
                    .build();
            ShortcutManagerCompat.pushDynamicShortcut(context, shortcut);
            // Linked only after the push returns, so an exception from the push leaves the builder
            // without a shortcut id.
            builder.setShortcutId(shortcutId);
            if (bubble) {
                Intent bubbleIntent = new Intent(context, ChatBubbleActivity.class).putExtra("th_id", thread.getThreadId())
                        .putExtra("thread", thread);
                // The request code is the thread id cut to int, so each thread keeps its own
                // PendingIntent and FLAG_UPDATE_CURRENT refreshes its extras on the next message.
                PendingIntent pending = PendingIntent.getActivity(context, (int) thread.getThreadId(), bubbleIntent,
                        ColorUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
                builder.setBubbleMetadata(new NotificationCompat.BubbleMetadata.Builder(pending, shortcutIcon)
                        .setDesiredHeight(600)
                        .build());
            }
            return shortcutId;
        } catch (Exception e) {
            Utils.logError("ReplyActionBuilder", e);
            // The shortcut may already be pushed when a later step throws; null is returned all
            // the same.
            return null;
        }
    }
}
