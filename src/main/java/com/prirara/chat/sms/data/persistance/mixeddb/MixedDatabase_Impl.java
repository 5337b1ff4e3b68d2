/*
 * Implements MixedDatabase on top of Room's open-helper machinery for a six-table schema at
 * version 5. createOpenHelper wraps a delegate that creates, drops and validates the tables and
 * stamps an identity hash. RoomOpenHelper calls that delegate when the file is created, upgraded
 * or opened, and onOpen publishes the connection and starts change tracking. The same six table
 * names recur in createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and
 * clearAllTables, so a table that is added or renamed must change in each. The DAO getters build
 * each DAO lazily, once, bound to this database.
 */
package com.prirara.chat.sms.data.persistance.mixeddb;

import app.dao.mixeddb.PendingMessageDao;
import app.dao.mixeddb.PendingMessageDaoImpl;
import app.dao.mixeddb.PreviewEntryDao;
import app.dao.mixeddb.PreviewEntryDaoImpl;
import app.dao.mixeddb.RcsGroupDao;
import app.dao.mixeddb.RcsGroupDaoImpl;
import app.dao.mixeddb.RetryEntryDao;
import app.dao.mixeddb.RetryEntryDaoImpl;
import app.dao.mixeddb.SpamEntryDao;
import app.dao.mixeddb.SpamEntryDaoImpl;
import app.dao.mixeddb.SpamFilterDao;
import app.dao.mixeddb.SpamFilterDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The unchecked suppression covers the raw HashSet, Map, Set and List types used in
 * onValidateSchema and in the overrides further down.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MixedDatabase_Impl extends MixedDatabase {
  // Each DAO field starts null and is set at most once by its getter. volatile makes a DAO
  // published under the lock visible to the unlocked first read in that getter.
  private volatile RcsGroupDao rcsGroupDao;

  private volatile PreviewEntryDao previewEntryDao;

  private volatile RetryEntryDao retryEntryDao;

  private volatile SpamEntryDao spamEntryDao;

  private volatile SpamFilterDao spamFilterDao;

  private volatile PendingMessageDao pendingMessageDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // Delegate(5) fixes the schema version this helper expects. The two strings after the delegate
    // are the identity hash and a legacy hash. On open, RoomOpenHelper reads room_master_table and
    // throws if the stored hash matches neither of them.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `rcs_group` (`id` INTEGER NOT NULL, `alt_id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // retry_entry rows are keyed by the triple t_id, m_id, mms, so one t_id and m_id pair may
        // appear twice if the two rows differ in mms.
        db.execSQL("CREATE TABLE IF NOT EXISTS `retry_entry` (`t_id` INTEGER NOT NULL, `m_id` INTEGER NOT NULL, `mms` INTEGER NOT NULL, `ts` INTEGER NOT NULL, `err` INTEGER NOT NULL, `subId` INTEGER NOT NULL, PRIMARY KEY(`t_id`, `m_id`, `mms`))");
        // pid is a TEXT primary key, so a preview row is identified by a string, and a second
        // insert with the same pid conflicts with the first.
        db.execSQL("CREATE TABLE IF NOT EXISTS `preview_entry` (`pid` TEXT NOT NULL, `tid` INTEGER NOT NULL, `url` TEXT, `ttl` TEXT, `dsc` TEXT, `dmn` TEXT, `iur` TEXT, `ipt` TEXT, `iht` INTEGER NOT NULL, `iwd` INTEGER NOT NULL, `lgo` INTEGER NOT NULL, `rct` INTEGER NOT NULL, `lst` INTEGER, `cdt` INTEGER NOT NULL, `del` INTEGER NOT NULL, PRIMARY KEY(`pid`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `spam_entry` (`ph` TEXT NOT NULL, `t_id` INTEGER NOT NULL, `dt` INTEGER NOT NULL, `del` INTEGER NOT NULL, PRIMARY KEY(`ph`))");
        // AUTOINCREMENT makes SQLite never reuse the id of a deleted row, unlike a plain INTEGER
        // PRIMARY KEY.
        db.execSQL("CREATE TABLE IF NOT EXISTS `spam_filter` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ha` TEXT NOT NULL, `t_id` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `pending_message` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `payload` TEXT NOT NULL, `date` INTEGER NOT NULL, `t_id` INTEGER NOT NULL)");
        // room_master_table is absent from dropAllTables, so its row survives a destructive drop
        // and is then overwritten by the INSERT below.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here is the same string passed as the first hash to RoomOpenHelper below, so
        // change both together. INSERT OR REPLACE keeps a single row at id 42.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b18482a1ee1b8649e17668bf2dc849f8')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `rcs_group`");
        db.execSQL("DROP TABLE IF EXISTS `retry_entry`");
        db.execSQL("DROP TABLE IF EXISTS `preview_entry`");
        db.execSQL("DROP TABLE IF EXISTS `spam_entry`");
        db.execSQL("DROP TABLE IF EXISTS `spam_filter`");
        db.execSQL("DROP TABLE IF EXISTS `pending_message`");
        // mCallbacks may be null, and every loop over it is guarded and then does nothing.
        if (MixedDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = MixedDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) MixedDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        if (MixedDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = MixedDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) MixedDatabase_Impl.this.mCallbacks.get(_i)).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // mDatabase is assigned first, so it already holds db when the invalidation tracker and the
        // callbacks run.
        MixedDatabase_Impl.this.mDatabase = db;
        // The tracker is set up on this connection before the callbacks run, so writes those
        // callbacks make to the six tables can already be observed.
        MixedDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (MixedDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = MixedDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) MixedDatabase_Impl.this.mCallbacks.get(_i)).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // Clears any FTS content-sync triggers before migration statements run, so they cannot
        // fire on rows the migration rewrites.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsRcsGroup = new HashMap<String, TableInfo.Column>(2);
        // The arguments are name, SQL type, NOT NULL flag, primary-key position (0 means not in
        // the key), default value and a source marker. Here id alone forms the key at position 1.
        _columnsRcsGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsRcsGroup.put("alt_id", new TableInfo.Column("alt_id", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysRcsGroup = new HashSet<>(0);
        final HashSet _indicesRcsGroup = new HashSet<>(0);
        final TableInfo _infoRcsGroup = new TableInfo("rcs_group", _columnsRcsGroup, _foreignKeysRcsGroup, _indicesRcsGroup);
        // A table that does not exist reads back with no columns, so it also fails the equals
        // check below.
        final TableInfo _existingRcsGroup = TableInfo.read(db, "rcs_group");
        if (!_infoRcsGroup.equals(_existingRcsGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "rcs_group(com.prirara.chat.sms.domain.entities.persistance.mixeddb.RcsGroup).\n"
                  + " Expected:\n" + _infoRcsGroup + "\n"
                  + " Found:\n" + _existingRcsGroup);
        }
        final HashMap<String, TableInfo.Column> _columnsRetryEntry = new HashMap<String, TableInfo.Column>(6);
        // Positions 1, 2 and 3 give the key order t_id, m_id, mms. This order must match PRIMARY
        // KEY(`t_id`, `m_id`, `mms`) in createAllTables.
        _columnsRetryEntry.put("t_id", new TableInfo.Column("t_id", "INTEGER", true, 1, null, 1));
        _columnsRetryEntry.put("m_id", new TableInfo.Column("m_id", "INTEGER", true, 2, null, 1));
        _columnsRetryEntry.put("mms", new TableInfo.Column("mms", "INTEGER", true, 3, null, 1));
        _columnsRetryEntry.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, 1));
        _columnsRetryEntry.put("err", new TableInfo.Column("err", "INTEGER", true, 0, null, 1));
        _columnsRetryEntry.put("subId", new TableInfo.Column("subId", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysRetryEntry = new HashSet<>(0);
        final HashSet _indicesRetryEntry = new HashSet<>(0);
        final TableInfo _infoRetryEntry = new TableInfo("retry_entry", _columnsRetryEntry, _foreignKeysRetryEntry, _indicesRetryEntry);
        final TableInfo _existingRetryEntry = TableInfo.read(db, "retry_entry");
        if (!_infoRetryEntry.equals(_existingRetryEntry)) {
          return new RoomOpenHelper.ValidationResult(false, "retry_entry(com.prirara.chat.sms.domain.entities.persistance.mixeddb.RetryEntry).\n"
                  + " Expected:\n" + _infoRetryEntry + "\n"
                  + " Found:\n" + _existingRetryEntry);
        }
        final HashMap<String, TableInfo.Column> _columnsPreviewEntry = new HashMap<String, TableInfo.Column>(15);
        _columnsPreviewEntry.put("pid", new TableInfo.Column("pid", "TEXT", true, 1, null, 1));
        _columnsPreviewEntry.put("tid", new TableInfo.Column("tid", "INTEGER", true, 0, null, 1));
        // url through ipt, plus lst further down, are the only columns with notNull false. This
        // mirrors the columns left without NOT NULL in the preview_entry CREATE statement.
        _columnsPreviewEntry.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        _columnsPreviewEntry.put("ttl", new TableInfo.Column("ttl", "TEXT", false, 0, null, 1));
        _columnsPreviewEntry.put("dsc", new TableInfo.Column("dsc", "TEXT", false, 0, null, 1));
        _columnsPreviewEntry.put("dmn", new TableInfo.Column("dmn", "TEXT", false, 0, null, 1));
        _columnsPreviewEntry.put("iur", new TableInfo.Column("iur", "TEXT", false, 0, null, 1));
        _columnsPreviewEntry.put("ipt", new TableInfo.Column("ipt", "TEXT", false, 0, null, 1));
        _columnsPreviewEntry.put("iht", new TableInfo.Column("iht", "INTEGER", true, 0, null, 1));
        _columnsPreviewEntry.put("iwd", new TableInfo.Column("iwd", "INTEGER", true, 0, null, 1));
        _columnsPreviewEntry.put("lgo", new TableInfo.Column("lgo", "INTEGER", true, 0, null, 1));
        _columnsPreviewEntry.put("rct", new TableInfo.Column("rct", "INTEGER", true, 0, null, 1));
        _columnsPreviewEntry.put("lst", new TableInfo.Column("lst", "INTEGER", false, 0, null, 1));
        _columnsPreviewEntry.put("cdt", new TableInfo.Column("cdt", "INTEGER", true, 0, null, 1));
        _columnsPreviewEntry.put("del", new TableInfo.Column("del", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysPreviewEntry = new HashSet<>(0);
        final HashSet _indicesPreviewEntry = new HashSet<>(0);
        final TableInfo _infoPreviewEntry = new TableInfo("preview_entry", _columnsPreviewEntry, _foreignKeysPreviewEntry, _indicesPreviewEntry);
        final TableInfo _existingPreviewEntry = TableInfo.read(db, "preview_entry");
        if (!_infoPreviewEntry.equals(_existingPreviewEntry)) {
          return new RoomOpenHelper.ValidationResult(false, "preview_entry(com.prirara.chat.sms.domain.entities.persistance.mixeddb.PreviewEntry).\n"
                  + " Expected:\n" + _infoPreviewEntry + "\n"
                  + " Found:\n" + _existingPreviewEntry);
        }
        final HashMap<String, TableInfo.Column> _columnsSpamEntry = new HashMap<String, TableInfo.Column>(4);
        // ph is the whole key of spam_entry, so there is at most one row per ph value, and a new
        // row for an existing ph conflicts.
        _columnsSpamEntry.put("ph", new TableInfo.Column("ph", "TEXT", true, 1, null, 1));
        _columnsSpamEntry.put("t_id", new TableInfo.Column("t_id", "INTEGER", true, 0, null, 1));
        _columnsSpamEntry.put("dt", new TableInfo.Column("dt", "INTEGER", true, 0, null, 1));
        _columnsSpamEntry.put("del", new TableInfo.Column("del", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysSpamEntry = new HashSet<>(0);
        final HashSet _indicesSpamEntry = new HashSet<>(0);
        final TableInfo _infoSpamEntry = new TableInfo("spam_entry", _columnsSpamEntry, _foreignKeysSpamEntry, _indicesSpamEntry);
        final TableInfo _existingSpamEntry = TableInfo.read(db, "spam_entry");
        if (!_infoSpamEntry.equals(_existingSpamEntry)) {
          return new RoomOpenHelper.ValidationResult(false, "spam_entry(com.prirara.chat.sms.domain.entities.persistance.mixeddb.SpamEntry).\n"
                  + " Expected:\n" + _infoSpamEntry + "\n"
                  + " Found:\n" + _existingSpamEntry);
        }
        final HashMap<String, TableInfo.Column> _columnsSpamFilter = new HashMap<String, TableInfo.Column>(3);
        // TableInfo does not record AUTOINCREMENT, so id is described only as a NOT NULL INTEGER
        // at key position 1.
        _columnsSpamFilter.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSpamFilter.put("ha", new TableInfo.Column("ha", "TEXT", true, 0, null, 1));
        _columnsSpamFilter.put("t_id", new TableInfo.Column("t_id", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysSpamFilter = new HashSet<>(0);
        final HashSet _indicesSpamFilter = new HashSet<>(0);
        final TableInfo _infoSpamFilter = new TableInfo("spam_filter", _columnsSpamFilter, _foreignKeysSpamFilter, _indicesSpamFilter);
        final TableInfo _existingSpamFilter = TableInfo.read(db, "spam_filter");
        if (!_infoSpamFilter.equals(_existingSpamFilter)) {
          return new RoomOpenHelper.ValidationResult(false, "spam_filter(com.prirara.chat.sms.domain.entities.persistance.mixeddb.SpamFilter).\n"
                  + " Expected:\n" + _infoSpamFilter + "\n"
                  + " Found:\n" + _existingSpamFilter);
        }
        final HashMap<String, TableInfo.Column> _columnsPendingMessage = new HashMap<String, TableInfo.Column>(4);
        // These four columns must match pending_message as created in createAllTables() and in MIGRATION_2_3. A
        // column change goes in all three places.
        _columnsPendingMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPendingMessage.put("payload", new TableInfo.Column("payload", "TEXT", true, 0, null, 1));
        _columnsPendingMessage.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
        _columnsPendingMessage.put("t_id", new TableInfo.Column("t_id", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysPendingMessage = new HashSet<>(0);
        final HashSet _indicesPendingMessage = new HashSet<>(0);
        final TableInfo _infoPendingMessage = new TableInfo("pending_message", _columnsPendingMessage, _foreignKeysPendingMessage, _indicesPendingMessage);
        final TableInfo _existingPendingMessage = TableInfo.read(db, "pending_message");
        if (!_infoPendingMessage.equals(_existingPendingMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "pending_message(com.prirara.chat.sms.domain.entities.persistance.mixeddb.PendingMessage).\n"
                  + " Expected:\n" + _infoPendingMessage + "\n"
                  + " Found:\n" + _existingPendingMessage);
        }
        // Reached only when all six tables compare equal to their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b18482a1ee1b8649e17668bf2dc849f8", "28ce811f61f74ec3d2899bf98362be69");
    // Builds the platform open helper from the configuration's factory. The file name comes from
    // config.name, and create, upgrade and open events are routed through _openCallback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These six names must be exactly the tables created in createAllTables(). There are no shadow tables or
    // views, so both maps stay empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "rcs_group","retry_entry","preview_entry","spam_entry","spam_filter","pending_message");
  }

  @Override
  public void clearAllTables() {
    // Deletes every row from the six tables but keeps the tables themselves and room_master_table.
    // false means no foreign-key checks need switching off, which holds because no table declares
    // any. Room rejects this call on the main thread.
    super.performClear(false, "rcs_group", "retry_entry", "preview_entry", "spam_entry", "spam_filter", "pending_message");
  }

  @Override
  protected Map getRequiredTypeConverters() {
    final HashMap _typeConverters = new HashMap<>();
    // There is one entry per DAO interface, each holding its Impl's getRequiredConverters() result.
    _typeConverters.put(RcsGroupDao.class, RcsGroupDaoImpl.getRequiredConverters());
    _typeConverters.put(RetryEntryDao.class, RetryEntryDaoImpl.getRequiredConverters());
    _typeConverters.put(PreviewEntryDao.class, PreviewEntryDaoImpl.getRequiredConverters());
    _typeConverters.put(SpamEntryDao.class, SpamEntryDaoImpl.getRequiredConverters());
    _typeConverters.put(SpamFilterDao.class, SpamFilterDaoImpl.getRequiredConverters());
    _typeConverters.put(PendingMessageDao.class, PendingMessageDaoImpl.getRequiredConverters());
    return _typeConverters;
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    // The set is empty because getAutoMigrations below supplies no auto migrations that could need
    // a spec.
    final HashSet __autoMigrationSpecsSet = new HashSet<>();
    return __autoMigrationSpecsSet;
  }

  @Override
  public List getAutoMigrations(final Map autoMigrationSpecs) {
    // With an empty list, upgrades rely only on the migrations passed to the builder in
    // MixedDatabase.getInstance. Beyond those, they fall back to destructive migration.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public PendingMessageDao getPendingMessageDao() {
    // Fast path: once the field is set, it is returned without taking the lock.
    if (pendingMessageDao != null) {
      return pendingMessageDao;
    } else {
      // All six getters lock on this, so first-time creation of different DAOs is serialized as
      // well. The second null check stops two threads that both saw null from building two
      // instances.
      synchronized(this) {
        if(pendingMessageDao == null) {
          pendingMessageDao = new PendingMessageDaoImpl(this);
        }
        return pendingMessageDao;
      }
    }
  }

  @Override
  public PreviewEntryDao getPreviewEntryDao() {
    // Follows the same lazy, double-checked creation as getPendingMessageDao. Every caller gets
    // the same PreviewEntryDaoImpl.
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
    // After the first call, the RcsGroupDaoImpl built under the lock is the only instance handed
    // out for this database.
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
    // The unlocked read may return the field directly, because it is only ever written inside the
    // synchronized block below.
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
    // Concurrent first calls may briefly wait on the lock held by another getter, since they share
    // the same monitor.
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
    // Each DAO is constructed with this database, so it works against the connection that onOpen
    // publishes.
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
