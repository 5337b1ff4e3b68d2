/*
 * Feeds a list whose first cell offers image and colour picking and whose other cells each show
 * one entry of AppConstants.shortcutIcons, loaded with Glide. Every click goes to the
 * ChatAppearancePresenter given at construction. Each handler ends with notifyThemeChanged and the
 * clicked adapter position.
 */
package com.prirara.chat.sms.presentation.chatpreference;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;
import com.prirara.chat.sms.R;

import app.wallpaper.ChatAppearancePresenter;
import app.wallpaper.ChatColorSlot;

import app.core.AppConstants;

public class ThumbnailAdapter extends RecyclerView.Adapter {
    ChatAppearancePresenter callbacks;
    RequestManager requestManager;

    public ThumbnailAdapter(RequestManager requestManager, ChatAppearancePresenter callbacks) {
        this.requestManager = requestManager;
        this.callbacks = callbacks;
    }

    /**
     * Thumbnail positions start at 1, so position n stands for shortcutIcons[n - 1].
     */
    private void onItemClicked(int pos, View v) {
        this.callbacks.notifyThemeChanged(pos);
    }

    /**
     * The gallery handlers receive position 0, which has no thumbnail behind it.
     */
    private void onImagePickerClicked(int pos, View v) {
        this.callbacks.refreshView();
        this.callbacks.notifyThemeChanged(pos);
    }

    private void onColorPickerClicked(int pos, View v) {
        // Zero clears the stored background colour, the same value ColorAdapter's reset writes,
        // before the theme change is reported.
        this.callbacks.notifyColorSlotUpdated(ChatColorSlot.BACKGROUND, 0);
        this.callbacks.notifyThemeChanged(pos);
    }

    // The first item is the gallery/colour picker, followed by one item per thumbnail.
    @Override
    public int getItemCount() {
        // An empty icon array still leaves the single picker cell.
        return AppConstants.shortcutIcons.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 101 marks the picker cell and 102 every thumbnail; onCreateViewHolder tests only for
        // 101, so any other type gets a thumbnail holder.
        return position == 0 ? 101 : 102;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are told apart by class rather than by view type, matching the split made in
        // onCreateViewHolder.
        if (holder instanceof ViewHolder) {
            ViewHolder vh = (ViewHolder) holder;
            // Position 1 loads shortcutIcons[0]; position 0 never reaches here because it gets a
            // GalleryViewHolder.
            int drawableId = AppConstants.shortcutIcons[position - 1];
            // Caches all variants on disk, crops to fill the view, and shows the same drawable as
            // a placeholder while the load runs.
            this.requestManager.load(drawableId).apply(((RequestOptions) ((RequestOptions) new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).centerCrop()).placeholder(drawableId)).into(vh.mThumbnailImage);
            vh.mThumbnailImage.setOnClickListener(v -> {
                onItemClicked(position, v);
            });
        } else if (holder instanceof GalleryViewHolder) {
            GalleryViewHolder vh2 = (GalleryViewHolder) holder;
            vh2.mImagePicker.setOnClickListener(v -> {
                onImagePickerClicked(position, v);
            });
            vh2.mColorPicker.setOnClickListener(v -> {
                onColorPickerClicked(position, v);
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 101) {
            viewHolder = new GalleryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_picker, parent, false));
        } else {
            viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_image, parent, false));
        }
        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_thumbnail)
        ImageView mThumbnailImage;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.layout_color_picker)
        View mColorPicker;
        @BindView(R.id.layout_image_picker)
        View mImagePicker;

        public GalleryViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
