package attachment.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.t_2;

import app.utils.Logger;

import com.prirara.chat.sms.domain.entities.models.MessageModel;

import s0.J_2;

import ui.binding.AttachmentGridItemAltBinding;
import ui.binding.AttachmentGridItemBinding;
import ui.binding.ItemCardBinding;

/**
 * Recycler view adapter for displaying a grid of media items
 */
public class AttachmentAdapter extends t_2<ListItem, AttachmentViewHolder> {
    private static final String TAG = "ff.f";
    private static final int MEDIA_VIEW_TYPE = 0;
    /**
     * Any item that is neither media nor text gets type 4, which W inflates with the alternate
     * layout.
     */
    private static final int TEXT_VIEW_TYPE = 3;

    private J_2<String> selectionTracker;
    private int selectedPosition = -1;
    private boolean selectionActive = false;
    private final i.c_2 context;
    private final AttachmentViewHolder.MediaViewHolder.OnMediaClickListener listener;

    public AttachmentAdapter(i.c_2 context, AttachmentViewHolder.MediaViewHolder.OnMediaClickListener listener) {
        super(ListItem.DIFF_CALLBACK);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public long G(int position) {
        // Stable ids equal positions, so an item's id changes when it moves.
        return position;
    }

    @Override
    public int H(int position) {
        ListItem item = g0(position);
        if (item.isMediaItem()) {
            return MEDIA_VIEW_TYPE;
        }
        if (item.isTextItem()) {
            return TEXT_VIEW_TYPE;
        }
        return 4;
    }

    @Override
    public void T(RecyclerView recyclerView) {
        super.T(recyclerView);
        // Lets the pool keep up to 20 recycled holders of view type 0, the media type.
        recyclerView.getRecycledViewPool().m(0, 20);
    }

    @Override
    public void U(AttachmentViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void setSelectionActive(boolean isActive) {
        this.selectionActive = isActive;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public AttachmentViewHolder W(ViewGroup parent, int viewType) {
        // Media holders receive the application context, not the activity.
        Context appContext = context.getApplicationContext();
        // inflate the view holder for the view type
        AttachmentViewHolder holder;
        if (viewType == TEXT_VIEW_TYPE) {
            ItemCardBinding binding = ItemCardBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            holder = new AttachmentViewHolder.TextViewHolder(binding);
        } else if (viewType == MEDIA_VIEW_TYPE) {
            AttachmentGridItemBinding binding =
                    AttachmentGridItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            holder = new AttachmentViewHolder.MediaViewHolder(binding.getRoot(), appContext, listener);
        } else {
            AttachmentGridItemAltBinding binding =
                    AttachmentGridItemAltBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            holder = new AttachmentViewHolder.MediaViewHolder(binding.getRoot(), appContext, listener);
            // Unsupported types still get a MediaViewHolder with the alternate layout; only an
            // error is logged.
            Logger.logError(TAG, "Trying to show unsupported media type");
        }

        View itemView = holder.g;
        // update item layout parameters
        GridLayoutManager.b_2 layoutParams = (GridLayoutManager.b_2) itemView.getLayoutParams();
        if (holder instanceof AttachmentViewHolder.MediaViewHolder) {
            // Only holders created after setSelectionTracker get an observer; each one adds its
            // own.
            J_2<String> tracker = selectionTracker;
            if (tracker != null) {
                AttachmentViewHolder.MediaViewHolder mediaHolder = (AttachmentViewHolder.MediaViewHolder) holder;
                tracker.a(new J_2.b_2<String>() {
                    @Override
                    public void b() {
                        // Shows the check on this holder while any selection exists, whether or
                        // not its own item is selected.
                        if (selectionTracker.j()) {
                            mediaHolder.onSelected();
                        } else {
                            mediaHolder.onUnselected();
                        }
                    }
                });
            }
        }

        itemView.setLayoutParams(layoutParams);
        return holder;
    }

    public void setSelectionTracker(J_2<String> tracker) {
        this.selectionTracker = tracker;
    }

    public void bindItem(AttachmentViewHolder holder, int position) {
        ListItem item = g0(position);
        if (holder.isMediaHolder()) {
            // The cast relies on H mapping media items to media holders.
            ListItem.MediaItem mediaItem = (ListItem.MediaItem) item;
            AttachmentViewHolder.MediaViewHolder mediaHolder = (AttachmentViewHolder.MediaViewHolder) holder;
            MessageModel.Media media = mediaItem.getMessage().toMedia();
            J_2<String> tracker = selectionTracker;
            // Without a tracker, media holders are not bound at all.
            if (tracker != null) {
                mediaHolder.bind(media, tracker.l(media.getId()), selectionTracker.j());
            }
        } else if (holder.isTextHolder()) {
            // These static values are shared by every text holder and must be set before bindText
            // reads them.
            holder.setCurrentPosition(selectedPosition);
            holder.setSelectionActive(selectionActive);
            ListItem.TextItem textItem = (ListItem.TextItem) item;
            ((AttachmentViewHolder.TextViewHolder) holder).bindText(textItem.getText());
        }
    }
}
