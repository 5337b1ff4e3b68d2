package database.migrations;

import android.database.sqlite.SQLiteDatabase;

/**
 * The tables at the newest schema version (18), with the layouts the migrations give them.
 */
final class DatabaseSchema {
    private static final String[] CREATE = {
            "CREATE TABLE IF NOT EXISTS session_table ( session_serial INTEGER PRIMARY KEY AUTOINCREMENT,sr_evaluated INTEGER DEFAULT 1)",
            "CREATE TABLE IF NOT EXISTS session_replay_metadata ( id INTEGER PRIMARY KEY AUTOINCREMENT,status TEXT)",
            "CREATE TABLE IF NOT EXISTS bugs_table ( id TEXT PRIMARY KEY,temporary_server_token TEXT,type TEXT,message TEXT,state TEXT,bug_state TEXT,view_hierarchy TEXT,categories_list TEXT,connection_error TEXT DEFAULT NULL,actionable_consent TEXT DEFAULT NULL,initial_frustrating_experience_id INTEGER,backend_frustrating_experience_id TEXT DEFAULT NULL )",
            "CREATE TABLE IF NOT EXISTS fatal_hangs_table ( id TEXT,temporary_server_token TEXT,message TEXT,fatal_hang_state TEXT,state TEXT,main_thread_details TEXT,threads_details TEXT,last_activity TEXT,uuid TEXT DEFAULT NULL)",
            "CREATE TABLE IF NOT EXISTS non_fatal ( id INTEGER PRIMARY KEY AUTOINCREMENT,exception_type TEXT,declaring_class TEXT,file_name TEXT,method_name TEXT,message TEXT,stackTrace TEXT,line_number INTEGER,priority INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS non_fatal_occurrence ( id INTEGER PRIMARY KEY AUTOINCREMENT,non_fatal_id INTEGER)",
            "CREATE TABLE IF NOT EXISTS terminations_table ( id INTEGER,temporary_server_token TEXT,termination_state TEXT,state TEXT,uuid TEXT DEFAULT NULL)",
            "CREATE TABLE IF NOT EXISTS features_flags ( features_flags_id INTEGER PRIMARY KEY  AUTOINCREMENT ,features_flags_key TEXT NOT NULL,features_flags_value TEXT NULL , UNIQUE (features_flags_key) ON CONFLICT IGNORE);",
            "CREATE TABLE IF NOT EXISTS session_features_flags_table ( id INTEGER PRIMARY KEY  AUTOINCREMENT ,session_serial INTEGER UNIQUE ,features_flags_array TEXT, CONSTRAINT session_serial_foreign_key FOREIGN KEY (session_serial) REFERENCES session_table(session_serial) ON DELETE CASCADE);"
    };

    // Tables that refer to others are dropped first.
    private static final String[] TABLES = {
            "session_features_flags_table", "features_flags", "terminations_table", "non_fatal_occurrence",
            "non_fatal", "fatal_hangs_table", "bugs_table", "session_replay_metadata", "session_table"
    };

    private final SQLiteDatabase database;

    DatabaseSchema(SQLiteDatabase database) {
        this.database = database;
    }

    void create() {
        for (String statement : CREATE) {
            database.execSQL(statement);
        }
    }

    void destroy() {
        for (String table : TABLES) {
            database.execSQL("DROP TABLE IF EXISTS " + table);
        }
    }
}
