/*
 * Plays the video whose location arrives as the video_path intent extra, starting automatically,
 * and closes the activity when the extra is missing or playback reports an error. It registers
 * itself as the player's callback before setting the source; only onError and onCompletion act,
 * and the other callbacks are empty.
 */
package com.stfalcon.chatkit.messages;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.halilibo.bvpkotlin.BetterVideoPlayer;
import com.halilibo.bvpkotlin.VideoCallback;
import com.prirara.chat.sms.R;

public class VideoPlayer extends AppCompatActivity implements VideoCallback {

    private BetterVideoPlayer videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        videoPlayer = (BetterVideoPlayer)findViewById(R.id.video_player);
        videoPlayer.setCallback(this);

        // Without the extra the activity finishes at once, before any source is set.
        String path = getIntent().getStringExtra("video_path");
        if (path == null) {
            finish();
            return;
        }

        videoPlayer.setSource(Uri.parse(path));

        videoPlayer.setAutoPlay(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every onPause, including after the early finish in onCreate, since the player
        // view was found before that check.
        videoPlayer.pause();
    }

    @Override
    public void onBuffering(int i) {}

    @Override
    public void onStarted(BetterVideoPlayer player) {}

    @Override
    public void onToggleControls(BetterVideoPlayer player, boolean is_alarm_state) {}

    @Override
    public void onPaused(BetterVideoPlayer player) {}

    @Override
    public void onPreparing(BetterVideoPlayer player) {}

    /**
     * Skips the toast and finish when the activity is already finishing; a failing toast is
     * ignored so finish still runs.
     */
    @Override
    public void onError(BetterVideoPlayer player, Exception ex) {
        if (this.isFinishing()) return;
        try {
            Toast.makeText(this, R.string.video_error, Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {}
        finish();
    }

    @Override
    public void onPrepared(BetterVideoPlayer player) {}

    /**
     * Stops the player when the video ends; the activity stays open.
     */
    @Override
    public void onCompletion(BetterVideoPlayer player) {
        player.stop();
    }
}
