/*
 * Checks the full-screen media viewer that opens from the chat's attachment sheet. open uses
 * AttachmentPreviewDialogTest's helpers to open a chat that holds a stored media part, taps the
 * sheet's child at index 1, and finds the viewer by its "ImageViewer" tag. part keeps the media
 * URI so tests can compare it with the share intent or the video source. The tests cover showing
 * and sharing a photo, dismissing only on a long downward drag, and starting video playback on a
 * tap.
 */
package app.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.halilibo.bvpkotlin.BetterVideoPlayer;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.chat.mainactivity.ChatActivity;

import app.attachments.AttachmentPreviewDialogTest;

import host.AppHost;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MediaViewerFragmentTest {

    private Uri part;
    private ChatActivity chat;
    private MediaViewerFragment viewer;

    /** The viewer as the chat's attachment sheet opens it: a tap on the thread's photo or video. */
    private void open(Uri media) throws Exception {
        part = media;
        chat = AttachmentPreviewDialogTest.openChat();
        AttachmentPreviewDialogTest.openSheet(chat).getChildAt(1).performClick();
        AppHost.idle(1000);
        // The lookup returns null if no fragment with that tag was added, and the tests would then
        // fail on their first use of viewer.
        viewer = (MediaViewerFragment) chat.getSupportFragmentManager().findFragmentByTag("ImageViewer");
    }

    @Test
    public void showsThePhotoFullScreenAndSharesIt() throws Exception {
        open(AttachmentPreviewDialogTest.addPhoto());
        assertTrue(viewer.getDialog().isShowing());
        ViewPager2 pager = viewer.getView().findViewById(R.id.viewer_pager);
        assertEquals(1, pager.getAdapter().getItemCount());
        // The pager's child 0 is its RecyclerView; that view's first item holds the ImageView as
        // its own child 0.
        ImageView photo = (ImageView) ((ViewGroup) ((RecyclerView) pager.getChildAt(0)).getChildAt(0)).getChildAt(0);
        // The photo loads asynchronously, so the test waits up to 3 s for a drawable.
        assertTrue(AppHost.await(() -> photo.getDrawable() != null, 3000));

        viewer.getView().findViewById(R.id.share_button).performClick();
        // Share starts a chooser, and the ACTION_SEND intent itself travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(chat).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(part, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Drags the viewer down by dy pixels and lets go. */
    private void drag(float dy) {
        View layout = viewer.getView().findViewById(R.id.swipeable_layout);
        long down = SystemClock.uptimeMillis();
        // A down at (100,100), a move to y=140, a move to y=100+dy, then an up at that point;
        // every event uses the same down time, so they form one gesture.
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 100, 140, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 100, 100 + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
        // Runs 500 ms of main looper work, so any settle or dismiss step posted after the release
        // can complete.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aLongSwipeDismissesItAndAShortOneDoesNot() throws Exception {
        open(AttachmentPreviewDialogTest.addPhoto());
        // A positive height is required for the drag fractions below to mean anything.
        int height = viewer.getView().findViewById(R.id.viewer_pager).getHeight();
        assertTrue(height > 0);
        // A tenth of the height (for example 192 px on a 1920 px pager) must leave the viewer
        // open, while half of it must dismiss the viewer.
        drag(height / 10f);
        assertNotNull(chat.getSupportFragmentManager().findFragmentByTag("ImageViewer"));

        drag(height / 2f);
        assertNull(chat.getSupportFragmentManager().findFragmentByTag("ImageViewer"));
    }

    @Test
    public void aTapOnAVideoPlaysItInTheViewer() throws Exception {
        open(AttachmentPreviewDialogTest.addMedia("video/mp4", "clip.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}));
        BetterVideoPlayer player = viewer.getView().findViewById(R.id.video_player);
        // The player stays invisible until the video item is tapped.
        assertEquals(View.INVISIBLE, player.getVisibility());

        ((RecyclerView) ((ViewPager2) viewer.getView().findViewById(R.id.viewer_pager)).getChildAt(0)).getChildAt(0).performClick();
        AppHost.idle(300);
        assertEquals(View.VISIBLE, player.getVisibility());
        // The player's first child is the VideoView, whose shadow records the URI it was given and
        // its play state.
        ShadowVideoView video = shadowOf((VideoView) player.getChildAt(0));
        assertEquals(part.toString(), video.getVideoURIString());
        // The prepared callback is fired by hand, because Robolectric plays no media; after it
        // runs, the shadow must report START.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
