/*
 * Builds the WHERE clause selecting rows whose session_serial is in a given list, paired with
 * those serials as string arguments. For [3, 7] the clause is "session_serial IN " followed by the
 * list from DatabaseQueries.formatInList, and the arguments are "3" and "7".
 */
package app.galrezo;

import app.database.DatabaseQueries;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SessionSerialQueries {

    public static final Pair sessionSerialCondition(List sessionsSerials) {
        return buildSessionSerialCondition(sessionsSerials);
    }

    private static final Pair buildSessionSerialCondition(List list) {
        String str =
                "session_serial IN " + DatabaseQueries.formatInList(list);
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator it = list.iterator();
        while (it.hasNext()) {
            // Each element must be a Number, or the cast throws ClassCastException; longValue
            // drops any fractional part before the value is turned into text.
            arrayList.add(String.valueOf(((Number) it.next()).longValue()));
        }
        return TuplesKt.to(str, DatabaseQueries.argsOf(arrayList, false, 1, null));
    }
}
