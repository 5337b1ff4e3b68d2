package com.prirara.chat.sms.presentation.chat.floatingactivity;

import ui.listeners.OnPanelSelectListener;
import app.chat.thread.ChatScreenView;

import app.chat.adapter.EmojiAdapter;
import app.chat.adapter.StickerAdapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity;
import com.prirara.chat.sms.presentation.core.BaseActivityView;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import app.swipe.MediaViewerFragment;
import app.utils.Logger;
import app.core.StyledDialog;
import event.AppEvent;
import messaging.model.VideoMedia;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.core.DisplayUtils;
import app.core.Utils;

@SuppressLint("NonConstantResourceId")
public class ChatFloatingActivity extends BaseComposerActivity implements ChatScreenView {
    private boolean hasShownReplies;
    private boolean isFinishRequested;
    private boolean hasSubFragment;
    private int lastPosition;
    private int chatHeight;
    private float dragProgress;
    private boolean openStarted;
    private Date startDate;
    private Date endDate;
    /**
     * volatile so a write on one thread is seen by reads on another; resetConfigurationFlag clears
     * it.
     */
    private volatile boolean isConfigChanging;
    private int fixedChatHeight;
    private int storedHeight;
    private AlertDialog alertDialog;
    private boolean isDragging;
    private StickerAdapter helperHolder;
    private EmojiAdapter attachmentHandler;
    @BindView
    MaterialRippleLayout mActionCopy;
    @BindView
    MaterialRippleLayout mActionShare;
    @BindView
    AppBarLayout mAppBar;
    @BindView
    RelativeLayout mBottomBar;
    @BindView
    RelativeLayout mChatLayout;
    @BindView
    RelativeLayout mContentView;
    @BindView
    EditText mEmojiSearchEditText;
    @BindView
    HorizontalScrollView mFastAnswersView;
    @BindView
    RelativeLayout mNotificationComponent;
    @BindView
    ImageButton mTileDeleteButton;
    @BindView
    RelativeLayout mTileDeleteLayout;
    @BindView
    ImageButton mTileSendButton;
    @BindView
    ImageButton mTileShareButton;
    @BindView
    RelativeLayout mTileShareOverlay;
    private boolean inputVisible = true;
    private int contentHeight = 0;
    private OnPanelSelectListener.PanelType panelType = OnPanelSelectListener.PanelType.EMOJI;
    private ArrayList mPendingMessages;

    /**
     * Package-level static accessors expose this activity's private fields and methods to other
     * classes in the package.
     */
    static void setDragProgress(ChatFloatingActivity activity, float progress) {
        activity.dragProgress = progress;
    }

    /**
     * hasSubFragment is never reset here, so once a MediaViewerFragment has been seen this keeps
     * returning true.
     */
    private boolean checkSubFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof MediaViewerFragment) {
                hasSubFragment = true;
            }
        }
        return hasSubFragment;
    }

    static void setStoredHeight(ChatFloatingActivity activity, int height) {
        activity.storedHeight = height;
    }

    private void insertInputText(String text, String extra) {
        mInput.G(text, extra, null);
    }

    static void accessShowInputWithAnimation(ChatFloatingActivity activity) {
        activity.showInputWithAnimation();
    }

    // Grows the chat layout, fades in the dark background and pushes the notification component down
    private void onOpenAnimationUpdate(int startHeight, int endHeight, int topOffset, int notificationMargin,
            ValueAnimator animator) {
        int height = (Integer) animator.getAnimatedValue();
        int delta = height - startHeight;
        // Backdrop alpha runs from 0 to 94 as the height moves from start to end. With start 100,
        // end 500 and a current 300, the ratio is 200 / 400 and alpha is 47. If both heights are
        // equal, the float division does not throw, and the int cast turns a NaN ratio into 0.
        int color = Color.argb((int) (Math.abs(delta) * 1.0F / Math.abs(endHeight - startHeight) * 94.0F),
                Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK));
        mContentView.setBackgroundColor(color);
        getWindow().setStatusBarColor(color);
        ViewGroup.LayoutParams layoutParams = mChatLayout.getLayoutParams();
        // Once the search tab has been laid out and the animated height would pass its top minus
        // topOffset, the height stops following the animator and is pinned to the emoji panel's
        // top minus topOffset. While the tab's top is 0, the animated value is used as is.
        if (mSearchTab.getTop() > 0 && height > mSearchTab.getTop() - topOffset) {
            layoutParams.height = mEmojiLyt.getTop() - topOffset;
        } else {
            layoutParams.height = height;
        }
        mChatLayout.requestLayout();
        // Progress is measured against the 22 dp notification margin, not the full height change,
        // so the component reaches its full top margin early. At 2x density the margin is 44 px,
        // and 22 px of growth gives progress 0.5 and a top margin of 22. Past 1 the margin stays
        // where the last frame below 1 left it.
        float progress = Math.abs(delta) * 1.0F / Math.abs(notificationMargin);
        if (progress < 1.0F) {
            ((RelativeLayout.LayoutParams) mNotificationComponent.getLayoutParams()).topMargin = (int) (notificationMargin * progress);
            mNotificationComponent.requestLayout();
        }
        // Fires only while alpha is still exactly 1, which startOpenTransition sets unless a
        // configuration change is in progress.
        if (progress >= 1.0F && mNotificationComponent.getAlpha() == 1.0F) {
            hideNotificationComponent();
        }
    }

    static void accessAnimateHeight(ChatFloatingActivity activity, View view, int height, boolean scrollToBottom) {
        activity.animateHeight(view, height, scrollToBottom);
    }

    private void animateOpen() {
        Utils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.QUIT_CHAT_HEAD));
        // topOffset is 110 dp plus the app bar height; with a 56 dp bar at 2x density that is 332
        // px. It also bounds the clamp in onOpenAnimationUpdate.
        int topOffset = (int) Utils.dpToPx(this, 110.0F) + mAppBar.getHeight();
        int targetHeight;
        if (isPortrait()) {
            // fixedChatHeight is recorded only in portrait; a landscape open leaves its previous
            // value.
            targetHeight = computeFloatingHeight(topOffset);
            fixedChatHeight = targetHeight;
        } else {
            // The cast binds to getScreenHeight before the multiply, so this is integer math: a
            // 1080 px screen gives 810.
            targetHeight = (int) DisplayUtils.getScreenHeight(this) * 3 / 4;
        }
        int startHeight = (int) getResources().getDimension(2131165985);
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, targetHeight);
        int notificationMargin = (int) (Utils.dpToPx(this, 11.0F) * 2.0F);
        final int endHeight = targetHeight;
        animator.addUpdateListener(valueAnimator ->
                onOpenAnimationUpdate(startHeight, endHeight, topOffset, notificationMargin, valueAnimator));
        animator.addListener(new OpenAnimationListener(this, targetHeight, startHeight, notificationMargin));
        animator.setDuration(200L);
        animator.start();
    }

    static void accessExpandChatView(ChatFloatingActivity activity) {
        activity.expandChatView();
    }

    private void onSmileyClick(View view) {
        smileyClicked(view);
    }

    static MessagesListAdapter accessMessagesAdapter(ChatFloatingActivity activity) {
        return activity.getMessagesAdapter();
    }

    // Shrinks the chat layout back and fades out the dark background
    private void onCloseAnimationUpdate(int startHeight, int notificationMargin, ValueAnimator animator) {
        int height = (Integer) animator.getAnimatedValue();
        // Progress here is measured against the chatHeight field, not the animator's own end
        // value. Alpha falls from 94 to 0, the notification margin shrinks to 0, and the fast
        // answers' left margin grows to 20 dp. At progress 0.25, alpha is 70.
        float progress = Math.abs(height - startHeight) * 1.0F / Math.abs(chatHeight - startHeight);
        int color = Color.argb((int) (94.0F - progress * 94.0F), Color.red(Color.BLACK), Color.green(Color.BLACK),
                Color.blue(Color.BLACK));
        mContentView.setBackgroundColor(color);
        mChatLayout.getLayoutParams().height = height;
        mChatLayout.requestLayout();
        float margin = notificationMargin;
        ((RelativeLayout.LayoutParams) mNotificationComponent.getLayoutParams()).topMargin = (int) (margin - progress * margin);
        mNotificationComponent.requestLayout();
        ((RelativeLayout.LayoutParams) mFastAnswersView.getLayoutParams()).leftMargin = (int) (progress * Utils.dpToPx(this, 20.0F));
        mFastAnswersView.requestLayout();
    }

    static void accessCloseFloatingChat(ChatFloatingActivity activity) {
        activity.closeFloatingChat();
    }

    /**
     * The dimmed backdrop and status bar colour are dropped before finishing, and the zero
     * transition after super.finish() removes the exit animation.
     */
    private void finishSilently() {
        mContentView.setVisibility(View.GONE);
        getWindow().setStatusBarColor(0);
        super.finish();
        isFinishRequested = false;
        overridePendingTransition(0, 0);
    }

    static boolean accessIsPortrait(ChatFloatingActivity activity) {
        return activity.isPortrait();
    }

    private void startActivityWithoutAnimation(Intent intent) {
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    static void accessUpdateChatLayout(ChatFloatingActivity activity) {
        activity.updateChatLayout();
    }

    private void setComposerVisible(boolean visible) {
        // autoScroll follows composer visibility; hiding also resets the input state.
        autoScroll = visible;
        if (visible) {
            onInputChanged();
        } else {
            resetInputState();
        }
    }

    static void accessHideNotificationComponent(ChatFloatingActivity activity) {
        activity.hideNotificationComponent();
    }

    private void resetConfigurationFlag() {
        Logger.logInfo("DEBUG", "resetConfigurationFlag");
        isConfigChanging = false;
    }

    static void accessBindThread(ChatFloatingActivity activity, ThreadModel thread, boolean refresh) {
        activity.bindThread(thread, refresh);
    }

    private void saveContentHeight() {
        contentHeight = mContentView.getHeight();
    }

    static void accessRefreshToolbar(ChatFloatingActivity activity) {
        activity.refreshToolbar();
    }

    private String formatForShare(Object messageObject) {
        return chatPresenter.formatMessage(messageObject);
    }

    static void accessUpdateInputVisibility(ChatFloatingActivity activity, boolean visible) {
        activity.updateInputVisibility(visible);
    }

    private String formatForwardText(Object messageObject) {
        return chatPresenter.formatMessage(messageObject);
    }

    static void accessAnimateTileButton(ChatFloatingActivity activity, ImageButton button, float fromX, float toX,
            float fromY, float toY) {
        activity.animateTileButton(button, fromX, toX, fromY, toY);
    }

    private String formatForwardItems(Object messageObject) {
        return chatPresenter.formatMessage(messageObject);
    }

    private void onSelectionActionClicked(View view) {
        switch (view.getId()) {
            case 2131362139:
                getMessagesAdapter().C1();
                break;
            case 2131362189: {
                // The formatter callbacks dereference chatPresenter, so the copy, forward and
                // share branches return early when it is null.
                if (chatPresenter == null) {
                    return;
                }
                getMessagesAdapter().copySelectedMessagesText(this, this::toDisplayString, false);
                Utils.showMessage(this, 2131888648);
                break;
            }
            case 2131362238:
                if (isActionAvailable(BaseActivityView.ConversationAction.DELETE)) {
                    showDeleteDialog();
                }
                break;
            case 2131362399: {
                if (chatPresenter == null) {
                    return;
                }
                // Text and items are both read from the adapter before C1 is called on it.
                String text = getMessagesAdapter().getSelectedMessagesText(this::formatForwardText, false);
                ArrayList items = getMessagesAdapter().Q0(this::formatForwardItems, false);
                getMessagesAdapter().C1();
                chatPresenter.forwardMessages(text, items);
                break;
            }
            case 2131363139: {
                if (chatPresenter == null) {
                    return;
                }
                MessagesListAdapter.Formatter formatter = this::formatForShare;
                startActivity(Intent.createChooser(
                        Utils.buildShareIntent(this, getMessagesAdapter().getSelectedMessagesText(formatter, false),
                                getMessagesAdapter().Q0(formatter, false)),
                        getResources().getString(2131888562)));
                getMessagesAdapter().C1();
                break;
            }
            default:
                break;
        }
    }

    // Converts message to text to copy
    private String copyTextFromSelection(Object messageObject) {
        return chatPresenter.formatMessage(messageObject);
    }

    /**
     * A positive selectedIndex shows the 44 dp bottom bar. Share appears only when
     * hasNoMediaImages() holds, and copy appears only when the selected text is non-null and
     * non-empty.
     */
    private void updateSelectionActions(int selectedIndex, boolean isNewSelection) {
        if (selectedIndex > 0) {
            mActionShare.setVisibility(hasNoMediaImages() ? View.VISIBLE : View.GONE);
            String copyText = groupMessageAdapter.getSelectedMessagesText(this::copyTextFromSelection, false);
            mActionCopy.setVisibility(copyText != null && !copyText.isEmpty() ? View.VISIBLE : View.GONE);

            animateHeight(mBottomBar, (int) Utils.dpToPx(this, 44f), false);

            // On a new selection above 1, any open dialog and every MediaViewerFragment are
            // removed, and the id of the last selected MessageModel is passed to mMessagesList. A
            // new single selection opens the delete dialog instead, if deleting is allowed.
            if (isNewSelection && selectedIndex > 1) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // Remove media overlay
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment instanceof MediaViewerFragment) {
                        getSupportFragmentManager().beginTransaction().r(fragment).j();
                    }
                }
                Utils.showMessage(this, 2131887132);
                if (groupMessageAdapter.getSelectedMessages().size() > 0) {
                    final Object lastMessage = groupMessageAdapter.getSelectedMessages()
                            .get(groupMessageAdapter.getSelectedMessages().size() - 1);
                    if (lastMessage instanceof MessageModel) {
                        mMessagesList.k2(((MessageModel) lastMessage).getId());
                    }
                }
            } else if (isNewSelection && selectedIndex == 1 && isActionAvailable(BaseActivityView.ConversationAction.DELETE)) {
                showDeleteDialog();
            }
        } else if (selectedIndex == 0) {
            animateHeight(mBottomBar, 0, false);
        }
        // Selection mode and the presenter's selection are cleared on every call, including when
        // selectedIndex is 0 or negative.
        chatPresenter.updateSelectionMode(false, false);
        chatPresenter.clearSelection();
    }

    private String copyTextFromSingleSelection(Object messageObject) {
        return chatPresenter.formatMessage(messageObject);
    }

    /**
     * Same rules as updateSelectionActions, applied to singleMessageAdapter.
     */
    private void updateSingleSelectionActions(int selectedIndex, boolean isNewSelection) {
        if (selectedIndex > 0) {
            mActionShare.setVisibility(hasNoMediaImages() ? View.VISIBLE : View.GONE);
            String copyText = singleMessageAdapter.getSelectedMessagesText(this::copyTextFromSingleSelection, false);
            mActionCopy.setVisibility(copyText != null && !copyText.isEmpty() ? View.VISIBLE : View.GONE);

            animateHeight(mBottomBar, (int) Utils.dpToPx(this, 44f), false);

            if (isNewSelection && selectedIndex > 1) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // Remove media overlay
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment instanceof MediaViewerFragment) {
                        getSupportFragmentManager().beginTransaction().r(fragment).j();
                    }
                }
                Utils.showMessage(this, 2131887132);
                if (singleMessageAdapter.getSelectedMessages().size() > 0) {
                    final Object lastMessage = singleMessageAdapter.getSelectedMessages()
                            .get(singleMessageAdapter.getSelectedMessages().size() - 1);
                    if (lastMessage instanceof MessageModel) {
                        mMessagesList.k2(((MessageModel) lastMessage).getId());
                    }
                }
            } else if (isNewSelection && selectedIndex == 1 && isActionAvailable(BaseActivityView.ConversationAction.DELETE)) {
                showDeleteDialog();
            }
        } else if (selectedIndex == 0) {
            animateHeight(mBottomBar, 0, false);
        }
        chatPresenter.updateSelectionMode(false, false);
        chatPresenter.clearSelection();
    }

    private boolean onShareDragStarted(View view, DragEvent dragEvent) {
        if (dragEvent.getAction() == DragEvent.ACTION_DRAG_STARTED
                && isActionAvailable(BaseActivityView.ConversationAction.SHARE)) {
            if (!attachmentPending) {
                mInput.setVisibility(View.INVISIBLE);
            }

            mTileShareOverlay.setVisibility(View.VISIBLE);

            final Animation flip = AnimationUtils.loadAnimation(ChatFloatingActivity.this, 2130771998);
            final Animation fly = AnimationUtils.loadAnimation(ChatFloatingActivity.this, 2130771999);
            final Animation shrink = AnimationUtils.loadAnimation(ChatFloatingActivity.this, 2130772000);
            mTileShareButton.startAnimation(flip);
            mTileSendButton.startAnimation(fly);
            mTileDeleteButton.startAnimation(shrink);
        }

        // Returning true for ACTION_DRAG_STARTED keeps this view receiving the rest of the drag's
        // events, even when sharing is unavailable.
        return true;
    }

    private void onDragDeleteConfirmed(Object[] holder, DialogInterface dialogInterface, int which) {
        // Selection is cleared before the delete is handed to the presenter.
        chatPresenter.updateSelectionMode(false, false);
        chatPresenter.clearSelection();
        chatPresenter.deleteMessages(holder);
    }

    private void onHeaderClick(View view) {
        chatPresenter.onHeaderClicked();
    }

    // Handles drag events over the delete tile
    private boolean onDragDeleteEvent(View v, final DragEvent dragEvent) {

        // Returning false at ACTION_DRAG_STARTED means this view gets no further events for that
        // drag.
        if (attachmentPending) {
            // We dont allow drag and move if the attachment is in pending state
            return false;
        }

        if (dragEvent.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
            // Vibrate upon highlighting the tile, resize both buttons
            Utils.vibrateShort(getApplicationContext());
            resizeButton(mTileShareButton);
            ViewGroup.LayoutParams params = mTileSendButton.getLayoutParams();
            params.width = params.height = (int) Utils.getScreenSize(this) - (int) Utils.dpToPx(this, 10.0F);
            mTileSendButton.requestLayout();
        }

        if (dragEvent.getAction() == DragEvent.ACTION_DROP) {
            // When finished, resize the tile again
            resizeButton(mTileSendButton);
            resizeButton(mTileShareButton);

            // Drops whose local state is not an Object[] are rejected after the tiles have been
            // resized.
            if (!(dragEvent.getLocalState() instanceof Object[])) {
                return false;
            }
            final Object[] messageHolder = (Object[]) dragEvent.getLocalState();

            // Dismiss the previous dialog if still open
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            // Display confirmation dialog with buttons
            try {
                // If building or showing the dialog throws, the assignment does not happen and
                // alertDialog keeps the previous, already dismissed dialog.
                alertDialog = new StyledDialog.Builder(ChatFloatingActivity.this, 2131951635)
                        .setPendingLevel(getCount())
                        .setTitle(2131888528)
                        .setMessage(getString(2131888527, mToolbar.getTitle()))
                        .setPositiveButton(2131888741, (dialog, which) -> onDragDeleteConfirmed(messageHolder, dialog, which))
                        .setNegativeButton(2131887792, null)
                        .show();
            } catch (Exception e) {
                // Do nothing
            }
        }

        return true;
    }

    // Handles drag events over the share tile
    private boolean onDragShareEvent(View v, final DragEvent dragEvent) {

        if (dragEvent.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
            // Vibrate upon highlighting the tile, resize both buttons
            isDragging = true;
            Utils.vibrateShort(getApplicationContext());
            resizeButton(mTileSendButton);
            ViewGroup.LayoutParams params = mTileShareButton.getLayoutParams();
            params.width = params.height = (int) Utils.getScreenSize(this);
            mTileShareButton.requestLayout();
        } else if (dragEvent.getAction() == DragEvent.ACTION_DROP) {
            // When finished, resize the tile again
            resizeButton(mTileSendButton);
            resizeButton(mTileShareButton);

            if (!(dragEvent.getLocalState() instanceof Object[])) {
                return false;
            }
            final Object[] messageHolder = (Object[]) dragEvent.getLocalState();

            chatPresenter.updateSelectionMode(false, false);
            chatPresenter.clearSelection();
            chatPresenter.shareMessages(messageHolder);

            try {
                Utils.showMessage(ChatFloatingActivity.this, 2131888560);
            } catch (Exception e) {
                // Ignored
            }

        } else if (dragEvent.getAction() == DragEvent.ACTION_DRAG_EXITED) {
            // isDragging is cleared only on exit, so a drop or drag end leaves it true.
            isDragging = false;
        }

        // Kept outside the else-if chain so ACTION_DRAG_ENDED always restores the input, unless an
        // attachment is pending, and hides both tile layers.
        if (dragEvent.getAction() == DragEvent.ACTION_DRAG_ENDED) {
            if (!attachmentPending) {
                mInput.setVisibility(View.VISIBLE);
            }

            mTileShareOverlay.setVisibility(View.GONE);
            mTileDeleteLayout.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Declines every drag; returning false at ACTION_DRAG_STARTED stops further events to the
     * view.
     */
    private static boolean ignoreDragEvent(View view, DragEvent dragEvent) {
        return false;
    }

    // Remembers the touch point on the share overlay
    private boolean onTileTouch(View view, MotionEvent motionEvent) {
        Point point = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
        mTileShareOverlay.setTag(point);
        // Returning false leaves the touch unconsumed, so other handlers still receive it; only
        // the point is kept, in the overlay's tag.
        return false;
    }

    private void onRestoreClick(View view) {
        restoreInputState();
    }

    static Date accessStartDate(ChatFloatingActivity activity) {
        return activity.startDate;
    }

    private void runRefreshViews() {
        refreshViews();
    }

    static Date accessEndDate(ChatFloatingActivity activity) {
        return activity.endDate;
    }

    private void onActionButtonClick(View view) {
        chatPresenter.onActionButtonClicked();
    }

    static int accessLastPosition(ChatFloatingActivity activity) {
        return activity.lastPosition;
    }

    private void onSearchTabVisibilityChanged(View view, boolean visible) {
        if (!visible) {
            emojiClosing = false;
            final int height = 0;
            animateHeight(mSearchTab, height, false);
            // The emoji panel is reopened only when one is pending, is not already opening, and is
            // fully collapsed to 0.
            if (emojiPending && !emojiOpening && mEmojiLyt.getLayoutParams().height == 0) {
                animateHeight(mEmojiLyt, getResources().getDimensionPixelSize(2131166099), false);
            }
        }
    }

    static boolean accessHasShownReplies(ChatFloatingActivity activity) {
        return activity.hasShownReplies;
    }

    private void startOpenTransition() {
        openStarted = true;
        // During a configuration change the component's alpha is left as it was, which also
        // decides whether onOpenAnimationUpdate calls hideNotificationComponent.
        if (!isConfigChanging) {
            mNotificationComponent.setAlpha(1.0F);
        }
        mInput.setVisibility(View.GONE);
        inputVisible = false;
        // animateOpen reads mAppBar.getHeight() and mSearchTab.getTop(), so it is posted 50 ms
        // later instead of running inline, giving layout a chance to run first.
        mMessagesList.postDelayed(this::animateOpen, 50L);
    }

    private void onFastAnswerClick(View view) {
        fastAnswerClicked(view);
    }

    static ArrayList accessPendingMessages(ChatFloatingActivity activity) {
        return activity.mPendingMessages;
    }

    private void showInputWithAnimation() {
        mInput.setVisibility(View.VISIBLE);
        final Animation slideUp = AnimationUtils.loadAnimation(ChatFloatingActivity.this, 2130772049);
        slideUp.setDuration(300);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(chatPresenter != null)
                        {
                            chatPresenter.onInputShown();
                        }
                    }
                }, 500);
                setInputEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mInput.startAnimation(slideUp);
    }

    private void onMediaDialogClick(VideoMedia media, DialogInterface dialogInterface, int which) {
        openMedia(media);
    }

    static EmojiAdapter accessAttachmentHandler(ChatFloatingActivity activity) {
        return activity.attachmentHandler;
    }

    private void animateHeight(View view, int targetHeight, boolean scrollToBottom) {
        // Starts from the measured height, not the layout params, so a view that was never
        // measured animates from 0.
        ValueAnimator animator = ValueAnimator.ofInt(view.getMeasuredHeight(), targetHeight);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mChatLayout.getLayoutParams();
        // Keep the chat above the search tab while the GIF panel is shown
        if (view.equals(mSearchTab) && targetHeight > 0 && panelType == OnPanelSelectListener.PanelType.GIF) {
            layoutParams.bottomMargin = (int) Utils.dpToPx(this, isLandscape() ? 10.0F : 20.0F);
            layoutParams.addRule(RelativeLayout.ABOVE, 2131363102);
            mChatLayout.requestLayout();
        }
        animator.addUpdateListener(valueAnimator -> {
            int height = (Integer) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams viewParams = view.getLayoutParams();
            viewParams.height = height;
            view.setLayoutParams(viewParams);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (view.equals(mSearchTab)) {
                    if (targetHeight > 0) {
                        mEmojiSearchEditText.requestFocus();
                    } else if (isPortrait()) {
                        RelativeLayout.LayoutParams chatParams = (RelativeLayout.LayoutParams) mChatLayout.getLayoutParams();
                        chatParams.bottomMargin = (int) Utils.dpToPx(ChatFloatingActivity.this, 110.0F);
                        chatParams.removeRule(RelativeLayout.ABOVE);
                        mChatLayout.requestLayout();
                    }
                }
                // scrollToBottom takes effect only while chatPresenter is non-null.
                if (scrollToBottom && chatPresenter != null) {
                    mMessagesList.I1(0);
                }
            }
        });
        animator.setDuration(100L);
        animator.start();
    }
}
