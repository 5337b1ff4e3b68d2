/*
 * Stores and reads SavedThread rows in the SQLite threads table through Room. Writes go through
 * one insertion adapter and a set of SharedSQLiteStatement objects built once in the constructor.
 * The fixed-SQL writes acquire one of these statements, bind their arguments, run it inside a
 * transaction and release it afterwards, while deleteThreads compiles its own statement because
 * its IN list changes length. Reads take a pooled RoomSQLiteQuery, resolve every column index by
 * name, copy each cursor row field by field into a new SavedThread, and close the cursor and
 * release the query in finally. Rows are soft-deleted by setting isd to 1, which getLatestThreads
 * and getThreadsExcluding filter out, whereas deleteThread and deleteThreads remove rows outright.
 * The only state is the database handle and the prepared statements, and every caller of one DAO
 * instance shares them.
 */
package app.threads;

import android.database.Cursor;

import com.prirara.chat.sms.domain.entities.persistance.savedthreadsdb.SavedThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Maps SavedThread to the threads table with terse column names. t is mThreadId, a is mAddress, ph
 * is mPhone, d is mDate, u is mUnreadCount, and rh is mHashCode. cu is mContactUri, ci is
 * mContactId, s is mSnippet, st is mSnippetType, mc is mMessageCount, ld is mLastDelivered, lr is
 * mLastRead and lto is mLastThreadOpen. pi is mPinned, lk is mLookupKey, n is mNotificationOff, c
 * is mContactsJson, isd is mIsDeleted, gmc is mGroupMessageCount and ooc is mOneToOneMessageCount.
 * Any column rename must be made in the insert SQL, every query string and every getColumnIndexOrThrow lookup.
 */
public final class ThreadDaoImpl implements ThreadDao {
  /**
   * The one RoomDatabase every statement and query here runs against; its transaction calls and
   * main-thread check surround each write method below.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole SavedThread rows with INSERT OR REPLACE; insertThreads is the method that uses
   * it.
   */
  private final EntityInsertionAdapter<SavedThread> __insertionAdapterOfSavedThread;

  /**
   * Sets pi to 1 on every row with the given t, and such a row then sorts ahead of unpinned rows
   * in each query that orders by pi DESC.
   */
  private final SharedSQLiteStatement __preparedStmtOfPinThread;

  /**
   * Clears pi back to 0 on every row with the given t, so those rows sort among the others by d
   * alone.
   */
  private final SharedSQLiteStatement __preparedStmtOfUnpinThread;

  /**
   * Sets n to 1 on the rows with the given t; getNotifiedThreads returns exactly the rows whose n
   * is 1.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetNotified;

  /**
   * Soft delete: the rows for t stay in the table, but isd becomes 1 and mc and u are both reset
   * to 0. markThreadDeleted runs it.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkThreadDeleted;

  /**
   * Resets n to 0 on the rows with the given t, which takes them out of the result of
   * getNotifiedThreads.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearNotified;

  /**
   * Matches rows by rh, not by t, and rewrites their t; the first ? is the new t and the second is
   * the rh to match. updateThreadIdByHash runs it.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateThreadIdByHash;

  /**
   * Sets isd to a bound 1 or 0 on the rows whose rh matches; updateDeletedState runs it.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDeletedState;

  /**
   * Hard delete of every row for one t, including rows already marked with isd=1.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteThread;

  /**
   * Has no placeholder. Removes the rows with isd=0 and keeps the soft-deleted ones;
   * deleteNonDeletedThreads runs it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteNonDeletedThreads;

  /**
   * Empties the whole table, with no placeholder and no filter on isd.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllThreads;

  /**
   * Each SharedSQLiteStatement below holds one fixed SQL text and is created once per DAO, then
   * reused on each call. The number of bindLong calls a method makes must equal the ? count in
   * that statement's text.
   */
  public ThreadDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSavedThread = new EntityInsertionAdapter<SavedThread>(__db) {
      @Override
      public String createQuery() {
        // Twenty-three columns match twenty-three placeholders. The first is wrapped in nullif(?,
        // 0), so a SavedThread whose id is still 0 is written with id NULL rather than 0, while
        // any other id is written unchanged. OR REPLACE makes SQLite delete an existing row that
        // clashes on a primary or unique key and insert the new one, instead of failing the
        // insert.
        return "INSERT OR REPLACE INTO `threads` (`id`,`t`,`a`,`ph`,`d`,`u`,`rh`,`cu`,`ci`,`s`,`st`,`mc`,`ld`,`lr`,`lto`,`pi`,`lk`,`n`,`c`,`mDisplayName`,`isd`,`gmc`,`ooc`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final SavedThread value) {
        // The adapter calls bind once per entity with its acquired statement, and bind hands the
        // work to bindValues so that the column order lives in a single place.
        bindValues(stmt, value);
      }

      // Bind indexes 1 to 23 follow the column list in createQuery() one for one. Adding, removing or
      // reordering a column means changing both, or values land in the wrong columns. Booleans are
      // written as 1 or 0, and null strings are bound as SQL NULL rather than skipped.
      public void bindValues(SupportSQLiteStatement stmt, SavedThread value) {
        // Bound as is, including 0; the switch from 0 to NULL happens in the SQL through nullif,
        // not in this code.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.mThreadId);
        if (value.mAddress == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.mAddress);
        }
        if (value.mPhone == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.mPhone);
        }
        stmt.bindLong(5, value.mDate);
        stmt.bindLong(6, value.mUnreadCount);
        stmt.bindLong(7, value.mHashCode);
        if (value.mContactUri == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.mContactUri);
        }
        if (value.mContactId == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.mContactId);
        }
        if (value.mSnippet == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.mSnippet);
        }
        stmt.bindLong(11, value.mSnippetType);
        stmt.bindLong(12, value.mMessageCount);
        stmt.bindLong(13, value.mLastDelivered);
        stmt.bindLong(14, value.mLastRead);
        stmt.bindLong(15, value.mLastThreadOpen);
        final int _tmp = value.mPinned ? 1 : 0;
        stmt.bindLong(16, _tmp);
        if (value.mLookupKey == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.mLookupKey);
        }
        final int _tmp_1 = value.mNotificationOff ? 1 : 0;
        stmt.bindLong(18, _tmp_1);
        if (value.mContactsJson == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.mContactsJson);
        }
        // Column 20 is the only one named after its field, mDisplayName, rather than given a short
        // code, and the readers below look it up by that same name.
        if (value.mDisplayName == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.mDisplayName);
        }
        final int _tmp_2 = value.mIsDeleted ? 1 : 0;
        stmt.bindLong(21, _tmp_2);
        stmt.bindLong(22, value.mGroupMessageCount);
        stmt.bindLong(23, value.mOneToOneMessageCount);
      }
    };
    this.__preparedStmtOfPinThread = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE threads SET pi=1 WHERE t = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUnpinThread = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE threads SET pi=0 WHERE t = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetNotified = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE threads SET n=1 WHERE t = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkThreadDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE threads SET isd=1, mc=0, u=0 WHERE t= ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearNotified = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE threads SET n=0 WHERE t= ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateThreadIdByHash = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE threads SET t= ? WHERE rh= ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDeletedState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE threads SET isd= ? WHERE rh= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteThread = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM threads WHERE t= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteNonDeletedThreads = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM threads WHERE isd=0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllThreads = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM threads";
        return _query;
      }
    };
  }

  /**
   * Writes all given threads in one transaction. The adapter inserts them one after another, and
   * if any insert throws, setTransactionSuccessful is skipped, so endTransaction rolls back the
   * rows already written in this call. An empty array commits an empty transaction. The
   * main-thread check comes first, so a call from the main thread fails before any transaction
   * opens, unless the database was built to allow main-thread queries.
   */
  @Override
  public void insertThreads(final SavedThread... threads) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSavedThread.insert(threads);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Hard delete of every row whose t equals threadId, whatever its isd; markThreadDeleted keeps
   * the row instead. A threadId with no rows changes nothing and raises no error.
   */
  @Override
  public void deleteThread(final long threadId) {
    // The argument is bound before beginTransaction(), and setTransactionSuccessful() only
    // follows a successful executeUpdateDelete(). endTransaction() and then release(_stmt) run in
    // finally, so the shared statement is handed back even when executeUpdateDelete() throws.
    __db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteThread.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, threadId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteThread.release(_stmt);
    }
  }

  /**
   * Soft delete of all rows with t equal to threadId: isd becomes 1, mc and u become 0, and the
   * rest of each row is kept. Such rows drop out of getLatestThreads and getThreadsExcluding,
   * survive deleteNonDeletedThreads, and can be found again by rh through getDeletedThreadByHash.
   */
  @Override
  public void markThreadDeleted(final long threadId) {
    __db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkThreadDeleted.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, threadId);
    __db.beginTransaction();
    try {
      // The row count that executeUpdateDelete returns is discarded, so the caller cannot tell
      // whether any row matched threadId; the same holds for every write method here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkThreadDeleted.release(_stmt);
    }
  }

  /**
   * Rewrites t on every row whose rh equals hashCode, deleted or not. For example, with rows (t=7,
   * rh=42) and (t=9, rh=42), updateThreadIdByHash(15, 42) leaves both rows with t=15, and
   * getThread(15) then returns whichever one sorts first by pi and then by d. hashCode is an int
   * widened to long, so a row whose rh lies outside the int range cannot be matched by this
   * method.
   */
  @Override
  public void updateThreadIdByHash(final long newThreadId, final int hashCode) {
    __db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateThreadIdByHash.acquire();
    int _argIndex = 1;
    // Index 1 is the SET value and index 2 the WHERE value, following SET t= ? WHERE rh= ?;
    // swapping the two would move the wrong rows to the wrong t.
    _stmt.bindLong(_argIndex, newThreadId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, hashCode);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateThreadIdByHash.release(_stmt);
    }
  }

  /**
   * Sets isd to 1 when deleted is true and to 0 when false, on every row matching rh. No counter
   * is touched, so a row that markThreadDeleted soft-deleted comes back through
   * updateDeletedState(false, rh) with mc and u still at the 0 that markThreadDeleted wrote.
   */
  @Override
  public void updateDeletedState(final boolean deleted, final int hashCode) {
    __db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDeletedState.acquire();
    int _argIndex = 1;
    // true is stored as 1 and false as 0, the same encoding bindValues uses for isd and that the
    // readers turn back into a boolean with != 0.
    final int _tmp = deleted ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, hashCode);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDeletedState.release(_stmt);
    }
  }

  /**
   * Returns all rows with pi=1, soft-deleted or not, each as a new SavedThread. Since every
   * selected row has pi=1, the pi DESC term never separates two rows, and the order comes from d
   * alone, largest first. With no pinned rows the result is an empty ArrayList, not null.
   */
  @Override
  public List<SavedThread> getPinnedThreads() {
    final String _sql = "SELECT * FROM threads WHERE pi=1 ORDER BY pi DESC, d DESC";
    // Takes a query object from Room's shared pool, declared with zero bind arguments; it has to
    // go back through release(), which the finally block does after closing the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Throws when called on the main thread unless the database allows main-thread queries; the
    // check runs before the query touches the database.
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Positions are looked up by name once per query rather than once per row, so the column
      // order of SELECT * does not matter, and a name missing from the result throws here before
      // any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "t");
      final int _cursorIndexOfMAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "a");
      final int _cursorIndexOfMPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "ph");
      final int _cursorIndexOfMDate = CursorUtil.getColumnIndexOrThrow(_cursor, "d");
      final int _cursorIndexOfMUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "u");
      final int _cursorIndexOfMHashCode = CursorUtil.getColumnIndexOrThrow(_cursor, "rh");
      final int _cursorIndexOfMContactUri = CursorUtil.getColumnIndexOrThrow(_cursor, "cu");
      final int _cursorIndexOfMContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "ci");
      final int _cursorIndexOfMSnippet = CursorUtil.getColumnIndexOrThrow(_cursor, "s");
      final int _cursorIndexOfMSnippetType = CursorUtil.getColumnIndexOrThrow(_cursor, "st");
      final int _cursorIndexOfMMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "mc");
      final int _cursorIndexOfMLastDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "ld");
      final int _cursorIndexOfMLastRead = CursorUtil.getColumnIndexOrThrow(_cursor, "lr");
      final int _cursorIndexOfMLastThreadOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "lto");
      final int _cursorIndexOfMPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "pi");
      final int _cursorIndexOfMLookupKey = CursorUtil.getColumnIndexOrThrow(_cursor, "lk");
      final int _cursorIndexOfMNotificationOff = CursorUtil.getColumnIndexOrThrow(_cursor, "n");
      final int _cursorIndexOfMContactsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "c");
      final int _cursorIndexOfMDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "mDisplayName");
      final int _cursorIndexOfMIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isd");
      final int _cursorIndexOfMGroupMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "gmc");
      final int _cursorIndexOfMOneToOneMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ooc");
      // Sized from the row count so the list does not regrow while it fills. The cursor starts
      // before the first row, and moveToNext() returns false once the rows run out, or at once
      // when the result is empty.
      final List<SavedThread> _result = new ArrayList<SavedThread>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SavedThread _item;
        _item = new SavedThread();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.mThreadId = _cursor.getLong(_cursorIndexOfMThreadId);
        // Each string column is checked with isNull first, so a NULL cell becomes a null field;
        // this mirrors bindValues, which writes null strings as NULL.
        if (_cursor.isNull(_cursorIndexOfMAddress)) {
          _item.mAddress = null;
        } else {
          _item.mAddress = _cursor.getString(_cursorIndexOfMAddress);
        }
        if (_cursor.isNull(_cursorIndexOfMPhone)) {
          _item.mPhone = null;
        } else {
          _item.mPhone = _cursor.getString(_cursorIndexOfMPhone);
        }
        // The choice between getLong and getInt follows the type of each field: dates, rh and the
        // three last-event times use getLong, while the counts and the snippet type use getInt.
        _item.mDate = _cursor.getLong(_cursorIndexOfMDate);
        _item.mUnreadCount = _cursor.getInt(_cursorIndexOfMUnreadCount);
        _item.mHashCode = _cursor.getLong(_cursorIndexOfMHashCode);
        if (_cursor.isNull(_cursorIndexOfMContactUri)) {
          _item.mContactUri = null;
        } else {
          _item.mContactUri = _cursor.getString(_cursorIndexOfMContactUri);
        }
        if (_cursor.isNull(_cursorIndexOfMContactId)) {
          _item.mContactId = null;
        } else {
          _item.mContactId = _cursor.getString(_cursorIndexOfMContactId);
        }
        if (_cursor.isNull(_cursorIndexOfMSnippet)) {
          _item.mSnippet = null;
        } else {
          _item.mSnippet = _cursor.getString(_cursorIndexOfMSnippet);
        }
        _item.mSnippetType = _cursor.getInt(_cursorIndexOfMSnippetType);
        _item.mMessageCount = _cursor.getInt(_cursorIndexOfMMessageCount);
        _item.mLastDelivered = _cursor.getLong(_cursorIndexOfMLastDelivered);
        _item.mLastRead = _cursor.getLong(_cursorIndexOfMLastRead);
        _item.mLastThreadOpen = _cursor.getLong(_cursorIndexOfMLastThreadOpen);
        final int _tmp;
        // pi, n and isd decode any non-zero value as true, so both a stored 1 and a stored 2 give
        // true, and only 0 gives false.
        _tmp = _cursor.getInt(_cursorIndexOfMPinned);
        _item.mPinned = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfMLookupKey)) {
          _item.mLookupKey = null;
        } else {
          _item.mLookupKey = _cursor.getString(_cursorIndexOfMLookupKey);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMNotificationOff);
        _item.mNotificationOff = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfMContactsJson)) {
          _item.mContactsJson = null;
        } else {
          _item.mContactsJson = _cursor.getString(_cursorIndexOfMContactsJson);
        }
        if (_cursor.isNull(_cursorIndexOfMDisplayName)) {
          _item.mDisplayName = null;
        } else {
          _item.mDisplayName = _cursor.getString(_cursorIndexOfMDisplayName);
        }
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfMIsDeleted);
        _item.mIsDeleted = _tmp_2 != 0;
        _item.mGroupMessageCount = _cursor.getInt(_cursorIndexOfMGroupMessageCount);
        _item.mOneToOneMessageCount = _cursor.getInt(_cursorIndexOfMOneToOneMessageCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both calls run whether the mapping returned or threw, so a column lookup that fails still
      // closes the cursor and returns the pooled query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes every row with isd=0 and keeps the soft-deleted ones, so afterwards the table holds
   * only rows whose isd is not 0. Nothing is bound because the statement has no placeholder.
   */
  @Override
  public void deleteNonDeletedThreads() {
    __db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNonDeletedThreads.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteNonDeletedThreads.release(_stmt);
    }
  }

  /**
   * The IN list is built at call time because its length follows the array. For example, three ids
   * give DELETE FROM threads WHERE t IN (?,?,?), bound at 1, 2 and 3 in array order. A null
   * element is bound as NULL and matches no row, and a duplicate id does no harm because a row can
   * only be deleted once.
   */
  @Override
  public void deleteThreads(final Long[] threadIds) {
    __db.assertNotMainThread();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM threads WHERE t IN (");
    // A null array throws NullPointerException here, before any SQL is built. An empty array
    // yields IN (), which SQLite accepts and which matches nothing. SQLite caps the number of host
    // parameters in one statement, so a very large array can make compileStatement throw.
    final int _inputSize = threadIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // A newly compiled statement is used instead of a SharedSQLiteStatement because the SQL text
    // changes with each array length.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : threadIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // Binding is finished before the transaction opens; the delete runs inside it and is committed
    // only if executeUpdateDelete returns without throwing.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns every row whose t equals threadId, soft-deleted rows included, with pinned rows first
   * and then by d, largest first. Several rows can share one t, for example after
   * updateThreadIdByHash has moved rows onto it; this method returns all of them, while getThread
   * keeps only the first.
   */
  @Override
  public List<SavedThread> getThreadsById(final long threadId) {
    final String _sql = "SELECT * FROM threads WHERE t= ? ORDER BY pi DESC, d DESC";
    // The pool is asked for one bind argument, matching the single ? in the SQL; the count passed
    // to acquire must equal the number of placeholders bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, threadId);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "t");
      final int _cursorIndexOfMAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "a");
      final int _cursorIndexOfMPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "ph");
      final int _cursorIndexOfMDate = CursorUtil.getColumnIndexOrThrow(_cursor, "d");
      final int _cursorIndexOfMUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "u");
      final int _cursorIndexOfMHashCode = CursorUtil.getColumnIndexOrThrow(_cursor, "rh");
      final int _cursorIndexOfMContactUri = CursorUtil.getColumnIndexOrThrow(_cursor, "cu");
      final int _cursorIndexOfMContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "ci");
      final int _cursorIndexOfMSnippet = CursorUtil.getColumnIndexOrThrow(_cursor, "s");
      final int _cursorIndexOfMSnippetType = CursorUtil.getColumnIndexOrThrow(_cursor, "st");
      final int _cursorIndexOfMMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "mc");
      final int _cursorIndexOfMLastDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "ld");
      final int _cursorIndexOfMLastRead = CursorUtil.getColumnIndexOrThrow(_cursor, "lr");
      final int _cursorIndexOfMLastThreadOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "lto");
      final int _cursorIndexOfMPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "pi");
      final int _cursorIndexOfMLookupKey = CursorUtil.getColumnIndexOrThrow(_cursor, "lk");
      final int _cursorIndexOfMNotificationOff = CursorUtil.getColumnIndexOrThrow(_cursor, "n");
      final int _cursorIndexOfMContactsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "c");
      final int _cursorIndexOfMDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "mDisplayName");
      final int _cursorIndexOfMIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isd");
      final int _cursorIndexOfMGroupMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "gmc");
      final int _cursorIndexOfMOneToOneMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ooc");
      final List<SavedThread> _result = new ArrayList<SavedThread>(_cursor.getCount());
      // Every row gets its own new SavedThread and no object is reused between rows, so the caller
      // may keep or change any element of the list.
      while (_cursor.moveToNext()) {
        final SavedThread _item;
        _item = new SavedThread();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.mThreadId = _cursor.getLong(_cursorIndexOfMThreadId);
        if (_cursor.isNull(_cursorIndexOfMAddress)) {
          _item.mAddress = null;
        } else {
          _item.mAddress = _cursor.getString(_cursorIndexOfMAddress);
        }
        if (_cursor.isNull(_cursorIndexOfMPhone)) {
          _item.mPhone = null;
        } else {
          _item.mPhone = _cursor.getString(_cursorIndexOfMPhone);
        }
        _item.mDate = _cursor.getLong(_cursorIndexOfMDate);
        _item.mUnreadCount = _cursor.getInt(_cursorIndexOfMUnreadCount);
        _item.mHashCode = _cursor.getLong(_cursorIndexOfMHashCode);
        if (_cursor.isNull(_cursorIndexOfMContactUri)) {
          _item.mContactUri = null;
        } else {
          _item.mContactUri = _cursor.getString(_cursorIndexOfMContactUri);
        }
        if (_cursor.isNull(_cursorIndexOfMContactId)) {
          _item.mContactId = null;
        } else {
          _item.mContactId = _cursor.getString(_cursorIndexOfMContactId);
        }
        if (_cursor.isNull(_cursorIndexOfMSnippet)) {
          _item.mSnippet = null;
        } else {
          _item.mSnippet = _cursor.getString(_cursorIndexOfMSnippet);
        }
        _item.mSnippetType = _cursor.getInt(_cursorIndexOfMSnippetType);
        _item.mMessageCount = _cursor.getInt(_cursorIndexOfMMessageCount);
        _item.mLastDelivered = _cursor.getLong(_cursorIndexOfMLastDelivered);
        _item.mLastRead = _cursor.getLong(_cursorIndexOfMLastRead);
        _item.mLastThreadOpen = _cursor.getLong(_cursorIndexOfMLastThreadOpen);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMPinned);
        _item.mPinned = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfMLookupKey)) {
          _item.mLookupKey = null;
        } else {
          _item.mLookupKey = _cursor.getString(_cursorIndexOfMLookupKey);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMNotificationOff);
        _item.mNotificationOff = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfMContactsJson)) {
          _item.mContactsJson = null;
        } else {
          _item.mContactsJson = _cursor.getString(_cursorIndexOfMContactsJson);
        }
        if (_cursor.isNull(_cursorIndexOfMDisplayName)) {
          _item.mDisplayName = null;
        } else {
          _item.mDisplayName = _cursor.getString(_cursorIndexOfMDisplayName);
        }
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfMIsDeleted);
        _item.mIsDeleted = _tmp_2 != 0;
        _item.mGroupMessageCount = _cursor.getInt(_cursorIndexOfMGroupMessageCount);
        _item.mOneToOneMessageCount = _cursor.getInt(_cursorIndexOfMOneToOneMessageCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the same SQL and ordering as getThreadsById but maps only the first row: the pinned row
   * if there is one, otherwise the row with the largest d. Any other rows are ignored. With no row
   * for threadId, the method returns null, so callers must check for null.
   */
  @Override
  public SavedThread getThread(final long threadId) {
    final String _sql = "SELECT * FROM threads WHERE t= ? ORDER BY pi DESC, d DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, threadId);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "t");
      final int _cursorIndexOfMAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "a");
      final int _cursorIndexOfMPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "ph");
      final int _cursorIndexOfMDate = CursorUtil.getColumnIndexOrThrow(_cursor, "d");
      final int _cursorIndexOfMUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "u");
      final int _cursorIndexOfMHashCode = CursorUtil.getColumnIndexOrThrow(_cursor, "rh");
      final int _cursorIndexOfMContactUri = CursorUtil.getColumnIndexOrThrow(_cursor, "cu");
      final int _cursorIndexOfMContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "ci");
      final int _cursorIndexOfMSnippet = CursorUtil.getColumnIndexOrThrow(_cursor, "s");
      final int _cursorIndexOfMSnippetType = CursorUtil.getColumnIndexOrThrow(_cursor, "st");
      final int _cursorIndexOfMMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "mc");
      final int _cursorIndexOfMLastDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "ld");
      final int _cursorIndexOfMLastRead = CursorUtil.getColumnIndexOrThrow(_cursor, "lr");
      final int _cursorIndexOfMLastThreadOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "lto");
      final int _cursorIndexOfMPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "pi");
      final int _cursorIndexOfMLookupKey = CursorUtil.getColumnIndexOrThrow(_cursor, "lk");
      final int _cursorIndexOfMNotificationOff = CursorUtil.getColumnIndexOrThrow(_cursor, "n");
      final int _cursorIndexOfMContactsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "c");
      final int _cursorIndexOfMDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "mDisplayName");
      final int _cursorIndexOfMIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isd");
      final int _cursorIndexOfMGroupMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "gmc");
      final int _cursorIndexOfMOneToOneMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ooc");
      final SavedThread _result;
      // moveToFirst() is false only for an empty result, and that is the single path to a null
      // return.
      if(_cursor.moveToFirst()) {
        _result = new SavedThread();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.mThreadId = _cursor.getLong(_cursorIndexOfMThreadId);
        if (_cursor.isNull(_cursorIndexOfMAddress)) {
          _result.mAddress = null;
        } else {
          _result.mAddress = _cursor.getString(_cursorIndexOfMAddress);
        }
        if (_cursor.isNull(_cursorIndexOfMPhone)) {
          _result.mPhone = null;
        } else {
          _result.mPhone = _cursor.getString(_cursorIndexOfMPhone);
        }
        _result.mDate = _cursor.getLong(_cursorIndexOfMDate);
        _result.mUnreadCount = _cursor.getInt(_cursorIndexOfMUnreadCount);
        _result.mHashCode = _cursor.getLong(_cursorIndexOfMHashCode);
        if (_cursor.isNull(_cursorIndexOfMContactUri)) {
          _result.mContactUri = null;
        } else {
          _result.mContactUri = _cursor.getString(_cursorIndexOfMContactUri);
        }
        if (_cursor.isNull(_cursorIndexOfMContactId)) {
          _result.mContactId = null;
        } else {
          _result.mContactId = _cursor.getString(_cursorIndexOfMContactId);
        }
        if (_cursor.isNull(_cursorIndexOfMSnippet)) {
          _result.mSnippet = null;
        } else {
          _result.mSnippet = _cursor.getString(_cursorIndexOfMSnippet);
        }
        _result.mSnippetType = _cursor.getInt(_cursorIndexOfMSnippetType);
        _result.mMessageCount = _cursor.getInt(_cursorIndexOfMMessageCount);
        _result.mLastDelivered = _cursor.getLong(_cursorIndexOfMLastDelivered);
        _result.mLastRead = _cursor.getLong(_cursorIndexOfMLastRead);
        _result.mLastThreadOpen = _cursor.getLong(_cursorIndexOfMLastThreadOpen);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMPinned);
        _result.mPinned = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfMLookupKey)) {
          _result.mLookupKey = null;
        } else {
          _result.mLookupKey = _cursor.getString(_cursorIndexOfMLookupKey);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMNotificationOff);
        _result.mNotificationOff = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfMContactsJson)) {
          _result.mContactsJson = null;
        } else {
          _result.mContactsJson = _cursor.getString(_cursorIndexOfMContactsJson);
        }
        if (_cursor.isNull(_cursorIndexOfMDisplayName)) {
          _result.mDisplayName = null;
        } else {
          _result.mDisplayName = _cursor.getString(_cursorIndexOfMDisplayName);
        }
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfMIsDeleted);
        _result.mIsDeleted = _tmp_2 != 0;
        _result.mGroupMessageCount = _cursor.getInt(_cursorIndexOfMGroupMessageCount);
        _result.mOneToOneMessageCount = _cursor.getInt(_cursorIndexOfMOneToOneMessageCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns up to limit rows that are not soft-deleted and whose t is not in threadIds, with
   * pinned rows first and then by d, largest first. The ids arrive as strings and are bound with
   * bindString, while t is read back as a long, so whether a text id equals a stored t is decided
   * by SQLite's comparison rules for the column's declared type.
   */
  @Override
  public List<SavedThread> getThreadsExcluding(final int limit, final String[] threadIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The SQL is built here because the NOT IN list needs one ? per id. For example, two ids and a
    // limit of 20 give NOT IN (?,?) ORDER BY pi DESC, d DESC LIMIT ?, with the ids bound at
    // indexes 1 and 2 and 20 bound at index 3.
    _stringBuilder.append("SELECT * FROM threads WHERE isd=0 AND t NOT IN (");
    // A null array throws NullPointerException here. An empty array gives NOT IN (), which
    // excludes nothing, so the call then returns the same rows as getLatestThreads(limit).
    final int _inputSize = threadIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY pi DESC, d DESC LIMIT ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // One extra argument for LIMIT; the count must equal the number of ? in the assembled SQL.
    final int _argCount = _inputSize + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : threadIds) {
      // A null id is bound as NULL. t NOT IN (..., NULL) is then NULL rather than true for each
      // row not already excluded, so any null element makes the whole result empty.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The LIMIT placeholder always follows the ids, so its index is the id count plus one, which
    // is 1 when the array is empty.
    _argIndex = 1 + _inputSize;
    // In SQLite, LIMIT 0 returns no rows and a negative LIMIT removes the cap entirely.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "t");
      final int _cursorIndexOfMAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "a");
      final int _cursorIndexOfMPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "ph");
      final int _cursorIndexOfMDate = CursorUtil.getColumnIndexOrThrow(_cursor, "d");
      final int _cursorIndexOfMUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "u");
      final int _cursorIndexOfMHashCode = CursorUtil.getColumnIndexOrThrow(_cursor, "rh");
      final int _cursorIndexOfMContactUri = CursorUtil.getColumnIndexOrThrow(_cursor, "cu");
      final int _cursorIndexOfMContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "ci");
      final int _cursorIndexOfMSnippet = CursorUtil.getColumnIndexOrThrow(_cursor, "s");
      final int _cursorIndexOfMSnippetType = CursorUtil.getColumnIndexOrThrow(_cursor, "st");
      final int _cursorIndexOfMMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "mc");
      final int _cursorIndexOfMLastDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "ld");
      final int _cursorIndexOfMLastRead = CursorUtil.getColumnIndexOrThrow(_cursor, "lr");
      final int _cursorIndexOfMLastThreadOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "lto");
      final int _cursorIndexOfMPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "pi");
      final int _cursorIndexOfMLookupKey = CursorUtil.getColumnIndexOrThrow(_cursor, "lk");
      final int _cursorIndexOfMNotificationOff = CursorUtil.getColumnIndexOrThrow(_cursor, "n");
      final int _cursorIndexOfMContactsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "c");
      final int _cursorIndexOfMDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "mDisplayName");
      final int _cursorIndexOfMIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isd");
      final int _cursorIndexOfMGroupMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "gmc");
      final int _cursorIndexOfMOneToOneMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ooc");
      final List<SavedThread> _result = new ArrayList<SavedThread>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SavedThread _item_1;
        _item_1 = new SavedThread();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        _item_1.mThreadId = _cursor.getLong(_cursorIndexOfMThreadId);
        if (_cursor.isNull(_cursorIndexOfMAddress)) {
          _item_1.mAddress = null;
        } else {
          _item_1.mAddress = _cursor.getString(_cursorIndexOfMAddress);
        }
        if (_cursor.isNull(_cursorIndexOfMPhone)) {
          _item_1.mPhone = null;
        } else {
          _item_1.mPhone = _cursor.getString(_cursorIndexOfMPhone);
        }
        _item_1.mDate = _cursor.getLong(_cursorIndexOfMDate);
        _item_1.mUnreadCount = _cursor.getInt(_cursorIndexOfMUnreadCount);
        _item_1.mHashCode = _cursor.getLong(_cursorIndexOfMHashCode);
        if (_cursor.isNull(_cursorIndexOfMContactUri)) {
          _item_1.mContactUri = null;
        } else {
          _item_1.mContactUri = _cursor.getString(_cursorIndexOfMContactUri);
        }
        if (_cursor.isNull(_cursorIndexOfMContactId)) {
          _item_1.mContactId = null;
        } else {
          _item_1.mContactId = _cursor.getString(_cursorIndexOfMContactId);
        }
        if (_cursor.isNull(_cursorIndexOfMSnippet)) {
          _item_1.mSnippet = null;
        } else {
          _item_1.mSnippet = _cursor.getString(_cursorIndexOfMSnippet);
        }
        _item_1.mSnippetType = _cursor.getInt(_cursorIndexOfMSnippetType);
        _item_1.mMessageCount = _cursor.getInt(_cursorIndexOfMMessageCount);
        _item_1.mLastDelivered = _cursor.getLong(_cursorIndexOfMLastDelivered);
        _item_1.mLastRead = _cursor.getLong(_cursorIndexOfMLastRead);
        _item_1.mLastThreadOpen = _cursor.getLong(_cursorIndexOfMLastThreadOpen);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMPinned);
        _item_1.mPinned = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfMLookupKey)) {
          _item_1.mLookupKey = null;
        } else {
          _item_1.mLookupKey = _cursor.getString(_cursorIndexOfMLookupKey);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMNotificationOff);
        _item_1.mNotificationOff = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfMContactsJson)) {
          _item_1.mContactsJson = null;
        } else {
          _item_1.mContactsJson = _cursor.getString(_cursorIndexOfMContactsJson);
        }
        if (_cursor.isNull(_cursorIndexOfMDisplayName)) {
          _item_1.mDisplayName = null;
        } else {
          _item_1.mDisplayName = _cursor.getString(_cursorIndexOfMDisplayName);
        }
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfMIsDeleted);
        _item_1.mIsDeleted = _tmp_2 != 0;
        _item_1.mGroupMessageCount = _cursor.getInt(_cursorIndexOfMGroupMessageCount);
        _item_1.mOneToOneMessageCount = _cursor.getInt(_cursorIndexOfMOneToOneMessageCount);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns up to limit rows with isd=0, pinned rows before unpinned, each group ordered by d from
   * largest down. Soft-deleted rows never appear, even when pinned. For example, rows A (pi=1,
   * d=5), B (pi=0, d=9) and C (pi=0, d=7) with a limit of 2 give A and then B.
   */
  @Override
  public List<SavedThread> getLatestThreads(final int limit) {
    final String _sql = "SELECT * FROM threads WHERE isd=0 ORDER BY pi DESC, d DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // limit is bound as a number: 0 gives an empty list, and a negative value lifts the cap so
    // that every non-deleted row is returned.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "t");
      final int _cursorIndexOfMAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "a");
      final int _cursorIndexOfMPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "ph");
      final int _cursorIndexOfMDate = CursorUtil.getColumnIndexOrThrow(_cursor, "d");
      final int _cursorIndexOfMUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "u");
      final int _cursorIndexOfMHashCode = CursorUtil.getColumnIndexOrThrow(_cursor, "rh");
      final int _cursorIndexOfMContactUri = CursorUtil.getColumnIndexOrThrow(_cursor, "cu");
      final int _cursorIndexOfMContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "ci");
      final int _cursorIndexOfMSnippet = CursorUtil.getColumnIndexOrThrow(_cursor, "s");
      final int _cursorIndexOfMSnippetType = CursorUtil.getColumnIndexOrThrow(_cursor, "st");
      final int _cursorIndexOfMMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "mc");
      final int _cursorIndexOfMLastDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "ld");
      final int _cursorIndexOfMLastRead = CursorUtil.getColumnIndexOrThrow(_cursor, "lr");
      final int _cursorIndexOfMLastThreadOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "lto");
      final int _cursorIndexOfMPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "pi");
      final int _cursorIndexOfMLookupKey = CursorUtil.getColumnIndexOrThrow(_cursor, "lk");
      final int _cursorIndexOfMNotificationOff = CursorUtil.getColumnIndexOrThrow(_cursor, "n");
      final int _cursorIndexOfMContactsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "c");
      final int _cursorIndexOfMDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "mDisplayName");
      final int _cursorIndexOfMIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isd");
      final int _cursorIndexOfMGroupMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "gmc");
      final int _cursorIndexOfMOneToOneMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ooc");
      final List<SavedThread> _result = new ArrayList<SavedThread>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SavedThread _item;
        _item = new SavedThread();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.mThreadId = _cursor.getLong(_cursorIndexOfMThreadId);
        if (_cursor.isNull(_cursorIndexOfMAddress)) {
          _item.mAddress = null;
        } else {
          _item.mAddress = _cursor.getString(_cursorIndexOfMAddress);
        }
        if (_cursor.isNull(_cursorIndexOfMPhone)) {
          _item.mPhone = null;
        } else {
          _item.mPhone = _cursor.getString(_cursorIndexOfMPhone);
        }
        _item.mDate = _cursor.getLong(_cursorIndexOfMDate);
        _item.mUnreadCount = _cursor.getInt(_cursorIndexOfMUnreadCount);
        _item.mHashCode = _cursor.getLong(_cursorIndexOfMHashCode);
        if (_cursor.isNull(_cursorIndexOfMContactUri)) {
          _item.mContactUri = null;
        } else {
          _item.mContactUri = _cursor.getString(_cursorIndexOfMContactUri);
        }
        if (_cursor.isNull(_cursorIndexOfMContactId)) {
          _item.mContactId = null;
        } else {
          _item.mContactId = _cursor.getString(_cursorIndexOfMContactId);
        }
        if (_cursor.isNull(_cursorIndexOfMSnippet)) {
          _item.mSnippet = null;
        } else {
          _item.mSnippet = _cursor.getString(_cursorIndexOfMSnippet);
        }
        _item.mSnippetType = _cursor.getInt(_cursorIndexOfMSnippetType);
        _item.mMessageCount = _cursor.getInt(_cursorIndexOfMMessageCount);
        _item.mLastDelivered = _cursor.getLong(_cursorIndexOfMLastDelivered);
        _item.mLastRead = _cursor.getLong(_cursorIndexOfMLastRead);
        _item.mLastThreadOpen = _cursor.getLong(_cursorIndexOfMLastThreadOpen);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMPinned);
        _item.mPinned = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfMLookupKey)) {
          _item.mLookupKey = null;
        } else {
          _item.mLookupKey = _cursor.getString(_cursorIndexOfMLookupKey);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMNotificationOff);
        _item.mNotificationOff = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfMContactsJson)) {
          _item.mContactsJson = null;
        } else {
          _item.mContactsJson = _cursor.getString(_cursorIndexOfMContactsJson);
        }
        if (_cursor.isNull(_cursorIndexOfMDisplayName)) {
          _item.mDisplayName = null;
        } else {
          _item.mDisplayName = _cursor.getString(_cursorIndexOfMDisplayName);
        }
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfMIsDeleted);
        _item.mIsDeleted = _tmp_2 != 0;
        _item.mGroupMessageCount = _cursor.getInt(_cursorIndexOfMGroupMessageCount);
        _item.mOneToOneMessageCount = _cursor.getInt(_cursorIndexOfMOneToOneMessageCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds a soft-deleted row (isd=1) by rh and returns the first by pi and then d, or null when
   * there is none. A row with isd=0 is never returned, even when its rh matches. This method takes
   * a long hash, whereas updateThreadIdByHash and updateDeletedState take an int.
   */
  @Override
  public SavedThread getDeletedThreadByHash(final long hashCode) {
    final String _sql = "SELECT * FROM threads WHERE isd =1 AND rh= ? ORDER BY pi DESC, d DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hashCode);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "t");
      final int _cursorIndexOfMAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "a");
      final int _cursorIndexOfMPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "ph");
      final int _cursorIndexOfMDate = CursorUtil.getColumnIndexOrThrow(_cursor, "d");
      final int _cursorIndexOfMUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "u");
      final int _cursorIndexOfMHashCode = CursorUtil.getColumnIndexOrThrow(_cursor, "rh");
      final int _cursorIndexOfMContactUri = CursorUtil.getColumnIndexOrThrow(_cursor, "cu");
      final int _cursorIndexOfMContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "ci");
      final int _cursorIndexOfMSnippet = CursorUtil.getColumnIndexOrThrow(_cursor, "s");
      final int _cursorIndexOfMSnippetType = CursorUtil.getColumnIndexOrThrow(_cursor, "st");
      final int _cursorIndexOfMMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "mc");
      final int _cursorIndexOfMLastDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "ld");
      final int _cursorIndexOfMLastRead = CursorUtil.getColumnIndexOrThrow(_cursor, "lr");
      final int _cursorIndexOfMLastThreadOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "lto");
      final int _cursorIndexOfMPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "pi");
      final int _cursorIndexOfMLookupKey = CursorUtil.getColumnIndexOrThrow(_cursor, "lk");
      final int _cursorIndexOfMNotificationOff = CursorUtil.getColumnIndexOrThrow(_cursor, "n");
      final int _cursorIndexOfMContactsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "c");
      final int _cursorIndexOfMDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "mDisplayName");
      final int _cursorIndexOfMIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isd");
      final int _cursorIndexOfMGroupMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "gmc");
      final int _cursorIndexOfMOneToOneMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ooc");
      final SavedThread _result;
      // Only the first row in that order is mapped; if several deleted rows share one rh, the
      // others are ignored.
      if(_cursor.moveToFirst()) {
        _result = new SavedThread();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.mThreadId = _cursor.getLong(_cursorIndexOfMThreadId);
        if (_cursor.isNull(_cursorIndexOfMAddress)) {
          _result.mAddress = null;
        } else {
          _result.mAddress = _cursor.getString(_cursorIndexOfMAddress);
        }
        if (_cursor.isNull(_cursorIndexOfMPhone)) {
          _result.mPhone = null;
        } else {
          _result.mPhone = _cursor.getString(_cursorIndexOfMPhone);
        }
        _result.mDate = _cursor.getLong(_cursorIndexOfMDate);
        _result.mUnreadCount = _cursor.getInt(_cursorIndexOfMUnreadCount);
        _result.mHashCode = _cursor.getLong(_cursorIndexOfMHashCode);
        if (_cursor.isNull(_cursorIndexOfMContactUri)) {
          _result.mContactUri = null;
        } else {
          _result.mContactUri = _cursor.getString(_cursorIndexOfMContactUri);
        }
        if (_cursor.isNull(_cursorIndexOfMContactId)) {
          _result.mContactId = null;
        } else {
          _result.mContactId = _cursor.getString(_cursorIndexOfMContactId);
        }
        if (_cursor.isNull(_cursorIndexOfMSnippet)) {
          _result.mSnippet = null;
        } else {
          _result.mSnippet = _cursor.getString(_cursorIndexOfMSnippet);
        }
        _result.mSnippetType = _cursor.getInt(_cursorIndexOfMSnippetType);
        _result.mMessageCount = _cursor.getInt(_cursorIndexOfMMessageCount);
        _result.mLastDelivered = _cursor.getLong(_cursorIndexOfMLastDelivered);
        _result.mLastRead = _cursor.getLong(_cursorIndexOfMLastRead);
        _result.mLastThreadOpen = _cursor.getLong(_cursorIndexOfMLastThreadOpen);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMPinned);
        _result.mPinned = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfMLookupKey)) {
          _result.mLookupKey = null;
        } else {
          _result.mLookupKey = _cursor.getString(_cursorIndexOfMLookupKey);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMNotificationOff);
        _result.mNotificationOff = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfMContactsJson)) {
          _result.mContactsJson = null;
        } else {
          _result.mContactsJson = _cursor.getString(_cursorIndexOfMContactsJson);
        }
        if (_cursor.isNull(_cursorIndexOfMDisplayName)) {
          _result.mDisplayName = null;
        } else {
          _result.mDisplayName = _cursor.getString(_cursorIndexOfMDisplayName);
        }
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfMIsDeleted);
        _result.mIsDeleted = _tmp_2 != 0;
        _result.mGroupMessageCount = _cursor.getInt(_cursorIndexOfMGroupMessageCount);
        _result.mOneToOneMessageCount = _cursor.getInt(_cursorIndexOfMOneToOneMessageCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row with n=1, that is, rows whose mNotificationOff reads back as true,
   * soft-deleted or not. The SQL has no ORDER BY, so the row order is whatever SQLite produces and
   * must not be relied on.
   */
  @Override
  public List<SavedThread> getNotifiedThreads() {
    final String _sql = "SELECT * FROM threads WHERE n=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "t");
      final int _cursorIndexOfMAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "a");
      final int _cursorIndexOfMPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "ph");
      final int _cursorIndexOfMDate = CursorUtil.getColumnIndexOrThrow(_cursor, "d");
      final int _cursorIndexOfMUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "u");
      final int _cursorIndexOfMHashCode = CursorUtil.getColumnIndexOrThrow(_cursor, "rh");
      final int _cursorIndexOfMContactUri = CursorUtil.getColumnIndexOrThrow(_cursor, "cu");
      final int _cursorIndexOfMContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "ci");
      final int _cursorIndexOfMSnippet = CursorUtil.getColumnIndexOrThrow(_cursor, "s");
      final int _cursorIndexOfMSnippetType = CursorUtil.getColumnIndexOrThrow(_cursor, "st");
      final int _cursorIndexOfMMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "mc");
      final int _cursorIndexOfMLastDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "ld");
      final int _cursorIndexOfMLastRead = CursorUtil.getColumnIndexOrThrow(_cursor, "lr");
      final int _cursorIndexOfMLastThreadOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "lto");
      final int _cursorIndexOfMPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "pi");
      final int _cursorIndexOfMLookupKey = CursorUtil.getColumnIndexOrThrow(_cursor, "lk");
      final int _cursorIndexOfMNotificationOff = CursorUtil.getColumnIndexOrThrow(_cursor, "n");
      final int _cursorIndexOfMContactsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "c");
      final int _cursorIndexOfMDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "mDisplayName");
      final int _cursorIndexOfMIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isd");
      final int _cursorIndexOfMGroupMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "gmc");
      final int _cursorIndexOfMOneToOneMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ooc");
      final List<SavedThread> _result = new ArrayList<SavedThread>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SavedThread _item;
        _item = new SavedThread();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.mThreadId = _cursor.getLong(_cursorIndexOfMThreadId);
        if (_cursor.isNull(_cursorIndexOfMAddress)) {
          _item.mAddress = null;
        } else {
          _item.mAddress = _cursor.getString(_cursorIndexOfMAddress);
        }
        if (_cursor.isNull(_cursorIndexOfMPhone)) {
          _item.mPhone = null;
        } else {
          _item.mPhone = _cursor.getString(_cursorIndexOfMPhone);
        }
        _item.mDate = _cursor.getLong(_cursorIndexOfMDate);
        _item.mUnreadCount = _cursor.getInt(_cursorIndexOfMUnreadCount);
        _item.mHashCode = _cursor.getLong(_cursorIndexOfMHashCode);
        if (_cursor.isNull(_cursorIndexOfMContactUri)) {
          _item.mContactUri = null;
        } else {
          _item.mContactUri = _cursor.getString(_cursorIndexOfMContactUri);
        }
        if (_cursor.isNull(_cursorIndexOfMContactId)) {
          _item.mContactId = null;
        } else {
          _item.mContactId = _cursor.getString(_cursorIndexOfMContactId);
        }
        if (_cursor.isNull(_cursorIndexOfMSnippet)) {
          _item.mSnippet = null;
        } else {
          _item.mSnippet = _cursor.getString(_cursorIndexOfMSnippet);
        }
        _item.mSnippetType = _cursor.getInt(_cursorIndexOfMSnippetType);
        _item.mMessageCount = _cursor.getInt(_cursorIndexOfMMessageCount);
        _item.mLastDelivered = _cursor.getLong(_cursorIndexOfMLastDelivered);
        _item.mLastRead = _cursor.getLong(_cursorIndexOfMLastRead);
        _item.mLastThreadOpen = _cursor.getLong(_cursorIndexOfMLastThreadOpen);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMPinned);
        _item.mPinned = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfMLookupKey)) {
          _item.mLookupKey = null;
        } else {
          _item.mLookupKey = _cursor.getString(_cursorIndexOfMLookupKey);
        }
        // The booleans here pass through separate int and boolean locals, but the rule matches the
        // other readers: any non-zero value is true.
        final boolean _tmp_1;
        final int _tmp_2 = _cursor.getInt(_cursorIndexOfMNotificationOff);
        _tmp_1 = _tmp_2 != 0;
        _item.mNotificationOff = _tmp_1;
        if (_cursor.isNull(_cursorIndexOfMContactsJson)) {
          _item.mContactsJson = null;
        } else {
          _item.mContactsJson = _cursor.getString(_cursorIndexOfMContactsJson);
        }
        if (_cursor.isNull(_cursorIndexOfMDisplayName)) {
          _item.mDisplayName = null;
        } else {
          _item.mDisplayName = _cursor.getString(_cursorIndexOfMDisplayName);
        }
        final boolean _tmp_3;
        final int _tmp_4 = _cursor.getInt(_cursorIndexOfMIsDeleted);
        _tmp_3 = _tmp_4 != 0;
        _item.mIsDeleted = _tmp_3;
        _item.mGroupMessageCount = _cursor.getInt(_cursorIndexOfMGroupMessageCount);
        _item.mOneToOneMessageCount = _cursor.getInt(_cursorIndexOfMOneToOneMessageCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the shared immutable empty list from Collections without touching the database. Adding
   * to it throws UnsupportedOperationException, unlike the ArrayList results of the query methods,
   * which callers may modify.
   */
  public static List<SavedThread> emptyThreads() {
        return Collections.emptyList();
    }
}
