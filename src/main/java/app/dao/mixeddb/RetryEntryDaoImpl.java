/*
 * Persists and reads retry entries through Room. Each write is wrapped in an Rx Completable or
 * Single that does nothing until subscribed, then runs its statement inside a database
 * transaction. Reads bind a query up front, hand it to RxRoom and map every row back with
 * readEntries. The insertion adapter and the two shared statements are built once in the
 * constructor and reused by every call, so their SQL and the order of bound arguments must stay in
 * step with the columns. Rows are addressed by thread id, message id and the MMS flag, except in
 * countByKey, which leaves the flag out.
 */
package app.dao.mixeddb;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.prirara.chat.sms.domain.entities.persistance.mixeddb.RetryEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.Single;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Maps RetryEntry to the retry_entry table: t_id is mThreadId, m_id mMessageId, mms isMms, ts
 * mTimeStamp, err mError and subId subId. Booleans are stored as 1 or 0.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RetryEntryDaoImpl implements RetryEntryDao {
  private final RoomDatabase __db;

  // Writes with INSERT OR REPLACE, so inserting a row that clashes with an existing unique key of
  // the table overwrites that row instead of failing.
  private final EntityInsertionAdapter<RetryEntry> __insertionAdapterOfRetryEntry;

  // One compiled UPDATE that every call reuses: acquire hands it out and release gives it back, so
  // the write methods pair the two in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfUpdateTimestamp;

  // One compiled DELETE, shared across calls in the same acquire and release pattern as the update
  // statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByKey;

  public RetryEntryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRetryEntry = new EntityInsertionAdapter<RetryEntry>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR REPLACE INTO `retry_entry` (`t_id`,`m_id`,`mms`,`ts`,`err`,`subId`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, final RetryEntry value) {
        // Argument positions 1 to 6 follow the column list in createQuery; reordering only one of
        // them writes values into the wrong columns.
        stmt.bindLong(1, value.mThreadId);
        stmt.bindLong(2, value.mMessageId);
        // True is written as 1 and false as 0; readEntries reads any nonzero value back as true.
        stmt.bindLong(3, value.isMms ? 1 : 0);
        stmt.bindLong(4, value.mTimeStamp);
        stmt.bindLong(5, value.mError);
        stmt.bindLong(6, value.subId);
      }
    };
    this.__preparedStmtOfUpdateTimestamp = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE retry_entry SET ts = ? WHERE t_id = ? AND m_id = ? AND mms = ?";
      }
    };
    this.__preparedStmtOfDeleteByKey = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM retry_entry WHERE t_id = ? AND m_id = ? AND mms = ?";
      }
    };
  }

  // Returns an empty list because every column is bound as a plain long and needs no type
  // converter.
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @NonNull
  @Override
  public Completable insert(final RetryEntry retryEntry) {
    // Nothing is written until the Completable is subscribed, and each subscription runs the
    // insert again.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRetryEntry.insert(retryEntry);
          // Only marking success before endTransaction commits the insert; if insert throws,
          // endTransaction rolls back and the error reaches the subscriber.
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
  public Single<Integer> updateTimestamp(final long threadId, final int messageId, final boolean isMms,
      final long timeStamp) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTimestamp.acquire();
        // Positions follow the SQL: the new timestamp first, then t_id, m_id and mms in WHERE
        // order.
        _stmt.bindLong(1, timeStamp);
        _stmt.bindLong(2, threadId);
        _stmt.bindLong(3, messageId);
        _stmt.bindLong(4, isMms ? 1 : 0);
        __db.beginTransaction();
        try {
          // executeUpdateDelete gives the number of rows changed, so 0 tells the caller that no
          // entry matched the key.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // Given back after the transaction ends, also when the update throws, so the next call
          // can acquire the shared statement.
          __preparedStmtOfUpdateTimestamp.release(_stmt);
        }
      }
    });
  }

  @NonNull
  @Override
  public Single<Integer> deleteByKey(final long threadId, final int messageId, final boolean isMms) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByKey.acquire();
        _stmt.bindLong(1, threadId);
        _stmt.bindLong(2, messageId);
        _stmt.bindLong(3, isMms ? 1 : 0);
        __db.beginTransaction();
        try {
          // The count of deleted rows, for example 0 when the entry was already gone.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteByKey.release(_stmt);
        }
      }
    });
  }

  @NonNull
  @Override
  public Single<Integer> countByKey(final long threadId, final int messageId) {
    // mms is not part of the filter: an SMS row and an MMS row that both have thread 5 and message
    // 7 make countByKey(5, 7) emit 2.
    final String _sql = "SELECT COUNT(*) FROM retry_entry WHERE t_id = ? AND m_id = ?";
    // Bound once here, outside the callable, so every subscription reruns the same arguments; it
    // goes back to the pool only in finalize, when the callable is collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, threadId);
    _statement.bindLong(2, messageId);
    return RxRoom.createSingle(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // COUNT(*) always yields one row.
          _cursor.moveToFirst();
          return _cursor.getInt(0);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @NonNull
  @Override
  public Single<List<RetryEntry>> getAll() {
    // No arguments are bound; an empty table yields an empty list, not an error.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM retry_entry", 0);
    return RxRoom.createSingle(new Callable<List<RetryEntry>>() {
      @Override
      public List<RetryEntry> call() throws Exception {
        return readEntries(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @NonNull
  @Override
  public Single<List<RetryEntry>> getByThreadId(final long threadId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM retry_entry WHERE t_id = ?", 1);
    _statement.bindLong(1, threadId);
    return RxRoom.createSingle(new Callable<List<RetryEntry>>() {
      @Override
      public List<RetryEntry> call() throws Exception {
        return readEntries(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Shared by getAll and getByThreadId. Column indexes are found by name once, so the column order
  // of SELECT * does not matter, and getColumnIndexOrThrow fails the read when a column is
  // missing. The list is presized from the row count, and the cursor is closed even when reading
  // throws.
  private List<RetryEntry> readEntries(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "t_id");
      final int _cursorIndexOfMMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "m_id");
      final int _cursorIndexOfIsMms = CursorUtil.getColumnIndexOrThrow(_cursor, "mms");
      final int _cursorIndexOfMTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      final int _cursorIndexOfMError = CursorUtil.getColumnIndexOrThrow(_cursor, "err");
      final int _cursorIndexOfSubId = CursorUtil.getColumnIndexOrThrow(_cursor, "subId");
      final List<RetryEntry> _result = new ArrayList<RetryEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RetryEntry _item = new RetryEntry();
        _item.mThreadId = _cursor.getLong(_cursorIndexOfMThreadId);
        // m_id is read as an int, the same type the update and delete methods take for the message
        // id.
        _item.mMessageId = _cursor.getInt(_cursorIndexOfMMessageId);
        _item.isMms = _cursor.getInt(_cursorIndexOfIsMms) != 0;
        _item.mTimeStamp = _cursor.getLong(_cursorIndexOfMTimeStamp);
        _item.mError = _cursor.getInt(_cursorIndexOfMError);
        _item.subId = _cursor.getInt(_cursorIndexOfSubId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
