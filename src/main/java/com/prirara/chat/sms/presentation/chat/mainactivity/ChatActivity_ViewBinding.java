package com.prirara.chat.sms.presentation.chat.mainactivity;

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

/**
 * Assigns every view field of ChatActivity by resource id, after the base composer binding has
 * filled the inherited fields.
 */
public class ChatActivity_ViewBinding extends BaseComposerActivity_ViewBinding {
   private ChatActivity target;

   public ChatActivity_ViewBinding(ChatActivity target, View view) {
      // The base binding runs first, so inherited fields are already set when the fields below are
      // assigned.
      super(target, view);
      this.target = target;
      // Each description string names the Java field it fills, and the cast must match that
      // field's declared type. If the view returned is of another class, the cast throws
      // ClassCastException.
      target.mChatViewPager = (ViewPager) Utils.findRequiredViewAsType(view, 2131362830, "field 'mChatViewPager'", ViewPager.class);
      target.mEmojiSearchEditText = (EditText) Utils.findRequiredViewAsType(view, 2131363094, "field 'mEmojiSearchEditText'", EditText.class);
      target.mEmojiBackButton = (ImageButton) Utils.findRequiredViewAsType(view, 2131362020, "field 'mEmojiBackButton'", ImageButton.class);
      target.mTileSendButton = (ImageButton) Utils.findRequiredViewAsType(view, 2131363341, "field 'mTileSendButton'", ImageButton.class);
      target.mTileShareButton = (ImageButton) Utils.findRequiredViewAsType(view, 2131363343, "field 'mTileShareButton'", ImageButton.class);
      target.mTileShareOverlay = (RelativeLayout) Utils.findRequiredViewAsType(view, 2131363345, "field 'mTileShareOverlay'", RelativeLayout.class);
      target.mTileDeleteButton = (ImageButton) Utils.findRequiredViewAsType(view, 2131363339, "field 'mTileDeleteButton'", ImageButton.class);
      target.mTileDeleteLayout = (RelativeLayout) Utils.findRequiredViewAsType(view, 2131363340, "field 'mTileDeleteLayout'", RelativeLayout.class);
      target.mTileShareLayout = (RelativeLayout) Utils.findRequiredViewAsType(view, 2131363344, "field 'mTileShareLayout'", RelativeLayout.class);
      target.mTileSendLayout = (RelativeLayout) Utils.findRequiredViewAsType(view, 2131363342, "field 'mTileSendLayout'", RelativeLayout.class);
      target.mAppBar = (AppBarLayout) Utils.findRequiredViewAsType(view, 2131361985, "field 'mAppBar'", AppBarLayout.class);
      target.mInputLayout = (RelativeLayout) Utils.findRequiredViewAsType(view, 2131362558, "field 'mInputLayout'", RelativeLayout.class);
      target.mKeyboardBackgroundView = (RelativeLayout) Utils.findRequiredViewAsType(view, 2131362723, "field 'mKeyboardBackgroundView'", RelativeLayout.class);
      target.mTileButtonsLayout = (LinearLayout) Utils.findRequiredViewAsType(view, 2131363336, "field 'mTileButtonsLayout'", LinearLayout.class);
      target.mBottomBar = (ActionBottomBar) Utils.findRequiredViewAsType(view, 2131362047, "field 'mBottomBar'", ActionBottomBar.class);
      target.mContactCompleteView = (ContactCompleteView) Utils.findRequiredViewAsType(view, 2131362174, "field 'mContactCompleteView'", ContactCompleteView.class);
      target.mSpinningLoader = (RelativeLayout) Utils.findRequiredViewAsType(view, 2131363185, "field 'mSpinningLoader'", RelativeLayout.class);
      target.mContentView = (FixedRelativeLayout) Utils.findRequiredViewAsType(view, 2131362183, "field 'mContentView'", FixedRelativeLayout.class);
      target.mNoReplyText = (TextView) Utils.findRequiredViewAsType(view, 2131362913, "field 'mNoReplyText'", TextView.class);
      target.mNotifierLayout = (LinearLayout) Utils.findRequiredViewAsType(view, 2131362925, "field 'mNotifierLayout'", LinearLayout.class);
      // splashScreen has no m prefix; its description string still uses the exact field name.
      target.splashScreen = (FrameLayout) Utils.findRequiredViewAsType(view, 2131363187, "field 'splashScreen'", FrameLayout.class);
      target.mTurnOnButton = (Button) Utils.findRequiredViewAsType(view, 2131363387, "field 'mTurnOnButton'", Button.class);
      target.mNotNowButton = (Button) Utils.findRequiredViewAsType(view, 2131362920, "field 'mNotNowButton'", Button.class);
      target.mProgressBar = (ProgressBar) Utils.findRequiredViewAsType(view, 2131363011, "field 'mProgressBar'", ProgressBar.class);
      target.mContactsList = (RecyclerView) Utils.findRequiredViewAsType(view, 2131362178, "field 'mContactsList'", RecyclerView.class);
      target.mGifGridViewParent = (RelativeLayout) Utils.findRequiredViewAsType(view, 2131362420, "field 'mGifGridViewParent'", RelativeLayout.class);
      target.mSearchRecyclerView = (RecyclerView) Utils.findRequiredViewAsType(view, 2131363100, "field 'mSearchRecyclerView'", RecyclerView.class);
      target.noResultsText = (TextView) Utils.findRequiredViewAsType(view, 2131362915, "field 'noResultsText'", TextView.class);
      target.mBlurView = (BlurLayout) Utils.findRequiredViewAsType(view, 2131362041, "field 'mBlurView'", BlurLayout.class);
      target.mTopBlurView = (BlurLayout) Utils.findRequiredViewAsType(view, 2131363369, "field 'mTopBlurView'", BlurLayout.class);
      // These three shadow fields are plain View, so they take no cast and any view type in the
      // layout fits.
      target.mShadow = Utils.findRequiredView(view, 2131363132, "field 'mShadow'");
      target.mBottomShadow = Utils.findRequiredView(view, 2131362050, "field 'mBottomShadow'");
      target.mNoNetworkShadow = Utils.findRequiredView(view, 2131362911, "field 'mNoNetworkShadow'");
      target.mNoNetworkIcon = (ImageView) Utils.findRequiredViewAsType(view, 2131362908, "field 'mNoNetworkIcon'", ImageView.class);
      target.mNoNetworkText = (TextView) Utils.findRequiredViewAsType(view, 2131362912, "field 'mNoNetworkText'", TextView.class);
      target.mNoNetworkCta = (Button) Utils.findRequiredViewAsType(view, 2131362906, "field 'mNoNetworkCta'", Button.class);
      target.mNoNetworkLayout = (RelativeLayout) Utils.findRequiredViewAsType(view, 2131362910, "field 'mNoNetworkLayout'", RelativeLayout.class);
      target.mChatLayout = (RelativeLayout) Utils.findRequiredViewAsType(view, 2131362117, "field 'mChatLayout'", RelativeLayout.class);
      target.mStickyHeader = (RelativeLayout) Utils.findRequiredViewAsType(view, 2131362217, "field 'mStickyHeader'", RelativeLayout.class);
      // Both sticky header frames are CardView while their inner headers are RelativeLayout;
      // changing either element type in the layout also means changing the cast here.
      target.mStickyHeaderFrameLayout = (CardView) Utils.findRequiredViewAsType(view, 2131362407, "field 'mStickyHeaderFrameLayout'", CardView.class);
      target.mStickyHeaderSecond = (RelativeLayout) Utils.findRequiredViewAsType(view, 2131362220, "field 'mStickyHeaderSecond'", RelativeLayout.class);
      target.mStickyHeaderSecondFrameLayout = (CardView) Utils.findRequiredViewAsType(view, 2131362408, "field 'mStickyHeaderSecondFrameLayout'", CardView.class);
      target.mStickyHeaderModel = (RelativeLayout) Utils.findRequiredViewAsType(view, 2131362219, "field 'mStickyHeaderModel'", RelativeLayout.class);
      // The two date labels and the model label are separate fields, so each header keeps its own
      // text.
      target.mStickyHeaderDateValue = (TextView) Utils.findRequiredViewAsType(view, 2131362819, "field 'mStickyHeaderDateValue'", TextView.class);
      target.mStickyHeaderSecondDateValue = (TextView) Utils.findRequiredViewAsType(view, 2131362813, "field 'mStickyHeaderSecondDateValue'", TextView.class);
      target.mDateTvModel = (TextView) Utils.findRequiredViewAsType(view, 2131362816, "field 'mDateTvModel'", TextView.class);
   }
}
