/*
 * Ties a gallery fragment to a PhotosPresenter that the holder builds with itself as argument, and
 * release forwards to that presenter.
 */
package app.gallery.pages;

import app.gallery.GalleryFragment;

import app.gallery.presenters.PhotosPresenter;

import kotlin.jvm.internal.Intrinsics;

public final class PhotosPageHolder {

    private GalleryFragment fragment;
    private final PhotosPresenter presenter;

    public PhotosPageHolder(GalleryFragment photosFragment) {
        // A null fragment throws here, before any presenter exists.
        Intrinsics.checkNotNullParameter(photosFragment, "photosFragment");
        fragment = photosFragment;
        presenter = new PhotosPresenter(this);
    }

    public void release() {
        presenter.release();
    }

    public final GalleryFragment getFragment() {
        return fragment;
    }
}
