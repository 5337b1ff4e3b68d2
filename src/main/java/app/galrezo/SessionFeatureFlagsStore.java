/*
 * Saves a snapshot of the current feature flags per session serial and reads them back for a list
 * of sessions. saveGalreZo either inserts one row holding all flags serialized into a single list
 * string or, when the manager returns no flags, deletes any row for that serial. Each database
 * call is wrapped so a thrown error becomes a failed Result that is sent to the crash reporter and
 * logged instead of propagating. Reads fall back to an empty map on failure.
 */
package app.galrezo;

import app.core.Result;
import app.core.ResultFailures;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import common.InstabugLogger;

import app.errors.ThrowableFormatter;

import kotlin.jvm.internal.Intrinsics;

import app.featureflags.FeatureFlagsManager;

import app.database.LocalDatabase;
import app.database.ValuesBuilder;
import app.database.WhereArg;
import app.database.QueryResult;
import app.database.DatabaseQueries;

import app.mappers.FeatureFlagMapper;

import app.models.FeatureFlag;

import reporting.CrashReporter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class SessionFeatureFlagsStore implements SessionFeatureFlagsRepository {

    private final FeatureFlagsManager featureFlagsManager;

    private final LocalDatabase database;

    public SessionFeatureFlagsStore(FeatureFlagsManager featureFlagsManager,
                                    LocalDatabase localDatabase) {
        Intrinsics.checkNotNullParameter(featureFlagsManager, "featureFlagsManager");
        Intrinsics.checkNotNullParameter(localDatabase, "database");
        this.featureFlagsManager = featureFlagsManager;
        this.database = localDatabase;
    }

    @Override
    public void saveGalreZo(long sessionSerial) {
        Collection<FeatureFlag> collection;
        // A null collection and an empty one are treated alike and both lead to the delete branch
        // below.
        Collection<FeatureFlag> currentFlags = featureFlagsManager.getFeatureFlags(1.0f);
        if (currentFlags == null || currentFlags.isEmpty()) {
            collection = null;
        } else {
            collection = currentFlags;
        }
        if (collection != null) {
            Iterable<FeatureFlag> iterable = collection;
            if (iterable != null) {
                Iterable<FeatureFlag> flags = iterable;
                // Each flag becomes its storage string in iteration order; the list's toString
                // then gives one bracketed, comma-separated value, so flags stored as a and b are
                // saved as "[a, b]".
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                for (FeatureFlag featureFlag : flags) {
                    arrayList.add(FeatureFlagMapper.toStorageString(featureFlag));
                }
                ValuesBuilder valuesBuilder = new ValuesBuilder();
                // session_serial ties the row to its session so the delete branch and
                // getFlagsForSessions can find it.
                valuesBuilder.putLong("session_serial", sessionSerial, true);
                valuesBuilder.putString("features_flags_array", arrayList.toString(), false);
                LocalDatabase localDatabase = this.database;
                Object insertResult;
                try {
                    Result.Companion companion = Result.INSTANCE;
                    // An exception thrown by insert is caught below and turned into a failure, so
                    // it does not propagate out of this method.
                    insertResult = Result.of(localDatabase.insert("session_features_flags_table", null, valuesBuilder));
                } catch (Throwable error) {
                    Result.Companion companion = Result.INSTANCE;
                    insertResult = Result.of(ResultFailures.createFailure(error));
                }
                // exceptionOrNull is non-null only for a failure, so a successful insert skips
                // reporting.
                Throwable exceptionOrNull = Result.exceptionOrNull(insertResult);
                if (exceptionOrNull != null) {
                    String message = ThrowableFormatter.format("Something went wrong while inserting session features flags", exceptionOrNull);
                    CrashReporter.report(exceptionOrNull, message);
                    InstabugLogger.e("IBG-Core", message, exceptionOrNull);
                }
                // Returning here limits the delete branch to the no-flags case.
                return;
            }
        }
        // No flags to store: clear whatever was saved for this session
        LocalDatabase localDatabase = this.database;
        Object deleteResult;
        try {
            Result.Companion companion = Result.INSTANCE;
            ArrayList whereArgs = new ArrayList();
            // The serial is bound as a string to the ? in the where clause, so serial 42 removes
            // rows whose session_serial is 42.
            whereArgs.add(new WhereArg(String.valueOf(sessionSerial), true));
            deleteResult = Result.of(localDatabase.delete("session_features_flags_table", "session_serial=? ", whereArgs));
        } catch (Throwable error) {
            Result.Companion companion = Result.INSTANCE;
            deleteResult = Result.of(ResultFailures.createFailure(error));
        }
        Throwable exceptionOrNull = Result.exceptionOrNull(deleteResult);
        if (exceptionOrNull != null) {
            String message = ThrowableFormatter.format("Something went wrong while clearing session features flags", exceptionOrNull);
            CrashReporter.report(exceptionOrNull, message);
            InstabugLogger.e("IBG-Core", message, exceptionOrNull);
        }
    }

    @Override
    public Map getFlagsForSessions(List sessionsSerials) {
        Intrinsics.checkNotNullParameter(sessionsSerials, "sessionsSerials");
        LocalDatabase localDatabase = this.database;
        Object flags;
        try {
            Result.Companion companion = Result.INSTANCE;
            QueryResult query;
            // The selection and its arguments arrive as one pair from sessionSerialCondition, so
            // every requested serial is matched in a single query.
            query = DatabaseQueries.query(
                    localDatabase,
                    "session_features_flags_table",
                    null,
                    null,
                    null,
                    null, null,
                    SessionSerialQueries.sessionSerialCondition(sessionsSerials),
                    62,
                    null);
            // A null query result becomes a successful null, which turns into an empty map at the
            // end.
            flags = Result.of(query != null ? FeatureFlagMapper.fromCursor(query) : null);
        } catch (Throwable error) {
            Result.Companion companion = Result.INSTANCE;
            flags = Result.of(ResultFailures.createFailure(error));
        }
        Throwable exceptionOrNull = Result.exceptionOrNull(flags);
        if (exceptionOrNull != null) {
            String message = ThrowableFormatter.format("Something went wrong while querying features flags", exceptionOrNull);
            CrashReporter.report(exceptionOrNull, message);
            InstabugLogger.e("IBG-Core", message, exceptionOrNull);
        }
        // After reporting, a failure is collapsed to null so callers get an empty map instead of
        // an error.
        if (Result.isFailure(flags)) {
            flags = null;
        }
        Map map = (Map) flags;
        // Never returns null: a failed query and a missing cursor both yield an empty map.
        return map == null ? MapsKt.emptyMap() : map;
    }
}
