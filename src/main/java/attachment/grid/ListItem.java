/*
 * Models the rows of the attachment grid as MediaItem, which wraps a MessageModel, or TextItem,
 * which wraps a string. Each row carries a numeric id and a string key. DIFF_CALLBACK compares
 * only the keys, for both identity and contents. ListAdapter therefore treats two items with equal
 * keys as the same, unchanged item and does not rebind it.
 */
package attachment.grid;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.prirara.chat.sms.domain.entities.models.MessageModel;

/**
 * The class that distinguishes data types for different types of view items in the list
 */
public abstract class ListItem {
    /**
     * Because both checks are the same, an item whose key stays the same while its message changes
     * is never rebound by a list update. For example, two TextItems with text "A" but ids 1 and 2
     * count as one unchanged item.
     */
    public static final DiffUtil.ItemCallback<ListItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<ListItem>() {
        @Override
        public boolean areItemsTheSame(ListItem oldItem, ListItem newItem) {
            return TextUtils.equals(oldItem.getKey(), newItem.getKey());
        }

        @Override
        public boolean areContentsTheSame(ListItem oldItem, ListItem newItem) {
            return TextUtils.equals(oldItem.getKey(), newItem.getKey());
        }
    };
    /**
     * DIFF_CALLBACK ignores this value, and the adapter's getItemId returns positions rather than
     * it.
     */
    private final long id;

    protected ListItem(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public boolean isTextItem() {
        return this instanceof TextItem;
    }

    public boolean isMediaItem() {
        return this instanceof MediaItem;
    }

    /** Key used to compare list items */
    public abstract String getKey();

    public static class MediaItem extends ListItem {
        private final MessageModel message;

        public MediaItem(MessageModel message, long id) {
            super(id);
            this.message = message;
        }

        @Override
        public String getKey() {
            return message.getId();
        }

        public MessageModel getMessage() {
            return message;
        }
    }

    public static class TextItem extends ListItem {
        private final String text;

        public TextItem(String text, long id) {
            super(id);
            this.text = text;
        }

        @Override
        public String getKey() {
            return text;
        }

        public String getText() {
            return text;
        }
    }
}
