package com.stfalcon.chatkit.messages;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.halilibo.bvpkotlin.BetterVideoPlayer;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

/**
 * Plays the video named by the "video_path" extra. It closes when the path is missing or playback
 * fails.
 */
public class VideoPlayer extends i.c_2 implements v5.m_2 {

    private BetterVideoPlayer videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_video_player);
        videoPlayer = (BetterVideoPlayer)findViewById(IdRes.video_player);
        // The callback is set before the path check, so it is registered even when the activity
        // finishes at once.
        videoPlayer.setCallback(this);

        String path = getIntent().getStringExtra("video_path");
        if (path == null) {
            finish();
            return;
        }

        videoPlayer.Z(Uri.parse(path), true);

        videoPlayer.setAutoPlay(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        videoPlayer.T();
    }

    @Override
    public void f4(int i) {}

    @Override
    public void R5(BetterVideoPlayer player) {}

    @Override
    public void g3(BetterVideoPlayer player, boolean is_alarm_state) {}

    @Override
    public void h6(BetterVideoPlayer player) {}

    @Override
    public void h7(BetterVideoPlayer player) {}

    /**
     * Does nothing when already finishing, so later error reports are ignored. A failing toast is
     * swallowed so that finish still runs.
     */
    @Override
    public void V4(BetterVideoPlayer player, Exception ex) {
        if (this.isFinishing()) return;
        try {
            Toast.makeText(this, StringRes.video_error, Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {}
        finish();
    }

    @Override
    public void r2(BetterVideoPlayer player) {}

    @Override
    public void z6(BetterVideoPlayer player) {
        player.e0();
    }
}
