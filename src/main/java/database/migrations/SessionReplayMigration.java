/*
 * Adds sr_evaluated to session_table and moves offline session replay metadata to READY_FOR_SYNC
 * as schema version 18, the newest link, which DatabaseMigrations.migrationFor always returns. Its
 * predecessor, FrustratingExperienceMigration at version 17, is built lazily on the first
 * getRunner call, and that one builds its own the same way. The ALTER and the UPDATE run in order
 * inside one MigrationStep passed to the inherited runInTransaction.
 */
package database.migrations;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SessionReplayMigration extends DatabaseMigration {
    private final SQLiteDatabase database;
    private final Lazy runnerLazy;

    public SessionReplayMigration(SQLiteDatabase db) {
        super(db);
        Intrinsics.checkNotNullParameter(db, "db");
        this.database = db;
        // Migration of the previous schema version, created on first use
        final class RunnerProvider extends Lambda implements Function0 {
            RunnerProvider() {
                super(0);
            }

            @Override
            public final FrustratingExperienceMigration invoke() {
                return new FrustratingExperienceMigration(SessionReplayMigration.this.getDatabase());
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
                // Rows already in session_table get sr_evaluated = 1 from the column default; ADD
                // COLUMN throws if the column already exists.
                SessionReplayMigration.this.getDatabase().execSQL("ALTER TABLE session_table ADD COLUMN sr_evaluated   INTEGER  DEFAULT 1");
                SQLiteDatabase database = SessionReplayMigration.this.getDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("status", "READY_FOR_SYNC");
                Unit unit = Unit.INSTANCE;
                // Only rows whose status is exactly OFFLINE change: for rows with OFFLINE,
                // READY_FOR_SYNC and SYNCED, only the first becomes READY_FOR_SYNC. No matching
                // rows is not an error.
                database.update("session_replay_metadata", contentValues, "status = ?", new String[]{"OFFLINE"});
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
        return 18;
    }

    public SQLiteDatabase getDatabase() {
        return this.database;
    }
}
