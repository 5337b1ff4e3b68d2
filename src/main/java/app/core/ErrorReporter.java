/*
 * Collects diagnostics and sends them to logging and crash reporting. Each logging entry point
 * except logThreadDetails and withLocation ends in logError. logError picks a fallback message,
 * prefixes the last dot-separated part of the tag, attaches location through withLocation, writes
 * a log line and reports the wrapped throwable to CrashReporter. logThreadDetails builds a JSON
 * summary of a conversation thread, logs it, reports the throwable and saves the JSON as a
 * recent-thread entry in preferences.
 */
package app.core;

import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.LocationModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import org.json.JSONObject;

import app.utils.MChatPreferences;
import app.utils.Logger;
import app.utils.NonFatalReporter;

import reporting.CrashReporter;

public abstract class ErrorReporter {


    /**
     * Default tag. logError adds no tag prefix when it is given this tag.
     */
    private static String TAG = "DebugUtils";

    /**
     * The report is built through StringUtils.runOnMainOrSelf. Exceptions raised while building it
     * are caught and logged, not passed to the caller.
     */
    public static void logThreadDetails(MessagesDataSource messagesDataSource, ThreadModel threadModel, ThreadModel mainThreadModel, ThreadModel groupChatObject, boolean isMultiConversation, boolean dispatchGroupEvents, Throwable e) {
        StringUtils.runOnMainOrSelf(() -> buildThreadReport(threadModel, isMultiConversation, dispatchGroupEvents, groupChatObject, mainThreadModel, messagesDataSource, e));
    }

    public static Throwable withLocation(Throwable e, String message) {
        return NonFatalReporter.buildNonFatal(e, message, LocationModel.sCity, LocationModel.sCountry);
    }


    private static void buildThreadReport(ThreadModel threadModel, boolean isMultiConversation, boolean dispatchGroupEvents, ThreadModel groupChatObject, ThreadModel mainThreadModel, MessagesDataSource messagesDataSource, Throwable e) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("threadId", threadModel.getThreadId());
            jsonObject.put("totalMessages", threadModel.getMessagesSize());
            jsonObject.put("isGroup", isMultiConversation);
            jsonObject.put("source", threadModel.isSavedThread() ? "local database" : "android database");

            int images = 0;
            int sticker = 0;
            int gifs = 0;
            int videos = 0;
            // groupInfo appears only for group conversations. A missing group or main model is
            // recorded as a text note instead of a message count.
            if(isMultiConversation) {
                JSONObject jsonObjectInner = new JSONObject();
                jsonObjectInner.put("isGroupChatMode", dispatchGroupEvents);
                if (groupChatObject != null) {
                    jsonObjectInner.put("individualMessages", groupChatObject.getMessagesSize());
                } else {
                    jsonObjectInner.put("individualMessages", "object null");
                }

                if (mainThreadModel != null) {
                    jsonObjectInner.put("groupMessages", mainThreadModel.getMessagesSize());
                } else {
                    jsonObjectInner.put("groupMessages", "object is null");
                }

                jsonObject.put("groupInfo", jsonObjectInner);
            }
            // A single message can be counted under several media kinds at once. Null entries are
            // skipped.
            for(int mg = 0; mg < threadModel.getMessages().size(); mg++) {
                MessageModel messageModel = threadModel.getMessages().get(mg);
                if(messageModel != null) {
                    if(messageModel.isImage()) {
                        images++;
                    }
                    if(messageModel.isGif()) {
                        gifs++;
                    }
                    if(messageModel.isSticker()) {
                        sticker++;
                    }
                    if(messageModel.isVideo()) {
                        videos++;
                    }
                }
            }
            jsonObject.put("images", images);
            jsonObject.put("sticker", sticker);
            jsonObject.put("gifs", gifs);
            jsonObject.put("videos", videos);
            // Only threads with negative IDs get the data source's additional details.
            if(threadModel.getThreadId() < 0) {
                jsonObject.put("additionalInfo", messagesDataSource.fillAdditionalDetailsForNegativeThreadId(threadModel));
            }
            messagesDataSource.checkForDuplicateThread(threadModel, jsonObject);
            Logger.logInfo(TAG, jsonObject.toString());
            // An empty thread is reported with a fixed message. Otherwise null makes logError fall
            // back to the throwable's own message.
            ErrorReporter.logThrowable(e, threadModel.getMessagesSize() == 0 ? "No messages in the thread" : null);
            // The same JSON report is also kept in MChatPreferences as a recent-thread entry.
            MChatPreferences.getInstance(messagesDataSource.getContext()).addRecentThreadMessage(jsonObject);
        } catch (Exception e2) {
            StringUtils.logError(TAG, e2);
        }
    }

    /**
     * The argument is used as the message text while the class tag is kept. The synthetic
     * exception gives a non-fatal event a stack trace.
     */
    public static void logNonCrash(String tag) {
        logError(TAG, new Exception("NotCrashException"), tag);
    }

    public static void logNonCrashWithTag(String tag, String message) {
        logError(tag, new Exception("NotCrashException"), message);
    }

    public static void logException(String tag, Throwable throwable) {
        logError(tag, throwable, "");
    }

    /**
     * A null throwable is replaced by a fresh one. Example: an empty message and a throwable
     * message of "timeout" give "timeout". With neither, the text becomes "Error without crash".
     */
    public static void logError(String tag, Throwable throwable, String message) {
        if (throwable == null) {
            throwable = new Throwable();
        }

        String str = "Error without crash";
        String message2 = (message == null || message.isEmpty()) && throwable.getLocalizedMessage() != null ? throwable.getLocalizedMessage() : message;
        if (message2 == null || message2.isEmpty()) {
            message2 = str;
        }
        // Example: the tag "app.core.Foo" splits to "Foo", so "timeout" becomes "Foo: timeout".
        String[] split = tag.split("[.]");
        String stringSplit = split[split.length - 1];
        if(stringSplit != "" && stringSplit != TAG && tag != TAG) {
            message2 = stringSplit + ": " + message2;
        }
        // Only the location-bearing wrapper, carrying message2, is reported. The log line below
        // uses the original throwable's message and the caller's raw message.
        Throwable throwableWithLocation = withLocation(throwable, message2);
        try {
            if (throwable.getLocalizedMessage() != null) {
                StringUtils.logInfo(tag, throwable.getLocalizedMessage() + ": " + message);
            } else {
                StringUtils.logInfo(tag, message);
            }
            CrashReporter.report(throwableWithLocation);
        } catch (Throwable th) {
            // Failures while logging or reporting are caught and logged under the class tag.
            StringUtils.logError(TAG, th);
        }
    }

    public static void logThrowable(Throwable e, String str) {
        logError(TAG, e, str);
    }
}
