/*
 * Implements AvatarCallback on top of SmartImageViewLayout. Each callback maps to showImages,
 * which takes colours, image paths and names in parallel arrays, or to showSingleImage for a fixed
 * drawable. Single-slot arrays draw one avatar.
 */
package com.prirara.chat.sms.presentation.chat.view;

import app.chat.thread.AvatarCallback;

import android.content.Context;
import android.util.AttributeSet;

import com.prirara.chat.sms.R;
import com.belmelin.bulent.smartimageview.SmartImageViewLayout;

public class ChatImageView extends SmartImageViewLayout implements AvatarCallback {
    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showAvatarNames(String[] imagePaths, String[] names, int[] colors) {
        showImages(colors, imagePaths, names);
    }

    @Override
    public void showAvatarFlags(String[] flags, boolean group, int[] colors) {
        if (group) {
            showSingleImage(R.drawable.group_chat_alt_2);
        } else {
            // Paths are all null and match the flags in length, so each flag is drawn by its name
            // and colour alone.
            showImages(colors, new String[flags.length], flags);
        }
    }

    public void clearAvatar() {
        // One empty slot with colour -1, the same colour setAvatarImageFromUri passes.
        showImages(new int[]{-1}, new String[]{null}, new String[]{null});
    }

    @Override
    public void setAvatarImageFromUri(String[] uris) {
        showImages(new int[]{-1}, uris, new String[]{null});
    }

    /** Shows one drawable (a placeholder avatar) in place of the images. */
    public void setPlaceholder(int drawableRes) {
        showSingleImage(drawableRes);
    }

    /** Same as setPlaceholder (the floating chat head's name for it). */
    public void setPlaceholderImage(int drawableRes) {
        showSingleImage(drawableRes);
    }

    /** Tints the placeholder icon. */
    public void setIconColor(int color) {
        setImageTint(color);
    }

    @Override
    public void setAvatarUnknown(int color) {

        // One slot in the given colour with no image or name.
        showImages(new int[]{color}, new String[]{null}, new String[]{null});
    }
}
