package com.prirara.chat.sms.presentation.chat.mainactivity;

import reactive.RxSingle;

import schedulers.AndroidSchedulers;

import app.chat.adapter.ChatPagerAdapter;
import app.chat.adapter.StickerAdapter;
import app.attachments.AttachmentPreviewDialog;
import app.chat.thread.ChatScreenView;
import app.chat.thread.ConversationType;
import app.chat.thread.DismissListener;
import app.chat.thread.VoidCallback;
import app.core.AppConstants;
import app.core.BadgeManager;
import core.StringUtils;
import app.core.StyledDialog;
import app.di.ActivityInjector;
import disposables.Disposable;
import injection.ChatModule;
import app.text.spans.PopupController;
import screens.ScreenHelper;
import themes.ThemeHelper;
import app.utils.ColorUtils;
import app.utils.Logger;
import app.utils.RetryLogManager;
import app.utils.SimInfo;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.LocationModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity;
import com.prirara.chat.sms.presentation.chat.view.ActionBottomBar;
import com.prirara.chat.sms.presentation.chat.view.ChatFragment;
import com.prirara.chat.sms.presentation.messenger.MessengerActivityBase;
import com.prirara.chat.sms.view.ContactCompleteView;
import com.prirara.chat.sms.view.FixedRelativeLayout;
import com.stfalcon.chatkit.messages.MessagesList;

import event.AppEvent;

import io.alterac.blurkit.BlurLayout;

import java.util.ArrayList;

import ui.Schedulers;

/**
 * Chat screen for a single thread, plus the compose and share flows that reach it through
 * onNewIntent. The activity is the view for chatPresenter, which may be null, so most callbacks
 * check it first.
 */
@SuppressLint("NonConstantResourceId")
public class ChatActivity extends BaseComposerActivity implements ChatScreenView, ActionBottomBar.Listener, AttachmentPreviewDialog.PreviewCallback {

    /**
     * Static, so it is shared by every instance. It is true from onResume until onPause.
     */
    private static boolean hasPendingSend;

    private ActivityInjector contactPresenter;

    @BindView(R.id.blurView)
    BlurLayout mBlurView;

    @BindView(R.id.topBlurView)
    BlurLayout mTopBlurView;

    @BindView(R.id.mNotifierLayout)
    LinearLayout mNotifierLayout;

    @BindView(R.id.noReplyText)
    TextView mNoReplyText;


    @BindView(R.id.notNowButton)
    Button mNotNowButton;

    @BindView(R.id.turnOnButton)
    Button mTurnOnButton;

    @BindView(R.id.mStickyHeader)
    RelativeLayout mStickyHeader;

    @BindView(R.id.mStickyHeader_second)
    RelativeLayout mStickyHeaderSecond;


    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    @BindView(R.id.spinningLoader)
    RelativeLayout mSpinningLoader;

    @BindView(R.id.mContactCompleteView)
    ContactCompleteView mContactCompleteView;

    @BindView(R.id.mContentView)
    FixedRelativeLayout mContentView;

    private ArrayList messageList;

    private StickerAdapter messageAdapter2;


    private Disposable subscription;

    private boolean isRefreshing = false;


    private int delayMs;


    private ConversationType inputMode;

    private Handler handler;

    boolean contactPickerOpen = false;

    private Parcelable savedListState;

    private int attachmentCount = 0;

    private boolean dialogSuppressed;


    private boolean composerOpen;
    private androidx.appcompat.app.a_2 alertDialog;
    private ProgressDialog progressDialog3;

    private PopupController attachmentHelper;
    private ChatPagerAdapter pagerAdapter;
    private Runnable hideStickyRunnable;
    private boolean contactSearchActive;
    private ImageView headerImage;
    private int headerHeight;
    private ImageView backgroundImage;
    private View headerView;
    private final Runnable dismissRunnable;
    private ChatModule chatModule;
    private ScreenHelper screenHelper;
    com.stfalcon.chatkit.messages.j_2.k_2 adapterListener;




    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Both flags are set before any branch below, so every new intent counts as fresh even if
        // it later finishes the activity.
        composerOpen = true;
        hasNewIntent = true;

        mContactCompleteView.clearAsync();

        if (intent.hasExtra(Intent.EXTRA_TEXT)) {
            chatPresenter.prepareForShare();
            setComposeMode(true);

            contactPickerOpen = true;

            mInput.getInputEditText().setText(intent.getStringExtra(Intent.EXTRA_TEXT));
        } else if (intent.hasExtra(Intent.EXTRA_STREAM)) {
            // A shared stream first removes every attached fragment, so the share starts from an
            // empty fragment stack. A shared text keeps its fragments.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (null != fragment) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).j();
                }
            }
            chatPresenter.prepareForShare();
            setComposeMode(true);

            contactPickerOpen = true;

            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (null != uri) {
                // The MIME type is resolved on an io thread. The result is handled on the main
                // thread because handleSharedMimeType touches views. A null stream Uri is ignored.
                StringUtils.getMimeTypeAsync(getApplicationContext(), uri.toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(mimeType -> handleSharedMimeType(this, uri, (String) mimeType));
            }
        } else {
            setComposeMode(intent.getBooleanExtra("compose", false));
        }
        // A shortcut launch overrides the compose choice made above. It drops the current thread,
        // leaves compose mode and copies the thread id into "th_id" so that the read below finds
        // it.
        if (intent.hasExtra(AppConstants.getShortcutIdExtra())) {
            if (chatPresenter != null) {
                chatPresenter.currentThread = null;
            }
            setComposeMode(false);
            intent.putExtra("th_id", StringUtils.getThreadIdExtra(intent));
            if (mInput != null) {
                mInput.K();
            }

            if (intent.hasExtra(Intent.EXTRA_STREAM)) {
                handleSharedIntent(intent);
            }
        }

        if (!isComposing) {
            // The id is published to MessagesDataSource before the -1 check. A missing "th_id"
            // therefore briefly sets it to -1 before the activity finishes.
            MessagesDataSource.sCurrentThreadId = threadId = intent.getLongExtra("th_id", -1L);
            int inboxType = intent.getIntExtra("inboxType", 0);

            // -1 is the default for a missing extra. With no thread to show, the activity closes
            // and skips the rest of the method.
            if (threadId == -1L) {
                finish();
                return;
            }

            hideContactPicker();

            if (chatPresenter != null) {
                getMessagesList().setVisibility(View.VISIBLE);
                setEmptyViewVisible(false);

                MessageModel messageModel = intent.getParcelableExtra("message");
                boolean reschedule = intent.getBooleanExtra("reschedule", false);
                // The callback receives the intent's message and reschedule flag. Both are read
                // here, before the extras are removed below.
                chatPresenter.loadThreadAsync(threadId, inboxType, id -> onMessagesLoaded(inboxType, messageModel, reschedule, id));


                if (messageModel != null) {
                    BadgeManager.updateBadgeAsync(this, messageModel.getMessageId());
                    // Removing the extras means a later pass over the same intent does not update
                    // the badge or reschedule again.
                    intent.removeExtra("message");
                    intent.removeExtra("reschedule");
                }
            }

            boolean openOnlyKeyboard = intent.getBooleanExtra("landscape_keyboard", false);
            boolean openKeyboard = intent.getBooleanExtra("keyboard", false);

            if (openKeyboard || openOnlyKeyboard) {
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // "landscape_keyboard" resets the offset and forces the keyboard open.
                    // "keyboard" alone only focuses the input and asks for an implicit show. Any
                    // failure is printed and ignored.
                    if (openOnlyKeyboard) {
                        resetKeyboardOffset();
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                    } else {
                        mInput.getInputEditText().requestFocus();
                    }
                    inputMethodManager.showSoftInput(mInput.getInputEditText(), openOnlyKeyboard ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // With neither keyboard flag, the soft keyboard starts hidden.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        } else {
            resetThread();
            setAttachmentPending(false);
        }
        // Runs in both modes. A thread that is not yet loaded is restarted with scrolling turned
        // off.
        if (chatPresenter != null) {
            chatPresenter.setSubscriptionId(getDisplayMode());
            if (!chatPresenter.isLoaded()) {
                chatPresenter.setScrollPending(false);
                chatPresenter.restartThread();
            }
        }
        // Compose mode and thread may both have changed, so the menu is rebuilt.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 2131361895:
                showPopupMenu(findViewById(2131361895));
                break;
            case 2131361870:
                chatPresenter.dialContact();
                break;
            case 2131361874:
                chatPresenter.checkContactFlags(null);
                break;
            // Home is consumed here. The other ids still fall through to super.
            case android.R.id.home:
                goBack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        hasPendingSend = false;

        ColorUtils.logEvent("ChatActivity", "onPause");

        if (mBlurView != null) {
            mBlurView.T();
        }
        if (mTopBlurView != null) {
            mTopBlurView.T();
        }
        // While paused, the window does not resize for the keyboard. onResume restores
        // ADJUST_RESIZE unless skipSoftInputMode is set.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        if (chatPresenter != null) {
            chatPresenter.setLoadingState(false);

            chatPresenter.pauseChat();
        }
        MessengerActivityBase.clearForeground();
    }

    @Override
    protected void onResume() {
        // finish() does not return, so the rest of onResume, including super.onResume, still runs
        // for this pass.
        if (!isDefaultSmsApp() || !StringUtils.hasRequiredPermissions(this)) {
            finish();
        }
        super.onResume();

        MessengerActivityBase.setForeground(false);

        hasPendingSend = true;

        ColorUtils.logEvent("ChatActivity", "onResume");

        contactSearchActive = false;

        // A refresh requested while away is carried out on return.
        if (isRefreshing) {
            requestFullRefresh();
        }

        if (!skipSoftInputMode) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        if (mInput != null) {
            mInput.getInputEditText().requestFocus();
        }

        if (locationModel != null) {
            locationModel.checkForUpdate(new LocationModel.LocationChangeRemoveCallbackListener() {
                @Override
                public void removeCallback() {
                    if (locationModel != null) {
                        locationModel.removeUpdates();
                    }
                }
            });
        }


        if (chatPresenter != null) {
            ThreadModel lastThread = chatPresenter.currentThread;
            if (lastThread != null) {
                AppEvent.AppEventType eventType = AppEvent.AppEventType.QUIT_CHAT_HEAD;
                StringUtils.postStatusEvent(new AppEvent(lastThread, eventType));
                // The thread state is synced only when the presenter was paused with a thread
                // open. resumeChat runs in every case.
                if (chatPresenter.isPaused()) {
                    syncThreadState();
                }
            }

            chatPresenter.resumeChat();
        }

        if (attachmentHelper != null) {
            attachmentHelper.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && chatPresenter != null) {
            // Posting to the list delays the restore until its pending layout has run.
            getMessagesList().post(() -> restoreListState());
        }
    }

    @Override
    public void showTutorialHints(ArrayList state) {
        Toolbar toolbar = mToolbar;
        if (toolbar != null) {
            toolbar.setSubtitle("Tutorial");
        }

        // Both values equal the last index. For 5 items: index 4 waits 0 ms and index 3 waits 1000
        // ms. Index 2 waits (4-2)*1500 = 3000 ms. Index 1 scrolls at 5500 ms and shows at 5800 ms,
        // and index 0 shows at 6000 ms.
        int totalDelayMs = state.size() - 1;

        int last = state.size() - 1;

        while (last >= 0) {
            MessageModel message = (MessageModel) state.get(last);
            // Messages already marked as shown are skipped but still keep their slot in the
            // timing. Every element must be a MessageModel.
            if (!message.isTutorialShown()) {

                // earlier items are shown later, in steps counted from the end of the list
                int pendingDurationMs = last < totalDelayMs - 1 ? totalDelayMs - last : 0;

                if (last == 1) {

                    int durationMs = totalDelayMs * 1500;

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (chatPresenter != null) {
                                chatPresenter.notifyScroll(false, false);
                            }
                        }
                    }, durationMs - 500);

                    postMessageDelayed(message, last, durationMs - 200);
                } else if (last == totalDelayMs - 1) {
                    postMessageDelayed(message, last, 1000);
                } else {
                    int delayStep = 1500;
                    postMessageDelayed(message, last, pendingDurationMs * delayStep);
                }
            }

            last--;
        }
    }

    @Override
    public void scrollListToBottom(MessagesList list) {
        if (chatPresenter != null && list != null) {
            list.post(() -> refreshMessagesList(list));
        }
    }

    @Override
    public void onCameraClick() {
        if (chatPresenter == null) {
            return;
        }

        getActiveAdapter().t0(this, m -> getItemTitle(m), false);

        StringUtils.showMessage(this, 2131888648);
    }

    @Override
    public void setInputText(String text) {
        mInput.H(text);
    }

    @Override
    public void openThread(String address, boolean launching) {
        navigator.openChat(this, address, launching);
    }

    @Override
    public void clearMessages() {
        messageList.clear();
    }

    @Override
    public void setNotifierVisible(boolean visible) {

        if (visible) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> showNotifier(visible), 1000);

        } else {
            mNotifierLayout.setVisibility(View.VISIBLE);
        }

        mNoReplyText.setVisibility(View.GONE);
        mBlurView.setVisibility(View.GONE);
        setInputVisibility(View.GONE);
        mTurnOnButton.setOnClickListener(view -> onActionClick(view));
        mNotNowButton.setOnClickListener(view -> onNotNowClick(view));
    }

    @Override
    public void updateSenderName(int senderIndex, String name) {
        if (mMessagesList != null) {
            mMessagesList.r2(senderIndex, name);
        }
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment != null && fragment instanceof ChatFragment) {
                    MessagesList list = ((ChatFragment) fragment).getChatView();
                    if (list != null) {
                        list.r2(senderIndex, name);
                    }
                }
            }
        }
    }

    @Override
    public void applyTheme() {
        mContentView.setImageDrawableWithSize(null, -1, -1);
        mContentView.setBackgroundColor(getBackgroundColor());

        mBlurView.V();
        mTopBlurView.V();

        mBlurView.f0(getBackgroundColor());
        mTopBlurView.f0(getBackgroundColor());
    }

    @Override
    public void handleNewMessages(ArrayList sentenceParts) {
        if (chatPresenter == null) {
            return;
        }

        boolean scrollToUnread = false;
        boolean scroll = false;

        if (!chatPresenter.isGroupThread() || !chatPresenter.hasMixedMessages() || isComposing) {
            int unreadPosition;
            if (chatPresenter.isGroupThread()) {
                ArrayList whatsAppMessages = new ArrayList();
                ArrayList smsMessages = new ArrayList();
                unreadPosition = -1;

                for (int i = 0; i < sentenceParts.size(); i++) {
                    try {
                        MessageModel message = (MessageModel) sentenceParts.get(i);
                        if (message != null) {
                            // The unread position comes from the first non-null message that
                            // yields one.
                            if (unreadPosition == -1) {
                                unreadPosition = chatPresenter.matchUnread(message);
                            }
                            if (!message.isSentAsGroup()) {
                                // Non-group messages are held back in pendingMessages. The
                                // contains check is skipped once more than three are held.
                                if (pendingMessages.size() > 3 || !pendingMessages.contains(message)) {
                                    pendingMessages.add(message);
                                    smsMessages.add(message);
                                }
                            } else {
                                whatsAppMessages.add(message);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // Only one kind reaches the group list: the as-group messages for a WhatsApp
                // group, the held-back ones otherwise.
                if (chatPresenter.isWhatsAppGroup()) {
                    groupMessageAdapter.addMessages(whatsAppMessages, false, true);
                } else {
                    groupMessageAdapter.addMessages(smsMessages, false, true);
                }
            } else {
                groupMessageAdapter.addMessages(sentenceParts, false, true);
                unreadPosition = -1;
            }

            if (unreadPosition != -1) {
                scrollToPosition(unreadPosition);
            }


            scroll = true;
        } else {
            for (int i2 = 0; i2 < sentenceParts.size(); i2++) {
                try {
                    MessageModel message2 = (MessageModel) sentenceParts.get(i2);
                    if (message2 == null) {
                        continue;
                    }
                    // move the held-back messages from the group list to the other list first
                    if (pendingMessages.size() > 0) {
                        // Because pendingMessages is emptied below, this move happens at most once
                        // per call. It empties messageAdapter, deletes the held messages from
                        // groupMessageAdapter by id and re-adds them to messageAdapter.
                        messageAdapter.clear();
                        for (MessageModel model : (ArrayList<MessageModel>) pendingMessages) {
                            groupMessageAdapter.deleteMessage(model.getId());
                        }
                        messageAdapter.addMessages(pendingMessages, false, true);
                        scrollToUnread = true;
                        pendingMessages.clear();
                        if (chatPresenter != null) {
                            chatPresenter.clearPendingState();
                        }
                    }
                    if (message2.isSentAsGroup()) {
                        // containsMessage keeps a redelivered message from being added twice to
                        // either adapter.
                        if (!groupMessageAdapter.containsMessage(message2)) {
                            ArrayList messages = new ArrayList();
                            messages.add(message2);
                            groupMessageAdapter.addMessages(messages, false, true);
                            scroll = true;
                            chatPresenter.restoreView();
                        }
                    } else if (!messageAdapter.containsMessage(message2)) {
                        ArrayList messages2 = new ArrayList();
                        messages2.add(message2);
                        messageAdapter.addMessages(messages2, false, true);
                        scrollToUnread = true;
                        chatPresenter.restoreView();
                    }

                    int position = chatPresenter.matchUnread(message2);
                    if (position != -1) {
                        scrollToPosition(position);
                    }
                } catch (Exception e2) {
                }
            }
        }

        // An empty batch hides both sticky headers.
        if (sentenceParts != null && sentenceParts.size() == 0) {
            mStickyHeader.setVisibility(View.INVISIBLE);
            mStickyHeaderSecond.setVisibility(View.INVISIBLE);
        }

        // A plain scroll wins over an unread scroll when both were triggered.
        if (scroll) {
            scrollToBottom(false);
        } else if (scrollToUnread) {
            scrollToBottom(true);
        }
    }

    @Override
    public void prependMessage(MessageModel message) {
        final Dialog dialog = alertDialog;
        // Only one confirmation dialog is kept. A showing one is dismissed before it is replaced.
        // If building fails, alertDialog keeps its previous value.
        if (dialog != null && dialog.isShowing()) {
            alertDialog.dismiss();
        }

        try {
            alertDialog = new StyledDialog.Builder(this).
                    setPendingLevel(getBackgroundColor()).
                    setTitle(2131886138).
                    setMessage(2131886247).
                    setPositiveButton(2131886138, (dialogInterface, i) -> confirmDelete(message, dialogInterface, i)).
                    setNegativeButton(2131886278, null).
                    create();
        } catch (Exception e) {

        }
    }

    @Override
    public void showKeyboardHint() {
        SimInfo[] info = RetryLogManager.getInstance().getRetryItems();
        // With more than one SIM retry item, subscription "1" is selected. Otherwise the input
        // mode is cleared and any open popup is dismissed.
        if (info != null && info.length > 1) {
            selectSubscription("1");
        } else {
            clearInputMode();

            if (attachmentHelper != null) {
                attachmentHelper.dismiss();
            }
        }

        // This replaces attachmentHelper whichever branch ran above.
        attachmentHelper = new PopupController(mContentView, new DismissListener() {
            @Override
            public void onResult(SimInfo model) {
                // The picked SIM becomes the default subscription and the thread is refreshed with
                // it. A null pick changes nothing.
                if (model != null) {
                    StringUtils.setDefaultSubscription(getApplicationContext(), model.getSubscriptionId());
                    if (chatPresenter != null) {
                        chatPresenter.setSubscriptionId(model.getSubscriptionId());
                        chatPresenter.refreshThread();
                    }
                }
            }

            @Override
            public void onDismiss() {
                mInput.v0();
                mInput.getInputEditText().requestFocus();
            }
        });

        if (groupMessageAdapter != null) {
            // The recycled views are dropped so that every row is rebound with fresh views.
            mMessagesList.getRecycledViewPool().c();
            groupMessageAdapter.h();
        }
    }

    @Override
    public void hideProgress2() {
        chatPresenter.setLoadingState(false);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT. requestLayout applies the new height.
        mContentView.getLayoutParams().height = -1;
        mContentView.requestLayout();
    }

    @Override
    public void handleMessage(MessageModel message) {
        super.handleMessage(message);
    }

    @Override
    public void hideFastAnswers() {
        if (chatPresenter == null) {
            return;
        }
        boolean pendingChange = false;

        if (getActiveAdapter() != null) {
            if (getActiveAdapter() != null) {
                try {
                    pendingChange = getActiveAdapter().T0();
                } catch (Exception e) {
                    Logger.logDebug("ChatActivity", "Could not hide fast answers");
                    e.printStackTrace();
                }
            }

            // setFastAnswersVisible(false) runs only when T0 returned true. If T0 throws,
            // pendingChange stays false.
            if (pendingChange) {
                setFastAnswersVisible(false);
            }
        }
    }

    @Override
    public void runWhenReady(VoidCallback callback) {
        if (chatPresenter != null) {

            // In both branches the callback runs later on the list's message queue, not inline.
            getMessagesList().post(() -> closeSilently(callback));
        } else {
            mMessagesList.post(() -> closeQuietly(callback));
        }
    }

    @Override
    public void onContactSelected(ContactModel contact) {
        mContactCompleteView.clearCompletionText();
        getDisposables().add(
                RxSingle.fromCallable(() -> buildContactModelsFor(contact))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe((result, err) -> handleContactModels(this, (ContactModel[]) result, (Throwable) err)));
    }

    @Override
    public void setAttachmentPending(boolean optionsPending) {
        // Replies are never marked pending while composing.
        if (isComposing) {
            optionsPending = false;
        }

        // The menu is rebuilt only on a real change, so the comparison must come before the field
        // is updated.
        if (attachmentPending != optionsPending) {
            invalidateOptionsMenu();
        }
        attachmentPending = optionsPending;

        if (optionsPending && ColorUtils.isLoggingEnabled()) {
            Logger.logWithStack("ChatActivity", "Sender does not support replies");
        }

        setReplyEnabled(attachmentPending);
    }

    @Override
    public void showSpinner() {
        mSpinningLoader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMenuItemClick(int index) {
        switch (index) {
            case 2131361858:
                openAttachments();
                break;
            case 2131361868:
                openCamera();
                break;
            case 2131361871:
                navigator.openThreadInfo(this, threadId, chatPresenter != null ? chatPresenter.getInboxType() : 0, true);
                break;
            case 2131361878:
                openBackup();
                break;
            case 2131361888:
                chatPresenter.toggleNotifications();
                break;
            case 2131361896:
                chatPresenter.togglePinned();
                break;
            case 2131361898:
                chatPresenter.toggleMuted();
                break;
            case 2131361906:
                // below API 26 the legacy shortcut path is used
                if (Build.VERSION.SDK_INT < 26) {
                    createLegacyShortcut(null, false);
                    break;
                }
                chatPresenter.requestPinnedShortcut();
                break;
            case 2131361907:
                openSchedule();
                break;
            case 2131361910:
                navigator.openThreadSettings(this, this, threadId);
                break;
            case 2131361914:
                showPermissionDialog();
                break;
            case 2131361916:
                openNotifications();
                break;
            case 2131361917:
                openContactInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFileClick() {
        if (chatPresenter == null) {
            return;
        }
        // The text and contents are read from the adapter before C1 is called.
        String text = getActiveAdapter().S0(m -> getDisplayName(m), false);
        ArrayList contents = getActiveAdapter().Q0(m -> getContactLabel(m), false);
        getActiveAdapter().C1();
        chatPresenter.onFastAnswerSelected(text, contents);
    }

    @Override
    public void hideFastAnswersFromCallback() {
        int height = getResources().getDimensionPixelSize(2131166754);
        animateSearchTab(mSearchTab, height, false);
    }

    @Override
    public void setInputMode(ConversationType mode) {
        inputMode = mode;
        // The handler is created on first use. Later calls cancel the pending dismissRunnable
        // before posting it again.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        } else {
            handler.removeCallbacks(dismissRunnable);
        }
        // delayMs is 0 only before the first call, so the first mode applies at once. Later
        // changes are held for 100 ms, and a newer call within that window replaces the pending
        // one.
        if (delayMs == 0) {
            applyPendingState();
        } else {
            handler.postDelayed(dismissRunnable, delayMs);
        }
        delayMs = 100;
    }

    @Override
    public void onModeSelected(int adapterPosition, boolean haveMessagesBeenSent) {
        chatPresenter.setThreadIndex(adapterPosition);

        // Position 3 opens call mode and leaves the theme alone. Position 2 restarts sync and then
        // is used as a theme like the others.
        if (adapterPosition == 3) {
            showCallMode();
        } else {
            if (adapterPosition == 2) {
                restartSync();
            }

            int lastTheme = ThemeHelper.getCurrentTheme();
            // The position itself is used as the theme index. updateDeliveryStatus runs only when
            // that index differs from the current theme.
            boolean themeChanged = adapterPosition != lastTheme;


            ThemeHelper.setTheme(adapterPosition);
            if (themeChanged) {
                updateDeliveryStatus();
            }
        }
    }

    @Override
    public void hideProgress(ArrayList result) {
        // Cancelling the pending runnable stops it from acting after the bar is already hidden.
        cancelRunnable(hideStickyRunnable);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onTextShared(String text) {
        // A null text is ignored. Otherwise the MIME type is resolved on a computation thread and
        // handled on the main thread.
        if (text == null) {
            return;
        }
        StringUtils.getMimeTypeAsync(getApplicationContext(), text)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mimeType -> handleTextMimeType(this, text, (String) mimeType));
    }


}
