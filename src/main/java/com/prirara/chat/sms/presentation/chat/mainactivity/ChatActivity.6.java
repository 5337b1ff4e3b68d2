package com.prirara.chat.sms.presentation.chat.mainactivity;

import ui.listeners.OnPanelSelectListener;

import app.chat.thread.ChatScreenView;
import app.chat.thread.ConversationType;
import app.chat.adapter.ChatPagerAdapter;
import app.chat.adapter.EmojiAdapter;
import app.chat.adapter.SpinnerItemAdapter;
import app.chat.adapter.StickerAdapter;
import app.giphy.GiphyGridView;
import app.attachments.AttachmentPreviewDialog;
import contacts.ContactPresenter;
import core.StringUtils;
import app.utils.Logger;
import messaging.model.Message2;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.prirara.chat.sms.domain.entities.SpinnerData;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity;
import com.prirara.chat.sms.presentation.chat.view.ActionBottomBar;
import com.prirara.chat.sms.presentation.chat.view.ChatFragment;
import com.prirara.chat.sms.view.ContactCompleteView;
import com.stfalcon.chatkit.messages.MessagesList;

import io.alterac.blurkit.BlurLayout;
import java.util.ArrayList;

@SuppressLint("NonConstantResourceId")
public class ChatActivity extends BaseComposerActivity implements ChatScreenView, ActionBottomBar.Listener, AttachmentPreviewDialog.PreviewCallback {

    /**
     * Static, so one value is shared by every ChatActivity instance and is readable through
     * isGroupChat() without one.
     */
    private static boolean isGroupChat;
    private androidx.appcompat.app.a_2 alertDialog;
    private boolean composerOpen;
    private GiphyGridView contactSuggestions;
    private boolean isNoNetwork;
    private StickerAdapter messageAdapter2;
    private EmojiAdapter attachmentAdapter;
    private Handler handler;
    private ChatPagerAdapter pagerAdapter;
    private int currentTab;
    private boolean isSelectedGroup;
    private ArrayList selectedContacts;
    private int inboxFilter;
    private float blurRadius;
    private ImageView emojiIcon;
    @BindView
    BlurLayout mBlurView;
    @BindView
    View mBottomShadow;
    @BindView
    ContactCompleteView mContactCompleteView;
    @BindView
    RecyclerView mContactsList;
    @BindView
    View mNoNetworkShadow;
    @BindView
    TextView mNoReplyText;
    @BindView
    LinearLayout mNotifierLayout;
    @BindView
    View mShadow;
    @BindView
    ImageButton mTileDeleteButton;
    @BindView
    RelativeLayout mTileDeleteLayout;
    @BindView
    ImageButton mTileSendButton;
    @BindView
    RelativeLayout mTileSendLayout;
    @BindView
    ImageButton mTileShareButton;
    @BindView
    RelativeLayout mTileShareLayout;
    @BindView
    RelativeLayout mTileShareOverlay;
    @BindView
    BlurLayout mTopBlurView;
    private ImageView actionImage;
    private boolean isComposerVisible;
    private ContactPresenter contactPresenter;
    /**
     * -1 means no spinner item has been chosen yet. setupSpinner treats -1 specially when picking
     * inboxFilter.
     */
    private int selectedPosition = -1;
    private int filterMode = 0;
    private int sortMode = 0;
    private boolean isAttachmentOpen = false;
    private int attachmentCount = 0;
    private OnPanelSelectListener.PanelType composerMode = OnPanelSelectListener.PanelType.EMOJI;
    /**
     * Slot 0 serves refreshListStacking(false) and slot 1 serves refreshListStacking(true).
     */
    private final boolean[] pendingFlags = new boolean[2];
    private Runnable hideKeyboardTask;
    com.stfalcon.chatkit.messages.j_2.k_2 inputListener2;


    private void notifyMessageModel(Message2 pendingMessage) {
        // Only MessageModel instances are checked for blocking. Other Message2 types and a null
        // presenter are ignored.
        if (pendingMessage instanceof MessageModel) {
            MessageModel message = (MessageModel) pendingMessage;
            if (chatPresenter != null) {
                chatPresenter.checkIsBlocked(message);
            }
        }
    }


    private void onDialogCancel(DialogInterface data) {
        showTyping2();
    }


    /**
     * Animates the notifier out over 300ms when it is visible or dismissAfter is set. Otherwise it
     * hides it at once through hideNotifier(false).
     */
    private void toggleNotifier(final boolean dismissAfter) {
        if (mNotifierLayout.getVisibility() == View.VISIBLE || dismissAfter) {
            Animation out = AnimationUtils.loadAnimation(this, 2130772018);
            out.setDuration(300);
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mNotifierLayout.setVisibility(View.GONE);
                    // Runs only after the animation ends, with the inverse of dismissAfter.
                    refreshInputState(ChatActivity.this, !dismissAfter);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mNotifierLayout.startAnimation(out);
        } else {
            hideNotifier(false);
        }
        // These run immediately and do not wait for the exit animation.
        mNoReplyText.setVisibility(View.GONE);
        mInput.m0(false);
    }


    static void setSpinnerSelection(ChatActivity instance, int position) {
        instance.selectedPosition = position;
    }


    private void openSenderChat(MessageModel message) {
        chatPresenter.openContactByPhone(message.getSenderNumber());
    }


    private void dismissActionDialog(View v) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }


    static void setEmojiAdapter(ChatActivity instance, EmojiAdapter adapter) {
        instance.attachmentAdapter = adapter;
    }


    private int getFilterMode() {
        return filterMode;
    }

    private void onDismissAndClose(View v) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        closeSearch();
    }

    private void refreshListStacking(boolean flag) {
        MessagesList list = findMessagesList(flag);
        if (list == null) {
            return;
        }
        // Each flag value has its own pending slot in pendingFlags. Once a slot is set, later
        // calls for that flag return here.
        if (list.Y1() || pendingFlags[flag ? 1 : 0])
            return;
        // The slot is only marked when the list overflows in either direction. A list whose
        // content fits still gets a stacking update posted on every call.
        if (list.canScrollVertically(1) || list.canScrollVertically(-1))
            pendingFlags[flag ? 1 : 0] = true;
        // Posted so updateStackFromEnd runs on a later pass of the list's message queue, not
        // inside this call.
        list.post(() -> updateStackFromEnd(list));
    }


    static void setHandler(ChatActivity instance, Handler handler) {
        instance.handler = handler;
    }


    private void setupSpinner(final Spinner spinner, final boolean setupTiles) {
        // The string for the second tab depends on two things: whether messages are being batched,
        // and, if so, whether the input holds any attachments.
        int selectedCount = batchingMessages ? mInput.getAttachments().size() > 0
                ? 2131888677
                : 2131888679
                : 2131888678;
        int iconRes = batchingMessages ? 2131887377 : 2131887378;
        SpinnerData messagesTab = new SpinnerData(this, iconRes, 2131231720);
        SpinnerData contactsTab = new SpinnerData(this, mContactCompleteView.getObjects().size(), selectedCount, 2131231781);
        SpinnerData[] dataList = new SpinnerData[]{messagesTab, contactsTab};
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(this, batchingMessages, dataList);
        spinner.setAdapter(adapter);
        if (batchingMessages) {
            spinner.postDelayed(() -> resetMessagesView(), 2000);
        } else {
            // The list index is 0 for a WhatsApp group and 1 otherwise.
            updateBottomShadow(getMessageListAt(!chatPresenter.isWhatsAppGroup() ? 1 : 0));
        }
        // While the composer is visible the spinner is disabled and dimmed. Image alpha 127 of 255
        // matches the view alpha of 0.5.
        spinner.setEnabled(!isComposerVisible);
        spinner.setAlpha(isComposerVisible ? 0.5f : 1f);
        actionImage.setImageAlpha(isComposerVisible ? 127 : 255);
        ConversationType mode = getAttachmentType();
        if (chatPresenter != null) {
            // prev keeps the old filter so the spinner position is re-applied only when the filter
            // changes.
            final int prev = inboxFilter;
            final boolean isTiledIntent = hasPermissions();
            if (chatPresenter.isWhatsAppGroup()) {
                if ((batchingMessages && isComposerVisible) || selectedPosition == 1 || mode == ConversationType.ONE_TO_ONE) {
                    inboxFilter = isTiledIntent ? 2131887372 : (mInput.getAttachments().size() > 0 ?
                            2131887370 : 2131887371);
                } else if (selectedPosition == -1) {
                    inboxFilter = 2131887373;
                }
            } else {
                // Outside a WhatsApp group the filter is always -1, whatever the selection.
                inboxFilter = -1;
            }
            if (setupTiles) {
                // A previous value of 0, the field default, skips the apply unless
                // hasPermissions() returned true.
                if (prev != inboxFilter && (prev != 0 || isTiledIntent)) {
                    applySpinnerPosition(inboxFilter);
                }
            }
        }

        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the spinner. The listener only moves focus
                // to the input field while batching.
                if (batchingMessages) {
                    mInput.getInputEditText().setFocusable(true);
                    mInput.getInputEditText().setFocusableInTouchMode(true);
                    mInput.getInputEditText().requestFocus();
                }
                return false;
            }
        });

        // The initial selection is set without animation and the presenter mode is set to match.
        // Conversation types other than these two leave the selection as it is.
        if (mode == ConversationType.GROUP_CHAT) {
            spinner.setSelection(0, false);
            chatPresenter.setGroupChatMode(true, true);
        } else if (mode == ConversationType.ONE_TO_ONE) {
            spinner.setSelection(1, false);
            chatPresenter.setGroupChatMode(false, true);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (chatPresenter != null) {
                    // Reporting the already stored position again does nothing, so repeated
                    // callbacks for the same item are harmless.
                    if (i != getSelectedPosition(ChatActivity.this)) {
                        setSpinnerSelection(ChatActivity.this, i);
                        if ((i == 0 && !chatPresenter.isWhatsAppGroup()) || (i == 1 && chatPresenter.isWhatsAppGroup()))
                            refreshPagerState(ChatActivity.this);
                        chatPresenter.setGroupChatMode(i == 0, true);
                        // The filter is recomputed only when more than one contact is selected. It
                        // returns early when the filter already matches.
                        if (getSelectedContacts(ChatActivity.this) != null && getSelectedContacts(ChatActivity.this).size() > 1) {
                            final int filter;
                            if (i == 0) {
                                filter = 2131887373;
                            } else {
                                filter = mInput.getAttachments().size() > 0
                                        ? 2131887370
                                        : 2131887371;
                            }
                            if (getSelectedCount(ChatActivity.this) == filter)
                                return;
                            setTabIndex(ChatActivity.this, filter);
                            // No spinner update once the activity is finishing. Failures are
                            // logged so they never escape the selection callback.
                            if (isFinishing())
                                return;
                            try {
                                applySpinnerPosition(filter);
                            } catch (Exception e) {
                                StringUtils.logError("ChatActivity", e);
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private int getSortMode() {
        return sortMode;
    }


    private void onDialogOptionSelected(int position, DialogInterface data) {
        setUnreadCount2(position);
    }

    private void applyFragmentsOffset(int color) {

        // Applies the colour to every pager page that is a ChatFragment with a list. Other pages
        // are skipped.
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment item = pagerAdapter.getItem(i);
                if (item != null && item instanceof ChatFragment) {
                    ChatFragment chatFragment = (ChatFragment) item;
                    MessagesList list = chatFragment.getChatView();
                    if (list != null) {
                        list.q2(color);
                    }
                }
            }
        }
    }


    static void setComposerOpen(ChatActivity instance, boolean open) {
        instance.composerOpen = open;
    }


    private void bindTileClick(TextView view, boolean z) {
        view.setOnClickListener(v -> showSpinnerPopup(z, v));
    }


    public static void handleContactSelectionCallback(ChatActivity instance, ContactModel[] contacts, Throwable throwable) {
        instance.handleContactSelection(contacts, throwable);
    }


    private void requestPermissions() {
        navigator.requestPermissions(this, this, permissionRequestCode);
    }


    private void onFilterSelected(int position, View data) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        chatPresenter.setUnreadCount(position);
    }

    private void applyShadowColor(int backgroundColor) {
        // A colour of 0 selects the drawable resources instead of a computed gradient. Each shadow
        // view is null-checked because any of them may be absent.
        if (backgroundColor != 0) {
            float[] hsv = new float[3];
            Color.colorToHSV(backgroundColor, hsv);
            // Darkens the colour by lowering HSV value by 0.2, floored at 0. A value of 0.9
            // becomes 0.7, and 0.1 becomes 0.
            if (hsv[2] > 0.2f) {
                hsv[2] -= 0.2f;
            } else {
                hsv[2] = 0;
            }
            backgroundColor = Color.HSVToColor(hsv);

            // Alpha 85 of 255 is about one third opacity. The second colour has the same RGB at
            // alpha 0, so each gradient fades to fully transparent.
            backgroundColor = Color.argb(85, Color.red(backgroundColor),
                    Color.green(backgroundColor), Color.blue(backgroundColor));
            int noNetworkColor = Color.argb(0, Color.red(backgroundColor),
                    Color.green(backgroundColor), Color.blue(backgroundColor));

            int[] gradientColors = new int[]{backgroundColor, noNetworkColor};

            GradientDrawable shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    gradientColors);

            // The reversed stop order makes the bottom shadow fade upward, while the top and
            // no-network shadows fade downward.
            int[] gradientColors2 = new int[]{noNetworkColor, backgroundColor};

            GradientDrawable shadowDrawable2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    gradientColors2);

            if (mShadow != null)
                mShadow.setBackground(shadowDrawable);
            if (mNoNetworkShadow != null)
                mNoNetworkShadow.setBackground(shadowDrawable);
            if (mBottomShadow != null)
                mBottomShadow.setBackground(shadowDrawable2);
        } else {
            if (mShadow != null)
                mShadow.setBackgroundResource(2131230852);
            if (mNoNetworkShadow != null)
                mNoNetworkShadow.setBackgroundResource(2131230852);
            if (mBottomShadow != null) {
                mBottomShadow.setBackgroundResource(2131230954);
            }
        }
    }

    public static void insertTextFromCallback(ChatActivity instance, String text, String imagePath) {
        instance.insertText(text, imagePath);
    }


    static void setAttachmentOpen(ChatActivity instance, boolean open) {
        instance.isAttachmentOpen = open;
    }


    public static boolean isGroupChat() {
        return isGroupChat;
    }


    private void onRetryClicked(View v) {
        chatPresenter.retryPendingMessage();
    }

    private void onDialogDismissClicked(View v) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Grows the tile button the finger is moving toward and resets the rest. Does nothing while
     * the share overlay is gone. Any button that is neither delete nor send is treated as the
     * share tile.
     */
    private void updateTileDirection(final ImageButton sourceButton, float currentX, float currentY, float currentRawX, float currentRawY) {
        if (mTileShareOverlay.getVisibility() == View.GONE)
            return;
        View hoverLayout;
        if (sourceButton.equals(mTileDeleteButton)) {
            hoverLayout = mTileDeleteLayout;
        } else if (sourceButton.equals(mTileSendButton)) {
            hoverLayout = mTileSendLayout;
        } else {
            hoverLayout = mTileShareLayout;
        }
        int[] hoverVisibleRegion = new int[2];
        hoverLayout.getLocationOnScreen(hoverVisibleRegion);
        float x2 = hoverVisibleRegion[0] + (hoverLayout.getWidth() / 2);
        float y2 = mTileShareOverlay.getHeight() - StringUtils.dpToPx(this, 30);
        // The start distance uses raw screen coordinates and the current distance uses view-local
        // ones. Both are measured to the same target point: the horizontal centre of the hovered
        // tile, at 30dp above the bottom of the overlay.
        double originalDistance = Math.sqrt(Math.pow(x2 - currentRawX, 2) + Math.pow(y2 - currentRawY, 2));

        double currentDistance = Math.sqrt(Math.pow(x2 - currentX, 2) + Math.pow(y2 - currentY, 2));

        // diffPercent is the share of the start distance the finger has covered. Start 200px and
        // now 50px gives 0.75. A zero start distance counts as fully arrived.
        double diffPercent;
        if (originalDistance > 0) {
            diffPercent = (originalDistance - currentDistance) / originalDistance;
        } else {
            diffPercent = 1;
        }
        // Moving away gives a negative share. It is clamped to 0 so the button never shrinks below
        // its 40dp base. Since currentDistance is never negative, the share never exceeds 1.
        if (diffPercent < 0) {
            diffPercent = 0;
        }
        ViewGroup.LayoutParams params;
        params = sourceButton.getLayoutParams();
        // The size runs from 40dp at share 0 up to the full screen size at share 1. With a 1080px
        // screen, 40dp = 120px and share 0.5, the button becomes 120 + 0.5 * 960 = 600px square.
        final int maxSize = (int) StringUtils.getScreenSize(this) - (int) StringUtils.dpToPx(this, 40);
        params.height = params.width = (int) (StringUtils.dpToPx(this, 40) + diffPercent * maxSize);
        sourceButton.setLayoutParams(params);
        // Only the tile being approached stays enlarged. The other two go back to their base size
        // on every move.
        if (sourceButton.equals(mTileDeleteButton)) {
            Logger.logDebug("ChatActivity", "Direction: Towards delete button");
            resetButtonSize(mTileSendButton);
            resetButtonSize(mTileShareButton);
        } else if (sourceButton.equals(mTileSendButton)) {
            Logger
                    .logDebug("ChatActivity", "Direction: Towards send button\n" + "Initial: " + originalDistance + "\n" +
                            "Final: " + currentDistance);
            resetButtonSize(mTileDeleteButton);
            resetButtonSize(mTileShareButton);
        } else if (sourceButton.equals(mTileShareButton)) {
            Logger.logDebug("ChatActivity", "Direction: Towards share button " + "Initial: " + originalDistance + "\n" +
                    "Final: " + currentDistance);
            resetButtonSize(mTileSendButton);
            resetButtonSize(mTileDeleteButton);
        }
    }


    static void setEmojiTab(ChatActivity instance, OnPanelSelectListener.PanelType type) {
        instance.composerMode = type;
    }


    private boolean isContactsVisible() {
        // True when search is available or the contacts list is on screen. A null list counts as
        // not visible.
        return isSearchAvailable()
                || (mContactsList != null && mContactsList.getVisibility() == View.VISIBLE);
    }


    private void onClearClicked(View v) {
        chatPresenter.showLoading();
    }

    private void showTypingIndicator(MessageModel message) {
        if (message != null) {
            // The handler is created on the first message only, so the indicator row is added
            // once. Later calls just re-arm the timer.
            if (handler == null) {
                getAdapterForType(0).w0("typing_indicator.gif");
                getAdapterForType(0).q0(message, false, false);
                handler = new Handler(Looper.getMainLooper());
            }
            // The pending task is removed before re-posting, so at most one is queued and it fires
            // 5s after the latest message.
            handler.removeCallbacks(hideKeyboardTask);
            handler.postDelayed(hideKeyboardTask, 5000);
            // Auto-scroll happens only while the first tab is showing. A null message does
            // nothing.
            if (currentTab == 0) {
                scrollListToBottom(mMessagesList);
            }
        }
    }


    static void setContactSuggestions(ChatActivity instance, GiphyGridView view) {
        instance.contactSuggestions = view;
    }


    private boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    private void onSearchFocusChanged(View v, boolean hasFocus) {
        // On focus loss the search tab collapses. The emoji panel reopens only if it is pending,
        // not already opening, and currently at height 0.
        if (!hasFocus) {
            emojiClosing = false;
            animateSearchTab(mSearchTab, 0, false);
            if (emojiPending && !emojiOpening &&
                    mEmojiLyt.getLayoutParams().height == 0) {
                animateSearchTab(mEmojiLyt, getResources().getDimensionPixelSize(2131166099), false);
            }
        }
    }


    private void updateMessageAt(int position, final MessageModel message, int updatesCount) {
        if (chatPresenter == null)
            return;
        // Any non-zero updatesCount is passed as true.
        chatPresenter.insertMessage(position, message, updatesCount != 0);
    }

    public static void deleteMessageCallback(ChatActivity owner, MessageModel message) {
        owner.deleteMessage(message);
    }


    public static void onMessageDeletedCallback(ChatActivity instance, MessageModel attachment) {
        instance.onMessageDeleted(attachment);
    }


    static void setTileAdapter(ChatActivity instance, StickerAdapter adapter) {
        instance.messageAdapter2 = adapter;
    }

    private boolean isSearchAvailable() {
        // Needs the signature visible and either batching or a selected group.
        return signatureVisible && (batchingMessages || isSelectedGroup);
    }

    private void onSearchToggled(View v, boolean checked) {
        // Recorded before the null check so the toggle state is kept even without a presenter.
        locationPending = checked;

        if (chatPresenter == null) {
            return;
        }

        if (checked) {
            chatPresenter.setLoadingState(false);
            clearSearchState();
        } else {
            final String searchTerm = mContactCompleteView.getSearchTerm();
            // Turning the toggle off with a non-blank term dials the trimmed term.
            if (searchTerm != null && !searchTerm.trim().isEmpty()) {
                chatPresenter.dialPhone(searchTerm.trim());
            }
        }

        // The message list comes back only when the toggle is off and contacts are already chosen.
        // Every other case shows the contact list and filters it by the current term.
        if (!checked && mContactCompleteView.getObjects().size() != 0) {
            setSearchActive(false);
            chatPresenter.applyChatPreference();
            mMessagesList.setVisibility(View.VISIBLE);
            setContactsVisible(false);
            mBlurView.Y();
            mTopBlurView.Y();
        } else {
            resetSearchResults();
            hideStickyHeaders();
            mMessagesList.setVisibility(View.GONE);
            setContactsVisible(true);
            final String defaultSignatureHint = getString(2131888529);
            chatPresenter.filterContactsAsync(mContactCompleteView.getSearchTerm(), defaultSignatureHint);
            mBlurView.L();
            mTopBlurView.L();
        }
    }


    private void refreshMessagesList(MessagesList x) {
        if (chatPresenter != null) {
            super.scrollListToBottom(x);
        }
    }


    static void setShadowAlpha(ChatActivity instance, float status) {
        instance.blurRadius = status;
    }

    private void insertText(String text, String extra) {
        mInput.G(text, extra, null);
    }


    private void deleteMessage(MessageModel message) {
        chatPresenter.shareTileNotify(message);
    }


    private void showKeyboard() {
        mContactCompleteView.setFocusable(true);
        mContactCompleteView.setFocusableInTouchMode(true);
        mContactCompleteView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mContactCompleteView, InputMethodManager.SHOW_IMPLICIT);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resetKeyboardOffset();
        }
        updateBottomShadow(null);
    }


    static void setSortMode(ChatActivity instance, int sortMode) {
        instance.sortMode = sortMode;
    }


    /**
     * Always returns two slots. The second is non-null only when "+" plus the term normalises to a
     * different non-empty number. In that case both entries also get a country code.
     */
    private ContactModel[] buildContactModels(final String searchTerm) {
        final ContactModel contactModel = new ContactModel();
        final String phoneWithCode = StringUtils.normalizePhoneNumber(getApplicationContext(), searchTerm);
        contactModel.setDisplayName(getString(2131888529));
        contactModel.setUnsaved(true);
        ContactModel secondaryContact = null;

        if (phoneWithCode != null && !phoneWithCode.isEmpty()) {
            if (!phoneWithCode.equals(searchTerm) && !phoneWithCode.equals("+" + phoneWithCode)) {
                final String searchTermWithPrefix = "+" + searchTerm;
                final String otherPhone = StringUtils.normalizePhoneNumber(getApplicationContext(), searchTermWithPrefix);
                if (otherPhone != null && !otherPhone.isEmpty() && !otherPhone.equals(phoneWithCode)) {
                    secondaryContact = contactModel.copy();
                    secondaryContact.setPhoneNumber(otherPhone);
                    contactModel.setCountryCode(StringUtils.getCountryCode(phoneWithCode));
                    secondaryContact.setCountryCode(StringUtils.getCountryCode(otherPhone));
                }
            }
            contactModel.setPhoneNumber(phoneWithCode);
        } else {
            contactModel.setPhoneNumber(searchTerm);
        }
        return new ContactModel[]{contactModel, secondaryContact};
    }


    private void onMessageDeleted(MessageModel message) {
        chatPresenter.shareTileNotify(message);
    }


    private void onContactActionClicked(ContactModel model, View v) {
        addContact(model);
        dismissPopup();
    }


    static void setFilterMode(ChatActivity instance, int filterMode) {
        instance.filterMode = filterMode;
    }


    private void onContactsResult(final ContactModel[] contacts, Throwable e) {
        if (chatPresenter == null) return;
        // Only a two-slot array is handled. One number updates the tag directly, and two numbers
        // open a picker. Any other shape does nothing, and the error argument is not read.
        if (contacts != null && contacts.length == 2) {
            if (contacts[0] != null && contacts[1] == null) {
                chatPresenter.updateTag(mContactCompleteView.getObjects(), contacts[0]);
            } else if (contacts[0] != null && contacts[1] != null) {
                showContactPicker(contacts);
            }
        }
    }


    private void onFastAnswerButtonClicked(View v) {
        fastAnswerClicked(v);
    }


    private void onPopupClosed(View v) {
        dismissPopup();
    }


    static void setSelectedContacts(ChatActivity instance, ArrayList selectedContacts) {
        instance.selectedContacts = selectedContacts;
    }

    /**
     * Same result shape as buildContactModels. When normalisation yields nothing, the phone number
     * stays as it was on the copy.
     */
    private ContactModel[] buildContactModelsFor(final ContactModel contact) {
        final ContactModel contactModel = contact.copy();
        final String phoneWithCode = StringUtils.normalizePhoneNumber(getApplicationContext(), contactModel.getPhoneNumber());
        ContactModel secondaryContact = null;

        if (phoneWithCode != null && !phoneWithCode.isEmpty()) {
            // A second candidate is tried only if normalisation changed the number beyond adding a
            // leading "+".
            if (!phoneWithCode.equals(contactModel.getPhoneNumber()) &&
                    !phoneWithCode.equals("+" + contactModel.getPhoneNumber())) {
                final String searchTermWithPrefix = "+" + contactModel.getPhoneNumber();
                final String otherPhone = StringUtils.normalizePhoneNumber(getApplicationContext(), searchTermWithPrefix);
                if (otherPhone != null && !otherPhone.isEmpty() && !otherPhone.equals(phoneWithCode)) {
                    secondaryContact = contact.copy();
                    secondaryContact.setPhoneNumber(otherPhone);
                    contactModel.setCountryCode(StringUtils.getCountryCode(phoneWithCode));
                    secondaryContact.setCountryCode(StringUtils.getCountryCode(otherPhone));
                }
            }
            contactModel.setPhoneNumber(phoneWithCode);
        }
        return new ContactModel[]{contactModel, secondaryContact};
    }

    private void onSenderNumberClicked(MessageModel message) {
        chatPresenter.openContactByPhone(message.getSenderNumber());
    }

    private void showContactPopup(final ContactModel model, final Rect rect) {
        // Any earlier popup is closed first so only one is shown at a time.
        dismissPopup();
        final LayoutInflater inflater = getLayoutInflater();
        final View popupView = inflater.inflate(2131558478, null);
        final FastContactsAdapter.ViewHolder holder = new FastContactsAdapter.ViewHolder(popupView, imageRequestManager);
        chatPresenter.bindContactRow(holder, -1, model, true);
        holder.mActionButton.setOnClickListener(c -> onContactActionClicked(model, c));
        popupView.setOnClickListener(c -> onPopupClosed(c));
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // A non-null background, even an empty one, is what lets outside touches dismiss the popup
        // on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Measured unconstrained so its height is known before choosing a position.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int hitHeight = rect.bottom - rect.top;
        final int contactsBottom = mContactCompleteView.getTop() + mContactCompleteView.getMeasuredHeight();
        // If the row starts above contactsBottom - hitHeight, the popup's bottom lines up with the
        // row's bottom. Otherwise it opens 16dp below the contacts view. With contactsBottom 800
        // and a 100px row, a row top of 600 gives the first case.
        if (rect.top < contactsBottom - hitHeight) {
            popupWindow.showAtLocation(mContactCompleteView, Gravity.NO_GRAVITY,
                    rect.left, rect.bottom - popupView.getMeasuredHeight());

        } else {
            final int pad = (int) StringUtils.dpToPx(this, 16);
            popupWindow.showAtLocation(mContactCompleteView, Gravity.NO_GRAVITY,
                    rect.left, contactsBottom + pad);
        }
    }


}
