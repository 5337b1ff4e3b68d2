/*
 * Defines the two holder kinds the grid uses: MediaViewHolder for media thumbnails and
 * TextViewHolder for text cards. Both extend a base class that tells them apart and holds two
 * static fields. Because those fields are static, a value set through any holder reaches every
 * text holder at its next bindText. A media holder records its media id when bound and exposes it
 * through its ItemDetails, which is how the selection tracker learns which key a touch refers to.
 * Check marks are shown and hidden through onSelected and onUnselected.
 */
package attachment.grid;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.presentation.chat.mainactivity.attachment.view.AttachmentGridItemView;

import androidx.recyclerview.selection.ItemDetailsLookup;

import ui.binding.ItemCardBinding;
import ui.utils.ViewUtilsNew;

/** Base view holder with properties that are shared by other view holder classes */
public abstract class AttachmentViewHolder extends RecyclerView.ViewHolder {
    /** Value applied as the card background color of text items */
    private static int currentPosition = -1;
    /** Global indicator of the selection tool state */
    private static boolean selectionActive;

    public AttachmentViewHolder(View view) {
        super(view);
    }

    public boolean isTextHolder() {
        return this instanceof TextViewHolder;
    }

    public boolean isMediaHolder() {
        return this instanceof MediaViewHolder;
    }

    /**
     * Instance method writing a static field, so it makes no difference which holder it is called
     * on.
     */
    public void setSelectionActive(boolean isActive) {
        selectionActive = isActive;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public static class MediaViewHolder extends AttachmentViewHolder {
        /** Key of the bound media item, reported to the selection tracker */
        private String mediaId;
        /**
         * Because inSelectionHotspot returns true, the tracker treats a touch anywhere on the item
         * as aimed at selecting it.
         */
        private final ItemDetailsLookup.ItemDetails<String> itemDetails = new ItemDetailsLookup.ItemDetails<String>() {
            @Override
            public int getPosition() {
                // Read when the tracker asks, so it follows the holder as it is rebound to other
                // positions.
                return MediaViewHolder.this.getAbsoluteAdapterPosition();
            }

            @Override
            public boolean inSelectionHotspot(MotionEvent e) {
                return true;
            }

            @Override
            public String getSelectionKey() {
                // Null until the holder's first bind.
                return mediaId;
            }
        };
        protected final Context context;
        private final AttachmentGridItemView gridItem;
        private final OnMediaClickListener listener;

        public MediaViewHolder(AttachmentGridItemView gridItem, Context context, OnMediaClickListener listener) {
            super(gridItem);
            this.context = context;
            this.gridItem = gridItem;
            this.listener = listener;
        }

        private void onItemClicked(MessageModel.Media media, View view) {
            // Handle item click
            listener.onMediaClicked(media);
        }

        /**
         * Runs again on every rebind, so the selected flag, playable state and click listener are
         * all overwritten from the new media.
         */
        public void bind(MessageModel.Media media, boolean isSelected, boolean isSelectionActive) {
            mediaId = media.getId();
            gridItem.setSelected(isSelected);
            // Image parts are checked before audio, so media with both kinds is shown as not
            // playable. Media with neither kind is playable but gets no music icon.
            if (media.hasImagePart()) {
                gridItem.setPlayable(false);
            } else if (media.hasAudioPart()) {
                gridItem.setPlayable(true);
                gridItem.loadResourceImage(R.drawable.ic_music);
            } else {
                gridItem.setPlayable(true);
            }
            if (isSelectionActive) {
                onSelected();
            }
            // This check is separate from the one above; for example, media where isVideo() is
            // true and hasImagePart() is false is both playable and loaded from its URL.
            if (media.isVideo() || media.isImage()) {
                gridItem.loadUrlImage(media.getMediaUrl());
            }
            // A new listener replaces the old one on each bind and captures this media, so a click
            // reports the item currently bound.
            gridItem.setOnClickListener(view -> onItemClicked(media, view));
        }

        public ItemDetailsLookup.ItemDetails<String> getItemDetails() {
            return itemDetails;
        }

        /** Called when an item is unselected */
        public void onUnselected() {
            gridItem.hideCheck();
        }

        /** Called when an item is selected */
        public void onSelected() {
            gridItem.showCheck();
        }

        public interface OnMediaClickListener {
            void onMediaClicked(MessageModel media);
        }
    }

    /**
     * Card holder for text items; its look depends on the shared static fields as they stand when
     * bindText runs.
     */
    public static class TextViewHolder extends AttachmentViewHolder {
        private final ItemCardBinding binding;

        public TextViewHolder(ItemCardBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bindText(String text) {
            binding.titleText.setText(text);
            if (selectionActive) {
                ViewUtilsNew.applyViewState(binding.getRoot().getContext(), binding.getRoot(), 1);
            } else {
                ViewUtilsNew.applyViewState(binding.getRoot().getContext(), binding.getRoot(), 0);
            }
            binding.card.setCardBackgroundColor(currentPosition);
        }
    }
}
