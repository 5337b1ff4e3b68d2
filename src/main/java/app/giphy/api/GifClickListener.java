/*
 * Callback for a tap on one GIF, receiving that GIF.
 */
package app.giphy.api;

import app.giphy.GiphyGif;

public interface GifClickListener {
    void onGifClick(GiphyGif gif);
}
