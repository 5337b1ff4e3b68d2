package event;

/**
 * The app's event, posted on the EventBus (Utils.postEvent / postStatusEvent): what happened and the
 * object it concerns. The payload's class depends on the type (a thread, a message, a message id, a
 * map of values, a url ...); handlers check it with instanceof before they use it.
 */
public class AppEvent {

    public enum AppEventType {
        // app and screens
        APP_BROUGHT_TO_FOREGROUND,
        APP_LANGUAGE_UPDATED,
        APP_TEXT_SIZE_LEVEL_CHANGED,
        DARK_MODE_CHANGED,
        DEFAULT_SMS_HANDLER_CHANGED,
        INTERNET_CONNECTION_AVAILABLE,
        GPS_PROVIDER_CHANGED,
        CONTACTS_UPDATED,
        UPDATE_SETTINGS,
        SHOW_SPLASH_SCREEN,
        QUIT_APP,
        OPEN_BROWSER,
        WEBSITE_UPDATED,
        LISTEN_SOCKET,
        VERIFYING,
        DOWNLOAD_STARTED,
        DOWNLOAD_FAILED,
        DOWNLOAD_COMPLETED,
        GLIDE_UPDATE_PROGRESS,
        // ads
        UPDATE_ADS,
        ADMOB_CLICKED,
        ADX_CLICKED,
        // threads and the conversation list
        UPDATE_MESSENGER_VIEW,
        UPDATE_OR_ADD_THREAD,
        SORT_THREADS_AND_UPDATE,
        DELETE_THREAD,
        UPDATE_BLOCKED_STATUS,
        UPDATE_GROUP_STATUS,
        MARKED_AS_SPAM_FROM_MESSAGE_RECEIVER,
        UPDATE_CHAT_CONTACT_DETAILS_AND_TITLE_BAR,
        // messages
        INCOMING_MESSAGE,
        NOTIFY_CHAT_INCOMING_MESSAGE,
        UPDATE_MESSAGE,
        UPDATE_MESSAGE_AFTER_DELAY,
        HANDLING_DELAYED_MESSAGE,
        OUTGOING_MESSAGE_STATUS,
        SCHEDULED_MESSAGE_SENT,
        READ_RECEIPT,
        SMS_OR_MMS_FAILED,
        SMS_CONVERTED_TO_MMS,
        MMS_LIMIT_EXCEEDED,
        UPDATE_MAP_IMAGE,
        // magic cards and tiles
        LOAD_MC,
        MC_LOADING,
        MC_ON_SUBSCRIBE,
        MC_ON_NEXT,
        MC_ON_ERROR,
        MC_ON_COMPLETE,
        REFERENCED_MC_ON_NEXT,
        PROCESS_SCRAPPED_MC,
        TILE_CLICK,
        // floating chat heads
        QUIT_CHAT_HEAD,
        QUIT_CHAT_HEAD_ACTIVITY,
        DISMISS_CHAT_HEAD,
        SHOW_NOTIFICATION_VIEW,
        UPDATE_FAST_ANSWER_IN_ADVANCED_NOTIFICATION
    }

    private final Object payload;

    private final AppEventType type;

    public AppEvent(Object payload, AppEventType type) {
        this.payload = payload;
        this.type = type;
    }

    public Object getPayload() {
        return payload;
    }

    public AppEventType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "AppEvent{type=" + type + ", payload=" + payload + "}";
    }
}
