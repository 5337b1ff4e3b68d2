package com.prirara.chat.sms.presentation.chat.mainactivity;

import app.messaging.BubbleSettings;

import compat.CutoutModeCompat;

import ui.listeners.OnPanelSelectListener;

import app.chat.thread.ChatPresenterBase;
import app.chat.thread.ChatScreenView;
import app.chat.thread.ConversationType;
import app.chat.adapter.ChatPagerAdapter;
import app.chat.adapter.StickerAdapter;
import app.chat.suggestions.SuggestionPanel;
import app.giphy.GifRepository;
import app.di.ActivityInjector;
import presentation.chat.BaseChatPresenter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity;
import com.prirara.chat.sms.presentation.chat.view.ActionBottomBar;
import com.prirara.chat.sms.presentation.chat.view.ChatFragment;
import com.prirara.chat.sms.view.ContactCompleteView;
import com.stfalcon.chatkit.messages.MessagesList;

import app.attachments.AttachmentPreviewDialog;

import blur.BlurRegion;
import io.alterac.blurkit.BlurLayout;
import java.util.ArrayList;
import app.core.DisplayUtils;
import app.core.ErrorReporter;
import app.core.StringUtils;
import app.core.StyledDialog;

import app.text.spans.PopupController;

import app.utils.ColorUtils;

import reactive.DisposableBag;

@SuppressLint("NonConstantResourceId")
public class ChatActivity extends BaseComposerActivity implements
        ChatScreenView,
        ActionBottomBar.Listener,
        AttachmentPreviewDialog.PreviewCallback {

    enum DragTarget { NONE, DELETE, SHARE, SEND }

    /**
     * Static, so one value is shared by all instances of this activity in the process.
     */
    private static boolean hasPendingSend;
    private int composerHeight = 0;
    /**
     * This holds the index of the selected option, which is also used as the line count. It starts
     * at 2.
     */
    private int maxLines = 2;

    private ConversationType attachmentType = ConversationType.NONE;
    private boolean isAttachmentOpen = false;
    private DisposableBag disposables = new DisposableBag();
    private ArrayList messageList;
    private com.vanniktech.emoji.f_2 emojiPopup;
    private OnPanelSelectListener.PanelType composerMode = OnPanelSelectListener.PanelType.EMOJI;
    private PopupController attachmentHelper;
    private Spinner mSpinner;
    private ActivityInjector contactPresenter;
    private StickerAdapter stickerAdapter;
    private GifRepository gifRepository;
    private AlertDialog alertDialog;

    @BindView RelativeLayout mChatLayout;

    @BindView RelativeLayout mInputLayout;
    @BindView ActionBottomBar mBottomBar;
    @BindView BlurLayout mBlurView, mTopBlurView;
    @BindView RelativeLayout mTileSendLayout, mTileShareLayout, mTileDeleteLayout, mTileShareOverlay,
            mKeyboardBackgroundView, mNoNetworkLayout;
    @BindView ContactCompleteView mContactCompleteView;
    @BindView ImageButton mTileSendButton, mTileShareButton, mTileDeleteButton;
    @BindView AppBarLayout mAppBar;


    private SuggestionPanel contactSuggestions;
    private View anchorView;
    private TextView stickyHeaderDate;
    private ImageView emojiIcon,actionImage;

    private View customToolbarView;
    private ChatPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private IntentFilter connectivityFilter;
    private float blurRadius;
    private Handler handler;
    private TextView dateLabel;
    private int titleTextSize;
    private int subtitleTextSize;
    private int avatarSize;
    private int statusBarHeight;


    private void onRenameActionClicked(View view) {
        if (contactPopup != null && contactPopup.isShowing()) contactPopup.dismiss();
        showRenameDialog();
    }

    private void onRenameMenuClicked(View view) {
        if (contactPopup != null && contactPopup.isShowing()) contactPopup.dismiss();
        showRenameDialog();
    }

    private void onArchiveClicked(View view) {
        if (contactPopup != null && contactPopup.isShowing()) contactPopup.dismiss();
        chatPresenter.clearCustomTitle(threadId);
    }

    /** Fills the custom toolbar view with the thread's title, subtitle and status icons, then attaches it. */
    private void updateToolbar(ThreadModel currentThread) {
        // With no toolbar nothing is updated, including the dateLabel and emojiIcon fields.
        if (mToolbar == null) return;

        TextView titleView = (TextView) customToolbarView.findViewById(2131363359);
        dateLabel = (TextView) customToolbarView.findViewById(2131363224);
        emojiIcon = (ImageView) customToolbarView.findViewById(2131363356);
        // Only the first call sets stickyHeaderDate, so later calls keep measuring the icon size
        // and colour from that first title view.
        if (stickyHeaderDate == null) {
            try {
                stickyHeaderDate = titleView;
            } catch (Exception ignored) {
            }
        }

        // Sizes
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleTextSize);
        ViewGroup.LayoutParams iconLp = emojiIcon.getLayoutParams();
        iconLp.width = iconLp.height = avatarSize;
        emojiIcon.setLayoutParams(iconLp);

        String title = currentThread == null ? getString(2131887778)
                : currentThread.getTitle(true);

        CharSequence finalTitle = title;

        // With no subtitle, dateLabel keeps its earlier text and no click listeners are attached.
        // This method only ever sets the icon to GONE.
        if (currentThread == null || StringUtils.isNullOrBlank(currentThread.getSubtitle())) {
            emojiIcon.setVisibility(View.GONE);
        } else {
            dateLabel.setText(currentThread.getSubtitle());
            View.OnClickListener tap = view -> ChatActivity.this.toggleExpandedPanel(view);
            customToolbarView.setOnClickListener(tap);
            mToolbar.setOnClickListener(tap);
        }

        // Muted thread: icon span placed in the padding after the title
        if (currentThread != null && currentThread.isNotificationOff() && stickyHeaderDate != null) {
            try {
                // Two spaces are appended and the icon goes on the last index, leaving one space
                // between the title and the icon. For example, "Ann" becomes "Ann  ", with length
                // 5 and the icon at index 4.
                String paddedTitle = title + "  ";
                int last = paddedTitle.length() - 1;
                float iconSize = stickyHeaderDate.getTextSize();
                int textColor = stickyHeaderDate.getTextColors().getDefaultColor();

                // Text that is at least half opaque and exactly black uses a fixed colour
                // resource. Any other text colour is blended 10% toward black if it is light, or
                // toward white if it is dark, giving 90% text colour and 10% contrast colour.
                int tint = Color.alpha(textColor) >= 128 && "#000000".equals(StringUtils.toHexColor(textColor))
                        ? ContextCompat.getColor(getApplicationContext(), 2131100505)
                        : androidx.core.graphics.ColorUtils.blendARGB(
                        textColor,
                        ColorUtils.isLightColor(textColor) ? Color.BLACK : Color.WHITE,
                        0.1f);

                finalTitle = StringUtils.createIconSpan(
                        getApplicationContext(),
                        2131231790,
                        paddedTitle,
                        last,
                        iconSize,
                        tint
                );
            } catch (Exception e) {
                e.printStackTrace();
                // If building the span fails, the title is shown without the icon.
                finalTitle = title;
            }
        }

        // Blocked thread: the ✖ marker is replaced with a tinted icon
        if (title != null && currentThread != null && currentThread.isBlocked()
                && stickyHeaderDate != null) {
            try {
                float iconSize = stickyHeaderDate.getTextSize();
                int textColor = stickyHeaderDate.getTextColors().getDefaultColor();

                int tint = Color.alpha(textColor) >= 128 && "#000000".equals(StringUtils.toHexColor(textColor))
                        ? ContextCompat.getColor(getApplicationContext(), 2131100505)
                        : androidx.core.graphics.ColorUtils.blendARGB(
                        textColor,
                        ColorUtils.isLightColor(textColor) ? Color.BLACK : Color.WHITE,
                        0.1f);

                finalTitle = StringUtils.replaceWithIcons(
                        getApplicationContext(),
                        2131231657,
                        title,
                        "\u2716",
                        iconSize,
                        tint
                );
            } catch (Exception e) {
                // If this fails, finalTitle keeps whatever the muted step produced.
                e.printStackTrace();
            }
        }

        titleView.setText(finalTitle);

        // The custom view carries the title, so the default one stays empty
        setTitle("");

        mToolbar.setTitle("");
        mToolbar.setSubtitle("");
        removeTaggedToolbarViews();

        // addView throws IllegalStateException if customToolbarView still has a parent, so it must
        // already be detached at this point.
        mToolbar.addView(customToolbarView);
    }

    private void showRenameDialog() {
        if (contactPopup != null && contactPopup.isShowing()) contactPopup.dismiss();

        final AlertDialog.Builder b = new StyledDialog.Builder(this).withThemeColor(getThemeColor());
        View v = getLayoutInflater().inflate(2131558665, null);

        TextView title = (TextView) v.findViewById(2131361955);
        EditText customTitle = (EditText) v.findViewById(2131362308);
        Button next = (Button) v.findViewById(2131362934);
        Button cancel = (Button) v.findViewById(2131362095);

        StyledDialog.applyListTextSize(this, title);
        StyledDialog.applyButtonTextSize(this, customTitle);
        StyledDialog.applyDialogTextSize(this, next);
        StyledDialog.applyDialogTextSize(this, cancel);

        title.setText(2131887197);
        customTitle.setHint(2131887217);
        customTitle.setText(chatPresenter.currentThread.getCustomTitle(true));
        customTitle.requestFocus();

        customTitle.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                if (!StringUtils.isEditableBlank(s)) next.setAlpha(1f);
                else next.setAlpha(0.5f);
            }
        });

        // The watcher was added after setText, so the starting alpha for existing text has to be
        // set here by hand.
        if (StringUtils.isEditableBlank(customTitle.getText())) next.setAlpha(0.5f);

        cancel.setOnClickListener(view -> onRenameCancel(customTitle, view));
        next.setTextColor(getAccentColor());
        next.setOnClickListener(view -> onRenameConfirm(customTitle, view));

        b.d(false);
        b.y(v);
        alertDialog = b.a();
        // Keeps the keyboard up when the dialog shows, so the field focused above can be typed in
        // at once.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        try { alertDialog.show(); } catch (Exception ignored) {}
    }

    private void onRenameCancel(EditText customTitle, View v) {
        StringUtils.hideKeyboard(this, customTitle);
        if (alertDialog != null) alertDialog.dismiss();
    }

    private void onRenameConfirm(EditText customTitle, View v) {
        // Blank input is ignored and the dialog stays open.
        if (StringUtils.isEditableBlank(customTitle.getText())) return;
        StringUtils.hideKeyboard(this, customTitle);
        if (alertDialog != null) alertDialog.dismiss();
        chatPresenter.renameThread(threadId, String.valueOf(customTitle.getText()));
    }

    /**
     * While batching, getVisibleMessagesList skips the pager lists.
     */
    private void setComposeMode(boolean b) {
        batchingMessages = b;
    }

    private void setTabLayoutVisibility(int visibility) {
        if (tabLayout != null) {
            tabLayout.setVisibility(visibility);
        }
    }

    private void setNavVisibility(int visibility) {
        // If either view is missing, neither view's visibility is changed.
        if (mSpinner == null || actionImage == null) {
            return;
        }
        mSpinner.setVisibility(visibility);
        actionImage.setVisibility(visibility);
    }

    private void setInputVisibility(int visibility) {
        mInput.setVisibility(visibility);
        // The keyboard background is shown only while the input is visible. Its update is posted
        // so it runs after the pending layout pass.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            mKeyboardBackgroundView.setVisibility(View.GONE);
        } else {
            mKeyboardBackgroundView.setVisibility(View.VISIBLE);
            mInputLayout.post(this::updateKeyboardBackground);
        }
    }

    private BlurLayout.h_2 createBlurCallback(final boolean isTopBlur) {
        final BlurRegion.Edge type = isTopBlur ? BlurRegion.Edge.TOP : BlurRegion.Edge.BOTTOM;
        // The edge is fixed when the callback is created, so each blur layout needs its own
        // callback.
        return (view, key, location, width, height) ->
                requestImage(type, view, key, location, width, height);
    }

    private void setupDragListeners() {
        mMessagesList.setOnDragListener((v, event) -> onDragStarted(v, event));
        ViewCompat.setBackground(mTileSendButton, getTintedDrawable(2131099775));
        ViewCompat.setBackground(mTileShareButton, getTintedDrawable(2131099775));
        ViewCompat.setBackground(mTileDeleteButton, getTintedDrawable(2131100612));
        mTileSendLayout.setOnDragListener((v, event) -> onShareDragEvent(v, event));
        mTileShareLayout.setOnDragListener((v, event) -> onDropToDelete(v, event));
        mTileDeleteLayout.setOnDragListener((v, event) -> onDragIgnored(v, event));

        mTileShareOverlay.setOnTouchListener((v, event) -> storeTouchPoint(v, event));

        mTileShareOverlay.setOnDragListener(new View.OnDragListener() {
            DragTarget dragTarget = DragTarget.NONE; // picked from the drag direction

            float deltaX, deltaY,lastX,lastY,releaseX,releaseY;

            @Override
            public boolean onDrag(View v, DragEvent event) {
                Point point;
                // A Point stored as the tag of mTileShareLayout overrides the event's own
                // position, so while the tag is set every event is measured from that same point.
                // The tag must be a Point.
                if (mTileShareLayout.getTag() != null) {
                    point = (Point) mTileShareLayout.getTag();
                } else {
                    point = getDragPosition(v, event);
                }

                int action = event.getAction();

                // The deltas are taken before lastX and lastY are refreshed at the end of this
                // method, so they always compare against the previous event.
                if (action == DragEvent.ACTION_DRAG_LOCATION) {
                    deltaX = (point.x - lastX);
                    deltaY = (point.y - lastY);

                    // Moves under 10 px on both axes return early, before lastX and lastY are
                    // updated, so a slow drag adds up against the last recorded point until one
                    // axis reaches 10 px.
                    if (Math.abs(deltaY) < 10 && Math.abs(deltaX) < 10) {
                        return true;
                    } else {

                        // A mostly vertical move picks the target from the last x position: left
                        // of the share tile's right edge means SHARE, anything else means SEND.
                        if (Math.abs(deltaX) < 10) {
                            int[] loc = new int[2];
                            mTileShareLayout.getLocationOnScreen(loc);
                            if (lastX < loc[0] + mTileShareLayout.getWidth()) {
                                dragTarget = DragTarget.SHARE;
                                animateButton(ChatActivity.this, mTileShareButton, lastX, lastY, releaseX, releaseY);
                            } else {
                                dragTarget = DragTarget.SEND;
                                animateButton(ChatActivity.this, mTileSendButton, lastX, lastY, releaseX, releaseY);
                            }
                        } else {
                            // A mostly horizontal move picks by direction: right means SEND and
                            // left means SHARE. deltaX cannot be 0 here because its size is at
                            // least 10.
                            if (deltaX > 0) {
                                dragTarget = DragTarget.SEND;
                                animateButton(ChatActivity.this, mTileSendButton, lastX, lastY, releaseX, releaseY);
                            } else if (deltaX < 0) {
                                dragTarget = DragTarget.SHARE;
                                animateButton(ChatActivity.this, mTileShareButton, lastX, lastY, releaseX, releaseY);
                            }
                        }
                    }
                }

                // The release point is recorded only when the drag starts and is passed unchanged
                // to every animateButton call for this drag.
                if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
                    releaseX = point.x;
                    releaseY = point.y;
                }

                lastX = point.x;
                lastY = point.y;

                // A drop on the overlay itself is not consumed
                return event.getAction() != DragEvent.ACTION_DROP;
            }
        });
    }

    private void forceBlurLayouts() {
        mTopBlurView.setForceBlur(true);
        mTopBlurView.invalidate();

        mBlurView.setForceBlur(true);
        mBlurView.invalidate();
    }

    private void reapplyBlurLayouts() {
        mTopBlurView.invalidate();
        mBlurView.setForceBlur(true);
        mBlurView.invalidate();
    }

    private void refreshBlurLayouts() {
        mTopBlurView.setForceBlur(true);
        mTopBlurView.invalidate();
        mBlurView.setForceBlur(true);
        mBlurView.invalidate();

    }

    private void invalidateBlurLayouts() {
        mTopBlurView.invalidate();
        mBlurView.setForceBlur(true);
        mBlurView.invalidate();
    }

    private Drawable getTintedDrawable(int color) {
        Drawable mDrawable;
        try {
            // mutate() gives this drawable its own state, so the tint does not carry over to other
            // users of the same resource. A missing resource falls back to a second drawable.
            mDrawable = DrawableCompat.wrap(
                    ContextCompat.getDrawable(this, 2131231935)
            ).mutate();
        } catch (Resources.NotFoundException nfe) {
            mDrawable = DrawableCompat.wrap(
                    ContextCompat.getDrawable(this, 2131231937)
            ).mutate();
        }
        DrawableCompat.setTint(
                mDrawable,
                ContextCompat.getColor(this, color));
        return mDrawable;
    }

    private void updateNoNetworkHeight(ViewGroup.LayoutParams layoutParams, ValueAnimator animation) {
        // The animator must produce Integer values, or this cast fails.
        layoutParams.height = (int) animation.getAnimatedValue();
        mNoNetworkLayout.requestLayout();
    }

    private void applyBottomBarColor() {
        int color = getThemeColor();
        // The contrast check runs only on API 26 and above. When the theme colour has too little
        // contrast with the reference colour, a brightness-adjusted colour is used. Otherwise the
        // theme colour is used as is.
        if (Build.VERSION.SDK_INT >= 26) {
            boolean hasLowContrast = ColorUtils.hasLowContrast(getResources().getColor(2131099773, getTheme()), color, 100.0);
            if (hasLowContrast) {
                int highlightedColor = ColorUtils.adjustBrightness(color, color, 10.0);
                mBottomBar.setBackgroundColor(highlightedColor);
            } else {
                mBottomBar.setBackgroundColor(color);
            }
        } else {
            mBottomBar.setBackgroundColor(color);
        }
        // Both adapters must exist before this runs, because their selection listeners are
        // attached here.
        groupMessageAdapter.setSelectionListener((position, selected) -> updateSelectionBar(position, selected));
        messageAdapter.setSelectionListener((position, selected) -> updateSelection(position, selected));
    }

    /** Returns the list of the requested pager page when it is shown, else the main messages list. */
    private MessagesList getVisibleMessagesList(boolean secondPage) {
        BaseChatPresenter presenter = chatPresenter;
        // Pager lists are used only when not batching, the pager is enabled and a second page
        // exists. Page 1 is returned only if messageAdapter has items, and page 0 only if
        // groupMessageAdapter has items. Every other case falls back to getMessagesList().
        if (presenter != null && !batchingMessages && presenter.isPagerEnabled() && chatPresenter.hasSecondPage()) {
            if (secondPage) {
                if (!messageAdapter.isEmpty()) {
                    Fragment fragment = pagerAdapter.getFragment(1);
                    if (fragment != null && fragment instanceof ChatFragment) {
                        MessagesList list = ((ChatFragment) fragment).getMessagesList();
                        if (list != null) {
                            return list;
                        }
                    }
                }
            } else if (!groupMessageAdapter.isEmpty()) {
                Fragment fragment = pagerAdapter.getFragment(0);
                if (fragment != null && fragment instanceof ChatFragment) {
                    MessagesList list = ((ChatFragment) fragment).getMessagesList();
                    if (list != null) {
                        return list;
                    }
                }
            }
        }
        return getMessagesList();
    }

    private com.stfalcon.chatkit.messages.j_2 getCurrentItem() {
        return getItemAt(getCurrentPosition());
    }

    private Integer getDisplayMode() {
        try {
            // This is the subscription id of the first message. A missing thread, an empty list or
            // any other failure returns null, so callers must handle null.
            return ((MessageModel) chatPresenter.currentThread.getMessages().get(0)).getSubscriptionId();
        } catch (Exception ignored) {
        }
        return null;
    }

    private ConversationType getAttachmentType() {
        return attachmentType;
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, ChatActivity.class);
    }

    private void resetMessagesView() {
        updateBottomShadow(null);
    }

    private void confirmOption(DialogInterface dialogInterface, int index) {
        chatPresenter.applyMaxLines(maxLines);
    }

    /**
     * The chosen item index is stored as the line count itself and only applied when confirmOption
     * runs.
     */
    private void selectOption(DialogInterface dialogInterface, int index) {
        maxLines = index;
    }

    private void confirmClearHistory(DialogInterface dialogInterface, int index) {
        new BubbleSettings(this).setPromptShown(true);
        chatPresenter.enableLinkPreviews();
    }

    private void confirmDelete(MessageModel messageModel, DialogInterface dialogInterface, int index) {
        chatPresenter.loadSenderName(messageModel);
    }

    private void resendMessage(MessageModel messageModel, DialogInterface dialogInterface, int index) {
        chatPresenter.checkSenderBlock(messageModel);
    }

    private void showContactPicker(ContactModel[] contactModels) {
        // Any dialog already showing is dismissed first, so only one is on screen at a time.
        Dialog dialog = this.alertDialog;
        if (dialog != null && dialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        AlertDialog.Builder alertDialogBuilder = new StyledDialog.Builder(this).withThemeColor(getThemeColor());
        alertDialogBuilder.v(2131886306);
        String[] phoneNumbers = new String[contactModels.length];
        // The numbers keep the order of contactModels, so a selected index maps straight back to
        // its contact.
        for (int i = 0; i < contactModels.length; i++) {
            phoneNumbers[i] = contactModels[i].getPhoneNumber();
        }
        alertDialogBuilder.l(2131886278, (dialogInterface, i) -> ChatActivity.dismissDialog(dialogInterface, i));
        alertDialogBuilder.setItems(phoneNumbers, (dialogInterface, i) -> selectContact(contactModels, dialogInterface, i));
        alertDialogBuilder.d(false);
        try {
            // If building fails, alertDialog still refers to the dialog dismissed above.
            this.alertDialog = alertDialogBuilder.z();
        } catch (Exception ignored) {
        }
    }

    private static void dismissDialog(DialogInterface dialogInterface, int index) {
        dialogInterface.dismiss();
    }

    private void selectContact(ContactModel[] contactModels, DialogInterface dialogInterface, int index) {
        ChatPresenterBase presenter = chatPresenter;
        // With no presenter the selection is dropped.
        if (presenter != null) {
            presenter.updateTag(mContactCompleteView.getObjects(), contactModels[index]);
        }
    }

    private void clearChat(DialogInterface dialogInterface, int index) {
        chatPresenter.markAsSpam();
    }

    private DisposableBag getDisposables() {
        // The bag is recreated on demand if the field has been cleared.
        if (this.disposables == null) {
            this.disposables = new DisposableBag();
        }
        return this.disposables;
    }

    private void applyConfiguration(Configuration configuration) {
        try {
            int statusBarHeightPx = (int) DisplayUtils.getStatusBarHeight(getApplicationContext());
            mAppBar.setPadding(0, statusBarHeightPx, 0, 0);
            try {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mChatLayout.getLayoutParams();
                // The margin moves by the change since the last stored height, so repeated calls
                // do not stack. For example, with 0 stored and a new height of 24, the margin
                // drops by 24. A second call with 24 changes nothing, and a later 0 adds the 24
                // back.
                layoutParams.topMargin -= (statusBarHeightPx - statusBarHeight);
                // The height is stored only after the margin update succeeds. If the layout params
                // are not margin params, the field keeps its old value.
                statusBarHeight = statusBarHeightPx;
                mChatLayout.requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
            i.a_2 supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    boolean keyboardVisible = StringUtils.isKeyboardVisible(mChatLayout);
                    if (keyboardVisible) resetKeyboardOffset();
                } else {
                    supportActionBar.D();
                }
            }

            // Display cutout modes exist from API 28. Landscape keeps content out of the cutout,
            // portrait extends into short edges, and any other orientation leaves the mode
            // unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    CutoutModeCompat.setCutoutMode(this.getWindow()
                            .getAttributes(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);
                    // FLAG_FORCE_NOT_FULLSCREEN is only set or cleared below API 30.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        this.getWindow()
                                .addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    }
                } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    CutoutModeCompat.setCutoutMode(this.getWindow()
                            .getAttributes(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        this.getWindow()
                                .clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    }
                }
            }

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mContactCompleteView.getLayoutParams();
            // In landscape with a focusable edit field, the contact view is lifted by the action
            // bar height to sit over the toolbar. The title text is cleared and toolbar touches go
            // to handleContactTouch. The else branch resets all three margins and removes the
            // listeners.
            if ((this.isEditTextFocusable() && configuration.orientation
                    == Configuration.ORIENTATION_LANDSCAPE)) {
                layoutParams.leftMargin = (int) StringUtils.dpToPx(this, 30.f);
                layoutParams.topMargin = -StringUtils.getActionBarHeight(this);
                layoutParams.rightMargin = (int) StringUtils.dpToPx(this, 60.f);
                mToolbar.setSubtitle("");
                View.OnTouchListener toolbarTouchListener =
                        (view, motionEvent) -> this.handleContactTouch(view, motionEvent);
                if (anchorView != null) {
                    TextView toolbarTextView = (TextView) anchorView.findViewById(2131363359);
                    if (toolbarTextView != null) {
                        toolbarTextView.setText("");
                        toolbarTextView.setOnTouchListener(toolbarTouchListener);
                    }
                }
                mToolbar.setOnTouchListener(toolbarTouchListener);
                mContactCompleteView.bringToFront();
            } else {
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = 0;
                layoutParams.rightMargin = 0;
                if (this.isEditTextFocusable()) {
                    mToolbar.setSubtitle(2131887778);
                    if (anchorView != null) {
                        TextView toolbarTextView = (TextView) anchorView.findViewById(2131363359);
                        if (toolbarTextView != null) {
                            toolbarTextView.setText("");
                            toolbarTextView.setOnTouchListener(null);
                        }
                    }
                }
                mToolbar.setOnTouchListener(null);
            }
            mContactCompleteView.requestLayout();
        } catch (Exception e) {
            ErrorReporter.logThrowable(e, "");
        }
        // These two calls run even when the steps above threw, because that failure is only
        // logged.
        refreshInsets();
        setFastAnswersVisible(false);
    }

    private void applySearchQuery(final String query) {
        if (chatPresenter == null) {
            return;
        }
        getMessagesList().W1(query);
        // Posted so it runs on a later pass of the list's message queue, after the search call has
        // returned.
        getMessagesList().post(new StackFromEndUpdater(this));
    }

    private void scheduleSearchQuery(final String query) {
        // runOnUiThread runs at once when already on the UI thread and posts the work otherwise.
        runOnUiThread(() -> applySearchQuery(query));
    }

}
