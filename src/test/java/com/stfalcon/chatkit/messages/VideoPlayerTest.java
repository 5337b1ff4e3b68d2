/*
 * Tests the video player activity through Robolectric's VideoView shadow. open builds the intent,
 * adding the "video_path" extra only for a non-null path, and starts the activity; video takes the
 * VideoView as the first child of the video_player container. Playback must start only once the
 * prepared callback fires, and the activity must finish when the extra is missing or the player
 * reports an error, showing the video_error string as a toast.
 */
package com.stfalcon.chatkit.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.prirara.chat.sms.R;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    private static final String CLIP = "file:///data/user/0/com.prirara.chat.sms/files/clip.mp4";

    private VideoPlayer open(String path) {
        Intent intent = new Intent(AppHost.app(), VideoPlayer.class);
        if (path != null) {
            intent.putExtra("video_path", path);
        }
        return AppHost.start(VideoPlayer.class, intent);
    }

    private static ShadowVideoView video(VideoPlayer player) {
        // Relies on the VideoView being child 0 of the container; any other child fails the cast.
        VideoView view = (VideoView) ((android.view.ViewGroup) player.findViewById(R.id.video_player)).getChildAt(0);
        return shadowOf(view);
    }

    @Test
    public void playsTheFileNamedByItsExtraOnceItIsReady() {
        VideoPlayer player = open(CLIP);
        ShadowVideoView video = video(player);
        assertEquals(CLIP, video.getVideoURIString());

        // Calling the stored prepared listener by hand plays the part of the media becoming ready,
        // after which the shadow's state must be START.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertFalse(player.isFinishing());
    }

    @Test
    public void closesWithoutAFileAndWhenPlaybackFails() {
        assertTrue(open(null).isFinishing());

        VideoPlayer player = open(CLIP);
        // Firing the stored error listener with MEDIA_ERROR_UNKNOWN must both finish the activity
        // and show the error toast.
        video(player).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(player.isFinishing());
        assertEquals(player.getString(R.string.video_error), ShadowToast.getTextOfLatestToast());
    }
}
