/*
 * Adds the actionable_consent column to bugs_table as schema version 16, and names
 * FeatureFlagsMigration, version 15, as the step that comes before it. The predecessor sits behind
 * a kotlin Lazy, so building this migration does not build the rest of the chain; each link
 * creates its own predecessor only when getRunner is first called. migrate wraps the SQL in a
 * Function0 and hands it to the inherited runInTransaction, which decides when it runs.
 */
package database.migrations;

import android.database.sqlite.SQLiteDatabase;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ActionableConsentMigration extends DatabaseMigration {
    private final SQLiteDatabase database;
    private final Lazy runnerLazy;

    public ActionableConsentMigration(SQLiteDatabase db) {
        super(db);
        Intrinsics.checkNotNullParameter(db, "db");
        this.database = db;
        // Migration of the previous schema version, created on first use
        final class RunnerProvider extends Lambda implements Function0 {
            RunnerProvider() {
                super(0);
            }

            @Override
            public final FeatureFlagsMigration invoke() {
                return new FeatureFlagsMigration(ActionableConsentMigration.this.getDatabase());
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
                // SQLite rejects ADD COLUMN for a column that already exists, so this throws if
                // bugs_table already has actionable_consent; rows already in the table get NULL.
                ActionableConsentMigration.this.getDatabase().execSQL("ALTER TABLE bugs_table ADD COLUMN actionable_consent TEXT DEFAULT NULL");
            }
        }
        runInTransaction(new MigrationStep());
    }

    @Override
    protected MigrationRunner getRunner() {
        // Lazy.getValue builds the FeatureFlagsMigration on the first call and returns that same
        // instance on later calls.
        return (MigrationRunner) this.runnerLazy.getValue();
    }

    @Override
    protected int getVersion() {
        return 16;
    }

    public SQLiteDatabase getDatabase() {
        return this.database;
    }
}
