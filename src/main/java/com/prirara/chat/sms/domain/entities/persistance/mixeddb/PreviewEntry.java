/*
 * Stores a link preview for a thread as a flat record written through a PreviewEntryDao. Entries
 * are built from a MessageModel's Preview, stamped with the current time and marked not deleted.
 * Identity rests on previewId alone, and the nested converter maps the load state to and from its
 * enum ordinal for storage.
 */
package com.prirara.chat.sms.domain.entities.persistance.mixeddb;

import app.dao.mixeddb.PreviewEntryDao;

import com.prirara.chat.sms.domain.entities.models.MessageModel;

import messaging.model.Message2;

public class PreviewEntry {

    public String previewId;

    public long threadId;

    public String url;
    public String title;
    public String description;
    public String domain;

    public String imageUrl;
    public String imagePath;
    public int imageHeight;
    public int imageWidth;
    public boolean isImageLogo;
    public boolean isImageRectangle;

    public Message2.PreviewState loadState;

    public long createdDate;
    public boolean deleted;

    public static void insertPreviewEntry(MessageModel previewModel, PreviewEntryDao dao) {
        dao.insert(new PreviewEntry(previewModel));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PreviewEntry) {
            PreviewEntry previewEntry = (PreviewEntry) obj;
            // Only previewId is compared, so two entries for different threads or urls that share
            // a previewId are equal.
            return previewEntry.previewId.equals(this.previewId);
        } else {
            return super.equals(obj);
        }
    }

    public PreviewEntry() {
    }

    public PreviewEntry(MessageModel previewModel) {
        MessageModel.Preview preview = previewModel.toPreview();

        previewId = preview.getPreviewId();
        threadId = preview.getThreadId();
        url = preview.getPreviewUrl();
        title = preview.getPreviewTitle();
        description = preview.getPreviewDescription();
        domain = preview.getPreviewDomain();
        imageUrl = preview.getPreviewThumbnailUrl();
        imagePath = preview.getPreviewThumbnailCachePath();
        imageHeight = preview.getPreviewThumbnailHeight();
        imageWidth = preview.getPreviewThumbnailWidth();
        isImageLogo = preview.getIsPreviewThumbnailLogo();
        isImageRectangle = preview.getIsPreviewThumbnailRectangle();
        loadState = preview.getPreviewState();
        createdDate = System.currentTimeMillis();
        deleted = false;
    }

    public static class PreviewLoadStateConverter {
        public int fromPreviewLoadState(Message2.PreviewState state) {
            // Stored values follow the enum's declaration order: the first constant is stored as
            // 0, and reordering the constants changes what stored numbers mean.
            return state.ordinal();
        }

        public Message2.PreviewState toPreviewLoadState(int stateIndex) {
            // Reverses fromPreviewLoadState by indexing values(); an index outside 0 to
            // values().length - 1 throws ArrayIndexOutOfBoundsException.
            return Message2.PreviewState.values()[stateIndex];
        }
    }
}
