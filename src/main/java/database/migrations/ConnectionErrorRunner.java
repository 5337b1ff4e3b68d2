package database.migrations;

import android.database.sqlite.SQLiteDatabase;

/**
 * The link below ConnectionErrorMigration (14): versions 10 to 13 changed no table, so a database
 * of one of them needs nothing; an older one goes on to TerminationsResetMigration (9).
 */
final class ConnectionErrorRunner extends MigrationRunner {
    private final SQLiteDatabase database;

    ConnectionErrorRunner(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void migrateTo(int version) {
        new TerminationsResetMigration(database).migrateTo(version);
    }
}
