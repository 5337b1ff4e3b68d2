package database.migrations;

import android.database.sqlite.SQLiteDatabase;

/**
 * The end of the chain, below BugsTableMigration (3): versions 1 and 2 are the first schema, and
 * there is no older step to run.
 */
final class ResourceNames extends MigrationRunner {

    ResourceNames(SQLiteDatabase database) {
    }

    @Override
    public void migrateTo(int version) {
        // Nothing is older than the first schema: the steps above this link do all the work.
    }
}
