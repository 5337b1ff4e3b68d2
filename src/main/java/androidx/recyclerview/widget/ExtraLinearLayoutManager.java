package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The app's linear layout manager for message lists. It adds extra layout space around the
 * visible area (so bubbles just off screen are laid out before they scroll in) and an anchor that
 * the next layout pass scrolls to. The short method names are the ones its subclasses override
 * and its callers use; each maps to the LinearLayoutManager call named beside it.
 */
public class ExtraLinearLayoutManager extends LinearLayoutManager {

    /** Told when laying out the list failed. */
    public interface e_2 {
        void a(Throwable error);
    }

    private int extraSpace;
    private int pendingPosition = RecyclerView.NO_POSITION;
    private int pendingOffset = 0;

    public ExtraLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ExtraLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** supportsPredictiveItemAnimations */
    public boolean X1() {
        return super.supportsPredictiveItemAnimations();
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return X1();
    }

    /** Extra space laid out past the end of the visible area. */
    protected int B2(RecyclerView.State state) {
        return extraSpace;
    }

    /** Extra space laid out before the start of the visible area. */
    protected int D2() {
        return extraSpace;
    }

    @Override
    protected void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
        super.calculateExtraLayoutSpace(state, extraLayoutSpace);
        extraLayoutSpace[0] = Math.max(extraLayoutSpace[0], D2());
        extraLayoutSpace[1] = Math.max(extraLayoutSpace[1], B2(state));
    }

    /** Sets the extra layout space, in pixels. */
    public void S2(int extraSpace) {
        this.extraSpace = Math.max(0, extraSpace);
        requestLayout();
    }

    /** onLayoutChildren */
    public void i1(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (pendingPosition != RecyclerView.NO_POSITION && pendingPosition < state.getItemCount()) {
            super.scrollToPositionWithOffset(pendingPosition, pendingOffset);
            pendingPosition = RecyclerView.NO_POSITION;
        }
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        i1(recycler, state);
    }

    /** scrollToPosition */
    public void C1(int position) {
        super.scrollToPosition(position);
    }

    @Override
    public void scrollToPosition(int position) {
        C1(position);
    }

    /** removeView */
    public void o(View view) {
        super.removeView(view);
    }

    @Override
    public void removeView(View child) {
        o(child);
    }

    /** removeAndRecycleViewAt */
    public void z1(int index, RecyclerView.Recycler recycler) {
        super.removeAndRecycleViewAt(index, recycler);
    }

    @Override
    public void removeAndRecycleViewAt(int index, RecyclerView.Recycler recycler) {
        z1(index, recycler);
    }

    /** The adapter position the next layout pass scrolls to; -1 for none. */
    public void W2(int position) {
        this.pendingPosition = position;
    }

    /** The position the next layout pass will scroll to; RecyclerView.NO_POSITION (-1) for none. */
    public int getPendingScrollPosition() {
        return pendingPosition;
    }

    /** The offset from the top that goes with the position set by W2. */

    public void V2(int offset) {
        this.pendingOffset = offset < 0 ? 0 : offset;
    }

    /** getStackFromEnd */
    public boolean E2() {
        return getStackFromEnd();
    }

    /** setStackFromEnd */
    public void X2(boolean stackFromEnd) {
        setStackFromEnd(stackFromEnd);
    }

    /** findFirstVisibleItemPosition */
    public int g2() {
        return findFirstVisibleItemPosition();
    }

    /** findLastVisibleItemPosition */
    public int l2() {
        return findLastVisibleItemPosition();
    }
}
