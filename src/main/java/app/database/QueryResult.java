package app.database;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * The rows a query gave.
 */
public final class QueryResult extends CursorWrapper {

    public QueryResult(Cursor cursor) {
        super(cursor);
    }
}
