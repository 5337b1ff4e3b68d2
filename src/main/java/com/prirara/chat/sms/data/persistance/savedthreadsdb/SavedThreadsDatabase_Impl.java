package com.prirara.chat.sms.data.persistance.savedthreadsdb;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.threads.ThreadDao;
import app.threads.ThreadDaoImpl;

import t0.f_2;
import t0.s_2;

import v0.e_2;

import x0.g_2;
import x0.h_2;

public final class SavedThreadsDatabase_Impl extends SavedThreadsDatabase {
    private volatile ThreadDao threadDao;

    @Override
    protected h_2 w(f_2 config) {
        s_2 _openCallback = new s_2(config, new s_2.b_2(5) {
            @Override
            public void a(g_2 db) {
                // this schema must match the column map in g() column for column, including NOT
                // NULL; rh and isd are also what MIGRATION_1_2 adds to older files.
                db.D(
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
                db.D("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // this literal must stay equal to the first hash passed to the callback
                // constructor below.
                db.D("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6e28539c65312f988a72e8a1daf1520c')");
            }

            @Override
            public void b(g_2 db) {
                // the table is dropped before each entry of h receives b(db).
                db.D("DROP TABLE IF EXISTS `threads`");
                if (SavedThreadsDatabase_Impl.this.h != null) {
                    int _size = SavedThreadsDatabase_Impl.this.h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        SavedThreadsDatabase_Impl.this.h.get(_i).b(db);
                    }
                }
            }

            @Override
            public void c(g_2 db) {
                if (SavedThreadsDatabase_Impl.this.h != null) {
                    int _size = SavedThreadsDatabase_Impl.this.h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        SavedThreadsDatabase_Impl.this.h.get(_i).a(db);
                    }
                }
            }

            @Override
            public void d(g_2 db) {
                // a is assigned before K runs and before any entry of h receives c(db).
                SavedThreadsDatabase_Impl.this.a = db;
                SavedThreadsDatabase_Impl.this.K(db);
                if (SavedThreadsDatabase_Impl.this.h != null) {
                    int _size = SavedThreadsDatabase_Impl.this.h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        SavedThreadsDatabase_Impl.this.h.get(_i).c(db);
                    }
                }
            }

            @Override
            public void e(g_2 db) {
            }

            @Override
            public void f(g_2 db) {
                v0.b_2.a(db);
            }

            @Override
            public s_2.c_2 g(g_2 db) {
                // the capacity of 23 equals the number of columns in the CREATE statement.
                HashMap<String, e_2.a_2> _columnsThreads = new HashMap<String, e_2.a_2>(23);
                // the third argument mirrors NOT NULL and the fourth the primary-key position, so
                // only id has 1.
                _columnsThreads.put("id", new e_2.a_2("id", "INTEGER", true, 1, null, 1));
                _columnsThreads.put("t", new e_2.a_2("t", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("a", new e_2.a_2("a", "TEXT", false, 0, null, 1));
                _columnsThreads.put("ph", new e_2.a_2("ph", "TEXT", false, 0, null, 1));
                _columnsThreads.put("d", new e_2.a_2("d", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("u", new e_2.a_2("u", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("rh", new e_2.a_2("rh", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("cu", new e_2.a_2("cu", "TEXT", false, 0, null, 1));
                _columnsThreads.put("ci", new e_2.a_2("ci", "TEXT", false, 0, null, 1));
                _columnsThreads.put("s", new e_2.a_2("s", "TEXT", false, 0, null, 1));
                _columnsThreads.put("st", new e_2.a_2("st", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("mc", new e_2.a_2("mc", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("ld", new e_2.a_2("ld", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("lr", new e_2.a_2("lr", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("lto", new e_2.a_2("lto", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("pi", new e_2.a_2("pi", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("lk", new e_2.a_2("lk", "TEXT", false, 0, null, 1));
                _columnsThreads.put("n", new e_2.a_2("n", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("c", new e_2.a_2("c", "TEXT", false, 0, null, 1));
                _columnsThreads.put("mDisplayName", new e_2.a_2("mDisplayName", "TEXT", false, 0, null, 1));
                _columnsThreads.put("isd", new e_2.a_2("isd", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("gmc", new e_2.a_2("gmc", "INTEGER", true, 0, null, 1));
                _columnsThreads.put("ooc", new e_2.a_2("ooc", "INTEGER", true, 0, null, 1));
                final HashSet _foreignKeysThreads = new HashSet<>(0);
                final HashSet _indicesThreads = new HashSet<>(0);
                final e_2 _infoThreads = new e_2("threads", _columnsThreads, _foreignKeysThreads, _indicesThreads);
                final e_2 _existingThreads = e_2.a(db, "threads");
                // any difference from the live table in columns, foreign keys or indices gives a
                // false result that carries both descriptions.
                if (!_infoThreads.equals(_existingThreads)) {
                    return new s_2.c_2(false, "threads(com.prirara.chat.sms.domain.entities.persistance.savedthreadsdb.SavedThread).\n"
                            + " Expected:\n" + _infoThreads + "\n"
                            + " Found:\n" + _existingThreads);
                }
                return new s_2.c_2(true, null);
            }
        }, "6e28539c65312f988a72e8a1daf1520c", "353d98e5786c8defd005d2b50bc8fd98");
        final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.a)
                .d(config.b)
                .c(_openCallback)
                .b();
        final h_2 _helper = config.c.a(_sqliteConfig);
        return _helper;
    }

    @Override
    protected androidx.room.c_2 v() {
        HashMap _hashMap = new HashMap<>(0);
        HashMap _hashMap_1 = new HashMap<>(0);
        return new androidx.room.c_2(this, _hashMap, _hashMap_1, "threads");
    }

    @Override
    public List y(Map autoMigrationSpecs) {
        // no automatic migrations; the 1 to 2 step is added by hand in getInstance.
        return Arrays.asList(new u0.b_2[0]);
    }

    @Override
    public Set D() {
        return new HashSet<>();
    }

    @Override
    protected Map E() {
        final HashMap _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(ThreadDao.class, ThreadDaoImpl.emptyThreads());
        return _typeConvertersMap;
    }

    /**
     * double-checked on the volatile field, so one ThreadDaoImpl is created per database and
     * reused by every forwarding method.
     */
    @Override
    protected ThreadDao getThreadDao() {
        if (threadDao != null) {
            return threadDao;
        } else {
            synchronized(this) {
                if(threadDao == null) {
                    threadDao = new ThreadDaoImpl(this);
                }
                return threadDao;
            }
        }
    }
}
