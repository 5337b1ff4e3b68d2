package messaging.model;

/**
 * Message whose media content is identified by a media id and URL.
 */
public interface MediaMessage extends LinkPreviewMessage {

    /**
     * MediaId of the media content
     *
     * @return mediaId of message content
     */
    String getMediaId();

    /**
     * MediaUrl of the media content
     *
     * @return mediaUrl of message content
     */
    String getMediaUrl();
}
