/*
 * Supplies the concrete BDEventDatabase for the single BgrAnalyticsEvent table. createOpenHelper
 * plugs a schema delegate into the SQLite open helper. That delegate creates the table in a new
 * file, drops it on a destructive migration, and checks the live columns against the expected
 * ones. onOpen keeps the connection and starts the invalidation tracker for the same table that
 * clearAllTables empties. eventDao lazily builds one EventDaoImpl over this database, and
 * registered callbacks are forwarded on create, open and destructive migration.
 */
package com.prirara.chat.sms.data.persistance.eventdb;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import db.EventDao;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BDEventDatabase_Impl extends BDEventDatabase {
  // Null until eventDao is first called. It is volatile for that method's double-checked locking.
  private volatile EventDao eventDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // Schema version 1 and the identity hash passed after the delegate must agree with the row
    // that createAllTables writes to room_master_table. Room compares them when the file is
    // opened.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // One column per field of BgrAnalyticsEvent, named after the field; id is the key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `BgrAnalyticsEvent` (`id` TEXT NOT NULL, `ipv4` TEXT, `ipv6` TEXT, `mType` TEXT, `mTime` INTEGER NOT NULL, `mAppVersion` TEXT, `mBuildNumber` INTEGER NOT NULL, `mCity` TEXT, `mRegion` TEXT, `mCountry` TEXT, `mCarrier` TEXT, `mOSVer` TEXT, `mSdkVersion` TEXT, `mTimeZone` TEXT, `mHasTelephone` INTEGER NOT NULL, `mWifi` INTEGER NOT NULL, `mExtra` TEXT, `mAdProvider` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '16d83df6f648c079365bfe3e94d2478e')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Drops the only table and then notifies callbacks. Room follows this with
        // createAllTables, so an upgrade without a migration leaves the table empty.
        db.execSQL("DROP TABLE IF EXISTS `BgrAnalyticsEvent`");
        if (BDEventDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = BDEventDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) BDEventDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        // Runs only for a newly created file, once the table already exists.
        if (BDEventDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = BDEventDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) BDEventDatabase_Impl.this.mCallbacks.get(_i)).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // The connection is stored before change tracking is set up and before callbacks receive
        // the same database.
        BDEventDatabase_Impl.this.mDatabase = db;
        BDEventDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (BDEventDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = BDEventDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) BDEventDatabase_Impl.this.mCallbacks.get(_i)).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // Removes any full-text sync triggers before a migration. BgrAnalyticsEvent is an ordinary
        // table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Lists the expected columns in the order of the create statement. Each entry gives the
        // type affinity, the not-null flag and the primary-key position, which is 1 only for id.
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(18);
        _columns.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columns.put("ipv4", new TableInfo.Column("ipv4", "TEXT", false, 0, null, 1));
        _columns.put("ipv6", new TableInfo.Column("ipv6", "TEXT", false, 0, null, 1));
        _columns.put("mType", new TableInfo.Column("mType", "TEXT", false, 0, null, 1));
        // mTime, mBuildNumber, mHasTelephone and mWifi are expected NOT NULL, and EventDaoImpl
        // always binds a number for them, never null.
        _columns.put("mTime", new TableInfo.Column("mTime", "INTEGER", true, 0, null, 1));
        _columns.put("mAppVersion", new TableInfo.Column("mAppVersion", "TEXT", false, 0, null, 1));
        _columns.put("mBuildNumber", new TableInfo.Column("mBuildNumber", "INTEGER", true, 0, null, 1));
        _columns.put("mCity", new TableInfo.Column("mCity", "TEXT", false, 0, null, 1));
        _columns.put("mRegion", new TableInfo.Column("mRegion", "TEXT", false, 0, null, 1));
        _columns.put("mCountry", new TableInfo.Column("mCountry", "TEXT", false, 0, null, 1));
        _columns.put("mCarrier", new TableInfo.Column("mCarrier", "TEXT", false, 0, null, 1));
        _columns.put("mOSVer", new TableInfo.Column("mOSVer", "TEXT", false, 0, null, 1));
        _columns.put("mSdkVersion", new TableInfo.Column("mSdkVersion", "TEXT", false, 0, null, 1));
        _columns.put("mTimeZone", new TableInfo.Column("mTimeZone", "TEXT", false, 0, null, 1));
        _columns.put("mHasTelephone", new TableInfo.Column("mHasTelephone", "INTEGER", true, 0, null, 1));
        _columns.put("mWifi", new TableInfo.Column("mWifi", "INTEGER", true, 0, null, 1));
        _columns.put("mExtra", new TableInfo.Column("mExtra", "TEXT", false, 0, null, 1));
        _columns.put("mAdProvider", new TableInfo.Column("mAdProvider", "TEXT", false, 0, null, 1));
        // Expects no foreign keys and no indices, so an existing table that has an index or key
        // also counts as a mismatch.
        final TableInfo _info = new TableInfo("BgrAnalyticsEvent", _columns, new HashSet<>(0), new HashSet<>(0));
        final TableInfo _existing = TableInfo.read(db, "BgrAnalyticsEvent");
        // On a mismatch the method returns an invalid result carrying both schemas. Room raises it
        // as an error after creation or migration.
        if (!_info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "BgrAnalyticsEvent(com.prirara.chat.sms.domain.entities.persistance.eventdb.BgrAnalyticsEvent).\n"
                  + " Expected:\n" + _info + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "16d83df6f648c079365bfe3e94d2478e");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The helper factory comes from the builder configuration. The file name is events.db when
    // built through BDEventDatabase.getInstance.
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so only BgrAnalyticsEvent can be observed for changes.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "BgrAnalyticsEvent");
  }

  @Override
  public void clearAllTables() {
    // Deletes every row but keeps the table. false means there are no foreign keys to handle.
    super.performClear(false, "BgrAnalyticsEvent");
  }

  @Override
  protected Map getRequiredTypeConverters() {
    final HashMap _typeConverters = new HashMap<>();
    _typeConverters.put(EventDao.class, EventDaoImpl.getRequiredConverters());
    return _typeConverters;
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    // There are no auto-migrations or specs, so version changes depend on explicit migrations or
    // on the builder's destructive fallback.
    return new HashSet<>();
  }

  @Override
  public List getAutoMigrations(final Map autoMigrationSpecs) {
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public EventDao eventDao() {
    // This is the fast path without locking. The re-check under the lock keeps a single
    // EventDaoImpl when two threads race.
    if (eventDao != null) {
      return eventDao;
    } else {
      synchronized(this) {
        if(eventDao == null) {
          eventDao = new EventDaoImpl(this);
        }
        return eventDao;
      }
    }
  }
}
