package com.prirara.chat.sms.presentation.chat.floatingactivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import app.chat.thread.ChatScreenView;
import com.google.android.material.appbar.AppBarLayout;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.LocationModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.TopContact;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity;
import com.prirara.chat.sms.presentation.chat.view.ChatFragment;
import com.prirara.chat.sms.view.OverScrollBounceBehavior;
import com.stfalcon.chatkit.messages.MessagesList;
import com.vanniktech.emoji.G_2;
import com.vanniktech.emoji.H_2;
import composer.ComposerPresenter;
import disposables.StreamSubscription;
import docs.DocItem;
import helpers.AppUtils;
import imaging.ImageRequestOptions;
import ui.listeners.OnVisibilityListener;
import media.MediaActionHandler;
import app.swipe.MediaViewerFragment;
import app.ads.Presenter;
import app.chat.adapter.ChatPagerAdapter;
import reactive.StreamObserver;
import services.AppServices;
import tint.HeaderStyler;
import app.core.StyledDialog;
import app.core.Utils;
import java.util.ArrayList;
import java.util.Date;

/**
 * This is a floating chat screen built on the composer activity. Several view callbacks have empty
 * bodies, so those events have no effect here.
 */
@SuppressLint("NonConstantResourceId")
public class ChatFloatingActivity extends BaseComposerActivity implements ChatScreenView {



    private Parcelable listLayoutState;


    @BindView
    RelativeLayout mChatLayout;
    @BindView
    AppBarLayout mAppBar;
    @BindView
    TextView mFastAnswer1;
    @BindView
    TextView mFastAnswer2;
    @BindView
    TextView mFastAnswer3;
    @BindView
    ImageView mBackgroundImage;
    @BindView
    RelativeLayout mContentView;
    @BindView
    RelativeLayout mStickyHeader;
    @BindView
    TextView mStickyHeaderDateValue;
    @BindView
    CardView mStickyHeaderFrameLayout;
    @BindView
    RelativeLayout mStickyHeaderSecond;
    @BindView
    TextView mStickyHeaderSecondDateValue;
    @BindView
    CardView mStickyHeaderSecondFrameLayout;

    private boolean hasSubFragment;

    private boolean isDragging;

    private boolean isNewIntent;
    private boolean closeOnResume;


    private Handler handler;
    private Runnable dismissTask;
    private ProgressDialog progressDialog2;
    private AlertDialog alertDialog;
    private ChatPagerAdapter fragmentAdapter;
    private ArrayList pendingMessages2;

    private int fixedChatHeight;


    boolean mSearchActive = false;

    private int mVisibleCount;

    private G_2 emojiListener = new G_2() {
        @Override
        public void a(String event, H_2 eventType) {
            // Emoji events are dropped while there is no presenter.
            if (chatPresenter == null) return;
            chatPresenter.onEmojiEvent(event, eventType);
        }
    };
    private ComposerPresenter composerPresenter;
    private OnVisibilityListener inputHelper;
    private int bubbleStyle;
    private volatile boolean isConfigChanging;
    private boolean isFinishRequested;


    @Override
    public void focusComposer() {

    }


    @Override
    public void setupInputLayout() {
        ((RelativeLayout.LayoutParams) mEmojiLyt.getLayoutParams()).height = 0;
        mEmojiLyt.requestLayout();

        // The SMS segment setting is passed to the input as its limit, along with the accent
        // color.
        int loadLimit = AppServices.getInstance().getSmsSegments();
        int accentColor = AppServices.getInstance().getAccentColor();
        refreshInputLayout();

        mInput.o0(mContentView, getSecondaryColor(), mSoftKeyboardListener, mEmojiPopupListener, inputHelper, mSearchTabListener, mImageLoader, emojiListener, mGifListener, loadLimit, accentColor);

        refreshInputLayout();
        applyInputSettings();

        if (autoScroll)
            onInputChanged();

    }


    @Override
    public void showRetry() {

    }

    @Override
    public boolean isContactSelectable(ContactModel contact) {
        return false;
    }

    @Override
    public void showToastMessage(int messageRes) {
        Utils.showToast(this, messageRes);
    }

    @Override
    public void setMessageFilter(String query) {
        mMessagesList.d2(query);
    }

    @Override
    public void hideRetry() {

    }

    @Override
    public void requestStoragePermission(MediaActionHandler.ActionCallback callback) {

        // On Android 10 (Q) and later, no storage permission is requested and the callback is
        // granted at once. On older versions the result arrives asynchronously. An error calls
        // neither onGranted nor onDenied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            callback.onGranted();
        } else {
            rxPermissions.request(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new StreamObserver() {
                        public void onResult(Boolean granted) {
                            if (granted) {
                                callback.onGranted();
                            } else {
                                callback.onDenied();
                            }
                        }


                        @Override
                        public void onSubscribe(StreamSubscription subscription) {
                        }

                        @Override
                        public void onNext(Object value) {
                            // Each emitted value is cast to Boolean, so the stream must emit only
                            // Boolean values.
                            onResult((Boolean) value);
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable thrown) {
                        }
                    });

        }
    }

    @Override
    public void loadBackgroundImage(String uri) {
        if (imageRequestManager != null) {
            Utils.loadBackground(this, imageRequestManager, uri);
        }
    }


    @Override
    public void applyMessageColors(int textColor, int backgroundColor) {
        // A value of 0 means "not set" and falls back to white text on black. Because of this,
        // fully transparent black can never be passed through.
        if (textColor == 0) textColor = ContextCompat.getColor(this, R.color.white);
        if (backgroundColor == 0) backgroundColor = ContextCompat.getColor(this, R.color.black);
        if (mMessagesList != null)
            mMessagesList.l2(getThemeColor(), textColor, backgroundColor);
    }


    @Override
    public void onContactSelected(ContactModel contact) {

    }


    @Override
    public void onScrollIdle(boolean idle) {
        if (!idle) {
            // Leaving idle hides the notifier at once. The delayed check is posted only on the
            // idle edge.
            hideNotifier(false);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The check runs 2000 ms after the list reports idle. If the last recorded
                    // scroll is more than 50 ms old, the thread is reloaded and the notifier
                    // marked shown. Otherwise only a refresh is requested. For example, a scroll
                    // stamped at 1980 ms gives 20 ms, which is not above 50, so it takes the
                    // refresh path.
                    if (System.currentTimeMillis() - OverScrollBounceBehavior.lastScrollTimeMillis > 50) {
                        if (chatPresenter != null) {
                            chatPresenter.reloadThread();
                            // The notifier is marked shown only when a presenter exists and a
                            // reload happened.
                            ChatFloatingActivity.setNotifierShown(ChatFloatingActivity.this, true);
                        }
                    } else {
                        if (chatPresenter != null)
                            chatPresenter.requestRefresh();
                    }
                }
            }, 2000);
        }
    }


    @Override
    protected void onThemeColorChanged(int variant) {
        super.onThemeColorChanged(variant);
        if (mInput != null) mInput.setThemeColor(variant);
    }

    @Override
    protected void scheduleTextUpdate(Editable editable, boolean phoneConnected, boolean canSend) {
        super.scheduleTextUpdate(editable, phoneConnected, canSend);
    }


    @Override
    public void setInputText(String text) {
        // A null text leaves the input unchanged.
        if (text != null) {
            mInput.getInputEditText().setText(text);
        }
    }

    @Override
    public String getComposerText() {
        // When a thread is loaded, its snippet text is returned instead of the input field's text.
        if (chatPresenter != null && chatPresenter.getCurrentThread() != null) {
            return chatPresenter.getCurrentThread().getSnippetMessageText(this, true);
        }
        return mInput.getInputEditText().getText().toString();

    }


    @Override
    public void refreshColors() {
        int blackColor = ContextCompat.getColor(this, R.color.black_secondary);
        if (mMessagesList != null) {
            mMessagesList.q2(blackColor);
        }
        if (mInput != null) {
            mInput.setThemeColor(getThemeColor());
        }
        applyBubbleColor(mFastAnswer1, getSecondaryColor());
        applyBubbleColor(mFastAnswer2, getSecondaryColor());
        applyBubbleColor(mFastAnswer3, getSecondaryColor());
        tintBackground(mAppBar);
        tintBackground(mChatLayout);
        tintBackground(mMessagesList);
        if (mInput != null)
            mInput.setInputColors(getSecondaryColor());
        if (mMessagesList != null)
            mMessagesList.q2(getSecondaryColor());

        setShadowColor(getThemeColor());


    }


    @Override
    public void setThreadId(long threadId) {
        this.mThreadId = threadId;
        MessagesDataSource.sCurrentThreadId = threadId;
        // Inbox type 2 marks a draft thread. With no presenter the type counts as 0, so the thread
        // is not a draft. The thread id is also published to a static field shared across the
        // process.
        isDraftThread = (chatPresenter != null ? chatPresenter.getInboxType() : 0) == 2;
    }

    @Override
    public void onSearchToggled(boolean active) {
    }


    @Override
    public LocationModel getLocation() {
        return currentLocation;
    }

    @Override
    public void setChatBackground(String url) {
        // Only the seven-character "#RRGGBB" form is treated as a color. Any other string,
        // including "#AARRGGBB", is loaded as an image. A parse failure is ignored and leaves the
        // previous background in place.
        if (url.startsWith("#") && url.length() == 7) {
            try {
                int color = Color.parseColor(url);
                mBackgroundImage.setBackgroundColor(color);
                Drawable background = mMessagesList.getBackground();

                if (background instanceof GradientDrawable) {
                    GradientDrawable shapeDrawable = (GradientDrawable) background;
                    // mutate() stops the color change from reaching other views that share this
                    // drawable's constant state.
                    shapeDrawable.mutate();
                    shapeDrawable.setColor(color);
                }
            } catch (Exception ignored) {

            }

        } else {

            // The image is requested at the full screen size in pixels, for example 1080 x 2400.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            imageRequestManager.load(url)
                    .apply(new ImageRequestOptions()
                            .override(width, height))
                    .into(mBackgroundImage);


            Drawable background = mMessagesList.getBackground();

            if (background instanceof GradientDrawable) {
                GradientDrawable shapeDrawable = (GradientDrawable) background;
                shapeDrawable.mutate();
                // The list background is made transparent so the image behind it shows through.
                shapeDrawable.setColor(Color.TRANSPARENT);
            }
        }
    }


    @Override
    public void openFile(String path) {
        // hasSubFragment records that another screen was opened from this chat.
        hasSubFragment = true;
        Navigator.openFile(this, path);
    }

    @Override
    public boolean isContactBlocked(ContactModel contact) {
        return false;
    }


    @Override
    public void clearComposer() {
    }


    @Override
    public Presenter getPresenter() {
        return chatPresenter;
    }


    @Override
    protected void onSendFinished() {
        if (chatPresenter != null) {
            chatPresenter.updateView();
        }
    }

    @Override
    public MessagesList getMessagesList(int override) {
        return mMessagesList;
    }


    @Override
    public void showProgress(boolean progress) {
        // true selects the search text and false the fast-answer text, but a progress dialog is
        // shown in both cases. Any open alert or progress dialog is dismissed first, so only one
        // is on screen.
        int message = progress ? R.string.search_progress : R.string.loading_fast_answers;

        if ((alertDialog != null) && alertDialog.isShowing())
            alertDialog.dismiss();
        if ((progressDialog2 != null) && progressDialog2.isShowing())
            progressDialog2.dismiss();

        progressDialog2 = ProgressDialog.show(this, "", getString(message));
    }

    @Override
    protected void onComposerReady() {
        super.onComposerReady();
    }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();
        // A fixedChatHeight of 0 means no fixed height, so the height is derived. At density 2.0
        // with a 112 px app bar: 220 + 112 = 332 px, before clamping.
        if (isCompactMode() && fixedChatHeight == 0) {
            if (mChatLayout != null) {
                ((RelativeLayout.LayoutParams) mChatLayout.getLayoutParams()).height =
                        clampChatHeight((int) Utils.dpToPx(this, 110.0F) + mAppBar.getHeight());
                mChatLayout.requestLayout();
            }
        }
    }

    @Override
    public void updateStackFromEnd(boolean scrollToEnd) {
        // With no children yet, canScrollVertically cannot be trusted, so only the posted recheck
        // decides. A list that cannot scroll either way stacks from the end, which anchors short
        // conversations at the bottom.
        if (mMessagesList.getChildAt(0) != null) {
            boolean canScroll = mMessagesList.canScrollVertically(1) || mMessagesList.canScrollVertically(-1);
            mMessagesList.setStackFromEnd(!canScroll);
        }
        // Runs again after the next layout pass, when the child views reflect the new content.
        mMessagesList.post(new Runnable() {
            @Override
            public void run() {
                if (chatPresenter == null) return;
                boolean canScroll = mMessagesList.canScrollVertically(1) || mMessagesList.canScrollVertically(-1);
                mMessagesList.setStackFromEnd(!canScroll);
            }
        });
    }

    @Override
    public void applyBubbleTheme(int colorIndex, boolean animate) {
        int bubbleColor = AppUtils.resolveColor(colorIndex);
        // The text color is chosen to contrast with the bubble color.
        int textColor = AppUtils.contrastColor(getResources().getColor(2131100611), bubbleColor);
        if (getMessagesList(0) != null) {
            getMessagesList(0).n2(bubbleColor, textColor, animate);
        }
        if (getMessagesList(1) != null) {
            getMessagesList(1).n2(bubbleColor, textColor, animate);
        }
        // The sticky date headers follow the bubble color so they match the messages.
        mStickyHeaderFrameLayout.setCardBackgroundColor(bubbleColor);
        mStickyHeaderSecondFrameLayout.setCardBackgroundColor(bubbleColor);
        mStickyHeaderDateValue.setTextColor(textColor);
        mStickyHeaderSecondDateValue.setTextColor(textColor);
        HeaderStyler.applyBackground(getContext(), mStickyHeader, bubbleColor);
        HeaderStyler.applyBackground(getContext(), mStickyHeaderSecond, bubbleColor);
    }


    @Override
    public void moveCursorToEnd() {
        try {
            // This places the cursor at the end of the current text. Any exception is only logged.
            mInput.getInputEditText().setSelection(mInput.getInputEditText().getText().toString().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void focusInputLater() {
    }


    @Override
    public void onRecordingStarted() {
        requestRecordAudioPermission(mRecordRequest);
    }


    @Override
    public void showAttachments(DocItem[] attachments) {
        Utils.showDocsDialogWithRef(this, alertDialog, attachments, getThemeColor());
    }


    @Override
    public void showTitleSubtitle() {
        mToolbar.setSubtitle(R.string.seen);
        mSubtitleShown = true;
    }

    @Override
    public void onTopContactClicked(TopContact mTopContact) {

    }


    @Override
    public void clearConversation() {
        getMessagesView().C1();
    }


    @Override
    public void onDateSelected(String title, Date startDate) {
        Navigator.openDate(this, title, startDate);
    }


    @Override
    public void appendMessage(MessageModel message) {
    }


    @Override
    public void openLink(String link) {
        Navigator.openLink(this, link);
    }

    public void fastAnswerClicked(View v) {
        if (v instanceof TextView) {
            // Clearing and then appending leaves the cursor after the inserted answer. The
            // keyboard is then requested implicitly.
            mInput.getInputEditText().setText("");
            mInput.getInputEditText().append(((TextView) v).getText().toString());
            InputMethodManager imeManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imeManager.showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void finish() {
        setResult(RESULT_OK);
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        isFinishRequested = true;
        // Finishing is deferred by 500 ms. The keyboard is hidden first, and isFinishRequested
        // makes isFinishing() report true during the delay.
        postDelayedAction(this::finishSilently, 500);
    }

    @Override
    public void scheduleFastAnswerRequest(long takeLastMessageTimeStart) {
        // The delay parameter is in milliseconds. The Handler is bound to the calling thread's
        // looper, so this must be called from a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (chatPresenter != null) {
                    AppUtils.log("ChatFloatingActivity", "requestFastAnswersAfterDelay");
                    chatPresenter.requestFastAnswers();
                }
            }
        }, takeLastMessageTimeStart);

    }


    @Override
    public int removeFastAnswer(String oldTone) {
        // The position is read before the item is removed, so it refers to the list as it was.
        int position = getMessagesView().O0(oldTone);
        getMessagesView().w0(oldTone);
        mMessagesList.post(new Runnable() {
            @Override
            public void run() {
                if (chatPresenter == null) return;
                boolean canScrollUp = mMessagesList.canScrollVertically(1);
                boolean canScrollDown = mMessagesList.canScrollVertically(-1);
                // The list stacks from the end only when it cannot scroll in either direction.
                boolean isStackFromEnd = !(canScrollDown || canScrollUp);
                mMessagesList.setStackFromEnd(isStackFromEnd);
            }
        });
        onChatHidden();
        return position;
    }

    @Override
    public void openEmail(String email, String body) {
        hasSubFragment = true;
        Navigator.openEmail(this, email, body);
    }

    @Override
    public void showScrollToBottom() {
    }


    @Override
    public void onContactLongClick(ContactModel contact) {

    }

    @Override
    public void setMessageFilterByText(String messageBody) {
        mMessagesList.d2(messageBody);
    }

    // Shows the typing indicator and removes it again five seconds after the last typing event.
    @Override
    public void onTypingReceived(MessageModel typingMessage) {
        // In a group with more than one recipient, typing events are dropped unless typing display
        // is enabled.
        if (chatPresenter.isGroup() && !chatPresenter.isSingleRecipient() && !chatPresenter.isTypingEnabled()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (typingMessage != null) {
                    // The handler doubles as a flag: while it is null, the indicator is not shown,
                    // so only the first typing event of a burst inserts it. Later events skip this
                    // block and only restart the timer.
                    if (ChatFloatingActivity.handlerOf(ChatFloatingActivity.this) == null) {
                        ChatFloatingActivity.messagesAdapterOf(ChatFloatingActivity.this).w0("typing_indicator.gif");
                        ChatFloatingActivity.messagesAdapterOf(ChatFloatingActivity.this).q0(typingMessage, false, false);
                        ChatFloatingActivity.assignHandler(ChatFloatingActivity.this, new Handler(Looper.getMainLooper()));
                    }
                    // Removing the pending dismiss before posting a new one keeps one timer at
                    // most. Events at 0 s and 3 s hide the indicator at 8 s, not 5 s.
                    ChatFloatingActivity.handlerOf(ChatFloatingActivity.this)
                            .removeCallbacks(ChatFloatingActivity.dismissTaskOf(ChatFloatingActivity.this));
                    ChatFloatingActivity.handlerOf(ChatFloatingActivity.this)
                            .postDelayed(ChatFloatingActivity.dismissTaskOf(ChatFloatingActivity.this), 5000L);
                    // The list follows the indicator only when the scroll state is 0.
                    if (ChatFloatingActivity.scrollStateOf(ChatFloatingActivity.this) == 0) {
                        ChatFloatingActivity activity = ChatFloatingActivity.this;
                        activity.scrollToBottom(activity.mMessagesList);
                    }
                }
            }
        });
    }


    @Override
    public void notifyDataChanged() {

    }

    @Override
    public void onMessagesLoaded() {

    }


    /**
     * This reports true as soon as finish() has been called, even before the delayed finish runs.
     */
    @Override
    public boolean isFinishing() {
        return isFinishRequested || super.isFinishing();
    }


    @Override
    public void cancelTyping() {

        // Clearing the handler lets the next typing event insert the indicator again.
        if (handler != null && dismissTask != null) {
            handler.removeCallbacks(dismissTask);
            handler = null;
        }
        showTypingIndicator();
    }

    @Override
    public void finishIfConfirmed(boolean confirmation) {
        if (confirmation) {
            finish();
        }

    }


    @Override
    public void resetState() {
        mSearchActive = false;
        isNewIntent = false;
        chatPresenter.updateView();
        invalidateOptionsMenu();
    }


    @Override
    public void setListPosition(int position) {
    }

    @Override
    public void scrollToMessageByText(int position, String messageBody) {
        mMessagesList.d2(messageBody);
    }


    @Override
    public void applyBubbleStyle(int bubbleStyle) {
        this.bubbleStyle = bubbleStyle;
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_xxs);
        int textSize = getResources().getDimensionPixelSize(R.dimen.message_txt_size_medium);
        // Styles 0 to 3 are recognised. Any other value keeps the defaults, which match style 1.
        switch (bubbleStyle) {
            case 0:
                spacing = getResources().getDimensionPixelSize(R.dimen.spacing_xxxxs);
                textSize = getResources().getDimensionPixelSize(R.dimen.message_txt_size_smallest);
                break;
            case 1:
                spacing = getResources().getDimensionPixelSize(R.dimen.spacing_xxs);
                textSize = getResources().getDimensionPixelSize(R.dimen.message_txt_size_medium);
                break;
            case 2:
                spacing = getResources().getDimensionPixelSize(R.dimen.spacing_xs);
                textSize = getResources().getDimensionPixelSize(R.dimen.message_txt_size_large);
                break;
            case 3:
                spacing = getResources().getDimensionPixelSize(R.dimen.spacing_xxxs);
                textSize = getResources().getDimensionPixelSize(R.dimen.message_txt_size_xlarge);
                break;
        }

        mMessagesList.o2(spacing);
        mMessagesList.p2(spacing);
        mMessagesList.m2(textSize);

        mInput.w0(spacing);

        if (fragmentAdapter != null) {
            // Only adapter pages 0 and 1 are updated. Non-chat fragments and null lists are
            // skipped.
            for (int i = 0; i < 2; i++) {
                Fragment f = fragmentAdapter.getItem(i);
                if (f != null && f instanceof ChatFragment) {
                    MessagesList list = ((ChatFragment) f).getChatView();
                    if (list != null) {
                        list.o2(spacing);
                        list.p2(spacing);
                        list.m2(textSize);
                    }
                }
            }
        }
    }

    public void showDeleteDialog() {
        // A count of exactly 1 uses the singular text. Zero and larger counts use the plural text.
        int count = getMessagesView().R0().size();
        String message = count == 1
                ? getString(R.string.dialog_group_item_body, Integer.valueOf(count))
                : getString(R.string.dailog_group_items_body, Integer.valueOf(count));


        AlertDialog.Builder builder = new StyledDialog.Builder(this, R.style.StyledDialogAppcompat)
                .setAccentColor(getThemeColor())
                .setTitle(R.string.dailog_group_items)
                .setMessage(message)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // After the delete, every open media viewer drops the item it is showing.
                        chatPresenter.deleteMessages(ChatFloatingActivity.messagesAdapterOf(ChatFloatingActivity.this).R0(), false);

                        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                            if (fragment != null && fragment instanceof MediaViewerFragment) {
                                ((MediaViewerFragment) fragment).removeCurrentItem();
                            }
                        }
                    }
                }).setNegativeButton(R.string.cancel, null);

        // A previous dialog is closed before a new one opens. If show() throws, alertDialog keeps
        // its old reference.
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
        try {
            alertDialog = builder.show();
        } catch (Exception ignored) {

        }
    }


    @Override
    public void setHeaderPosition(int prevPosition) {

    }

    @Override
    public void showEmptyState() {

    }




}
