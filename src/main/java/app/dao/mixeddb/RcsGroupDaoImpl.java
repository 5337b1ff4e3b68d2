/*
 * Stores and reads RcsGroup rows in the rcs_group table through Room. insert and deleteByThreadId
 * return lazy RxJava sources that open a transaction only when subscribed. getByThreadId runs at
 * once on the calling thread. The insertion adapter and the shared delete statement are built once
 * in the constructor and reused by every call.
 */
package app.dao.mixeddb;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.prirara.chat.sms.domain.entities.persistance.mixeddb.RcsGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.Single;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Maps RcsGroup to the rcs_group table: id is the group's thread id, alt_id its alternate thread
 * id. A second pair for the same id replaces the first.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RcsGroupDaoImpl implements RcsGroupDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RcsGroup> __insertionAdapterOfRcsGroup;

  // Compiled once and handed out by acquire; every acquire must be matched by release so the next
  // call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByThreadId;

  public RcsGroupDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRcsGroup = new EntityInsertionAdapter<RcsGroup>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR REPLACE INTO `rcs_group` (`id`,`alt_id`) VALUES (?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, final RcsGroup value) {
        // Bind positions 1 and 2 follow the column order of the INSERT statement above, id then
        // alt_id.
        stmt.bindLong(1, value.mId);
        stmt.bindLong(2, value.mAltId);
      }
    };
    this.__preparedStmtOfDeleteByThreadId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM rcs_group WHERE id = ?";
      }
    };
  }

  // Returns an empty list because both columns are plain long values and need no type converters.
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @NonNull
  @Override
  public Completable insert(final RcsGroup rcsGroup) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The commit happens only if setTransactionSuccessful runs before endTransaction; if the
        // insert throws, endTransaction rolls the write back and the Completable emits the error.
        __db.beginTransaction();
        try {
          __insertionAdapterOfRcsGroup.insert(rcsGroup);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @NonNull
  @Override
  public List<RcsGroup> getByThreadId(final long threadId) {
    final String _sql = "SELECT * FROM rcs_group WHERE id = ?";
    // Reserves one bind slot for the thread id; the query is released in the finally block so it
    // returns to the shared pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, threadId);
    // Throws if called on the main thread, so callers must run this on a background thread.
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMAltId = CursorUtil.getColumnIndexOrThrow(_cursor, "alt_id");
      // Sized from the row count; if no row matches, the result is an empty list, not null.
      final List<RcsGroup> _result = new ArrayList<RcsGroup>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RcsGroup _item = new RcsGroup();
        _item.mId = _cursor.getLong(_cursorIndexOfMId);
        _item.mAltId = _cursor.getLong(_cursorIndexOfMAltId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  @Override
  public Single<Integer> deleteByThreadId(final long threadId) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByThreadId.acquire();
        _stmt.bindLong(1, threadId);
        __db.beginTransaction();
        try {
          // Emits the number of rows removed, for example 0 when no row has this id.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // Runs after endTransaction, even when the delete throws, so the shared statement is
          // always returned for reuse.
          __preparedStmtOfDeleteByThreadId.release(_stmt);
        }
      }
    });
  }
}
