/*
 * Looks up one spam filter by its hash and maps the row onto a SpamFilter, or yields nothing when
 * no row matches; the bound query is reused until the callable is collected.
 */
package app.dao.mixeddb;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.prirara.chat.sms.domain.entities.persistance.mixeddb.SpamFilter;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Maybe;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/**
 * Reads the spam_filter table: id is the row id, ha the hash (mHash) and t_id mThreadId.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SpamFilterDaoImpl implements SpamFilterDao {
  private final RoomDatabase __db;

  public SpamFilterDaoImpl(RoomDatabase __db) {
    this.__db = __db;
  }

  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @NonNull
  @Override
  public Maybe<SpamFilter> getByHash(final String hash) {
    // LIMIT 1 returns a single row even when the same hash is stored more than once.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM spam_filter WHERE ha = ? LIMIT 1", 1);
    // A null hash binds SQL NULL, and ha = NULL matches no row, so the Maybe then completes empty.
    if (hash == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, hash);
    }
    // A null result completes the Maybe empty.
    return Maybe.fromCallable(new Callable<SpamFilter>() {
      @Override
      public SpamFilter call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are resolved before the empty check, so a missing column fails the read even
          // when no row matches.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMHash = CursorUtil.getColumnIndexOrThrow(_cursor, "ha");
          final int _cursorIndexOfMThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "t_id");
          if (!_cursor.moveToFirst()) {
            return null;
          }
          // The constructor takes only the hash and the thread id, so the row id is set on the
          // field afterwards.
          final SpamFilter _item = new SpamFilter(
              _cursor.isNull(_cursorIndexOfMHash) ? null : _cursor.getString(_cursorIndexOfMHash),
              _cursor.getLong(_cursorIndexOfMThreadId));
          _item.id = _cursor.getLong(_cursorIndexOfId);
          return _item;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the callable is collected, so repeated subscriptions can rerun the
        // bound query.
        _statement.release();
      }
    });
  }
}
