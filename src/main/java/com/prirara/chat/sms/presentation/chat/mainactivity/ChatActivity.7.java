package com.prirara.chat.sms.presentation.chat.mainactivity;

import messaging.AppCache;

import app.chat.thread.ChatScreenView;
import app.chat.thread.ConversationType;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.TopContact;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity;
import com.prirara.chat.sms.presentation.chat.view.ActionBottomBar;
import com.prirara.chat.sms.presentation.chat.view.ChatImageView;
import com.prirara.chat.sms.view.ContactCompleteView;
import com.stfalcon.chatkit.messages.MessagesList;

import app.attachments.AttachmentPreviewDialog;
import hint.HintPopup;

import io.alterac.blurkit.BlurLayout;
import java.util.ArrayList;
import java.util.Iterator;
import core.NetworkState;
import app.core.StyledDialog;
import app.core.Utils;

import app.swipe.MediaViewerFragment;
import app.utils.ColorUtils;

@SuppressLint("NonConstantResourceId")
public class ChatActivity extends BaseComposerActivity implements ChatScreenView, ActionBottomBar.Listener, AttachmentPreviewDialog.PreviewCallback {
    private ContactsAdapter contactsAdapter;
    private Handler handler;
    private ProgressDialog progressDialog3;
    private IntentFilter connectivityFilter;
    private ArrayList contactItems;
    private ArrayList selectedContacts;
    private BottomSheetDialog bottomSheetDialog;
    private Runnable hideStickyRunnable;
    private ImageView emojiIcon;
    private HintPopup imageLoader;
    private AlertDialog alertDialog;
    @BindView
    BlurLayout mBlurView;
    @BindView
    BlurLayout mTopBlurView;
    @BindView
    ViewPager mChatViewPager;
    @BindView
    ContactCompleteView mContactCompleteView;
    @BindView
    RelativeLayout mNoNetworkLayout;
    @BindView
    TextView mNoNetworkText;
    @BindView
    Button mNoNetworkCta;
    @BindView
    ImageView mNoNetworkIcon;
    @BindView
    LinearLayout mTileButtonsLayout;
    @BindView
    ImageButton mTileSendButton;
    @BindView
    TextView mNoReplyText;
    @BindView
    LinearLayout mNotifierLayout;
    @BindView
    View mNoNetworkShadow;
    @BindView
    RecyclerView mContactsList;
    private Spinner mSpinner;
    private ImageView actionImage;
    private View anchorView;
    private TabLayout tabLayout;
    private boolean isRefreshing = false;
    private boolean composerOpen;
    private boolean networkWarningShown = false;
    /**
     * Static, so the value is shared by all instances of this activity.
     */
    private static boolean hasPendingSend;
    /**
     * -1 means no start tab, and the adapters are left as they are.
     */
    private int mStartTab = -1;
    private int mMinHeight;
    private int mMaxHeight;
    private int filterMode = 0;
    /**
     * -1 means no item position is recorded; scrolling to the latest message depends on it.
     */
    private int lastClickedPosition = -1;
    private View customToolbarView;
    private ConversationType inputMode;

    public static void forwardBooleanResult(ChatActivity activity, Boolean value) {
        activity.onBooleanResult(value);
    }

    static void setContactItems(ChatActivity activity, ArrayList list) {
        activity.contactItems = list;
    }

    private void onContactsLoaded(ContactModel[] models, Throwable error) {
        if (chatPresenter == null) {
            return;
        }
        // Only two-element arrays are handled. A contact in the first slot with an empty second
        // slot toggles that one contact's selection; two non-null entries go to handleContactPair;
        // any other length or shape is ignored.
        if (models != null && models.length == 2) {
            ContactModel model = models[0];
            if (model != null && models[1] == null) {
                // Compares phone numbers, not object identity, against the contacts already shown
                // in the recipient field. The recipient list is then only pushed once for a number
                // that is already present.
                Iterator<ContactModel> iterator = mContactCompleteView.getObjects().iterator();
                boolean alreadySelected = false;
                while (iterator.hasNext()) {
                    if (Utils.isSamePhoneNumber(this, iterator.next().getPhoneNumber(), models[0].getPhoneNumber())) {
                        alreadySelected = true;
                        break;
                    }
                }
                ArrayList list = selectedContacts;
                if (list == null) {
                    selectedContacts = new ArrayList<>();
                } else if (list.contains(models[0])) {
                    selectedContacts.remove(models[0]);
                    Iterator topContacts = contactItems.iterator();
                    boolean inTopContacts = false;
                    while (topContacts.hasNext()) {
                        // The break leaves only the inner loop, so the remaining groups are still
                        // scanned; this does not change the result once the flag is true.
                        for (TopContact.LightContact contact : ((TopContact) topContacts.next()).getContacts()) {
                            if (Utils.isSamePhoneNumber(this, contact.getPhoneNumber(), models[0].getPhoneNumber())) {
                                inTopContacts = true;
                                break;
                            }
                        }
                    }
                    if (!inTopContacts) {
                        chatPresenter.updateRecipients(mContactCompleteView.getObjects(), models[0]);
                    }
                } else {
                    selectedContacts.add(models[0]);
                }
                if (!alreadySelected) {
                    chatPresenter.updateRecipients(mContactCompleteView.getObjects(), models[0]);
                }
                // Redraws every row so the selected state of each contact matches
                // selectedContacts.
                contactsAdapter.notifyDataSetChanged();
                return;
            }
            if (model != null && models[1] != null) {
                handleContactPair(models);
            }
        }
    }

    private void onChatImageClick(ChatImageView imageView, View clickedView) {
        chatPresenter.openImage(imageView);
    }

    private void onConfirmDialogClick(DialogInterface dialog, int which) {
        chatPresenter.confirmPendingAction();
    }

    static void dispatchInputExpanded(ChatActivity activity, boolean expanded) {
        activity.setInputExpanded(expanded);
    }

    /**
     * The animator must be built with ofInt, because the animated value is cast to Integer.
     * requestLayout is needed for the new height to take effect.
     */
    private static void applyAnimatedHeight(View view, ValueAnimator animator) {
        int height = (Integer) animator.getAnimatedValue();
        view.getLayoutParams().height = height;
        view.requestLayout();
    }

    private String formatValue(Object value) {
        return chatPresenter.getDisplayText(value);
    }

    static void dispatchViewState(ChatActivity activity, View view, int state, boolean animate) {
        activity.applyViewState(view, state, animate);
    }

    private void onAcceptDialogClick(DialogInterface dialog, int which) {
        chatPresenter.acceptPendingAction();
    }

    private String formatEntry(Object value) {
        return chatPresenter.getDisplayText(value);
    }

    /**
     * params are the banner's own layout params, captured when the animation starts, so each frame
     * writes the same object and re-lays out the banner.
     */
    private void applyBannerHeight(ViewGroup.LayoutParams params, ValueAnimator animator) {
        params.height = (Integer) animator.getAnimatedValue();
        mNoNetworkLayout.requestLayout();
    }

    // Shows the banner for missing or limited connectivity and slides it in.
    private void updateNetworkBanner() {
        // Priority is offline, then the primary warning, then the secondary warning. Both warnings
        // count only while the presenter requires the network. With none of them, the banner is
        // hidden and nothing animates.
        NetworkState networkState = NetworkState.getInstance(getApplicationContext());
        if (networkState != null && chatPresenter != null) {
            boolean offline = !networkState.isConnected();
            boolean primaryWarning = networkState.hasPrimaryWarning() && chatPresenter.requiresNetwork();
            boolean secondaryWarning = networkState.hasSecondaryWarning() && chatPresenter.requiresNetwork();
            // Set before the checks, so it stays true even when the banner ends up hidden.
            networkWarningShown = true;
            if (offline) {
                mNoNetworkIcon.setImageResource(2131231785);
                mNoNetworkText.setText(2131887794);
                mNoNetworkCta.setVisibility(View.GONE);
            } else if (primaryWarning) {
                mNoNetworkIcon.setImageResource(2131231787);
                mNoNetworkText.setText(2131887802);
                mNoNetworkCta.setText(2131886173);
                mNoNetworkCta.setVisibility(View.VISIBLE);
            } else {
                if (!secondaryWarning) {
                    hideNetworkBanner();
                    return;
                }
                mNoNetworkIcon.setImageResource(2131231821);
                mNoNetworkText.setText(2131888737);
                mNoNetworkCta.setText(2131887359);
                mNoNetworkCta.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams layoutParams = mNoNetworkLayout.getLayoutParams();
            // A banner that already has height is not animated again; only its icon and texts
            // change. Its height stays whatever the earlier state gave it.
            if (layoutParams.height > 0) {
                return;
            }
            // The offline state hides the action button, so it uses the smaller height. Both
            // warning states show the button and use the larger height.
            int targetHeight = offline ? mMinHeight : mMaxHeight;
            mNoNetworkShadow.setVisibility(View.VISIBLE);
            // Grows from 0 to the target over 250 ms. A banner reset to height 0 is expected
            // before the next show.
            ValueAnimator animator = ValueAnimator.ofInt(0, targetHeight);
            animator.addUpdateListener(animation -> applyBannerHeight(layoutParams, animation));
            animator.setDuration(250L);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        }
    }

    static void refreshMessagesLayout(ChatActivity activity) {
        activity.updateMessagesLayout();
    }

    private void onDeclineDialogClick(DialogInterface dialog, int which) {
        chatPresenter.declinePendingAction();
    }

    private void onAttachmentPicked(Uri uri, String type) {
        mInput.addAttachment(uri.toString(), type, null);
    }

    static void notifyChatTypeSwitched(ChatActivity activity) {
        activity.onChatTypeSwitched();
    }

    private void onMessageIdLoaded(int position, MessageModel model, boolean flag, Long messageId) {
        // -1 marks a message with no id. messageId must not be null, because it is unboxed here.
        if (chatPresenter != null && messageId.longValue() != -1L) {
            chatPresenter.processMessage(messageId, position, model, flag, false);
        }
    }

    private void setReplyDisabled(boolean disabled) {
        View blurView = this.mBlurView;
        blurView.setVisibility(disabled ? View.GONE : View.VISIBLE);
        setInputBarVisibility(disabled ? View.GONE : View.VISIBLE);
        // Read after setInputBarVisibility, so it sees the new state. Weight sum 1 with the send
        // tile gone, 2 with it visible, so the remaining tiles fill the row.
        if (mInput.getVisibility() == View.GONE) {
            mTileButtonsLayout.setWeightSum(1.0F);
            mTileSendButton.setVisibility(View.GONE);
        } else {
            mTileButtonsLayout.setWeightSum(2.0F);
            mTileSendButton.setVisibility(View.VISIBLE);
        }
        // The no-reply text shows only when replies are disabled and the text is not suppressed.
        mNoReplyText.setVisibility(!disabled || suppressNoReplyText ? View.GONE : View.VISIBLE);
        // 8 dp converted to pixels for the current density.
        int padding = (int) Utils.dpToPx(getApplicationContext(), 8.0F);
        mNoReplyText.setPadding(padding, padding, padding, padding);
        mNotifierLayout.setVisibility(View.GONE);
        if (disabled) {
            closeInputPanel();
        }
        if (disabled || suppressNoReplyText) {
            refreshNoReplyState();
        }
    }

    static void dispatchRefresh(ChatActivity activity) {
        activity.refreshChatState();
    }

    private void attachBlurToList(MessagesList list) {
        try {
            // Scrolling up one pixel and back down leaves the position unchanged but forces a
            // scroll pass on the list before the blur layouts are bound to it. A failure here is
            // only logged.
            list.scrollBy(0, -1);
            list.scrollBy(0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTopBlurView.b0(list);
        mBlurView.b0(list);
        mTopBlurView.setAlpha(1.0F);
        mBlurView.setAlpha(1.0F);
    }

    private String formatItem(Object value) {
        return chatPresenter.getDisplayText(value);
    }

    private void onSelectionAction() {
        // With exactly one selected item, the action waits for confirmation. Any other count
        // applies it at once.
        if (chatPresenter.getSelectionCount() == 1) {
            Dialog dialog = alertDialog;
            // Dismisses a still-open dialog first, so repeated taps do not stack dialogs.
            if (dialog != null && dialog.isShowing()) {
                alertDialog.dismiss();
            }
            try {
                alertDialog = new StyledDialog.Builder(this).setThemeColor(getThemeColor()).setTitle(2131886170).setMessage(2131888684)
                        .setPositiveButton(2131886170, (dialogInterface, which) -> onSelectionDialogConfirm(dialogInterface, which))
                        .setNegativeButton(2131886278, null).show();
            } catch (Exception e) {}
        } else {
            chatPresenter.applyToSelection();
        }
    }

    public static void dispatchMessageModel(ChatActivity activity, MessageModel model) {
        activity.handleMessageModel(model);
    }

    static boolean checkInputReady(ChatActivity activity) {
        return activity.isInputReady();
    }

    private void onApplyToMessagesConfirm(DialogInterface dialog, int which) {
        chatPresenter.applyToMessages(getActiveAdapter().R0(), false);
        // Media viewer fragments show the same messages, so each one is refreshed after the change
        // is applied.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment instanceof MediaViewerFragment) {
                ((MediaViewerFragment) fragment).refreshContent();
            }
        }
    }

    private void startRefreshing() {
        isRefreshing = true;
        updateMessagesLayout();
    }

    private void applyPendingState() {
        if (chatPresenter == null) return;

        // Recomputed on every call, so a change in permissions can switch the conversation type.
        inputMode = resolveChatType(inputMode, hasPermissions());
        boolean hideNavigation = true;
        boolean hasMultipleRecipients = chatPresenter.currentThread != null && chatPresenter.currentThread.getContacts().size() > 1;
        // Either a thread with more than one contact or more than one recipient entered counts as
        // multiple recipients.
        hasMultipleRecipients = hasMultipleRecipients || mContactCompleteView.getObjects().size() > 1;

        // While the entered recipients differ in count from the open thread's contacts, the screen
        // is left as it is.
        if ((chatPresenter.currentThread != null) && !mContactCompleteView.getObjects().isEmpty() && chatPresenter.currentThread.getContacts().size() != mContactCompleteView.getObjects().size())
            return;
        // Navigation stays visible for group threads or when more than one contact is selected.
        if ((chatPresenter.currentThread != null && chatPresenter.isGroupThread())
                || (selectedContacts != null && selectedContacts.size() > 1))
            hideNavigation = false;

        if (hideNavigation) {
            setNavVisibility(View.GONE);
            invalidateOptionsMenu();
        }

        // The anchor toolbar is built only when batching messages or with several recipients.
        // Every other case takes the custom-toolbar branch at the end.
        if (batchingMessages || hasMultipleRecipients) {
            anchorView = getLayoutInflater().inflate(R.layout.anchor_compose_view, null);
            anchorView.setTag(R.layout.anchor_compose_view);
            TextView subTitle = anchorView.findViewById(R.id.toolbar_subtitle);
            tabLayout = anchorView.findViewById(R.id.search_category_tabs);
            mSpinner = anchorView.findViewById(R.id.spinner);
            actionImage = anchorView.findViewById(R.id.right_icon);
            int color = getResources().getColor(R.color.colorAccent);

            // An unset (0) or light theme color keeps the accent color; a dark one uses -1, which
            // as an ARGB int is opaque white.
            int armColor = (getThemeColor() == 0 || ColorUtils.isLight(getThemeColor()))
                    ? color : -1;
            actionImage.setColorFilter(armColor, PorterDuff.Mode.SRC_IN);
            setupSpinner(mSpinner, hasMultipleRecipients);

            if (batchingMessages) {
                setTabLayoutVisibility(View.GONE);
                setNavVisibility(hasMultipleRecipients && !hideNavigation ? View.VISIBLE : View.GONE);
                subTitle.setText("");
                mChatViewPager.setVisibility(View.GONE);
                // The contact list shows while the recipient field has focus or is still empty;
                // otherwise the messages show.
                boolean showContacts = (mContactCompleteView.hasFocus() || mContactCompleteView.getObjects().size() == 0);
                // The delayed progress update is only scheduled when the contact list is currently
                // hidden.
                if (mContactsList.getVisibility() == View.GONE) {
                    hideStickyRunnable = () -> setProgressVisible(showContacts);
                    runDelayed(hideStickyRunnable, 500);
                }
                setContactsVisible(showContacts);
                mMessagesList.setVisibility(showContacts ? View.GONE : View.VISIBLE);
                if (!mContactCompleteView.hasFocus() && mContactCompleteView.getObjects().size() != 0) {
                    chatPresenter.onRecipientsSelected();
                    mBlurView.Y();
                    mTopBlurView.Y();
                } else {
                    clearSearchState();
                    mBlurView.L();
                    mTopBlurView.L();
                }
                // The adapter is replaced only when it differs, so repeated calls do not reset the
                // list.
                if (!getActiveAdapter().equals(mMessagesList.getAdapter())) {
                    mMessagesList.setAdapter(getActiveAdapter());
                    mMessagesList.T1().a2();
                }
            } else if (chatPresenter.currentThread != null) {
                bindTileClick(subTitle, AppCache.getInstance(this).getChatTemplate(String.valueOf(threadId)) != null);

                // BOTH shows two pager pages with tabs: page 0 is the group chat and page 1 is the
                // one-to-one chat.
                if (inputMode == ConversationType.BOTH) {
                    setTabLayoutVisibility(View.VISIBLE);
                    setNavVisibility(View.GONE);
                    setupMessagesList(0);
                    setupMessagesList(1);
                    // Clears tabs from an earlier call before building the new ones.
                    tabLayout.removeAllTabs();
                    View firstTab = View.inflate(this, R.layout.tab_layout, null);
                    imageLoader = new HintPopup(this).setText(getString(R.string.button_group))
                            .setAnchor(firstTab);
                    ImageView imageGroup = firstTab.findViewById(R.id.card_company);
                    imageGroup.setImageResource(R.drawable.ic_group_chat);
                    int group_color = chatPresenter.isGroupSelected() ? R.color.colorPrimaryLight : R.color.grey1;
                    imageGroup.setColorFilter(ContextCompat.getColor(this, group_color));

                    View secondTab = View.inflate(this, R.layout.tab_layout, null);
                    ImageView imagePerson = secondTab.findViewById(R.id.card_company);
                    int person_color = !chatPresenter.isGroupSelected() ? R.color.colorPrimaryLight : R.color.grey1;
                    imagePerson.setColorFilter(ContextCompat.getColor(this, person_color));
                    imagePerson.setImageResource(R.drawable.ic_speaker_offline);

                    tabLayout.setupWithViewPager(mChatViewPager);

                    // Tab 0 gets the group view; every later tab gets the person view.
                    for (int t = 0; t < tabLayout.getTabCount(); t++) {
                        TabLayout.Tab tab = tabLayout.getTabAt(t);
                        if (t == 0) {
                            tab.setCustomView(firstTab);
                        } else {
                            tab.setCustomView(secondTab);
                        }
                    }
                    // The start tab picks which adapter is active. -1 leaves the presenter's
                    // adapters unchanged.
                    if (mStartTab == 0) {
                        chatPresenter.setActiveAdapter(groupMessageAdapter);
                        chatPresenter.setInactiveAdapter(messageAdapter);
                    } else if (mStartTab == 1) {
                        chatPresenter.setActiveAdapter(messageAdapter);
                        chatPresenter.setInactiveAdapter(groupMessageAdapter);
                    }

                    mChatViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        boolean scrollStarted = false;
                        boolean sendPopup = false;
                        int selectedPage = 0, oldPage = 0;
                        boolean looking = false;

                        @Override
                        public void onPageSelected(int position) {
                            setSpinnerSelection(ChatActivity.this, position);
                            // Notifies only when the selected page disagrees with the presenter's
                            // group flag, since page 0 means group.
                            if ((position == 0 && !chatPresenter.isGroupSelected()) || (position == 1) && chatPresenter.isGroupSelected()) {
                                notifyChatTypeSwitched(ChatActivity.this);
                            }
                            if (getPagerAdapter(ChatActivity.this) != null) {
                                Fragment fragmentAt = getPagerAdapter(ChatActivity.this)
                                        .getFragmentAt(position);
                                if (fragmentAt == null || fragmentAt.getView() == null) {
                                    return;
                                }

                                // Draws the selected page's view above the neighbouring page.
                                fragmentAt.getView().bringToFront();
                            }
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            // The first non-zero offset of a scroll records the page it started
                            // from. If the user is dragging, blur is resumed and sticky headers
                            // are hidden for the swipe.
                            if (!scrollStarted && positionOffset > 0) {
                                scrollStarted = true;
                                oldPage = selectedPage;
                                selectedPage = mChatViewPager.getCurrentItem();
                                if (looking) {
                                    resumeBlurViews();
                                    chatPresenter.notifyScroll(looking, selectedPage == 0);
                                    hideStickyHeaders();
                                }
                            } else {
                                selectedPage = mChatViewPager.getCurrentItem();
                            }
                            if (oldPage != selectedPage) {
                                sendPopup = true;
                            }
                            // A drag that settles back at offset 0 ends the page switch, then
                            // clears the drag flag.
                            if (positionOffset == 0 && looking && selectedPage == mChatViewPager.getCurrentItem() && scrollStarted) {
                                chatPresenter.finishPageSwitch();
                                chatPresenter.setPageSwitching(false);
                                looking = false;
                            }
                            if (positionOffset == 0) {
                                scrollStarted = false;
                                chatPresenter.resetScrollState();
                            }
                        }

                        Runnable firstLoad = new Runnable() {
                            @Override
                            public void run() {
                                setFirstLoad(ChatActivity.this, false);
                            }
                        };

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            Log.e("pagerDrag", state + " ");
                            // Each state change cancels the pending reset. Only 100 ms of idle
                            // after a scroll clears the first-load flag, and a new drag sets it
                            // again.
                            getMessagesList().removeCallbacks(firstLoad);
                            if (state == ViewPager.SCROLL_STATE_IDLE) {
                                getMessagesList().postDelayed(firstLoad, 100);

                                if (getSelectedPosition(ChatActivity.this) == 0) {
                                    chatPresenter.setActiveAdapter(groupMessageAdapter);
                                    chatPresenter.setInactiveAdapter(messageAdapter);
                                    // Messages are loaded only when F() of the newly active
                                    // adapter returns 0.
                                    if (groupMessageAdapter.F() == 0) {
                                        chatPresenter.loadMessages();
                                    }
                                    chatPresenter.setGroupMode(true, false);
                                } else if (getSelectedPosition(ChatActivity.this) == 1) {
                                    chatPresenter.setActiveAdapter(messageAdapter);
                                    chatPresenter.setInactiveAdapter(groupMessageAdapter);
                                    if (messageAdapter.F() == 0) {
                                        chatPresenter.loadMessages();
                                    }
                                    chatPresenter.setGroupMode(false, false);
                                }
                                // sendPopup is set when the page changed during the scroll. It is
                                // consumed once here to show fast answers.
                                if (sendPopup) {
                                    sendPopup = false;
                                    setFastAnswersVisible(true);
                                }
                                pauseBlurViews();
                                refreshMessagesLayout(ChatActivity.this);
                            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                                looking = true;
                                setFirstLoad(ChatActivity.this, true);
                            }
                        }
                    });

                    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            if (tab.getCustomView() != null)
                                ((ImageView) tab.getCustomView().findViewById(R.id.card_company))
                                        .setColorFilter(ContextCompat.getColor(ChatActivity.this, R.color.colorPrimaryLight));
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                            if (tab.getCustomView() != null)
                                ((ImageView) tab.getCustomView().findViewById(R.id.card_company))
                                        .setColorFilter(ContextCompat.getColor(ChatActivity.this, R.color.grey1));
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {
                        }
                    });
                    // getCurrentTabIndex must be within the tab count, or getTabAt returns null
                    // and select throws.
                    tabLayout.getTabAt(getCurrentTabIndex()).select();
                } else {
                    setTabLayoutVisibility(View.GONE);
                    setNavVisibility(View.VISIBLE);
                    imageLoader = new HintPopup(this).setText(getString(R.string.button_group))
                            .setAnchor(mSpinner);
                    if (isIdle()) {
                        // Spinner index 0 is group chat and index 1 is one-to-one. The spinner is
                        // disabled whenever hasPermissions is true.
                        if (inputMode == ConversationType.GROUP_CHAT) {
                            mSpinner.setSelection(0);
                        } else if (inputMode == ConversationType.ONE_TO_ONE) {
                            mSpinner.setSelection(1);
                        }
                        mSpinner.setEnabled(!hasPermissions());
                    }
                }
                mContactCompleteView.setVisibility(View.GONE);

                mBlurView.Y();
                mTopBlurView.Y();
            }
            if (mToolbar != null && anchorView != null && (batchingMessages || hasMultipleRecipients)) {
                // Earlier tagged toolbar views are removed before the new anchor view is added, so
                // they do not pile up.
                removeTaggedToolbarViews();
                setTitle("");
                TextView title = anchorView.findViewById(R.id.toolbar_subtitle);

                if (anchorView != null) {
                    // Clearing the layout transition adds the view without the toolbar's change
                    // animation.
                    mToolbar.setLayoutTransition(null);
                    mToolbar.addView(anchorView);
                }
                if (!batchingMessages) {
                    bindThreadState(chatPresenter.currentThread);
                    applyThreadTitle(title, chatPresenter.currentThread);
                    title.setTextAppearance(android.R.style.TextAppearance_Material_Widget_Toolbar_Title);
                    title.setTextColor(ContextCompat.getColor(this, R.color.title_text));
                } else {
                    // The compose hint becomes the title only in portrait.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setScreenTitle(R.string.compose_hint);
                        title.setText(R.string.compose_hint);
                    }
                    title.setTextAppearance(android.R.style.TextAppearance_Material_Widget_Toolbar_Subtitle);
                    title.setTextColor(ContextCompat.getColor(this, R.color.info_hint));
                }
            }
            if (!batchingMessages) {
                // A single message list is used unless this is a group thread in BOTH mode, which
                // uses the pager instead.
                if (!chatPresenter.isGroupThread() || inputMode != ConversationType.BOTH) {
                    mChatViewPager.setVisibility(View.GONE);
                    mMessagesList.setVisibility(View.VISIBLE);

                    if (!groupMessageAdapter.equals(mMessagesList.getAdapter())) {
                        mMessagesList.setAdapter(groupMessageAdapter);
                        mMessagesList.T1().a2();
                    }
                } else {
                    mChatViewPager.setVisibility(View.VISIBLE);
                    mMessagesList.setVisibility(View.GONE);
                }
            }
        } else {
            customToolbarView = getLayoutInflater().inflate(2131558846, null);
            customToolbarView.setTag(2131558846);
            updateToolbar(chatPresenter.currentThread);
            mContactCompleteView.setVisibility(View.GONE);
            mChatViewPager.setVisibility(View.GONE);
            mMessagesList.setVisibility(View.VISIBLE);
            mBlurView.Y();
            mTopBlurView.Y();
            if (!groupMessageAdapter.equals(mMessagesList.getAdapter())) {
                mMessagesList.setAdapter(groupMessageAdapter);
                mMessagesList.T1().a2();
            }
        }
    }

    static boolean checkListReady(ChatActivity activity) {
        return activity.isListReady();
    }

    private boolean isListEmpty() {
        if (chatPresenter != null) {
            // Counts from the layout manager's X() position. A missing presenter or layout manager
            // counts as empty.
            RecyclerView.LayoutManager layoutManager = getMessagesList().getLayoutManager();
            if (layoutManager != null) {
                int position = layoutManager.X();
                int count = chatPresenter.getCountFrom(position);
                return count == 0;
            }
        }
        return true;
    }

    private void updateStackFromEnd(MessagesList messagesList) {
        if (chatPresenter == null || messagesList.Y1()) {
            return;
        }
        // Stacking from the end is turned on only when the list cannot scroll either way, which
        // pins short conversations to the bottom.
        boolean showStackFromEnd = messagesList.canScrollVertically(1) ||
                messagesList.canScrollVertically(-1);
        if (showStackFromEnd) {
            messagesList.j2();
        } else {
            if (messagesList.X1())
                return;

            messagesList.i2();
        }
        messagesList.setStackFromEnd(!showStackFromEnd);
        if (!showStackFromEnd) {
            if (messagesList.U1())
                return;

            // Scrolls to the bottom only when no item position has been recorded (-1).
            if (messagesList.getStackFromEnd() && lastClickedPosition == -1) {
                scrollListToBottom(messagesList);
            }
            messagesList.h2();
        }
    }

    private void syncStackFromEnd(MessagesList messagesList, boolean showStackFromEnd) {
        if (chatPresenter == null) {
            return;
        }
        boolean mustShowStackFromEnd = messagesList.canScrollVertically(1) ||
                messagesList.canScrollVertically(-1);
        messagesList.setStackFromEnd(!mustShowStackFromEnd);
        // Fast answers are hidden when the stack-from-end state differs from the caller's previous
        // value.
        if (showStackFromEnd != !mustShowStackFromEnd) {
            setFastAnswersVisible(false);
        }
    }

    private void updateStackFromScrollability() {
        if (chatPresenter == null) {
            return;
        }
        boolean scrollable = getMessagesList().canScrollVertically(1) || getMessagesList().canScrollVertically(-1);
        getMessagesList().setStackFromEnd(!scrollable);
    }

    private void scrollToLatest() {
        if (chatPresenter == null) {
            return;
        }
        // The jump to position 0 is skipped once while the composer flag is set or an item
        // position is recorded. The flag is cleared on every call.
        if (!composerOpen && lastClickedPosition == -1) {
            scrollListTo(getMessagesList(), 0, 50);
        }
        composerOpen = false;
    }
}
