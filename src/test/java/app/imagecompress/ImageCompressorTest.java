/*
 * Checks that an image picked from the gallery and sent in a chat is stored as an MMS part that
 * fits the message size limit: a larger source must come out under the limit, and one that already
 * fits must come out byte for byte the same. setUp prepares the host app and opens a chat. photo
 * writes a noise PNG with a given side, and send attaches it, taps Send, then polls the MMS part
 * table for the stored image file.
 */
package app.imagecompress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.prirara.chat.sms.presentation.chat.mainactivity.ChatActivity;

import app.utils.ColorUtils;

import host.AppHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import model.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCompressorTest {

    private ChatActivity chat;

    @Before
    public void setUp() throws Exception {
        AppHost.startProviders();
        AppHost.smsStore(true);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        chat = AppHost.openChatFromList(1);
    }

    /** A photo of side pixels, noise so that PNG cannot pack it small. */
    private static File photo(int side) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        // Seeding with the side gives each size the same noise on every run, so file sizes are
        // repeatable.
        Random random = new Random(side);
        int[] pixels = new int[side * side];
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is forced opaque and RGB is random, which leaves PNG few repeats to compress,
            // so the 600-pixel photo stays large.
            pixels[i] = 0xff000000 | random.nextInt(0xffffff);
        }
        bitmap.setPixels(pixels, 0, side, 0, 0, side, side);
        File file = new File(AppHost.app().getCacheDir(), "photo" + side + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Picks the file in the gallery the composer opens, sends it, and returns the stored MMS image. */
    private File send(File picked) throws Exception {
        AppHost.attachFromGallery(chat, new MediaItem(1, picked.getPath(), Uri.fromFile(picked).toString(), 7, 1000, 1, 0));
        AppHost.withDescription(chat.getWindow().getDecorView(), "Send").performClick();
        // Polls up to 50 times, idling 200 ms each time (about 10 s in all), until a part with
        // content type image/png has a non-empty file.
        for (int i = 0; i < 50; i++) {
            AppHost.idle(200);
            try (Cursor part = AppHost.app().getContentResolver()
                    .query(Uri.parse("content://mms/part"), new String[]{"_data"}, "ct = 'image/png'", null, null)) {
                // The length check skips a part row whose file has not been written yet.
                if (part.moveToFirst() && new File(part.getString(0)).length() > 0) {
                    return new File(part.getString(0));
                }
            }
        }
        throw new AssertionError("no image part was stored");
    }

    @Test
    public void aPhotoOverTheMmsLimitIsSentScaledUnderIt() throws Exception {
        File picked = photo(600);
        float limit = ColorUtils.getMaxMessageSize(AppHost.app());
        // This precondition makes sure the 600-pixel photo really is over the limit, so the send
        // has to scale it.
        assertTrue(picked.length() > limit);

        File sent = send(picked);
        // The failure message carries both the sent size and the limit.
        assertTrue(sent.length() + " of " + limit, sent.length() < limit);
    }

    @Test
    public void aPhotoWithinTheLimitIsSentAsItIs() throws Exception {
        File picked = photo(100);
        // Comparing every byte shows the 100-pixel photo was stored without being re-encoded.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(send(picked).toPath()));
    }
}
