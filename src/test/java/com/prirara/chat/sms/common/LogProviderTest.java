/*
 * Checks the log content provider through its manifest authority. It returns the log string stored
 * in shared preferences as one row holding 1 and that string, whatever the query parameters or
 * selection. It reports a directory MIME type for the logs path and null for another path.
 */
package com.prirara.chat.sms.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogProviderTest {

    @Test
    public void queryThroughTheManifestAuthorityReturnsTheStoredLogAsOneRow() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes the value at once, so it is stored before the provider is queried.
        context.getSharedPreferences("biggerpanSharedPreferences", Context.MODE_PRIVATE)
                .edit().putString("logsKey", "[\"sent\"]").commit();
        ContentResolver resolver = context.getContentResolver();
        // The extra query parameter here, and the selection passed below, must not change the
        // single row returned.
        Uri uri = Uri.parse("content://com.prirara.chat.sms.LogsProvider/logs?ignored=1");

        try (Cursor cursor = resolver.query(uri, null, "anything", null, null)) {
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getInt(0));
            assertEquals("[\"sent\"]", cursor.getString(1));
        }
        assertEquals("vnd.android.cursor.dir/vnd.ullibox.logs", resolver.getType(uri));
        // A path other than logs has no type.
        assertEquals(null, resolver.getType(Uri.parse("content://com.prirara.chat.sms.LogsProvider/other")));
    }
}
