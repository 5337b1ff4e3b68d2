package app.gallery;

/**
 * The gallery page that a media grid reports to: after every tap it gets the number of picked
 * items across all albums.
 */
public interface AlbumSelectListener {
    void updateDoneButton(int count);
}
