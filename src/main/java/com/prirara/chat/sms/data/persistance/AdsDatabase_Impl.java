/*
 * Supplies the concrete AdsDatabase that Room instantiates, with the ad_entries and ad_categories
 * tables. createOpenHelper plugs a schema delegate into the SQLite open helper. When a file is
 * opened, that delegate creates the tables on first use, drops them on a destructive migration,
 * and checks the live columns against the expected ones. onOpen keeps the connection and starts
 * the invalidation tracker, which watches the same two tables that clearAllTables empties.
 * categoryDao and entryDao each build one DAO lazily over this database, and registered
 * RoomDatabase callbacks are forwarded on create, open and destructive migration.
 */
package com.prirara.chat.sms.data.persistance;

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

import app.ads.dao.AdCategoryDao;
import app.ads.dao.AdCategoryDaoImpl;
import app.ads.dao.AdEntryDao;
import app.ads.dao.AdEntryDaoImpl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AdsDatabase_Impl extends AdsDatabase {
  // Cached DAO instance, null until its getter is first called. Both DAO fields are volatile for
  // the double-checked locking in categoryDao and entryDao.
  private volatile AdCategoryDao categoryDao;

  private volatile AdEntryDao entryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The version number given to the delegate and the hash passed after it must agree with what
    // room_master_table holds. RoomOpenHelper compares them on open to decide whether to create,
    // migrate or validate the file.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // The columns follow the INSERT statements of AdEntryDaoImpl and AdCategoryDaoImpl.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ad_entries` (`id` TEXT NOT NULL, `cat_id` TEXT, `source` TEXT, `image` TEXT, `icon` TEXT, `title` TEXT, `description` TEXT, `price` TEXT, `priceRange` TEXT, `rating` TEXT, `updateJson` TEXT, `discount` INTEGER NOT NULL, `currency` TEXT, `link` TEXT, `action` TEXT, `created` INTEGER NOT NULL, `expiry` INTEGER NOT NULL, `extra` TEXT, `clicked` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ad_categories` (`id` TEXT NOT NULL, `intent` TEXT, `entities` TEXT, `created` INTEGER, `expiry` INTEGER, PRIMARY KEY(`id`))");
        // The row with id 42 records the schema identity. The same hash is passed to
        // RoomOpenHelper below, and the two must stay equal or the identity check fails when the
        // file is opened.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '098cdc46ee8390c6706dc1a5c8e496ca')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Called on the destructive path. Both tables are dropped before callbacks are told, and
        // Room then calls createAllTables, so an upgrade without a migration leaves two empty
        // tables.
        db.execSQL("DROP TABLE IF EXISTS `ad_entries`");
        db.execSQL("DROP TABLE IF EXISTS `ad_categories`");
        if (AdsDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AdsDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AdsDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        // Runs only for a newly created file, after createAllTables. It notifies each registered
        // callback in list order.
        if (AdsDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AdsDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AdsDatabase_Impl.this.mCallbacks.get(_i)).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // The connection is kept for the base class's queries and transactions. Change tracking is
        // set up on it before user callbacks receive the same database.
        AdsDatabase_Impl.this.mDatabase = db;
        AdsDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (AdsDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AdsDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AdsDatabase_Impl.this.mCallbacks.get(_i)).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // Drops any full-text sync triggers before a migration. Neither table here is declared as
        // a full-text table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing to do after a migration, since there are no full-text tables whose triggers would
      // need recreating.
      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Builds the expected schema column by column. Each Column gives the name, the type
        // affinity, the not-null flag, the position in the primary key (1 for id, 0 for the rest)
        // and the default value (none).
        final HashMap<String, TableInfo.Column> _columnsAdEntries = new HashMap<String, TableInfo.Column>(19);
        _columnsAdEntries.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsAdEntries.put("cat_id", new TableInfo.Column("cat_id", "TEXT", false, 0, null, 1));
        _columnsAdEntries.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, 1));
        _columnsAdEntries.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
        _columnsAdEntries.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, 1));
        _columnsAdEntries.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsAdEntries.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsAdEntries.put("price", new TableInfo.Column("price", "TEXT", false, 0, null, 1));
        _columnsAdEntries.put("priceRange", new TableInfo.Column("priceRange", "TEXT", false, 0, null, 1));
        _columnsAdEntries.put("rating", new TableInfo.Column("rating", "TEXT", false, 0, null, 1));
        _columnsAdEntries.put("updateJson", new TableInfo.Column("updateJson", "TEXT", false, 0, null, 1));
        // discount, created, expiry and clicked are expected to be NOT NULL INTEGER, matching the
        // create statement. An existing file where any of them is nullable fails validation.
        _columnsAdEntries.put("discount", new TableInfo.Column("discount", "INTEGER", true, 0, null, 1));
        _columnsAdEntries.put("currency", new TableInfo.Column("currency", "TEXT", false, 0, null, 1));
        _columnsAdEntries.put("link", new TableInfo.Column("link", "TEXT", false, 0, null, 1));
        _columnsAdEntries.put("action", new TableInfo.Column("action", "TEXT", false, 0, null, 1));
        _columnsAdEntries.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
        _columnsAdEntries.put("expiry", new TableInfo.Column("expiry", "INTEGER", true, 0, null, 1));
        _columnsAdEntries.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, 1));
        _columnsAdEntries.put("clicked", new TableInfo.Column("clicked", "INTEGER", true, 0, null, 1));
        // No foreign keys or indices are expected, so an existing table that has either also fails
        // the equality check.
        final TableInfo _infoAdEntries = new TableInfo("ad_entries", _columnsAdEntries, new HashSet<>(0), new HashSet<>(0));
        final TableInfo _existingAdEntries = TableInfo.read(db, "ad_entries");
        // On a mismatch the method returns an invalid result with both schemas in the message,
        // which Room raises as an error after creation or migration. It returns early, so
        // ad_categories is not checked once ad_entries fails.
        if (!_infoAdEntries.equals(_existingAdEntries)) {
          return new RoomOpenHelper.ValidationResult(false, "ad_entries(com.prirara.chat.sms.domain.entities.persistance.AdEntry).\n"
                  + " Expected:\n" + _infoAdEntries + "\n"
                  + " Found:\n" + _existingAdEntries);
        }
        final HashMap<String, TableInfo.Column> _columnsAdCategories = new HashMap<String, TableInfo.Column>(5);
        _columnsAdCategories.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsAdCategories.put("intent", new TableInfo.Column("intent", "TEXT", false, 0, null, 1));
        _columnsAdCategories.put("entities", new TableInfo.Column("entities", "TEXT", false, 0, null, 1));
        // Here created and expiry are expected to be nullable, unlike the same-named columns in
        // ad_entries.
        _columnsAdCategories.put("created", new TableInfo.Column("created", "INTEGER", false, 0, null, 1));
        _columnsAdCategories.put("expiry", new TableInfo.Column("expiry", "INTEGER", false, 0, null, 1));
        final TableInfo _infoAdCategories = new TableInfo("ad_categories", _columnsAdCategories, new HashSet<>(0), new HashSet<>(0));
        final TableInfo _existingAdCategories = TableInfo.read(db, "ad_categories");
        if (!_infoAdCategories.equals(_existingAdCategories)) {
          return new RoomOpenHelper.ValidationResult(false, "ad_categories(com.prirara.chat.sms.domain.entities.persistance.AdCategory).\n"
                  + " Expected:\n" + _infoAdCategories + "\n"
                  + " Found:\n" + _existingAdCategories);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "098cdc46ee8390c6706dc1a5c8e496ca");
    // Wraps the delegate in the SQLite helper factory from the builder configuration. The file
    // name comes from the builder and is ads.db when built through AdsDatabase.getInstance.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so both maps are empty. Observers can watch only
    // ad_entries and ad_categories.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "ad_entries", "ad_categories");
  }

  @Override
  public void clearAllTables() {
    // false means there are no foreign keys to handle. The base class deletes the rows of both
    // tables but keeps the tables themselves.
    super.performClear(false, "ad_entries", "ad_categories");
  }

  @Override
  protected Map getRequiredTypeConverters() {
    final HashMap _typeConverters = new HashMap<>();
    _typeConverters.put(AdCategoryDao.class, AdCategoryDaoImpl.emptyCategories());
    _typeConverters.put(AdEntryDao.class, AdEntryDaoImpl.noEntries());
    return _typeConverters;
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    // There are no auto-migrations or specs, so any version change relies on explicit migrations
    // or on the destructive fallback chosen by the builder.
    return new HashSet<>();
  }

  @Override
  public List getAutoMigrations(final Map autoMigrationSpecs) {
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public AdCategoryDao categoryDao() {
    // This is the unlocked fast path. The second null check inside the lock stops two threads that
    // both saw null from creating two DAOs.
    if (categoryDao != null) {
      return categoryDao;
    } else {
      synchronized(this) {
        if(categoryDao == null) {
          categoryDao = new AdCategoryDaoImpl(this);
        }
        return categoryDao;
      }
    }
  }

  @Override
  public AdEntryDao entryDao() {
    // Follows the same double-checked pattern as categoryDao, so there is one AdEntryDaoImpl per
    // database.
    if (entryDao != null) {
      return entryDao;
    } else {
      synchronized(this) {
        if(entryDao == null) {
          entryDao = new AdEntryDaoImpl(this);
        }
        return entryDao;
      }
    }
  }
}
