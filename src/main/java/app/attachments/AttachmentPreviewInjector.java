/*
 * Static setters that assign an AttachmentPreviewDialog's presenter and router fields from outside
 * the class.
 */
package app.attachments;

import app.analytics.Navigator;

public abstract class AttachmentPreviewInjector {

    public static void setPresenter(AttachmentPreviewDialog instance, AttachmentsPresenter presenter) {
        instance.presenter = presenter;
    }

    public static void setRouter(AttachmentPreviewDialog instance, Navigator router) {
        instance.router = router;
    }

}
