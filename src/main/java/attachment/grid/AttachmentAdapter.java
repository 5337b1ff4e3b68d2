/*
 * Feeds a RecyclerView grid from a list of ListItem values. getItemViewType picks a view type for
 * each item, onCreateViewHolder inflates the matching layout and holder, and bindItem fills it.
 * Media holders take their selected state from the SelectionTracker passed to setSelectionTracker,
 * and that tracker's observer toggles the check on each observed media holder. Text holders read
 * selectedPosition and selectionActive, which bindItem copies into static fields shared by every
 * holder. Neither setter refreshes any row, so new values take effect only when rows are next
 * bound.
 */
package attachment.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.widget.ListAdapter;

import app.utils.Logger;

import com.prirara.chat.sms.domain.entities.models.MessageModel;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import ui.binding.AttachmentGridItemAltBinding;
import ui.binding.AttachmentGridItemBinding;
import ui.binding.ItemCardBinding;

/**
 * Recycler view adapter for displaying a grid of media items
 */
public class AttachmentAdapter extends ListAdapter<ListItem, AttachmentViewHolder> {
    private static final String TAG = "ff.f";
    /**
     * Also the pool key in onAttachedToRecyclerView, which passes the literal 0 rather than this
     * constant.
     */
    private static final int MEDIA_VIEW_TYPE = 0;
    /**
     * Any item that is neither media nor text gets type 4, which onCreateViewHolder inflates with the alternate
     * layout.
     */
    private static final int TEXT_VIEW_TYPE = 3;

    /**
     * Null until setSelectionTracker is called; while it is null, media holders are neither
     * observed nor bound.
     */
    private SelectionTracker<String> selectionTracker;
    /**
     * Weak-keyed set, so holders the RecyclerView drops can be garbage-collected without being
     * removed here; the observer loops over whichever holders are still reachable.
     */
    private final Set<AttachmentViewHolder.MediaViewHolder> observedHolders =
            Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Copied into AttachmentViewHolder's static currentPosition on each text bind, where it is
     * passed to setCardBackgroundColor; as an ARGB int the default -1 is 0xFFFFFFFF.
     */
    private int selectedPosition = -1;
    /**
     * Copied into AttachmentViewHolder's static selection flag on each text bind, where bindText
     * reads it.
     */
    private boolean selectionActive = false;
    /**
     * Only its application context reaches the media holders.
     */
    private final AppCompatActivity context;
    /**
     * One listener instance is shared by every media holder this adapter creates.
     */
    private final AttachmentViewHolder.MediaViewHolder.OnMediaClickListener listener;

    public AttachmentAdapter(AppCompatActivity context, AttachmentViewHolder.MediaViewHolder.OnMediaClickListener listener) {
        super(ListItem.DIFF_CALLBACK);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Ids are adapter positions, so they follow position rather than content: a list of 5 items
     * has ids 0 to 4 whatever the items are.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Media is tested first; for example, a TextItem yields 3 and any other ListItem subclass
     * yields 4.
     */
    @Override
    public int getItemViewType(int position) {
        ListItem item = getItem(position);
        if (item.isMediaItem()) {
            return MEDIA_VIEW_TYPE;
        }
        if (item.isTextItem()) {
            return TEXT_VIEW_TYPE;
        }
        return 4;
    }

    /**
     * Lets the recycled pool keep up to 20 holders of view type 0, the media type, before further
     * ones are discarded.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 20);
    }

    /**
     * All binding logic lives in bindItem.
     */
    @Override
    public void onBindViewHolder(AttachmentViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Stores the flag only; rows already on screen keep their old look until they are bound again.
     */
    public void setSelectionActive(boolean isActive) {
        this.selectionActive = isActive;
    }

    /**
     * Stores the value only; text rows already on screen keep their old card color until they are
     * bound again.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Holders get the application context rather than the activity, so they keep no reference
        // to the activity.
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
            Logger.logError(TAG, "Trying to show unsupported media type");
        }

        View itemView = holder.itemView;
        // update item layout parameters
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
        if (holder instanceof AttachmentViewHolder.MediaViewHolder) {
            // Only holders created after setSelectionTracker are observed; the adapter's single
            // observer updates them.
            SelectionTracker<String> tracker = selectionTracker;
            if (tracker != null) {
                observedHolders.add((AttachmentViewHolder.MediaViewHolder) holder);
            }
        }

        // Reapplies the params read above; the cast there needs the parent RecyclerView to use a
        // GridLayoutManager.
        itemView.setLayoutParams(layoutParams);
        return holder;
    }

    /**
     * Each call with a non-null tracker adds one more observer to that tracker. Each observer
     * reads the selectionTracker field when it fires, not the tracker it was registered on.
     */
    public void setSelectionTracker(SelectionTracker<String> tracker) {
        this.selectionTracker = tracker;
        if (tracker != null) {
            tracker.addObserver(new SelectionTracker.SelectionObserver<String>() {
                @Override
                public void onSelectionChanged() {
                    // Shows the check on each holder while any selection exists, whether or
                    // not its own item is selected.
                    for (AttachmentViewHolder.MediaViewHolder mediaHolder : observedHolders) {
                        if (selectionTracker.hasSelection()) {
                            mediaHolder.onSelected();
                        } else {
                            mediaHolder.onUnselected();
                        }
                    }
                }
            });
        }
    }

    /**
     * The branch is chosen by the holder's class, not the item's, and the casts that follow rely
     * on both matching.
     */
    public void bindItem(AttachmentViewHolder holder, int position) {
        ListItem item = getItem(position);
        if (holder.isMediaHolder()) {
            // The cast relies on getItemViewType mapping media items to media holders.
            ListItem.MediaItem mediaItem = (ListItem.MediaItem) item;
            AttachmentViewHolder.MediaViewHolder mediaHolder = (AttachmentViewHolder.MediaViewHolder) holder;
            // media.getId() is both the key looked up in the tracker here and the key the holder
            // later reports through getItemDetails.
            MessageModel.Media media = mediaItem.getMessage().toMedia();
            SelectionTracker<String> tracker = selectionTracker;
            if (tracker != null) {
                // Because hasSelection() is passed as the third argument, bind shows the check on
                // every media row while anything is selected. For example, with one of ten items
                // selected, all ten show the check, and isSelected only sets the view's selected
                // state.
                mediaHolder.bind(media, tracker.isSelected(media.getId()), selectionTracker.hasSelection());
            }
        } else if (holder.isTextHolder()) {
            // These setters write static fields shared by every holder, so they must run before
            // bindText, which reads them.
            holder.setCurrentPosition(selectedPosition);
            holder.setSelectionActive(selectionActive);
            ListItem.TextItem textItem = (ListItem.TextItem) item;
            ((AttachmentViewHolder.TextViewHolder) holder).bindText(textItem.getText());
        }
    }
}
