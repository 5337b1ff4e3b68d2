/*
 * Captures everything one message notification needs and, when run, passes it unchanged to
 * SmsNotificationManager.notifyMessageFailed. Because run() matches RxJava's Action.run, one
 * instance can be posted as a Runnable or handed to an Rx operator as an Action.
 */
package app.core;

import android.content.Context;

import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

/**
 * Shows a message's notification when the thread's unread count could not be read: the count is
 * left out and the notification goes out as it is.
 */
public class FallbackNotificationTask implements Runnable, io.reactivex.functions.Action {
    private final Context context;
    private final int notificationId;
    private final ThreadModel threadModel;
    private final MessageModel messageModel;
    private final MessageModel previousMessage;
    /**
     * Stored as given, so changes the caller makes to the array before run reach the notification.
     */
    private final String[] fastReplies;
    private final boolean isNotify;
    private final boolean secure;
    private final boolean isArchived;
    private final boolean bubble;

    public FallbackNotificationTask(Context context, int notificationId, ThreadModel threadModel, MessageModel messageModel,
                                    MessageModel previousMessage, String[] fastReplies, boolean isNotify, boolean secure,
                                    boolean isArchived, boolean bubble) {
        this.context = context;
        this.notificationId = notificationId;
        this.threadModel = threadModel;
        this.messageModel = messageModel;
        this.previousMessage = previousMessage;
        this.fastReplies = fastReplies;
        this.isNotify = isNotify;
        this.secure = secure;
        this.isArchived = isArchived;
        this.bubble = bubble;
    }

    @Override
    public void run() {
        // The task keeps only its constructor's arguments, so running it again repeats the same
        // call with the same notification id.
        SmsNotificationManager.notifyMessageFailed(context, notificationId, threadModel, messageModel, previousMessage,
                fastReplies, isNotify, secure, isArchived, bubble);
    }
}
