/*
 * Binds the floating chat screen's views on top of the composer ones: the parent binding fills the
 * message list, input and shared buttons, then this constructor looks up each floating-screen view
 * by id and assigns it to the activity. It covers the same groups as the bubble screen binding,
 * plus an expand button, a reply row with its button, a notification component and a model date
 * label. Each lookup is required, so a layout missing an id or holding a different widget class
 * makes construction throw. Fields are assigned in the order written, so such a throw stops
 * binding partway.
 */
package com.prirara.chat.sms.presentation.chat.floatingactivity;

import com.prirara.chat.sms.R;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity_ViewBinding;

public class ChatFloatingActivity_ViewBinding extends BaseComposerActivity_ViewBinding {
  /**
   * The activity this binding wrote into.
   */
  private ChatFloatingActivity target5;

  public ChatFloatingActivity_ViewBinding(ChatFloatingActivity target, View source) {
    // Called first as Java requires; composer fields are set before any of the lines below run.
    super(target, source);

    this.target5 = target;

    target.mEmojiSearchEditText = Utils.findRequiredViewAsType(source, R.id.emoji_search_edit_text, "field 'mEmojiSearchEditText'", EditText.class);
    target.mEmojiBackButton = Utils.findRequiredViewAsType(source, R.id.emoji_back_button, "field 'mEmojiBackButton'", ImageButton.class);
    // Send, share and delete tiles each bind an ImageButton and its RelativeLayout wrapper; share
    // also has an overlay, and one LinearLayout holds the row.
    target.mTileSendButton = Utils.findRequiredViewAsType(source, R.id.tile_send_imagebutton, "field 'mTileSendButton'", ImageButton.class);
    target.mTileShareButton = Utils.findRequiredViewAsType(source, R.id.tile_share_imagebutton, "field 'mTileShareButton'", ImageButton.class);
    target.mTileShareOverlay = Utils.findRequiredViewAsType(source, R.id.tile_share_overlay, "field 'mTileShareOverlay'", RelativeLayout.class);
    target.mTileDeleteButton = Utils.findRequiredViewAsType(source, R.id.tile_delete_imagebutton, "field 'mTileDeleteButton'", ImageButton.class);
    target.mTileDeleteLayout = Utils.findRequiredViewAsType(source, R.id.tile_delete_layout, "field 'mTileDeleteLayout'", RelativeLayout.class);
    target.mTileShareLayout = Utils.findRequiredViewAsType(source, R.id.tile_share_layout, "field 'mTileShareLayout'", RelativeLayout.class);
    target.mTileSendLayout = Utils.findRequiredViewAsType(source, R.id.tile_send_layout, "field 'mTileSendLayout'", RelativeLayout.class);
    target.mTileButtonsLayout = Utils.findRequiredViewAsType(source, R.id.tile_buttons_layout, "field 'mTileButtonsLayout'", LinearLayout.class);
    // The action row items are MaterialRippleLayout wrappers; the layout must use that class at
    // each id or the cast fails.
    target.mActionClose = Utils.findRequiredViewAsType(source, R.id.action_close, "field 'mActionClose'", MaterialRippleLayout.class);
    target.mActionShare = Utils.findRequiredViewAsType(source, R.id.action_share, "field 'mActionShare'", MaterialRippleLayout.class);
    target.mActionCopy = Utils.findRequiredViewAsType(source, R.id.action_copy, "field 'mActionCopy'", MaterialRippleLayout.class);
    target.mActionForward = Utils.findRequiredViewAsType(source, R.id.action_forward, "field 'mActionForward'", MaterialRippleLayout.class);
    target.mActionDelete = Utils.findRequiredViewAsType(source, R.id.action_delete, "field 'mActionDelete'", MaterialRippleLayout.class);
    target.mBottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'mBottomBar'", RelativeLayout.class);
    target.mChatLayout = Utils.findRequiredViewAsType(source, R.id.chatLayout, "field 'mChatLayout'", RelativeLayout.class);
    // Only this screen binds fab_expand_chat, as a plain FloatingActionButton rather than the
    // extended type used for the composer's select-all and counter buttons.
    target.fabExpandChat = Utils.findRequiredViewAsType(source, R.id.fab_expand_chat, "field 'fabExpandChat'", FloatingActionButton.class);
    target.mSpinningLoader = Utils.findRequiredViewAsType(source, R.id.spinning_loader, "field 'mSpinningLoader'", RelativeLayout.class);
    // Bound from the app's R.id.content, not the platform content frame.
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContentView'", RelativeLayout.class);
    target.mBackgroundImage = Utils.findRequiredViewAsType(source, R.id.chat_background, "field 'mBackgroundImage'", ImageView.class);
    target.mNoReplyText = Utils.findRequiredViewAsType(source, R.id.no_reply_text, "field 'mNoReplyText'", TextView.class);
    target.mNotifierLayout = Utils.findRequiredViewAsType(source, R.id.notifier_layout, "field 'mNotifierLayout'", LinearLayout.class);
    target.mTurnOnButton = Utils.findRequiredViewAsType(source, R.id.turn_on_button, "field 'mTurnOnButton'", Button.class);
    target.mNotNowButton = Utils.findRequiredViewAsType(source, R.id.not_now_button, "field 'mNotNowButton'", Button.class);
    target.mGifGridViewParent = Utils.findRequiredViewAsType(source, R.id.gif_grid_view_parent_layout, "field 'mGifGridViewParent'", RelativeLayout.class);
    // The search RecyclerView is only located here; it stays empty until an adapter and layout
    // manager are attached.
    target.mSearchRecyclerView = Utils.findRequiredViewAsType(source, R.id.search_recycler_view, "field 'mSearchRecyclerView'", RecyclerView.class);
    target.noResultsText = Utils.findRequiredViewAsType(source, R.id.no_results_text, "field 'noResultsText'", TextView.class);
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'mAppBar'", AppBarLayout.class);
    // Three fixed quick-answer TextViews in a horizontal scroller; each has its own id and line,
    // so the count is fixed here rather than driven by data.
    target.mFastAnswersView = Utils.findRequiredViewAsType(source, R.id.fast_answers_view, "field 'mFastAnswersView'", HorizontalScrollView.class);
    target.mFastAnswer1 = Utils.findRequiredViewAsType(source, R.id.fast_answer1, "field 'mFastAnswer1'", TextView.class);
    target.mFastAnswer2 = Utils.findRequiredViewAsType(source, R.id.fast_answer2, "field 'mFastAnswer2'", TextView.class);
    target.mFastAnswer3 = Utils.findRequiredViewAsType(source, R.id.fast_answer3, "field 'mFastAnswer3'", TextView.class);
    // Fields absent from the bubble binding: the notification component, the reply row and its
    // button, and the expand ImageButton.
    target.mNotificationComponent = Utils.findRequiredViewAsType(source, R.id.notification_component, "field 'mNotificationComponent'", RelativeLayout.class);
    target.mReplyLyt = Utils.findRequiredViewAsType(source, R.id.reply_lyt, "field 'mReplyLyt'", RelativeLayout.class);
    target.mReplyButton = Utils.findRequiredViewAsType(source, R.id.reply_button, "field 'mReplyButton'", Button.class);
    target.mExpandButton = Utils.findRequiredViewAsType(source, R.id.expand_button, "field 'mExpandButton'", ImageButton.class);
    // mask is bound as a plain View, so its widget class is free.
    target.mShadow = Utils.findRequiredView(source, R.id.mask, "field 'mShadow'");
    target.mStickyHeader = Utils.findRequiredViewAsType(source, R.id.sticky_header, "field 'mStickyHeader'", RelativeLayout.class);
    target.mStickyHeaderFrameLayout = Utils.findRequiredViewAsType(source, R.id.sticky_header_frame_layout, "field 'mStickyHeaderFrameLayout'", CardView.class);
    target.mStickyHeaderSecond = Utils.findRequiredViewAsType(source, R.id.sticky_header_second_layout, "field 'mStickyHeaderSecond'", RelativeLayout.class);
    target.mStickyHeaderSecondFrameLayout = Utils.findRequiredViewAsType(source, R.id.sticky_header_second_frame_layout, "field 'mStickyHeaderSecondFrameLayout'", CardView.class);
    target.mStickyHeaderModel = Utils.findRequiredViewAsType(source, R.id.sticky_header_model_layout, "field 'mStickyHeaderModel'", RelativeLayout.class);
    // The bubble binding stores these same ids as mDateTv and mDateTvSecond; here they land in
    // mStickyHeaderDateValue and mStickyHeaderSecondDateValue.
    target.mStickyHeaderDateValue = Utils.findRequiredViewAsType(source, R.id.sticky_header_date_value, "field 'mStickyHeaderDateValue'", TextView.class);
    target.mStickyHeaderSecondDateValue = Utils.findRequiredViewAsType(source, R.id.sticky_header_second_date_value, "field 'mStickyHeaderSecondDateValue'", TextView.class);
    // date_tv_model is bound by this class alone and is its last lookup.
    target.mDateTvModel = Utils.findRequiredViewAsType(source, R.id.date_tv_model, "field 'mDateTvModel'", TextView.class);
  }
}
