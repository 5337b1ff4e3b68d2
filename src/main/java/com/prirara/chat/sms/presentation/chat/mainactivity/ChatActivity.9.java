package com.prirara.chat.sms.presentation.chat.mainactivity;

import app.messaging.SmsSettings;

import ui.listeners.OnPanelSelectListener;
import ui.listeners.OnToggleListener;
import ui.listeners.OnActionListener;
import ui.listeners.OnVisibilityListener;

import app.chat.thread.ChatPresenterBase;
import app.chat.thread.ChatScreenView;
import app.chat.adapter.ChatPagerAdapter;
import app.ads.Presenter;
import app.core.SunTimes;
import app.core.Utils;
import app.core.StyledDialog;
import app.core.ErrorReporter;
import app.utils.ColorUtils;
import app.utils.Logger;
import app.attachments.AttachmentPreviewDialog;
import messaging.model.MessageContent;
import event.AppEvent;
import presentation.chat.BaseChatPresenter;
import gif.GifRepository;
import media.MediaActionHandler;
import decor.HeaderBackground;
import observe.ResultObserver;
import dispose.SubscriptionHandle;
import tasks.SubscriptionBag;
import streams.StreamSubscription;
import compat.ThemeHelper;
import compat.TopBar;
import imaging.ImageRequestOptions;
import targets.BackgroundTarget;
import transitions.ImageTransition;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.LocationModel;
import com.prirara.chat.sms.domain.entities.models.TopContact;
import com.prirara.chat.sms.presentation.chat.add_phone.AddPhoneNumberActivity;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity;
import com.prirara.chat.sms.presentation.chat.view.ActionBottomBar;
import com.prirara.chat.sms.presentation.chat.view.ChatFragment;
import com.prirara.chat.sms.view.ContactCompleteView;
import com.prirara.chat.sms.view.FixedRelativeLayout;
import com.prirara.chat.sms.view.OverScrollBounceBehavior;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.vanniktech.emoji.G_2;
import com.vanniktech.emoji.f_2;

import io.alterac.blurkit.BlurLayout;

import j$.util.function.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Chat thread screen. Group threads with mixed messages use a pager of ChatFragment lists, and all
 * other threads use the main list.
 */
@SuppressLint("NonConstantResourceId")
public class ChatActivity extends BaseComposerActivity implements ChatScreenView, ActionBottomBar.Listener, AttachmentPreviewDialog.PreviewCallback {

    private int composerHeight = 0;
    private BroadcastReceiver blurReceiver;
    private IntentFilter connectivityFilter;
    private SubscriptionBag disposables = new SubscriptionBag();
    private int layoutMode;
    private ImageView actionImage;
    @BindView
    TextView mStickyHeaderDateValue;
    @BindView
    TextView mStickyHeaderSecondDateValue;
    @BindView
    RelativeLayout mStickyHeader;
    @BindView
    RelativeLayout mStickyHeaderSecond;
    private ProgressDialog progressDialog3;
    private androidx.appcompat.app.a_2 alertDialog;
    @BindView
    ContactCompleteView mContactCompleteView;
    private ArrayList contactItems;
    private ArrayList selectedContacts;
    private ImageView emojiIcon;
    /**
     * -1 means no message position is held. Any other value stops auto-scroll on typing.
     */
    private int lastClickedPosition = -1;
    private boolean composerOpen;
    private boolean blurEnabled = false;
    private boolean isLoading;
    private ChatPagerAdapter pagerAdapter;
    private boolean dialogSuppressed;
    private int inputSpacing;
    private com.google.android.material.bottomsheet.a_2 bottomSheetDialog;
    private SmsSettings chatViewController;
    private G_2 dateFormatter;
    private GifRepository attachmentHelper2;
    private f_2 emojiPopup;
    private OnActionListener gifLoader;
    private OnToggleListener attachmentHolders;
    private OnPanelSelectListener emojiPicker;

    @BindView
    BlurLayout mBlurView;
    @BindView
    FixedRelativeLayout mContentView;
    @BindView
    BlurLayout mTopBlurView;
    @BindView
    CardView mStickyHeaderFrameLayout;
    @BindView
    CardView mStickyHeaderSecondFrameLayout;
    private StreamSubscription subscription;
    private OnVisibilityListener dateHeaderFormatter;
    /**
     * Static, so it is shared by all instances of this screen.
     */
    private static boolean hasPendingSend;
    private int currentTab;

    @Override
    public void showTypingIndicator(String str, String str2, String str3) {
        // Typing indicators are shown only in a live, unpaused screen. Non-WhatsApp groups never
        // show one.
        if (paused || chatPresenter == null || (chatPresenter.isGroupThread() && !chatPresenter.isWhatsAppGroup())) {
            return;
        }
        // If the adapter throws IllegalStateException, the indicator is skipped but the scroll
        // below still runs.
        try {
            if (getActiveAdapter() != null) {
                if (getActiveAdapter().Z0()) {
                    return;
                }
                getActiveAdapter().A1(str, str2, str3);
            }
        } catch (IllegalStateException unused) {
        }
        // Auto-scroll is skipped while the composer is open on any tab other than the first, and
        // while a message position is held.
        if (currentTab != 0 && composerOpen) {
            return;
        }
        if (lastClickedPosition != -1) {
            return;
        }
        // Non-WhatsApp group threads already returned above. A non-group thread passes index 1
        // here, and getMessageListAt returns the main list for it anyway. A WhatsApp group uses
        // page 0.
        scrollToNewestLater(getMessageListAt(chatPresenter.isWhatsAppGroup() ^ true ? 1 : 0));
    }

    @Override
    public void onChatCleared() {
        try {
            mMessagesList.T1().a2();
        } catch (Exception e) {
            Logger.logInfo("ChatActivity", "MessageDisplay: Chat Cleared");
            e.printStackTrace();
        }
    }

    @Override
    public void showError(Throwable th, boolean z) {
        if (isFinishing()) {
            return;
        }
        try {
            if (z) {
                String message = th.getMessage();
                String string = getString(R.string.some_error);
                // A message of exactly "1" gets the generic text. Any other message is inserted
                // into the invalid-request text.
                if (!"1".equals(message)) {
                    String format = String.format(getString(R.string.err_invalid_request), message);
                    string = format;
                }
                Utils.showShortMessage(this, string);
                return;
            }
            Utils.showMessage(this, (int) R.string.something_went_wrong);
        } catch (Throwable th2) {
            th2.printStackTrace();
        }
    }

    public void invalidateBlurViews() {
        this.mTopBlurView.X();
        this.mBlurView.X();
    }

    @Override
    public void onShareLocation() {
        chatPresenter.notifyScroll(false, false);
        chatPresenter.onLocationRequested();
        LocationModel.LocationChangeListener listener = new LocationModel.LocationChangeListener() {
            @Override
            public void onLocationUpdated(double d, double d2) {
                if (ChatActivity.this.chatPresenter != null) {
                    ChatActivity.this.chatPresenter.onLocationUpdated();
                }
            }

            @Override
            public void removeCallback() {
                ChatActivity.this.locationModel.removeUpdates();
            }

            @Override
            public void onShare(String str, String str2) {
            }
        };
        LocationModel.LocationStatus locationStatus = LocationModel.getLocationStatus(this);
        // When the system would show no rationale for either location permission, the user is sent
        // to this app's settings page instead of being asked.
        if (locationStatus == LocationModel.LocationStatus.PERMISSION_DENIED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION")
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_COARSE_LOCATION")) {
                try {
                    Utils.showMessage(this, (int) R.string.err_location);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                } catch (ActivityNotFoundException notFound) {
                    try {
                        Utils.showMessage(this, (int) R.string.err_location);
                    } catch (Exception e) {
                        notFound.printStackTrace();
                    }
                }
            } else {
                // Location is requested only if both permissions are granted. A denial or an error
                // does nothing.
                permissionHelper.request(this, "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION").subscribe(new ResultObserver() {
                    public void onResult(Boolean bool) {
                        if (bool) {
                            ChatActivity.this.locationModel.requestGpsWithListener(ChatActivity.this, listener);
                        }
                    }

                    @Override
                    public void onSubscribe(SubscriptionHandle handle) {
                    }

                    @Override
                    public void onNext(Object obj) {
                        onResult((Boolean) obj);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable th) {
                    }
                });
            }
        } else if (locationStatus == LocationModel.LocationStatus.GPS_OFF) {
            this.locationModel.requestGpsWithListener(this, listener);
        } else {
            this.locationModel.getLocation(listener);
        }
    }

    @Override
    public void setupInputPanels() {
        keyboardSuppressed = true;
        getWindow().setNavigationBarColor(Utils.getThemeColor(getContext(), (int) R.attr.v2BlurView_bg_color, (int) R.color.primaryColorDark));
        int smsSegments;
        // 2 is Configuration.ORIENTATION_LANDSCAPE. In landscape the value from getMmsSize sets
        // the panel height and is passed in place of getSmsSegments.
        if (getResources().getConfiguration().orientation == 2) {
            int mmsSize = chatViewController.getMmsSize();
            applyPanelHeight(mmsSize);
            smsSegments = mmsSize;
        } else {
            smsSegments = chatViewController.getSmsSegments();
        }
        int errorCode = chatViewController.getErrorCode();
        // Layout is updated both before and after the input is attached, so the panel sees the
        // current size and the screen then sees the panel.
        updateLayout();
        mInput.o0(mContentView, getPanelContainer(), attachmentHolders, gifLoader, dateHeaderFormatter, emojiPicker, emojiPopup, dateFormatter, attachmentHelper2, smsSegments, errorCode);
        runNonNullCallback(null);
        updateLayout();
        exitSearch();
        if (autoScroll) {
            onInputChanged();
        }
    }

    @Override
    public void runNonNullCallback(Runnable runnable) {
        super.runNonNullCallback(runnable);
        if (getResources().getConfiguration().orientation == 2) {
            hideStickyHeaders();
            TopBar topBar = getTopBar();
            // In landscape the top bar is hidden when the height left beside it is smaller than
            // the input panel.
            if (topBar != null && computeAvailableHeight(topBar.getHeight()) < mInput.getHeight()) {
                topBar.hide();
            }
        }
    }

    @Override
    public void showBubbleStyleDialog() {
        androidx.appcompat.app.a_2 dialog = this.alertDialog;
        // An open alert is dismissed first, so alertDialog tracks only the newest dialog. Failures
        // from show() are printed, not thrown.
        if (dialog != null && dialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        StyledDialog.Builder builder = new StyledDialog.Builder(this).setPendingLevel(getThemeStyle());
        builder.setTitle((int) R.string.select_bubble_style_str);
        // layoutMode is the index into these three options, 0 to 2.
        builder.setItemsFromArray(new String[]{getString(R.string.whatsapp), getString(R.string.whatsapp_connect), getString(R.string.modern_style)}, 2, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                ChatActivity.this.selectOption(dialogInterface, i);
            }
        });
        builder.setInitialSelection(this.layoutMode);
        builder.setPositiveButton((int) R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                ChatActivity.this.confirmOption(dialogInterface, i);
            }
        });
        builder.setNegativeButton((int) R.string.cancel, null);
        try {
            this.alertDialog = builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isContactDisabled(ContactModel contactModel) {
        // No contact is ever disabled on this screen.
        return false;
    }

    @Override
    public void showMessage(int i) {
        Utils.showMessage(this, i);
    }

    @Override
    public void openAddPhoneNumber() {
        androidx.appcompat.app.a_2 dialog = this.alertDialog;
        if (dialog != null && dialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        // Set before navigating away, so the return from the add-number screen can be told apart.
        dialogSuppressed = true;
        AddPhoneNumberActivity.setCardBackgroundColor(getThemeStyle());
        navigator.animateOpen(this);
    }

    @Override
    protected void onInputColorChanged(int i) {
        super.onInputColorChanged(i);
        MessageInput messageInput = this.mInput;
        if (messageInput != null) {
            messageInput.setInputColors(i);
        }
        MessagesList messagesList = this.mMessagesList;
        if (messagesList != null) {
            messagesList.q2(i);
        }
        if (this.pagerAdapter != null) {
            // Every ChatFragment page gets the colour as well as the main list. Pages without a
            // view yet are skipped.
            for (int i2 = 0; i2 < this.pagerAdapter.getCount(); i2++) {
                Fragment item = this.pagerAdapter.getItem(i2);
                if (item != null && item instanceof ChatFragment) {
                    MessagesList chatView = ((ChatFragment) item).getChatView();
                    if (chatView != null) {
                        chatView.q2(i);
                    }
                }
            }
        }
    }

    @Override
    public void handleMediaAction(MediaActionHandler.ActionCallback actionCallback) {
        permissionHelper.handleAction(this, actionCallback);
    }

    @Override
    public void loadImage(String str) {
        com.bumptech.glide.k_2 requestManager = this.imageRequestManager;
        if (requestManager != null) {
            Utils.loadImageResized(this, requestManager, str);
        }
    }

    @Override
    public void applyBubbleColors(int i, int i2) {
        // 0 means no colour was given and selects the theme default. Fully transparent black
        // therefore cannot be requested.
        if (i == 0) {
            i = ContextCompat.getColor(this, (int) R.color.primary);
        }
        if (i2 == 0) {
            i2 = ContextCompat.getColor(this, (int) R.color.primaryDark);
        }
        if (getMessagesList() != null) {
            getMessagesList().l2(getThemeStyle(), i, i2);
        }
        if (this.pagerAdapter != null) {
            for (int i3 = 0; i3 < this.pagerAdapter.getCount(); i3++) {
                Fragment item = this.pagerAdapter.getItem(i3);
                if (item != null && item instanceof ChatFragment) {
                    MessagesList chatView = ((ChatFragment) item).getChatView();
                    if (chatView != null) {
                        chatView.l2(getThemeStyle(), i, i2);
                    }
                }
            }
        }
    }

    @Override
    public void showAlternativeNumbers(ContactModel contactModel) {
        Utils.showAlternativeNumbersDialog(this, contactModel, mContactCompleteView.getObjects(), (Consumer<ContactModel>) this::onContactChosen);
    }

    @Override
    public void scheduleReload(boolean z) {
        if (!z) {
            toggleNotifier(false);
        } else {
            // The two posts are independent: the scroll notification fires at 2000 ms and the
            // reload at 2500 ms. Each re-checks the presenter when it runs, because it can be null
            // by then.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ChatActivity.this.chatPresenter != null) {
                        ChatActivity.this.chatPresenter.notifyScroll(false, false);
                    }
                }
            }, 2000);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A full reload runs only if no overscroll bounce happened in the last 50 ms.
                    // During an active bounce the lighter refresh is used, so the list is not
                    // rebuilt under the user's finger.
                    if (System.currentTimeMillis() - OverScrollBounceBehavior.lastScrollTimeMillis > 50) {
                        if (ChatActivity.this.chatPresenter != null) {
                            ChatActivity.this.chatPresenter.reloadThread();
                            ChatActivity.setTypingVisible(ChatActivity.this, true);
                        }
                    } else if (ChatActivity.this.chatPresenter != null) {
                        ChatActivity.this.chatPresenter.requestRefresh();
                    }
                }
            }, 2500);
        }
    }

    @Override
    protected void onThemeColorChanged(int i) {
        super.onThemeColorChanged(i);
        BlurLayout blurLayout = this.mTopBlurView;
        if (blurLayout != null) {
            blurLayout.f0(i);
        }
        BlurLayout blurLayout2 = this.mBlurView;
        if (blurLayout2 != null) {
            blurLayout2.f0(i);
        }
        MessageInput messageInput = this.mInput;
        if (messageInput != null) {
            messageInput.setThemeColor(i);
        }
        applyShadowColor(i);
        invalidateOptionsMenu();
    }

    @Override
    protected void scheduleTextUpdate(Editable editable, boolean z, boolean z2) {
        super.scheduleTextUpdate(editable, z, z2);
    }

    @Override
    public void shareSelectedMessages() {
        if (chatPresenter == null) {
            return;
        }
        MessagesListAdapter.Formatter formatter = obj -> ChatActivity.this.getRecipientLabel(obj);
        String selectedText = getActiveAdapter().getSelectedMessagesText(formatter, false);
        ArrayList selectedContents = getActiveAdapter().Q0(formatter, false);
        // The total counts characters, not encoded bytes.
        long length = selectedText != null ? (long) selectedText.length() : 0;
        Iterator it = selectedContents.iterator();
        while (it.hasNext()) {
            MessageContent messageContent = (MessageContent) it.next();
            long j = 0;
            // Each attachment is estimated as twice the combined length of its content, content id
            // and MIME type, plus 108 fixed. For example, 100 + 10 + 10 characters gives 2 * 120 +
            // 108 = 348. Null fields count as 0.
            long length2 = (messageContent.getContent() == null ? 0 : (long) messageContent.getContent().length()) + (messageContent.getContentId() == null ? 0 : (long) messageContent.getContentId().length()) + (messageContent.getMimeType() != null ? (long) messageContent.getMimeType().length() : j);
            long factor = 2L;
            length += (factor * length2) + 54 + 27 + 27;
        }
        // The limit is 0.75 * 1024 * 1024 = 786432 counted units, compared as a float. Larger
        // selections only show a message and are not shared.
        if (((float) length) / 1024.0f / 1024.0f > 0.75d) {
            Utils.showMessage(this, (int) R.string.message_too_big_to_share);
            return;
        }
        startActivity(Intent.createChooser(Utils.createShareIntent(this, selectedText, selectedContents), getResources().getString(R.string.share_message)));
    }

    @Override
    public void setInputText(final String str) {
        if (str != null && this.mInput != null) {
            this.mInput.getInputEditText().setText(str);
            try {
                Editable text = this.mInput.getInputEditText().getText();
                // Setting empty text that leaves the field non-empty is reported, not thrown.
                // Errors from this check are ignored.
                if (str.isEmpty() && text != null && !text.toString().isEmpty()) {
                    ErrorReporter.logNonCrash("setText(\"\") is not working");
                }
            } catch (Throwable unused) {
            }
        }
    }

    @Override
    public String getSnippetText() {
        // Without a presenter or current thread, the raw composer text is used.
        if (chatPresenter == null || chatPresenter.getCurrentThread() == null) {
            return mInput.getInputEditText().getText().toString();
        }
        return chatPresenter.getCurrentThread().getSnippetMessageText(this, true);
    }

    public Point getDragPosition(View view, DragEvent drag) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // The drag's own coordinates are rounded to the nearest pixel, for example 12.5 to 13.
        return new Point(Math.round(drag.getX()), Math.round(drag.getY()));
    }

    @Override
    public void setThreadId(long threadId) {
        this.threadId = threadId;
        // The id is also written to a static field, so it is visible process-wide and the last
        // screen to set it wins.
        MessagesDataSource.sCurrentThreadId = threadId;
    }

    @Override
    public void onDarkModeToggled(boolean z) {
        int themeMode = this.chatPresenter.getThemeMode();
        // Mode 3 is first resolved through SunTimes to 2 at night or 1 otherwise. Nothing happens
        // when the requested state already matches.
        if (themeMode == 3) {
            themeMode = SunTimes.getInstance(getApplicationContext()).isNight() ? 2 : 1;
        }
        if (themeMode == 1 && z) {
            prepareThemeSwitch();
            int i = 2;
            ThemeHelper.setNightMode(i);
            // When the stored mode is 3, it is kept and only the automatic night state is updated.
            // Any other stored mode is overwritten with the new one.
            if (this.chatPresenter.getThemeMode() != 3) {
                this.chatPresenter.setThemeMode(i);
            } else {
                applyAutoNightMode(true);
            }
            Utils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.DARK_MODE_CHANGED));
            reloadTheme();
        }
        if (themeMode == 2 && !z) {
            int i2 = 1;
            ThemeHelper.setNightMode(1);
            if (this.chatPresenter.getThemeMode() != 3) {
                this.chatPresenter.setThemeMode(i2);
            } else {
                applyAutoNightMode(false);
            }
            Utils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.DARK_MODE_CHANGED));
            reloadTheme();
        }
    }

    @Override
    public LocationModel getLocationModel() {
        return locationModel;
    }

    @Override
    public void setChatBackground(String str) {
        // Only the exact #RRGGBB form is taken as a colour. Anything else, including #AARRGGBB, is
        // loaded as an image. A colour that fails to parse leaves the background unchanged. str
        // must be non-null.
        if (str.startsWith("#") && str.length() == 7) {
            try {
                this.mContentView.setBackgroundColor(Color.parseColor(str));
            } catch (Exception unused) {
            }
        } else {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            final int i = displayMetrics.widthPixels;
            final int i2 = displayMetrics.heightPixels;
            // The image is resized and cropped to the full screen pixel size. The same size is
            // passed when it is shown.
            this.imageRequestManager.m(str).a(((ImageRequestOptions) new ImageRequestOptions().resize(i, i2)).crop()).E0(new BackgroundTarget(this.mContentView) {
                public void showDrawable(Drawable drawable, ImageTransition imageTransition) {
                    // The plain background is cleared first so the colour does not sit behind the
                    // image.
                    ChatActivity.this.mContentView.setBackground((Drawable) null);
                    ChatActivity.this.mContentView.setImageDrawableWithSize(drawable, i, i2);
                }

                @Override
                public void onResourceReady(Object obj, ImageTransition imageTransition) {
                    showDrawable((Drawable) obj, imageTransition);
                }

                @Override
                protected void onResourceCleared(Drawable drawable) {
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                }
            });
            // Blur views are fed only when a blurs file already exists for this background.
            // Otherwise they keep their previous content.
            File blursFile = Utils.getBlursFile(this, str);
            if (blursFile.exists()) {
                this.mBlurView.W(blursFile.getAbsolutePath(), createBlurCallback(false));
                this.mTopBlurView.W(blursFile.getAbsolutePath(), createBlurCallback(true));
            }
        }
    }

    @Override
    public void openPage(String str) {
        navigator.open(this, str);
    }

    @Override
    protected void onKeyboardShown() {
    }

    public void resetBlurViews() {
        this.mTopBlurView.K();
        this.mBlurView.K();
    }

    @Override
    public boolean isContactSelected(ContactModel contactModel) {
        // The two lists are created lazily. The call that creates one always answers false.
        if (this.selectedContacts == null) {
            this.selectedContacts = new ArrayList();
            return false;
        } else if (this.contactItems == null) {
            this.contactItems = new ArrayList();
            return false;
        } else if (this.selectedContacts.contains(contactModel)) {
            return true;
        } else {
            String phoneNumber = contactModel.getPhoneNumber();
            String normalizePhoneNumber = Utils.normalizePhoneNumber(getContext(), phoneNumber);
            String normalizePhoneNumber2 = Utils.normalizePhoneNumber(getContext(), contactModel.getSelectedAlternativePhoneNumber());
            Iterator it = this.selectedContacts.iterator();
            while (it.hasNext()) {
                ContactModel contactModel2 = (ContactModel) it.next();
                if (contactModel2.getId() != null && contactModel2.getId().equals(contactModel.getId())) {
                    return true;
                }
                if (contactModel2.getDisplayName() != null && contactModel2.getPhoneNumber() != null && contactModel2.getDisplayName().equals(contactModel.getDisplayName())) {
                    // The selected contact's normalised number may match either the candidate's
                    // normalised primary number or its chosen alternative number. If normalisation
                    // gives null, the raw numbers are compared instead.
                    String normalizePhoneNumber3 = Utils.normalizePhoneNumber(getContext(), contactModel2.getPhoneNumber());
                    if (normalizePhoneNumber3 != null) {
                        if (normalizePhoneNumber3.equals(normalizePhoneNumber) || normalizePhoneNumber3.equals(normalizePhoneNumber2)) {
                            return true;
                        }
                    } else {
                        String phoneNumber2 = contactModel2.getPhoneNumber();
                        if (phoneNumber2.equals(phoneNumber)) {
                            return true;
                        }
                    }
                }
            }
            TopContact topContact = null;
            ChatPresenterBase baseChatPresenter = this.chatPresenter;
            if (baseChatPresenter != null) {
                // Only the first top contact whose raw number equals the candidate's is
                // considered. It counts only if it is also in contactItems.
                Iterator it2 = baseChatPresenter.getTopContacts().iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    }
                    TopContact next = (TopContact) it2.next();
                    if (next.getPhoneNumber() != null && next.getPhoneNumber().equals(contactModel.getPhoneNumber())) {
                        topContact = next;
                        break;
                    }
                }
            }
            if (topContact == null || !this.contactItems.contains(topContact)) {
                return false;
            }
            return true;
        }
    }

    @Override
    public void showClearChatDialog() {
        // As with the other dialogs, the previous alert is dismissed so only one is tracked.
        // Failures are ignored.
        androidx.appcompat.app.a_2 dialog = this.alertDialog;
        if (dialog != null && dialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        try {
            StyledDialog.Builder builder = new StyledDialog.Builder(this).setPendingLevel(getThemeStyle()).setTitle((int) R.string.clear_chat);
            this.alertDialog = builder.setMessage((int) R.string.confirm_clear_chat).setPositiveButton((int) R.string.clear_chat, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    ChatActivity.this.clearChat(dialogInterface, i);
                }
            }).setNegativeButton((int) R.string.cancel, null).show();
        } catch (Exception unused) {
        }
    }

    @Override
    public Presenter getTypingHelper() {
        return chatPresenter;
    }

    @Override
    protected void onSendFinished() {
        ChatPresenterBase baseChatPresenter = this.chatPresenter;
        if (baseChatPresenter != null) {
            baseChatPresenter.updateView();
        }
    }

    @Override
    public MessagesList getMessageListAt(int i) {
        // Per-page lists are used only for group threads with mixed messages and while not
        // batching. In every other case, and when a page has no view yet, the main list is
        // returned.
        if (chatPresenter == null || !chatPresenter.isGroupThread() || !chatPresenter.hasMixedMessages() || this.batchingMessages) {
            return mMessagesList;
        }
        Fragment item = this.pagerAdapter.getItem(i);
        if (item != null && item instanceof ChatFragment) {
            MessagesList chatView = ((ChatFragment) item).getChatView();
            if (chatView != null) {
                return chatView;
            }
        }
        return mMessagesList;
    }

    @Override
    public void showSendingProgress(boolean z) {
        int i;
        androidx.appcompat.app.a_2 dialog = this.alertDialog;
        if (dialog != null && dialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        if (z) {
            i = R.string.suspended_sending;
        } else {
            i = R.string.resuming_sending;
        }
        // Any previous progress dialog is replaced, so at most one is showing.
        Dialog progress = this.progressDialog3;
        if (progress != null && progress.isShowing()) {
            this.progressDialog3.dismiss();
        }
        this.progressDialog3 = ProgressDialog.show(this, "", getString(i));
    }

    @Override
    protected void onEmojiShown() {
    }

    @Override
    public void updateStackFromEnd(boolean z) {
        MessagesList messagesList = getMessagesList();
        // The old value is captured before it changes, so syncStackFromEnd can compare the old and
        // new values after the next layout pass.
        final boolean stackFromEnd = messagesList.getStackFromEnd();
        boolean z2 = messagesList.canScrollVertically(1) || messagesList.canScrollVertically(-1);
        boolean z3 = true;
        // Stack from the end when the caller asks for it and the hidden overflow (scroll range
        // minus extent) fits within the dialog width plus 50dp. For example, range 2000 and extent
        // 1800 gives 200, which fits under 900px + 150px. Otherwise, stack from the end only when
        // the list cannot scroll in either direction.
        boolean z4 = z && messagesList.computeVerticalScrollRange() - messagesList.computeVerticalScrollExtent() <= Utils.getDialogWidth(this) + Utils.dpToPx(this, 50.0f);
        if (!z4) {
            z3 = !z2;
        }
        messagesList.setStackFromEnd(z3);
        messagesList.post(new Runnable() {
            @Override
            public final void run() {
                ChatActivity.this.syncStackFromEnd(messagesList, stackFromEnd);
            }
        });
    }

    @Override
    public void applyDateHeaderColor(int i, boolean z) {
        // The text colour is chosen to stay readable on the normalised header colour, with dark
        // grey as the candidate.
        int o = ColorUtils.normalizeColor(i);
        int A = ColorUtils.pickReadableColor(getResources().getColor(R.color.dark_grey), o);
        // Both calls may return the same main list, so it can be coloured twice.
        if (getMessageListAt(0) != null) {
            getMessageListAt(0).n2(o, A, z);
        }
        if (getMessageListAt(1) != null) {
            getMessageListAt(1).n2(o, A, z);
        }
        this.mStickyHeaderFrameLayout.setCardBackgroundColor(o);
        this.mStickyHeaderSecondFrameLayout.setCardBackgroundColor(o);
        this.mStickyHeaderDateValue.setTextColor(A);
        this.mStickyHeaderSecondDateValue.setTextColor(A);
        HeaderBackground.apply(getContext(), this.mStickyHeader, o);
        HeaderBackground.apply(getContext(), this.mStickyHeaderSecond, o);
    }

    @Override
    public void moveCursorToEnd() {
        try {
            // The cursor goes after the last character. Failures are printed and the cursor stays
            // put.
            this.mInput.getInputEditText().setSelection(this.mInput.getInputEditText().getText().toString().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideStickyHeaders() {
        if (this.mStickyHeader != null && this.mStickyHeaderSecond != null) {
            this.mStickyHeader.clearAnimation();
            this.mStickyHeaderSecond.clearAnimation();
            // 4 is View.INVISIBLE, so the headers keep their layout space. Running animations are
            // cleared first.
            this.mStickyHeader.setVisibility(4);
            this.mStickyHeaderSecond.setVisibility(4);
        }
    }

    @Override
    public void onInputCleared() {
    }

    @Override
    public void updateBlur(final boolean z) {
        if (this.chatPresenter != null) {
            // Posted to the list so it runs after pending layout. Nothing happens without a
            // presenter.
            getMessagesList().post(new Runnable() {
                @Override
                public final void run() {
                    ChatActivity.this.setBlurForced(z);
                }
            });
        }
    }

    @Override
    protected void onRecordingStarted() {
        // The audio permission is requested each time recording starts.
        requestRecordAudioPermission(this.voiceRecordListener);
    }
}
