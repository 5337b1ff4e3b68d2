// Stand-in for the callback interface of BetterVideoPlayer (com.halilibo.bvpkotlin, not served by
// any registry): the player's state changes, as BetterVideoPlayer below reports them.
package com.halilibo.bvpkotlin;

public interface VideoCallback {
    void onStarted(BetterVideoPlayer player);

    void onPaused(BetterVideoPlayer player);

    void onPreparing(BetterVideoPlayer player);

    void onPrepared(BetterVideoPlayer player);

    void onBuffering(int percent);

    void onError(BetterVideoPlayer player, Exception e);

    void onCompletion(BetterVideoPlayer player);

    void onToggleControls(BetterVideoPlayer player, boolean isShowing);
}
