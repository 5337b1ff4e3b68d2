package app.messaging;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Counts the unread messages of the inbox (SMS and MMS) for badges and notifications.
 */
public class ThreadUnreadRepository {

    private final Context context;

    public ThreadUnreadRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Counts off the main thread and hands the count over on it. When the providers cannot be
     * read, onFailure runs instead (if given).
     */
    public void fetchUnreadCount(Consumer<Integer> onCount, Action onFailure) {
        Single.fromCallable(this::countUnread)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onCount, error -> {
                    if (onFailure != null) {
                        onFailure.run();
                    }
                });
    }

    int countUnread() {
        return count(Telephony.Sms.Inbox.CONTENT_URI) + count(Telephony.Mms.Inbox.CONTENT_URI);
    }

    private int count(Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id"}, "read = 0", null, null)) {
            if (cursor == null) {
                throw new IllegalStateException("No cursor for " + uri);
            }
            return cursor.getCount();
        }
    }
}
