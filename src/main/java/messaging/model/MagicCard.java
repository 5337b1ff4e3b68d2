package messaging.model;

/**
 * Item attached to a message, with label, size, content id, MIME type and underlying item.
 */
public interface MagicCard {
    /**
     * return label for the message
     *
     * @return label
     */
    String getLabel();

    Long getSizeBytes();

    String getContentId();

    Object getItem();

    String getMimeType();


}
