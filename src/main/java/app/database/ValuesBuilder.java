package app.database;

import android.content.ContentValues;

/**
 * The column values of a row to write. A value put with isKey set identifies the row, so writing
 * the row again replaces the one with the same key.
 */
public final class ValuesBuilder {
    private final ContentValues values = new ContentValues();
    private boolean hasKey;

    public ValuesBuilder putLong(String column, long value, boolean isKey) {
        values.put(column, value);
        hasKey |= isKey;
        return this;
    }

    public ValuesBuilder putString(String column, String value, boolean isKey) {
        values.put(column, value);
        hasKey |= isKey;
        return this;
    }

    ContentValues toContentValues() {
        return values;
    }

    boolean hasKey() {
        return hasKey;
    }
}
