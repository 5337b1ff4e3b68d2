/*
 * Loads media-store images or videos off the main thread and hands them to a gallery page.
 * release() takes the context, target list and listener from the page's fragment and calls load.
 * load starts a thread that runs query into a private list, then posts to the main looper. There
 * the items are appended to the shared target list and the albums delivered, or onError is posted
 * if the query throws a runtime exception.
 */
package app.gallery.presenters;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.gallery.AlbumsLoadListener;
import app.gallery.GalleryFragment;
import app.gallery.model.AlbumItem;
import app.gallery.pages.PhotosPageHolder;
import model.MediaItem;

/**
 * Loads the images of the media store for the photo page. Each release() starts a fresh load on a
 * worker thread; the items go into the page's media list and the albums to its listener, on the
 * main thread.
 */
public final class PhotosPresenter {

    /**
     * Codes for load and query. Only 3 selects the video collection and its duration column; any
     * other value reads images.
     */
    static final int MEDIA_TYPE_IMAGE = 1;
    static final int MEDIA_TYPE_VIDEO = 3;

    private final PhotosPageHolder holder;

    public PhotosPresenter(PhotosPageHolder holder) {
        this.holder = holder;
    }

    public void release() {
        GalleryFragment fragment = holder.getFragment();
        load(fragment.getCtx(), MEDIA_TYPE_IMAGE, fragment.getMediaItems(), fragment.getListener());
    }

    static void load(Context context, int mediaType, ArrayList<MediaItem> target, AlbumsLoadListener listener) {
        // The worker captures only the application context, not the context passed in.
        Context appContext = context.getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Filled on the worker and handed over whole, so the shared target list changes only
            // on the main thread.
            ArrayList<MediaItem> media = new ArrayList<>();
            ArrayList<AlbumItem> albums;
            try {
                albums = query(appContext, mediaType, media);
            } catch (RuntimeException e) {
                main.post(listener::onError);
                return;
            }
            main.post(() -> {
                target.addAll(media);
                // This loader always passes false for keepOrder.
                listener.onAlbumsLoaded(albums, false);
            });
        }, "gallery-load").start();
    }

    /** Fills media with every item of the type and returns one album per bucket. */
    static ArrayList<AlbumItem> query(Context context, int mediaType, ArrayList<MediaItem> media) {
        boolean video = mediaType == MEDIA_TYPE_VIDEO;
        Uri contentUri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED};
        // The linked maps keep buckets in the order they are first seen. Rows arrive newest first
        // by DATE_ADDED, so each album's first item, which becomes its thumbnail, is its newest.
        Map<Integer, ArrayList<MediaItem>> buckets = new LinkedHashMap<>();
        Map<Integer, String> bucketNames = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            throw new IllegalStateException("no media store cursor");
        }
        try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                int bucketId = cursor.getInt(2);
                // Column indexes follow the projection: 0 is the id, 1 the file path, 2 the bucket
                // id, 4 the date added, and 5 the duration, read only for video. The item's URI is
                // the collection URI with the row id appended.
                MediaItem item = new MediaItem(id, cursor.getString(1),
                        ContentUris.withAppendedId(contentUri, id).toString(), bucketId,
                        cursor.getLong(4), mediaType, video ? cursor.getLong(5) : 0L);
                media.add(item);
                ArrayList<MediaItem> bucket = buckets.get(bucketId);
                if (bucket == null) {
                    bucket = new ArrayList<>();
                    buckets.put(bucketId, bucket);
                    // The album name is taken from the bucket's first row only.
                    bucketNames.put(bucketId, cursor.getString(3));
                }
                bucket.add(item);
            }
        } finally {
            cursor.close();
        }
        ArrayList<AlbumItem> albums = new ArrayList<>();
        for (Map.Entry<Integer, ArrayList<MediaItem>> entry : buckets.entrySet()) {
            String name = bucketNames.get(entry.getKey());
            // A null bucket name becomes an empty string.
            albums.add(new AlbumItem(entry.getKey(), name == null ? "" : name, entry.getValue()));
        }
        return albums;
    }
}
