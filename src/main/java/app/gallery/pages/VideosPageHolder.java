package app.gallery.pages;

import app.gallery.AlbumPickerFragment;

import app.gallery.presenters.VideosPresenter;

import gj.n_2;

public final class VideosPageHolder {

    private AlbumPickerFragment fragment;
    private VideosPresenter presenter;

    public VideosPageHolder(AlbumPickerFragment videosFragment) {
        // The fragment is assigned before the presenter is created, so getFragment() returns it
        // during the presenter's construction.
        n_2.f(videosFragment, "videosFragment");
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
