/*
 * Drives the rows of the messenger list. The adapter counts presenter items plus ad rows and
 * creates a single row type. On bind it hands each row's ViewHolder to the presenter, which styles
 * the row through the holder's interface methods. Adapter positions are presenter indexes shifted
 * by getAdCount(), both when notifying changes and when click listeners report a position back.
 * The background and accent colors are adapter state that holders read whenever they style icons,
 * text and dividers, so a color change shows only after a fresh bind. Removals, refreshes and
 * range changes call presenter.beginUpdate() and post their notification through the presenter,
 * while insertions notify at once.
 */
package com.prirara.chat.sms.presentation.messenger;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.NetworkConfig;
import com.belmelin.bulent.smartimageview.SmartImageViewLayout;

import app.core.NetworkHelper;
import app.core.Utils;

import app.location.AdDisplayView;
import app.location.ThreadAvatarView;

import app.messaging.SharedPreferenceManager;

import app.utils.ColorUtils;
import app.utils.Logger;

/**
 * Base adapter for the messenger list; item binding is delegated to the presenter.
 */
public abstract class MessengerAdapterBase extends RecyclerView.Adapter implements AdDisplayView {
    /**
     * Supplies items, counts, selection mode and click handling, and is also the queue that
     * removal, refresh and change notifications are posted through.
     */
    protected MessengerPresenter presenter;
    /**
     * Blended with color to tint the unread dot in setThreadAvatar.
     */
    private int accentColor;
    /**
     * Row background color. 0 or the theme's surfaceContainerHigh color selects the default
     * styling in resolveSecondaryColor and applyBubbleStyle, and -1 leaves the row background
     * unset in onBindViewHolder.
     */
    protected int color;
    protected final Context context;
    protected RequestManager requestManager;

    /**
     * Row views filled by ButterKnife. The interface methods switch single views on and off and
     * restyle them, so a recycled row keeps whatever state earlier calls left on views that a
     * later call does not touch.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements ThreadAvatarView {
        /**
         * Stored by setFlagged and setSelected and read back by isFlagged and isHighlighted; no
         * view changes follow from them.
         */
        private boolean flagged;
        private boolean highlighted;
        @BindView(R.id.avatar_image_view)
        SmartImageViewLayout mAvatarImageView;
        @BindView(R.id.bottom_divider)
        View mDividerView;
        @BindView(R.id.left_draft_icon)
        ImageView mLeftDraftIcon;
        @BindView(R.id.message_error_text_view)
        TextView mMessageErrorText;
        @BindView(R.id.message_failed_layout)
        LinearLayout mMessageFailed;
        @BindView(R.id.message_text_view)
        TextView mMessageTextView;
        @BindView(R.id.notifier_layout)
        RelativeLayout mNotifierLayout;
        @BindView(R.id.pin_image_view)
        ImageView mPinImage;
        @BindView(R.id.status_icon)
        ImageView mStatusImage;
        @BindView(R.id.time_text_view)
        TextView mTimeTextView;
        @BindView(R.id.title_text_view)
        TextView mTitleTextView;
        @BindView(R.id.unread_messages_bubble)
        TextView mUnreadBubble;
        @BindView(R.id.unread_indicator)
        ImageView mUnreadIndicator;

        /**
         * Secondary tint for status icons, read message text and the draft icon. With the default
         * background (0 or surfaceContainerHigh) it is the theme's onSurfaceVariant; otherwise it
         * is onPrimary blended with the background by Utils.blendColors.
         */
        private int resolveSecondaryColor() {
            return (color == 0 || color == ContextCompat.getColor(context, R.color.md_theme_surfaceContainerHigh))
                    ? ContextCompat.getColor(context, R.color.md_theme_onSurfaceVariant)
                    : Utils.blendColors(
                            ContextCompat.getColor(context, R.color.md_theme_onPrimary), color);
        }

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through the generated binding, which throws if the layout
            // lacks one of them, so every view field is set before any other method runs.
            ButterKnife.bind(this, itemView);
        }

        /**
         * Removes the stored entry for this thread id through
         * SharedPreferenceManager.removeTutorialUpdate.
         */
        private void markThreadRead(long threadId) {
            SharedPreferenceManager.getInstance(context).removeTutorialUpdate(threadId);
        }

        /**
         * Applies the unread style. Among the indicators only the unread dot stays visible, tinted
         * with accentColor blended into the background, and the message turns bold in onSurface
         * with up to three lines. The title is first set to 16 sp and then, for size 0 to 3, to a
         * pixel size from resources (unit 0 is pixels), so size 7 keeps 16 sp. hideOnlineDot
         * resets the message typeface, line count and colors, but not the title size.
         */
        @Override
        public void setThreadAvatar(long threadId, String str, int size) {
            Logger.logInfo("MessengerAdapterBase", "ShowUnreadBubble for threadId : " + threadId);
            Utils.runOnMainOrSelf(() -> {
                markThreadRead(threadId);
            });
            this.mNotifierLayout.setVisibility(View.GONE);
            this.mUnreadBubble.setVisibility(View.GONE);
            this.mMessageFailed.setVisibility(View.GONE);
            this.mLeftDraftIcon.setVisibility(View.GONE);
            this.mStatusImage.setVisibility(View.GONE);
            this.mUnreadIndicator.setVisibility(View.VISIBLE);
            this.mUnreadIndicator.setImageResource(R.drawable.ic_dot_unread);
            ImageViewCompat.setImageTintList(this.mUnreadIndicator, ColorStateList.valueOf(ColorUtils.blend(accentColor, color)));
            this.mTitleTextView.setTextSize(16.0f);
            this.mTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.md_theme_onSurface));
            this.mMessageTextView.setTextColor(ContextCompat.getColor(context, R.color.md_theme_onSurface));
            this.mMessageTextView.setTypeface(Typeface.DEFAULT_BOLD);
            this.mMessageTextView.setMaxLines(3);
            Resources resources = this.mTitleTextView.getContext().getResources();
            switch (size) {
                case 0:
                    this.mTitleTextView.setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.unread_title_text_size_mms));
                    break;
                case 1:
                    this.mTitleTextView.setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.unread_title_text_size_small));
                    break;
                case 2:
                    this.mTitleTextView.setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.unread_title_text_size_medium));
                    break;
                case 3:
                    this.mTitleTextView.setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.unread_title_text_size_large));
                    break;
                default:
                    return;
            }
        }

        /**
         * Shows the add-person status icon. On a background that ColorUtils.isDark does not report
         * as dark, the icon is tinted with resolveSecondaryColor using SRC_IN; otherwise the
         * filter is cleared and the drawable's own colors show. hideAvatar, hideGroupIcon and
         * showPlaceholder follow the same pattern with their own drawable, and showPlaceholder
         * matches this method exactly.
         */
        @Override
        public void showCallButton() {
            this.mUnreadBubble.setVisibility(View.GONE);
            this.mMessageFailed.setVisibility(View.GONE);
            this.mStatusImage.setVisibility(View.VISIBLE);
            this.mStatusImage.setImageResource(R.drawable.ic_add_person);
            if (!ColorUtils.isDark(color)) {
                this.mStatusImage.setColorFilter(resolveSecondaryColor(),
                        android.graphics.PorterDuff.Mode.SRC_IN);
            } else {
                this.mStatusImage.setColorFilter(null);
            }
        }

        @Override
        public void hideAvatar() {
            this.mUnreadBubble.setVisibility(View.GONE);
            this.mMessageFailed.setVisibility(View.GONE);
            this.mStatusImage.setVisibility(View.VISIBLE);
            this.mStatusImage.setImageResource(R.drawable.ic_hidden);
            if (!ColorUtils.isDark(color)) {
                this.mStatusImage.setColorFilter(resolveSecondaryColor(),
                        android.graphics.PorterDuff.Mode.SRC_IN);
            } else {
                this.mStatusImage.setColorFilter(null);
            }
        }

        @Override
        public void showGroupIcon() {
            this.mUnreadBubble.setVisibility(View.GONE);
            this.mMessageFailed.setVisibility(View.GONE);
            this.mStatusImage.setVisibility(View.VISIBLE);
            this.mStatusImage.setImageResource(R.drawable.ic_group_chat);
            // The tertiary color is lightened when ColorUtils.isLight reports the background light
            // and darkened otherwise, then blended with the background. A background that is
            // neither dark nor light therefore takes the darkened path.
            if (!ColorUtils.isDark(color)) {
                int iconColor = ContextCompat.getColor(context, R.color.md_theme_tertiary);
                int tintedRed = ColorUtils.isLight(color)
                        ? ColorUtils.blend(ColorUtils.lighten(iconColor), color)
                        : ColorUtils.blend(ColorUtils.darken(iconColor), color);
                this.mStatusImage.setColorFilter(tintedRed,
                        android.graphics.PorterDuff.Mode.SRC_IN);
            } else {
                this.mStatusImage.setColorFilter(null);
            }
        }

        @Override
        public void hideGroupIcon() {
            this.mUnreadBubble.setVisibility(View.GONE);
            this.mMessageFailed.setVisibility(View.GONE);
            this.mStatusImage.setVisibility(View.VISIBLE);
            this.mStatusImage.setImageResource(R.drawable.ic_group_private);
            if (!ColorUtils.isDark(color)) {
                this.mStatusImage.setColorFilter(resolveSecondaryColor(),
                        android.graphics.PorterDuff.Mode.SRC_IN);
            } else {
                this.mStatusImage.setColorFilter(null);
            }
        }

        /**
         * Only hides the failed-message layout; the unread bubble and status icon stay as earlier
         * calls left them.
         */
        @Override
        public void showMissedBadge() {
            this.mMessageFailed.setVisibility(View.GONE);
        }

        /**
         * Shows the notifier and the pin icon, which isPinned reads back; showOnlineDot hides the
         * pin again.
         */
        @Override
        public void hideMissedBadge() {
            this.mNotifierLayout.setVisibility(View.VISIBLE);
            this.mUnreadBubble.setVisibility(View.GONE);
            this.mPinImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void showOnlineDot() {
            this.mPinImage.setVisibility(View.GONE);
        }

        public boolean isHighlighted() { return highlighted; }

        @Override
        public void setFlagged(boolean selected) { this.flagged = selected; }

        /**
         * Pin state is not stored anywhere else: it is whatever hideMissedBadge or showOnlineDot
         * last left on the pin view.
         */
        public boolean isPinned() { return mPinImage.getVisibility() == View.VISIBLE; }

        /**
         * Applies the read style, the counterpart of setThreadAvatar. The indicators and draft
         * icon are hidden, the title uses onPrimary, and the message uses the secondary tint in
         * regular type on one line.
         */
        @Override
        public void hideOnlineDot() {
            this.mUnreadIndicator.setVisibility(View.GONE);
            this.mNotifierLayout.setVisibility(View.GONE);
            this.mStatusImage.setVisibility(View.GONE);
            this.mLeftDraftIcon.setVisibility(View.GONE);
            this.mTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.md_theme_onPrimary));
            this.mMessageTextView.setTextColor(resolveSecondaryColor());
            this.mMessageTextView.setTypeface(Typeface.DEFAULT);
            this.mMessageTextView.setMaxLines(1);
        }

        public boolean isFlagged() { return flagged; }

        /**
         * Sets the message preview line. Size 0 to 3 picks its pixel size, and other values keep
         * the current size. A null text blanks the line and returns before the size is applied.
         */
        @Override
        public void setAvatarWithColor(String str, int size) {
            if (str == null) {
                this.mMessageTextView.setText("");
                return;
            }
            Resources resources = this.mMessageTextView.getContext().getResources();
            switch (size) {
                case 0:
                    this.mMessageTextView.setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.message_text_size_mms));
                    break;
                case 1:
                    this.mMessageTextView.setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.message_text_size_small));
                    break;
                case 2:
                    this.mMessageTextView.setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.message_text_size_medium));
                    break;
                case 3:
                    this.mMessageTextView.setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.message_text_size_large));
                    break;
            }
            // Strips a leading run of dashes, underscores, tildes, hashes, asterisks or whitespace
            // when a Latin letter follows, then turns newlines into spaces. For example, "## Hi",
            // a newline and "there" become "Hi there", while "** 5pm" keeps its prefix because a
            // digit follows.
            String text = str.replaceAll("^[\\-–—_~#*\\s]+([A-Za-z])", "$1").replace("\n", " ");
            // Each pass halves runs of spaces, so four spaces go to two and then to one, until no
            // double space remains.
            while (text.contains("  ")) {
                text = text.replace("  ", " ");
            }
            // The escaped surrogate pair marks where the attachment icon goes. Every occurrence
            // becomes a single space, and the icon span is placed at the first one's index, which
            // the replacement leaves unchanged because only later characters shift.
            if (text.contains("\uD83D\uDCCE")) {
                int clipIdx = text.indexOf("\uD83D\uDCCE");
                String processed = text.replace("\uD83D\uDCCE", " ");
                try {
                    int textColor = this.mMessageTextView.getTextColors().getDefaultColor();
                    SpannableString withIcon = Utils.createIconSpan(this.mMessageTextView.getContext(),
                            R.drawable.ic_attachment, processed, clipIdx,
                            this.mMessageTextView.getTextSize(), textColor);
                    this.mMessageTextView.setText(withIcon, TextView.BufferType.SPANNABLE);
                } catch (Exception ex) {
                    this.mMessageTextView.setText(processed);
                    ex.printStackTrace();
                }
            } else {
                this.mMessageTextView.setText(text);
            }
        }

        @Override
        public void setSelected(boolean selected) { this.highlighted = selected; }

        @Override
        public void clearAvatar() {
            this.mAvatarImageView.setVisibility(View.VISIBLE);
            this.mAvatarImageView.showSingleImage(R.drawable.ic_person_grey);
        }

        @Override
        public void setGroupAvatars(String[] strArr, String[] strArr2, int[] iArr) {
            this.mAvatarImageView.setVisibility(View.VISIBLE);
            this.mAvatarImageView.showImages(iArr, strArr, strArr2);
        }

        /**
         * When z is true, shows the single group drawable. Otherwise each entry of strArr gets a
         * slot whose second-array entry is null, so two entries give showImages(iArr, {null,
         * null}, strArr).
         */
        @Override
        public void setAvatarsForGroup(String[] strArr, boolean z, int[] iArr) {
            if (z) {
                this.mAvatarImageView.setVisibility(View.VISIBLE);
                this.mAvatarImageView.showSingleImage(R.drawable.ic_group);
                return;
            }
            this.mAvatarImageView.setVisibility(View.VISIBLE);
            this.mAvatarImageView.showImages(iArr, new String[strArr.length], strArr);
        }

        /**
         * Sets the title text at a pixel size chosen by size 0 to 3, keeping the current size for
         * other values, and hides the status icon. A flag icon is appended when isFlagged. When
         * str is non-null and isFailed, replaceWithIcons rebuilds the title from the plain str, so
         * the failed form replaces the flagged one.
         */
        @Override
        public void setAvatarForThread(String str, int size, boolean isFlagged, boolean isFailed) {
            this.mStatusImage.setVisibility(View.GONE);
            Resources resources = this.mTitleTextView.getContext().getResources();
            switch (size) {
                case 0:
                    this.mTitleTextView.setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.title_text_size_mms));
                    break;
                case 1:
                    this.mTitleTextView.setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.title_text_size_small));
                    break;
                case 2:
                    this.mTitleTextView.setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.title_text_size_medium));
                    break;
                case 3:
                    this.mTitleTextView.setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.title_text_size_large));
                    break;
            }
            CharSequence result = str;
            if (isFlagged) {
                try {
                    // Two spaces are appended and the icon takes the last one: "Ann" becomes "Ann
                    // " of length 5 with the icon at index 4, leaving one space before it.
                    String suffix = str + "  ";
                    int iconIdx = suffix.length() - 1;
                    int textColor = this.mTitleTextView.getTextColors().getDefaultColor();
                    // The flag tint is the title color moved 10% toward black if that color is
                    // dark, or toward white if not.
                    int tintColor = ColorUtils.isDark(textColor) ? Color.BLACK : Color.WHITE;
                    int blendedColor = androidx.core.graphics.ColorUtils.blendARGB(textColor, tintColor, 0.1f);
                    result = Utils.createIconSpan(this.mTitleTextView.getContext(), R.drawable.ic_flag, suffix, iconIdx, this.mTitleTextView.getTextSize(), blendedColor);
                } catch (Exception ex) {
                    result = str;
                    ex.printStackTrace();
                }
            }
            if (str != null && isFailed) {
                try {
                    int textColor = this.mTitleTextView.getTextColors().getDefaultColor();
                    result = Utils.replaceWithIcons(this.mTitleTextView.getContext(), R.drawable.ic_error, str, "✖", this.mTitleTextView.getTextSize(), textColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached only when str is null and no flag span was built, so setText gets an empty
            // string instead of null.
            if (result == null) {
                result = "";
            }
            try {
                this.mTitleTextView.setText(result, TextView.BufferType.SPANNABLE);
            } catch (Exception e2) {
                String safe = String.valueOf(result).trim();
                this.mTitleTextView.setText(safe, TextView.BufferType.SPANNABLE);
            }
        }

        @Override
        public void showPlaceholder() {
            this.mUnreadBubble.setVisibility(View.GONE);
            this.mMessageFailed.setVisibility(View.GONE);
            this.mStatusImage.setVisibility(View.VISIBLE);
            this.mStatusImage.setImageResource(R.drawable.ic_add_person);
            if (!ColorUtils.isDark(color)) {
                this.mStatusImage.setColorFilter(resolveSecondaryColor(),
                        android.graphics.PorterDuff.Mode.SRC_IN);
            } else {
                this.mStatusImage.setColorFilter(null);
            }
        }

        /**
         * Clears the indicators, then shows the failed layout with an APN hint only while
         * NetworkHelper reports Wi-Fi or mobile data as connected. APN_SETTINGS selects
         * apn_setting and any other type selects apn_set_manually. With no helper or no
         * connection, no indicator is shown.
         */
        @Override
        public void setNetworkType(NetworkConfig.NetworkType networkType) {
            this.mNotifierLayout.setVisibility(View.GONE);
            this.mUnreadBubble.setVisibility(View.GONE);
            this.mMessageFailed.setVisibility(View.GONE);
            this.mStatusImage.setVisibility(View.GONE);
            NetworkHelper networkHelper = NetworkHelper.get(this.mMessageFailed.getContext());
            if (networkHelper != null && (networkHelper.isWifiConnected() || networkHelper.isMobileConnected())) {
                this.mNotifierLayout.setVisibility(View.VISIBLE);
                this.mMessageFailed.setVisibility(View.VISIBLE);
                if (networkType == NetworkConfig.NetworkType.APN_SETTINGS) {
                    this.mMessageErrorText.setText(R.string.apn_setting);
                } else {
                    this.mMessageErrorText.setText(R.string.apn_set_manually);
                }
            }
        }

        /**
         * Builds a one-slot call with int -1 and a null third entry, passing strArr as it is.
         */
        @Override
        public void setAvatarImageFromUri(String[] strArr) {
            this.mAvatarImageView.setVisibility(View.VISIBLE);
            this.mAvatarImageView.showImages(new int[]{-1}, strArr, new String[]{null});
        }

        /**
         * One slot with the given int and no strings.
         */
        @Override
        public void setAvatarUnknown(int i) {
            this.mAvatarImageView.setVisibility(View.VISIBLE);
            this.mAvatarImageView.showImages(new int[]{i}, new String[]{null}, new String[]{null});
        }

        /**
         * Shows the not-sent error and the add-person status icon; the icon's color filter stays
         * as earlier calls set it.
         */
        @Override
        public void refreshAvatar() {
            this.mNotifierLayout.setVisibility(View.VISIBLE);
            this.mUnreadBubble.setVisibility(View.GONE);
            this.mMessageFailed.setVisibility(View.VISIBLE);
            this.mMessageErrorText.setText(R.string.message_not_sent);
            this.mStatusImage.setVisibility(View.VISIBLE);
            this.mStatusImage.setImageResource(R.drawable.ic_add_person);
        }

        /**
         * Writes the time line. When z is true it shows the no_subject string instead of str, and
         * size 0 to 3 picks the pixel size.
         */
        @Override
        public void setAvatarFromName(String str, boolean z, int size) {
            if (z) {
                this.mTimeTextView.setText(R.string.no_subject);
            } else {
                this.mTimeTextView.setText(str);
            }
            Resources resources = this.mTimeTextView.getContext().getResources();
            switch (size) {
                case 0:
                    this.mTimeTextView.setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.time_text_size_mms));
                    break;
                case 1:
                    this.mTimeTextView.setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.time_text_size_small));
                    break;
                case 2:
                    this.mTimeTextView.setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.time_text_size_medium));
                    break;
                case 3:
                    this.mTimeTextView.setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.time_text_size_large));
                    break;
            }
        }

        /**
         * The argument is a size index for the error text, 0 to 3, with other values keeping the
         * current size. The row then shows the failed layout with failed_text_label in every case
         * and hides the unread bubble and status icon.
         */
        @Override
        public void setBadgeCount(int i) {
            Resources resources = this.mMessageErrorText.getContext().getResources();
            switch (i) {
                case 0:
                    this.mMessageErrorText.setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.error_text_size_mms));
                    break;
                case 1:
                    this.mMessageErrorText.setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.error_text_size_small));
                    break;
                case 2:
                    this.mMessageErrorText.setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.error_text_size_medium));
                    break;
                case 3:
                    this.mMessageErrorText.setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.error_text_size_large));
                    break;
            }
            this.mNotifierLayout.setVisibility(View.VISIBLE);
            this.mUnreadBubble.setVisibility(View.GONE);
            this.mMessageFailed.setVisibility(View.VISIBLE);
            this.mMessageErrorText.setText(R.string.failed_text_label);
            this.mStatusImage.setVisibility(View.GONE);
        }

        /**
         * Draft style: shows the draft icon tinted with the secondary color and sets the message
         * italic, since style 2 is Typeface.ITALIC.
         */
        @Override
        public void hideBadge() {
            this.mLeftDraftIcon.setVisibility(View.VISIBLE);
            this.mMessageTextView.setTypeface(Typeface.defaultFromStyle(2));
            this.mUnreadBubble.setVisibility(View.GONE);
            this.mMessageFailed.setVisibility(View.GONE);
            this.mStatusImage.setVisibility(View.GONE);
            ImageViewCompat.setImageTintList(this.mLeftDraftIcon, ColorStateList.valueOf(resolveSecondaryColor()));
            this.mMessageFailed.setVisibility(View.GONE);
        }
    }

    /**
     * Colors the divider and the time text from the row background. The default background (0 or
     * surfaceContainerHigh) uses divider_default and onPrimary. A dark background moves the
     * divider 10% toward black and uses surface text, while a light one mixes the divider 50% with
     * white.
     */
    private void applyBubbleStyle(View view, TextView textView) {
        if (color != 0 && color != ContextCompat.getColor(context, R.color.md_theme_surfaceContainerHigh)) {
            if (ColorUtils.isDark(color)) {
                view.setBackgroundColor(
                        androidx.core.graphics.ColorUtils.blendARGB(color, Color.BLACK, 0.1f));
                textView.setTextColor(ContextCompat.getColor(context, R.color.md_theme_surface));
            } else {
                view.setBackgroundColor(
                        androidx.core.graphics.ColorUtils.blendARGB(color, Color.WHITE, 0.5f));
                float[] hsb = new float[3];
                Color.colorToHSV(color, hsb);
                // Saturation times value, each from 0 to 1, picks the text color. Pure red (s 1, v
                // 1) gives 1 and light gray text, while s 0.5 and v 0.9 give 0.45 and onBackground
                // text.
                if (hsb[1] * hsb[2] <= 0.81) {
                    textView.setTextColor(ContextCompat.getColor(context, R.color.md_theme_onBackground));
                } else {
                    textView.setTextColor(Color.LTGRAY);
                }
            }
        } else {
            view.setBackgroundResource(R.color.divider_default);
            textView.setTextColor(ContextCompat.getColor(context, R.color.md_theme_onPrimary));
        }
    }

    /**
     * i becomes the row background color and i2 the accent color.
     */
    public MessengerAdapterBase(Context context, MessengerPresenter itemPresenter,
                                RequestManager requestManager, int i, int i2) {
        this.presenter = itemPresenter;
        this.requestManager = requestManager;
        this.color = i;
        this.accentColor = i2;
        this.context = context;
    }

    /**
     * Notifies positions 0 through i, capped at the last row. For example, i 3 with 10 rows
     * notifies 0 to 3, i 20 with 5 rows notifies 0 to 4, and an empty list or a negative i
     * notifies none.
     */
    private void notifyItemsUpTo(int i) {
        for (int i2 = 0; i2 <= Math.min(i, getItemCount() - 1); i2++) {
            notifyItemChanged(i2);
        }
    }

    /**
     * Empty hook for subclasses, run after each long click has reached the presenter.
     */
    protected void onItemSelected() {
    }

    /**
     * In selection mode a tap becomes a long click, whose listener forwards it to onItemLongClick,
     * so taps go through the presenter's long-click handling instead of onItemClick.
     */
    private void onItemClick(int listPosition, ViewHolder holder, View view) {
        if (!this.presenter.isSelectionMode()) {
            this.presenter.onItemClick(listPosition);
        } else {
            holder.itemView.performLongClick();
        }
    }

    /**
     * Returns true so the long click is consumed and no regular click follows it.
     */
    private boolean onItemLongClick(int listPosition, View view) {
        this.presenter.onItemLongClick(listPosition);
        onItemSelected();
        return true;
    }

    /**
     * Exceptions from notifyDataSetChanged are printed instead of thrown, for example
     * RecyclerView's IllegalStateException when it is notified during layout or scroll.
     */
    private void notifyAllChanged() {
        try {
            notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * i is a presenter index, and the adapter position adds the ad rows that come before it, so
     * with 2 ads index 0 is position 2. The position is computed now, but the notification runs
     * later through presenter.post, after beginUpdate.
     */
    @Override
    public void removeItemAt(int i) {
        final int adapterPos = i + getAdCount();
        presenter.beginUpdate();
        presenter.post(() -> notifyItemRemovedSafely(adapterPos));
    }

    private void notifyItemRemovedSafely(int ix) {
        // Positions from 0 up to and including getItemCount() go to notifyItemRemoved; any other
        // value, such as -1, falls back to a full refresh.
        if (ix < 0 || ix > getItemCount()) {
            notifyDataSetChanged();
            return;
        }
        try {
            notifyItemRemoved(ix);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Ad rows count toward the adapter size, so 10 presenter items with 1 ad give 11.
        return this.presenter.getItemCount() + getAdCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        // Holders of other types are not bound here.
        if (holder instanceof ViewHolder) {
            ViewHolder messageViewHolder = (ViewHolder) holder;
            this.presenter.onBindMessage(messageViewHolder, pos);
            // Positions are read when the click happens, minus the ad rows, so the listeners stay
            // correct after inserts and removals without a rebind.
            messageViewHolder.itemView.setOnClickListener(v -> onItemClick(messageViewHolder.getAbsoluteAdapterPosition() - getAdCount(), messageViewHolder, v));
            messageViewHolder.itemView.setOnLongClickListener(v -> onItemLongClick(messageViewHolder.getAbsoluteAdapterPosition() - getAdCount(), v));
            // -1, which as an ARGB int is opaque white, leaves the row's existing background.
            if (this.color != -1) {
                messageViewHolder.itemView.setBackgroundColor(this.color);
            }
            // Runs after the presenter has bound the row, so these divider and time colors are
            // applied last.
            applyBubbleStyle(messageViewHolder.mDividerView, messageViewHolder.mTimeTextView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row uses the same layout whatever the view type; attachToRoot is false because
        // RecyclerView adds the view itself.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_messenger_item, viewGroup, false));
    }

    @Override
    public void refresh() {
        // Full refresh, queued through the presenter after beginUpdate, like removals.
        this.presenter.beginUpdate();
        this.presenter.post(this::notifyAllChanged);
    }

    @Override
    public void insertItemAt(int i) {
        // Unlike removals and changes, an insertion is notified at once, without beginUpdate.
        notifyItemInserted(i + getAdCount());
    }

    /**
     * Stores both colors before notifying, since holders read the adapter's fields at the moment
     * they style a row.
     */
    public void updateColors(int color, int accentColor) {
        setColor(color);
        setAccentColor(accentColor);
        presenter.beginUpdate();
        notifyDataSetChanged();
    }

    @Override
    public void changeItemAt(int i) {
        // Notifies every row from the top through the changed one, not only that row, so index 2
        // with 1 ad refreshes positions 0 to 3.
        final int adapterPos = i + getAdCount();
        presenter.beginUpdate();
        presenter.post(() -> notifyItemsUpTo(adapterPos));
    }

    /**
     * Neither setter notifies, so views pick up the new value only on their next bind, which
     * updateColors arranges.
     */
    public void setAccentColor(int accentColor) { this.accentColor = accentColor; }

    public void setColor(int color) { this.color = color; }
}
