package com.prirara.chat.sms.presentation.chat.floatingactivity;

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

/**
 * The same set as ChatBubbleActivity_ViewBinding, plus fabExpandChat, the notification and reply
 * views, mExpandButton and mDateTvModel.
 */
public class ChatFloatingActivity_ViewBinding extends BaseComposerActivity_ViewBinding {
  private ChatFloatingActivity target5;

  public ChatFloatingActivity_ViewBinding(ChatFloatingActivity target, View source) {
    // Base composer fields are bound first, then the floating-only ones below.
    super(target, source);

    this.target5 = target;

    target.mEmojiSearchEditText = Utils.findRequiredViewAsType(source, 2131363094, "field 'mEmojiSearchEditText'", EditText.class);
    target.mEmojiBackButton = Utils.findRequiredViewAsType(source, 2131362020, "field 'mEmojiBackButton'", ImageButton.class);
    target.mTileSendButton = Utils.findRequiredViewAsType(source, 2131363341, "field 'mTileSendButton'", ImageButton.class);
    target.mTileShareButton = Utils.findRequiredViewAsType(source, 2131363343, "field 'mTileShareButton'", ImageButton.class);
    target.mTileShareOverlay = Utils.findRequiredViewAsType(source, 2131363345, "field 'mTileShareOverlay'", RelativeLayout.class);
    target.mTileDeleteButton = Utils.findRequiredViewAsType(source, 2131363339, "field 'mTileDeleteButton'", ImageButton.class);
    target.mTileDeleteLayout = Utils.findRequiredViewAsType(source, 2131363340, "field 'mTileDeleteLayout'", RelativeLayout.class);
    target.mTileShareLayout = Utils.findRequiredViewAsType(source, 2131363344, "field 'mTileShareLayout'", RelativeLayout.class);
    target.mTileSendLayout = Utils.findRequiredViewAsType(source, 2131363342, "field 'mTileSendLayout'", RelativeLayout.class);
    target.mTileButtonsLayout = Utils.findRequiredViewAsType(source, 2131363336, "field 'mTileButtonsLayout'", LinearLayout.class);
    target.mActionClose = Utils.findRequiredViewAsType(source, 2131361873, "field 'mActionClose'", MaterialRippleLayout.class);
    target.mActionShare = Utils.findRequiredViewAsType(source, 2131361909, "field 'mActionShare'", MaterialRippleLayout.class);
    target.mActionCopy = Utils.findRequiredViewAsType(source, 2131361877, "field 'mActionCopy'", MaterialRippleLayout.class);
    target.mActionForward = Utils.findRequiredViewAsType(source, 2131361883, "field 'mActionForward'", MaterialRippleLayout.class);
    target.mActionDelete = Utils.findRequiredViewAsType(source, 2131361879, "field 'mActionDelete'", MaterialRippleLayout.class);
    target.mBottomBar = Utils.findRequiredViewAsType(source, 2131362047, "field 'mBottomBar'", RelativeLayout.class);
    target.mChatLayout = Utils.findRequiredViewAsType(source, 2131362115, "field 'mChatLayout'", RelativeLayout.class);
    // This field has no counterpart in the bubble binding.
    target.fabExpandChat = Utils.findRequiredViewAsType(source, 2131362349, "field 'fabExpandChat'", FloatingActionButton.class);
    target.mSpinningLoader = Utils.findRequiredViewAsType(source, 2131363185, "field 'mSpinningLoader'", RelativeLayout.class);
    target.mContentView = Utils.findRequiredViewAsType(source, 2131362183, "field 'mContentView'", RelativeLayout.class);
    target.mBackgroundImage = Utils.findRequiredViewAsType(source, 2131362022, "field 'mBackgroundImage'", ImageView.class);
    target.mNoReplyText = Utils.findRequiredViewAsType(source, 2131362913, "field 'mNoReplyText'", TextView.class);
    target.mNotifierLayout = Utils.findRequiredViewAsType(source, 2131362925, "field 'mNotifierLayout'", LinearLayout.class);
    target.mTurnOnButton = Utils.findRequiredViewAsType(source, 2131363387, "field 'mTurnOnButton'", Button.class);
    target.mNotNowButton = Utils.findRequiredViewAsType(source, 2131362920, "field 'mNotNowButton'", Button.class);
    target.mGifGridViewParent = Utils.findRequiredViewAsType(source, 2131362420, "field 'mGifGridViewParent'", RelativeLayout.class);
    target.mSearchRecyclerView = Utils.findRequiredViewAsType(source, 2131363100, "field 'mSearchRecyclerView'", RecyclerView.class);
    target.noResultsText = Utils.findRequiredViewAsType(source, 2131362915, "field 'noResultsText'", TextView.class);
    target.mAppBar = Utils.findRequiredViewAsType(source, 2131361985, "field 'mAppBar'", AppBarLayout.class);
    target.mFastAnswersView = Utils.findRequiredViewAsType(source, 2131362355, "field 'mFastAnswersView'", HorizontalScrollView.class);
    target.mFastAnswer1 = Utils.findRequiredViewAsType(source, 2131361977, "field 'mFastAnswer1'", TextView.class);
    target.mFastAnswer2 = Utils.findRequiredViewAsType(source, 2131361978, "field 'mFastAnswer2'", TextView.class);
    target.mFastAnswer3 = Utils.findRequiredViewAsType(source, 2131361979, "field 'mFastAnswer3'", TextView.class);
    // mNotificationComponent, mReplyLyt, mReplyButton and mExpandButton exist only in this
    // binding.
    target.mNotificationComponent = Utils.findRequiredViewAsType(source, 2131362922, "field 'mNotificationComponent'", RelativeLayout.class);
    target.mReplyLyt = Utils.findRequiredViewAsType(source, 2131363051, "field 'mReplyLyt'", RelativeLayout.class);
    target.mReplyButton = Utils.findRequiredViewAsType(source, 2131363050, "field 'mReplyButton'", Button.class);
    target.mExpandButton = Utils.findRequiredViewAsType(source, 2131362343, "field 'mExpandButton'", ImageButton.class);
    target.mShadow = Utils.findRequiredView(source, 2131363132, "field 'mShadow'");
    target.mStickyHeader = Utils.findRequiredViewAsType(source, 2131362217, "field 'mStickyHeader'", RelativeLayout.class);
    target.mStickyHeaderFrameLayout = Utils.findRequiredViewAsType(source, 2131362407, "field 'mStickyHeaderFrameLayout'", CardView.class);
    target.mStickyHeaderSecond = Utils.findRequiredViewAsType(source, 2131362220, "field 'mStickyHeaderSecond'", RelativeLayout.class);
    target.mStickyHeaderSecondFrameLayout = Utils.findRequiredViewAsType(source, 2131362408, "field 'mStickyHeaderSecondFrameLayout'", CardView.class);
    target.mStickyHeaderModel = Utils.findRequiredViewAsType(source, 2131362219, "field 'mStickyHeaderModel'", RelativeLayout.class);
    // These use the same ids as mDateTv and mDateTvSecond in the bubble binding, under different
    // names.
    target.mStickyHeaderDateValue = Utils.findRequiredViewAsType(source, 2131362819, "field 'mStickyHeaderDateValue'", TextView.class);
    target.mStickyHeaderSecondDateValue = Utils.findRequiredViewAsType(source, 2131362813, "field 'mStickyHeaderSecondDateValue'", TextView.class);
    // Only this binding fills a third date view.
    target.mDateTvModel = Utils.findRequiredViewAsType(source, 2131362816, "field 'mDateTvModel'", TextView.class);
  }
}
