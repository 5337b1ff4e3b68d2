/*
 * Supplies the Room plumbing for SavedThreadsDatabase: the open helper for the single threads
 * table, the invalidation tracker, table clearing and the lazily made DAO. createOpenHelper wraps
 * a RoomOpenHelper delegate in an open helper from the configured factory. Room calls
 * createAllTables on a new file, onPreMigrate and onPostMigrate around migrations, dropAllTables
 * on destructive fallback, and onValidateSchema on open. The CREATE statement, the validation map
 * and the identity hash written to room_master_table must stay in step, or opening fails.
 */
package com.prirara.chat.sms.data.persistance.savedthreadsdb;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.threads.ThreadDao;
import app.threads.ThreadDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The concrete database Room instantiates; its getThreadDao gives the forwarding methods in the
 * parent their DAO.
 */
public final class SavedThreadsDatabase_Impl extends SavedThreadsDatabase {
    /**
     * volatile for the double-checked creation in getThreadDao.
     */
    private volatile ThreadDao threadDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The delegate's 5 is the schema version this code creates and validates; the first hash
        // passed after the delegate must equal the one written to room_master_table.
        RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // this schema must match the column map in onValidateSchema() column for column,
                // including NOT NULL; rh and isd are also what MIGRATION_1_2 adds to older files.
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS `threads` "
                                + "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                                + "`t` INTEGER NOT NULL, `a` TEXT, `ph` TEXT, `d` INTEGER NOT NULL, "
                                + "`u` INTEGER NOT NULL, "
                                + "`rh` INTEGER NOT NULL, "
                                + "`cu` TEXT, `ci` TEXT, `s` TEXT, `st` INTEGER NOT NULL, `mc` INTEGER NOT NULL, "
                                + "`ld` INTEGER NOT NULL, "
                                + "`lr` INTEGER NOT NULL, `lto` INTEGER NOT NULL, "
                                + "`pi` INTEGER NOT NULL, `lk` TEXT, `n` INTEGER NOT NULL, `c` TEXT, "
                                + "`mDisplayName` TEXT, "
                                + "`isd` INTEGER NOT NULL, "
                                + "`gmc` INTEGER NOT NULL, `ooc` INTEGER NOT NULL)"
                );
                // room_master_table holds the identity hash Room compares on each open.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id 42 with INSERT OR REPLACE keeps exactly one hash row.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6e28539c65312f988a72e8a1daf1520c')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // the table is dropped before each entry of mCallbacks receives b(db).
                db.execSQL("DROP TABLE IF EXISTS `threads`");
                // mCallbacks is only set when the builder registered callbacks, hence the null
                // check.
                if (SavedThreadsDatabase_Impl.this.mCallbacks != null) {
                    int _size = SavedThreadsDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        SavedThreadsDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // Callbacks hear of a new file only after the tables above exist.
                if (SavedThreadsDatabase_Impl.this.mCallbacks != null) {
                    int _size = SavedThreadsDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        SavedThreadsDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase is assigned before the invalidation tracker starts and before any entry of
                // mCallbacks receives onOpen(db).
                SavedThreadsDatabase_Impl.this.mDatabase = db;
                // The invalidation tracker needs the open database to set up its tracking before
                // callbacks or queries run.
                SavedThreadsDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (SavedThreadsDatabase_Impl.this.mCallbacks != null) {
                    int _size = SavedThreadsDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        SavedThreadsDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            // No work is needed after migrating.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Room's helper for FTS sync triggers; the schema here declares no FTS table.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Capacity 23 matches the 23 columns put below.
                HashMap<String, TableInfo.Column> _columnsThreads = new HashMap<String, TableInfo.Column>(23);
                // Arguments are name, affinity, NOT NULL, primary key position (1 only for id),
                // default value and where it was declared.
                _columnsThreads.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsThreads.put("t", new TableInfo.Column("t", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("a", new TableInfo.Column("a", "TEXT", false, 0, null, 1));
                _columnsThreads.put("ph", new TableInfo.Column("ph", "TEXT", false, 0, null, 1));
                _columnsThreads.put("d", new TableInfo.Column("d", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("u", new TableInfo.Column("u", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("rh", new TableInfo.Column("rh", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("cu", new TableInfo.Column("cu", "TEXT", false, 0, null, 1));
                _columnsThreads.put("ci", new TableInfo.Column("ci", "TEXT", false, 0, null, 1));
                _columnsThreads.put("s", new TableInfo.Column("s", "TEXT", false, 0, null, 1));
                _columnsThreads.put("st", new TableInfo.Column("st", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("mc", new TableInfo.Column("mc", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("ld", new TableInfo.Column("ld", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("lr", new TableInfo.Column("lr", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("lto", new TableInfo.Column("lto", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("pi", new TableInfo.Column("pi", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("lk", new TableInfo.Column("lk", "TEXT", false, 0, null, 1));
                _columnsThreads.put("n", new TableInfo.Column("n", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("c", new TableInfo.Column("c", "TEXT", false, 0, null, 1));
                _columnsThreads.put("mDisplayName", new TableInfo.Column("mDisplayName", "TEXT", false, 0, null, 1));
                _columnsThreads.put("isd", new TableInfo.Column("isd", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("gmc", new TableInfo.Column("gmc", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("ooc", new TableInfo.Column("ooc", "INTEGER", true, 0, null, 1));
                // No foreign keys or indices are expected, so an extra index in the file fails
                // validation.
                final HashSet _foreignKeysThreads = new HashSet<>(0);
                final HashSet _indicesThreads = new HashSet<>(0);
                final TableInfo _infoThreads = new TableInfo("threads", _columnsThreads, _foreignKeysThreads, _indicesThreads);
                // Reads the schema actually present in the file for comparison.
                final TableInfo _existingThreads = TableInfo.read(db, "threads");
                // Any difference returns false with both schemas in the message; Room then refuses
                // to open the database.
                if (!_infoThreads.equals(_existingThreads)) {
                    return new RoomOpenHelper.ValidationResult(false, "threads(com.prirara.chat.sms.domain.entities.persistance.savedthreadsdb.SavedThread).\n"
                            + " Expected:\n" + _infoThreads + "\n"
                            + " Found:\n" + _existingThreads);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "6e28539c65312f988a72e8a1daf1520c", "353d98e5786c8defd005d2b50bc8fd98");
        // The file name comes from the configuration, which is "savedthread.db" as set in
        // getInstance.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Empty shadow-table and view maps; only the threads table is tracked for change
        // notifications.
        HashMap _hashMap = new HashMap<>(0);
        HashMap _hashMap_1 = new HashMap<>(0);
        return new InvalidationTracker(this, _hashMap, _hashMap_1, "threads");
    }

    @Override
    public void clearAllTables() {
        // false means there are no foreign keys to switch off while every row in threads is
        // deleted.
        super.performClear(false, "threads");
    }

    @Override
    public List getAutoMigrations(Map autoMigrationSpecs) {
        // No auto-migrations; upgrades rely on the manual MIGRATION_1_2 and the destructive
        // fallback.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public Set getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    protected Map getRequiredTypeConverters() {
        final HashMap _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(ThreadDao.class, ThreadDaoImpl.emptyThreads());
        return _typeConvertersMap;
    }

    @Override
    protected ThreadDao getThreadDao() {
        // Fast path with no lock once the DAO exists.
        if (threadDao != null) {
            return threadDao;
        } else {
            synchronized(this) {
                // Rechecked under the lock so two racing threads cannot each create a DAO.
                if(threadDao == null) {
                    threadDao = new ThreadDaoImpl(this);
                }
                return threadDao;
            }
        }
    }
}
