/*
 * Creates the two feature flag tables as schema version 15, with ConnectionErrorMigration, version
 * 14, as its predecessor. Both CREATE statements live in one MigrationStep, so they are handed
 * together to the inherited runInTransaction. The predecessor is built lazily the first time
 * getRunner is called.
 */
package database.migrations;

import android.database.sqlite.SQLiteDatabase;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FeatureFlagsMigration extends DatabaseMigration {
    private final SQLiteDatabase database;
    private final Lazy runnerLazy;

    public FeatureFlagsMigration(SQLiteDatabase db) {
        super(db);
        Intrinsics.checkNotNullParameter(db, "db");
        this.database = db;
        // Migration of the previous schema version, created on first use
        final class RunnerProvider extends Lambda implements Function0 {
            RunnerProvider() {
                super(0);
            }

            @Override
            public final ConnectionErrorMigration invoke() {
                return new ConnectionErrorMigration(FeatureFlagsMigration.this.getDatabase());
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
                // ON CONFLICT IGNORE makes an insert with a key already stored a silent no-op that
                // keeps the first value: inserting key "x" with value "a" and then "b" leaves one
                // row holding "a". AUTOINCREMENT ids are never reused after a delete.
                FeatureFlagsMigration.this.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS features_flags ( features_flags_id INTEGER PRIMARY KEY  AUTOINCREMENT ,features_flags_key TEXT NOT NULL,features_flags_value TEXT NULL , UNIQUE (features_flags_key) ON CONFLICT IGNORE);");
                // UNIQUE on session_serial allows at most one flags row per session. SQLite
                // accepts the reference to session_table at creation time, and the cascading
                // delete only happens on connections where foreign key enforcement is turned on.
                FeatureFlagsMigration.this.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS session_features_flags_table ( id INTEGER PRIMARY KEY  AUTOINCREMENT ,session_serial INTEGER UNIQUE ,features_flags_array TEXT, CONSTRAINT session_serial_foreign_key FOREIGN KEY (session_serial) REFERENCES session_table(session_serial) ON DELETE CASCADE);");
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
        return 15;
    }

    public SQLiteDatabase getDatabase() {
        return this.database;
    }
}
