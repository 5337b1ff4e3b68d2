package com.prirara.chat.sms.data.persistance.mixeddb;

import dao.PendingMessageDao;
import dao.PendingMessageDaoImpl;
import app.dao.mixeddb.PreviewEntryDao;
import app.dao.mixeddb.PreviewEntryDaoImpl;
import app.dao.mixeddb.RcsGroupDao;
import app.dao.mixeddb.RcsGroupDaoImpl;
import app.dao.mixeddb.RetryEntryDao;
import app.dao.mixeddb.RetryEntryDaoImpl;
import app.dao.mixeddb.SpamEntryDao;
import dao.SpamEntryDaoImpl;
import dao.SpamFilterDao;
import app.dao.mixeddb.SpamFilterDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import t0.q_2;
import t0.s_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MixedDatabase_Impl extends MixedDatabase {
  // Each DAO field is volatile, so a DAO set inside its getter's lock is seen fully built by
  // threads that read the field without the lock.
  private volatile RcsGroupDao rcsGroupDao;

  private volatile PreviewEntryDao previewEntryDao;

  private volatile RetryEntryDao retryEntryDao;

  private volatile SpamEntryDao spamEntryDao;

  private volatile SpamFilterDao spamFilterDao;

  private volatile PendingMessageDao pendingMessageDao;

  @Override
  protected x0.h_2 w(final t0.f_2 config) {
    final s_2 _openCallback = new s_2(config, new s_2.b_2(5) {
      @Override
      public void a(final x0.g_2 db) {
        // Creates all six tables plus room_master_table on a new file. IF NOT EXISTS makes
        // rerunning these statements leave existing tables and rows alone.
        db.D("CREATE TABLE IF NOT EXISTS `rcs_group` (`id` INTEGER NOT NULL, `alt_id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.D("CREATE TABLE IF NOT EXISTS `retry_entry` (`t_id` INTEGER NOT NULL, `m_id` INTEGER NOT NULL, `mms` INTEGER NOT NULL, `ts` INTEGER NOT NULL, `err` INTEGER NOT NULL, `subId` INTEGER NOT NULL, PRIMARY KEY(`t_id`, `m_id`, `mms`))");
        db.D("CREATE TABLE IF NOT EXISTS `preview_entry` (`pid` TEXT NOT NULL, `tid` INTEGER NOT NULL, `url` TEXT, `ttl` TEXT, `dsc` TEXT, `dmn` TEXT, `iur` TEXT, `ipt` TEXT, `iht` INTEGER NOT NULL, `iwd` INTEGER NOT NULL, `lgo` INTEGER NOT NULL, `rct` INTEGER NOT NULL, `lst` INTEGER, `cdt` INTEGER NOT NULL, `del` INTEGER NOT NULL, PRIMARY KEY(`pid`))");
        db.D("CREATE TABLE IF NOT EXISTS `spam_entry` (`ph` TEXT NOT NULL, `t_id` INTEGER NOT NULL, `dt` INTEGER NOT NULL, `del` INTEGER NOT NULL, PRIMARY KEY(`ph`))");
        db.D("CREATE TABLE IF NOT EXISTS `spam_filter` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ha` TEXT NOT NULL, `t_id` INTEGER NOT NULL)");
        db.D("CREATE TABLE IF NOT EXISTS `pending_message` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `payload` TEXT NOT NULL, `date` INTEGER NOT NULL, `t_id` INTEGER NOT NULL)");
        db.D("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here is the same string passed as the first hash to s_2 below, so
        // change both together. INSERT OR REPLACE keeps a single row at id 42.
        db.D("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b18482a1ee1b8649e17668bf2dc849f8')");
      }

      @Override
      public void b(final x0.g_2 db) {
        // Drops every table this class creates, so all stored rows are lost, and only then
        // notifies the registered callbacks.
        db.D("DROP TABLE IF EXISTS `rcs_group`");
        db.D("DROP TABLE IF EXISTS `retry_entry`");
        db.D("DROP TABLE IF EXISTS `preview_entry`");
        db.D("DROP TABLE IF EXISTS `spam_entry`");
        db.D("DROP TABLE IF EXISTS `spam_filter`");
        db.D("DROP TABLE IF EXISTS `pending_message`");
        // h may be null, and every loop over it is guarded and then does nothing.
        if (MixedDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = MixedDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((q_2.b_2) MixedDatabase_Impl.this.h.get(_i)).b(db);
          }
        }
      }

      @Override
      public void c(final x0.g_2 db) {
        if (MixedDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = MixedDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((q_2.b_2) MixedDatabase_Impl.this.h.get(_i)).a(db);
          }
        }
      }

      @Override
      public void d(final x0.g_2 db) {
        // a is assigned first, so it already holds db when K and the callbacks run.
        MixedDatabase_Impl.this.a = db;
        MixedDatabase_Impl.this.K(db);
        if (MixedDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = MixedDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((q_2.b_2) MixedDatabase_Impl.this.h.get(_i)).c(db);
          }
        }
      }

      @Override
      public void e(final x0.g_2 db) {
      }

      @Override
      public void f(final x0.g_2 db) {
        v0.b_2.a(db);
      }

      @Override
      public s_2.c_2 g(final x0.g_2 db) {
        // Tables are checked in this order: rcs_group, retry_entry, preview_entry, spam_entry,
        // spam_filter, pending_message. The first whose expected info differs from what is read
        // from db returns a failing result that prints both, and later tables go unchecked. true
        // is returned only when all six match.
        final HashMap<String, v0.e_2.a_2> _columnsRcsGroup = new HashMap<String, v0.e_2.a_2>(2);
        // The third argument mirrors NOT NULL in the DDL. The fourth is the column's place in the
        // primary key, or 0 outside it. Each HashMap capacity equals its table's column count.
        _columnsRcsGroup.put("id", new v0.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsRcsGroup.put("alt_id", new v0.e_2.a_2("alt_id", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysRcsGroup = new HashSet<>(0);
        final HashSet _indicesRcsGroup = new HashSet<>(0);
        final v0.e_2 _infoRcsGroup = new v0.e_2("rcs_group", _columnsRcsGroup, _foreignKeysRcsGroup, _indicesRcsGroup);
        final v0.e_2 _existingRcsGroup = v0.e_2.a(db, "rcs_group");
        if (!_infoRcsGroup.equals(_existingRcsGroup)) {
          return new s_2.c_2(false, "rcs_group(com.prirara.chat.sms.domain.entities.persistance.mixeddb.RcsGroup).\n"
                  + " Expected:\n" + _infoRcsGroup + "\n"
                  + " Found:\n" + _existingRcsGroup);
        }
        final HashMap<String, v0.e_2.a_2> _columnsRetryEntry = new HashMap<String, v0.e_2.a_2>(6);
        // retry_entry has a composite key, so t_id, m_id and mms carry 1, 2 and 3, matching
        // PRIMARY KEY(`t_id`, `m_id`, `mms`). Reordering that clause means renumbering here.
        _columnsRetryEntry.put("t_id", new v0.e_2.a_2("t_id", "INTEGER", true, 1, null, 1));
        _columnsRetryEntry.put("m_id", new v0.e_2.a_2("m_id", "INTEGER", true, 2, null, 1));
        _columnsRetryEntry.put("mms", new v0.e_2.a_2("mms", "INTEGER", true, 3, null, 1));
        _columnsRetryEntry.put("ts", new v0.e_2.a_2("ts", "INTEGER", true, 0, null, 1));
        _columnsRetryEntry.put("err", new v0.e_2.a_2("err", "INTEGER", true, 0, null, 1));
        _columnsRetryEntry.put("subId", new v0.e_2.a_2("subId", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysRetryEntry = new HashSet<>(0);
        final HashSet _indicesRetryEntry = new HashSet<>(0);
        final v0.e_2 _infoRetryEntry = new v0.e_2("retry_entry", _columnsRetryEntry, _foreignKeysRetryEntry, _indicesRetryEntry);
        final v0.e_2 _existingRetryEntry = v0.e_2.a(db, "retry_entry");
        if (!_infoRetryEntry.equals(_existingRetryEntry)) {
          return new s_2.c_2(false, "retry_entry(com.prirara.chat.sms.domain.entities.persistance.mixeddb.RetryEntry).\n"
                  + " Expected:\n" + _infoRetryEntry + "\n"
                  + " Found:\n" + _existingRetryEntry);
        }
        final HashMap<String, v0.e_2.a_2> _columnsPreviewEntry = new HashMap<String, v0.e_2.a_2>(15);
        _columnsPreviewEntry.put("pid", new v0.e_2.a_2("pid", "TEXT", true, 1, null, 1));
        _columnsPreviewEntry.put("tid", new v0.e_2.a_2("tid", "INTEGER", true, 0, null, 1));
        // url, ttl, dsc, dmn, iur, ipt and lst are the only nullable preview_entry columns, hence
        // false. Every other column is NOT NULL.
        _columnsPreviewEntry.put("url", new v0.e_2.a_2("url", "TEXT", false, 0, null, 1));
        _columnsPreviewEntry.put("ttl", new v0.e_2.a_2("ttl", "TEXT", false, 0, null, 1));
        _columnsPreviewEntry.put("dsc", new v0.e_2.a_2("dsc", "TEXT", false, 0, null, 1));
        _columnsPreviewEntry.put("dmn", new v0.e_2.a_2("dmn", "TEXT", false, 0, null, 1));
        _columnsPreviewEntry.put("iur", new v0.e_2.a_2("iur", "TEXT", false, 0, null, 1));
        _columnsPreviewEntry.put("ipt", new v0.e_2.a_2("ipt", "TEXT", false, 0, null, 1));
        _columnsPreviewEntry.put("iht", new v0.e_2.a_2("iht", "INTEGER", true, 0, null, 1));
        _columnsPreviewEntry.put("iwd", new v0.e_2.a_2("iwd", "INTEGER", true, 0, null, 1));
        _columnsPreviewEntry.put("lgo", new v0.e_2.a_2("lgo", "INTEGER", true, 0, null, 1));
        _columnsPreviewEntry.put("rct", new v0.e_2.a_2("rct", "INTEGER", true, 0, null, 1));
        _columnsPreviewEntry.put("lst", new v0.e_2.a_2("lst", "INTEGER", false, 0, null, 1));
        _columnsPreviewEntry.put("cdt", new v0.e_2.a_2("cdt", "INTEGER", true, 0, null, 1));
        _columnsPreviewEntry.put("del", new v0.e_2.a_2("del", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysPreviewEntry = new HashSet<>(0);
        final HashSet _indicesPreviewEntry = new HashSet<>(0);
        final v0.e_2 _infoPreviewEntry = new v0.e_2("preview_entry", _columnsPreviewEntry, _foreignKeysPreviewEntry, _indicesPreviewEntry);
        final v0.e_2 _existingPreviewEntry = v0.e_2.a(db, "preview_entry");
        if (!_infoPreviewEntry.equals(_existingPreviewEntry)) {
          return new s_2.c_2(false, "preview_entry(com.prirara.chat.sms.domain.entities.persistance.mixeddb.PreviewEntry).\n"
                  + " Expected:\n" + _infoPreviewEntry + "\n"
                  + " Found:\n" + _existingPreviewEntry);
        }
        final HashMap<String, v0.e_2.a_2> _columnsSpamEntry = new HashMap<String, v0.e_2.a_2>(4);
        _columnsSpamEntry.put("ph", new v0.e_2.a_2("ph", "TEXT", true, 1, null, 1));
        _columnsSpamEntry.put("t_id", new v0.e_2.a_2("t_id", "INTEGER", true, 0, null, 1));
        _columnsSpamEntry.put("dt", new v0.e_2.a_2("dt", "INTEGER", true, 0, null, 1));
        _columnsSpamEntry.put("del", new v0.e_2.a_2("del", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysSpamEntry = new HashSet<>(0);
        final HashSet _indicesSpamEntry = new HashSet<>(0);
        final v0.e_2 _infoSpamEntry = new v0.e_2("spam_entry", _columnsSpamEntry, _foreignKeysSpamEntry, _indicesSpamEntry);
        final v0.e_2 _existingSpamEntry = v0.e_2.a(db, "spam_entry");
        if (!_infoSpamEntry.equals(_existingSpamEntry)) {
          return new s_2.c_2(false, "spam_entry(com.prirara.chat.sms.domain.entities.persistance.mixeddb.SpamEntry).\n"
                  + " Expected:\n" + _infoSpamEntry + "\n"
                  + " Found:\n" + _existingSpamEntry);
        }
        final HashMap<String, v0.e_2.a_2> _columnsSpamFilter = new HashMap<String, v0.e_2.a_2>(3);
        _columnsSpamFilter.put("id", new v0.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsSpamFilter.put("ha", new v0.e_2.a_2("ha", "TEXT", true, 0, null, 1));
        _columnsSpamFilter.put("t_id", new v0.e_2.a_2("t_id", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysSpamFilter = new HashSet<>(0);
        final HashSet _indicesSpamFilter = new HashSet<>(0);
        final v0.e_2 _infoSpamFilter = new v0.e_2("spam_filter", _columnsSpamFilter, _foreignKeysSpamFilter, _indicesSpamFilter);
        final v0.e_2 _existingSpamFilter = v0.e_2.a(db, "spam_filter");
        if (!_infoSpamFilter.equals(_existingSpamFilter)) {
          return new s_2.c_2(false, "spam_filter(com.prirara.chat.sms.domain.entities.persistance.mixeddb.SpamFilter).\n"
                  + " Expected:\n" + _infoSpamFilter + "\n"
                  + " Found:\n" + _existingSpamFilter);
        }
        final HashMap<String, v0.e_2.a_2> _columnsPendingMessage = new HashMap<String, v0.e_2.a_2>(4);
        // These four columns must match pending_message as created in a() and in MIGRATION_2_3. A
        // column change goes in all three places.
        _columnsPendingMessage.put("id", new v0.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsPendingMessage.put("payload", new v0.e_2.a_2("payload", "TEXT", true, 0, null, 1));
        _columnsPendingMessage.put("date", new v0.e_2.a_2("date", "INTEGER", true, 0, null, 1));
        _columnsPendingMessage.put("t_id", new v0.e_2.a_2("t_id", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysPendingMessage = new HashSet<>(0);
        final HashSet _indicesPendingMessage = new HashSet<>(0);
        final v0.e_2 _infoPendingMessage = new v0.e_2("pending_message", _columnsPendingMessage, _foreignKeysPendingMessage, _indicesPendingMessage);
        final v0.e_2 _existingPendingMessage = v0.e_2.a(db, "pending_message");
        if (!_infoPendingMessage.equals(_existingPendingMessage)) {
          return new s_2.c_2(false, "pending_message(com.prirara.chat.sms.domain.entities.persistance.mixeddb.PendingMessage).\n"
                  + " Expected:\n" + _infoPendingMessage + "\n"
                  + " Found:\n" + _existingPendingMessage);
        }
        return new s_2.c_2(true, null);
      }
    }, "b18482a1ee1b8649e17668bf2dc849f8", "28ce811f61f74ec3d2899bf98362be69");
    final x0.h_2.b_2 _sqliteConfig = x0.h_2.b_2.a(config.a).d(config.b).c(_openCallback).b();
    final x0.h_2 _helper = config.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected androidx.room.c_2 v() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These six names must be exactly the tables created in a(). There are no shadow tables or
    // views, so both maps stay empty.
    return new androidx.room.c_2(this, _shadowTablesMap, _viewTables, "rcs_group","retry_entry","preview_entry","spam_entry","spam_filter","pending_message");
  }

  @Override
  protected Map E() {
    final HashMap _typeConverters = new HashMap<>();
    // There is one entry per DAO interface, each holding its Impl's emptyList() result.
    _typeConverters.put(RcsGroupDao.class, RcsGroupDaoImpl.emptyList());
    _typeConverters.put(RetryEntryDao.class, RetryEntryDaoImpl.emptyList());
    _typeConverters.put(PreviewEntryDao.class, PreviewEntryDaoImpl.emptyList());
    _typeConverters.put(SpamEntryDao.class, SpamEntryDaoImpl.emptyList());
    _typeConverters.put(SpamFilterDao.class, SpamFilterDaoImpl.emptyList());
    _typeConverters.put(PendingMessageDao.class, PendingMessageDaoImpl.emptyList());
    return _typeConverters;
  }

  @Override
  public Set D() {
    final HashSet __autoMigrationSpecsSet = new HashSet<>();
    // Returns a new empty set on every call.
    return __autoMigrationSpecsSet;
  }

  @Override
  public List y(final Map autoMigrationSpecs) {
    // Always returns an empty list. The only declared schema step is MIGRATION_2_3, added in
    // MixedDatabase.getInstance.
    return Arrays.asList(new u0.b_2[0]);
  }

  @Override
  public PendingMessageDao getPendingMessageDao() {
    // Lazy creation with double-checked locking on this gives one PendingMessageDaoImpl per
    // database object. The lock-free fast path depends on the field being volatile, and the other
    // getters follow the same pattern.
    if (pendingMessageDao != null) {
      return pendingMessageDao;
    } else {
      synchronized(this) {
        // This re-check under the lock keeps a thread that waited on the lock from replacing a DAO
        // another thread just built.
        if(pendingMessageDao == null) {
          pendingMessageDao = new PendingMessageDaoImpl(this);
        }
        return pendingMessageDao;
      }
    }
  }

  @Override
  public PreviewEntryDao getPreviewEntryDao() {
    if (previewEntryDao != null) {
      return previewEntryDao;
    } else {
      synchronized(this) {
        if(previewEntryDao == null) {
          previewEntryDao = new PreviewEntryDaoImpl(this);
        }
        return previewEntryDao;
      }
    }
  }

  @Override
  public RcsGroupDao getRcsGroupDao() {
    if (rcsGroupDao != null) {
      return rcsGroupDao;
    } else {
      synchronized(this) {
        if(rcsGroupDao == null) {
          rcsGroupDao = new RcsGroupDaoImpl(this);
        }
        return rcsGroupDao;
      }
    }
  }

  @Override
  public RetryEntryDao getRetryEntryDao() {
    if (retryEntryDao != null) {
      return retryEntryDao;
    } else {
      synchronized(this) {
        if(retryEntryDao == null) {
          retryEntryDao = new RetryEntryDaoImpl(this);
        }
        return retryEntryDao;
      }
    }
  }

  @Override
  public SpamEntryDao getSpamEntryDao() {
    if (spamEntryDao != null) {
      return spamEntryDao;
    } else {
      synchronized(this) {
        if(spamEntryDao == null) {
          spamEntryDao = new SpamEntryDaoImpl(this);
        }
        return spamEntryDao;
      }
    }
  }

  @Override
  public SpamFilterDao getSpamFilterDao() {
    if (spamFilterDao != null) {
      return spamFilterDao;
    } else {
      synchronized(this) {
        if(spamFilterDao == null) {
          spamFilterDao = new SpamFilterDaoImpl(this);
        }
        return spamFilterDao;
      }
    }
  }
}
