package com.prirara.chat.sms.presentation.chat.mainactivity;

import reactive.RxSingle;

import mainthread.MainThreadSchedulers;

import app.attachments.AttachmentPreviewDialog;
import app.chat.thread.ChatScreenView;
import core.AppConfig;
import app.core.StyledDialog;
import app.core.Utils;
import app.di.ActivityInjector;
import ui.listeners.OnVisibilityListener;
import messaging.model.MessageContent;
import app.chat.adapter.ChatPagerAdapter;
import app.text.spans.PopupController;
import subjects.BoolSubject;
import util.ColorTools;
import app.utils.Logger;
import workers.WorkerSchedulers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.entities.models.TopContact;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity;
import com.prirara.chat.sms.presentation.chat.view.ActionBottomBar;
import com.prirara.chat.sms.presentation.chat.view.ChatFragment;
import com.prirara.chat.sms.presentation.core.ActionGuard;
import com.prirara.chat.sms.view.ContactCompleteView;
import com.prirara.chat.sms.view.FixedRelativeLayout;
import com.stfalcon.chatkit.messages.MessagesList;

import io.alterac.blurkit.BlurLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@SuppressLint("NonConstantResourceId")
public class ChatActivity extends BaseComposerActivity implements ChatScreenView, ActionBottomBar.Listener, AttachmentPreviewDialog.PreviewCallback {

    /**
     * Shared by every instance. A rotation is handled only when the new orientation differs from
     * the last one seen by any instance; it starts at 0.
     */
    private static int orientation;

    @BindView
    BlurLayout mBlurView;

    @BindView
    FixedRelativeLayout mContentView;

    @BindView
    ContactCompleteView mContactCompleteView;

    @BindView
    TextView mNoReplyText;

    private ActivityInjector contactPresenter;

    private Parcelable savedListState;

    private boolean blurEnabled = false;

    private Handler handler;

    private Runnable hideKeyboardTask;

    private BoolSubject appearance = BoolSubject.create();

    private ArrayList<TopContact> contactItems;
    private ArrayList<ContactModel> selectedContacts;

    private static boolean hasPendingSend;
    private PopupController attachmentHelper;
    private int layoutMode;

    private ChatPagerAdapter pagerAdapter;
    private int currentTab;
    /**
     * Running total of the positions passed to setListPosition while the list can scroll.
     */
    private int filterMode = 0;
    /**
     * -1 means no message has been clicked. The auto-jump in onAttachedToWindow depends on this.
     */
    private int lastClickedPosition = -1;
    private Date startDate;
    private AlertDialog alertDialog;
    private Date endDate;
    private boolean dialogSuppressed;
    private boolean composerOpen;
    private boolean contactSearchActive;
    private int inputSpacing, avatarSize, cursorPosition;

    private boolean exitingScreen;

    private ImageView emojiIcon, actionImage;

    private OnVisibilityListener dateHeaderFormatter;

    com.stfalcon.chatkit.messages.j_2.k_2 inputListener2;

    boolean contactPickerOpen = false;

    private ContactsAdapter contactsAdapter;

    public void applyThreadTitle(TextView textView, ThreadModel threadModel) {
        String convTitle = threadModel.getCustomTitle(true);
        String title = convTitle != null ? convTitle : threadModel.getTitle(true);
        CharSequence text;
        if (threadModel.isNotificationOff()) {
            try {
                // Two spaces: the last one is where the icon goes, the first keeps a gap. For
                // example, "Ann" becomes "Ann  " (length 5), so the icon goes at index 4.
                String paddedTitle = title + "  ";
                int i = paddedTitle.length() - 1;
                float textSize = textView.getTextSize();
                int color = textView.getTextColors().getDefaultColor();
                // Mostly opaque colours whose hex form is #000000 are swapped for a resource
                // colour. Any other colour is blended 10% toward black or white, depending on
                // ColorTools.isDark.
                if (Color.alpha(color) >= 128 && "#000000".equals(Utils.toHexColor(color))) {
                    color = ContextCompat.getColor(getApplicationContext(), 2131100505);
                } else {
                    color = ColorUtils.blendARGB(color, ColorTools.isDark(color) ? Color.BLACK : Color.WHITE, 0.1f);
                }
                text = Utils.createIconSpan(getApplicationContext(), 2131231790, paddedTitle, i, textSize, color);
            } catch (Exception ex) {
                ex.printStackTrace();
                text = title;
            }
        } else {
            text = title;
        }
        // Uses the raw title, not the muted span, so a blocked thread shows no mute icon. If this
        // fails, text keeps its earlier value.
        if (title != null && threadModel.isBlocked()) {
            try {
                float textSize = textView.getTextSize();
                int color = textView.getTextColors().getDefaultColor();
                if (Color.alpha(color) >= 128 && "#000000".equals(Utils.toHexColor(color))) {
                    color = ContextCompat.getColor(getApplicationContext(), 2131100505);
                } else {
                    color = ColorUtils.blendARGB(color, ColorTools.isDark(color) ? Color.BLACK : Color.WHITE, 0.1f);
                }
                text = Utils.replaceWithIcons(getApplicationContext(), 2131231657, title, "\u2716", textSize, color);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        textView.setText(text);
    }

    @Override
    public void showAttachments(MessageContent[] attachments) {
        Utils.showDocsDialogWithRef(this, alertDialog, attachments, getCount());
    }

    @Override
    public void showSubtitleNotice() {
        mToolbar.setSubtitle(2131888669);
        this.mediaMode = true;
    }

    /**
     * Toggles a whole group. Membership is tested with TopContact equality, so that equality
     * decides which branch runs.
     */
    @Override
    public void toggleTopContact(TopContact topContact) {
        if (contactItems == null) {
            contactItems = new ArrayList<>();
        }
        if (selectedContacts == null) {
            selectedContacts = new ArrayList<>();
        }
        if (contactItems.contains(topContact)) {
            contactItems.remove(topContact);
            // Works on a copy, so stripping shared members never changes the group's own list.
            ArrayList<TopContact.LightContact> contacts = new ArrayList<>(topContact.getContacts());
            // Members still covered by another selected group are left out, so removing one group
            // keeps the recipients it shares with others.
            for (TopContact contact : contactItems) {
                for (TopContact.LightContact lightContact : contact.getContacts()) {
                    contacts.remove(lightContact);
                }
            }
            if (!contacts.isEmpty()) {
                for (TopContact.LightContact lightContact : contacts) {
                    ContactModel model = new ContactModel();
                    // On this path numbers are normalised before the model is built. The adding
                    // path passes numbers through as given.
                    model.setPhoneNumber(Utils.normalizePhoneNumber(getContext(), lightContact.getPhoneNumber()));
                    model.setDisplayName(lightContact.getName());
                    if (!selectedContacts.contains(model)) {
                        chatPresenter.addRecipient(model);
                    }
                }
            }
        } else {
            // Skip contacts that are already in the recipient field
            ArrayList<TopContact.LightContact> contacts = new ArrayList<>();
            for (TopContact.LightContact lightContact : topContact.getContacts()) {
                boolean contains = false;
                // Matching uses Utils.isSameNumber, not string equality, against the recipients
                // already in the field.
                for (ContactModel contact : mContactCompleteView.getObjects()) {
                    if (Utils.isSameNumber(getContext(), contact.getPhoneNumber(), lightContact.getPhoneNumber())) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    contacts.add(lightContact);
                }
            }

            for (TopContact.LightContact lightContact : contacts) {
                ContactModel model = new ContactModel();
                model.setLookupKey(lightContact.getLookupKey());
                model.setDisplayName(lightContact.getName());
                model.setPhoneNumber(lightContact.getPhoneNumber());
                // Marks each model as coming from a group before it goes to the presenter with the
                // current recipient list.
                model.setOriginatesFromGroup(true);
                chatPresenter.updateTag(mContactCompleteView.getObjects(), model);
            }
            // The group counts as selected even if every member was already present, so the next
            // toggle takes the removal branch.
            contactItems.add(topContact);
        }
        contactsAdapter.h();
    }

    @Override
    public void clearMessageSelection() {
        getActiveAdapter().C1();
    }

    /**
     * Uses getTitle(), not the custom title, and writes it to the toolbar subtitle.
     */
    public void updateToolbarTitle(ThreadModel model) {
        if (this.mToolbar != null) {
            String title = model.getTitle();
            if (model.isNotificationOff()) {
                try {
                    String paddedTitle = title + "  ";
                    int i = paddedTitle.length() - 1;
                    // Assumes the toolbar's second child is a TextView. A null or other view
                    // throws, and the catch falls back to a plain subtitle.
                    TextView toolbarTitle = (TextView) mToolbar.getChildAt(1);
                    float textSize = toolbarTitle.getTextSize();
                    int color = toolbarTitle.getTextColors().getDefaultColor();
                    if (Color.alpha(color) >= 128 && "#000000".equals(Utils.toHexColor(color))) {
                        color = ContextCompat.getColor(getApplicationContext(), 2131100505);
                    } else {
                        color = ColorUtils.blendARGB(color, ColorTools.isDark(color) ? Color.BLACK : Color.WHITE, 0.1f);
                    }
                    SpannableString span2 = Utils.createIconSpan(getApplicationContext(), 2131231790, paddedTitle, i, textSize, color);
                    mToolbar.setSubtitle(span2);
                } catch (Exception ex) {
                    mToolbar.setSubtitle(title);
                }
            } else {
                mToolbar.setSubtitle(title);
            }
        }
    }

    @Override
    public void showScheduledTime(String item, Date dateTime) {
        // onScheduleSet runs only when a date is given. The schedule screen opens either way.
        if (dateTime != null)
            onScheduleSet();
        Navigator.openSchedule(this, item, dateTime);
    }

    @Override
    public void appendMessage(MessageModel model) {
        // Dismissed before the field is overwritten so the old dialog is not left showing with no
        // reference.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        try {
            alertDialog = new StyledDialog.Builder(this)
                    .L(getCount())
                    .v(2131886169)
                    .i(2131888675)
                    .r(2131886169, (dialog, which) -> {
                        resendMessage(model, dialog, which);
                    })
                    .l(2131886278, null)
                    .z();
        } catch (Exception ex) {

        }
    }

    @Override
    public void showNotice(String item) {
        Navigator.openNotice(this, item);
    }

    public void fastAnswerClicked(View v) {
        if (v instanceof TextView) {
            mInput.getInputEditText().setText("");
            mInput.getInputEditText().append(((TextView) v).getText().toString());
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                resetKeyboardOffset();
            }
        }
    }

    /**
     * Result extras: the batching flag, plus the inbox type when a presenter exists.
     */
    @Override
    public void finish() {
        Logger.logInfo("ChatActivity", "CRASH DEBUG: finishing");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("compose", batchingMessages);
        if (chatPresenter != null) resultIntent.putExtra("inboxType", chatPresenter.getInboxType());
        // The result must be set before super.finish() or the caller may not receive it.
        setResult(RESULT_OK, resultIntent);
        super.finish();
        // Exit animation; it must follow finish() to apply to this transition.
        this.overridePendingTransition(2130772020, 2130771981);
    }

    @Override
    public void runAfterDelay(long delay) {
        // new Handler() binds to the calling thread's looper, so this must be called on a looper
        // thread.
        new Handler().postDelayed(this::requestFastAnswers, delay);
    }

    @Override
    public int removeItem(String o) {
        // Read before removal, since the item is gone afterwards. The caller gets the old
        // position.
        int i = getActiveAdapter().O0(o);
        getActiveAdapter().w0(o);
        setFastAnswersVisible(false);
        // Posted so the sync runs after the list has processed the removal.
        getMessagesList().post(() -> syncListStack());
        return i;
    }

    @Override
    public void showDialogText(String fullName, String messageBody) {
        Navigator.showTextDialog(this, fullName, messageBody);
    }

    @Override
    public void clearComposer() {
        if (appearance != null) {
            // Feeds the 5-second debounce set up in hideTyping2: a burst of calls ends in one
            // onAppearanceDebounced call after 5 s of quiet.
            appearance.onNext(true);
        }
    }

    @Override
    public void addContact(ContactModel tag) {
        // Only acts in batching mode, where it removes the tag asynchronously.
        if (!batchingMessages) return;
        Logger.logInfo("ChatActivity", "Remove selected contact tag for contact " + tag.getDisplayName());
        mContactCompleteView.removeObjectAsync(tag);
    }

    @Override
    public void onDraftChanged(String text) {
    }


    @Override
    public void showMessageInUi(MessageModel model) {
        if (chatPresenter == null) return;
        // Skips group threads that are not WhatsApp groups when their messages are not mixed or
        // when batching is on.
        if (chatPresenter.isGroupThread() && (!chatPresenter.hasMixedMessages() || batchingMessages) && !chatPresenter.isWhatsAppGroup()) {
            return;
        }
        // Marshalled to the UI thread so this can be called from any thread.
        runOnUiThread(() -> showTypingIndicator(model));
    }

    @Override
    public void showTyping2() {

        // While suppressed, no dialog is shown or replaced.
        if (this.dialogSuppressed) return;

        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            // A showing dialog that already has this view is kept. Only its dismiss listener is
            // rehooked, and no new dialog is built.
            View r = alertDialog.getWindow().findViewById(2131363078);
            if (r != null) {
                alertDialog.setOnDismissListener(this::onDialogCancel);
                return;
            } else {
                alertDialog.dismiss();
            }
        }
        final StyledDialog.Builder builder = new StyledDialog.Builder(this).L(getCount());
        View view = getLayoutInflater().inflate(2131558674, null);
        TextView textView = view.findViewById(2131363031);
        Button positiveButton = view.findViewById(2131362803);
        Button negativeButton = view.findViewById(2131362714);
        StyledDialog.applyButtonTextSize(this, textView);
        StyledDialog.applyDialogTextSize(this, positiveButton);
        StyledDialog.applyDialogTextSize(this, negativeButton);
        positiveButton.setOnClickListener(this::dismissActionDialog);
        negativeButton.setOnClickListener(this::onDismissAndClose);
        builder.y(view);
        alertDialog = builder.a();
        alertDialog.setCancelable(true);
        // Showing a window for a finishing activity can raise BadTokenException, so the built
        // dialog is dropped.
        if (isFinishing()) {
            return;
        }
        try {
            alertDialog.show();
            // Width is set after show(), because layout set before show() is overridden when the
            // window is attached.
            alertDialog.getWindow().setLayout((int) getResources().getDimension(2131166062), ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    public void hideTyping2() {
        try {
            // Each call adds another subscription. Values are debounced off the main thread and
            // delivered on the main thread.
            appearance.debounce(5L, TimeUnit.SECONDS)
                    .observeOn(MainThreadSchedulers.mainThread())
                    .subscribeOn(WorkerSchedulers.io())
                    .subscribe(value -> onAppearanceDebounced(this, (Boolean) value));


            AppConfig config = AppConfig.getInstance(getApplicationContext());
            if (config.isBannerRequired()) {
                updateNoNetworkBanner();
            }
            // A reload runs when either hints or auto-reload are enabled, and only if a presenter
            // exists.
            if (config.isHintsEnabled() || config.isAutoReloadEnabled()) {
                if (chatPresenter != null) {
                    chatPresenter.loadMessages(false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onGalleryClick() {
        dismissLoading();
    }

    @Override
    protected boolean isScrollFabAllowed() {
        return composerOpen;
    }

    @Override
    public void cancelPendingHide() {
        if (handler != null && hideKeyboardTask != null) {
            handler.removeCallbacks(hideKeyboardTask);
            // Cleared so a second call skips the removal. restoreTypingIndicator runs even when
            // nothing was pending.
            handler = null;
        }
        restoreTypingIndicator();
    }

    @Override
    public void onSearchToggled(boolean collapsed) {

    }

    @Override
    public void hideContactPicker() {
        // Leaves compose mode. The presenter must be non-null here, and the options menu is
        // rebuilt for the new mode.
        setComposeMode(false);
        contactPickerOpen = false;
        contactSearchActive = false;
        mContactCompleteView.setVisibility(View.GONE);
        chatPresenter.updateView();
        invalidateOptionsMenu();
    }

    @Override
    public void setListPosition(int currentPosition) {

        mBlurView.e0();

        if (chatPresenter != null) {
            // A list that can scroll either way adds the position to filterMode and refreshes
            // blur. A list that cannot scroll forces the blur layouts.
            if (getMessagesList().canScrollVertically(1) || getMessagesList().canScrollVertically(-1)) {
                filterMode = filterMode + currentPosition;
                if (chatPresenter != null) {
                    // Posted so the blur work runs after the list's pending layout.
                    getMessagesList().post(this::invalidateBlurLayouts);
                }
            } else {
                getMessagesList().post(this::forceBlurLayouts);
            }
        } else {
            if (this.mMessagesList != null || this.mMessagesList.canScrollVertically(1) || this.mMessagesList.canScrollVertically(-1)) {
                filterMode = filterMode + currentPosition;
                if (chatPresenter != null) {
                    getMessagesList().post(this::invalidateBlurLayouts);
                } else {
                    this.mMessagesList.post(this::reapplyBlurLayouts);
                }
            } else {
                if (chatPresenter != null) {
                    getMessagesList().post(this::forceBlurLayouts);
                } else {
                    this.mMessagesList.post(this::refreshBlurLayouts);
                }
            }
        }
    }

    @Override
    public void scrollToMessage(int offset, String messageId) {
        getMessagesList().d2(messageId);
        getMessagesList().I1(offset);
    }

    @Override
    public void applyLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
        // Defaults match case 1. A mode outside 0–3 keeps them, but is still stored in layoutMode.
        int paddingValue = getResources().getDimensionPixelSize(2131165990);
        int textSize = getResources().getDimensionPixelSize(2131166005);
        this.inputSpacing = getResources().getDimensionPixelSize(2131166474);
        this.avatarSize = getResources().getDimensionPixelSize(2131166841);
        this.cursorPosition = getResources().getDimensionPixelSize(2131166757);

        switch (layoutMode) {
            case 0:
                paddingValue = getResources().getDimensionPixelSize(2131165993);
                textSize = getResources().getDimensionPixelSize(2131166008);
                this.inputSpacing = getResources().getDimensionPixelSize(2131166475);
                this.avatarSize = getResources().getDimensionPixelSize(2131166842);
                this.cursorPosition = getResources().getDimensionPixelSize(2131166758);
                break;
            case 1:
                paddingValue = getResources().getDimensionPixelSize(2131165990);
                textSize = getResources().getDimensionPixelSize(2131166005);
                this.inputSpacing = getResources().getDimensionPixelSize(2131166474);
                this.avatarSize = getResources().getDimensionPixelSize(2131166841);
                this.cursorPosition = getResources().getDimensionPixelSize(2131166757);
                break;
            case 2:
                paddingValue = getResources().getDimensionPixelSize(2131165992);
                textSize = getResources().getDimensionPixelSize(2131166007);
                this.inputSpacing = getResources().getDimensionPixelSize(2131166473);
                this.avatarSize = getResources().getDimensionPixelSize(2131166840);
                this.cursorPosition = getResources().getDimensionPixelSize(2131166756);
                break;
            case 3:
                paddingValue = getResources().getDimensionPixelSize(2131165991);
                textSize = getResources().getDimensionPixelSize(2131166006);
                this.inputSpacing = getResources().getDimensionPixelSize(2131166472);
                this.avatarSize = getResources().getDimensionPixelSize(2131166839);
                this.cursorPosition = getResources().getDimensionPixelSize(2131166755);
                break;
        }

        mMessagesList.o2(paddingValue);
        mMessagesList.p2(paddingValue);
        mMessagesList.m2(textSize);
        mInput.w0(paddingValue);
        if (pagerAdapter != null) {
            // Only pages 0 and 1 of the pager are restyled, alongside the main list and the input.
            for (int i = 0; i < 2; i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment != null && fragment instanceof ChatFragment) {
                    MessagesList list = ((ChatFragment) fragment).getChatView();
                    if (list != null) {
                        list.o2(paddingValue);
                        list.p2(paddingValue);
                        list.m2(textSize);
                    }
                }
            }
        }
    }

    @Override
    public void setHeaderPosition(int messagePosition) {

    }

    @Override
    public void notifyDataChanged() {
        updateDeliveryStatus();
    }

    @Override
    public void onBottomVisible(boolean visible) {
    }

    @Override
    public void restoreScrollState() {
        getMessagesList().getLayoutManager().onRestoreInstanceState(savedListState);
    }

    @Override
    public void setItemChecked(int value, boolean increase) {
        AppConfig config = AppConfig.getInstance(getApplicationContext());
        if (config == null) return;
        if (config.isHintsEnabled()) {
            // The hint snack appears once per activity instance. Later calls, or calls with hints
            // off, go to clearComposer.
            if (!blurEnabled) {
                blurEnabled = true;
                Utils.showSnackMessage(this, String.format(getString(increase ? 2131887885 : 2131887886), value), 1);
                // Scrolls to the bottom 3 s after the snack, on the main looper.
                new Handler(Looper.getMainLooper()).postDelayed(this::scrollToBottomNow, 3000L);
            } else {
                clearComposer();
            }
        } else {
            clearComposer();
        }
    }

    @Override
    public ActivityInjector getPresenter() {
        return contactPresenter;
    }

    @Override
    public void loadContacts(String query) {
        // Contacts are built on the computation scheduler and delivered on the main thread. The
        // subscription is kept in the activity's disposables.
        getDisposables().add(RxSingle.fromCallable(() -> buildContactModels(query))
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeOn(WorkerSchedulers.computation())
                .subscribe((result, error) -> onContactsLoaded(this, (ContactModel[]) result, (Throwable) error)));
    }


    @Override
    public void onMicClick() {
        // Shows the delete confirmation only if ActionGuard allows DELETE.
        if (isActionAllowed(ActionGuard.ConversationAction.DELETE)) {
            showDeleteConfirmation();
        }
    }

    @Override
    public MessagesList getMessagesList() {
        // Always the list of the current pager page, so callers follow tab changes.
        return getMessageListAt(getCurrentPageIndex());
    }

    @Override
    public int getTypingIndicatorResId() {
        return getActiveAdapter().L0("typing_indicator.gif");
    }

    @Override
    public boolean isEditTextFocusable() {
        return batchingMessages;
    }

    @Override
    protected void onComposerOpened() {
        // Media mode takes precedence. The no-recipient toast shows only in batching mode with
        // nothing selected.
        if (this.mediaMode) {
            Utils.showMessage(this, 2131888673);
        } else if (this.batchingMessages && (this.selectedContacts == null || this.selectedContacts.isEmpty())) {
            if (isFinishing()) return;
            try {
                Toast t = Toast.makeText(this, 2131887806, Toast.LENGTH_SHORT);
                // Centred horizontally, 64 dp below the top edge.
                t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, (int) Utils.dpToPx(this, 64.0F));
                t.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        try {
            mMessagesList.a2();
        } catch (Exception ex) {
            Logger.logInfo("ChatActivity", "MessageDisplay: Chat Refreshed");
            ex.printStackTrace();
        }
    }

    @Override
    public void showHelp() {
        Navigator.openHelp(this);
    }

    @Override
    public void onBottomBarShown() {
        getMessagesList().I1(0);
    }

    @Override
    public void setRefreshing3(boolean mNoReply) {
        // When false, only the reply state changes; the notice text is left as it was.
        setReplyEnabled(mNoReply);
        if (mNoReply) {
            String refresh_text = getString(2131886314);
            String no_reply_text = String.format(getString(2131888449), refresh_text);
            // The formatted string must contain the refresh text or start is -1 and setSpan
            // throws. For example, "Tap %s" with "Refresh" gives "Tap Refresh", so start is 4 and
            // end is 11.
            int start = no_reply_text.indexOf(refresh_text);
            int end = start + refresh_text.length();
            SpannableString wordtoSpan = new SpannableString(no_reply_text);
            wordtoSpan.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ChatActivity.refreshContent(ChatActivity.this);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mNoReplyText.setText(wordtoSpan);
            // A ClickableSpan only receives taps with a movement method like this set.
            mNoReplyText.setMovementMethod(LinkMovementMethod.getInstance());
            mNoReplyText.setOnClickListener(ChatActivity.this::onRefreshClick);
            final int clickablePadding = (int) Utils.dpToPx(getApplicationContext(), 8.0F);
            // 8 dp padding on three sides and 16 dp at the bottom enlarge the tap area.
            mNoReplyText.setPadding(clickablePadding, clickablePadding, clickablePadding, clickablePadding * 2);
        }
    }

    @Override
    public void onDataRefreshed() {
        updateComposerState(false);
        // Posted so the scroll happens after the refreshed list lays out.
        getMessagesList().post(this::scrollToEndIfNeeded);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Jumps to the newest message only if nothing was clicked and either the first tab is
            // current or the composer is closed.
            if ((currentTab == 0 || !composerOpen) && lastClickedPosition == -1) {
                // Page 0 for WhatsApp groups, page 1 otherwise. A null presenter throws here and
                // is only logged.
                MessagesList listView = getMessageListAt(chatPresenter.isWhatsAppGroup() ? 0 : 1);
                jumpToNewestLater(listView);
            }
        } catch (Exception ex) {
            Utils.logError("ChatActivity", ex);
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: an invalid schedule swallows back entirely. Emoji closing or opening is
        // handled before normal navigation.
        if (chatPresenter == null) {
            super.onBackPressed();
        } else if (!chatPresenter.checkScheduleValid()) {
        } else if (emojiClosing) {
            chatPresenter.showLoading();
        } else if (emojiOpening) {
            chatPresenter.setLoadingState(false);
            ViewGroup.LayoutParams params = mContentView.getLayoutParams();
            // Restores full height to the content view after the emoji panel.
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mContentView.requestLayout();
        } else {
            goBack();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.logInfo("ChatActivity", "Configuration Changed: " + newConfig.toString());

        // Runs only on a real orientation change; other configuration changes are just logged.
        if (ChatActivity.orientation != newConfig.orientation) {
            ChatActivity.orientation = newConfig.orientation;
            // Delayed 10 ms so the presenter and adapter update after the current configuration
            // pass.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (chatPresenter != null && chatPresenter.isScrollPending()) {
                        chatPresenter.setLoadingState(false);
                        chatPresenter.showLoading();
                    }
                    if (groupMessageAdapter != null)
                        groupMessageAdapter.notifyDataSetChanged();

                }
            }, 10L);

            // An open attachment popup is dismissed on rotation.
            if (attachmentHelper != null && attachmentHelper.isShowing()) {
                attachmentHelper.dismiss();
            }
            mInput.i0();
            // The composer state is restored only if one was saved and the screen is not exiting.
            if (chatPresenter.composerState != null && !exitingScreen) {
                chatPresenter.restoreComposerState();
            }
            applyConfiguration(newConfig);
        }
    }
}
