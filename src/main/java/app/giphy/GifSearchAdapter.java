/*
 * Fills a grid with gifs from a repository, either matching a search query or from a named
 * category, with trending as a special case. Each request clears the list, bumps a generation
 * counter and starts an asynchronous repository call. That call's callback appends results only if
 * no newer request has begun. Tiles get a width from the window size and a fixed height, and a tap
 * hands the gif to the listener.
 */
package app.giphy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.prirara.chat.sms.R;

import java.util.ArrayList;

import app.emoji.EmojiViewUtils;
import app.giphy.api.GifClickListener;
import app.giphy.api.GifRepository;
import app.giphy.api.GifResultCallback;

class GifSearchAdapter extends ArrayAdapter<GiphyGif> {
    private final MediaImageLoader imageLoader;
    private final GifClickListener listener;
    private final GifRepository provider;
    private final View emptyView;
    /**
     * Counts requests; each callback compares its captured value with this to drop stale results.
     */
    private int requestGeneration;

    GifSearchAdapter(Context context, View emptyView, MediaImageLoader imageLoader, GifRepository provider,
                     GifClickListener listener, ArrayList<GiphyGif> trendings) {
        super(context, 0, trendings);
        this.listener = listener;
        this.imageLoader = imageLoader;
        this.provider = provider;
        this.emptyView = emptyView;
    }

    public void search(String query) {
        clear();
        final int generation = ++requestGeneration;

        provider.search(query, new GifResultCallback() {
            @Override
            public void onResult(ArrayList ids) {
                // A late answer is dropped: for example, search("cat") takes generation 1,
                // search("cats") takes 2, and the answer for 1 then returns here.
                if (generation != requestGeneration) return;
                addAll(GiphyGif.fromIds(ids));
                notifyDataSetChanged();
                if (emptyView != null) {
                    // The empty view is shown only after a search answers with no gifs; failed
                    // searches leave it unchanged.
                    emptyView.setVisibility(getCount() > 0 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onError(String message) {
            }
        });

        // Redraws right away so the cleared list shows while the request runs.
        notifyDataSetChanged();
    }

    /**
     * Unlike search, this never touches the empty view.
     */
    public void loadGifs(String categoryName) {
        clear();
        final int generation = ++requestGeneration;

        // Cached trending gifs appear at once, and loaded ones are appended after them rather than
        // replacing them.
        if (categoryName.equals("trending")) {
            // Show the trending gifs already available, then request more
            addAll(GiphyGif.fromIds(provider.getTrending()));
            provider.loadTrending(new GifResultCallback() {
                @Override
                public void onResult(ArrayList ids) {
                    if (generation != requestGeneration) return;
                    addAll(GiphyGif.fromIds(ids));
                    notifyDataSetChanged();
                }

                @Override
                public void onError(String message) {
                }
            });
        } else {
            // Any other name is fetched as a category, and failures leave the list empty.
            provider.loadCategory(categoryName, new GifResultCallback() {
                @Override
                public void onResult(ArrayList ids) {
                    if (generation != requestGeneration) return;
                    addAll(GiphyGif.fromIds(ids));
                    notifyDataSetChanged();
                }

                @Override
                public void onError(String message) {
                }
            });
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        final GiphyGif gif = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gif_grid_item, parent, false);
        }

        ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
        Point screenSize = EmojiViewUtils.getScreenSize(getContext());
        int width = screenSize.x;
        if ((getContext()) instanceof Activity) {
            Rect rect = new Rect();
            Window window = ((Activity) getContext()).getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            width = rect.width();
        }

        // Same width rule as the category tiles but with 3 or 2 columns: for example, portrait
        // 1080 px with 8 px spacing gives (1080 - 32) / 2 = 524 px. Height comes from a fixed
        // dimension.
        if (screenSize.x > screenSize.y) {
            layoutParams.width = (width - (int) context.getResources().getDimension(R.dimen.gif_grid_spacing) * 4) / 3;
        } else {
            layoutParams.width = (width - (int) context.getResources().getDimension(R.dimen.gif_grid_spacing) * 4) / 2;
        }

        layoutParams.height = (int) context.getResources().getDimension(R.dimen.gif_grid_item_height);
        convertView.requestLayout();

        ImageView imageView = (ImageView) convertView.findViewById(R.id.gif_item_image);

        if (imageView.getTag() == null || imageView.getTag() != gif.getUrl()) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onGifClick(gif);
                    }
                }
            });

            // Without a loader, the image view is left as it was.
            if (imageLoader != null) imageLoader.loadGif(gif, imageView);
        }

        return convertView;
    }
}
