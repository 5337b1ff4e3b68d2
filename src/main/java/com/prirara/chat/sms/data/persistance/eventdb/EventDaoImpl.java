/*
 * Implements EventDao over a RoomDatabase. Two adapters, built once in the constructor, write and
 * delete BgrAnalyticsEvent rows, and a query reads the events older than a given time.
 * insertEvents and deleteEvents return Completables that do nothing until subscribed, then run the
 * whole batch in one transaction. getEventsBefore returns a Single that runs its query on
 * subscription and maps each cursor row back into an event.
 */
package com.prirara.chat.sms.data.persistance.eventdb;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.prirara.chat.sms.domain.entities.persistance.eventdb.BgrAnalyticsEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.Single;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import db.EventDao;

/**
 * Maps BgrAnalyticsEvent to the BgrAnalyticsEvent table, one column per field, keyed by id.
 * Booleans are stored as 1 or 0.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EventDaoImpl implements EventDao {
  // The database used for transactions and queries. The two adapters below are bound to the same
  // database.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BgrAnalyticsEvent> __insertionAdapterOfBgrAnalyticsEvent;

  private final EntityDeletionOrUpdateAdapter<BgrAnalyticsEvent> __deletionAdapterOfBgrAnalyticsEvent;

  public EventDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE makes an event with an existing id overwrite the stored row instead of
    // failing.
    this.__insertionAdapterOfBgrAnalyticsEvent = new EntityInsertionAdapter<BgrAnalyticsEvent>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR REPLACE INTO `BgrAnalyticsEvent` (`id`,`ipv4`,`ipv6`,`mType`,`mTime`,`mAppVersion`,`mBuildNumber`,`mCity`,`mRegion`,`mCountry`,`mCarrier`,`mOSVer`,`mSdkVersion`,`mTimeZone`,`mHasTelephone`,`mWifi`,`mExtra`,`mAdProvider`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Bind positions 1 to 18 follow the column list in createQuery. Reordering one without the
      // other shifts values into the wrong columns.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, final BgrAnalyticsEvent value) {
        bindString(stmt, 1, value.id);
        bindString(stmt, 2, value.ipv4);
        bindString(stmt, 3, value.ipv6);
        bindString(stmt, 4, value.mType);
        stmt.bindLong(5, value.mTime);
        bindString(stmt, 6, value.mAppVersion);
        stmt.bindLong(7, value.mBuildNumber);
        bindString(stmt, 8, value.mCity);
        bindString(stmt, 9, value.mRegion);
        bindString(stmt, 10, value.mCountry);
        bindString(stmt, 11, value.mCarrier);
        bindString(stmt, 12, value.mOSVer);
        bindString(stmt, 13, value.mSdkVersion);
        bindString(stmt, 14, value.mTimeZone);
        stmt.bindLong(15, value.mHasTelephone ? 1 : 0);
        stmt.bindLong(16, value.mWifi ? 1 : 0);
        bindString(stmt, 17, value.mExtra);
        bindString(stmt, 18, value.mAdProvider);
      }
    };
    // Deletion matches on id alone, and the other fields of the passed event play no part.
    this.__deletionAdapterOfBgrAnalyticsEvent = new EntityDeletionOrUpdateAdapter<BgrAnalyticsEvent>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM `BgrAnalyticsEvent` WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, final BgrAnalyticsEvent value) {
        bindString(stmt, 1, value.id);
      }
    };
  }

  // Null strings are bound as SQL NULL. Only the id column is NOT NULL, so an event with a null id
  // makes the insert fail on that constraint.
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  // Returns an empty immutable list, which BDEventDatabase_Impl registers under EventDao.
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Completable insertEvents(final BgrAnalyticsEvent... events) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // If insert throws, endTransaction runs without the success mark. Every event of the call
        // is then rolled back, not only the failing one.
        __db.beginTransaction();
        try {
          __insertionAdapterOfBgrAnalyticsEvent.insert(events);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable deleteEvents(final BgrAnalyticsEvent... events) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // The DELETE runs once per event. An id with no stored row changes nothing and raises no
          // error.
          __deletionAdapterOfBgrAnalyticsEvent.handleMultiple(events);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<List<BgrAnalyticsEvent>> getEventsBefore(final long time) {
    // The comparison is strictly less-than, and results come oldest first. Example: with stored
    // times 100, 200 and 300 and time 200, only the event at 100 is returned, because the one at
    // 200 is excluded.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM BgrAnalyticsEvent WHERE mTime < ? ORDER BY mTime ASC", 1);
    _statement.bindLong(1, time);
    return RxRoom.createSingle(new Callable<List<BgrAnalyticsEvent>>() {
      @Override
      public List<BgrAnalyticsEvent> call() throws Exception {
        // The query runs on the subscribing thread each time the Single is subscribed. false means
        // the rows are read without a cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indices are looked up by name once, before the loop. A missing column throws
          // instead of giving -1.
          final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _ipv4 = CursorUtil.getColumnIndexOrThrow(_cursor, "ipv4");
          final int _ipv6 = CursorUtil.getColumnIndexOrThrow(_cursor, "ipv6");
          final int _type = CursorUtil.getColumnIndexOrThrow(_cursor, "mType");
          final int _time = CursorUtil.getColumnIndexOrThrow(_cursor, "mTime");
          final int _appVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "mAppVersion");
          final int _buildNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "mBuildNumber");
          final int _city = CursorUtil.getColumnIndexOrThrow(_cursor, "mCity");
          final int _region = CursorUtil.getColumnIndexOrThrow(_cursor, "mRegion");
          final int _country = CursorUtil.getColumnIndexOrThrow(_cursor, "mCountry");
          final int _carrier = CursorUtil.getColumnIndexOrThrow(_cursor, "mCarrier");
          final int _osVer = CursorUtil.getColumnIndexOrThrow(_cursor, "mOSVer");
          final int _sdkVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "mSdkVersion");
          final int _timeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "mTimeZone");
          final int _hasTelephone = CursorUtil.getColumnIndexOrThrow(_cursor, "mHasTelephone");
          final int _wifi = CursorUtil.getColumnIndexOrThrow(_cursor, "mWifi");
          final int _extra = CursorUtil.getColumnIndexOrThrow(_cursor, "mExtra");
          final int _adProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "mAdProvider");
          // The list is sized by the row count. No matching rows give an empty list, never null.
          final List<BgrAnalyticsEvent> _result = new ArrayList<BgrAnalyticsEvent>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BgrAnalyticsEvent _item = new BgrAnalyticsEvent();
            _item.id = _cursor.getString(_id);
            _item.ipv4 = _cursor.getString(_ipv4);
            _item.ipv6 = _cursor.getString(_ipv6);
            _item.mType = _cursor.getString(_type);
            _item.mTime = _cursor.getLong(_time);
            _item.mAppVersion = _cursor.getString(_appVersion);
            _item.mBuildNumber = _cursor.getInt(_buildNumber);
            _item.mCity = _cursor.getString(_city);
            _item.mRegion = _cursor.getString(_region);
            _item.mCountry = _cursor.getString(_country);
            _item.mCarrier = _cursor.getString(_carrier);
            _item.mOSVer = _cursor.getString(_osVer);
            _item.mSdkVersion = _cursor.getString(_sdkVersion);
            _item.mTimeZone = _cursor.getString(_timeZone);
            // Any non-zero stored value reads back as true, matching the 1 or 0 written at insert.
            _item.mHasTelephone = _cursor.getInt(_hasTelephone) != 0;
            _item.mWifi = _cursor.getInt(_wifi) != 0;
            _item.mExtra = _cursor.getString(_extra);
            _item.mAdProvider = _cursor.getString(_adProvider);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally releases the cursor even when a column lookup or a read throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is handed back only when this callable is finalized. It stays bound for
        // every subscription of the Single until then.
        _statement.release();
      }
    });
  }
}
