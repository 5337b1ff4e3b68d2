package database.migrations;

import android.database.sqlite.SQLiteDatabase;

import kotlin.jvm.functions.Function0;

/**
 * One schema step. Its runner is the link for the versions before it, so a database of any older
 * version first goes through the older steps, then through this one.
 */
public abstract class DatabaseMigration extends MigrationRunner {
    private final SQLiteDatabase db;

    protected DatabaseMigration(SQLiteDatabase db) {
        this.db = db;
    }

    public abstract void migrate();

    protected abstract MigrationRunner getRunner();

    protected abstract int getVersion();

    /**
     * A database already at this step's version or past it is left as it is.
     */
    @Override
    public void migrateTo(int version) {
        if (version < getVersion()) {
            getRunner().migrateTo(version);
            migrate();
        }
    }

    /**
     * Runs the step in one transaction: an exception rolls back all of it and reaches the caller.
     */
    protected void runInTransaction(Function0 step) {
        db.beginTransaction();
        try {
            step.invoke();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
