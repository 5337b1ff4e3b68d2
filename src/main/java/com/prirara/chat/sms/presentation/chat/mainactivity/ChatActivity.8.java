package com.prirara.chat.sms.presentation.chat.mainactivity;

import services.AppServices;

import app.chat.thread.ConversationType;
import app.chat.thread.ChatScreenView;
import app.chat.adapter.ChatPagerAdapter;
import app.chat.adapter.StickerAdapter;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Parcelable;
import android.view.DragEvent;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ExtraLinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.henninghall.date_picker.PickerView;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.TileModel;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity;
import com.prirara.chat.sms.presentation.chat.view.ActionBottomBar;
import com.prirara.chat.sms.presentation.chat.view.ChatFragment;
import com.prirara.chat.sms.presentation.core.BaseActivityView;
import com.prirara.chat.sms.view.ContactCompleteView;
import com.prirara.chat.sms.view.FixedRelativeLayout;
import com.stfalcon.chatkit.messages.MessagesList;

import app.attachments.AttachmentPreviewDialog;
import dialogs.MessageActionsFragment;
import event.AppEvent;
import helpers.ActivityHelper;
import logging.AppLog;
import overscroll.OverScrollDecor;
import overscroll.OverScrollHelper;
import overscroll.OverScrollListener;
import settings.SettingsStore;
import state.ChatState;
import app.text.spans.ScrapingWebView;

import io.alterac.blurkit.BlurLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import utils.NetworkUtils;
import utils.ScreenUtils;
import utils.StringUtils;
import app.core.StyledDialog;

@SuppressLint("NonConstantResourceId")
public class ChatActivity extends BaseComposerActivity implements ChatScreenView, ActionBottomBar.Listener, AttachmentPreviewDialog.PreviewCallback {

    private static boolean hasPendingSend;

    private AlertDialog alertDialog;
    private boolean isRefreshing;
    private boolean isNoNetwork;
    private StickerAdapter stickerAdapter;
    private Handler handler;
    private ChatPagerAdapter pagerAdapter;
    private ActivityHelper activityHelper;
    private boolean isSelectedGroup;
    private AppServices chatViewController;
    private int filterMode;
    private int lastTabPosition;
    private int mMaxHeight;
    private int mMinHeight;
    private BottomSheetDialog bottomSheetDialog;
    private IntentFilter connectivityFilter;
    private BroadcastReceiver broadcastReceiver;
    private OverScrollDecor blurSubscription;
    private Date scheduledDate;
    private boolean dialogSuppressed;
    private ImageView pinIcon;
    private TextView dateLabel;

    @BindView(R.id.tool_blur_view)
    BlurLayout mBlurView;

    @BindView(R.id.bottom_bar)
    ActionBottomBar mBottomBar;

    @BindView(R.id.contact_tag_view)
    ContactCompleteView mContactCompleteView;

    @BindView(R.id.scroll_view)
    FixedRelativeLayout mContentView;

    @BindView(R.id.network_cta)
    Button mNoNetworkCta;

    @BindView(R.id.no_network_layout)
    RelativeLayout mNoNetworkLayout;

    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    @BindView(R.id.spinning_loader)
    RelativeLayout mSpinningLoader;

    @BindView(R.id.error_image_button)
    ImageButton mTileDeleteButton;

    @BindView(R.id.send_image_button)
    ImageButton mTileSendButton;

    @BindView(R.id.share_image_button)
    ImageButton mTileShareButton;

    @BindView(R.id.tile_share_overlay)
    RelativeLayout mTileShareOverlay;

    private ImageView avatarView;
    private TabLayout tabLayout;
    private ChatState chatState;
    private ArrayList messageList;
    private Parcelable savedListState;
    private ProgressDialog progressDialog3;
    private ConversationType attachmentType = ConversationType.NONE;
    private SettingsStore settingsStore = SettingsStore.getInstance();
    private final boolean[] pendingFlags = new boolean[2];
    RecyclerView.u_2 messagesScrollListener;

    private void setupMessagesList(int tabPosition) {
        Fragment fragment = pagerAdapter.getItem(tabPosition);
        if (fragment instanceof ChatFragment) {
            ChatFragment chatFragment = (ChatFragment) fragment;
            MessagesList messagesList = chatFragment.getChatView();
            if (messagesList != null) {
                messagesList.q(messagesScrollListener);

                // Tab 0 always gets groupMessageAdapter and every other tab gets messageAdapter.
                // The adapter is set only when it differs, so revisiting a tab keeps the current
                // one.
                if (tabPosition == 0) {
                    if (!groupMessageAdapter.equals(messagesList.getAdapter())) {
                        messagesList.setAdapter(groupMessageAdapter);
                    }
                } else {
                    if (!messageAdapter.equals(messagesList.getAdapter())) {
                        messagesList.setAdapter(messageAdapter);
                    }
                }

                AppLog.d("ChatActivity", "is group");
                blurSubscription = OverScrollHelper.setUpOverScroll(messagesList, 0);
                blurSubscription.setUpdateListener(new OverScrollListener() {
                    @Override
                    public void onOverScroll(OverScrollDecor blurView, int overlayColor, float startRadius) {
                        // Overscroll gestures are ignored while an attachment is pending, with no
                        // focused view or presenter, or while the input is GONE.
                        if (!attachmentPending && getCurrentFocus() != null && chatPresenter != null && mInput.getVisibility() != View.GONE) {
                            // A pull past the top edge (overlayColor 1, startRadius above 10)
                            // hides the keyboard and clears the toolbar state. The 10 margin keeps
                            // small pulls from toggling the keyboard.
                            if (!messagesList.canScrollVertically(-1) && chatPresenter.isKeyboardShown() && overlayColor == 1 && startRadius > 10.0f) {
                                if (chatPresenter.isKeyboardShown()) {
                                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                                }
                                clearAppearanceTabToolbar();
                                refreshNotifier(ChatActivity.this);
                            }

                            // A pull past the bottom edge (overlayColor 2, startRadius below -10)
                            // with the keyboard hidden focuses the input and opens the keyboard.
                            // In landscape it also resets the keyboard offset.
                            if (!messagesList.canScrollVertically(1) && !chatPresenter.isKeyboardShown() && overlayColor == 2 && startRadius < -10.0f) {
                                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                mInput.getInputEditText().requestFocus();
                                inputManager.showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    resetKeyboardOffset();
                                }
                            }
                        }
                    }

                    @Override
                    public void onOffsetChanged(float v, float v1) {
                        setShadowAlpha(ChatActivity.this, v1);
                    }
                });

                messagesList.setOnDragListener(new View.OnDragListener() {
                    @Override
                    public boolean onDrag(View v, DragEvent event) {
                        if (event.getAction() == DragEvent.ACTION_DRAG_STARTED && isActionAllowed(BaseActivityView.ConversationAction.SHARE)) {
                            // The blur view is hidden only when no attachment is pending. The
                            // share overlay and its button animations show whenever sharing is
                            // allowed.
                            if (!attachmentPending) {
                                mBlurView.setVisibility(View.INVISIBLE);
                                applyDragState(ChatActivity.this, 4);
                            }
                            mTileShareOverlay.setVisibility(View.VISIBLE);
                            Animation fadeInShare = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.fade_in_out_animator_secondary);
                            Animation fadeInSend = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.fade_in_out_animator_backward_secondary);
                            Animation fadeInError = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.fade_in_out_animator_forward_secondary);
                            mTileShareButton.startAnimation(fadeInShare);
                            mTileSendButton.startAnimation(fadeInSend);
                            mTileDeleteButton.startAnimation(fadeInError);
                        }
                        // Returning true for every event, including ACTION_DRAG_STARTED, keeps
                        // this view receiving the rest of the drag sequence.
                        return true;
                    }
                });
            }
        }
    }

    static void refreshUi(ChatActivity activity) {
        activity.showTypingIndicator();
    }

    private String describeItem(Object item) {
        return chatPresenter.formatValue(item);
    }

    private void setProgressVisible(boolean visible) {
        // 0 and 8 are View.VISIBLE and View.GONE.
        mProgressBar.setVisibility(visible ? 0 : 8);
    }

    private void attachMessageListeners() {
        ChatActivity activity = this;
        ExtraLinearLayoutManager.e_2 listener = e -> activity.handleLayoutError(e);
        com.stfalcon.chatkit.messages.j_2 adapter = this.groupMessageAdapter;
        if (adapter != null) {
            adapter.o1(listener);
        }
        adapter = this.messageAdapter;
        if (adapter != null) {
            adapter.o1(listener);
        }
    }

    public static void forwardSenderNumberClick(ChatActivity activity, MessageModel message) {
        activity.onSenderNumberClicked(message);
    }

    static boolean hasSelection(ChatActivity activity) {
        return activity.hasPermissions();
    }

    private void onSelectAllClicked(boolean selectAll, View view) {
        if (selectAll) {
            clearSelection();
        } else {
            clearMessageSelection();
        }
        mContentView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    /**
     * The presenter is told only when the layout manager check gives 0 while the adapter still
     * reports items. Any exception during the check is swallowed, and the original error e is
     * logged instead.
     */
    private void handleLayoutError(Throwable e) {
        try {
            RecyclerView.LayoutManager layoutManager = getMessagesList().getLayoutManager();
            int itemCount = getMessagesList().getAdapter().F();
            if (layoutManager.X() == 0 && itemCount != 0) {
                AppLog.d("ChatActivity", "Thread should not be empty");
                chatPresenter.reportEmptyThread(e);
            }
        } catch (Throwable throwable) {
            StringUtils.logError("ChatActivity", e);
        }
    }

    /**
     * Measures the banner twice. At GONE the button takes no space, so the height stored in
     * mMaxHeight leaves it out. At INVISIBLE the button keeps its space, so mMinHeight includes
     * it. The button ends up GONE again either way.
     */
    private void measureNoNetworkBanner() {
        mNoNetworkCta.setVisibility(View.GONE);
        mNoNetworkLayout.measure(-1, -2);
        mMaxHeight = mNoNetworkLayout.getMeasuredHeight();
        mNoNetworkCta.setVisibility(View.INVISIBLE);
        mNoNetworkLayout.measure(-1, -2);
        mMinHeight = mNoNetworkLayout.getMeasuredHeight();
        mNoNetworkCta.setVisibility(View.GONE);
        ChatActivity activity = this;
        mNoNetworkCta.setOnClickListener(v -> activity.onNoNetworkClicked(v));
    }

    static void setNoNetworkVisible(ChatActivity activity, boolean isConnected) {
        activity.setContactsVisible(isConnected);
    }

    private void updateSelectionBar(int selectedCount, boolean isLongClick) {
        // Button flags are OR-ed bits. For example, when not batching with non-empty selected text
        // and W0 false, the result is 0x2 | 0x4 = 0x6.
        int buttonFlags = 0;
        boolean selectAll = false;

        if (selectedCount > 0) {
            if (!batchingMessages) {
                buttonFlags |= 0x00000002;
            }
            ChatActivity activity = this;
            String selectedText = groupMessageAdapter.S0(item -> activity.describeItem(item), false);
            if (selectedText != null && !selectedText.isEmpty()) {
                buttonFlags |= 0x00000004;
            }
            if (groupMessageAdapter.W0()) {
                buttonFlags |= 0x00000020;
            }
            mBottomBar.setVisibleButtons(buttonFlags);

            // The FAB offers "select all" while the selection is smaller than the thread. For
            // example, 3 of 10 selected shows select all, and 10 of 10 shows clear selection.
            selectAll = selectedCount < getMessageCount();
            if (selectAll) {
                fabSelectAll.setIconResource(R.drawable.ic_check_circle);
                fabSelectAll.setText(R.string.select_all);
            } else {
                fabSelectAll.setIconResource(R.drawable.ic_clear_selection);
                fabSelectAll.setText(R.string.clear_selection);
            }
            // Copied into a final local because the lambda can only capture effectively final
            // values.
            boolean finalSelectAll = selectAll;
            fabSelectAll.setOnClickListener(v -> activity.onSelectAllClicked(finalSelectAll, v));
            fabSelectAll.C();

            // A long click that selects more than one item closes any open alert and any
            // MessageActionsFragment before the list scrolls to the last entry of R0.
            if (isLongClick && selectedCount > 1) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                List<Fragment> fragments = getSupportFragmentManager().u0();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof MessageActionsFragment) {
                        getSupportFragmentManager().n().r(fragment).j();
                    }
                }
                try {
                    StringUtils.showMessage(this, 2131887132);
                } catch (Exception e) {
                }
                if (groupMessageAdapter.R0().size() > 0) {
                    Object itemAtTab = groupMessageAdapter.R0().get(groupMessageAdapter.R0().size() - 1);
                    if (itemAtTab instanceof MessageModel) {
                        getMessagesList().k2(((MessageModel) itemAtTab).getId());
                    }
                }
            } else if (isLongClick && selectedCount == 1) {
                if (isActionAllowed(BaseActivityView.ConversationAction.DELETE)) {
                    showDeleteConfirmation();
                }
            }
        } else if (selectedCount == 0) {
            fabSelectAll.w();
            mBottomBar.hide();
        }
        chatPresenter.updateActionBar(false, false);
        chatPresenter.invalidateMenu();
    }

    private void onNoNetworkClicked(View view) {
        // When connected the button retries; otherwise it opens the network settings.
        if (NetworkUtils.isConnected()) {
            Navigator.retryConnection(this);
        } else {
            Navigator.openNetworkSettings(this);
        }
    }

    private void registerTimeReceiver() {
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // While the schedule sheet is open, each tick only keeps the picker from
                    // drifting into the past and then returns. The toolbar is refreshed only when
                    // no sheet is showing. Any failure while reading the picker also skips the
                    // refresh.
                    if (getBottomSheetDialog(ChatActivity.this) != null && getBottomSheetDialog(ChatActivity.this).isShowing()) {
                        try {
                            PickerView pickerView = getBottomSheetDialog(ChatActivity.this).findViewById(R.id.date_picker);
                            Date date = pickerView.getDate();
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.SECOND, 0);
                            // Only the seconds are zeroed; the milliseconds stay. For example, at
                            // 10:15:42 the reference is 10:15:00, so a picker still showing 10:14
                            // jumps to now, while 10:15 stays.
                            if (date.compareTo(calendar.getTime()) < 0) {
                                pickerView.setDate(new Date());
                            }
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    }
                    refreshToolbar(ChatActivity.this);
                }
            };
        }
        // The receiver and filter are built once and reused. Registration itself runs on every
        // call, so repeated calls register the same receiver again.
        if (connectivityFilter == null) {
            connectivityFilter = new IntentFilter();
            connectivityFilter.addAction(Intent.ACTION_TIME_CHANGED);
            connectivityFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            // ACTION_TIME_TICK fires every minute and only reaches receivers registered at
            // runtime, which is why this uses a context registration.
            connectivityFilter.addAction(Intent.ACTION_TIME_TICK);
        }
        ContextCompat.registerReceiver(getContext(), broadcastReceiver, connectivityFilter, 2);
        isRefreshing = true;
    }

    @Override
    public void onResendMessage(MessageModel mm) {
        ArrayList<MessageModel> sameSentMessage;
        if (chatPresenter.isGroupThread()) {
            // Adapter 0 serves group threads and adapter 1 the rest, the same numbering
            // getCurrentTab uses.
            sameSentMessage = getAdapterForType(0).M0(mm);
        } else {
            sameSentMessage = getAdapterForType(1).M0(mm);
        }
        // With no matches, only mm itself is resent.
        if (sameSentMessage.size() == 0) {
            sameSentMessage.add(0, mm);
        }
        // The presenter receives the messages in the reverse of the order the adapter returned
        // them.
        Collections.reverse(sameSentMessage);
        chatPresenter.resendMessages(sameSentMessage);
    }

    public void syncThreadState() {
        StringUtils.postStatusEvent(new AppEvent(chatPresenter.currentThread.getThreadId(), AppEvent.AppEventType.UPDATE_CHAT_CONTACT_DETAILS_AND_TITLE_BAR));
    }

    @Override
    public void onRecipientChanged(ContactModel contact) {
        // Focus moves to the message input when no recipients remain in the contact view.
        if (mContactCompleteView.getObjects() == null || mContactCompleteView.getObjects().size() == 0) {
            mInput.getInputEditText().requestFocus();
        }
        chatPresenter.updateRecipients(mContactCompleteView.getObjects(), contact);
    }

    @Override
    public void dismissProgressWithMessage(String message) {
        if (progressDialog3 != null && progressDialog3.isShowing()) {
            progressDialog3.dismiss();
        }

        // A toast appears only for a non-empty message and only while the activity is not
        // finishing.
        if (message != null && !message.isEmpty()) {
            try {
                if (!isFinishing()) {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onThreadUpdated() {
        renderThread();
    }

    @Override
    public void resetComposer() {
        this.mInput.reset();
    }

    @Override
    public void hideSpinningLoader() {
        mSpinningLoader.setVisibility(View.GONE);
    }

    @Override
    public void clearCachedItems() {
        this.itemCache.clear();
    }

    @Override
    public void openMessage(MessageModel message) {
        if (message == null || this.chatPresenter == null) {
            return ;
        }

        RecyclerView.LayoutManager layoutManager = getMessagesList().getLayoutManager();
        if (layoutManager != null) {
            // The list's scroll state is captured before the presenter opens the message.
            this.savedListState = layoutManager.o1();
        }

        this.chatPresenter.openMessage(message, true);
    }

    @Override
    public void deleteSelectedMessages() {
        if (this.chatPresenter == null) {
            return ;
        }
        ArrayList<MessageModel> list = getActiveAdapter().R0();
        getActiveAdapter().C1();
        this.chatPresenter.deleteMessages(list);
    }

    @Override
    public void showBulkActionDialog(int filter) {
        if (dialogSuppressed) {
            return;
        }
        // If the dialog already showing contains dialog_scroll, this request waits. It runs
        // through onDialogOptionSelected when that dialog is dismissed, and no new dialog is built
        // now. Any other showing dialog is dismissed and replaced.
        if (alertDialog != null && alertDialog.isShowing()) {
            if (alertDialog.getWindow().findViewById(R.id.dialog_scroll) != null) {
                ChatActivity activity = this;
                alertDialog.setOnDismissListener(di -> activity.onDialogOptionSelected(filter, di));
                return;
            }
            alertDialog.dismiss();
        }

        StyledDialog.Builder builder = new StyledDialog.Builder(this)
                .setPendingLevel(getFilterMode());
        View inflate = getLayoutInflater().inflate(R.layout.delete_dialog_view, null);
        TextView messageText = inflate.findViewById(R.id.message_text);
        Button cancelBtn = inflate.findViewById(R.id.cancel_button);
        Button okBtn = inflate.findViewById(R.id.ok_button);
        StyledDialog.applyButtonTextSize(this, messageText);
        StyledDialog.applyDialogTextSize(this, cancelBtn);
        StyledDialog.applyDialogTextSize(this, okBtn);
        // filter 1 and 2 choose their own notice. Every other value falls back to the archive
        // text.
        if (filter == 1) {
            messageText.setText(R.string.notice_restore_all);
        } else if (filter == 2) {
            messageText.setText(R.string.notice_snooze_bulk);
        } else {
            messageText.setText(R.string.notice_archive_count);
        }
        ChatActivity activity = this;
        cancelBtn.setOnClickListener(v -> activity.onFilterSelected(filter, v));
        okBtn.setOnClickListener(v -> activity.onDialogDismissClicked(v));
        builder.y(inflate);
        builder.d(true);
        // A finishing activity gets no dialog; showing one there can fail with a window token
        // error.
        if (isFinishing()) {
            return;
        }
        try {
            alertDialog = builder.z();
            Window window = alertDialog.getWindow();
            // The width is applied after the dialog is shown. A failure here is only logged, so
            // the dialog may stay at its default size.
            window.setLayout((int) getResources().getDimension(R.dimen.private_dialog_width), -2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearSelection() {
        getActiveAdapter().l1();
    }

    @Override
    public void showScheduleDialog() {
        // Returning while a sheet is showing also prevents a second receiver registration.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            return;
        }
        View inflate = getLayoutInflater().inflate(R.layout.schedule_bottom_sheet, null);
        PickerView pickerView = inflate.findViewById(R.id.date_picker);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, 0);
        Date scheduleDate = this.chatPresenter.getScheduledDate();
        // The stored scheduled date is used only if it is still after the current minute;
        // otherwise the picker starts at now.
        if (scheduleDate != null && scheduleDate.compareTo(c.getTime()) > 0) {
            pickerView.setDate(scheduleDate);
        } else {
            pickerView.setDate(new Date());
        }
        View confirmBtn = inflate.findViewById(R.id.ok_button);
        View pickBtn = inflate.findViewById(R.id.button2);
        ChatActivity activity = this;
        confirmBtn.setOnClickListener(v -> activity.scheduleMessage(pickerView, v));
        pickBtn.setOnClickListener(v -> initDatePicker(pickerView, v));
        bottomSheetDialog = new BottomSheetDialog(this, R.style.ThemeBottomSheetDialog);
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        bottomSheetDialog.setContentView(inflate);
        // The final state is cancelable both by back and by touching outside.
        bottomSheetDialog.setCancelable(true);
        // Returning here also skips registering the time receiver.
        if (isFinishing()) {
            return;
        }
        try {
            StyledDialog.showBaseDialog(this, bottomSheetDialog, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dismiss listener and receiver registration run even if showing the sheet threw.
        bottomSheetDialog.setOnDismissListener(di -> activity.onDialogDismissed(di));
        registerTimeReceiver();
    }

    @Override
    public void renderThread() {
        if (this.chatPresenter == null) {
            AppLog.d("ChatActivity", "MessageDisplay: mChatPresenter == null");
            return;
        }

        if (this.chatPresenter.currentThread.getMessages().size() == getActiveAdapter().L0("typing_indicator.gif")) {
            // && binds tighter than ||, so thread id -200 alone is enough to skip the render once
            // the count check above matches.
            if (chatPresenter.isTypingEnabled() && chatPresenter.isTyping() || this.chatPresenter.currentThread.getThreadId() == -200L) {
                AppLog.d("ChatActivity", "MessageDisplay: Second condition");
                return;
            }
        }

        // An empty display thread returns early, so the list already on screen is never replaced
        // by an empty one.
        if (this.chatPresenter.getDisplayThread().getMessages().size() == 0) {
            AppLog.d("ChatActivity", "MessageDisplay: Third condition");
            return;
        }

        mMessagesList.T1().a2();
        showMessages(this.chatPresenter.getDisplayThread().getMessages());

        try {
            AppLog.d("ChatActivity", "MessageDisplay: Displayed == " + this.chatPresenter.currentThread.getMessages().size());
        } catch (Exception e) {
        }
    }

    @Override
    public void closeScreen() {
        this.finish();
    }

    @Override
    public int getCurrentTab() {
        if (chatPresenter != null) {
            return !chatPresenter.isGroupThread() ? 1 : 0;
        }
        return 0;
    }

    public void showDeleteConfirmation() {
        if (this.chatPresenter == null) {
            return ;
        }
        // Exactly one selected item picks the singular string, and the count is passed as the
        // format argument.
        int size = getActiveAdapter().R0().size();
        String str;
        if (size == 1) {
            str = getString(R.string.delete_confirmation_one, new Object[]{size});
        } else {
            str = getString(R.string.delete_confirmation, new Object[]{size});
        }

        ChatActivity activity = this;
        AlertDialog.Builder b_b = new StyledDialog.Builder(this)
                .setPendingLevel(getFilterMode())
                .v(R.string.title_confirm)
                .j(str)
                .r(R.string.menu_restore, (di, ev) -> {
                    activity.onDeleteConfirmed(di, ev);
                })
                .l(R.string.delete_dialog_cancel, null);

        // Any open alert is dismissed first, so alertDialog only ever tracks the one currently
        // showing.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (isFinishing()) {
            return ;
        }
        try {
            this.alertDialog = b_b.z();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComposerIdle() {
    }

    @Override
    public void onSearchQuery(String s) {
        // Each query is posted separately after 50 ms with no cancelling, so rapid input runs
        // every query in turn.
        new Handler().postDelayed(() -> {
            ChatActivity.this.scheduleSearchQuery(s);
        }, 50L);
    }

    @Override
    public void onKeyboardToggled(boolean show) {
        // keyboardSuppressed is cleared on every toggle, while layoutPending is only ever set
        // here, on show.
        keyboardSuppressed = false;
        if (show) {
            layoutPending = true;
        }
        resetInputState();
        int keyboardHeight = chatViewController.getKeyboardHeight();
        int adjustedHeight = chatViewController.getAdjustedHeight();
        mInput.onKeyboardChanged(show, keyboardHeight, adjustedHeight);
        if (show
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resetKeyboardOffset();
        }
        getWindow().setNavigationBarColor(getNavBarColor());
    }

    @Override
    public void onComposerReady() {
    }

    @Override
    public void collapseSearchTab() {
        int searchBarHeight = getResources().getDimensionPixelSize(R.dimen.search_tab_height);
        animateSearchTab(mSearchTab, searchBarHeight, false);
    }

    @Override
    public void showScheduledDate(Date scheduleDate) {
        mInput.setScheduledDate(scheduleDate);
    }

    @Override
    public void onScrollToItem(int currentItem) {
        // -1 means no target. The position update is posted to the list so it runs after pending
        // layout.
        if (currentItem != -1) {
            dismissProgress();
            ChatActivity activity = this;
            getMessagesList().post(() -> activity.updateItemPosition(currentItem));
        }
    }

    @Override
    public void showClearHistoryDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        try {
            ChatActivity activity = this;
            alertDialog = new StyledDialog.Builder(this)
                    .setPendingLevel(getFilterMode())
                    .w(null)
                    .i(R.string.clear_history_bulk)
                    .r(R.string.menu_restore, (di, ev) -> {
                        activity.confirmClearHistory(di, ev);
                    })
                    .l(R.string.delete_dialog_cancel, null)
                    .z();
        } catch (Exception e) {
        }
    }

    @Override
    public void exitSearch() {
        chatPresenter.setSearchActive(false);
    }

    @Override
    public void loadTile(JsonObject model, String html) {
        ScrapingWebView webView = new ScrapingWebView(this, tileLoader, new Gson(), model, html);
        messageList.add(webView);
        // Tiles from custom_provider are added to the content view off screen, one screen height
        // plus 500 px down and fully transparent. This gives the web view a real layout without
        // showing it. Other providers are only kept in messageList.
        if (model.F("provider").t().equals("custom_provider")) {
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(-1, -2);
            params.topMargin = ((int) ScreenUtils.getScreenHeight(this)) + 500;
            webView.setLayoutParams(params);
            webView.setAlpha(0.0f);
            mContentView.addView(webView);
        }

        webView.setOnDataParseListener(new ScrapingWebView.DataListener() {
            @Override
            public void onDataParsed(TileModel model, String pageSrc) {
                // Parsing callbacks may arrive off the main thread, so presenter and view work is
                // posted to the UI thread.
                runOnUiThread(() -> handleTileParsed(model, html, webView));
            }

            private void handleTileParsed(TileModel model, String pageSrc, ScrapingWebView webView) {
                if (chatPresenter == null) {
                    return;
                }

                chatPresenter.onTileParsed(model, pageSrc);
                getPendingItems(ChatActivity.this).remove(webView);
            }

            @Override
            public void onPageFinished2() {
                // When the page finishes, the web view is detached from whatever parent it has;
                // one with no parent is left alone.
                runOnUiThread(() -> removeTileView(webView));
            }

            private static void removeTileView(ScrapingWebView webView) {
                if (webView != null && webView.getParent() != null && webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
            }
        });
    }

    public boolean isIdle() {
        return attachmentType == ConversationType.NONE;
    }

    @Override
    public void showProgress() {
        // A showing progress dialog is replaced. The new one is indeterminate and cancelable.
        if (this.progressDialog3 != null && this.progressDialog3.isShowing()) {
            this.progressDialog3.dismiss();
        }

        this.progressDialog3 = ProgressDialog.show(this, "", getString(R.string.grid_loader_dialog_wait_for_blocking), true, true);
    }

    @Override
    public void addContactTag(ContactModel contact) {
        // Contact tags are added only while batching. A contact with no display name shows its
        // phone number instead.
        if (!batchingMessages) {
            return;
        }
        AppLog.d("ChatActivity", "Add selected contact tag " + contact.getDisplayName());
        this.mContactCompleteView.clearCompletionText();
        if (contact.getDisplayName() == null || contact.getDisplayName().isEmpty()) {
            contact.setDisplayName(contact.getPhoneNumber());
        }
        mContactCompleteView.addObjectSync(contact);
        if (mContactCompleteView.getObjects() == null || mContactCompleteView.getObjects().size() == 0) {
            mInput.getInputEditText().requestFocus();
        }
    }

    @Override
    public void prefillInput(String name) {
        // Prefill is skipped for null names, while batching, and in a selected group.
        if (name == null || batchingMessages || isSelectedGroup) {
            return;
        }
        // Set before setText, since text watchers run synchronously inside setText and must
        // already see the flag.
        suppressTyping = true;
        mInput.getInputEditText().setText(name);
        // Places the cursor after the prefilled name.
        mInput.getInputEditText().setSelection(name.length());
    }

}
