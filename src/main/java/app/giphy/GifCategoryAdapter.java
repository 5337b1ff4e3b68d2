/*
 * Shows gif categories as square grid tiles, each with its name over a preview image. When built
 * with an empty list, it asks the repository for categories and fills itself from the callback
 * through setItems. A tap on a tile passes the category name to the listener. Tile size is
 * computed on every bind from the window width, so that it matches the 5 or 3 column count set by
 * the grid.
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
import android.widget.TextView;

import com.prirara.chat.sms.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import app.emoji.EmojiViewUtils;
import app.giphy.api.CategoryClickListener;
import app.giphy.api.GifRepository;
import app.giphy.api.GifResultCallback;

class GifCategoryAdapter extends ArrayAdapter<GifPreview> {
    private final MediaImageLoader imageLoader;
    private final CategoryClickListener listener;

    GifCategoryAdapter(Context context, MediaImageLoader imageLoader, GifRepository provider,
                       CategoryClickListener listener, ArrayList<GifPreview> categories) {
        super(context, 0, categories);
        this.listener = listener;
        this.imageLoader = imageLoader;

        // Only an empty list triggers a fetch; a failed fetch is ignored, so the grid simply stays
        // empty.
        if (categories.size() == 0) {
            provider.loadCategories(new GifResultCallback() {
                @Override
                public void onResult(ArrayList data) {
                    // The items are replaced, not appended. Each element must be a GifPreview, and
                    // every preview URL is then handed to imageLoader.preload.
                    setItems(data);
                    Iterator it = data.iterator();
                    while (it.hasNext()) {
                        imageLoader.preload(((GifPreview) it.next()).getPreviewUrl());
                    }
                }

                @Override
                public void onError(String message) {
                }
            });
        }
    }

    void setItems(Collection<GifPreview> categories) {
        clear();
        addAll(categories);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        final GifPreview category = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gif_grid_item, parent, false);
        }

        ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
        // Orientation comes from the full screen size, but the width used is the visible window
        // frame when the context is an Activity, so system bars are left out.
        Point screenSize = EmojiViewUtils.getScreenSize(getContext());
        boolean isLandscape = screenSize.x > screenSize.y;
        int width = screenSize.x;
        if ((getContext()) instanceof Activity) {
            Rect rect = new Rect();
            Window window = ((Activity) getContext()).getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            width = rect.width();
        }

        // Four spacings are removed before dividing by the column count: for example, 1080 px wide
        // with 8 px spacing in portrait gives (1080 - 32) / 3 = 349 px. These divisors must match
        // the column counts chosen by the grid.
        if (isLandscape) {
            width = (width - (int) context.getResources().getDimension(R.dimen.gif_grid_spacing) * 4) / 5;
        } else {
            width = (width - (int) context.getResources().getDimension(R.dimen.gif_grid_spacing) * 4) / 3;
        }

        layoutParams.width = width;
        layoutParams.height = width;
        convertView.requestLayout();

        ImageView imageView = (ImageView) convertView.findViewById(R.id.gif_item_image);
        View overlay = convertView.findViewById(R.id.gif_item_overlay);
        TextView categoryName = (TextView) convertView.findViewById(R.id.gif_item_title);

        // Recycled views get both set visible on every bind.
        overlay.setVisibility(View.VISIBLE);
        categoryName.setVisibility(View.VISIBLE);

        categoryName.setText(category.getName());

        // The listener is rebuilt on each bind so that a recycled view reports its current
        // category.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCategoryClick(category.getName());
            }
        });

        if (imageLoader != null) imageLoader.loadUrlFading(category.getPreviewUrl(), imageView);

        return convertView;
    }
}
