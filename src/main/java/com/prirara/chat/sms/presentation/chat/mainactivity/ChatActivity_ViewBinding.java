/*
 * Butter Knife view binding for the chat screen. The constructor first lets the composer base
 * binding fill its own fields, then looks up each chat view by resource id inside the given root
 * and writes it into the matching activity field. Every lookup here is required, so a layout that
 * lacks one of these ids, or holds it under another view type, makes construction fail with an
 * exception whose message carries the quoted field name. The activity fields can be used only
 * after this constructor has returned.
 */
package com.prirara.chat.sms.presentation.chat.mainactivity;

import com.prirara.chat.sms.R;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity_ViewBinding;
import com.prirara.chat.sms.presentation.chat.view.ActionBottomBar;
import com.prirara.chat.sms.view.ContactCompleteView;
import com.prirara.chat.sms.view.FixedRelativeLayout;

import io.alterac.blurkit.BlurLayout;

public class ChatActivity_ViewBinding extends BaseComposerActivity_ViewBinding {
   /**
    * Activity whose fields this binding writes, kept for the life of the binding.
    */
   private ChatActivity target;

   public ChatActivity_ViewBinding(ChatActivity target, View view) {
      // Java requires the base constructor to run first, so fields declared by the composer
      // binding are set before the chat-specific ones below.
      super(target, view);
      this.target = target;
      // The quoted string only feeds the error message. The cast is checked against the given
      // class, so a view of another type fails here rather than later inside the activity.
      target.mChatViewPager = (ViewPager) Utils.findRequiredViewAsType(view, R.id.viewpager, "field 'mChatViewPager'", ViewPager.class);
      target.mEmojiSearchEditText = (EditText) Utils.findRequiredViewAsType(view, R.id.emoji_search_edit_text, "field 'mEmojiSearchEditText'", EditText.class);
      // The emoji search field and its back button are separate required lookups, so a missing
      // back button fails even when the search field exists.
      target.mEmojiBackButton = (ImageButton) Utils.findRequiredViewAsType(view, R.id.emoji_back_button, "field 'mEmojiBackButton'", ImageButton.class);
      // The tile send, share and delete buttons, their three layouts and the share overlay are
      // seven separate required ids, and all seven must exist in the layout.
      target.mTileSendButton = (ImageButton) Utils.findRequiredViewAsType(view, R.id.tile_send_imagebutton, "field 'mTileSendButton'", ImageButton.class);
      target.mTileShareButton = (ImageButton) Utils.findRequiredViewAsType(view, R.id.tile_share_imagebutton, "field 'mTileShareButton'", ImageButton.class);
      target.mTileShareOverlay = (RelativeLayout) Utils.findRequiredViewAsType(view, R.id.tile_share_overlay, "field 'mTileShareOverlay'", RelativeLayout.class);
      target.mTileDeleteButton = (ImageButton) Utils.findRequiredViewAsType(view, R.id.tile_delete_imagebutton, "field 'mTileDeleteButton'", ImageButton.class);
      target.mTileDeleteLayout = (RelativeLayout) Utils.findRequiredViewAsType(view, R.id.tile_delete_layout, "field 'mTileDeleteLayout'", RelativeLayout.class);
      target.mTileShareLayout = (RelativeLayout) Utils.findRequiredViewAsType(view, R.id.tile_share_layout, "field 'mTileShareLayout'", RelativeLayout.class);
      target.mTileSendLayout = (RelativeLayout) Utils.findRequiredViewAsType(view, R.id.tile_send_layout, "field 'mTileSendLayout'", RelativeLayout.class);
      target.mAppBar = (AppBarLayout) Utils.findRequiredViewAsType(view, R.id.app_bar, "field 'mAppBar'", AppBarLayout.class);
      target.mInputLayout = (RelativeLayout) Utils.findRequiredViewAsType(view, R.id.input_layout, "field 'mInputLayout'", RelativeLayout.class);
      target.mKeyboardBackgroundView = (RelativeLayout) Utils.findRequiredViewAsType(view, R.id.keyboard_background_view, "field 'mKeyboardBackgroundView'", RelativeLayout.class);
      target.mTileButtonsLayout = (LinearLayout) Utils.findRequiredViewAsType(view, R.id.tile_buttons_layout, "field 'mTileButtonsLayout'", LinearLayout.class);
      // Custom view types are bound the same way as framework ones, so the id must resolve to an
      // instance of that exact class or a subclass.
      target.mBottomBar = (ActionBottomBar) Utils.findRequiredViewAsType(view, R.id.bottom_bar, "field 'mBottomBar'", ActionBottomBar.class);
      target.mContactCompleteView = (ContactCompleteView) Utils.findRequiredViewAsType(view, R.id.contacts_auto_complete_text_view, "field 'mContactCompleteView'", ContactCompleteView.class);
      target.mSpinningLoader = (RelativeLayout) Utils.findRequiredViewAsType(view, R.id.spinning_loader, "field 'mSpinningLoader'", RelativeLayout.class);
      // The root content view is bound as FixedRelativeLayout, so the layout must declare that
      // class for this id.
      target.mContentView = (FixedRelativeLayout) Utils.findRequiredViewAsType(view, R.id.content, "field 'mContentView'", FixedRelativeLayout.class);
      target.mNoReplyText = (TextView) Utils.findRequiredViewAsType(view, R.id.no_reply_text, "field 'mNoReplyText'", TextView.class);
      target.mNotifierLayout = (LinearLayout) Utils.findRequiredViewAsType(view, R.id.notifier_layout, "field 'mNotifierLayout'", LinearLayout.class);
      // The quoted name matches the field as declared, without the m prefix, so an error message
      // points at the right member.
      target.splashScreen = (FrameLayout) Utils.findRequiredViewAsType(view, R.id.splash_screen, "field 'splashScreen'", FrameLayout.class);
      // Both buttons are typed as Button. An ImageButton under these ids is not a Button and would
      // fail the checked cast.
      target.mTurnOnButton = (Button) Utils.findRequiredViewAsType(view, R.id.turn_on_button, "field 'mTurnOnButton'", Button.class);
      target.mNotNowButton = (Button) Utils.findRequiredViewAsType(view, R.id.not_now_button, "field 'mNotNowButton'", Button.class);
      target.mProgressBar = (ProgressBar) Utils.findRequiredViewAsType(view, R.id.chat_progress_bar, "field 'mProgressBar'", ProgressBar.class);
      target.mContactsList = (RecyclerView) Utils.findRequiredViewAsType(view, R.id.contacts_list, "field 'mContactsList'", RecyclerView.class);
      target.mGifGridViewParent = (RelativeLayout) Utils.findRequiredViewAsType(view, R.id.gif_grid_view_parent_layout, "field 'mGifGridViewParent'", RelativeLayout.class);
      target.mSearchRecyclerView = (RecyclerView) Utils.findRequiredViewAsType(view, R.id.search_recycler_view, "field 'mSearchRecyclerView'", RecyclerView.class);
      target.noResultsText = (TextView) Utils.findRequiredViewAsType(view, R.id.no_results_text, "field 'noResultsText'", TextView.class);
      // Both blur masks are BlurLayout views from the blurkit library.
      target.mBlurView = (BlurLayout) Utils.findRequiredViewAsType(view, R.id.blur_mask, "field 'mBlurView'", BlurLayout.class);
      target.mTopBlurView = (BlurLayout) Utils.findRequiredViewAsType(view, R.id.top_mask, "field 'mTopBlurView'", BlurLayout.class);
      // findRequiredView does no cast, so these three shadows are plain View fields and any view
      // type is accepted for their ids.
      target.mShadow = Utils.findRequiredView(view, R.id.mask, "field 'mShadow'");
      target.mBottomShadow = Utils.findRequiredView(view, R.id.bottom_shadow, "field 'mBottomShadow'");
      target.mNoNetworkShadow = Utils.findRequiredView(view, R.id.no_network_shadow, "field 'mNoNetworkShadow'");
      // The no-network group is an icon, a text, a call-to-action button and the enclosing layout,
      // each checked against its own class.
      target.mNoNetworkIcon = (ImageView) Utils.findRequiredViewAsType(view, R.id.no_network_icon, "field 'mNoNetworkIcon'", ImageView.class);
      target.mNoNetworkText = (TextView) Utils.findRequiredViewAsType(view, R.id.no_network_text, "field 'mNoNetworkText'", TextView.class);
      target.mNoNetworkCta = (Button) Utils.findRequiredViewAsType(view, R.id.no_network_cta, "field 'mNoNetworkCta'", Button.class);
      target.mNoNetworkLayout = (RelativeLayout) Utils.findRequiredViewAsType(view, R.id.no_network_layout, "field 'mNoNetworkLayout'", RelativeLayout.class);
      target.mChatLayout = (RelativeLayout) Utils.findRequiredViewAsType(view, R.id.chat_layout, "field 'mChatLayout'", RelativeLayout.class);
      target.mStickyHeader = (RelativeLayout) Utils.findRequiredViewAsType(view, R.id.sticky_header, "field 'mStickyHeader'", RelativeLayout.class);
      // The frame layouts of both sticky headers are bound as CardView, so the layout must declare
      // CardView for these ids.
      target.mStickyHeaderFrameLayout = (CardView) Utils.findRequiredViewAsType(view, R.id.sticky_header_frame_layout, "field 'mStickyHeaderFrameLayout'", CardView.class);
      target.mStickyHeaderSecond = (RelativeLayout) Utils.findRequiredViewAsType(view, R.id.sticky_header_second_layout, "field 'mStickyHeaderSecond'", RelativeLayout.class);
      target.mStickyHeaderSecondFrameLayout = (CardView) Utils.findRequiredViewAsType(view, R.id.sticky_header_second_frame_layout, "field 'mStickyHeaderSecondFrameLayout'", CardView.class);
      target.mStickyHeaderModel = (RelativeLayout) Utils.findRequiredViewAsType(view, R.id.sticky_header_model_layout, "field 'mStickyHeaderModel'", RelativeLayout.class);
      // The date text views of the first header, the second header and the model are each required
      // like the rest.
      target.mStickyHeaderDateValue = (TextView) Utils.findRequiredViewAsType(view, R.id.sticky_header_date_value, "field 'mStickyHeaderDateValue'", TextView.class);
      target.mStickyHeaderSecondDateValue = (TextView) Utils.findRequiredViewAsType(view, R.id.sticky_header_second_date_value, "field 'mStickyHeaderSecondDateValue'", TextView.class);
      // This is the last lookup, so if any earlier one threw, none of the later fields is
      // assigned.
      target.mDateTvModel = (TextView) Utils.findRequiredViewAsType(view, R.id.date_tv_model, "field 'mDateTvModel'", TextView.class);
   }
}
