package app.gallery;

import java.util.ArrayList;

import app.gallery.model.AlbumItem;

/**
 * Receives the albums of the media store once a presenter has loaded them. The page's media list
 * already holds every item when onAlbumsLoaded runs.
 */
public interface AlbumsLoadListener {
    /**
     * @param albums       one album per media store bucket, in no particular order
     * @param keepOrder    true when the media list is already in its final order
     */
    void onAlbumsLoaded(ArrayList<AlbumItem> albums, boolean keepOrder);

    void onError();
}
