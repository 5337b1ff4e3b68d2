/*
 * Rebuilds terminations_table and removes both non_fatal tables as schema version 9, with
 * TerminationsResetRunner as its predecessor, built lazily on the first getRunner call.
 * TerminationsTable.reset is called between the drop and the create, and all five steps run in
 * order inside one MigrationStep passed to the inherited runInTransaction.
 */
package database.migrations;

import android.database.sqlite.SQLiteDatabase;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import terminations.TerminationsTable;

public final class TerminationsResetMigration extends DatabaseMigration {
    private final SQLiteDatabase database;
    private final Lazy runnerLazy;

    public TerminationsResetMigration(SQLiteDatabase db) {
        super(db);
        Intrinsics.checkNotNullParameter(db, "db");
        this.database = db;
        // Migration of the previous schema version, created on first use
        final class RunnerProvider extends Lambda implements Function0 {
            RunnerProvider() {
                super(0);
            }

            @Override
            public final TerminationsResetRunner invoke() {
                return new TerminationsResetRunner(TerminationsResetMigration.this.getDatabase());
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
                SQLiteDatabase database = TerminationsResetMigration.this.getDatabase();
                // The drop has to come before the CREATE below; with the table still present, IF
                // NOT EXISTS would keep the old table and its rows. All stored termination rows
                // are discarded.
                database.execSQL("DROP TABLE IF EXISTS terminations_table");
                TerminationsTable.reset();
                database.execSQL("CREATE TABLE IF NOT EXISTS terminations_table ( id INTEGER,temporary_server_token TEXT,termination_state TEXT,state TEXT,uuid TEXT DEFAULT NULL)");
                // Both non_fatal tables are dropped here and not recreated in this step; IF EXISTS
                // keeps the statements from failing when a table is already gone.
                database.execSQL("DROP TABLE IF EXISTS non_fatal");
                database.execSQL("DROP TABLE IF EXISTS non_fatal_occurrence");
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
        return 9;
    }

    public SQLiteDatabase getDatabase() {
        return this.database;
    }
}
