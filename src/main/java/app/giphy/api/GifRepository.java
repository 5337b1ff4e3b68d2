package app.giphy.api;

import com.giphy.sdk.core.models.Category;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.network.api.CompletionHandler;
import com.giphy.sdk.core.network.api.GPHApiClient;
import com.giphy.sdk.core.network.response.ListMediaResponse;

import java.util.ArrayList;

import app.giphy.GifPreview;

/**
 * The GIF panel's client of the GIF service: search, trending and categories, each paged, with
 * the last trending ids and categories kept for an immediate first display. A screen supplies the
 * recent and favourite GIFs, and may route searches through its presenter instead.
 */
public abstract class GifRepository {

    static final String API_KEY = "YOUR_GIPHY_API_KEY";
    static final int PAGE_SIZE = 50;

    private final GPHApiClient client = new GPHApiClient(API_KEY);
    private final ArrayList<String> trending = new ArrayList<>();
    private final ArrayList<GifPreview> categories = new ArrayList<>();
    private int searchCount;

    /** Ids of the GIFs the user sent last. */
    public abstract ArrayList getRecent();

    /** Ids of the GIFs the user marked. */
    public abstract ArrayList getFavorites();

    /** The trending ids of the last trending request. */
    public ArrayList getTrending() {
        return new ArrayList<>(trending);
    }

    /** The categories of the last categories request. */
    public ArrayList getCategories() {
        return new ArrayList<>(categories);
    }

    /** What the panel shows before any search: the trending GIFs. */
    public void loadDefault(GifResultCallback cb) {
        loadTrending(cb);
    }

    public void loadTrending(GifResultCallback cb) {
        client.trending(MediaType.gif, PAGE_SIZE, 0, RatingType.g, idsHandler(cb, ids -> {
            trending.clear();
            trending.addAll(ids);
        }));
    }

    /** The next page of trending GIFs. */
    public void loadMore(GifResultCallback cb) {
        client.trending(MediaType.gif, PAGE_SIZE, trending.size(), RatingType.g, idsHandler(cb, trending::addAll));
    }

    public void search(String query, GifResultCallback cb) {
        client.search(query, MediaType.gif, PAGE_SIZE, 0, RatingType.g, null, idsHandler(cb, ids -> searchCount = ids.size()));
    }

    /** The next page of a search. */
    public void searchMore(String query, GifResultCallback cb) {
        client.search(query, MediaType.gif, PAGE_SIZE, searchCount, RatingType.g, null, idsHandler(cb, ids -> searchCount += ids.size()));
    }

    /** A category's GIFs are those its name finds. */
    public void loadCategory(String name, GifResultCallback cb) {
        search(name, cb);
    }

    /**
     * Delivers GifPreview items: "trending" first (shown by the first trending GIF), then the
     * service's categories.
     */
    public void loadCategories(GifResultCallback cb) {
        client.trending(MediaType.gif, 1, 0, RatingType.g, (trendingResponse, trendingError) ->
                client.categoriesForGifs(null, null, null, (response, e) -> {
                    if (response == null) {
                        cb.onError(e != null ? e.getLocalizedMessage() : "No categories");
                        return;
                    }
                    ArrayList<GifPreview> previews = new ArrayList<>();
                    if (trendingResponse != null && trendingResponse.getData() != null && !trendingResponse.getData().isEmpty()) {
                        previews.add(new GifPreview("trending", trendingResponse.getData().get(0).getId()));
                    }
                    if (response.getData() != null) {
                        for (Category category : response.getData()) {
                            if (category.getName() != null && category.getGif() != null) {
                                previews.add(new GifPreview(category.getName(), category.getGif().getId()));
                            }
                        }
                    }
                    categories.clear();
                    categories.addAll(previews);
                    cb.onResult(previews);
                }));
    }

    private interface IdsSink {
        void accept(ArrayList<String> ids);
    }

    private static CompletionHandler<ListMediaResponse> idsHandler(GifResultCallback cb, IdsSink sink) {
        return (response, e) -> {
            if (response == null) {
                cb.onError(e != null ? e.getLocalizedMessage() : "No response");
                return;
            }
            ArrayList<String> ids = new ArrayList<>();
            if (response.getData() != null) {
                for (Media media : response.getData()) {
                    ids.add(media.getId());
                }
            }
            sink.accept(ids);
            cb.onResult(ids);
        };
    }
}
