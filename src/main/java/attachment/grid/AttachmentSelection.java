package attachment.grid;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import s0.J_2;
import s0.K_2;
import s0.p_2;
import s0.q_2;

public class AttachmentSelection {
    /**
     * Sentinel key for touches outside media items; SelectionPredicate rejects it so empty space
     * is never selected.
     */
    private static final String EMPTY_SELECTION_RECYCLER_VEW = "EMPTY_SELECTION_RECYCLER_VEW";

    private final J_2<String> tracker;

    private AttachmentSelection(RecyclerView recyclerView, q_2<String> itemKeyProvider) {
        GridItemDetailsLookup detailsLookup = new GridItemDetailsLookup(recyclerView);
        tracker = new J_2.a_2<String>(
                "ATTACHMENT_GRID_SELECTION",
                recyclerView,
                itemKeyProvider,
                detailsLookup,
                K_2.a())
                .b(new s0.b_2.a_2(recyclerView, detailsLookup))
                .c(new SelectionPredicate())
                .a();
    }

    public static AttachmentSelection create(RecyclerView recyclerView, q_2<String> itemKeyProvider) {
        return new AttachmentSelection(recyclerView, itemKeyProvider);
    }

    /** Notifies the observer whether a selection exists each time the selection changes */
    public void addSelectionObserver(SelectionObserver observer) {
        // Called on every selection change, reporting activation or clearing each time.
        tracker.a(new J_2.b_2<String>() {
            @Override
            public void b() {
                super.b();
                if (tracker.j()) {
                    observer.onSelectionActivated();
                } else {
                    observer.onSelectionCleared();
                }
            }
        });
    }

    /** Returns the selection tracker of the recycler view */
    public J_2<String> getTracker() {
        return tracker;
    }

    /** Checks if the item with id key is selected */
    public boolean isSelected(String key) {
        // Compares the key against the tracker's current selection.
        return tracker.i().contains(key);
    }

    /** Unselect previously selected items */
    public void clearSelection() {
        tracker.d();
    }

    private static final class GridItemDetailsLookup extends p_2<String> {
        /** Details returned when no media item lies under the touch point */
        private final p_2.a_2<String> emptyDetails = new p_2.a_2<String>() {
            @Override
            public int a() {
                // Sentinel position that SelectionPredicate.b filters out.
                return Integer.MIN_VALUE;
            }

            @Override
            public String b() {
                return EMPTY_SELECTION_RECYCLER_VEW;
            }
        };
        private final RecyclerView recyclerView;

        GridItemDetailsLookup(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public p_2.a_2<String> a(MotionEvent e) {
            // Only media holders give item details, so text items and empty space resolve to the
            // sentinel.
            View view = recyclerView.b0(e.getX(), e.getY());
            if (view != null) {
                RecyclerView.F_2 holder = recyclerView.r0(view);
                if (holder instanceof AttachmentViewHolder.MediaViewHolder) {
                    return ((AttachmentViewHolder.MediaViewHolder) holder).getItemDetails();
                }
            }
            return emptyDetails;
        }
    }

    private static final class SelectionPredicate extends J_2.c_2<String> {
        @Override
        public boolean a() {
            return true;
        }

        @Override
        public boolean b(int position, boolean nextState) {
            // Filters out the empty item details
            return position != Integer.MIN_VALUE;
        }

        @Override
        public boolean c(String item, boolean nextState) {
            return isSelectableKey(item, nextState);
        }

        public boolean isSelectableKey(String key, boolean nextState) {
            // nextState is ignored; the sentinel is refused for both selecting and deselecting.
            return !TextUtils.equals(key, EMPTY_SELECTION_RECYCLER_VEW);
        }
    }

    public interface SelectionObserver {
        void onSelectionActivated();

        void onSelectionCleared();
    }
}
