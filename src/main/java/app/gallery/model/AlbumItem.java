/*
 * Holds one album: its id, display name, media list and thumbnail path. Every field is set at
 * construction, but the media list is the caller's own list, kept by reference.
 */
package app.gallery.model;

import java.util.ArrayList;

import model.MediaItem;

/**
 * A media store bucket (folder) and its media. Id 0 is the "all" album, which is not a bucket.
 */
public class AlbumItem {

    private final int id;
    private final String name;
    private final ArrayList<MediaItem> mediaItems;
    private final String thumbnailPath;

    public AlbumItem(int id, String name, ArrayList<MediaItem> mediaItems) {
        // The thumbnail falls back to the first item's path, or null for an empty list; a null
        // list throws here.
        this(id, name, mediaItems, mediaItems.isEmpty() ? null : mediaItems.get(0).getPath());
    }

    public AlbumItem(int id, String name, ArrayList<MediaItem> mediaItems, String thumbnailPath) {
        this.id = id;
        this.name = name;
        this.mediaItems = mediaItems;
        this.thumbnailPath = thumbnailPath;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<MediaItem> getMediaItems() {
        return mediaItems;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
