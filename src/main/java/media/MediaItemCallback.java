package media;

import java.util.ArrayList;

import model.MediaItem;

/**
 * What a media panel (recent items, favourites, search) asks of its host screen.
 */
public interface MediaItemCallback {
    void onItemClick(MediaItem item);

    ArrayList getRecentItems();

    ArrayList getFavoriteItems();

    void onItemSearch(String query, MediaItem item);

    void onItemRemove(MediaItem item);

    void onItemQuery(String query, MediaItem item);
}
