/*
 * Room-backed implementation of AdCategoryDao over the ad_categories table. The constructor
 * prepares an insert adapter that maps each AdCategory field to a positional parameter, plus a
 * shared delete statement. insertCategory wraps one insert in a transaction inside a lazily run
 * Completable. getActiveCategories binds an expiry cutoff once and returns a Flowable that
 * re-reads the matching rows whenever Room reports a change to ad_categories.
 */
package app.ads.dao;

import io.reactivex.Flowable;

import io.reactivex.Completable;

import android.database.Cursor;

import androidx.room.RxRoom;

import com.prirara.chat.sms.domain.entities.persistance.AdCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class AdCategoryDaoImpl implements AdCategoryDao {

    private final RoomDatabase database;

    /**
     * Reused for every insert; its SQL and binding logic are defined in the constructor below.
     */
    private final EntityInsertionAdapter insertionAdapter;

    /**
     * Prepared statement that empties ad_categories; SharedSQLiteStatement lets Room reuse one
     * compiled statement across calls.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    public AdCategoryDaoImpl(RoomDatabase roomDb) {
        this.database = roomDb;
        this.insertionAdapter = new EntityInsertionAdapter(roomDb) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE makes a row that hits a uniqueness conflict replace the stored
                // row instead of failing the insert.
                return "INSERT OR REPLACE INTO `ad_categories` (`id`,`intent`,`entities`,`created`,`expiry`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                bindCategory(statement, (AdCategory) entity);
            }

            // Parameter positions 1 to 5 must follow the column order written in createQuery; each
            // null field is bound explicitly as SQL NULL, and boxed times are unboxed only after
            // the null check.
            public void bindCategory(SupportSQLiteStatement statement, AdCategory category) {
                String mId = category.mId;
                if (mId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, mId);
                }
                String mIntent = category.mIntent;
                if (mIntent == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, mIntent);
                }
                String mEntities = category.mEntities;
                if (mEntities == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, mEntities);
                }
                Long mCreatedTime = category.mCreatedTime;
                if (mCreatedTime == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, mCreatedTime.longValue());
                }
                Long mExpiryTime = category.mExpiryTime;
                if (mExpiryTime == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, mExpiryTime.longValue());
                }
            }

        };
        this.deleteAllStatement = new SharedSQLiteStatement(roomDb) {
            @Override
            public String createQuery() {
                return "DELETE FROM ad_categories";
            }

        };
    }

    @Override
    public Completable insertCategory(final AdCategory category) {
        // Nothing touches the database until the Completable is subscribed, and each subscription
        // runs the insert again.
        return Completable.fromCallable(new Callable() {
            @Override
            public Void call() throws Exception {
                database.beginTransaction();
                try {
                    insertionAdapter.insert(category);
                    // Success is marked only after the insert returns, so an exception skips this
                    // line and endTransaction rolls the insert back; the exception then reaches
                    // subscribers as the Completable's error.
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    @Override
    public Flowable getActiveCategories(long expiryTime) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM ad_categories WHERE expiry > ?", 1);
        // The cutoff is bound here, once, so every re-emission reuses this expiryTime rather than
        // a fresh one; the comparison is strict, so with 1000 a row expiring at 1000 is dropped
        // and one at 1001 kept, and rows with NULL expiry never match.
        acquire.bindLong(1, expiryTime);
        // Room re-runs the callable and emits a fresh list each time ad_categories changes; the
        // false argument means the query does not run inside a transaction.
        return RxRoom.createFlowable(this.database, false, new String[]{"ad_categories"}, new Callable<List<AdCategory>>() {
            @Override
            public List<AdCategory> call() throws Exception {
                AdCategory ads;
                Cursor cursor = DBUtil.query(database, acquire, false, null);
                try {
                    // Column indexes are looked up by name on every run, so the mapping does not
                    // depend on the table's column order; a missing column throws.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "intent");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "entities");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "created");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "expiry");
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String string = cursor.isNull(columnIndexOrThrow) ? null : cursor.getString(columnIndexOrThrow);
                        String string2 = cursor.isNull(columnIndexOrThrow2) ? null : cursor.getString(columnIndexOrThrow2);
                        // Only id and intent go through the constructor; the other fields are
                        // assigned afterwards, and the isNull checks keep NULL columns as null
                        // instead of the 0 that getLong would give.
                        ads = new AdCategory(string, string2);
                        if (cursor.isNull(columnIndexOrThrow3)) {
                            ads.mEntities = null;
                        } else {
                            ads.mEntities = cursor.getString(columnIndexOrThrow3);
                        }
                        if (cursor.isNull(columnIndexOrThrow4)) {
                            ads.mCreatedTime = null;
                        } else {
                            ads.mCreatedTime = cursor.getLong(columnIndexOrThrow4);
                        }
                        if (cursor.isNull(columnIndexOrThrow5)) {
                            ads.mExpiryTime = null;
                        } else {
                            ads.mExpiryTime = cursor.getLong(columnIndexOrThrow5);
                        }
                        arrayList.add(ads);
                    }
                    return arrayList;
                } finally {
                    // Closing in finally releases the cursor even when a column lookup or row read
                    // throws.
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                acquire.release();
            }
        });
    }

    /**
     * Returns an immutable empty list; adding to it throws.
     */
    public static List emptyCategories() {
        return Collections.emptyList();
    }
}
