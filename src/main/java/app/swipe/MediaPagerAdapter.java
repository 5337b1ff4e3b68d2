package app.swipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import media.MediaActionHandler;
import messaging.model.MagicCard;

/**
 * The media viewer's pages, one per MagicCard: the image, with a play mark on videos. A tap on a
 * video asks to play it, a tap on an image toggles the viewer's controls; a long tap reports the
 * item. Images are loaded through the host's MediaActionHandler.
 */
public class MediaPagerAdapter extends RecyclerView.Adapter<MediaPagerAdapter.PageHolder> {

    /** The viewer's side: what a tap on a page means. */
    public interface AdapterCallback {
        void onPageTap(String url);

        void onMediaLongClick(String url);

        void onMediaClick(String url);
    }

    /** The host's side: the menu action picks the message behind the current page. */
    public interface AdapterListener {
        void onItemSelected(Object item);
    }

    private final AdapterCallback callback;
    private final AdapterListener listener;
    private MediaActionHandler actionHandler;
    private List items = new ArrayList();

    public MediaPagerAdapter(Fragment host, AdapterCallback callback, AdapterListener listener) {
        this.callback = callback;
        this.listener = listener;
    }

    public void setActionHandler(MediaActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    /** Takes the list as it is; the caller notifies the changes (setupPager, updateItems). */
    public void setItems(List items) {
        this.items = items;
    }

    public List getItems() {
        return items;
    }

    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /** Hands the item behind the page at position to the host's listener. */
    public void performMenuAction(int position) {
        if (listener != null && position >= 0 && position < items.size()) {
            listener.onItemSelected(((MagicCard) items.get(position)).getItem());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout page = new FrameLayout(parent.getContext());
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView play = new ImageView(parent.getContext());
        play.setImageResource(android.R.drawable.ic_media_play);
        FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        playParams.gravity = android.view.Gravity.CENTER;
        page.addView(play, playParams);
        return new PageHolder(page, image, play);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        MagicCard card = (MagicCard) items.get(position);
        String url = card.getLabel();
        boolean video = card.getMimeType() != null && card.getMimeType().contains("video");
        holder.play.setVisibility(video ? View.VISIBLE : View.GONE);
        if (actionHandler != null) {
            actionHandler.loadImage(holder.image, url, card.getMimeType(), MediaActionHandler.ImageLoadType.ALL);
        }
        holder.itemView.setOnClickListener(v -> {
            if (video) {
                callback.onMediaClick(url);
            } else {
                callback.onPageTap(url);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            callback.onMediaLongClick(url);
            return true;
        });
    }

    static final class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView play;

        PageHolder(View page, ImageView image, ImageView play) {
            super(page);
            this.image = image;
            this.play = play;
        }
    }
}
