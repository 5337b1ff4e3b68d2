package com.prirara.chat.sms.presentation.chat.floatingactivity;

import R0.a_2;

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

    target.mEmojiSearchEditText = a_2.d(source, 2131363094, "field 'mEmojiSearchEditText'", EditText.class);
    target.mEmojiBackButton = a_2.d(source, 2131362020, "field 'mEmojiBackButton'", ImageButton.class);
    target.mTileSendButton = a_2.d(source, 2131363341, "field 'mTileSendButton'", ImageButton.class);
    target.mTileShareButton = a_2.d(source, 2131363343, "field 'mTileShareButton'", ImageButton.class);
    target.mTileShareOverlay = a_2.d(source, 2131363345, "field 'mTileShareOverlay'", RelativeLayout.class);
    target.mTileDeleteButton = a_2.d(source, 2131363339, "field 'mTileDeleteButton'", ImageButton.class);
    target.mTileDeleteLayout = a_2.d(source, 2131363340, "field 'mTileDeleteLayout'", RelativeLayout.class);
    target.mTileShareLayout = a_2.d(source, 2131363344, "field 'mTileShareLayout'", RelativeLayout.class);
    target.mTileSendLayout = a_2.d(source, 2131363342, "field 'mTileSendLayout'", RelativeLayout.class);
    target.mTileButtonsLayout = a_2.d(source, 2131363336, "field 'mTileButtonsLayout'", LinearLayout.class);
    target.mActionClose = a_2.d(source, 2131361873, "field 'mActionClose'", MaterialRippleLayout.class);
    target.mActionShare = a_2.d(source, 2131361909, "field 'mActionShare'", MaterialRippleLayout.class);
    target.mActionCopy = a_2.d(source, 2131361877, "field 'mActionCopy'", MaterialRippleLayout.class);
    target.mActionForward = a_2.d(source, 2131361883, "field 'mActionForward'", MaterialRippleLayout.class);
    target.mActionDelete = a_2.d(source, 2131361879, "field 'mActionDelete'", MaterialRippleLayout.class);
    target.mBottomBar = a_2.d(source, 2131362047, "field 'mBottomBar'", RelativeLayout.class);
    target.mChatLayout = a_2.d(source, 2131362115, "field 'mChatLayout'", RelativeLayout.class);
    // This field has no counterpart in the bubble binding.
    target.fabExpandChat = a_2.d(source, 2131362349, "field 'fabExpandChat'", FloatingActionButton.class);
    target.mSpinningLoader = a_2.d(source, 2131363185, "field 'mSpinningLoader'", RelativeLayout.class);
    target.mContentView = a_2.d(source, 2131362183, "field 'mContentView'", RelativeLayout.class);
    target.mBackgroundImage = a_2.d(source, 2131362022, "field 'mBackgroundImage'", ImageView.class);
    target.mNoReplyText = a_2.d(source, 2131362913, "field 'mNoReplyText'", TextView.class);
    target.mNotifierLayout = a_2.d(source, 2131362925, "field 'mNotifierLayout'", LinearLayout.class);
    target.mTurnOnButton = a_2.d(source, 2131363387, "field 'mTurnOnButton'", Button.class);
    target.mNotNowButton = a_2.d(source, 2131362920, "field 'mNotNowButton'", Button.class);
    target.mGifGridViewParent = a_2.d(source, 2131362420, "field 'mGifGridViewParent'", RelativeLayout.class);
    target.mSearchRecyclerView = a_2.d(source, 2131363100, "field 'mSearchRecyclerView'", RecyclerView.class);
    target.noResultsText = a_2.d(source, 2131362915, "field 'noResultsText'", TextView.class);
    target.mAppBar = a_2.d(source, 2131361985, "field 'mAppBar'", AppBarLayout.class);
    target.mFastAnswersView = a_2.d(source, 2131362355, "field 'mFastAnswersView'", HorizontalScrollView.class);
    target.mFastAnswer1 = a_2.d(source, 2131361977, "field 'mFastAnswer1'", TextView.class);
    target.mFastAnswer2 = a_2.d(source, 2131361978, "field 'mFastAnswer2'", TextView.class);
    target.mFastAnswer3 = a_2.d(source, 2131361979, "field 'mFastAnswer3'", TextView.class);
    // mNotificationComponent, mReplyLyt, mReplyButton and mExpandButton exist only in this
    // binding.
    target.mNotificationComponent = a_2.d(source, 2131362922, "field 'mNotificationComponent'", RelativeLayout.class);
    target.mReplyLyt = a_2.d(source, 2131363051, "field 'mReplyLyt'", RelativeLayout.class);
    target.mReplyButton = a_2.d(source, 2131363050, "field 'mReplyButton'", Button.class);
    target.mExpandButton = a_2.d(source, 2131362343, "field 'mExpandButton'", ImageButton.class);
    target.mShadow = a_2.c(source, 2131363132, "field 'mShadow'");
    target.mStickyHeader = a_2.d(source, 2131362217, "field 'mStickyHeader'", RelativeLayout.class);
    target.mStickyHeaderFrameLayout = a_2.d(source, 2131362407, "field 'mStickyHeaderFrameLayout'", CardView.class);
    target.mStickyHeaderSecond = a_2.d(source, 2131362220, "field 'mStickyHeaderSecond'", RelativeLayout.class);
    target.mStickyHeaderSecondFrameLayout = a_2.d(source, 2131362408, "field 'mStickyHeaderSecondFrameLayout'", CardView.class);
    target.mStickyHeaderModel = a_2.d(source, 2131362219, "field 'mStickyHeaderModel'", RelativeLayout.class);
    // These use the same ids as mDateTv and mDateTvSecond in the bubble binding, under different
    // names.
    target.mStickyHeaderDateValue = a_2.d(source, 2131362819, "field 'mStickyHeaderDateValue'", TextView.class);
    target.mStickyHeaderSecondDateValue = a_2.d(source, 2131362813, "field 'mStickyHeaderSecondDateValue'", TextView.class);
    // Only this binding fills a third date view.
    target.mDateTvModel = a_2.d(source, 2131362816, "field 'mDateTvModel'", TextView.class);
  }
}
