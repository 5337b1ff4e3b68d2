package com.stfalcon.chatkit.messages;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells the list's adapter which rows are on screen after each scroll.
 */
public class MessagesScrollListener extends RecyclerView.OnScrollListener {

    /** Told the first visible row and the number of visible rows. */
    public interface MessageSelectionCallback {
        void onItemRangeChanged(int positionStart, int itemCount);
    }

    private final LinearLayoutManager layoutManager;
    private final MessageSelectionCallback callback;

    public MessagesScrollListener(LinearLayoutManager layoutManager, MessageSelectionCallback callback) {
        this.layoutManager = layoutManager;
        this.callback = callback;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first != RecyclerView.NO_POSITION && last >= first) {
            callback.onItemRangeChanged(first, last - first + 1);
        }
    }
}
