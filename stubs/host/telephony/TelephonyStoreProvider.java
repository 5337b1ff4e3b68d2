/*
 * Stand-in for Android's SMS/MMS store: the platform's Telephony provider behind the authorities
 * "sms", "mms" and "mms-sms", which Robolectric does not have. The messages live in an in-memory
 * SQLite database laid out like the platform's (sms, pdu, part, addr, threads,
 * canonical_addresses), and it serves the calls the app makes: SMS rows by uri and by box, MMS
 * rows with their parts (media bytes in a file under the files dir, through openFile) and
 * addresses, thread ids made from recipients (content://mms-sms/threadID, as
 * Telephony.Threads.getOrCreateThreadId asks), the conversation list and a conversation's
 * messages (content://mms-sms/conversations), canonical addresses, search, thread deletion and
 * read flags. Each write brings the threads' count, date, snippet and read state up to date.
 * Register one instance for the three authorities:
 * Robolectric.setupContentProvider(TelephonyStoreProvider.class, "sms;mms;mms-sms");
 * seed(context, in) loads a seed file (src/test/resources/host/seed.json).
 */
package host.telephony;

import android.content.ContentResolver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TelephonyStoreProvider extends ContentProvider {

    private static final String[] SCHEMA = {
            "CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, date INTEGER,"
                    + " date_sent INTEGER DEFAULT 0, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
                    + " status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER, body TEXT,"
                    + " sub_id INTEGER DEFAULT -1, creator TEXT)",
            "CREATE TABLE pdu (_id INTEGER PRIMARY KEY, thread_id INTEGER, date INTEGER,"
                    + " date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0,"
                    + " seen INTEGER DEFAULT 0, m_id TEXT, sub TEXT, sub_cs INTEGER, ct_t TEXT, ct_l TEXT,"
                    + " m_type INTEGER, v INTEGER, m_size INTEGER, tr_id TEXT, ct_cls INTEGER, d_tm INTEGER,"
                    + " sub_id INTEGER DEFAULT -1, creator TEXT)",
            "CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, ct TEXT, chset INTEGER, cid TEXT,"
                    + " cl TEXT, _data TEXT, text TEXT)",
            "CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, address TEXT, type INTEGER,"
                    + " charset INTEGER)",
            "CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)",
            "CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
                    + " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT,"
                    + " snippet_cs INTEGER DEFAULT 0, read INTEGER DEFAULT 1, error INTEGER DEFAULT 0,"
                    + " has_attachment INTEGER DEFAULT 0)",
            // Both kinds of message in one list, as the conversation uris show them: MMS dates are
            // in seconds, normalized_date is in milliseconds for both.
            "CREATE VIEW messages AS SELECT _id, thread_id, address, body, date, date AS normalized_date,"
                    + " date_sent, type, read, seen, status, reply_path_present, sub_id,"
                    + " 'sms' AS transport_type, NULL AS ct_cls, NULL AS msg_box, NULL AS d_tm, NULL AS sub"
                    + " FROM sms UNION ALL SELECT _id, thread_id, NULL, NULL, date, date * 1000, date_sent,"
                    + " NULL, read, seen, NULL, NULL, sub_id, 'mms', ct_cls, msg_box, d_tm, sub FROM pdu"};
    private static final String REFRESH_THREADS = "UPDATE threads SET"
            + " message_count = (SELECT COUNT(*) FROM messages WHERE thread_id = threads._id),"
            + " date = COALESCE((SELECT MAX(normalized_date) FROM messages WHERE thread_id = threads._id), date),"
            + " snippet = (SELECT COALESCE(body, sub) FROM messages WHERE thread_id = threads._id"
            + " ORDER BY normalized_date DESC LIMIT 1),"
            + " read = NOT EXISTS (SELECT 1 FROM messages WHERE thread_id = threads._id AND read = 0),"
            + " error = EXISTS (SELECT 1 FROM messages WHERE thread_id = threads._id AND COALESCE(type, msg_box) = 5),"
            + " has_attachment = EXISTS (SELECT 1 FROM pdu JOIN part ON mid = pdu._id"
            + " WHERE thread_id = threads._id AND ct NOT IN ('text/plain', 'application/smil'))";
    private static final String SEARCH = "SELECT _id, thread_id, address, body, date, date_sent FROM sms"
            + " WHERE body LIKE ?1 UNION ALL SELECT pdu._id, thread_id, (SELECT address FROM addr"
            + " WHERE msg_id = pdu._id AND address <> 'insert-address-token'), text, date * 1000,"
            + " date_sent * 1000 FROM pdu JOIN part ON mid = pdu._id WHERE ct = 'text/plain' AND text LIKE ?1"
            + " ORDER BY date DESC";
    // Box names in the uri path; the index is the box number (type for SMS, msg_box for MMS)
    private static final List<String> SMS_BOXES =
            Arrays.asList("", "inbox", "sent", "draft", "outbox", "failed", "queued");
    private static final List<String> MMS_BOXES = Arrays.asList("", "inbox", "sent", "drafts", "outbox");

    private SQLiteDatabase db;

    /** The table an sms or mms uri names, with its row filter. */
    private static final class Target {
        String table;
        String where;
        final List<String> args = new ArrayList<>();
        int box;
        String messageId;

        void filter(String column, String value) {
            where = DatabaseUtils.concatenateWhere(where, column + " = ?");
            args.add(value);
        }

        String[] args(String[] more) {
            return join(args, more);
        }
    }

    private static String[] join(List<String> args, String[] more) {
        List<String> all = new ArrayList<>(args);
        if (more != null) {
            all.addAll(Arrays.asList(more));
        }
        return all.toArray(new String[0]);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String statement : SCHEMA) {
            db.execSQL(statement);
        }
        return true;
    }

    private static Target target(Uri uri) {
        List<String> seg = uri.getPathSegments();
        String first = seg.isEmpty() ? "" : seg.get(0);
        String second = seg.size() > 1 ? seg.get(1) : null;
        Target t = new Target();
        boolean sms = "sms".equals(uri.getAuthority());
        if (!sms && !"mms".equals(uri.getAuthority())) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (!sms && ("part".equals(first) || "part".equals(second) || "addr".equals(second))) {
            // mms/part[/<part id>], mms/<id>/part, mms/<id>/addr
            t.table = "addr".equals(second) ? "addr" : "part";
            if (!"part".equals(first)) {
                t.messageId = first;
                t.filter("addr".equals(t.table) ? "msg_id" : "mid", first);
            } else if (second != null) {
                t.filter("_id", second);
            }
            return t;
        }
        t.table = sms ? "sms" : "pdu";
        t.box = (sms ? SMS_BOXES : MMS_BOXES).indexOf(first);
        if (t.box > 0) {
            t.filter(sms ? "type" : "msg_box", String.valueOf(t.box));
        }
        String id = t.box > 0 ? second : seg.isEmpty() ? null : first;
        if (id != null && !TextUtils.isDigitsOnly(id)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (id != null) {
            t.filter("_id", id);
        }
        return t;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"mms-sms".equals(uri.getAuthority())) {
            Target t = target(uri);
            return db.query(t.table, projection, DatabaseUtils.concatenateWhere(t.where, selection),
                    t.args(selectionArgs), null, null, sortOrder);
        }
        List<String> seg = uri.getPathSegments();
        String first = seg.isEmpty() ? "" : seg.get(0);
        String table;
        String where = null;
        List<String> args = new ArrayList<>();
        switch (first) {
            case "threadID":
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
                cursor.addRow(new Object[]{threadId(uri.getQueryParameters("recipient"))});
                return cursor;
            case "search":
                return db.rawQuery(SEARCH, new String[]{"%" + uri.getQueryParameter("pattern") + "%"});
            case "canonical-addresses":
            case "canonical-address":
                table = "canonical_addresses";
                if (seg.size() > 1) {
                    where = "_id = ?";
                    args.add(seg.get(1));
                }
                break;
            case "conversations":
                if (seg.size() > 1) {
                    // one conversation's messages
                    table = "messages";
                    where = "thread_id = ?";
                    args.add(seg.get(1));
                } else if ("true".equals(uri.getQueryParameter("simple"))) {
                    table = "threads";
                } else {
                    // each conversation's newest message
                    table = "(SELECT *, MAX(normalized_date) FROM messages GROUP BY thread_id)";
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return db.query(table, projection, DatabaseUtils.concatenateWhere(where, selection),
                join(args, selectionArgs), null, null, sortOrder);
    }

    /** The thread of exactly these recipients, created with their canonical addresses if new. */
    private synchronized long threadId(List<String> recipients) {
        Set<Long> ids = new TreeSet<>();
        for (String recipient : recipients) {
            ids.add(canonicalId(recipient));
        }
        String recipientIds = TextUtils.join(" ", ids);
        try (Cursor c = db.rawQuery("SELECT _id FROM threads WHERE recipient_ids = ?", new String[]{recipientIds})) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("recipient_ids", recipientIds);
        values.put("date", System.currentTimeMillis());
        return db.insert("threads", null, values);
    }

    private long canonicalId(String address) {
        try (Cursor c = db.rawQuery("SELECT _id, address FROM canonical_addresses", null)) {
            while (c.moveToNext()) {
                String known = c.getString(1);
                if (known.equalsIgnoreCase(address)
                        || (!address.contains("@") && PhoneNumberUtils.compare(known, address))) {
                    return c.getLong(0);
                }
            }
        }
        ContentValues values = new ContentValues();
        values.put("address", address);
        return db.insert("canonical_addresses", null, values);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues initial) {
        Target t = target(uri);
        ContentValues values = new ContentValues(initial);
        boolean sms = "sms".equals(t.table);
        if (sms || "pdu".equals(t.table)) {
            String boxColumn = sms ? "type" : "msg_box";
            if (t.box > 0) {
                values.put(boxColumn, t.box);
            }
            Integer box = values.getAsInteger(boxColumn);
            if (!values.containsKey("date")) {
                values.put("date", sms ? System.currentTimeMillis() : System.currentTimeMillis() / 1000L);
            }
            if (!values.containsKey("read")) {
                values.put("read", box != null && box == 1 ? 0 : 1);
            }
            if (!values.containsKey("seen")) {
                values.put("seen", values.getAsInteger("read"));
            }
            // Here creator is always the provider's own package, while the platform provider
            // records the package of the app that made the insert.
            values.put("creator", getContext().getPackageName());
            if (sms && values.getAsLong("thread_id") == null && values.getAsString("address") != null) {
                values.put("thread_id", threadId(Arrays.asList(values.getAsString("address"))));
            }
        } else if (t.messageId != null) {
            values.put("part".equals(t.table) ? "mid" : "msg_id", t.messageId);
        }
        String ct = values.getAsString("ct");
        long id;
        // one transaction: a reader never sees a media part without its file's path
        db.beginTransaction();
        try {
            id = db.insert(t.table, null, values);
            if (id >= 0 && "part".equals(t.table) && !"text/plain".equals(ct) && !"application/smil".equals(ct)) {
                // media bytes go to a file of their own, written and read through openFile
                ContentValues data = new ContentValues();
                data.put("_data", new File(getContext().getFilesDir(), "parts/PART_" + id).getPath());
                db.update("part", data, "_id = ?", new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (id < 0) {
            return null;
        }
        changed();
        switch (t.table) {
            case "sms":
                return ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, id);
            case "pdu":
                return ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, id);
            case "part":
                return ContentUris.withAppendedId(Uri.parse("content://mms/part"), id);
            default:
                Uri addresses = Uri.parse("content://mms/" + values.getAsString("msg_id") + "/addr");
                return ContentUris.withAppendedId(addresses, id);
        }
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri);
        int count = db.update(t.table, values, DatabaseUtils.concatenateWhere(t.where, selection),
                t.args(selectionArgs));
        if (count > 0) {
            changed();
        }
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Set<Long> threads = new HashSet<>();
        int count;
        if ("mms-sms".equals(uri.getAuthority())) {
            // conversations[/<thread id>]: the messages of the thread(s), then the thread itself
            List<String> seg = uri.getPathSegments();
            if (seg.isEmpty() || !"conversations".equals(seg.get(0))) {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            String where = selection;
            String[] args = selectionArgs;
            if (seg.size() > 1) {
                threads.add(Long.parseLong(seg.get(1)));
                where = DatabaseUtils.concatenateWhere("thread_id = ?", selection);
                args = join(Arrays.asList(seg.get(1)), selectionArgs);
            }
            count = deleteRows("sms", where, args, threads) + deleteRows("pdu", where, args, threads);
        } else {
            Target t = target(uri);
            count = deleteRows(t.table, DatabaseUtils.concatenateWhere(t.where, selection), t.args(selectionArgs),
                    threads);
        }
        // a thread left without messages goes with them
        for (long thread : threads) {
            db.delete("threads", "_id = ? AND NOT EXISTS (SELECT 1 FROM messages"
                    + " WHERE thread_id = threads._id)", new String[]{String.valueOf(thread)});
        }
        changed();
        return count;
    }

    /** Deletes the rows, an MMS with its parts and addresses, a part with its file. */
    private int deleteRows(String table, String where, String[] args, Set<Long> threads) {
        boolean message = "sms".equals(table) || "pdu".equals(table);
        String[] columns = message ? new String[]{"_id", "thread_id"} : new String[]{"_id", "_data"};
        if (!"addr".equals(table)) {
            try (Cursor c = db.query(table, columns, where, args, null, null, null)) {
                while (c.moveToNext()) {
                    String[] id = {c.getString(0)};
                    if (message) {
                        threads.add(c.getLong(1));
                    } else if (c.getString(1) != null) {
                        new File(c.getString(1)).delete();
                    }
                    if ("pdu".equals(table)) {
                        deleteRows("part", "mid = ?", id, threads);
                        db.delete("addr", "msg_id = ?", id);
                    }
                }
            }
        }
        return db.delete(table, where, args);
    }

    private void changed() {
        db.execSQL(REFRESH_THREADS);
        ContentResolver resolver = getContext().getContentResolver();
        for (String authority : new String[]{"sms", "mms", "mms-sms"}) {
            resolver.notifyChange(Uri.parse("content://" + authority), null);
        }
    }

    /** A part's media file (content://mms/part/<id>). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Target t = target(uri);
        String path = null;
        if ("part".equals(t.table)) {
            try (Cursor c = db.query("part", new String[]{"_data"}, t.where, t.args(null), null, null, null)) {
                path = c.moveToFirst() ? c.getString(0) : null;
            }
        }
        if (path == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** A part's content type; other rows have none here. */
    @Override
    public String getType(Uri uri) {
        Target t = target(uri);
        if (!"part".equals(t.table) || t.where == null) {
            // Only an mms part named by its id gets a type here; the platform provider also gives
            // sms and mms uris their own cursor MIME types, which this stub returns as null.
            return null;
        }
        try (Cursor c = db.query("part", new String[]{"ct"}, t.where, t.args(null), null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Loads a seed file through the resolver: a JSON array of conversations, each
     * {"recipients": [...], "messages": [...]}. A message holds sms columns (type, body, date,
     * read ...), or mms columns (msg_box, date in seconds ...) and "text" for its text part.
     */
    public static void seed(Context context, InputStream in) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        reader.beginArray();
        while (reader.hasNext()) {
            Set<String> recipients = new LinkedHashSet<>();
            List<ContentValues> messages = new ArrayList<>();
            reader.beginObject();
            while (reader.hasNext()) {
                boolean isRecipients = reader.nextName().equals("recipients");
                reader.beginArray();
                while (reader.hasNext()) {
                    if (isRecipients) {
                        recipients.add(reader.nextString());
                    } else {
                        messages.add(readValues(reader));
                    }
                }
                reader.endArray();
            }
            reader.endObject();
            long threadId = Telephony.Threads.getOrCreateThreadId(context, recipients);
            String first = recipients.iterator().next();
            for (ContentValues message : messages) {
                message.put("thread_id", threadId);
                if (!message.containsKey("msg_box")) {
                    message.put("address", first);
                    resolver.insert(Telephony.Sms.CONTENT_URI, message);
                    continue;
                }
                ContentValues part = new ContentValues();
                part.put("ct", "text/plain");
                part.put("chset", 106);
                part.put("text", message.getAsString("text"));
                message.remove("text");
                Uri mms = resolver.insert(Telephony.Mms.CONTENT_URI, message);
                resolver.insert(Uri.withAppendedPath(mms, "part"), part);
                boolean inbound = message.getAsInteger("msg_box") == Telephony.Mms.MESSAGE_BOX_INBOX;
                if (!inbound) {
                    insertAddress(resolver, mms, "insert-address-token", 137);
                }
                for (String recipient : recipients) {
                    insertAddress(resolver, mms, recipient, inbound && recipient.equals(first) ? 137 : 151);
                }
            }
        }
        reader.endArray();
    }

    private static ContentValues readValues(JsonReader reader) throws IOException {
        ContentValues values = new ContentValues();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.STRING) {
                values.put(name, reader.nextString());
            } else {
                values.put(name, reader.nextLong());
            }
        }
        reader.endObject();
        return values;
    }

    private static void insertAddress(ContentResolver resolver, Uri mms, String address, int type) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("type", type);
        values.put("charset", 106);
        resolver.insert(Uri.withAppendedPath(mms, "addr"), values);
    }
}
