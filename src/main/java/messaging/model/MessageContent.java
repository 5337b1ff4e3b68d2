package messaging.model;

/**
 * Text content of a message with its content id and MIME type.
 */
public interface MessageContent {

    /**
     * Text content for the message
     *
     * @return content
     */
    String getContent();

    /**
     * Content id of the message
     *
     * @return contentId of message
     */
    String getContentId();


    /**
     * MimeType of the message
     *
     * @return content type
     */
    String getMimeType();


}
