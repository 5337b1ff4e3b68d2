package app.database;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

/**
 * Query helpers of LocalDatabase; a condition is a pair of its where-clause and its arguments.
 */
public final class DatabaseQueries {

    private DatabaseQueries() {
    }

    /**
     * Kotlin default-argument form. When a condition is given, its clause and arguments are the
     * selection; orderBy and limit are not used.
     */
    public static QueryResult query(LocalDatabase database, String table, String[] columns, String selection,
                                    List<WhereArg> selectionArgs, String groupBy, String having,
                                    Pair condition, int mask, Object marker) {
        if (condition != null) {
            selection = (String) condition.getFirst();
            selectionArgs = (List<WhereArg>) condition.getSecond();
        }
        return database.query(table, columns, selection, selectionArgs, groupBy, having, null, null);
    }

    /**
     * One placeholder an element, e.g. three elements give "(?,?,?)".
     */
    public static String formatInList(List list) {
        StringBuilder builder = new StringBuilder("(");
        for (int i = 0; i < list.size(); i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.append(')').toString();
    }

    /**
     * Kotlin default-argument form: mask bit 1 binds the values as text.
     */
    public static List<WhereArg> argsOf(List<String> values, boolean isString, int mask, Object marker) {
        if ((mask & 1) != 0) {
            isString = true;
        }
        List<WhereArg> args = new ArrayList<>(values.size());
        for (String value : values) {
            args.add(new WhereArg(value, isString));
        }
        return args;
    }

    static String[] toArgs(List<WhereArg> whereArgs) {
        if (whereArgs == null) {
            return null;
        }
        String[] args = new String[whereArgs.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = whereArgs.get(i).getValue();
        }
        return args;
    }
}
