package messaging.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Message carrying link preview data. Each preview field has a setter, so implementations change
 * as the preview is filled in.
 */
public interface LinkPreview extends LinkPreviewMessage {

    /**
     * Returns preview url
     *
     * @return preview url
     */
    String getPreviewUrl();

    /**
     * Returns preview state
     *
     * @return preview state
     */
    Message2.PreviewState getPreviewState();

    /**
     * Takes one of the Message2.PreviewState values, read back by getPreviewState.
     */
    void setPreviewState(Message2.PreviewState previewState);

    /**
     * Returns preview domain
     *
     * @return preview domain
     */
    String getPreviewDomain();

    /**
     * get preview thumbnail height
     */
    int getPreviewThumbnailHeight();

    /**
     * get preview thumbnail width
     */
    int getPreviewThumbnailWidth();

    /**
     * Sets both sizes at once, read back by the thumbnail width and height getters.
     */
    void setPreviewThumbnailSize(int width, int height);

    /**
     * Returns is preview thumbnail logo
     *
     * @return flag
     */
    boolean getIsPreviewThumbnailLogo();

    /**
     * Returns is preview thumbnail rectangle
     *
     * @return flag
     */
    boolean getIsPreviewThumbnailRectangle();

    void setIsPreviewThumbnailLogo(boolean isPreviewThumbnailLogo);

    void setIsPreviewThumbnailRectangle(boolean isPreviewThumbnailRectangle);

    /**
     * Returns preview title
     *
     * @return preview title
     */
    String getPreviewTitle();

    void setPreviewUrl(String previewUrl);

    void setPreviewDomain(String previewDomain);

    /**
     * The value is read back by getPreviewDescription despite the parameter name.
     */
    void setPreviewDescription(String previewSummary);

    void setPreviewTitle(String previewTitle);

    /**
     * Returns preview description
     *
     * @return preview description
     */
    String getPreviewDescription();

    void setPreviewThumbnailUrl(String previewImageUrl);

    /**
     * Returns preview image url
     *
     * @return preview image url
     */
    String getPreviewThumbnailUrl();

    /**
     * Returns cached preview image path
     *
     * @return preview image path
     */
    String getPreviewThumbnailCachePath();


    /**
     * Stores a drawable as the cached thumbnail, whose path is read through
     * getPreviewThumbnailCachePath.
     */
    void setPreviewThumbnailCache(Context context, Drawable drawable, Runnable runnable);
}
