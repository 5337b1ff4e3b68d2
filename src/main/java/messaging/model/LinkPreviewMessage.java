package messaging.model;

/**
 * Message that may show a link preview. The media and link preview types extend it.
 */
public interface LinkPreviewMessage extends Message2 {

    /**
     * Returns mimetype of message content if exists
     *
     * @return mimetype
     */
    String getMimeType();

    /**
     * Returns is link preview enabled for the message
     *
     * @return flag
     */
    boolean isLinkPreviewEnabled();

    /**
     * Returns is link preview placeholder forced
     *
     * @return flag
     */
    boolean isLinkPreviewPlaceHolderForced();
}
