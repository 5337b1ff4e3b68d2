package com.prirara.chat.sms.presentation.chat.mainactivity;

import app.attachments.AttachmentPreviewDialog;
import app.chat.adapter.ChatPagerAdapter;
import app.chat.adapter.EmojiAdapter;
import app.chat.thread.ChatScreenView;
import app.chat.thread.ConversationType;
import app.chat.thread.VoidCallback;
import app.core.StyledDialog;
import app.core.Utils;
import app.swipe.MediaViewerFragment;
import app.utils.ColorUtils;
import imaging.request.ImageRequestOptions;
import imaging.transform.BubbleTransformation;
import keyboard.KeyboardHeightProvider;
import reactive.Subscription;
import ui.listeners.OnPanelSelectListener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import com.google.android.material.tabs.TabLayout;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity;
import com.prirara.chat.sms.presentation.chat.view.ActionBottomBar;
import com.prirara.chat.sms.presentation.chat.view.ChatFragment;
import com.prirara.chat.sms.presentation.core.BaseActivityView;
import com.prirara.chat.sms.view.ContactCompleteView;
import com.prirara.chat.sms.view.FixedRelativeLayout;
import com.stfalcon.chatkit.messages.MessagesList;

import io.alterac.blurkit.BlurLayout;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("NonConstantResourceId")
public class ChatActivity extends BaseComposerActivity implements ChatScreenView, ActionBottomBar.Listener, AttachmentPreviewDialog.PreviewCallback {

    private int mStartTab = -1;

    @BindView
    ContactCompleteView mContactCompleteView;

    @BindView
    BlurLayout mBlurView;

    @BindView
    BlurLayout mTopBlurView;

    @BindView
    ActionBottomBar mBottomBar;

    @BindView
    RelativeLayout mInputLayout;

    @BindView
    RelativeLayout mKeyboardBackgroundView;

    private TabLayout tabLayout;

    @BindView
    ViewPager mChatViewPager;

    private ChatPagerAdapter pagerAdapter;

    @BindView
    RecyclerView mSearchRecyclerView;

    private ContactsAdapter contactsAdapter;

    /**
     * Static, so the value outlives this activity instance and is shared by every instance in the
     * process.
     */
    private static boolean hasPendingSend = false;

    @BindView
    RelativeLayout mTileDeleteLayout;

    @BindView
    RelativeLayout mTileShareOverlay;

    @BindView
    ImageButton mTileShareButton;

    @BindView
    ImageButton mTileDeleteButton;

    @BindView
    ImageButton mTileSendButton;

    @BindView
    EditText mEmojiSearchEditText;

    private ImageView emojiIcon;

    private TextView dateLabel;
    private ImageView actionImage;
    private com.google.android.material.bottomsheet.a_2 bottomSheetDialog;

    private int inboxFilter;
    private View anchorView;

    @BindView
    RecyclerView mContactsList;

    private EmojiAdapter emojiSearchAdapter;

    private Subscription subscription;

    private Subscription contactsDisposable;


    private boolean isComposerVisible;
    private boolean dragging;
    private ProgressDialog progressDialog3;

    private boolean blurEnabled = false;
    private AlertDialog alertDialog;
    private ArrayList selectedContacts;

    private int attachmentCount = 0;

    private ConversationType conversationType = ConversationType.NONE;

    private Date startDate;

    private Date endDate;

    @BindView
    FixedRelativeLayout mContentView;

    private ArrayList pendingUris;

    private boolean isNoNetwork;

    private BroadcastReceiver broadcastReceiver;


    private void addSearchWatcher(EditText editText) {

        editText.addTextChangedListener(new TextWatcher() {

            private void postSearch(String query, EditText editText) {
                // Each keystroke schedules its own delayed search with the text it saw. Only the
                // search whose text still matches the field when it fires runs, so a burst of
                // typing ends in a single search for the final text.
                if (query != null && query.equals(editText.getText().toString())) {
                    if (gifSearchView != null) {
                        // Scrolled to the top before the new query so results start from the first
                        // item.
                        gifSearchView.scrollTo(0, 0);
                        gifSearchView.setQuery(query);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable s) {

                if (chatPresenter != null) {
                    chatPresenter.onSearchTextChanged();
                }

                final String query = editText.getText().toString();


                if (currentPanel == OnPanelSelectListener.PanelType.GIF) {
                    // Search only once the text has stopped changing for a moment
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        postSearch(query, editText);
                    }, 500);
                } else if (currentPanel == OnPanelSelectListener.PanelType.EMOJI) {
                    if (emojiSearchAdapter != null) {
                        // A null or empty query restores the default emojis instead of searching.
                        if (query != null && !query.isEmpty()) {
                            emojiSearchAdapter.search(query);
                        } else {
                            emojiSearchAdapter.onItemsLoaded(mInput.getDefaultEmojis());
                        }
                        mSearchRecyclerView.I1(0);
                    }


                } else if (currentPanel == OnPanelSelectListener.PanelType.STICKER) {
                    if (stickerAdapter != null) {
                        stickerAdapter.setQuery(query);
                    }

                    mSearchRecyclerView.I1(0);

                }


            }
        });
    }

    /**
     * Each step has its own try, so a failure while detaching views never skips cancelling the two
     * subscriptions. Every Throwable is swallowed, so this can run on a half-built screen.
     */
    private void releaseResources() {

        try {
            if (mMessagesList != null) {
                mMessagesList.setAdapter(null);
                mMessagesList.T1();
            }

            // The pager loses its adapter before the fragments are walked and cleared. Both pager
            // fields end up null, so a later call skips these steps.
            if (mChatViewPager != null) {
                mChatViewPager.setAdapter(null);
            }

            if (pagerAdapter != null) {
                for (int i = 0; i < pagerAdapter.getCount(); i++) {

                    Fragment chatFragment = pagerAdapter.getItem(i);

                    // The instanceof test also rules out null.
                    if (chatFragment != null && chatFragment instanceof ChatFragment) {
                        ((ChatFragment) chatFragment).getChatView().setAdapter(null);
                    }

                }

                pagerAdapter.clearFragments();

                pagerAdapter = null;
            }

            if (mChatViewPager != null) {
                mChatViewPager = null;
            }
        } catch (Throwable t) {
        }

        try {
            if (subscription != null) {
                subscription.cancel();
            }
        } catch (Throwable t) {
        }

        try {
            if (contactsDisposable != null) {
                contactsDisposable.cancel();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Tries the EXTRA_STREAM list first, then a Parcelable array, keeping only its Uri elements.
     * If neither yields a list, the activity finishes. An empty list adds nothing and leaves the
     * activity open.
     */
    private void handleSharedIntent(Intent intent) {

        ArrayList<Uri> uris = null;
        ArrayList<Uri> uriArr = null;

        try {
            uriArr = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        } catch (Exception e) {

        }

        if (uriArr == null) {
            try {
                uriArr = new ArrayList<>();

                // A missing array extra is null here, so the loop throws and is caught, leaving
                // uris null.
                for (Parcelable parcel : intent.getParcelableArrayExtra(Intent.EXTRA_STREAM)) {

                    if (parcel instanceof Uri) {
                        uriArr.add((Uri) parcel);
                    }

                }

                uris = uriArr;

            } catch (Exception e) {

            }
        } else {
            uris = uriArr;
        }


        try {
            if (uris != null) {
                for (Uri uri : uris) {
                    addMediaFromPath(uri.toString());
                }

            } else {
                finish();
            }
        } catch (Exception e) {
            // Fall back to a single shared stream
            try {
                // Reached only when adding from the list threw, not when no list was found.
                Uri uri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);

                if (uri != null) {
                    addMediaFromPath(uri.toString());
                } else {
                    finish();
                }
            } catch (Exception e2) {
                finish();
            }
        }

    }

    /**
     * Runs the callback on the calling thread, and anything it throws reaches the caller.
     */
    private static void closeSilently(VoidCallback voidCallback) {
        voidCallback.run();
    }

    /**
     * Same as closeSilently: no exception is caught here.
     */
    private static void closeQuietly(VoidCallback voidCallback) {
        voidCallback.run();
    }

    /**
     * Animates from the current measured height to height over 100ms, and 0 collapses. Only
     * mSearchTab has its visibility changed: it is shown before growing so the growth is visible,
     * made INVISIBLE after collapsing so it keeps its place in layout, and focused only once fully
     * open. Other views, such as mBottomBar, only change height.
     */
    private void animateSearchTab(final View searchView, final int height, final boolean isScrollNeeded) {

        if (height > 0) {
            if (searchView.equals(mSearchTab)) {
                mSearchTab.setVisibility(View.VISIBLE);
            }
        }

        ValueAnimator animator = ValueAnimator.ofInt(searchView.getMeasuredHeight(), height);
        animator.addUpdateListener(valueAnimator -> applyAnimatedHeight(searchView, valueAnimator));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (searchView.equals(mSearchTab)) {
                    if (height > 0) {
                        mEmojiSearchEditText.requestFocus();
                    } else {
                        mSearchTab.setVisibility(View.INVISIBLE);
                    }
                }


                // The list is scrolled at the end only when asked and only if a presenter exists.
                if (isScrollNeeded) {
                    if (chatPresenter != null) {
                        getMessagesList().I1(0);
                    }
                }
            }
        });
        animator.setDuration(100);
        animator.start();

    }

    private void requestFastAnswers() {
        if (chatPresenter != null) {
            ColorUtils.log("ChatActivity", "requestFastAnswersAfterDelay");
            chatPresenter.requestFastAnswers();
        }
    }

    private void openAttachments() {

        // With exactly one attachment, a confirmation dialog replaces the picker. Any showing
        // dialog is dismissed first so alertDialog tracks a single dialog. Builder failures are
        // swallowed.
        if (chatPresenter.getAttachmentCount() == 1) {

            if (alertDialog != null && alertDialog.isShowing()) {

                alertDialog.dismiss();
            }
            try {
                alertDialog = new StyledDialog.Builder(this)
                        .setPendingLevel(getThemeColor())
                        .v(2131886134)
                        .i(2131888684)
                        .r(2131886134, (dialog, which) -> onConfirmDelete(dialog, which))
                        .l(2131886278, null)
                        .z();

            } catch (Exception ex) {

            }
        } else {
            chatPresenter.pickAttachment();
        }


    }

    /**
     * Also records isMms in isComposerVisible. NONE is kept even for MMS, and any other type
     * becomes ONE_TO_ONE when isMms is true, so (NONE, true) gives NONE. The result is always the
     * stored field.
     */
    private ConversationType resolveChatType(ConversationType conversationType, boolean isMms) {
        isComposerVisible = isMms;
        if (conversationType == ConversationType.NONE) {
            this.conversationType = conversationType;
        } else if (isMms) {
            conversationType = ConversationType.ONE_TO_ONE;
            this.conversationType = conversationType;
        } else {
            this.conversationType = conversationType;
        }
        return this.conversationType;
    }

    /**
     * A failure here, including from the list lookup, is ignored and nothing is posted.
     */
    private void updateItemPosition(int pos) {
        try {
            int scrollTime = getMessagesList().c2(pos);
            getMessagesList().post(() -> {
                refreshAfterScroll(scrollTime);
            });

        } catch (Exception e) {

        }
    }

    /**
     * Separate tries let fast answers be shown even if the first step throws.
     */
    private void refreshAfterScroll(int scrollTime) {
        try {
            getMessagesList().V1(scrollTime);
        } catch (Exception e) {

        }

        try {
            setFastAnswersVisible(true);
        } catch (Exception e) {

        }
    }


    /**
     * The reference is dropped only when the popup was showing.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Dismisses the tracked dialog before replacing it. Failures while building the new one are
     * ignored.
     */
    private void openCamera() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        try {
            alertDialog = new StyledDialog.Builder(ChatActivity.this)
                    .setPendingLevel(getThemeColor())
                    .v(2131886138)
                    .i(2131886246)
                    .r(2131886138, (dialog, which) -> onSecondaryClick(dialog, which))
                    .l(2131886278, null)
                    .z();

        } catch (Exception ex) {

        }
    }


    /**
     * With no selection, the result depends on the group flag alone. When a selected contact
     * matches, the presenter is not consulted.
     */
    private boolean hasPermissions() {
        return (selectedContacts != null && Utils.containsAnyContact(getContext(), selectedContacts)) || chatPresenter.isGroupChat();
    }

    private void reloadMessages() {

        // Both blur views get the layout listener before any early return, so it is installed even
        // when setup is deferred.
        BlurLayout.j_2 layoutListener = this::isListEmpty;

        mBlurView.setOnLayoutCompleteListener(layoutListener);
        mTopBlurView.setOnLayoutCompleteListener(layoutListener);

        if (chatPresenter != null) {

            MessagesList messagesList = getMessagesList();

            if (messagesList != null) {

                // The list is not laid out yet, so the blur setup has to wait
                if (messagesList.getLayoutManager() == null) {
                    isNoNetwork = true;
                    return;
                }

                // isNoNetwork stays true until a call finds a layout manager.
                isNoNetwork = false;
                mTopBlurView.T();
                mBlurView.T();
                // Posted so setup runs on a later pass of the main loop, after work already queued
                // for the list.
                messagesList.post(() -> setupBlurViews(messagesList));
            }
        }

    }

    /**
     * Skipped on large screens and when there is no toolbar. At most one tagged view is removed,
     * with the first tag winning. The layout transition is cleared first so the removal is not
     * animated.
     */
    private void removeTaggedToolbarViews() {
        if (mToolbar == null || ColorUtils.isLargeScreen(this)) {
            return;
        }
        if (mToolbar.findViewWithTag(2131558846) != null) {
            mToolbar.setLayoutTransition(null);
            mToolbar.removeView(mToolbar.findViewWithTag(2131558846));
        } else if (mToolbar.findViewWithTag(2131558845) != null) {
            mToolbar.setLayoutTransition(null);
            mToolbar.removeView(mToolbar.findViewWithTag(2131558845));
        }


    }

    /**
     * isOnline is ignored, and the banner update works from its own state.
     */
    private void onStateChanged(Boolean isOnline) {

        updateNoNetworkBanner();


    }

    /**
     * Without a presenter, the group adapter is used.
     */
    private void dismissLoading() {
        if (chatPresenter != null) {
            getActiveAdapter().C1();

        } else {
            groupMessageAdapter.C1();
        }

    }

    private void dismissProgress() {
        try {
            if (progressDialog3 != null && progressDialog3.isShowing()) {

                progressDialog3.cancel();
            }
        } catch (Exception e) {

        }
    }

    private String formatSelectionItem(Object item) {
        return chatPresenter.getSelectionText(item);
    }

    /**
     * A negative count matches neither branch. Selection mode is reset and refreshed on every
     * call, including when the count is 0.
     */
    private void onSelectionChanged(int selectedCount, boolean userInitiated) {
        if (selectedCount > 0) {
            // Bottom bar action flags depend on the current selection
            int actions = !isReadOnly ? 2 : 0;
            String selectedText = messagesAdapter.S0(item -> formatSelectionItem(item), false);
            // Flags are OR-ed bits: 2 when not read-only, 4 when the selection text is non-empty,
            // 32 when messagesAdapter.W0() is true. For an editable chat with text and W0() false,
            // the bar gets 2 | 4 = 6.
            int flags = actions | (selectedText != null && !selectedText.isEmpty() ? 4 : 0) | (messagesAdapter.W0() ? 32 : 0);
            mBottomBar.setActions(flags);
            fabSelectAll.C();
            // A multi-selection by the user closes the tracked dialog and any MediaViewerFragment
            // before the toast. The last entry of R0() is used only when it is a MessageModel.
            if (userInitiated && selectedCount > 1) {
                Dialog dialog = alertDialog;
                if (dialog != null && dialog.isShowing()) {
                    alertDialog.dismiss();
                }
                for (Fragment fragment : K7().u0()) {
                    if (fragment != null && fragment instanceof MediaViewerFragment) {
                        K7().n().r(fragment).j();
                    }
                }
                try {
                    Utils.showToast(this, 2131887132);
                } catch (Exception e) {
                }
                if (messagesAdapter.R0().size() > 0) {
                    Object last = messagesAdapter.R0().get(messagesAdapter.R0().size() - 1);
                    if (last instanceof MessageModel) {
                        getMessagesList().k2(((MessageModel) last).getId());
                    }
                }
            } else if (userInitiated && selectedCount == 1 && canPerform(BaseActivityView.Action.DELETE)) {
                showDeleteConfirmation();
            }
        } else if (selectedCount == 0) {
            fabSelectAll.w();
            animateSearchTab(mBottomBar, 0, false);
        }
        chatPresenter.setSelectionMode(false, false);
        chatPresenter.refreshSelection();
    }

    /**
     * Views are made visible before the animation starts so it can be seen. Toolbar and input
     * state change only when it ends.
     */
    private void revealInput(boolean showFastAnswers) {
        mBlurView.setVisibility(View.VISIBLE);
        mInput.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, 2130772049);
        animation.setDuration(300L);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation endedAnimation) {
                if (showFastAnswers) {
                    // Fast answers follow 500ms after the animation, and only if a presenter still
                    // exists then.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (chatPresenter != null) {
                                chatPresenter.showFastAnswers();
                            }
                        }
                    }, 500L);
                }
                setToolbarsRaised(false);
                setInputVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation repeatedAnimation) {}

            @Override
            public void onAnimationStart(Animation startedAnimation) {}
        });
        mInput.startAnimation(animation);
    }

    /**
     * Always returns true. On ACTION_DRAG_STARTED that keeps the view receiving the rest of the
     * drag. The input is hidden only when the panel is collapsed, matching the restore on
     * ACTION_DRAG_ENDED in onShareTileDrag.
     */
    private boolean onShareDragStarted(View view, DragEvent event) {
        if (event.getAction() == DragEvent.ACTION_DRAG_STARTED && canPerform(BaseActivityView.Action.SHARE)) {
            if (!isPanelExpanded) {
                mBlurView.setVisibility(View.INVISIBLE);
                setInputVisibility(View.INVISIBLE);
            }
            mTileShareOverlay.bringToFront();
            mTileShareOverlay.setVisibility(View.VISIBLE);
            mTileShareOverlay.bringToFront();
            Animation shareAnimation = AnimationUtils.loadAnimation(this, 2130771998);
            Animation sendAnimation = AnimationUtils.loadAnimation(this, 2130771999);
            Animation deleteAnimation = AnimationUtils.loadAnimation(this, 2130772000);
            mTileShareButton.startAnimation(shareAnimation);
            mTileSendButton.startAnimation(sendAnimation);
            mTileDeleteButton.startAnimation(deleteAnimation);
        }
        return true;
    }

    private void stopTypingIndicator() {
        if (chatPresenter == null) {
            return;
        }
        setFastAnswersVisible(false);
        if (getAdapterForType(0) != null) {
            getAdapterForType(0).w0("typing_indicator.gif");
        }
    }

    /**
     * Selection is reset before the dropped items are deleted.
     */
    private void onDropConfirmed(Object[] items, DialogInterface dialog, int which) {
        chatPresenter.setSelectionMode(false, false);
        chatPresenter.refreshSelection();
        chatPresenter.deleteDroppedItems(items);
    }

    /**
     * While the panel is expanded, every event is reported as not handled.
     */
    private boolean onSendTileDrag(View view, DragEvent event) {
        if (isPanelExpanded) {
            return false;
        }
        // On entry the share tile drops back to 40dp and the send tile grows to the tile size less
        // 10dp. With a 64px tile at density 2, that is 64 - 20 = 44px.
        if (event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
            Utils.vibrate(getApplicationContext());
            resetTileSize(mTileShareButton);
            ViewGroup.LayoutParams layoutParams = mTileSendButton.getLayoutParams();
            layoutParams.width = layoutParams.height = (int) Utils.getTileSize(this) - (int) Utils.dpToPx(this, 10.0F);
            mTileSendButton.requestLayout();
        }
        // Both tiles are reset before the payload check, so their sizes recover even when the
        // local state is not an Object[] and the drop is refused.
        if (event.getAction() == DragEvent.ACTION_DROP) {
            resetTileSize(mTileSendButton);
            resetTileSize(mTileShareButton);
            if (!(event.getLocalState() instanceof Object[])) {
                return false;
            }
            Object[] localState = (Object[]) event.getLocalState();
            if (chatPresenter == null) {
                return true;
            }
            Dialog dialog = alertDialog;
            if (dialog != null && dialog.isShowing()) {
                alertDialog.dismiss();
            }
            // No dialog is built once the activity is finishing. The confirm button passes the
            // dropped items to onDropConfirmed.
            if (isFinishing()) {
                return true;
            }
            try {
                alertDialog = new StyledDialog.Builder(this)
                        .setPendingLevel(getThemeColor())
                        .v(2131888528)
                        .j(getString(2131888527, chatPresenter.getConversationTitle()))
                        .r(2131888741, (dialogInterface, which) -> onDropConfirmed(localState, dialogInterface, which))
                        .l(2131887792, null)
                        .z();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Restores a 40dp square, for example 120px at density 3.
     */
    private void resetTileSize(ImageButton button) {
        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
        layoutParams.height = layoutParams.width = (int) Utils.dpToPx(this, 40.0F);
        button.setLayoutParams(layoutParams);
    }

    /**
     * Entry grows the share tile to the full tile size and resets the send tile. dragging is set
     * on entry and cleared on exit.
     */
    private boolean onShareTileDrag(View view, DragEvent event) {
        if (event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
            dragging = true;
            Utils.vibrate(getApplicationContext());
            resetTileSize(mTileSendButton);
            ViewGroup.LayoutParams layoutParams = mTileShareButton.getLayoutParams();
            layoutParams.width = layoutParams.height = (int) Utils.getTileSize(this);
            mTileShareButton.requestLayout();
        } else if (event.getAction() == DragEvent.ACTION_DROP) {
            resetTileSize(mTileSendButton);
            resetTileSize(mTileShareButton);
            if (!(event.getLocalState() instanceof Object[])) {
                return false;
            }
            Object[] localState = (Object[]) event.getLocalState();
            // Selection is reset before the items are shared.
            chatPresenter.setSelectionMode(false, false);
            chatPresenter.refreshSelection();
            chatPresenter.shareDroppedItems(localState);
            try {
                Utils.showToast(this, 2131888560);
            } catch (Exception e) {
            }
        } else if (event.getAction() == DragEvent.ACTION_DRAG_EXITED) {
            dragging = false;
        }
        // Tested apart from the other branches. The input is restored only when the panel is
        // collapsed, mirroring onShareDragStarted.
        if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
            if (!isPanelExpanded) {
                mBlurView.setVisibility(View.VISIBLE);
                setInputVisibility(View.VISIBLE);
            }
            mTileShareOverlay.setVisibility(View.GONE);
            mTileDeleteLayout.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Stores the content view's current height, which is 0 before the first layout, in
     * attachmentCount.
     */
    private void updateContentHeight() {
        attachmentCount = mContentView.getHeight();
    }

    /**
     * Returning false on ACTION_DRAG_STARTED means the view gets no further events for that drag.
     */
    private static boolean ignoreDrag(View view, DragEvent event) {
        return false;
    }

    /**
     * The background starts 1dp above the bottom of the input so the two overlap. A 120px input at
     * density 3 gives a top margin of 117px. Its height follows the current keyboard height, and
     * layout is requested on every call even when nothing changed.
     */
    private void updateKeyboardBackground() {
        int measuredHeight = mInputLayout.getMeasuredHeight();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mKeyboardBackgroundView.getLayoutParams();
        if (layoutParams.topMargin != measuredHeight - (int) Utils.dpToPx(this, 1.0F)) {
            layoutParams.topMargin = measuredHeight - (int) Utils.dpToPx(this, 1.0F);
        }
        layoutParams.height = KeyboardHeightProvider.getInstance().getKeyboardHeight();
        mKeyboardBackgroundView.requestLayout();
    }

    /**
     * Coordinates are relative to the touched view. Returning false leaves the touch unconsumed,
     * so the view's own handling still runs.
     */
    private boolean onShareOverlayTouch(View view, MotionEvent event) {
        // Remember where the drag began
        Point point = new Point((int) event.getX(), (int) event.getY());
        mTileShareOverlay.setTag(point);
        return false;
    }

    private void onNotifierClick(View view) {
        openNotifications();
    }

    private void setForceBlur(boolean force) {
        mTopBlurView.setForceBlur(force);
        mBlurView.setForceBlur(force);
    }

    /**
     * Toggles the date label and swaps the icon. The tint is white (-1) only for a non-zero dark
     * theme color, and 0 is treated like a light one.
     */
    private void onDetailsToggleClick(View view) {
        if (dateLabel.getVisibility() == View.VISIBLE) {
            dateLabel.setVisibility(View.GONE);
            emojiIcon.setImageResource(2131231642);
        } else {
            dateLabel.setVisibility(View.VISIBLE);
            emojiIcon.setImageResource(2131231635);
        }
        if (getThemeColor() != 0 && !ColorUtils.isLightColor(getThemeColor())) {
            DrawableCompat.setTint(emojiIcon.getDrawable(), -1);
        } else {
            DrawableCompat.setTint(emojiIcon.getDrawable(), getResources().getColor(2131100589));
        }
    }

    /**
     * contactsSearchActive is cleared whether the list is shown or hidden.
     */
    private void setContactsListVisible(boolean visible) {
        mContactsList.setVisibility(visible ? View.VISIBLE : View.GONE);
        contactsSearchActive = false;
    }

    private void loadTransformedImage(BubbleTransformation.Listener listener, View view, String url, int[] bounds, int width, int height) {
        requestManager.load(url)
                .apply(new ImageRequestOptions().transform(new BubbleTransformation(width, height, bounds, listener)))
                .into(new ImageLoadTarget(this, view));
    }

    /**
     * Touches inside the field are passed on and left unconsumed, and touches outside are
     * consumed.
     */
    private boolean onContactInputTouch(View view, MotionEvent event) {
        Rect rect = new Rect();
        int[] location = new int[2];
        mContactCompleteView.getDrawingRect(rect);
        mContactCompleteView.getLocationOnScreen(location);
        rect.offset(location[0], location[1]);
        // Touches inside the contact field are forwarded to it
        if (rect.contains((int) event.getX(), (int) event.getY())) {
            mContactCompleteView.dispatchTouchEvent(event);
            return false;
        }
        return true;
    }


}
