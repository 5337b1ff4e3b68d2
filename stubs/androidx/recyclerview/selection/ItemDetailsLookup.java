// Stand-in for androidx.recyclerview:recyclerview-selection, which no registry serves here (see
// SelectionTracker for what the replacement does).
package androidx.recyclerview.selection;

import android.view.MotionEvent;

/** Finds the item under a touch. */
public abstract class ItemDetailsLookup<K> {

    /** The item under a touch: its position and selection key. */
    public abstract static class ItemDetails<K> {
        public abstract int getPosition();

        public abstract K getSelectionKey();

        public boolean inSelectionHotspot(MotionEvent e) {
            return false;
        }
    }

    public abstract ItemDetails<K> getItemDetails(MotionEvent e);
}
