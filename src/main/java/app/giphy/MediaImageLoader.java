package app.giphy;

import android.widget.ImageView;

/**
 * How the emoji panel's grids (GIFs, GIF categories, stickers, sticker styles) get their images:
 * the host screen loads them with its own image requests.
 */
public interface MediaImageLoader {
    /** Loads the image at url, without a transition. */
    void loadUrl(String url, ImageView view);

    /** Fetches the image at url ahead of its use. */
    void preload(String url);

    /** Loads the preview of a GIF. */
    void loadGif(GiphyGif gif, ImageView view);

    /** Loads a drawable resource, with the default transition. */
    void loadResource(int resId, ImageView view);

    /** Loads the image at url, with the default transition. */
    void loadUrlFading(String url, ImageView view);
}
