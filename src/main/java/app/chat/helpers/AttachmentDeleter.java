package app.chat.helpers;

import java.util.ArrayList;
import java.util.List;

import app.chat.tasks.ChatQueryTask;

import attachments.AttachmentPresenter;

/**
 * Called from the attachment sheet's forward button (AttachmentsPresenter.deleteAttachments, by the
 * caller's names): hands the picked attachments, MessageContent items, to the forward screen, which
 * the sheet opens next (ContactsActivity in forward mode sends them to the contacts picked there).
 * Deleting is the sheet's other button (AttachmentsPresenter.loadAttachmentsForMessages).
 */
public final class AttachmentDeleter {

    private AttachmentDeleter() {
    }

    public static void delete(List<?> attachments, ChatQueryTask messageCache) {
        AttachmentPresenter.setShared(null, new ArrayList<>(attachments));
    }
}
