package event;

/**
 * An event posted on the app's Rx event bus (app.analytics.EventBus): what happened, the object it
 * concerns and the thread it belongs to.
 */
public class QueuedEvent {

    public enum QueuedEventAction {
        ADD,
        DELETE,
        UPDATE_MESSAGE,
        MMS_LIMIT_EXCEEDED,
        SMS_CONVERTED_TO_MMS
    }

    public QueuedEventAction type;

    public Object payload;

    public long timestamp;
}
