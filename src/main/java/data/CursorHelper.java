package data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import app.utils.Logger;

/**
 * Reads and writes the phone's SMS/MMS store through a content resolver. A database error is
 * logged and reported as no result (null, or -1 rows) instead of being thrown.
 */
public final class CursorHelper {

    private static final String TAG = "CursorHelper";

    private CursorHelper() {
    }

    public static Cursor query(Context context, ContentResolver resolver, Uri uri, String[] projection,
                               String selection, String[] selectionArgs, String sortOrder) {
        try {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (SQLiteException e) {
            Logger.logError(TAG, "Query failed: " + uri + " " + e.getMessage());
            return null;
        }
    }

    public static int update(Context context, ContentResolver resolver, Uri uri, ContentValues values,
                             String where, String[] selectionArgs) {
        try {
            return resolver.update(uri, values, where, selectionArgs);
        } catch (SQLiteException e) {
            Logger.logError(TAG, "Update failed: " + uri + " " + e.getMessage());
            return -1;
        }
    }
}
