/*
 * Adds the connection_error column to bugs_table as schema version 14, with ConnectionErrorRunner
 * as the step before it. That predecessor is created lazily from the same database the first time
 * getRunner is called and reused afterwards. migrate does not run the SQL itself; it wraps it in a
 * Function0 for the inherited runInTransaction.
 */
package database.migrations;

import android.database.sqlite.SQLiteDatabase;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ConnectionErrorMigration extends DatabaseMigration {
    private final SQLiteDatabase database;
    private final Lazy runnerLazy;

    public ConnectionErrorMigration(SQLiteDatabase db) {
        super(db);
        Intrinsics.checkNotNullParameter(db, "db");
        this.database = db;
        // Migration of the previous schema version, created on first use
        final class RunnerProvider extends Lambda implements Function0 {
            RunnerProvider() {
                super(0);
            }

            @Override
            public final ConnectionErrorRunner invoke() {
                return new ConnectionErrorRunner(ConnectionErrorMigration.this.getDatabase());
            }
        }
        this.runnerLazy = LazyKt.lazy(new RunnerProvider());
    }

    @Override
    public void migrate() {
        final class MigrationStep extends Lambda implements Function0 {
            MigrationStep() {
                super(0);
            }

            @Override
            public Object invoke() {
                execute();
                return Unit.INSTANCE;
            }

            public final void execute() {
                // ADD COLUMN fails in SQLite when connection_error already exists on bugs_table;
                // otherwise existing rows read the new column as NULL.
                ConnectionErrorMigration.this.getDatabase().execSQL("ALTER TABLE bugs_table ADD COLUMN connection_error TEXT DEFAULT NULL");
            }
        }
        runInTransaction(new MigrationStep());
    }

    @Override
    protected MigrationRunner getRunner() {
        return (MigrationRunner) this.runnerLazy.getValue();
    }

    @Override
    protected int getVersion() {
        return 14;
    }

    public SQLiteDatabase getDatabase() {
        return this.database;
    }
}
