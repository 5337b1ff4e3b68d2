/*
 * Shows a list of emoji strings in a RecyclerView, one EmojiTextView per entry, whose click passes
 * the emoji to the EmojiListener. search hands the query and this adapter to the
 * ChatPresenterContract as the ContactListListener for the results. onItemsLoaded then refills the
 * shared list in place, redraws, and switches the empty view.
 */
package app.chat.adapter;

import app.chat.thread.ChatPresenterContract;
import app.chat.thread.ContactListListener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.chat.sms.R;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;

public class EmojiAdapter extends RecyclerView.Adapter implements ContactListListener {

    private final EmojiListener listener;
    /**
     * The caller's list object is kept and mutated in place by onItemsLoaded and clear, so the
     * caller sees the same contents.
     */
    private final ArrayList items;
    private final View emptyView;
    private final ChatPresenterContract searchListener;
    private final Context context;

    public EmojiAdapter(
            Context context, View emptyView,
            ChatPresenterContract searchListener,
            ArrayList items,
            EmojiListener listener
    ) {
        super();
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.searchListener = searchListener;
        this.emptyView = emptyView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView((EmojiViewHolder) holder, position);
    }

    @Override
    public void onItemsLoaded(ArrayList items) {
        // If the incoming list is this same object, clear() empties it first and addAll then adds
        // nothing, leaving the adapter empty.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
        if (this.emptyView != null) {
            // The empty view is shown only when the refilled list has no entries: 0 items gives
            // VISIBLE, 3 items gives GONE.
            emptyView.setVisibility(this.items.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
    }

    public void bindView(EmojiViewHolder holder, int position) {
        EmojiTextView view = (EmojiTextView) holder.itemView;
        // Entries must be Strings, and each row must be an EmojiTextView from item_emoji, or these
        // casts throw.
        String emoji = (String) items.get(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click always reports 0 for both rect coordinates.
                listener.onEmojiClicked(emoji, 0, 0);
            }
        });
        view.setText(emoji);
    }

    @Override
    public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_emoji, parent, false);
        return new EmojiViewHolder(view);
    }

    public void search(final String newText) {
        // With no presenter, the search does nothing and the list stays as it is.
        if (searchListener != null) {
            searchListener.searchEmojis(newText, this);
        }
    }

    public interface EmojiListener {
        void onEmojiClicked(String emoji, int rectX, int rectY);
    }

    public class EmojiViewHolder extends RecyclerView.ViewHolder {

        public EmojiViewHolder(View itemView) {
            super(itemView);
        }
    }
}
