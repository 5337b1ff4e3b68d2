/*
 * Checks sending a picked video over MMS. A small clip must be stored byte for byte. A clip over
 * the size limit that the encoders cannot shrink must not be stored, and its message must be
 * reported through the event bus as failed. The shadow metadata retriever describes each random
 * file as a 1920x1080 clip at 16000000 bit/s, since the bytes are not a real video. setUp also
 * registers free space for the "file:" path before it opens the chat.
 */
package app.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.Telephony;

import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.presentation.chat.mainactivity.ChatActivity;

import app.utils.ColorUtils;

import host.AppHost;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import event.AppEvent;

import model.MediaItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class VideoCompressorTest {

    private ChatActivity chat;

    @Before
    public void setUp() throws Exception {
        AppHost.startProviders();
        AppHost.smsStore(true);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        // Free space for the picked file's "file:" path: a device's StatFs refuses that path and the
        // app measures its cache folder instead; Robolectric's answers "none" for any path not given.
        ShadowStatFs.registerStats("file:", 1 << 20, 1 << 19, 1 << 19);
        chat = AppHost.openChatFromList(1);
    }

    /** A full HD clip of this many bytes, as the device's media framework describes it. */
    private static File video(int bytes) throws Exception {
        byte[] data = new byte[bytes];
        // Seeding with the byte count gives each size the same content on every run.
        new Random(bytes).nextBytes(data);
        File file = new File(AppHost.app().getCacheDir(), "clip" + bytes + ".mp4");
        Files.write(file.toPath(), data);
        // Metadata is keyed by the file path, so lookups that use this same path return these
        // values.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, "16000000");
        return file;
    }

    /** Picks the video in the gallery the composer opens and sends it. */
    private void send(File picked) throws Exception {
        AppHost.attachFromGallery(chat, new MediaItem(1, picked.getPath(), Uri.fromFile(picked).toString(), 9, 1000, 3, 5000));
        AppHost.withDescription(chat.getWindow().getDecorView(), "Send").performClick();
    }

    /** The stored MMS video part, or null. */
    private static File sentVideo() {
        // Returns the first video/mp4 part once its file has bytes, and null otherwise; the tests
        // poll on this.
        try (Cursor part = AppHost.app().getContentResolver()
                .query(Uri.parse("content://mms/part"), new String[]{"_data"}, "ct = 'video/mp4'", null, null)) {
            return part.moveToFirst() && new File(part.getString(0)).length() > 0 ? new File(part.getString(0)) : null;
        }
    }

    @Test
    public void aVideoWithinTheMmsLimitIsSentAsItIs() throws Exception {
        File picked = video(20000);
        send(picked);
        // Polls for up to 10 s for the stored part, then compares it with the picked file byte for
        // byte.
        assertTrue(AppHost.await(() -> sentVideo() != null, 10000));
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(sentVideo().toPath()));
    }

    /** What the app tells the screens about messages (its event bus). */
    public static class Events {
        /**
         * The posting thread may add to this list while the test thread reads it.
         */
        final List<MessageModel> overLimit = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(AppEvent event) {
            // Other event types are ignored; only for this type is the payload cast to
            // MessageModel.
            if (event.getType() == AppEvent.AppEventType.MMS_LIMIT_EXCEEDED) {
                overLimit.add((MessageModel) event.getPayload());
            }
        }
    }

    @Test
    public void aVideoOverTheLimitThatTheEncodersCannotShrinkIsNotSentAndMarkedFailed() throws Exception {
        File picked = video(2000000);
        // This precondition makes sure the 2000000-byte clip really exceeds the limit.
        assertTrue(picked.length() > ColorUtils.getMaxMessageSize(AppHost.app()));
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            send(picked);
            // The 30 s wait leaves room for the encoders to try and give up before the event is
            // posted.
            assertTrue(AppHost.await(() -> !events.overLimit.isEmpty(), 30000));
        } finally {
            // Unregistering in finally keeps the default bus from holding this subscriber into
            // later tests.
            EventBus.getDefault().unregister(events);
        }
        // The reported message must have the failed type, and no video part may be stored.
        assertEquals(Telephony.Sms.MESSAGE_TYPE_FAILED, events.overLimit.get(0).getMessageType());
        assertNull(sentVideo());
    }
}
