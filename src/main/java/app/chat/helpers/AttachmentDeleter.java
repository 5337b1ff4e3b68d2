package app.chat.helpers;

import android.content.ContentResolver;
import android.net.Uri;

import com.prirara.chat.sms.AndroidApplicationBase;

import java.util.List;

import app.chat.tasks.ChatQueryTask;

/**
 * Deletes attachments from the message store: each content URI (an MMS part) is deleted, then the
 * message cache reloads so the deleted parts disappear from the lists.
 */
public final class AttachmentDeleter {

    private AttachmentDeleter() {
    }

    public static void delete(List<Uri> attachments, ChatQueryTask messageCache) {
        ContentResolver resolver = AndroidApplicationBase.getAppContext().getContentResolver();
        for (Uri uri : attachments) {
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                resolver.delete(uri, null, null);
            }
        }
        messageCache.clearAllMessages();
    }
}
