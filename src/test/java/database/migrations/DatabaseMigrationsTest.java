package database.migrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DatabaseMigrationsTest {

    private SQLiteDatabase db;

    @Before
    public void setUp() {
        // A null path gives an in-memory database, so nothing reaches disk and every test starts
        // empty.
        db = SQLiteDatabase.create(null);
    }

    @After
    public void tearDown() {
        db.close();
    }

    private boolean hasColumn(String table, String column) {
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                if (column.equals(c.getString(1))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasTable(String table) {
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table})) {
            // Table names are unique in sqlite_master, so the count is 0 or 1.
            return c.getCount() == 1;
        }
    }

    @Test
    public void aVersionThreeDatabaseIsBroughtUpToTheNewestSchema() {
        // The tables and rows a version 3 database is given here, matching the version passed to
        // runMigration below.
        db.execSQL("CREATE TABLE session_table ( session_serial INTEGER PRIMARY KEY AUTOINCREMENT)");
        db.execSQL("CREATE TABLE bugs_table ( id TEXT PRIMARY KEY,temporary_server_token TEXT,type TEXT,message TEXT,"
                + "state TEXT,bug_state TEXT,view_hierarchy TEXT,categories_list TEXT)");
        db.execSQL("CREATE TABLE non_fatal ( id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT)");
        db.execSQL("CREATE TABLE non_fatal_occurrence ( id INTEGER PRIMARY KEY AUTOINCREMENT, non_fatal_id INTEGER)");
        db.execSQL("CREATE TABLE session_replay_metadata ( id INTEGER PRIMARY KEY AUTOINCREMENT,status TEXT)");
        db.execSQL("INSERT INTO session_table (session_serial) VALUES (1)");
        db.execSQL("INSERT INTO session_replay_metadata (status) VALUES ('OFFLINE')");
        // A bug row whose message must come through the added columns unchanged.
        db.execSQL("INSERT INTO bugs_table (id, message) VALUES ('b1', 'crash on send')");

        DatabaseMigrations.runMigration(db, 3);

        for (String table : new String[]{"fatal_hangs_table", "terminations_table", "features_flags",
                "session_features_flags_table"}) {
            assertTrue(table, hasTable(table));
        }
        for (String column : new String[]{"connection_error", "actionable_consent", "initial_frustrating_experience_id",
                "backend_frustrating_experience_id"}) {
            assertTrue(column, hasColumn("bugs_table", column));
        }
        try (Cursor bugs = db.rawQuery("SELECT message FROM bugs_table", null)) {
            assertTrue(bugs.moveToFirst());
            assertEquals("crash on send", bugs.getString(0));
        }
        assertTrue(hasColumn("session_table", "sr_evaluated"));
        // Each table holds one row, so the cross join yields a single row pairing the migrated
        // session flag (expected 1) with the replay status, which must go from OFFLINE to
        // READY_FOR_SYNC.
        try (Cursor sessions = db.rawQuery("SELECT sr_evaluated, status FROM session_table, session_replay_metadata", null)) {
            assertTrue(sessions.moveToFirst());
            assertEquals(1, sessions.getInt(0));
            assertEquals("READY_FOR_SYNC", sessions.getString(1));
        }
    }

    @Test
    public void aStepThatFailsDropsTheSchemaAndIsReported() {
        DatabaseMigrations.create(db);
        // Removing session_table from a complete schema makes a later migration step fail.
        db.execSQL("DROP TABLE session_table");

        DatabaseMigrations.runMigration(db, 17);

        assertFalse(hasTable("bugs_table"));
        assertFalse(hasTable("features_flags"));
        // The first log entry under the CrashReporting tag must name the table the failing step
        // needed.
        assertTrue(ShadowLog.getLogsForTag("CrashReporting").get(0).msg.contains("session_table"));
    }
}
