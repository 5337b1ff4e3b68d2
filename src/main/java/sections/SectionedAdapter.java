/*
 * RecyclerView adapter base that lays rows out as sections, with subclasses supplying the view
 * holders and the binding. With the header on, rows 0 and 1 are a top subheader and a footer, and
 * every later row is shifted by 2 into a data position that SectionState resolves to a subheader
 * or an item; with it off, each row is an item bound at its raw position. SectionState is rebuilt
 * on attach and through applyPendingChanges, which then calls notifyDataSetChanged, and it is
 * emptied on detach.
 */
package sections;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SectionedAdapter extends RecyclerView.Adapter
        implements SectionSource {

    private boolean headerEnabled = true;
    private SectionState sectionState = new SectionState(this);

    private void applyChanges(NotifyResult notifyResult) {
        for (Notifier notifier : notifyResult.getNotifiers()) {
            applyChange(notifier);
        }
    }

    private void applyChange(Notifier notifier) {
        switch (notifier.getType()) {
            case ALL_DATA_CHANGED:
                notifyDataSetChanged();
                break;
            case INSERTED:
                notifyItemRangeInserted(notifier.getPositionStart(), notifier.getItemCount());
                break;
            case REMOVED:
                notifyItemRangeRemoved(notifier.getPositionStart(), notifier.getItemCount());
                break;
            case CHANGED:
                notifyItemRangeChanged(notifier.getPositionStart(), notifier.getItemCount());
                break;
            default:
                break;
        }
    }
    @Override
    public final int getItemCount() {
        // Three expanded sections of one item each give 6 data rows, plus 2 for the top rows, so 8
        // in all; once detached, only those 2 remain while the header is on.
        return sectionState.getCount() + (headerEnabled ? 2 : 0);
    }

    public int toDataPosition(int position) {
        return position - (headerEnabled ? 2 : 0);
    }

    public abstract void bindFooterViewHolder(RecyclerView.ViewHolder holder);

    public abstract void bindSubheaderViewHolder(RecyclerView.ViewHolder holder, int sectionIndex);

    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int positionInSection);

    public abstract RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder createSubheaderViewHolder(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public final void applyPendingChanges() {
        applyChanges(sectionState.rebuildAndNotify());
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0 && headerEnabled) {
            // The top row binds as a subheader with index -1, a value getSectionOffset never
            // returns.
            bindSubheaderViewHolder(holder, -1);
        } else if (position == 1 && headerEnabled) {
            bindFooterViewHolder(holder);
        } else if (sectionState.isSubheaderPosition(toDataPosition(position))) {
            // Subheaders receive the number of items in earlier sections, not a section index.
            bindSubheaderViewHolder(holder, sectionState.getSectionOffset(toDataPosition(position)));
        } else if (isHeaderEnabled()) {
            // Items receive their index among all items, with subheaders left out.
            bindItemViewHolder(holder, sectionState.getPositionInSection(toDataPosition(position)));
        } else {
            // Reached only with the header off, where isSubheaderPosition is always false.
            bindItemViewHolder(holder, position);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -2 and -3 mark the top row and the footer; -1 is the default subheader type.
        if (viewType == -2) {
            return createSubheaderViewHolder(parent, viewType);
        } else if (viewType == -3) {
            return createFooterViewHolder(parent, viewType);
        } else if (isSubheaderViewType(viewType)) {
            return createSubheaderViewHolder(parent, viewType);
        } else {
            return createItemViewHolder(parent, viewType);
        }
    }

    public int getContentViewType(int dataPosition) {
        return 0;
    }

    public int getSubheaderViewType(int dataPosition) {
        return -1;
    }

    @Override
    public final int getItemViewType(int position) {
        // With the header off every row reports type 0, so getContentViewType and
        // getSubheaderViewType are not consulted.
        if (!isHeaderEnabled()) return 0;

        if (position == 0 && headerEnabled) {
            return -2;
        }

        if (position == 1 && headerEnabled) {
            return -3;
        }

        if (sectionState.isSubheaderPosition(toDataPosition(position))) {
            return getSubheaderViewType(position);
        }

        int viewType = getContentViewType(toDataPosition(position));
        // -1 is reserved for subheaders, so a content type of -1 throws instead of being built as
        // a subheader.
        if (isSubheaderViewType(viewType)) {
            throw new IllegalStateException(
                    "wrong view type = " + viewType
                            + " at position = " + position
                            + " . It's reserved for subheader view type"
            );
        }

        return viewType;
    }

    public boolean isSubheaderViewType(int typeAtPosition) {
        return typeAtPosition == -1;
    }

    @Override
    public boolean isHeaderEnabled() {
        return headerEnabled;
    }

    public void setHeaderEnabled(boolean headerEnabled) {
        // Every toggle rebuilds the sections and refreshes the whole list.
        this.headerEnabled = headerEnabled;
        applyPendingChanges();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Sections are built on attach, so before that the adapter counts no section rows.
        sectionState.rebuild();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        sectionState.clear2();
    }
}
