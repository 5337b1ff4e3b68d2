/*
 * Mutable holder for a link preview: the link with its title, description and domain, the
 * thumbnail's remote URL, local path, size and shape flags, and a preview state that starts at
 * ORIGINAL.
 */
package com.prirara.chat.sms.domain.entities.models;

import messaging.model.Message2;

class MessagePreview {

    public String url;
    public String title;
    public String description;
    public String domain;
    public String thumbnailImageUrl;
    public String thumbnailImagePath;
    public int thumbnailImageWidth;
    public int thumbnailImageHeight;
    public boolean isPreviewThumbnailRectangle;
    public boolean isPreviewThumbnailLogo;
    public Message2.PreviewState previewLoadState = Message2.PreviewState.ORIGINAL;

    MessagePreview() {
    }

    /**
     * Copies values from the other preview; the shared strings and enum are immutable, so setting
     * a field on the copy leaves the source unchanged.
     */
    MessagePreview(MessagePreview other) {
        this.url = other.url;
        this.title = other.title;
        this.description = other.description;
        this.domain = other.domain;
        this.thumbnailImageUrl = other.thumbnailImageUrl;
        this.thumbnailImagePath = other.thumbnailImagePath;
        this.thumbnailImageWidth = other.thumbnailImageWidth;
        this.thumbnailImageHeight = other.thumbnailImageHeight;
        this.isPreviewThumbnailLogo = other.isPreviewThumbnailLogo;
        this.previewLoadState = other.previewLoadState;
    }
}
