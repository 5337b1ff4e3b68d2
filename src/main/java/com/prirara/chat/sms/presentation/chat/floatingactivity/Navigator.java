package com.prirara.chat.sms.presentation.chat.floatingactivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Date;

import app.core.Utils;

/**
 * Opens what a message of the floating chat points at in the app that handles it: a file, a web
 * link, an e-mail address, or a date (as a new calendar event). Nothing opens when no app
 * handles it.
 */
final class Navigator {

    private Navigator() {
    }

    static void openFile(Activity activity, String path) {
        Uri uri = path.startsWith("/") ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".file-provider", new File(path)) : Uri.parse(path);
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        start(activity, new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType != null ? mimeType : "*/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    static void openLink(Activity activity, String link) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(link.contains("://") ? link : "http://" + link)));
    }

    static void openEmail(Activity activity, String email, String body) {
        start(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)).putExtra(Intent.EXTRA_TEXT, body));
    }

    static void openDate(Activity activity, String title, Date date) {
        start(activity, new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, date.getTime()));
    }

    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Utils.logError("Navigator", e);
        }
    }
}
