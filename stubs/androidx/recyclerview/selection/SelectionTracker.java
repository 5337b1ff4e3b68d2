// Stand-in for androidx.recyclerview:recyclerview-selection, which no registry serves here: a
// small tracker of selected keys over a RecyclerView. A long press on an item selects it; while a
// selection exists, a tap toggles the item under it (and is kept from the item's own click). The
// predicate decides which keys and positions may change, and observers hear of every change.
package androidx.recyclerview.selection;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SelectionTracker<K> {

    /** Told after every change of the selection. */
    public abstract static class SelectionObserver<K> {
        /**
         * Only this callback exists here, and it is told no key. The library's observer also has
         * onItemStateChanged(key, selected), called for each key whose state changes.
         */
        public void onSelectionChanged() {
        }
    }

    /** Which items may be selected. */
    public abstract static class SelectionPredicate<K> {
        public abstract boolean canSetStateForKey(K key, boolean nextState);

        public abstract boolean canSetStateAtPosition(int position, boolean nextState);

        public abstract boolean canSelectMultiple();
    }

    public static final class Builder<K> {
        private final String selectionId;
        private final RecyclerView recyclerView;
        private final ItemKeyProvider<K> keyProvider;
        private final ItemDetailsLookup<K> detailsLookup;
        private final StorageStrategy<K> storage;
        private BandPredicate bandPredicate;
        private SelectionPredicate<K> predicate;

        public Builder(String selectionId, RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
                       ItemDetailsLookup<K> detailsLookup, StorageStrategy<K> storage) {
            this.selectionId = selectionId;
            this.recyclerView = recyclerView;
            this.keyProvider = keyProvider;
            this.detailsLookup = detailsLookup;
            this.storage = storage;
        }

        /**
         * The band predicate is stored and never read. This stub has no band (drag) selection,
         * unlike the library, which uses the predicate to decide where a band may start.
         */
        public Builder<K> withBandPredicate(BandPredicate bandPredicate) {
            this.bandPredicate = bandPredicate;
            return this;
        }

        public Builder<K> withSelectionPredicate(SelectionPredicate<K> predicate) {
            this.predicate = predicate;
            return this;
        }

        public SelectionTracker<K> build() {
            // The storage strategy and selection id go unused, so this stub neither saves nor
            // restores the selection. The library keeps the selection across instance state
            // through them.
            SelectionTracker<K> tracker = new SelectionTracker<>(selectionId, keyProvider, predicate);
            tracker.attach(recyclerView, detailsLookup);
            return tracker;
        }
    }

    private final String selectionId;
    private final ItemKeyProvider<K> keyProvider;
    private final SelectionPredicate<K> predicate;
    private final Selection<K> selection = new Selection<>();
    private final List<SelectionObserver<K>> observers = new ArrayList<>();

    SelectionTracker(String selectionId, ItemKeyProvider<K> keyProvider, SelectionPredicate<K> predicate) {
        this.selectionId = selectionId;
        this.keyProvider = keyProvider;
        this.predicate = predicate;
    }

    public void addObserver(SelectionObserver<K> observer) {
        observers.add(observer);
    }

    public boolean hasSelection() {
        return !selection.isEmpty();
    }

    public Selection<K> getSelection() {
        return selection;
    }

    public boolean isSelected(K key) {
        return selection.contains(key);
    }

    public boolean select(K key) {
        if (key == null || selection.contains(key) || !allowed(key, true)) {
            return false;
        }
        if (predicate != null && !predicate.canSelectMultiple()) {
            selection.keys.clear();
        }
        selection.keys.add(key);
        notifyChanged();
        return true;
    }

    public boolean deselect(K key) {
        if (!selection.contains(key) || !allowed(key, false)) {
            return false;
        }
        selection.keys.remove(key);
        notifyChanged();
        return true;
    }

    public boolean clearSelection() {
        if (selection.isEmpty()) {
            return false;
        }
        selection.keys.clear();
        notifyChanged();
        return true;
    }

    private boolean allowed(K key, boolean nextState) {
        if (predicate == null) {
            return true;
        }
        int position = keyProvider.getPosition(key);
        return predicate.canSetStateForKey(key, nextState)
                && (position == RecyclerView.NO_POSITION || predicate.canSetStateAtPosition(position, nextState));
    }

    private void notifyChanged() {
        for (SelectionObserver<K> observer : new ArrayList<>(observers)) {
            observer.onSelectionChanged();
        }
    }

    private K keyAt(ItemDetailsLookup<K> lookup, MotionEvent e) {
        ItemDetailsLookup.ItemDetails<K> details = lookup.getItemDetails(e);
        if (details == null || details.getSelectionKey() == null) {
            return null;
        }
        if (predicate != null && !predicate.canSetStateAtPosition(details.getPosition(), true)) {
            return null;
        }
        return details.getSelectionKey();
    }

    void attach(RecyclerView recyclerView, ItemDetailsLookup<K> lookup) {
        boolean[] pressSelected = new boolean[1];
        GestureDetector detector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                K key = keyAt(lookup, e);
                if (key != null) {
                    pressSelected[0] = select(key);
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            private boolean toggling;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                detector.onTouchEvent(e);
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    toggling = hasSelection() && keyAt(lookup, e) != null;
                    pressSelected[0] = false;
                }
                // The lift that ends a selecting long press is not the item's click.
                if (pressSelected[0] && e.getActionMasked() == MotionEvent.ACTION_UP) {
                    pressSelected[0] = false;
                    return true;
                }
                if (toggling && e.getActionMasked() == MotionEvent.ACTION_UP) {
                    K key = keyAt(lookup, e);
                    if (key != null) {
                        if (isSelected(key)) {
                            deselect(key);
                        } else {
                            select(key);
                        }
                    }
                    toggling = false;
                    return true;
                }
                return false;
            }
        });
    }
}
