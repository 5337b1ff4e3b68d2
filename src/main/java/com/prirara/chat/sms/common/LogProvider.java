/*
 * Content provider that exposes one stored log string as a single-row cursor, read from the app's
 * private shared preferences. The URI matcher is used only to report a MIME type.
 */
package com.prirara.chat.sms.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class LogProvider extends ContentProvider {

    /**
     * Uses the same authority and the "logs" path that the matcher registers, so getType
     * recognizes this URI.
     */
    static final Uri CONTENT_URI = Uri.parse("content://com.prirara.chat.sms.LogsProvider/logs");

    static final int URI_LOGS = 1;
    static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI("com.prirara.chat.sms.LogsProvider", "logs", URI_LOGS);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public synchronized String getType(Uri uri) {
        // Only the registered logs URI gets a directory MIME type; any other URI gets null.
        switch (URI_MATCHER.match(uri)) {
            case URI_LOGS:
                return "vnd.android.cursor.dir/vnd.ullibox.logs";
        }
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        String columns[] = new String[]{"_id", "item"};
        MatrixCursor cursor = new MatrixCursor(columns);

        SharedPreferences mPrefs = getContext().getSharedPreferences("biggerpanSharedPreferences", Context.MODE_PRIVATE);
        // When nothing is stored under the key, the default "[]" becomes the item value.
        String logs = mPrefs.getString("logsKey", "[]");

        // Row values follow the column order: _id is always 1 and item holds the whole log string.
        Object[] rows = new Object[2];
        rows[0] = 1;
        rows[1] = logs;

        cursor.addRow(rows);

        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
