/*
 * Entry point for the schema: create and destroy delegate to DatabaseSchema, and runMigration
 * builds the newest migration in the chain and asks it to reach a target version.
 */
package database.migrations;

import android.database.sqlite.SQLiteDatabase;
import reporting.CrashReporter;
import kotlin.jvm.internal.Intrinsics;

public final class DatabaseMigrations {
    public static final DatabaseMigrations INSTANCE = new DatabaseMigrations();

    private DatabaseMigrations() {
    }

    /**
     * A null database returns without doing anything. Only Exception is caught; an Error passes
     * through, and anything thrown by destroy or report inside the catch also escapes.
     */
    public static final void runMigration(SQLiteDatabase database, int version) {
        if (database != null) {
            try {
                INSTANCE.migrationFor(database).migrateTo(version);
            } catch (Exception ex) {
                // A failed migration drops the schema
                new DatabaseSchema(database).destroy();
                // With version 12 the message reads "Couldn't run migration on DB version 12".
                CrashReporter.report(ex, "Couldn't run migration on DB version " + version);
            }
        }
    }

    public static final void create(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        new DatabaseSchema(db).create();
    }

    public static final void destroy(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        new DatabaseSchema(db).destroy();
    }

    /**
     * Always returns SessionReplayMigration, version 18, whatever version is wanted; lower
     * versions are reached through its chain of predecessors.
     */
    public final SessionReplayMigration migrationFor(SQLiteDatabase it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return new SessionReplayMigration(it);
    }
}
