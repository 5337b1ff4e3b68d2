/*
 * Stand-in for Android's contacts store: the platform's Contacts provider behind the authority
 * "com.android.contacts", which Robolectric does not have. The phone numbers of the contacts live
 * in an in-memory SQLite table with the platform's column names, and it serves the calls the app
 * makes: phone rows (data/phones, with selection and sort order), phone rows whose name or number
 * holds a text (data/phones/filter/<text>), the contact that owns a number
 * (phone_lookup/<number>), the contacts (contacts) and a contact's vCard
 * (contacts/as_vcard/<lookup key>). An insert into data/phones adds a number (display_name,
 * data1) to the contact of that name. Register it for its authority:
 * Robolectric.setupContentProvider(ContactsStoreProvider.class, "com.android.contacts");
 */
package host.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class ContactsStoreProvider extends ContentProvider {

    private static final String SCHEMA = "CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER,"
            + " display_name TEXT, data1 TEXT, data2 INTEGER DEFAULT 2, data3 TEXT, data4 TEXT, lookup TEXT,"
            + " photo_uri TEXT, photo_thumb_uri TEXT, mimetype TEXT DEFAULT 'vnd.android.cursor.item/phone_v2')";
    // The columns of a number's lookup, as PhoneLookup names them
    private static final String LOOKUP = "(SELECT contact_id AS _id, contact_id, display_name, data1 AS number,"
            + " data2 AS type, data3 AS label, data4 AS normalized_number, lookup, photo_uri, photo_thumb_uri"
            + " FROM phones)";
    private static final String CONTACTS = "(SELECT contact_id AS _id, display_name, lookup, photo_uri,"
            + " photo_thumb_uri, 1 AS has_phone_number FROM phones GROUP BY contact_id)";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL(SCHEMA);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> seg = uri.getPathSegments();
        String first = seg.isEmpty() ? "" : seg.get(0);
        if ("phone_lookup".equals(first) && seg.size() > 1) {
            // the platform compares numbers loosely, as PhoneNumberUtils does
            try (Cursor all = db.query(LOOKUP, null, selection, selectionArgs, null, null, sortOrder)) {
                String[] columns = projection != null ? projection : all.getColumnNames();
                MatrixCursor found = new MatrixCursor(columns);
                while (all.moveToNext()) {
                    if (PhoneNumberUtils.compare(all.getString(all.getColumnIndex("number")), seg.get(1))) {
                        MatrixCursor.RowBuilder row = found.newRow();
                        for (String column : columns) {
                            row.add(all.getString(all.getColumnIndexOrThrow(column)));
                        }
                    }
                }
                return found;
            }
        }
        if ("contacts".equals(first)) {
            return db.query(CONTACTS, projection, selection, selectionArgs, null, null, sortOrder);
        }
        if (!"data".equals(first) || seg.size() < 2 || !"phones".equals(seg.get(1))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (seg.size() > 3 && "filter".equals(seg.get(2))) {
            String text = seg.get(3);
            String digits = PhoneNumberUtils.normalizeNumber(text);
            String where = digits.isEmpty() ? "display_name LIKE ?" : "display_name LIKE ? OR data4 LIKE ?";
            String[] args = digits.isEmpty() ? new String[]{"%" + text + "%"}
                    : new String[]{"%" + text + "%", "%" + digits + "%"};
            selection = DatabaseUtils.concatenateWhere(where, selection);
            selectionArgs = selectionArgs == null ? args : DatabaseUtils.appendSelectionArgs(args, selectionArgs);
        }
        return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** A number for the contact of display_name (a new contact when no contact has that name). */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String name = row.getAsString("display_name");
        long contactId;
        try (Cursor c = db.rawQuery("SELECT contact_id FROM phones WHERE display_name = ?", new String[]{name})) {
            contactId = c.moveToFirst() ? c.getLong(0)
                    : DatabaseUtils.longForQuery(db, "SELECT COALESCE(MAX(contact_id), 0) + 1 FROM phones", null);
        }
        row.put("contact_id", contactId);
        if (!row.containsKey("lookup")) {
            row.put("lookup", "lookup-" + contactId);
        }
        if (!row.containsKey("data4")) {
            row.put("data4", PhoneNumberUtils.normalizeNumber(row.getAsString("data1")));
        }
        long id = db.insert("phones", null, row);
        getContext().getContentResolver().notifyChange(Uri.parse("content://com.android.contacts"), null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    /** A contact's vCard (contacts/as_vcard/<lookup key>): its name and numbers. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> seg = uri.getPathSegments();
        if (seg.size() < 3 || !"as_vcard".equals(seg.get(1))) {
            throw new FileNotFoundException("No file for " + uri);
        }
        StringBuilder card = new StringBuilder();
        try (Cursor c = db.query("phones", new String[]{"display_name", "data1"}, "lookup = ?",
                new String[]{seg.get(2)}, null, null, null)) {
            while (c.moveToNext()) {
                if (card.length() == 0) {
                    card.append("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:").append(c.getString(0)).append("\r\n");
                }
                card.append("TEL:").append(c.getString(1)).append("\r\n");
            }
        }
        if (card.length() == 0) {
            throw new FileNotFoundException("No contact for " + uri);
        }
        card.append("END:VCARD\r\n");
        File file = new File(getContext().getCacheDir(), "as_vcard_" + seg.get(2) + ".vcf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(card.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPath() != null && uri.getPath().contains("as_vcard") ? "text/x-vcard" : null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
