/*
 * Keeps message-status and SIM authorization records in a local SQLite database through a lazily
 * created shared helper. The four tables are created together: Status holds per-id JSON text in
 * columns r and s plus a long in o, Awaiting_Status and Push_Status hold only ids, and Sim_Auth
 * holds per-ssNo authorization strings. saveStatus fills r and queues the id in Push_Status, which
 * getPushReceipts and getPushStatusTimes read and removePushStatus drains. insertAwaitingStatus
 * sets o and queues the id in Awaiting_Status, which getStatusNeedingRequest reads and mergeStatus
 * drains after writing s. Most methods catch and log exceptions, so callers get defaults such as
 * null, false or empty objects instead of errors.
 */
package app.core;

import app.messaging.AppServices;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.utils.Logger;

public class RcsDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Created by getInstance. It is volatile so that the double-checked lock there never hands
     * another thread a partly built object.
     */
    public static volatile RcsDatabaseHelper instance = null;

    /**
     * Raised for the whole of saveStatus and cleared in its finally block, so it also clears on
     * early return or error. It is a single flag, so with overlapping saveStatus calls the first
     * one to finish clears it.
     */
    private static volatile boolean insertInProgress = false;

    public static boolean isInsertInProgress() { return insertInProgress; }

    public RcsDatabaseHelper(Context context) {
        // The name and version are fixed. SQLiteOpenHelper calls onCreate when the file is new and
        // onUpgrade when the stored version is lower than RCS_DATABASE_VERSION.
        super(context, RCS_DATABASE_NAME, null, RcsDatabaseHelper.RCS_DATABASE_VERSION);
    }

    private static final String RCS_DATABASE_NAME = "rich_communication_db";

    /**
     * Raising this number makes onUpgrade run on the next open, which drops all four tables with
     * their rows.
     */
    private static final int RCS_DATABASE_VERSION = 1;

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each building a helper. Only the context
     * from the first call is used; contexts passed later are ignored.
     */
    public static RcsDatabaseHelper getInstance(Context context) {
        if (instance==null) {
            synchronized (RcsDatabaseHelper.class) {
                if (instance == null) {
                    instance = new RcsDatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows are keyed by id. Columns r and s hold JSON text that other methods here parse. o
        // defaults to 0 when an insert omits it, as the insert in saveStatus does.
        String CREATE_STATUS_TABLE = "CREATE TABLE Status(" +
                "id TEXT PRIMARY KEY NOT NULL, " +
                "s TEXT, " +
                "r TEXT, " +
                "o INTEGER DEFAULT 0)";

        db.execSQL(CREATE_STATUS_TABLE);

        // ph is NOT NULL, so insertSimAuth with a null simSerial fails. val starts at 0 and
        // updateSimAuth sets it to 1 when it stores auth.
        String CREATE_SIM_AUTH_TABLE = "CREATE TABLE Sim_Auth(" +
                "ssNo TEXT PRIMARY KEY NOT NULL, " +
                "ph TEXT NOT NULL, " +
                "vcd TEXT, " +
                "val INTEGER DEFAULT 0, " +
                "auth TEXT)";

        db.execSQL(CREATE_SIM_AUTH_TABLE);

        // Both queue tables hold only ids, and the primary key keeps each id at most once.
        String CREATE_AWAITING_STATUS_TABLE = "CREATE TABLE Awaiting_Status(" +
                "id TEXT PRIMARY KEY NOT NULL)";

        db.execSQL(CREATE_AWAITING_STATUS_TABLE);

        String CREATE_RECEIVED_MESSAGES_TABLE = "CREATE TABLE Push_Status(" +
                "id TEXT PRIMARY KEY NOT NULL)";

        db.execSQL(CREATE_RECEIVED_MESSAGES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No data survives an upgrade: all four tables are dropped before onCreate rebuilds them
        // empty. IF EXISTS lets this run even if a table is missing.
        String DROP_STATUS_TABLE = "DROP TABLE IF EXISTS Status";

        db.execSQL(DROP_STATUS_TABLE);

        String DROP_SIM_AUTH_TABLE = "DROP TABLE IF EXISTS Sim_Auth";

        db.execSQL(DROP_SIM_AUTH_TABLE);

        String DROP_AWAITING_STATUS_TABLE = "DROP TABLE IF EXISTS Awaiting_Status";

        db.execSQL(DROP_AWAITING_STATUS_TABLE);

        String DROP_RECEIVED_MESSAGES_TABLE = "DROP TABLE IF EXISTS Push_Status";

        db.execSQL(DROP_RECEIVED_MESSAGES_TABLE);

        onCreate(db);
    }

    //Create/Update status entry in database
    public void saveStatus(String id, long status, long statusTime, String path) {
        // Merges one value under key path into the r JSON of the Status row for id, creating the
        // row if needed, and makes sure id is queued in Push_Status. The existing r is read and
        // parsed first, so values stored under other paths are kept.
        Cursor cursor = null;
        try {
            insertInProgress = true;

            SQLiteDatabase db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", id);

            // statusTime is also saved as an app setting keyed by the message id. This happens
            // before any database check, so it stays even when the method returns early below.
            AppServices.getInstance().setLongSetting(id, statusTime);

            cursor = db.rawQuery("SELECT r FROM Status WHERE id = ?", new String[]{id});

            JsonObject receipt = new JsonObject();

            if (cursor != null && cursor.moveToFirst()) {
                String doc = cursor.getString(cursor.getColumnIndex("r"));
                JsonParser parser = new JsonParser();

                if (doc != null) {
                    JsonElement element = parser.parse(doc);
                    if (element != null && element.isJsonObject()) {
                        receipt = element.getAsJsonObject();
                        receipt.addProperty(path, status);
                        // The early return writes nothing, so the Status row and Push_Status stay
                        // as they were. The comparison uses status, not statusTime. Example:
                        // stored {"3":500} with status 400 returns here; status 600 goes on to the
                        // write.
                        if (receipt.has("3") && receipt.get("3").getAsLong() > status) {
                            return;
                        }

                    } else {
                        // An r that parses to something other than an object, such as an array, is
                        // dropped and replaced by a new object holding only this path. Text that
                        // is not valid JSON throws instead and is caught below.
                        receipt.addProperty(path, status);
                    }
                } else {
                    receipt.addProperty(path, status);
                }
            } else {
                receipt.addProperty(path, status);
            }

            // Only path "2" also stamps statusTime under "3", the value the early-return check
            // above compares against. Example: saveStatus(id, 7, 1000, "2") on a new id stores
            // {"2":7,"3":1000}.
            if ("2".equals(path)) {
                receipt.addProperty("3", statusTime);
            }

            // Each cursor is closed before the variable is reused; otherwise the earlier query's
            // cursor would stay open.
            if (cursor != null) {
                cursor.close();
            }
            // values holds only id. The insert runs only when the id is absent, so Push_Status
            // keeps one row per id.
            cursor = db.rawQuery("SELECT * FROM Push_Status WHERE id = ?", new String[]{id});

            if (cursor == null || !cursor.moveToFirst()) {
                db.insert("Push_Status", null, values);
                Logger.logInfo("DatabaseHelper", "inserted into from database %s " + values);
            }

            if (cursor != null) {
                cursor.close();
            }
            // Whether the Status row exists is checked again here, to choose between update and
            // insert for r.
            cursor = db.rawQuery("SELECT * FROM Status WHERE id = ?", new String[]{id});

            boolean exists = false;

            if (cursor != null && cursor.moveToFirst()) {
                exists = true;
            }

            if (cursor != null) {
                cursor.close();
                // Setting the variable to null stops the finally block from closing this cursor a
                // second time.
                cursor = null;
            }

            Logger.logInfo("DatabaseHelper", receipt.toString());

            String doc = receipt.toString();

            ContentValues cv = new ContentValues();
            cv.put("r", doc);

            // An update changes only r and leaves s and o alone. An insert sets only id and r, so
            // o gets its default of 0.
            if (exists) {
                db.update("Status", cv, "id = ?", new String[]{id});
            } else {
                cv.put("id", id);
                db.insert("Status", null, cv);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            insertInProgress = false;
        }
    }

    /**
     * Writes utc into column o of the Status row for id, creating the row if absent, and queues id
     * in Awaiting_Status for getStatusNeedingRequest.
     */
    public void insertAwaitingStatus(String id, long utc) {
        Logger.logInfo("DatabaseHelper", "Trying to insert message status in SQLite");
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getWritableDatabase();

            cursor = db.rawQuery( "SELECT id FROM Status WHERE id = ?", new String[]{ id });

            ContentValues values = new ContentValues();
            values.put("o", utc);

            if (cursor != null && cursor.moveToFirst()) {
                db.update("Status", values, "id = ?", new String[]{ id });
            } else {
                values.put("id", id);
                db.insert("Status", null, values);
            }

            ContentValues cv = new ContentValues();
            cv.put("id", id);

            // With CONFLICT_IGNORE, an id that is already queued makes the insert return -1
            // instead of throwing. The cast result is only compared with -1.
            int result = (int) db.insertWithOnConflict("Awaiting_Status", null, cv, SQLiteDatabase.CONFLICT_IGNORE);

            // On -1 the existing row is rewritten with the same id, so the table's contents do not
            // change.
            if (result == -1) {
                db.update("Awaiting_Status", cv, "id = ?", new String[]{ id });
            }

        } catch (Exception e) {
            Logger.logError("DatabaseHelper", e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Calls readStatus at most twice, pausing 50 ms after the first failure. If the second attempt
     * also throws, the error is logged and an empty JsonObject is returned, so this method never
     * returns null.
     */
    public JsonObject readStatusWithRetry(String id) {
        try {
            return readStatus(id);
        } catch (Exception e) {
            try {
                Thread.sleep(50);
            } catch(Exception e1) {

            }
        }

        try {
            return readStatus(id);
        } catch (Exception e) {
            Logger.logError("DatabaseHelper", e.getLocalizedMessage());
            e.printStackTrace();
        }

        return new JsonObject();
    }

    /**
     * Returns the parsed s document for id with an added "outgoing" property taken from o.
     * Example: s {"0":{"3":5}} and o 900 give {"0":{"3":5},"outgoing":900}. A null s gives
     * {"outgoing":o}, and a missing row gives {}. Errors from bad or non-object JSON reach the
     * caller, since this method only closes the cursor.
     */
    private JsonObject readStatus(String id) {
        JsonObject document = new JsonObject();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            cursor = db.rawQuery("SELECT o, s FROM Status WHERE id = ?", new String[]{id});

            if (cursor != null && cursor.moveToFirst()) {
                String jsonString = cursor.getString(cursor.getColumnIndex("s"));
                long outgoing = cursor.getLong(cursor.getColumnIndex("o"));

                if (jsonString != null) {
                    document = new JsonParser().parse(jsonString).getAsJsonObject();
                }
                document.addProperty("outgoing", outgoing);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return document;
    }

    /**
     * Builds {"r": {id: rObject, ...}} for the ids queued in Push_Status. It is null when the
     * queue is empty or none of its ids has a Status row. When rows exist but none holds an object
     * r, it is {"r":{}}. An error partway through returns whatever was collected before it.
     */
    public JsonObject getPushReceipts() {
        Cursor cursor1 = null;
        Cursor cursor2 = null;
        JsonObject receipts = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            cursor1 = db.rawQuery("SELECT * FROM Push_Status", null);

            List<String> pushIds = new ArrayList<>();

            if (cursor1 != null && cursor1.moveToFirst()) {
                while (!cursor1.isAfterLast()) {
                    String id = cursor1.getString(cursor1.getColumnIndex("id"));
                    pushIds.add(id);
                    cursor1.moveToNext();
                }
            }

            // The IN query is skipped for an empty list because buildPlaceholders throws when
            // asked for fewer than one placeholder.
            if (pushIds.size() > 0) {
                String[] ids = pushIds.toArray(new String[pushIds.size()]);
                // Each queued id is bound as its own argument, one ? per id, so ids never become
                // part of the SQL text.
                cursor2 = db.rawQuery("SELECT id, r FROM Status WHERE id IN (" + buildPlaceholders(ids.length) + ")", ids);
            }

            if (cursor2 != null && cursor2.moveToFirst()) {
                receipts = new JsonObject();

                while (!cursor2.isAfterLast()) {
                    String id = cursor2.getString(cursor2.getColumnIndex("id"));
                    String doc = cursor2.getString(cursor2.getColumnIndex("r"));

                    if (doc != null) {
                        JsonParser parser = new JsonParser();
                        JsonElement element = parser.parse(doc);

                        if (element != null && element.isJsonObject()) {
                            receipts.add(id, element);
                        }
                    }

                    cursor2.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor2 != null) {
                cursor2.close();
            }

            if (cursor1 != null) {
                cursor1.close();
            }
        }

        JsonObject result = null;

        if (receipts != null) {
            result = new JsonObject();
            result.add("r", receipts);
        }

        return result;
    }

    /**
     * Maps every id in Push_Status to the current time in milliseconds. The clock is read once per
     * id, so the values can differ slightly. The result is empty when the queue is empty.
     */
    public JsonObject getPushStatusTimes() {
        Cursor cursor1 = null;
        JsonObject result = new JsonObject();

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            cursor1 = db.rawQuery("SELECT * FROM Push_Status", null);

            if (cursor1 != null && cursor1.moveToFirst()) {
                while (!cursor1.isAfterLast()) {
                    // If the id column is missing, getColumnIndexOrThrow throws; the catch below
                    // logs it and result keeps the ids read so far.
                    String id = cursor1.getString(cursor1.getColumnIndexOrThrow("id"));
                    result.addProperty(id, System.currentTimeMillis());
                    cursor1.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
        }

        return result;
    }

    /**
     * Deletes the given ids from Push_Status in one statement. A null or empty array returns
     * before any placeholders are built. Ids that are not in the table simply match no row.
     */
    public void removePushStatus(String[] messageIds) {
        if (messageIds != null && messageIds.length > 0) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.delete(
                        "Push_Status",
                        "id IN (" + buildPlaceholders(messageIds.length) + ")",
                        messageIds);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns {"r": refer, "ref": request}. request maps each awaiting id that has a Status row to
     * its parsed s document. refer maps the ids chosen for a request to their latest "0" time.
     * When needRequest is still false in the finally block, the return there makes the method
     * return null.
     */
    public JsonObject getStatusNeedingRequest() {
        JsonObject request = null;
        JsonObject refer = new JsonObject();

        Cursor cursor1 = null;
        Cursor cursor2 = null;

        boolean needRequest = false;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            cursor1 = db.rawQuery("SELECT * FROM Awaiting_Status", null);

            List<String> awaitingIds = new ArrayList<>();

            if (cursor1 != null && cursor1.moveToFirst()) {
                while (!cursor1.isAfterLast()) {
                    String id = cursor1.getString(cursor1.getColumnIndex("id"));
                    awaitingIds.add(id);
                    cursor1.moveToNext();
                }
            }

            if (awaitingIds.size() > 0) {
                request = new JsonObject();

                String[] ids = awaitingIds.toArray(new String[awaitingIds.size()]);
                cursor2 = db.rawQuery("SELECT id, s, o FROM Status WHERE id IN (" + buildPlaceholders(ids.length) + ")", ids);

                if (cursor2 != null && cursor2.moveToFirst()) {
                    while (!cursor2.isAfterLast()) {
                        String id = cursor2.getString(cursor2.getColumnIndex("id"));
                        String doc = cursor2.getString(cursor2.getColumnIndex("s"));
                        long outgoing = cursor2.getLong(cursor2.getColumnIndex("o"));

                        boolean docRequest = false;
                        long recent = 0;

                        JsonObject stati;

                        JsonParser parser = new JsonParser();
                        JsonObject status = new JsonObject();

                        if (doc != null) {
                            status = parser.parse(doc).getAsJsonObject();
                        }

                        stati = status;

                        // A null or empty s sets needRequest but leaves docRequest false, so the
                        // id goes into request but not into refer.
                        if (stati == null || stati.keySet().size() <= 0) {
                            needRequest = true;
                        } else {
                            Iterator keyIterator = stati.keySet().iterator();

                            while (true) {
                                if (!keyIterator.hasNext()) {
                                    break;
                                }

                                String typeRequested = (String) keyIterator.next();
                                // Every top-level value in s must be a JSON object. A value of any
                                // other kind makes getAsJsonObject throw, and the outer catch logs
                                // it.
                                JsonObject s2 = stati.getAsJsonObject(typeRequested);

                                // recent starts at 0 and ends as the largest "0" across all
                                // entries. Example: s {"a":{"0":10},"b":{"0":25,"2":30}} gives
                                // recent 25.
                                if (s2.has("0")) {
                                    long sentTime = s2.get("0").getAsLong();
                                    if (sentTime > recent) {
                                        recent = sentTime;
                                    }
                                }

                                // An entry with no "2", or with "2" below o, flags the id for
                                // refer. In the example above with o 20, "a" has no "2", so refer
                                // gets id mapped to 25; "b" alone would not flag it.
                                if (!s2.has("2") || outgoing > s2.get("2").getAsLong()) {
                                    needRequest = true;
                                    docRequest = true;
                                }
                            }
                        }

                        request.add(id, stati);
                        if (docRequest) {
                            refer.addProperty(id, recent);
                        }

                        // The handled id is taken off awaitingIds. The list is not read again
                        // after this loop.
                        awaitingIds.remove(id);

                        cursor2.moveToNext();
                    }
                } else {
                    // When no awaiting id has a Status row, each one goes into refer with 0 as its
                    // time.
                    for (String id : awaitingIds) {
                        refer.addProperty(id, 0);
                    }
                }
            }

        } catch (Exception e) {
            Logger.logInfo("DatabaseHelper", "Error: " + e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            if (cursor2 != null) {
                cursor2.close();
            }

            if (cursor1 != null) {
                cursor1.close();
            }

            if (!needRequest) {
                Logger.logInfo("DatabaseHelper", "needRequest? " + needRequest);
                return null;
            }
        }

        JsonObject result = null;

        // refer is created at the start and never reassigned, so this branch runs whenever control
        // gets here. request is non-null here too, because needRequest can only become true after
        // request is created.
        if (refer != null) {
            result = new JsonObject();
            result.add("r", refer);
            result.add("ref", request);
        }

        return result;
    }

    /**
     * Writes incoming receipt documents into the s column and then trims Awaiting_Status. It
     * returns false for null or empty receipts, or as soon as an id's new s text equals the stored
     * one; ids after that one are not processed and no queue rows are deleted. Otherwise it
     * returns true. The loop has no catch, so parse or cast errors reach the caller.
     */
    public boolean mergeStatus(JsonObject receipts, JsonObject refer) {
        if (receipts == null || receipts.keySet().size() == 0) {
            return false;
        }

        // A null refer becomes empty, so every id takes the plain-receipt branch below.
        if (refer == null) {
            refer = new JsonObject();
        }

        SQLiteDatabase db = getWritableDatabase();

        JsonObject insert;
        List<String> affected = new ArrayList<>();

        for (String id : receipts.keySet()) {

            // The merge branch needs refer to map id to a non-empty object. If refer maps id to a
            // non-object value, the call throws out of the method.
            if (refer.has(id)
                    && refer.isJsonObject()
                    && refer.getAsJsonObject(id).keySet().size() > 0) {

                // insert is the caller's own refer entry, so the merge below changes the refer
                // object that was passed in.
                insert = refer.getAsJsonObject(id);
                JsonObject update = receipts.getAsJsonObject(id);

                for (String msgType : update.keySet()) {

                    // The lookup tries msgType in the refer entry first, then a key equal to id.
                    // If neither exists, this msgType's incoming times are skipped and the refer
                    // entry is written as it is.
                    JsonObject existingReceipt = insert.getAsJsonObject(msgType);

                    if (existingReceipt == null) {
                        existingReceipt = insert.getAsJsonObject(id);
                    }

                    JsonObject updateEntry = update.getAsJsonObject(msgType);

                    if (updateEntry == null) {
                        updateEntry = new JsonObject();
                    }

                    // For each status key the larger time wins. Example: existing {"2":10} merged
                    // with incoming {"2":15,"1":5} becomes {"2":15,"1":5}, while incoming {"2":8}
                    // leaves 10. Every value must read as a long.
                    if (existingReceipt != null) {

                        for (String statusKey : updateEntry.keySet()) {

                            long statusTime = updateEntry.get(statusKey).getAsLong();

                            if (existingReceipt.has(statusKey)) {
                                if (statusTime > existingReceipt.get(statusKey).getAsLong()) {
                                    existingReceipt.addProperty(statusKey, statusTime);
                                }
                            } else {
                                existingReceipt.addProperty(statusKey, statusTime);
                            }
                        }
                    }
                }

            } else {
                // Without a usable refer entry, the incoming object replaces s completely.
                insert = receipts.getAsJsonObject(id);
            }

            if (insert != null) {
                String data = insert.toString();
                // The stored s is compared as text, so the same data with keys in a different
                // order counts as a change.
                if (!hasStatusValue(db, id, data)) {
                    ContentValues cv = new ContentValues();
                    cv.put("s", data);

                    // Only ids that already have a Status row are updated and added to affected;
                    // no new rows are created here.
                    if (db.update("Status", cv, "id = ?", new String[]{id}) > 0) {
                        affected.add(id);
                    }
                } else {
                    return false;
                }
            }
        }

        //Remove Ids that do not need more outgoing status
        if (affected.size() > 0) {
            Cursor cursor = null;
            String[] IdArray = affected.toArray(new String[affected.size()]);
            String selectSql = "SELECT id, o FROM Status WHERE id IN (" + buildPlaceholders(affected.size()) + ")";

            try {
                cursor = db.rawQuery(selectSql, IdArray);

                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String id = cursor.getString(cursor.getColumnIndex("id"));
                        long sentTime = cursor.getLong(cursor.getColumnIndex("o"));

                        JsonObject msgReceipt = null;
                        JsonElement element = receipts.get(id);

                        if (element != null && element.isJsonObject()) {
                            msgReceipt = element.getAsJsonObject();

                            // An id stays queued if any of its incoming types has a "2" below the
                            // row's o. Example: with o 100, {"t":{"2":90}} keeps the id in
                            // Awaiting_Status, while {"t":{"2":120}} lets it be deleted.
                            boolean toRemove = false;

                            for (String key : msgReceipt.keySet()) {
                                JsonObject type = msgReceipt.getAsJsonObject(key);

                                if (type != null && type.has("2")) {
                                    long damSendTime = type.get("2").getAsLong();
                                    if (damSendTime < sentTime) {
                                        toRemove = true;
                                    }
                                }
                            }

                            if (toRemove) {
                                // Removing from affected here is allowed because the loop walks
                                // the cursor, not the list.
                                affected.remove(id);
                            }
                        }

                        cursor.moveToNext();
                    }
                }

            } catch (Exception e) {
                // When this query fails, the error is logged and the delete below still runs with
                // whatever affected holds at that point.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }

            // The array is built again because removals above may have shortened the list. If
            // every id was kept, no delete runs.
            if (affected.size() > 0) {
                IdArray = affected.toArray(new String[affected.size()]);
                db.delete(
                        "Awaiting_Status",
                        "id IN (" + buildPlaceholders(IdArray.length) + ")",
                        IdArray);
            }
        }

        return true;
    }

    /**
     * The app settings start empty in every run: this database stores none, and AppServices adds
     * the ones set while the app runs.
     */
    public JsonObject loadSettings() {
        return new JsonObject();
    }

    public void updateSentStatus(String id, long time) {
        // Raises "3" inside the "0" entry of s to time when time is larger, or creates "0" holding
        // only "3". Nothing happens when id has no Status row, and the row is rewritten even when
        // the value did not change.
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            cursor = db.rawQuery("SELECT s FROM Status WHERE id = ?", new String[]{id});

            if (cursor != null && cursor.moveToFirst()) {
                String jsonString = cursor.getString(cursor.getColumnIndex("s"));

                JsonParser parser = new JsonParser();
                JsonObject document = new JsonObject();

                if (jsonString != null) {
                    document = parser.parse(jsonString).getAsJsonObject();
                }

                if (document != null && document.has("0") && document.get("0").isJsonObject()) {
                    JsonObject Status = document.getAsJsonObject("0");

                    // An existing "0" object with no "3" makes get return null, so this line
                    // throws; the catch logs it and s stays unchanged. Example: {"0":{"3":50}}
                    // with time 80 becomes {"0":{"3":80}}.
                    if (Status.get("3").getAsLong() < time) {
                        Status.addProperty("3", time);
                    }

                } else {
                    JsonObject Status = new JsonObject();
                    Status.addProperty("3", time);
                    document.add("0", Status);
                }

                jsonString = document.toString();

                ContentValues cv = new ContentValues();
                cv.put("s", jsonString);
                db.update("Status", cv, "id = ?", new String[]{id});
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    public void updateDelivery2(String id, String pathId, long time) {
        // Same read, merge and write as updateSentStatus, but under key pathId with field "1".
        // Example: s {"p":{"1":5}} with pathId "p" and time 9 becomes {"p":{"1":9}}; with pathId
        // "q" it gains {"q":{"1":9}}.
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            cursor = db.rawQuery("SELECT s FROM Status WHERE id = ?", new String[]{id});

            if (cursor != null && cursor.moveToFirst()) {
                String jsonString = cursor.getString(cursor.getColumnIndex("s"));

                JsonParser parser = new JsonParser();
                JsonObject document = new JsonObject();

                if (jsonString != null) {
                    document = parser.parse(jsonString).getAsJsonObject();
                }

                if (document != null && document.has(pathId) && document.get(pathId).isJsonObject()) {
                    JsonObject path = document.getAsJsonObject(pathId);

                    // As in updateSentStatus, an existing pathId object with no "1" throws here,
                    // and the catch below leaves s unchanged.
                    if (path.get("1").getAsLong() < time) {
                        path.addProperty("1", time);
                    }

                } else {
                    JsonObject path = new JsonObject();
                    path.addProperty("1", time);
                    document.add(pathId, path);
                }

                jsonString = document.toString();
                Logger.logDebug("Read Receipts", "updateDelivery() doc: " + jsonString);

                ContentValues cv = new ContentValues();
                cv.put("s", jsonString);
                db.update("Status", cv, "id = ?", new String[]{id});
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private boolean hasStatusValue(SQLiteDatabase db, String id, String status) {
        // Returns true only when the row exists and its s equals status character for character. A
        // missing row, a null s or a null status gives false.
        Cursor cursor = db.query("Status", new String[]{"s"}, "id = ?", new String[]{id}, null, null, null);
        if (cursor != null && status != null) {
            boolean has = false;
            if (cursor.moveToFirst()) {
                if (cursor.getString(0) != null) {
                    has = cursor.getString(0).equals(status);
                }
            }
            cursor.close();
            return has;
        }
        return false;
    }

    /**
     * Inserts a new row with ssNo num and ph simSerial, leaving vcd and auth null and val 0.
     * SQLiteDatabase.insert reports failure as -1 instead of throwing, so a duplicate ssNo or a
     * null simSerial gives false.
     */
    public boolean insertSimAuth(String num, String simSerial) {
        try {
            SQLiteDatabase db = getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("ssNo", num);
            cv.put("ph", simSerial);

            long result = db.insert("Sim_Auth", null, cv);

            return (result > 0) ? true : false;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public String[] getSimAuth(String id) {
        // The cursor comes back through a one-element array because a lambda can only capture
        // effectively final locals. Returns {vcd, auth}; either one is null when the row is
        // missing, the column is null or the query fails.
        final Cursor[] cursor = {null};
        String vcd = null;
        String auth = null;

        try {
            Utils.pollUntil(() -> queryIntoCursor(cursor, "SELECT vcd, auth FROM Sim_Auth WHERE ssNo = ?", id), null, 500);

            if (cursor[0] != null && cursor[0].moveToFirst()) {
                vcd = cursor[0].getString(cursor[0].getColumnIndexOrThrow("vcd"));
                auth = cursor[0].getString(cursor[0].getColumnIndexOrThrow("auth"));
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor[0]!=null) {
                cursor[0].close();
            }
        }

        return new String[]{vcd, auth};
    }

    private Boolean queryIntoCursor(Cursor[] holder, String query, String id) {
        // On success, stores the new cursor in holder[0] and returns true. On any exception it
        // returns false and leaves holder[0] unchanged.
        try {
            holder[0] = getReadableDatabase().rawQuery(query, new String[]{id});
            return true;
        } catch (Exception x) {
            return false;
        }
    }


    public String getAuthByPhone(String serial) {
        // Returns the literal "no entries" when no row matches. It returns null when the row's
        // auth is null or the query throws. ph is not unique, so only the first matching row is
        // read.
        Cursor cursor = null;
        String auth = null;

        try {
            cursor = getReadableDatabase().rawQuery( "SELECT auth FROM Sim_Auth WHERE ph = ?", new String[]{ serial });

            if (cursor != null && cursor.moveToFirst()) {
                auth = cursor.getString(cursor.getColumnIndex("auth"));
            } else {
                auth = "no entries";
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return auth;
    }


    public String getAuthBySsNo(String id) {
        // Same lookup as getAuthByPhone but by the primary key ssNo, so at most one row can match.
        Cursor cursor = null;
        String auth = null;

        try {
            cursor = getReadableDatabase().rawQuery("SELECT auth FROM Sim_Auth WHERE ssNo = ?", new String[]{ id });

            if (cursor != null && cursor.moveToFirst()) {
                auth = cursor.getString(cursor.getColumnIndex("auth"));
            } else {
                auth = "no entries";
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return auth;
    }

    public boolean updateSimAuth(String id, String vcd, String auth) {
        // Only arguments that are non-empty strings are written, and storing auth also sets val to
        // 1. With both arguments null or empty, the values are empty and Android's update throws;
        // that is caught and gives false. Otherwise it returns true when a row with ssNo id was
        // changed.
        try {
            SQLiteDatabase db = getWritableDatabase();

            ContentValues cv = new ContentValues();

            if (vcd != null && !vcd.isEmpty()) {
                cv.put("vcd", vcd);
            }

            if (auth != null && !auth.isEmpty()) {
                cv.put("auth", auth);
                cv.put("val", 1);
            }

            int result = db.update("Sim_Auth", cv, "ssNo = ?", new String[]{id});

            return result > 0;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    String buildPlaceholders(int length) {
        // Returns length question marks joined by commas, for example 3 gives "?,?,?", in a
        // builder sized to exactly 2n-1 characters. A length below 1 throws, so every caller
        // checks for an empty list first.
        if (length < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(length * 2 - 1);
            sb.append("?");
            for (int i = 1; i < length; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }
}
