/*
 * Persists and reads spam entries through Room. insert writes at once on the caller's thread
 * inside a transaction. deleteByThreadId wraps the shared DELETE in a Single that runs on
 * subscription. Every read binds its query up front and hands it to RxRoom, the list reads through
 * createListSingle. All reads map rows with readEntries, so a column change needs the insert
 * binding and readEntries updated together.
 */
package app.dao.mixeddb;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.prirara.chat.sms.domain.entities.persistance.mixeddb.SpamEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Maps SpamEntry to the spam_entry table: ph is phone (the key), t_id threadId, dt createdDate and
 * del deleted, stored as 1 or 0.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SpamEntryDaoImpl implements SpamEntryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SpamEntry> __insertionAdapterOfSpamEntry;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByThreadId;

  public SpamEntryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSpamEntry = new EntityInsertionAdapter<SpamEntry>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR REPLACE INTO `spam_entry` (`ph`,`t_id`,`dt`,`del`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, final SpamEntry value) {
        // A null phone binds SQL NULL, and readEntries turns a NULL ph back into null, so the
        // value round-trips.
        if (value.phone == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.phone);
        }
        stmt.bindLong(2, value.threadId);
        stmt.bindLong(3, value.createdDate);
        // readEntries reads this back as true for any nonzero value.
        stmt.bindLong(4, value.deleted ? 1 : 0);
      }
    };
    this.__preparedStmtOfDeleteByThreadId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM spam_entry WHERE t_id = ?";
      }
    };
  }

  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final SpamEntry spamEntry) {
    // Checks that the call is not on the main thread before touching the database, since this
    // method, unlike the others, is not deferred into an Rx type.
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSpamEntry.insert(spamEntry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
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
          // Removes every entry with this thread id, because the key is the phone and several
          // phones may share a thread; the result is how many rows went.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // Given back after the transaction ends, even on failure, so the shared statement stays
          // available to later calls.
          __preparedStmtOfDeleteByThreadId.release(_stmt);
        }
      }
    });
  }

  @NonNull
  @Override
  public Single<List<SpamEntry>> getAll() {
    return createListSingle(RoomSQLiteQuery.acquire("SELECT * FROM spam_entry", 0));
  }

  @NonNull
  @Override
  public Single<List<SpamEntry>> getByThreadIdOrPhone(final long threadId, final String phone) {
    // With a null phone, ph = NULL is never true in SQL, so only the t_id match can return rows.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM spam_entry WHERE t_id = ? OR ph = ?", 2);
    _statement.bindLong(1, threadId);
    if (phone == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, phone);
    }
    return createListSingle(_statement);
  }

  @NonNull
  @Override
  public Single<List<SpamEntry>> getOlderThan(final long time) {
    // Strictly older: with time 1000, an entry created at 999 is returned and one created at 1000
    // is not.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM spam_entry WHERE dt < ?", 1);
    _statement.bindLong(1, time);
    return createListSingle(_statement);
  }

  @NonNull
  @Override
  public Single<SpamEntry> getById(final long threadId) {
    // LIMIT 1 keeps one row when several phones share the thread; without ORDER BY, the query does
    // not fix which one SQLite returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM spam_entry WHERE t_id = ? LIMIT 1", 1);
    _statement.bindLong(1, threadId);
    return RxRoom.createSingle(new Callable<SpamEntry>() {
      @Override
      public SpamEntry call() throws Exception {
        final List<SpamEntry> _list = readEntries(_statement);
        if (_list.isEmpty()) {
          // The message includes the SQL text, which shows which lookup found nothing.
          throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
        }
        return _list.get(0);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Shared by the list reads. Every subscription reuses the bound statement, which goes back to
  // the pool only when the callable is garbage collected.
  private Single<List<SpamEntry>> createListSingle(final RoomSQLiteQuery _statement) {
    return RxRoom.createSingle(new Callable<List<SpamEntry>>() {
      @Override
      public List<SpamEntry> call() throws Exception {
        return readEntries(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Column indexes are looked up by name once per query, and an empty result gives an empty list,
  // so the list reads emit an empty list rather than failing.
  private List<SpamEntry> readEntries(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "ph");
      final int _cursorIndexOfThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "t_id");
      final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "dt");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "del");
      final List<SpamEntry> _result = new ArrayList<SpamEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SpamEntry _item = new SpamEntry();
        _item.phone = _cursor.isNull(_cursorIndexOfPhone) ? null : _cursor.getString(_cursorIndexOfPhone);
        _item.threadId = _cursor.getLong(_cursorIndexOfThreadId);
        _item.createdDate = _cursor.getLong(_cursorIndexOfCreatedDate);
        _item.deleted = _cursor.getInt(_cursorIndexOfDeleted) != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
