/*
 * Tests the camera flow between ChatActivity and MainActivity under Robolectric.
 * MediaStoreProvider is registered under the media store authority, so the capture intent's output
 * URI resolves to a file in the cache directory. The first test drives the chat's menu and dialog,
 * lets MainActivity launch the capture, and writes a JPEG into that URI. It then passes
 * MainActivity's result back to the chat and checks that the MMS part store holds the same bytes
 * after sending. The second test recreates MainActivity between launching the capture and
 * receiving the result, and checks that the result still names the original output path.
 */
package net.sourceforge.ralsario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ListView;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.chat.mainactivity.ChatActivity;
import com.stfalcon.chatkit.messages.MessageInput;

import host.AppHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The device's media store: the items the camera is given to write into, each a file. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Holds the MIME type of each insert in order. A row's id is its position plus one, so ids
         * run 1, 2, 3 within one provider instance.
         */
        private final List<String> types = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            types.add(values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
            // The first insert returns the given URI with /1 appended, which getType maps back to
            // index 0.
            return ContentUris.withAppendedId(uri, types.size());
        }

        @Override
        public String getType(Uri uri) {
            // An id that was never inserted, such as 0 or one past the list, throws
            // IndexOutOfBoundsException.
            return types.get((int) ContentUris.parseId(uri) - 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Each id maps to media<id> in the cache directory, so a write through
            // openOutputStream and a later read reach the same file. The mode string decides the
            // access, and "w" creates and truncates the file.
            File file = new File(getContext().getCacheDir(), "media" + ContentUris.parseId(uri));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // No rows are served; only insert, getType and openFile have behavior.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** From the chat the camera app takes a photo into the media store; the composer attaches it and sends it. */
    @Test
    public void aPhotoTakenFromTheChatIsAttachedAndSent() throws Exception {
        AppHost.startProviders();
        AppHost.smsStore(true);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        // Adds the read-external-storage permission on top of the host's grants.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers the provider under MediaStore.AUTHORITY, so media store URIs resolve to it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ChatActivity chat = AppHost.openChatFromList(1);

        // the chat's more menu: the item the code takes a photo for, then "Take photo"
        shadowOf(chat).clickMenuItem(R.id.action_more);
        ListView items = (ListView) shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Clicks each entry whose id equals this resource id; the loop goes on checking after
            // a match.
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == 2131361868) {
                items.performItemClick(null, i, 0);
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's action run before the activity it started is followed.
        AppHost.idle(500);

        // The cast fails unless the chat started MainActivity.
        MainActivity camera = (MainActivity) AppHost.follow(chat);
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The URI the camera app is asked to write to, created by an insert into the provider
        // above.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the device's camera app writes the photo where it was asked to
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // An 8 by 8 JPEG is enough for the byte comparison at the end.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        try (OutputStream out = camera.getContentResolver().openOutputStream(output)) {
            out.write(photo.toByteArray());
        }
        // RESULT_OK with an empty intent is the reply of a camera that wrote to EXTRA_OUTPUT;
        // MainActivity must finish on it.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertTrue(camera.isFinishing());

        // Delivers MainActivity's result code and data to the chat, matched by the intent that
        // started MainActivity.
        shadowOf(chat).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        AppHost.idle(1000);
        MessageInput input = chat.findViewById(R.id.input);
        assertEquals(1, input.getAttachments().size());
        // The attachment is row 1 under the external images URI, matching the provider's first
        // insert.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1).toString(),
                input.getAttachments().get(0).getContent());

        AppHost.withDescription(chat.getWindow().getDecorView(), "Send").performClick();
        // Waits until sentPhoto finds a non-empty JPEG part, with 10000 as the limit.
        assertTrue(AppHost.await(() -> sentPhoto() != null, 10000));
        // The stored part must hold exactly the bytes the camera wrote.
        assertArrayEquals(photo.toByteArray(), Files.readAllBytes(sentPhoto().toPath()));
    }

    /** The screen is recreated (a rotation) while the camera app runs: the photo taken is the one handed back. */
    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedIsHandedBack() throws Exception {
        AppHost.startProviders();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("photo_camera", true)).setup();
        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // recreate destroys and rebuilds the activity, so get() returns the new instance, and the
        // result goes to it.
        controller.recreate();
        MainActivity camera = controller.get();
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The result carries the capture's output path as a string extra under this key.
        assertEquals(output.getPath(), shadowOf(camera).getResultIntent()
                .getStringExtra("io.memfis19.annca.camera_video_file_path"));
    }

    /** The stored MMS photo part, or null. */
    private static File sentPhoto() {
        try (Cursor part = AppHost.app().getContentResolver()
                .query(Uri.parse("content://mms/part"), new String[]{"_data"}, "ct = 'image/jpeg'", null, null)) {
            // Returns null while there is no image/jpeg part or its file is still empty, so the
            // await above keeps waiting until the data is written.
            return part.moveToFirst() && new File(part.getString(0)).length() > 0 ? new File(part.getString(0)) : null;
        }
    }
}
