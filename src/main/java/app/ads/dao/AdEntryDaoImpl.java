/*
 * Stores and reads ad entries in the ad_entries table of a Room database. Writes return deferred
 * Completables: insertEntry upserts a whole row inside a transaction, and removeEntry sets the
 * clicked column of one row found by id. Reads return Flowables that run a bound SELECT, map every
 * cursor row field by field into an AdEntry, and run again whenever ad_entries changes. The insert
 * binder and both read mappers share one column-to-field pairing, so a new column needs matching
 * changes in the INSERT text, the bind indices and each cursor mapper.
 */
package app.ads.dao;

import io.reactivex.Completable;
import io.reactivex.Flowable;

import android.database.Cursor;

import androidx.room.RxRoom;

import com.prirara.chat.sms.domain.entities.persistance.AdEntry;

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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Holds one insertion adapter and reusable shared statements, all built against the database given
 * to the constructor. Every Rx wrapper here defers its work until subscription, so calling a
 * method alone reads or writes nothing.
 */
@SuppressWarnings("unchecked")
public final class AdEntryDaoImpl implements AdEntryDao {
    /**
     * Used for transactions and queries, owns the adapters, and is the source of the table-change
     * notices that make the Flowables emit again.
     */
    private final RoomDatabase database;

    /**
     * Binds an AdEntry to the 19-placeholder upsert; it is built once and reused by every
     * insertEntry call.
     */
    private final EntityInsertionAdapter<AdEntry> insertAdapter;

    private final SharedSQLiteStatement deleteAllAdapter;

    /**
     * Reusable compiled UPDATE of the clicked column. Each use must acquire it, bind both
     * arguments and release it, so that later calls can reuse the compiled statement.
     */
    private final SharedSQLiteStatement updateClickedAdapter;

    /**
     * Builds the statement holders only; each createQuery supplies its SQL text when that holder
     * needs it.
     */
    public AdEntryDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<AdEntry>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE makes an entry whose key clashes with a stored row overwrite
                // that row instead of failing. The order of the column list fixes the bind indices
                // 1 to 19 used in bind below.
                return "INSERT OR REPLACE INTO `ad_entries` (`id`,`cat_id`,`source`,`image`,`icon`,`title`,`description`,`price`,`priceRange`,`rating`,`updateJson`,`discount`,`currency`,`link`,`action`,`created`,`expiry`,`extra`,`clicked`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Fills placeholders in column-list order. Each nullable string becomes SQL NULL when
            // absent, while discount, created and expiry are bound directly as integers with no
            // null case.
            @Override
            public void bind(SupportSQLiteStatement stmt, AdEntry value) {
                if (value.mId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.mId);
                }
                if (value.mCategoryId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.mCategoryId);
                }
                if (value.mSource == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.mSource);
                }
                if (value.mImage == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.mImage);
                }
                if (value.mIcon == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.mIcon);
                }
                if (value.mTitle == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.mTitle);
                }
                if (value.mDescription == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.mDescription);
                }
                if (value.mPrice == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.mPrice);
                }
                if (value.mPriceRange == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.mPriceRange);
                }
                if (value.mRating == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.mRating);
                }
                if (value.mUpdateJson == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.mUpdateJson);
                }
                stmt.bindLong(12, value.mDiscount);
                if (value.mCurrency == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.mCurrency);
                }
                if (value.mLink == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.mLink);
                }
                if (value.mCallToAction == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.mCallToAction);
                }
                stmt.bindLong(16, value.mCreatedTime);
                stmt.bindLong(17, value.mExpiryTime);
                if (value.mExtra == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.mExtra);
                }
                // SQLite has no boolean type, so clicked is stored as 1 for true and 0 for false;
                // the mappers read any non-zero value back as true.
                final int _tmp;
                _tmp = value.mClicked ? 1 : 0;
                stmt.bindLong(19, _tmp);
            }
        };
        this.deleteAllAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM ad_entries";
                return _query;
            }
        };
        this.updateClickedAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Argument 1 is the clicked value as 1 or 0 and argument 2 is the id; removeEntry
                // binds them in that order.
                final String _query = "UPDATE ad_entries SET clicked = ? WHERE id = ?";
                return _query;
            }
        };
    }

    /**
     * Nothing is written until the Completable is subscribed, and each new subscription inserts
     * again. The transaction commits only if insert returns; if it throws,
     * setTransactionSuccessful is skipped, endTransaction rolls the insert back and the
     * Completable signals the error.
     */
    @Override
    public Completable insertEntry(final AdEntry adEntry) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() {
                database.beginTransaction();
                try {
                    insertAdapter.insert(adEntry);
                    database.setTransactionSuccessful();
                    // The returned value is ignored; returning normally is what completes the
                    // Completable.
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    /**
     * Sets the clicked column to the given flag on the row whose id equals adId, leaving every
     * other column and row as it is; no row is removed. The work is deferred until subscription,
     * like insertEntry.
     */
    @Override
    public Completable removeEntry(final String adId, final boolean clicked) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() {
                // The shared statement is held by this call from here until the finally block
                // releases it, even if the update throws.
                final SupportSQLiteStatement _stmt = updateClickedAdapter.acquire();
                int _argIndex = 1;
                final int _tmp;
                _tmp = clicked ? 1 : 0;
                _stmt.bindLong(_argIndex, _tmp);
                _argIndex = 2;
                // A null adId binds SQL NULL, and id = NULL is never true in SQL, so the update
                // then changes no rows and still completes normally.
                if (adId == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, adId);
                }
                // Binding happens before the transaction starts; executeUpdateDelete runs inside
                // it, so the change commits only once setTransactionSuccessful is reached.
                database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    // The transaction ends before the statement is released, so the statement
                    // stays with this call until its change is committed or rolled back.
                    database.endTransaction();
                    updateClickedAdapter.release(_stmt);
                }
            }
        });
    }

    /**
     * Builds the IN list at call time because its length depends on keys, then returns a Flowable
     * of entries whose cat_id is among keys and whose expiry is strictly below the given value. A
     * null keys array throws NullPointerException at keys.length before any Flowable is built.
     */
    @Override
    public Flowable getEntriesByKeys(final String[] keys,
            final long expiry) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM ad_entries WHERE cat_id IN(");
        final int _inputSize = keys.length;
        // Example: keys = {"a", "b", "c"} yields SELECT * FROM ad_entries WHERE cat_id IN(?,?,?)
        // AND expiry < ? with 4 arguments, the keys at indices 1 to 3 and expiry at index 4.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") AND expiry < ");
        _stringBuilder.append("?");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 1 + _inputSize;
        // The query is taken from Room's shared pool with room for argCount arguments, and it is
        // released in finalize below, not when this method returns.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // A null key binds SQL NULL, which never equals any cat_id, so it matches nothing while
        // keeping the later indices aligned.
        for (String _item : keys) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        // Expiry always takes the last index, one past the keys; with an empty keys array no
        // placeholders are appended and expiry lands at index 1.
        _argIndex = 1 + _inputSize;
        _statement.bindLong(_argIndex, expiry);
        // Arguments are bound once, here, so every emission after a change to ad_entries reruns
        // the same query with the same keys and expiry threshold. The false argument means the
        // query is not run inside a transaction.
        return RxRoom.createFlowable(database, false, new String[] {"ad_entries"}, new Callable<List<AdEntry>>() {
            @Override
            public List<AdEntry> call() {
                // Each run opens a fresh cursor over the bound query and closes it in finally,
                // even if mapping throws.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Column positions are looked up once per run, before the loop; a missing
                    // column throws rather than reading from a wrong position.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "cat_id");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
                    final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
                    final int _cursorIndexOfPriceRange = CursorUtil.getColumnIndexOrThrow(_cursor, "priceRange");
                    final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    final int _cursorIndexOfUpdateJson = CursorUtil.getColumnIndexOrThrow(_cursor, "updateJson");
                    final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
                    final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
                    final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
                    final int _cursorIndexOfCallToAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
                    final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfExpiryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expiry");
                    final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
                    final int _cursorIndexOfClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "clicked");
                    // The list is sized to the row count up front; an empty result gives an empty
                    // list, never null.
                    final List<AdEntry> _result = new ArrayList<AdEntry>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final AdEntry _item_1;
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        // The id goes through the constructor and the other fields are assigned
                        // directly afterwards; a NULL id is passed in as null.
                        _item_1 = new AdEntry(_tmpId);
                        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                            _item_1.mCategoryId = null;
                        } else {
                            _item_1.mCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                        }
                        if (_cursor.isNull(_cursorIndexOfSource)) {
                            _item_1.mSource = null;
                        } else {
                            _item_1.mSource = _cursor.getString(_cursorIndexOfSource);
                        }
                        if (_cursor.isNull(_cursorIndexOfImage)) {
                            _item_1.mImage = null;
                        } else {
                            _item_1.mImage = _cursor.getString(_cursorIndexOfImage);
                        }
                        if (_cursor.isNull(_cursorIndexOfIcon)) {
                            _item_1.mIcon = null;
                        } else {
                            _item_1.mIcon = _cursor.getString(_cursorIndexOfIcon);
                        }
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _item_1.mTitle = null;
                        } else {
                            _item_1.mTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        if (_cursor.isNull(_cursorIndexOfDescription)) {
                            _item_1.mDescription = null;
                        } else {
                            _item_1.mDescription = _cursor.getString(_cursorIndexOfDescription);
                        }
                        if (_cursor.isNull(_cursorIndexOfPrice)) {
                            _item_1.mPrice = null;
                        } else {
                            _item_1.mPrice = _cursor.getString(_cursorIndexOfPrice);
                        }
                        if (_cursor.isNull(_cursorIndexOfPriceRange)) {
                            _item_1.mPriceRange = null;
                        } else {
                            _item_1.mPriceRange = _cursor.getString(_cursorIndexOfPriceRange);
                        }
                        if (_cursor.isNull(_cursorIndexOfRating)) {
                            _item_1.mRating = null;
                        } else {
                            _item_1.mRating = _cursor.getString(_cursorIndexOfRating);
                        }
                        if (_cursor.isNull(_cursorIndexOfUpdateJson)) {
                            _item_1.mUpdateJson = null;
                        } else {
                            _item_1.mUpdateJson = _cursor.getString(_cursorIndexOfUpdateJson);
                        }
                        // discount, created and expiry are read with no NULL check, unlike the
                        // string columns around them.
                        _item_1.mDiscount = _cursor.getInt(_cursorIndexOfDiscount);
                        if (_cursor.isNull(_cursorIndexOfCurrency)) {
                            _item_1.mCurrency = null;
                        } else {
                            _item_1.mCurrency = _cursor.getString(_cursorIndexOfCurrency);
                        }
                        if (_cursor.isNull(_cursorIndexOfLink)) {
                            _item_1.mLink = null;
                        } else {
                            _item_1.mLink = _cursor.getString(_cursorIndexOfLink);
                        }
                        if (_cursor.isNull(_cursorIndexOfCallToAction)) {
                            _item_1.mCallToAction = null;
                        } else {
                            _item_1.mCallToAction = _cursor.getString(_cursorIndexOfCallToAction);
                        }
                        _item_1.mCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
                        _item_1.mExpiryTime = _cursor.getLong(_cursorIndexOfExpiryTime);
                        if (_cursor.isNull(_cursorIndexOfExtra)) {
                            _item_1.mExtra = null;
                        } else {
                            _item_1.mExtra = _cursor.getString(_cursorIndexOfExtra);
                        }
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfClicked);
                        // Any non-zero stored value maps to true, matching the 1 or 0 written by
                        // the insert binder.
                        _item_1.mClicked = _tmp_1 != 0;
                        _result.add(_item_1);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The bound query must outlive every rerun of this callable, so it goes back to the
            // shared pool only when the garbage collector finalizes the callable, not after each
            // query.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns a Flowable of entries whose expiry is strictly after expiryTime and whose link is
     * present, newest created first. The single argument is fixed at call time, so later emissions
     * keep the same threshold.
     */
    @Override
    public Flowable getEntriesByExpiry(final long expiryTime) {
        // Example: with expiryTime = 1000, a row with expiry 1000 is left out and one with 1001 is
        // kept if its link is not NULL; rows with equal created values have no set order between
        // them.
        final String _sql = "SELECT * FROM ad_entries WHERE expiry > ? AND link IS NOT NULL ORDER BY created DESC";
        final int _argCount = 1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, expiryTime);
        return RxRoom.createFlowable(database, false, new String[] {"ad_entries"}, new Callable<List<AdEntry>>() {
            @Override
            public List<AdEntry> call() {
                // Mapping matches getEntriesByKeys field for field; a change to one mapper must be
                // copied to the other so both streams build identical AdEntry objects.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "cat_id");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
                    final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
                    final int _cursorIndexOfPriceRange = CursorUtil.getColumnIndexOrThrow(_cursor, "priceRange");
                    final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    final int _cursorIndexOfUpdateJson = CursorUtil.getColumnIndexOrThrow(_cursor, "updateJson");
                    final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
                    final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
                    final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
                    final int _cursorIndexOfCallToAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
                    final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfExpiryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expiry");
                    final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
                    final int _cursorIndexOfClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "clicked");
                    final List<AdEntry> _result = new ArrayList<AdEntry>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final AdEntry _item;
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        _item = new AdEntry(_tmpId);
                        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                            _item.mCategoryId = null;
                        } else {
                            _item.mCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                        }
                        if (_cursor.isNull(_cursorIndexOfSource)) {
                            _item.mSource = null;
                        } else {
                            _item.mSource = _cursor.getString(_cursorIndexOfSource);
                        }
                        if (_cursor.isNull(_cursorIndexOfImage)) {
                            _item.mImage = null;
                        } else {
                            _item.mImage = _cursor.getString(_cursorIndexOfImage);
                        }
                        if (_cursor.isNull(_cursorIndexOfIcon)) {
                            _item.mIcon = null;
                        } else {
                            _item.mIcon = _cursor.getString(_cursorIndexOfIcon);
                        }
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _item.mTitle = null;
                        } else {
                            _item.mTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        if (_cursor.isNull(_cursorIndexOfDescription)) {
                            _item.mDescription = null;
                        } else {
                            _item.mDescription = _cursor.getString(_cursorIndexOfDescription);
                        }
                        if (_cursor.isNull(_cursorIndexOfPrice)) {
                            _item.mPrice = null;
                        } else {
                            _item.mPrice = _cursor.getString(_cursorIndexOfPrice);
                        }
                        if (_cursor.isNull(_cursorIndexOfPriceRange)) {
                            _item.mPriceRange = null;
                        } else {
                            _item.mPriceRange = _cursor.getString(_cursorIndexOfPriceRange);
                        }
                        if (_cursor.isNull(_cursorIndexOfRating)) {
                            _item.mRating = null;
                        } else {
                            _item.mRating = _cursor.getString(_cursorIndexOfRating);
                        }
                        if (_cursor.isNull(_cursorIndexOfUpdateJson)) {
                            _item.mUpdateJson = null;
                        } else {
                            _item.mUpdateJson = _cursor.getString(_cursorIndexOfUpdateJson);
                        }
                        _item.mDiscount = _cursor.getInt(_cursorIndexOfDiscount);
                        if (_cursor.isNull(_cursorIndexOfCurrency)) {
                            _item.mCurrency = null;
                        } else {
                            _item.mCurrency = _cursor.getString(_cursorIndexOfCurrency);
                        }
                        if (_cursor.isNull(_cursorIndexOfLink)) {
                            _item.mLink = null;
                        } else {
                            _item.mLink = _cursor.getString(_cursorIndexOfLink);
                        }
                        if (_cursor.isNull(_cursorIndexOfCallToAction)) {
                            _item.mCallToAction = null;
                        } else {
                            _item.mCallToAction = _cursor.getString(_cursorIndexOfCallToAction);
                        }
                        _item.mCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
                        _item.mExpiryTime = _cursor.getLong(_cursorIndexOfExpiryTime);
                        if (_cursor.isNull(_cursorIndexOfExtra)) {
                            _item.mExtra = null;
                        } else {
                            _item.mExtra = _cursor.getString(_cursorIndexOfExtra);
                        }
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfClicked);
                        _item.mClicked = _tmp != 0;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Same pooling rule as the other read: the query is released only when this callable
            // is finalized.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns the shared immutable empty list from Collections, so adding to it throws
     * UnsupportedOperationException. It is static and touches no database state.
     */
    public static List noEntries() {
        return Collections.emptyList();
    }
}
