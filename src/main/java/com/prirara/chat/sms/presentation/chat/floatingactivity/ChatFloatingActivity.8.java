package com.prirara.chat.sms.presentation.chat.floatingactivity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import butterknife.BindView;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.LocationModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.presentation.chat.adapter.CustomMessageListAdapter;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity;
import com.prirara.chat.sms.presentation.chat.view.ChatImageView;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import java.util.ArrayList;

import app.utils.ColorUtils;
import app.utils.Logger;
import app.utils.RetryLogManager;
import app.utils.SimInfo;
import overlay.OverlayController;
import app.text.spans.PopupController;
import app.chat.thread.ChatScreenView;
import app.chat.thread.ConversationType;
import app.chat.thread.DismissListener;
import app.chat.thread.VoidCallback;
import verification.UpdateManager;
import app.core.BadgeManager;
import app.core.StringUtils;

@SuppressLint("NonConstantResourceId")
public class ChatFloatingActivity extends BaseComposerActivity implements ChatScreenView {

    private static final String TAG = "ChatFloatingActivity";
    private boolean hasSubFragment;
    private boolean homePressed;
    private View mFloatingView;
    private ArrayList mPendingMessages;
    private ProgressDialog progressDialog2;
    private androidx.appcompat.app.a_2 alertDialog;
    private boolean isNewIntent;
    private OverlayController overlayController;
    private PopupController attachPopup;

    @BindView(R.id.notifier_enable_button)
    Button mTurnOnButton;

    @BindView(R.id.notifier_layout)
    LinearLayout mNotifierLayout;

    @BindView(R.id.no_reply_text)
    TextView mNoReplyText;
    @BindView(R.id.chat_background)
    ImageView mBackgroundImage;
    @BindView(R.id.chatLayout)
    RelativeLayout mChatLayout;
    @BindView(R.id.content_view)
    RelativeLayout mContentView;
    @BindView(R.id.spinning_loader)
    RelativeLayout mSpinningLoader;
    @BindView(R.id.not_now_button)
    Button mNotNowButton;
    private ArrayList hiddenViews = new ArrayList<>();
    private ArrayList cachedItems;
    Runnable deferredLayout;
    private Runnable pendingTask;
    private MessageInput.r_2 inputListener;

    private boolean isSearchActive;

    @BindView(R.id.tile_send_btn)
    ImageButton mTileSendButton;
    @BindView(R.id.tile_button_layout)
    LinearLayout mTileButtonsLayout;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without a presenter no menu is inflated, because every item below depends on its thread
        // state.
        if(chatPresenter == null) return super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_chat_overlay, menu);
        MenuItem dropMenu = menu.findItem(R.id.magicappbar_iconview);
        View actionView = dropMenu.getActionView();
        if(actionView != null) {
            final ChatImageView avatarView = actionView.findViewById(R.id.thread_item_icon_pic);
            avatarView.setMarginValueInDp(2.8f);
            View cardView = avatarView.findViewById(R.id.cardview);
            TextView subtitleTextView = avatarView.findViewById(R.id.multiline_subtitle);
            subtitleTextView.setTextSize(6);

            if (cardView instanceof CardView) {
                ((CardView) cardView).setRadius(StringUtils.dpToPx(this, 14));
            }

            if(!chatPresenter.hasContactSaved()) {
                avatarView.setPlaceholderIcon(R.drawable.ic_person_vector);
                FrameLayout mStrokeLayout = avatarView.findViewById(R.id.stroke_layout);
                if(mStrokeLayout != null) mStrokeLayout.setBackgroundColor(0);
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                           chatPresenter.checkContactFlags(avatarView);
                    }
                });
            } else {
                chatPresenter.updateAvatar(avatarView);
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatPresenter.checkContactFlags(avatarView);
                    }
                });
            }
        } else {
            int res = R.drawable.ic_person_vector_filled;
            if(!chatPresenter.hasContactSaved()) {
                res = R.drawable.ic_person_vector;
            }
            Drawable myIcon = ContextCompat.getDrawable(this, res);
            int startDate = getStartDate();
            // White tint is applied only when getStartDate() is non-zero and ColorUtils.isDark
            // reports it as not dark. A value of zero leaves the icons untinted.
            if(startDate != 0 && !ColorUtils.isDark(startDate)) {
                DrawableCompat.setTint(myIcon, Color.WHITE);
            }
            dropMenu.setIcon(myIcon);
        }
        MenuItem startGroupMenu = menu.findItem(R.id.magicappbar_iconview);
        MenuItem phoneMenu = menu.findItem(R.id.magicappbar_phone);
        MenuItem closeMenu = menu.findItem(R.id.magicappbar_close);

        int startDate = getStartDate();
        if(startDate != 0 && !ColorUtils.isDark(startDate)) {
            Drawable myIcon = phoneMenu.getIcon();
            if (myIcon != null) {
                // mutate() gives this icon its own drawable state, so the tint does not spread to
                // other users of the same resource drawable.
                myIcon.mutate();
                DrawableCompat.setTint(myIcon, Color.WHITE);
            }
            Drawable myIcon1 = closeMenu.getIcon();
            if (myIcon1 != null) {
                myIcon1.mutate();
                DrawableCompat.setTint(myIcon1, Color.WHITE);
            }
        }

        startGroupMenu.setVisible(true);
        phoneMenu.setVisible(!chatPresenter.isGroupThread());
        // While an attachment is pending or media mode is on, the avatar and phone items are
        // hidden. onTileModeChanged calls invalidateOptionsMenu so this is re-evaluated.
        if(attachmentPending || mediaMode) {
            startGroupMenu.setVisible(false);
            phoneMenu.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        mSendDelayProgressBar.setProgress(0);
        mSendDelayProgressBar.invalidate();
        try {
            imageRequestManager.g(mBackgroundImage);
        } catch (Throwable e) {}
        try {
            // Drops the posted deferredLayout so it cannot run against views that are being torn
            // down.
            mChatLayout.removeCallbacks(deferredLayout);
        } catch (Exception e) {
            StringUtils.logError(TAG, e);
        }
        clearMessagesAdapter();
        try {
            com.bumptech.glide.c_2.d(this).c();
        } catch (Throwable ignored) {
        }
        // The presenter is nulled before the dialogs and popups are dismissed. The delayed
        // runnable in showNotifier checks for null and then does nothing after destruction.
        if (chatPresenter != null) {
            chatPresenter.destroy();
        }
        chatPresenter = null;
        if(alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if(progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
        }

        if(attachPopup != null) {
            attachPopup.dismiss();
        }

        mInput.M();
        hiddenViews.clear();
        mPendingMessages = null;

        dismissPopupWindow();

        BadgeManager.refreshBadges(this);
        super.onDestroy();

        ColorUtils.logDebug(TAG, "onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isNewIntent = true;
        // State is reset before the new thread is read from the intent.
        resetState();
        ThreadModel model = intent.getParcelableExtra("thread");
        if(model == null) {
            finish();
        }
        if (chatPresenter != null) {
            mMessagesList.setVisibility(View.VISIBLE);
            chatPresenter.loadThreadIfNeeded(model, null, false, true);
        }
        // Messages are reloaded only when the presenter reports that the thread is not yet loaded.
        if(chatPresenter != null && !chatPresenter.isLoaded()) {
            chatPresenter.scrollPending(false);
            chatPresenter.loadMessages();
        }

        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.magicappbar_close:
                if(chatPresenter != null && chatPresenter.thread != null) {
                    chatPresenter.syncThread();
                    BadgeManager.refreshBadges(this);
                }
                finish();
                return true;
            case R.id.magicappbar_phone:
                chatPresenter.dialContact();
                break;
            case R.id.magicappbar_iconview:
                chatPresenter.checkContactFlags(null);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ColorUtils.logDebug(TAG, "onPause");
        BadgeManager.refreshBadges(this);

        // The chat view is expanded only when the pause is not caused by finishing, a
        // configuration change, an attachment flow, a sub-screen or Home.
        if (!isFinishing() && !isChangingConfigurations() && !isAttachmentInProgress()&& !checkSubFragment() && !homePressed) {
            expandChatView();
        }
        if (chatPresenter != null) {
            chatPresenter.pauseChat();
        }

        // This sets a static interval shared across the process. The catch also absorbs the call
        // when chatPresenter is already null.
        try {
            UpdateManager.UPDATE_INTERVAL_SECONDS = 300;
            chatPresenter.restartSync();
        } catch (Exception ex) {}

        if (homePressed && chatPresenter != null && chatPresenter.thread != null) {
            // The chat head gets a copy of the thread holding only its latest messages, so the
            // full history in the live thread is left as it was.
            ThreadModel model = chatPresenter.thread.copy();
            model.getMessages().clear();
            model.getMessages().addAll(chatPresenter.thread.getLatestMessages());

            startChatHead(model, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ColorUtils.logDebug(TAG, "onResume");
        // Cleared on every resume so a later pause is treated as Home only if onUserLeaveHint runs
        // again.
        homePressed = false;

        if(mInput != null) {
            mInput.getInputEditText().requestFocus();
        }

        if(locationModel != null) {
            locationModel.checkForUpdate(new LocationModel.LocationChangeListener() {
                @Override
                public void onLocationUpdated(double latitude, double longitude) {

                }

                @Override
                public void removeCallback() {
                    if(locationModel != null) {
                        locationModel.removeUpdates();
                    }
                }

                @Override
                public void onShare(String address, String message) {

                }
            });
        }

        if (chatPresenter != null) {
            chatPresenter.resumeChat();
        }

        if(attachPopup != null) {
            attachPopup.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onUserLeaveHint() {
        // Android calls this before onPause only when the user leaves on purpose, for example with
        // Home. Setting homePressed here lets onPause hand the thread to a chat head instead of
        // expanding the chat view.
        boolean handled = !isFinishing() && !isAttachmentInProgress() && !checkSubFragment();
        homePressed = handled;
        super.onUserLeaveHint();
    }

    @Override
    public void showTutorial(ArrayList list) {
        final int len = list.size();
        final int lastIndex = len - 1;

        if(mToolbar != null) mToolbar.setSubtitle("Tutorial");

        // Walks from the newest message back. With five messages (lastIndex 4) the delays are:
        // index 4 at 0 ms, index 3 at 1000 ms, index 2 at 3000 ms, index 1 at 5800 ms and index 0
        // at 6000 ms, so the oldest arrive last.
        for (int i = list.size() - 1; i >= 0; i--) {
            final MessageModel message = (MessageModel) list.get(i);

            // Only messages not yet marked as shown are scheduled; an empty list schedules nothing
            // but still sets the "Tutorial" subtitle.
            if (!message.isTutorialShown()) {
                int delay = 1500;

                final int d;

                if (i < (len - 2)) {
                    d = lastIndex - i;
                } else {
                    d = 0;
                }

                // The index 1 test runs before the len - 2 test. With two messages, index 1
                // therefore gets 1300 ms (1500 * 1 - 200) and index 0 gets 1000 ms.
                if (i == 1) {
                    scheduleMessageUpdate(message, i, delay * lastIndex - 200);
                } else if (i == (len - 2)) {
                    scheduleMessageUpdate(message, i, 1000);
                } else {
                    scheduleMessageUpdate(message, i, d * delay);
                }
            }
        }
    }

    @Override
    public void scrollListToBottom(MessagesList list) {
        // Coming back from a sub-screen consumes the flag and refocuses the input once, without
        // scrolling.
        if (hasSubFragment) {
            hasSubFragment = false;
            if (!inputFocusDisabled) {
                mInput.getInputEditText().requestFocus();
            }
        } else {
            super.scrollListToBottom(list);
        }
    }

    @Override
    public void setInputText(String text) {
        mInput.H(text);
    }

    @Override
    public void openThread(String search, boolean value) {
        // Marks a sub-screen so the next pause does not expand the chat view.
        hasSubFragment = true;
        navigator.open(ChatFloatingActivity.this, search, value);
    }

    @Override
    public void clearPendingMessages() {
        mPendingMessages.clear();
    }

    @Override
    public void showNotifier(final boolean animate) {
        // The delayed path shows the notifier after 1000 ms and re-checks the presenter, because
        // the activity may have been destroyed by then. The input is hidden and the buttons are
        // wired at once, whichever path is taken.
        if (animate) {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (chatPresenter == null) {
                        return;
                    }

                    mNotifierLayout.setVisibility(View.VISIBLE);
                    if (animate) {
                        Animation fadeIn = AnimationUtils.loadAnimation(ChatFloatingActivity.this, R.anim.fade_in);
                        mNotifierLayout.startAnimation(fadeIn);
                        if (chatPresenter == null) {
                            return;
                        }
                        mMessagesList.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollListToBottom(mMessagesList);
                            }
                        });
                    }
                }
            }, 1000);
        } else {
            mNotifierLayout.setVisibility(View.VISIBLE);
        }
        mNoReplyText.setVisibility(View.GONE);
        mInput.setVisibility(View.GONE);
        mTurnOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatPresenter.onTurnOnClicked();
            }
        });
        mNotNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Not now" swaps the notifier for an underlined link that starts the same turn-on
                // action.
                mNotifierLayout.setVisibility(View.GONE);
                mNoReplyText.setVisibility(View.VISIBLE);
                String html = "<u>" + getString(R.string.dont_reply) + "</u>";
                mNoReplyText.setText(Html.fromHtml(html));
                mNoReplyText.setTextColor(ContextCompat.getColor(ChatFloatingActivity.this, R.color.colorAccent));
                mNoReplyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatPresenter.onTurnOnClicked();
                    }
                });
            }
        });
    }

    @Override
    public void setSenderName(int position, String name) {
        if (mMessagesList != null) {
            mMessagesList.r2(position, name);
        }
    }

    @Override
    public void clearBackground() {
        mBackgroundImage.setBackground(null);
        tintBackground(mMessagesList);
    }

    @Override
    public void handleIncomingMessages(ArrayList messages) {
        if (chatPresenter == null) return;
        // In a mixed group the held-back messages are moved out of the main adapter into the mixed
        // adapter the first time a message arrives. hiddenMessages is then cleared, so this
        // happens at most once per call.
        if (chatPresenter.isGroupThread() && chatPresenter.hasMixedMessages()) {
            for (MessageModel message : (ArrayList<MessageModel>) messages) {
                if (hiddenMessages.size() > 0) {
                    // Remove all of the messages
                    mixedMessageAdapter.clear();

                    // Move the hidden messages out of the main adapter
                    for (MessageModel hiddenMessage : (ArrayList<MessageModel>) hiddenMessages) {
                        messageAdapter.deleteMessage(hiddenMessage.getId());
                    }
                    mixedMessageAdapter.addMessages(hiddenMessages, false, true);
                    // clear the hidden messages
                    hiddenMessages.clear();
                    if (chatPresenter != null) {
                        chatPresenter.onHiddenMessagesRestored();
                    }
                }

                if (message.isSentAsGroup()) {
                    ArrayList group = new ArrayList();
                    group.add(message);
                    messageAdapter.addMessages(group, false, true);
                    chatPresenter.restoreView();

                } else {
                    ArrayList mixed = new ArrayList();
                    mixed.add(message);
                    mixedMessageAdapter.addMessages(mixed, false, true);
                    chatPresenter.restoreView();
                }
            }
        } else if (chatPresenter.isGroupThread()) {
            ArrayList actual = new ArrayList();
            ArrayList queued = new ArrayList();
            // Non-group messages go into hiddenMessages when they are not already there, or
            // whenever more than three are held. Group messages are collected separately.
            for (MessageModel message : (ArrayList<MessageModel>) messages) {
                if (!message.isSentAsGroup()) {
                    if (hiddenMessages.size() > 3 || !hiddenMessages.contains(message)) {
                        hiddenMessages.add(message);
                        queued.add(message);
                    }
                } else {
                    actual.add(message);
                }
            }
            // WhatsApp groups show only the group messages. Other groups show only the newly
            // queued non-group ones.
            if (chatPresenter.isWhatsAppGroup()) {
                messageAdapter.addMessages(actual, false, true);
            } else {
                messageAdapter.addMessages(queued, false, true);
            }
        } else {
            messageAdapter.addMessages(messages, false, true);
        }
        onChatHidden();
        mMessagesList.setStackFromEnd(false);
    }

    @Override
    public void prependMessage(MessageModel model) {

    }

    @Override
    public void showKeyboardHint() {
        SimInfo[] phoneNumbers = RetryLogManager.getInstance().getSimInfos();
        // More than one SIM opens the chooser. Otherwise the input mode is cleared and any earlier
        // popup is dismissed.
        if(phoneNumbers != null && phoneNumbers.length > 1) {
            showChooser("1");
        } else {
            clearInputMode();
            if(attachPopup != null) attachPopup.dismiss();
        }

        // A new PopupController replaces attachPopup on every call.
        attachPopup = new PopupController(mContentView, new DismissListener() {
            @Override
            public void onResult(SimInfo result) {
                if(result != null) {
                    // The chosen SIM becomes the default subscription and is also pushed to the
                    // presenter, so the next send uses it.
                    StringUtils.setDefaultSubscription(getApplicationContext(), result.getSubscriptionId());

                    if(chatPresenter != null) {
                        chatPresenter.setSubscriptionId(result.getSubscriptionId());
                        chatPresenter.onSubscriptionChanged();
                    }
                }
            }

            @Override
            public void onDismiss() {
                mInput.v0();
                mInput.getInputEditText().requestFocus();
            }
        });
        if(messageAdapter != null) {
            messageAdapter.refreshItems();
        }
    }

    @Override
    public void onLayoutRestored() {
        chatPresenter.setCollapsed(false);
        // Restores the content view to full height after it has been collapsed.
        mContentView.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mContentView.requestLayout();
    }

    @Override
    public void onMessageAction(MessageModel model) {
        super.onMessageAction(model);
    }

    @Override
    public void hideFastAnswers() {
        if(chatPresenter == null) return;
        if(getMessagesView() != null) {
            try {
                getMessagesView().T0();
            } catch (Exception e) {
                Logger.logDebug(TAG, "Could not hide fast answers");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void runAfterLayout(final VoidCallback callback) {
        // Posting to the list delays the callback until work already queued on it, such as a
        // pending layout, has run.
        mMessagesList.post(() -> closeSilently(callback));
    }

    @Override
    public void onContactSelected(ContactModel contact) {}

    @Override
    public void onTileModeChanged(boolean enabled) {
        boolean isLocationEnabled = enabled;

        attachmentPending = isLocationEnabled;

        // While search is active, the input's visibility is left as it is.
        if(!isSearchActive) {
            mInput.setVisibility(isLocationEnabled ? View.GONE : View.VISIBLE);
        }

        // With the input hidden, only one tile button remains, so the weight sum drops to 1. With
        // the send button shown there are two.
        if(mInput.getVisibility() == View.GONE) {
            mTileButtonsLayout.setWeightSum(1);
            mTileSendButton.setVisibility(View.GONE);
        } else {
            mTileButtonsLayout.setWeightSum(2);
            mTileSendButton.setVisibility(View.VISIBLE);
        }

        // The no-reply text shows only while an attachment is pending and media mode is off.
        mNoReplyText.setVisibility(!attachmentPending || mediaMode ? View.GONE : View.VISIBLE);
        mNotifierLayout.setVisibility(View.GONE);

        if (attachmentPending) {
            showTiles();
        }

        if(attachmentPending || mediaMode) {
            hideFastAnswers();
        }

        invalidateOptionsMenu();
    }

    @Override
    public void showLoader() {
        mSpinningLoader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgress(int percent) {

    }

    @Override
    public void onChatPaused() {
        super.onChatPaused();
        // Same flag as in openThread: the pause that follows is treated as a sub-screen.
        hasSubFragment = true;
    }

    @Override
    public void adjustForTiles() {
        int layoutHeight = getResources().getDimensionPixelSize(R.dimen.input_layout_height);
        RelativeLayout.LayoutParams chatLayoutParams = (RelativeLayout.LayoutParams) mChatLayout.getLayoutParams();
        // The bottom margin is 10 dp in landscape and 20 dp in portrait.
        int margin = (int) StringUtils.dpToPx(this, isLandscape() ? 10 : 20);
        chatLayoutParams.bottomMargin = margin;
        chatLayoutParams.addRule(RelativeLayout.ABOVE, R.id.main_input_layout);
        mChatLayout.requestLayout();
        animateHeight(mSearchTab, layoutHeight, false);
    }

    @Override
    public void onConversationType(ConversationType type) {
        if(chatPresenter != null && chatPresenter.thread != null) {
            if(mFloatingView != null && mFloatingView.getParent() != null) {
                ((ViewGroup)mFloatingView.getParent()).removeView(mFloatingView);
            }

            // For threads with more than one contact the title is cleared and the thread title
            // goes into the toolbar subtitle instead.
            if(chatPresenter.thread.getContacts() != null && chatPresenter.thread.getContacts().size() > 1) {
                setTitle("");
                setSubtitle("");
                mToolbar.setSubtitle(chatPresenter.thread.getTitle());
            } else {
                setTitle(chatPresenter.thread.getTitle());
                setSubtitle(chatPresenter.thread.getTitle());
                mToolbar.setSubtitle(chatPresenter.thread.getSubtitle());
            }

            mMessagesList.setVisibility(View.VISIBLE);

            // The list is refreshed only when it is already showing the main adapter, not the
            // mixed one.
            if(messageAdapter.equals(mMessagesList.getAdapter())) {
                mMessagesList.g2(messageAdapter, true, false);
            }
        }
    }

    @Override
    public void onScrollStateChanged(int position, boolean isUserScrolling) {

    }

    @Override
    public void onListUpdated(ArrayList list) {}

    @Override
    public void resolveMimeType(String path) {
        // A null path is ignored. The MIME type is resolved asynchronously and delivered through
        // onMimeTypeResolved.
        if(path == null) return;
        StringUtils.getMimeTypeAsync(getApplicationContext(), path)
        .i(ui.a_2.a()).e(Eh.a_2.a())
        .f(result -> onMimeTypeResolved(this, path, (String) result));
    }

    @Override
    public void onSessionInfo(String keys, String ciphers, String status, String localFingerprint, String remoteFingerprint, int trust) {

    }

    @Override
    protected void applyStatusBarStyle(final boolean isDarkText) {
        // isDarkText is not used here; the status bar is always made transparent.
        final Window window = getWindow();

        window.setStatusBarColor(Color.TRANSPARENT);
    }

    enum ActionType {NONE, DELETE, SHARE, SEND}
}
