// Stand-in for androidx.recyclerview:recyclerview-selection, which no registry serves here (see
// SelectionTracker for what the replacement does).
package androidx.recyclerview.selection;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/** Decides where a band (rubber-band) selection may start. */
public abstract class BandPredicate {

    public abstract boolean canInitiate(MotionEvent e);

    /** Bands may start anywhere but on an item. */
    public static final class NonDraggableArea extends BandPredicate {

        private final RecyclerView recyclerView;
        private final ItemDetailsLookup<?> detailsLookup;

        public NonDraggableArea(RecyclerView recyclerView, ItemDetailsLookup<?> detailsLookup) {
            this.recyclerView = recyclerView;
            this.detailsLookup = detailsLookup;
        }

        @Override
        public boolean canInitiate(MotionEvent e) {
            ItemDetailsLookup.ItemDetails<?> details = detailsLookup.getItemDetails(e);
            return details == null || details.getPosition() == RecyclerView.NO_POSITION;
        }
    }
}
