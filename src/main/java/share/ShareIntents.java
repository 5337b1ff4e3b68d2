package share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import messaging.model.MessageContent;

/**
 * Builds the intent that shares attachments with another app.
 */
public final class ShareIntents {

    private ShareIntents() {
    }

    /**
     * One attachment is sent with ACTION_SEND, several with ACTION_SEND_MULTIPLE. The type is the
     * attachments' common MIME type, or the common top-level type ("image/*"), or "*&#47;*". A
     * non-empty text goes along as EXTRA_TEXT.
     */
    public static Intent buildShareIntent(Context context, List<MessageContent> attachments, String text) {
        ArrayList<Uri> uris = new ArrayList<>();
        String type = null;
        for (MessageContent attachment : attachments) {
            uris.add(Uri.parse(attachment.getContent()));
            type = commonType(type, attachment.getMimeType());
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(type == null ? "*/*" : type);
        if (text != null && !text.isEmpty()) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    static String commonType(String current, String next) {
        if (next == null) {
            return current == null ? "*/*" : current;
        }
        if (current == null || current.equals(next)) {
            return next;
        }
        String top = current.split("/")[0];
        return top.equals(next.split("/")[0]) ? top + "/*" : "*/*";
    }
}
