/*
 * Rebuilds the non_fatal table as schema version 5, with FatalHangsMigration, version 4, as its
 * predecessor. The predecessor is created lazily from the same database the first time getRunner
 * is called. The three statements run in order inside one MigrationStep that migrate passes to the
 * inherited runInTransaction.
 */
package database.migrations;

import android.database.sqlite.SQLiteDatabase;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NonFatalMigration extends DatabaseMigration {
    private final SQLiteDatabase database;
    private final Lazy runnerLazy;

    public NonFatalMigration(SQLiteDatabase db) {
        super(db);
        Intrinsics.checkNotNullParameter(db, "db");
        this.database = db;
        // Migration of the previous schema version, created on first use
        final class RunnerProvider extends Lambda implements Function0 {
            RunnerProvider() {
                super(0);
            }

            @Override
            public final FatalHangsMigration invoke() {
                return new FatalHangsMigration(NonFatalMigration.this.getDatabase());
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
                // Unlike the DROP below, this DELETE has no IF EXISTS guard, so it needs
                // non_fatal_occurrence to exist; if it does not, execSQL throws and the drop and
                // create never run.
                NonFatalMigration.this.getDatabase().execSQL("DELETE FROM non_fatal_occurrence");
                // Dropping before creating is what makes the new column list take effect, because
                // CREATE TABLE IF NOT EXISTS would keep an existing table as it is. Every stored
                // non_fatal row is lost, and the recreated table gains priority, which starts at
                // 0.
                NonFatalMigration.this.getDatabase().execSQL("DROP TABLE IF EXISTS non_fatal");
                NonFatalMigration.this.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS non_fatal ( id INTEGER PRIMARY KEY AUTOINCREMENT,exception_type TEXT,declaring_class TEXT,file_name TEXT,method_name TEXT,message TEXT,stackTrace TEXT,line_number INTEGER,priority INTEGER DEFAULT 0)");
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
        return 5;
    }

    public SQLiteDatabase getDatabase() {
        return this.database;
    }
}
