/*
 * Shows sticker packs in a RecyclerView as ImageViews, picking how each image loads from whether
 * the pack has a file path and whether it is animated. A click either reports the pack id when
 * there is no file path, or reports the path with a gif or png MIME type, to the StickerListener.
 * setQuery hands the text and this adapter to the presenter's loadSuggestions. Results come back
 * through onListResult, which refills the shared list in place and switches the empty view.
 */
package app.chat.adapter;

import app.chat.thread.ChatPresenterContract;
import app.chat.thread.ListResultListener;
import app.chat.thread.StickerPack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.chat.sms.R;
import app.giphy.MediaImageLoader;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter implements ListResultListener {

    /**
     * The caller's list object is kept and mutated in place by onListResult and clear.
     */
    private final ArrayList items;
    private final Context context;
    private final MediaImageLoader imageLoader;
    private final StickerListener listener;
    private final View emptyView;
    private final ChatPresenterContract searchListener;
    private String query;

    public StickerAdapter(
            Context context,
            View emptyView,
            ChatPresenterContract searchListener,
            ArrayList items,
            StickerListener listener,
            MediaImageLoader imageLoader
    ) {
        super();
        this.context = context;
        this.searchListener = searchListener;
        this.items = items;
        this.listener = listener;
        this.imageLoader = imageLoader;
        this.emptyView = emptyView;

        init();
    }

    private void init() {

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView((StickerViewHolder) holder, position);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
    }

    public void bindView(StickerViewHolder holder, int position) {
        // Entries must be StickerPack objects, or this cast throws.
        StickerPack stickerPack = (StickerPack) items.get(position);
        final String filePath = stickerPack.getFilePath();
        final int resourceId = stickerPack.getResourceId();
        // These values are captured per bind, so the click handler uses the pack bound at this
        // position even if the row is later rebound.
        final boolean animated = stickerPack.isAnimated();

        ImageView view = (ImageView) holder.itemView;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a file path the click sends the pack id instead of media.
                if (filePath == null) {
                    listener.onStickerSelected(stickerPack.getPackId());
                } else {
                    // The MIME type comes only from the animated flag: animated gives image/gif,
                    // otherwise image/png.
                    if (animated) {
                        listener.onMediaSelected(filePath, "image/gif");
                    } else {
                        listener.onMediaSelected(filePath, "image/png");
                    }
                }
            }
        });

        // There are four cases: an animated file fades in from its url, an animated resource is
        // loaded as a resource, a still file loads from its url, and only a still resource is set
        // directly on the view.
        if (animated) {
            if (filePath != null) {
                imageLoader.loadUrlFading(filePath, view);
            } else {
                imageLoader.loadResource(resourceId, view);
            }
        } else {
            if (filePath != null) {
                imageLoader.loadUrl(filePath, view);
            } else {
                view.setImageResource(resourceId);
            }
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_sticker, parent, false);
        // Inflating with a parent and attachToRoot false gives the view layout params from that
        // parent, so they are non-null here; the width is then forced to WRAP_CONTENT whatever the
        // layout declares.
        view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        return new StickerViewHolder(view);
    }

    public void setQuery(final String newText) {
        query = newText;
        // With no presenter, the query is still stored but no suggestions are requested.
        if (searchListener != null) {
            searchListener.loadSuggestions(newText, this);
        }
    }

    @Override
    public void onListResult(ArrayList items) {
        // If the incoming list is this same object, clear() empties it first and addAll then adds
        // nothing.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
        if (this.emptyView != null) {
            // The empty view is shown only when no results arrived: 0 items gives VISIBLE, any
            // other count gives GONE.
            emptyView.setVisibility(this.items.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    public interface StickerListener {
        /**
         * bindView passes the pack id here, not a file path.
         */
        void onStickerSelected(String url);

        void onMediaSelected(String url, String mimeType);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {

        public StickerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
