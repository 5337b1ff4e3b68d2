/*
 * Adds two frustrating experience columns to bugs_table as schema version 17, with
 * ActionableConsentMigration, version 16, as its predecessor. The predecessor is built lazily from
 * the same database on the first getRunner call. Both ALTER statements sit in one MigrationStep
 * that migrate hands to the inherited runInTransaction.
 */
package database.migrations;

import android.database.sqlite.SQLiteDatabase;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FrustratingExperienceMigration extends DatabaseMigration {
    private final SQLiteDatabase database;
    private final Lazy runnerLazy;

    public FrustratingExperienceMigration(SQLiteDatabase db) {
        super(db);
        Intrinsics.checkNotNullParameter(db, "db");
        this.database = db;
        // Migration of the previous schema version, created on first use
        final class RunnerProvider extends Lambda implements Function0 {
            RunnerProvider() {
                super(0);
            }

            @Override
            public final ActionableConsentMigration invoke() {
                return new ActionableConsentMigration(FrustratingExperienceMigration.this.getDatabase());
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
                // Existing rows get 0 here and NULL from the next statement; either ALTER throws
                // if bugs_table already has that column, and the second is never reached when the
                // first fails.
                FrustratingExperienceMigration.this.getDatabase().execSQL("ALTER TABLE bugs_table ADD COLUMN initial_frustrating_experience_id INTEGER DEFAULT 0");
                FrustratingExperienceMigration.this.getDatabase().execSQL("ALTER TABLE bugs_table ADD COLUMN backend_frustrating_experience_id TEXT DEFAULT NULL");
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
        return 17;
    }

    public SQLiteDatabase getDatabase() {
        return this.database;
    }
}
