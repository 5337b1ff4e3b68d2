package app.gallery.presenters;

import app.gallery.AlbumPickerFragment;
import app.gallery.pages.VideosPageHolder;

/**
 * Loads the videos of the media store for the video page, the way PhotosPresenter loads images.
 */
public final class VideosPresenter {

    private final VideosPageHolder holder;

    public VideosPresenter(VideosPageHolder holder) {
        this.holder = holder;
    }

    public void release() {
        AlbumPickerFragment fragment = holder.getFragment();
        PhotosPresenter.load(fragment.getAppContext(), PhotosPresenter.MEDIA_TYPE_VIDEO, fragment.getMediaList(), fragment.getListener());
    }
}
