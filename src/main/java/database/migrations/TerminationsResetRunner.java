package database.migrations;

import android.database.sqlite.SQLiteDatabase;

/**
 * The link below TerminationsResetMigration (9): versions 7 and 8 changed no table, so a database
 * of one of them needs nothing; an older one goes on to TerminationsMigration (6).
 */
final class TerminationsResetRunner extends MigrationRunner {
    private final SQLiteDatabase database;

    TerminationsResetRunner(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void migrateTo(int version) {
        new TerminationsMigration(database).migrateTo(version);
    }
}
