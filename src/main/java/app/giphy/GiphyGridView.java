/*
 * Hosts two grid modes, category tiles and gif results, by swapping which adapter the GridView
 * shows. initCategories builds both adapters and starts on categories; tapping a category switches
 * to the search adapter and loads that category, while showCategories switches back. initGifSearch
 * builds only the search adapter and starts with trending gifs. Every adapter switch is followed
 * by updateColumns, which sets the column count and makes the adapters redraw with matching tile
 * sizes. A scroll listener can report the scroll direction.
 */
package app.giphy;

import ui.listeners.OnStateListener;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.prirara.chat.sms.R;

import java.util.ArrayList;

import app.emoji.EmojiViewUtils;
import app.giphy.api.CategoryClickListener;
import app.giphy.api.GifClickListener;
import app.giphy.api.GifRepository;

public class GiphyGridView extends GridView {
    protected GifCategoryAdapter categoryAdapter;
    protected GifSearchAdapter searchAdapter;
    private String query;
    private OnStateListener scrollListener;

    /**
     * Outer padding is twice the tile spacing on every side.
     */
    public GiphyGridView(Context context) {
        super(context);
        int padding = (int) context.getResources().getDimension(R.dimen.gif_grid_spacing);
        setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
        setClipToPadding(true);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Landscape uses 5 category or 3 gif columns, portrait 3 or 2; the adapters divide the width
     * by the same numbers, so both must change together.
     */
    private void updateColumns() {
        Point screenSize = EmojiViewUtils.getScreenSize(getContext());
        if (screenSize.x > screenSize.y) {
            if (getAdapter() instanceof GifCategoryAdapter) {
                setNumColumns(5);
            } else if (getAdapter() instanceof GifSearchAdapter) {
                setNumColumns(3);
            }
            // Both adapters redraw so that each tile recomputes its size for the new column count.
            if (searchAdapter != null) searchAdapter.notifyDataSetChanged();
            if (categoryAdapter != null) categoryAdapter.notifyDataSetChanged();
        } else {
            if (getAdapter() instanceof GifCategoryAdapter) {
                setNumColumns(3);
            } else if (getAdapter() instanceof GifSearchAdapter) {
                setNumColumns(2);
            }
            if (searchAdapter != null) searchAdapter.notifyDataSetChanged();
            if (categoryAdapter != null) categoryAdapter.notifyDataSetChanged();
        }
    }

    public void clearSearch() {
        if (searchAdapter != null) {
            searchAdapter.clear();
        }
    }

    /**
     * The call to setQuery with an empty string loads trending, since the stored query starts as
     * null.
     */
    public GiphyGridView initGifSearch(View emptyView, MediaImageLoader imageLoader, GifRepository provider, GifClickListener listener) {
        ArrayList trendings = GiphyGif.fromIds(provider.getTrending());

        searchAdapter = new GifSearchAdapter(getContext(), emptyView, imageLoader, provider, listener, trendings);
        setAdapter(searchAdapter);
        updateColumns();

        setQuery("");

        return this;
    }

    public GiphyGridView initCategories(MediaImageLoader imageLoader, GifRepository provider, CategoryClickListener categoryListener, GifClickListener listener, OnStateListener scrollListener) {
        ArrayList categories;

        ArrayList trendings = GiphyGif.fromIds(provider.getTrending());
        categories = provider.getCategories();


        // Wraps the caller's listener: the grid first switches to gif results and loads the
        // category, then forwards the name.
        CategoryClickListener giphyCategoryListener = new CategoryClickListener() {
            @Override
            public void onCategoryClick(String query) {
                setAdapter(searchAdapter);
                updateColumns();
                searchAdapter.loadGifs(query);
                if (categoryListener != null) {
                    categoryListener.onCategoryClick(query);
                }
            }
        };

        categoryAdapter = new GifCategoryAdapter(getContext(), imageLoader, provider, giphyCategoryListener, categories);
        // No empty view is given here, so search results never toggle one in this mode.
        searchAdapter = new GifSearchAdapter(getContext(), null, imageLoader, provider, listener, trendings);

        this.scrollListener = scrollListener;

        setAdapter(categoryAdapter);
        updateColumns();

        installScrollListener();

        return this;
    }

    public boolean isShowingCategories() {
        return getAdapter() instanceof GifCategoryAdapter;
    }

    public void relayout() {
        updateColumns();
    }

    /**
     * Returns true only when it actually switched from results back to categories.
     */
    public boolean showCategories() {
        boolean restore = getAdapter() instanceof GifSearchAdapter;
        if (restore) {
            setAdapter(categoryAdapter);
            updateColumns();
        }
        return restore;
    }

    public void setQuery(String query) {
        // Nothing to do when the query is unchanged
        if (query != null && query.equals(this.query)) return;

        // A null query is stored and treated like an empty one, loading trending; a repeated null
        // is not skipped.
        this.query = query;

        if (query != null && !query.isEmpty()) {
            searchAdapter.search(query);
        } else {
            searchAdapter.loadGifs("trending");
        }
    }

    public void installScrollListener() {
        super.setOnScrollListener(new OnScrollListener() {
            // Remembers the first visible position and the top offset of its view between scroll
            // callbacks.
            private int lastFirstVisible = 0, lastTop = 0;

            // Reports true while the list moves towards its end, false while it moves back
            private void dispatchScroll(AbsListView view, int firstVisible) {
                View v = view.getChildAt(0);
                int top;
                if (v == null) {
                    top = 0;
                } else {
                    top = v.getTop();
                }

                // Within the same first item, a smaller top means moving toward the end: for
                // example, top going from -10 to -30 reports true. Otherwise the first visible
                // position decides.
                if (firstVisible == lastFirstVisible) {
                    if (top > lastTop) {
                        scrollListener.onStateChanged(false);
                    } else if (top < lastTop) {
                        scrollListener.onStateChanged(true);
                    }
                } else if (firstVisible < lastFirstVisible) {
                    scrollListener.onStateChanged(false);
                } else {
                    scrollListener.onStateChanged(true);
                }

                this.lastTop = top;
                this.lastFirstVisible = firstVisible;
            }

            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Without a state listener, the scroll positions are not tracked.
                if (GiphyGridView.this.scrollListener != null) {
                    dispatchScroll(view, firstVisibleItem);
                }
            }
        });
    }
}
