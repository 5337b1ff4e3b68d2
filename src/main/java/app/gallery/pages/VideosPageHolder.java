/*
 * Pairs an album picker fragment with a VideosPresenter created from this holder; release hands
 * teardown to that presenter while getFragment keeps returning the fragment.
 */
package app.gallery.pages;

import app.gallery.AlbumPickerFragment;

import app.gallery.presenters.VideosPresenter;

import kotlin.jvm.internal.Intrinsics;

public final class VideosPageHolder {

    private AlbumPickerFragment fragment;
    private VideosPresenter presenter;

    public VideosPageHolder(AlbumPickerFragment videosFragment) {
        // Null input throws before the presenter is built.
        Intrinsics.checkNotNullParameter(videosFragment, "videosFragment");
        this.fragment = videosFragment;
        this.presenter = new VideosPresenter(this);
    }

    public void release() {
        presenter.release();
    }

    public final AlbumPickerFragment getFragment() {
        return this.fragment;
    }
}
