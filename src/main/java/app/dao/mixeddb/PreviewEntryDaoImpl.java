/*
 * Stores and reads link previews in the preview_entry table of a Room database. Insert runs at
 * once inside a transaction and refuses the main thread. Both deletes run in a transaction
 * deferred inside an RxJava Single. The two reads bind a thread id into a pooled query and map
 * rows only when subscribed. One load-state converter instance serves both the insert binding and
 * getByThreadId. The flags isImageLogo, isImageRectangle and deleted are written as 0 or 1 and
 * read back as nonzero for true.
 */
package app.dao.mixeddb;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.prirara.chat.sms.domain.entities.persistance.mixeddb.PreviewEntry;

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
public final class PreviewEntryDaoImpl implements PreviewEntryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PreviewEntry> __insertionAdapterOfPreviewEntry;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByThreadId;

  // Used in both directions: the int produced by fromPreviewLoadState on insert is what
  // toPreviewLoadState turns back into a state on read.
  private final PreviewEntry.PreviewLoadStateConverter loadStateConverter = new PreviewEntry.PreviewLoadStateConverter();

  public PreviewEntryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPreviewEntry = new EntityInsertionAdapter<PreviewEntry>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Fifteen columns in a fixed order, and the bind positions below must match it one for
        // one. OR REPLACE replaces a row that conflicts on a key, so inserting an existing preview
        // again overwrites it.
        return "INSERT OR REPLACE INTO `preview_entry` (`pid`,`tid`,`url`,`ttl`,`dsc`,`dmn`,`iur`,`ipt`,`iht`,`iwd`,`lgo`,`rct`,`lst`,`cdt`,`del`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, final PreviewEntry value) {
        // Each nullable text field is bound as SQL NULL when null, and as a string otherwise.
        if (value.previewId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.previewId);
        }
        // The thread id goes to tid, the column every delete-by-thread and read-by-thread filters
        // on.
        stmt.bindLong(2, value.threadId);
        if (value.url == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.url);
        }
        if (value.title == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.title);
        }
        if (value.description == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.description);
        }
        if (value.domain == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.domain);
        }
        if (value.imageUrl == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.imageUrl);
        }
        if (value.imagePath == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.imagePath);
        }
        // Image height and width are stored as plain integers.
        stmt.bindLong(9, value.imageHeight);
        stmt.bindLong(10, value.imageWidth);
        final int _tmp;
        // Boolean flags are stored as 1 or 0. On read any nonzero value counts as true, so a
        // stored 1 reads back as true and 0 as false.
        _tmp = value.isImageLogo ? 1 : 0;
        stmt.bindLong(11, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isImageRectangle ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        final int _tmp_2;
        // Load state is stored as the converter's integer form, not as the object itself.
        _tmp_2 = loadStateConverter.fromPreviewLoadState(value.loadState);
        stmt.bindLong(13, _tmp_2);
        stmt.bindLong(14, value.createdDate);
        final int _tmp_3;
        _tmp_3 = value.deleted ? 1 : 0;
        // The deleted flag is written like the others. The reads in this class do not filter on
        // it, so rows with deleted set are still returned.
        stmt.bindLong(15, _tmp_3);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Matches on pid, the column the preview id is written to.
        final String _query = "DELETE FROM preview_entry WHERE pid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByThreadId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM preview_entry WHERE tid = ?";
        return _query;
      }
    };
  }

  // This DAO declares no converter classes for the database, so the list is empty.
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(PreviewEntry previewEntry) {
    // Throws when called on the main thread. Unlike the other methods this one is synchronous, so
    // the caller must already be on a background thread.
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      // The adapter binds the entity through bind above and executes the insert; no row id is
      // returned.
      __insertionAdapterOfPreviewEntry.insert(previewEntry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @NonNull
  @Override
  public Single deleteByThreadId(long threadId) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // acquire hands out the shared compiled statement. The release in the finally block
        // returns it even when execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByThreadId.acquire();
        // Thread id is bound before the transaction. The result counts the removed previews of
        // that thread, 0 if it had none.
        _stmt.bindLong(1, threadId);
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteByThreadId.release(_stmt);
        }
      }
    });
  }

  @NonNull
  @Override
  public Single deleteById(String id) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        // A null id binds SQL NULL, and "pid = NULL" matches no row in SQL, so a null id deletes
        // nothing and yields 0.
        if (id == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, id);
        }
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
  public Single getIdsByThreadId(long threadId) {
    // Only the pid column is selected, which is why the loop reads column index 0.
    final String _sql = "SELECT pid FROM preview_entry WHERE tid = ?";
    // One bind argument, filled with the thread id just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, threadId);
    return RxRoom.createSingle(new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            // A row whose pid is NULL adds a null element to the list instead of being skipped.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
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
  public Single getByThreadId(long threadId) {
    // No ORDER BY, so SQL does not fix the order of the returned previews.
    final String _sql = "SELECT * FROM preview_entry WHERE tid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, threadId);
    return RxRoom.createSingle(new Callable<List<PreviewEntry>>() {
      @Override
      public List<PreviewEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indices are resolved by name once, before the loop. A column missing from the
          // result makes this throw, and the error reaches the subscriber.
          final int _cursorIndexOfPreviewId = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
          final int _cursorIndexOfThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "ttl");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "dsc");
          final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "dmn");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iur");
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "ipt");
          final int _cursorIndexOfImageHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "iht");
          final int _cursorIndexOfImageWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "iwd");
          final int _cursorIndexOfIsImageLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "lgo");
          final int _cursorIndexOfIsImageRectangle = CursorUtil.getColumnIndexOrThrow(_cursor, "rct");
          final int _cursorIndexOfLoadState = CursorUtil.getColumnIndexOrThrow(_cursor, "lst");
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "cdt");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "del");
          final List<PreviewEntry> _result = new ArrayList<PreviewEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PreviewEntry _item;
            // Built with the no-argument constructor, then filled field by field from the columns.
            _item = new PreviewEntry();
            if (_cursor.isNull(_cursorIndexOfPreviewId)) {
              _item.previewId = null;
            } else {
              _item.previewId = _cursor.getString(_cursorIndexOfPreviewId);
            }
            _item.threadId = _cursor.getLong(_cursorIndexOfThreadId);
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _item.url = null;
            } else {
              _item.url = _cursor.getString(_cursorIndexOfUrl);
            }
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _item.title = null;
            } else {
              _item.title = _cursor.getString(_cursorIndexOfTitle);
            }
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _item.description = null;
            } else {
              _item.description = _cursor.getString(_cursorIndexOfDescription);
            }
            if (_cursor.isNull(_cursorIndexOfDomain)) {
              _item.domain = null;
            } else {
              _item.domain = _cursor.getString(_cursorIndexOfDomain);
            }
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _item.imageUrl = null;
            } else {
              _item.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            }
            if (_cursor.isNull(_cursorIndexOfImagePath)) {
              _item.imagePath = null;
            } else {
              _item.imagePath = _cursor.getString(_cursorIndexOfImagePath);
            }
            // Image dimensions are read back as ints, matching the integer binding on insert.
            _item.imageHeight = _cursor.getInt(_cursorIndexOfImageHeight);
            _item.imageWidth = _cursor.getInt(_cursorIndexOfImageWidth);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsImageLogo);
            _item.isImageLogo = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsImageRectangle);
            _item.isImageRectangle = _tmp_1 != 0;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfLoadState);
            // The stored integer goes through the same converter to rebuild the load state.
            _item.loadState = loadStateConverter.toPreviewLoadState(_tmp_2);
            _item.createdDate = _cursor.getLong(_cursorIndexOfCreatedDate);
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDeleted);
            // Nonzero means deleted, mirroring the 1 or 0 written on insert.
            _item.deleted = _tmp_3 != 0;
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
        // The pooled query with its bound thread id is released only when this callable is
        // finalized, so re-subscribing reuses it.
        _statement.release();
      }
    });
  }
}
