/*
 * Builds and wraps the single SelectionTracker for the attachment grid, with String keys, string
 * storage, GridItemDetailsLookup for touch lookup and a predicate that allows multiple selection.
 * A touch on a media holder reports that holder's details. Any other touch reports one shared
 * placeholder with a sentinel position and key, which the predicate refuses, so it never enters
 * the selection. Instances come only from create, and every query, observer and clear goes through
 * the tracker built in the constructor.
 */
package attachment.grid;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.selection.BandPredicate;
import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.selection.ItemKeyProvider;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.selection.StorageStrategy;

public class AttachmentSelection {
    /**
     * Selection key of the placeholder details; SelectionPredicate.isSelectableKey refuses it.
     */
    private static final String EMPTY_SELECTION_RECYCLER_VEW = "EMPTY_SELECTION_RECYCLER_VEW";

    private final SelectionTracker<String> tracker;

    private AttachmentSelection(RecyclerView recyclerView, ItemKeyProvider<String> itemKeyProvider) {
        GridItemDetailsLookup detailsLookup = new GridItemDetailsLookup(recyclerView);
        // The first argument identifies this tracker when its selection is saved and restored, and
        // string storage matches the String keys.
        tracker = new SelectionTracker.Builder<String>(
                "ATTACHMENT_GRID_SELECTION",
                recyclerView,
                itemKeyProvider,
                detailsLookup,
                StorageStrategy.createStringStorage())
                .withBandPredicate(new BandPredicate.NonDraggableArea(recyclerView, detailsLookup))
                .withSelectionPredicate(new SelectionPredicate())
                .build();
    }

    public static AttachmentSelection create(RecyclerView recyclerView, ItemKeyProvider<String> itemKeyProvider) {
        return new AttachmentSelection(recyclerView, itemKeyProvider);
    }

    /** Notifies the observer whether a selection exists each time the selection changes */
    public void addSelectionObserver(SelectionObserver observer) {
        // Each call registers a new observer. It fires on every change, so selecting three items
        // one after another calls onSelectionActivated three times, not just once.
        tracker.addObserver(new SelectionTracker.SelectionObserver<String>() {
            @Override
            public void onSelectionChanged() {
                super.onSelectionChanged();
                if (tracker.hasSelection()) {
                    observer.onSelectionActivated();
                } else {
                    observer.onSelectionCleared();
                }
            }
        });
    }

    /** Returns the selection tracker of the recycler view */
    public SelectionTracker<String> getTracker() {
        return tracker;
    }

    /** Checks if the item with id key is selected */
    public boolean isSelected(String key) {
        return tracker.getSelection().contains(key);
    }

    /** Unselect previously selected items */
    public void clearSelection() {
        tracker.clearSelection();
    }

    /**
     * Turns a touch point into item details by finding the child view under it; only
     * MediaViewHolder children report real details.
     */
    private static final class GridItemDetailsLookup extends ItemDetailsLookup<String> {
        /** Details returned when no media item lies under the touch point */
        private final ItemDetailsLookup.ItemDetails<String> emptyDetails = new ItemDetailsLookup.ItemDetails<String>() {
            @Override
            public int getPosition() {
                // Sentinel position that SelectionPredicate.canSetStateAtPosition filters out.
                return Integer.MIN_VALUE;
            }

            @Override
            public String getSelectionKey() {
                return EMPTY_SELECTION_RECYCLER_VEW;
            }
        };
        private final RecyclerView recyclerView;

        GridItemDetailsLookup(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public ItemDetailsLookup.ItemDetails<String> getItemDetails(MotionEvent e) {
            // The event's x and y are relative to the RecyclerView; if no child lies there, the
            // touch is on empty grid space.
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (view != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                // Text holders, and any other holder kinds, fall through to the placeholder, so
                // they can't be selected.
                if (holder instanceof AttachmentViewHolder.MediaViewHolder) {
                    return ((AttachmentViewHolder.MediaViewHolder) holder).getItemDetails();
                }
            }
            return emptyDetails;
        }
    }

    /**
     * Allows multiple selection and refuses only the placeholder, checked by both position and
     * key; any other position and key is accepted.
     */
    private static final class SelectionPredicate extends SelectionTracker.SelectionPredicate<String> {
        @Override
        public boolean canSelectMultiple() {
            return true;
        }

        @Override
        public boolean canSetStateAtPosition(int position, boolean nextState) {
            // Filters out the empty item details
            return position != Integer.MIN_VALUE;
        }

        @Override
        public boolean canSetStateForKey(String item, boolean nextState) {
            return isSelectableKey(item, nextState);
        }

        public boolean isSelectableKey(String key, boolean nextState) {
            // TextUtils.equals counts null as unequal to a non-null string, so a holder whose
            // mediaId is still null passes this check.
            return !TextUtils.equals(key, EMPTY_SELECTION_RECYCLER_VEW);
        }
    }

    /**
     * Callback pair used by addSelectionObserver; exactly one of the two runs for each selection
     * change.
     */
    public interface SelectionObserver {
        void onSelectionActivated();

        void onSelectionCleared();
    }
}
