package messaging.model;

/**
 * Media message for an image whose height can be stored and read back.
 */
public interface ImageMedia extends MediaMessage {


    /**
     * Sets image height
     */
    void setImageHeight(int imageHeight);

    /**
     * Gets image height
     *
     * @return imageHeight
     */
    int getImageHeight();

}
