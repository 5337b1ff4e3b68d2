/*
 * Creates fatal_hangs_table as schema version 4, with BugsTableMigration, version 3, as its
 * predecessor. The predecessor is built lazily from the same database the first time getRunner is
 * called, and the CREATE statement is wrapped in a Function0 that migrate passes to the inherited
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

public final class FatalHangsMigration extends DatabaseMigration {
    private final SQLiteDatabase database;
    private final Lazy runnerLazy;

    public FatalHangsMigration(SQLiteDatabase db) {
        super(db);
        Intrinsics.checkNotNullParameter(db, "db");
        this.database = db;
        // Migration of the previous schema version, created on first use
        final class RunnerProvider extends Lambda implements Function0 {
            RunnerProvider() {
                super(0);
            }

            @Override
            public final BugsTableMigration invoke() {
                return new BugsTableMigration(FatalHangsMigration.this.getDatabase());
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
                // IF NOT EXISTS leaves an existing fatal_hangs_table untouched. id has no key or
                // uniqueness constraint, so several rows may share one id; uuid is NULL unless
                // set.
                FatalHangsMigration.this.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS fatal_hangs_table ( id TEXT,temporary_server_token TEXT,message TEXT,fatal_hang_state TEXT,state TEXT,main_thread_details TEXT,threads_details TEXT,last_activity TEXT,uuid TEXT DEFAULT NULL)");
            }
        }
        runInTransaction(new MigrationStep());
    }

    @Override
    protected MigrationRunner getRunner() {
        // The first call builds BugsTableMigration over this same database; later calls return
        // that instance.
        return (MigrationRunner) this.runnerLazy.getValue();
    }

    @Override
    protected int getVersion() {
        return 4;
    }

    public SQLiteDatabase getDatabase() {
        return this.database;
    }
}
