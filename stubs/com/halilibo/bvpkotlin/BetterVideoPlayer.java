// Stand-in for BetterVideoPlayer (com.halilibo.bvpkotlin, not served by any registry): a view
// around android.widget.VideoView that plays a URI, starts by itself when autoplay is on, toggles
// its title bar (a TextView with id android.R.id.title) on a tap and reports its states to a
// VideoCallback.
package com.halilibo.bvpkotlin;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

public class BetterVideoPlayer extends FrameLayout {

    private final VideoView videoView;
    private final TextView title;
    private VideoCallback callback;
    private boolean autoPlay;

    public BetterVideoPlayer(Context context) {
        this(context, null);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        LayoutParams videoParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoParams.gravity = Gravity.CENTER;
        addView(videoView, videoParams);
        title = new TextView(context);
        title.setId(android.R.id.title);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(0x80000000);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        addView(title, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        videoView.setOnPreparedListener(mp -> {
            mp.setOnBufferingUpdateListener((player, percent) -> {
                if (callback != null) callback.onBuffering(percent);
            });
            if (callback != null) callback.onPrepared(this);
            if (autoPlay) start();
        });
        videoView.setOnCompletionListener(mp -> {
            if (callback != null) callback.onCompletion(this);
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            if (callback != null) callback.onError(this, new Exception("Playback failed: " + what + ", " + extra));
            return true;
        });
    }

    public void setCallback(VideoCallback callback) {
        this.callback = callback;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setSource(Uri source) {
        title.setText(source.getLastPathSegment());
        if (callback != null) callback.onPreparing(this);
        videoView.setVideoURI(source);
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void start() {
        videoView.start();
        if (callback != null) callback.onStarted(this);
    }

    public void pause() {
        if (videoView.isPlaying()) {
            videoView.pause();
            if (callback != null) callback.onPaused(this);
        }
    }

    public void stop() {
        pause();
        videoView.seekTo(0);
    }

    /** Stops playback and forgets the source, ready for a new one. */
    public void reset() {
        videoView.stopPlayback();
    }

    public void release() {
        videoView.stopPlayback();
        callback = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap only toggles the title bar here, whereas the library's player also shows and hides
        // its play or pause button and seek bar.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            boolean showing = title.getVisibility() != VISIBLE;
            title.setVisibility(showing ? VISIBLE : GONE);
            if (callback != null) callback.onToggleControls(this, showing);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
