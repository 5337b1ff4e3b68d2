/*
 * Implements the pending-message data access on a Room database. The constructor prepares one
 * insert adapter and two reusable delete statements bound to that database. Each method wraps its
 * work in an RxJava Single, so nothing touches the database until the Single is subscribed. Writes
 * run in a transaction that is marked successful only after the statement returns, so an exception
 * leaves it rolled back when endTransaction runs. Reads map every row of pending_message, newest
 * date first, back into PendingMessage objects.
 */
package app.dao.mixeddb;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.prirara.chat.sms.domain.entities.persistance.mixeddb.PendingMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PendingMessageDaoImpl implements PendingMessageDao {
  // Database behind every statement; all transactions and queries in this class open and end on
  // it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PendingMessage> __insertionAdapterOfPendingMessage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PendingMessageDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPendingMessage = new EntityInsertionAdapter<PendingMessage>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) writes NULL instead of 0 for the id, so a message whose id is still 0 is
        // not stored with 0 as its key; any other id is written as given. OR REPLACE makes a row
        // that conflicts on a key be replaced instead of failing the insert.
        return "INSERT OR REPLACE INTO `pending_message` (`id`,`payload`,`date`,`t_id`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, final PendingMessage value) {
        // Bind positions follow the column order of the query: 1 id, 2 payload, 3 date, 4 t_id
        // filled from threadId.
        stmt.bindLong(1, value.id);
        // A null payload is stored as SQL NULL through bindNull, because bindString is not given
        // null here.
        if (value.payload == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.payload);
        }
        stmt.bindLong(3, value.date);
        stmt.bindLong(4, value.threadId);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM pending_message WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM pending_message";
        return _query;
      }
    };
  }

  // This DAO declares no type converters, so the list is empty.
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  @NonNull
  public Single deleteAll() {
    // The deletion is deferred and runs on whichever scheduler subscribes to the Single.
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // acquire hands out the shared compiled statement. The release in the finally block
        // returns it even when execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          // Result is the number of rows removed, 0 when the table was already empty.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    });
  }

  @Override
  @NonNull
  public Single insert(PendingMessage pendingMessage) {
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // insertAndReturnId yields the row id of the inserted or replacing row, which callers
          // can keep as the message id.
          final Long _result = __insertionAdapterOfPendingMessage.insertAndReturnId(pendingMessage);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @NonNull
  @Override
  public Single deleteById(long id) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        // The id is bound before the transaction opens. If no row has this id, the result is 0
        // rather than an error.
        _stmt.bindLong(1, id);
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    });
  }

  @NonNull
  @Override
  public Single getAll() {
    // Descending date puts the newest pending message first. An empty table gives an empty list.
    final String _sql = "SELECT * FROM pending_message ORDER BY date DESC";
    // The query has no bind arguments, hence the count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<PendingMessage>>() {
      @Override
      public List<PendingMessage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indices are resolved by name once, before the loop. A column missing from the
          // result makes this throw, and the error reaches the subscriber.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "t_id");
          final List<PendingMessage> _result = new ArrayList<PendingMessage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PendingMessage _item;
            final String _tmpPayload;
            if (_cursor.isNull(_cursorIndexOfPayload)) {
              _tmpPayload = null;
            } else {
              _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
            }
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final long _tmpThreadId;
            _tmpThreadId = _cursor.getLong(_cursorIndexOfThreadId);
            // The constructor takes thread id, payload and date in that order. It has no id
            // parameter, so id is assigned right after.
            _item = new PendingMessage(_tmpThreadId, _tmpPayload, _tmpDate);
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even if mapping a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when this callable is finalized, so it stays bound for
        // every subscription to the same Single.
        _statement.release();
      }
    });
  }
}
