package app.giphy.api;

import java.util.ArrayList;

/**
 * The outcome of a GIF request: the GIF ids (or GifPreview categories), or an error message.
 */
public interface GifResultCallback {
    void onResult(ArrayList data);

    void onError(String message);
}
