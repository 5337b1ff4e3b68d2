/*
 * Creates terminations_table as schema version 6, with NonFatalMigration, version 5, as its
 * predecessor. The predecessor is built lazily from the same database the first time getRunner is
 * called, and the CREATE statement is wrapped in a Function0 that migrate hands to the inherited
 * runInTransaction.
 */
package database.migrations;

import android.database.sqlite.SQLiteDatabase;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TerminationsMigration extends DatabaseMigration {
    private final SQLiteDatabase database;
    private final Lazy runnerLazy;

    public TerminationsMigration(SQLiteDatabase db) {
        super(db);
        Intrinsics.checkNotNullParameter(db, "db");
        this.database = db;
        // Migration of the previous schema version, created on first use
        final class RunnerProvider extends Lambda implements Function0 {
            RunnerProvider() {
                super(0);
            }

            @Override
            public final NonFatalMigration invoke() {
                return new NonFatalMigration(TerminationsMigration.this.getDatabase());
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
                // IF NOT EXISTS keeps any existing terminations_table as it is. id is a plain
                // INTEGER with no uniqueness, so duplicate ids are allowed, and uuid stays NULL
                // unless set.
                TerminationsMigration.this.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS terminations_table ( id INTEGER,temporary_server_token TEXT,termination_state TEXT,state TEXT,uuid TEXT DEFAULT NULL)");
            }
        }
        runInTransaction(new MigrationStep());
    }

    @Override
    protected MigrationRunner getRunner() {
        // The first call builds NonFatalMigration over this same database; later calls reuse it.
        return (MigrationRunner) this.runnerLazy.getValue();
    }

    @Override
    protected int getVersion() {
        return 6;
    }

    public SQLiteDatabase getDatabase() {
        return this.database;
    }
}
