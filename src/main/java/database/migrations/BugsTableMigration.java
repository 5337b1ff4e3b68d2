/*
 * Creates bugs_table as schema version 3, with ResourceNames as its predecessor, built from the
 * same database on the first getRunner call. The local RunnerProvider feeds kotlin's lazy, and the
 * local MigrationStep holds the SQL that migrate passes to the inherited runInTransaction, the
 * same shape as the later migrations in the chain.
 */
package database.migrations;

import android.database.sqlite.SQLiteDatabase;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class BugsTableMigration extends DatabaseMigration {
    private final SQLiteDatabase database;
    private final Lazy runnerLazy;

    public BugsTableMigration(SQLiteDatabase db) {
        super(db);
        Intrinsics.checkNotNullParameter(db, "db");
        this.database = db;
        // Migration of the previous schema version, created on first use
        final class RunnerProvider extends Lambda implements Function0 {
            RunnerProvider() {
                super(0);
            }

            @Override
            public final ResourceNames invoke() {
                return new ResourceNames(BugsTableMigration.this.getDatabase());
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
                // IF NOT EXISTS makes this a no-op when bugs_table is already present, even if
                // that table has fewer columns; on a new table id is the primary key, so a second
                // row with an id already stored is rejected.
                BugsTableMigration.this.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS bugs_table ( id TEXT PRIMARY KEY,temporary_server_token TEXT,type TEXT,message TEXT,state TEXT,bug_state TEXT,view_hierarchy TEXT,categories_list TEXT,connection_error TEXT DEFAULT NULL,actionable_consent TEXT DEFAULT NULL,initial_frustrating_experience_id INTEGER,backend_frustrating_experience_id TEXT DEFAULT NULL )");
            }
        }
        runInTransaction(new MigrationStep());
    }

    @Override
    protected MigrationRunner getRunner() {
        // The cast is applied to whatever the lazy holds; here that is the ResourceNames built
        // once by RunnerProvider.
        return (MigrationRunner) this.runnerLazy.getValue();
    }

    @Override
    protected int getVersion() {
        return 3;
    }

    public SQLiteDatabase getDatabase() {
        return this.database;
    }
}
