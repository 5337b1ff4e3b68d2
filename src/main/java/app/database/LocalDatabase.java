package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * The feedback code's database (the tables database.migrations keeps): rows are written and read
 * with their values bound as arguments.
 */
public final class LocalDatabase {
    private final SQLiteDatabase database;

    public LocalDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * The new row's id; a row with a key replaces the row that has the same key.
     */
    public long insert(String table, String nullColumnHack, ValuesBuilder values) {
        int conflict = values.hasKey() ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_NONE;
        return database.insertWithOnConflict(table, nullColumnHack, values.toContentValues(), conflict);
    }

    /**
     * The number of rows deleted.
     */
    public int delete(String table, String whereClause, List<WhereArg> whereArgs) {
        return database.delete(table, whereClause, DatabaseQueries.toArgs(whereArgs));
    }

    public QueryResult query(String table, String[] columns, String selection, List<WhereArg> selectionArgs,
                             String groupBy, String having, String orderBy, String limit) {
        Cursor cursor = database.query(table, columns, selection, DatabaseQueries.toArgs(selectionArgs), groupBy, having, orderBy, limit);
        return cursor == null ? null : new QueryResult(cursor);
    }
}
