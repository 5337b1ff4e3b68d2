/*
 * Base activity for a chat composer screen. It binds a chatkit MessageInput and MessagesList to
 * two presenters: chatPresenter handles thread-level work and basePresenter handles composer text,
 * emoji, signatures and attachments, and both drive the UI through the ChatView methods
 * implemented here. Typed text goes from textWatcher to basePresenter at once, and 100 ms later to
 * chatPresenter, with the draft saved on a background HandlerThread. A global layout listener
 * measures the soft keyboard on every layout pass and reports the height to AppServices and
 * basePresenter. Subclasses must assign both presenters and call the setup methods after views are
 * bound. Composer button callbacks arrive through ComposerActionHandler, and their camera, contact
 * and media results come back in onActivityResult.
 */
package com.prirara.chat.sms.presentation.chat.composer;

import app.messaging.AppServices;

import io.reactivex.Completable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import androidx.appcompat.app.ActionBar;
import com.stfalcon.chatkit.messages.LinkPreviewLoader;

import app.chat.thread.AvatarCallback;
import app.chat.thread.MagicCardThreadPresenter;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ExtraLinearLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.BaseSettingsActivity;

import butterknife.BindView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.LocationModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.presentation.chat.adapter.CustomMessageListAdapter;
import com.prirara.chat.sms.presentation.chat.adapter.PopupContactAdapter;
import com.prirara.chat.sms.presentation.chat.floatingactivity.ChatBubbleActivity;
import com.prirara.chat.sms.presentation.chat.floatingactivity.ChatFloatingActivity;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.ArrowPositionRules;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;

import chat.view.ChatView;

import app.core.DisplayUtils;
import app.core.ErrorReporter;
import app.core.StyledDialog;
import app.core.TouchGestureListener;
import app.core.Utils;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import app.giphy.GiphyGif;

import helpers.ContactBuilder;
import helpers.ProximitySensorManager;

import app.analytics.GlideAccess;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import media.MediaActionHandler;


import model.MediaItem;

import messaging.model.ImageMedia;
import messaging.model.MediaMessage;
import messaging.model.MessageContent;

import net.sourceforge.ralsario.MainActivity;

import presenters.BaseComposerPresenter;

import app.utils.ColorUtils;
import app.utils.Logger;

import app.text.spans.EmojiPickerPopup;
import app.text.spans.ImageResizeTransform;
import app.text.spans.SpanClickMovementMethod;

/**
 * Also receives proximity-sensor readings; the listener is registered in onResume and unregistered
 * in onPause.
 */
public abstract class BaseComposerActivity
        extends BaseSettingsActivity
        implements ChatView, SensorEventListener {

    /**
     * onStart, onStop, setItems and showSignatureDialog use this without a null check, so it must
     * be assigned before the activity starts; most other callers return early while it is null.
     */
    public MagicCardThreadPresenter chatPresenter;
    /**
     * Receives messages that are not sent as group messages once showMessage splits a group thread
     * into two lists; groupMessageAdapter receives everything else.
     */
    protected CustomMessageListAdapter messageAdapter;
    protected CustomMessageListAdapter groupMessageAdapter;
    /**
     * When false, scheduleTextUpdate never calls onInputChanged, even if chatPresenter asks for an
     * input refresh.
     */
    protected boolean autoScroll = true;
    /**
     * Non-group messages that showMessage buffers while every message goes to groupMessageAdapter;
     * they move to messageAdapter once the thread has mixed messages.
     */
    protected ArrayList pendingMessages = new ArrayList();
    protected boolean mediaMode;
    /**
     * When true, the layout listener does not re-show the action bar after the keyboard closes.
     */
    protected boolean keyboardSuppressed;
    protected boolean attachmentPending;
    /**
     * batchingMessages, locationPending and voicePending each make setEmojiSuggestions return
     * without showing the suggestion row.
     */
    protected boolean batchingMessages;
    protected boolean locationPending;
    protected boolean composerLocked;
    /**
     * Also blocks re-showing the action bar; the layout listener clears it 50 ms after it sees the
     * keyboard hidden.
     */
    protected boolean layoutPending;
    /**
     * One-shot flag: afterTextChanged passes it to scheduleTextUpdate and then clears it, so
     * setting it before a programmatic edit skips a single typing indicator.
     */
    protected boolean suppressTyping;
    /**
     * When true, showMessage never splits a group thread and sends every message to
     * groupMessageAdapter.
     */
    protected boolean tilesEnabled;
    @BindView(R.id.fab_select_all)
    protected ExtendedFloatingActionButton fabSelectAll;
    /**
     * Shown while the user is scrolled away from the newest message; hasUnreadMessages reports its
     * visibility and the unread counter only counts while it is shown.
     */
    @BindView(R.id.fab_arrow_down)
    protected FloatingActionButton fabArrowDown;
    /**
     * Its tag holds the unread count as an Integer, reset to 0 in
     * scrollToPositionAndUpdateFabsList; incrementUnreadCounter unboxes the tag, so the tag must
     * be set before that runs.
     */
    @BindView(R.id.fab_arrow_down_counter)
    protected ExtendedFloatingActionButton fabArrowDownCounter;
    @BindView(R.id.fab_media)
    protected FloatingActionButton fabMedia;
    @BindView(R.id.messages_list)
    protected MessagesList mMessagesList;
    @BindView(R.id.background_view_1)
    protected LinearLayout mSearchBar;
    @BindView(R.id.input_layout)
    protected RelativeLayout mInputLayout;
    @BindView(R.id.background_view_2)
    protected RelativeLayout mSearchTab;
    /**
     * mButton1 to mButton6 are the six emoji suggestion buttons; smileyClicked maps them to
     * indices 0 to 5 and setupTouchListeners gives them a shared swipe listener.
     */
    @BindView(R.id.edtviewButton_1)
    protected TextView mButton1;
    @BindView(R.id.edtviewButton_2)
    protected TextView mButton2;
    @BindView(R.id.edtviewButton_3)
    protected TextView mButton3;
    @BindView(R.id.edtviewButton_4)
    protected TextView mButton4;
    @BindView(R.id.edtviewButton_5)
    protected TextView mButton5;
    @BindView(R.id.edtviewButton_6)
    protected TextView mButton6;
    @BindView(R.id.input)
    protected MessageInput mInput;
    /**
     * A layout height of 0 means the suggestion row is collapsed; animateViewHeight changes the
     * height and onTextChanged checks it.
     */
    @BindView(R.id.emojiswap)
    protected LinearLayout mEmojiLyt;
    /**
     * Driven by the presenter through updateCounter, setAlpha, startAnimation and hideKeyboard2.
     */
    @BindView(R.id.sendProgressbar)
    protected ProgressBar mSendDelayProgressBar;
    @BindView(R.id.tv_signature_text)
    TextView mSignatureText;
    @BindView(R.id.layout_signature_text)
    View mSignatureTextLayout;
    @BindView(R.id.layout_signature_section)
    View mSignatureSection;
    /**
     * Rebuilt on every setItems call; the previous popup is dismissed first.
     */
    protected PopupWindow contactPopup;
    protected PopupWindow popupWindow;
    protected RequestManager imageRequestManager;
    /**
     * Last known selection end, updated by the text watcher, the focus listener and the selection
     * listener, and restored by restoreCursorPosition.
     */
    private int savedCursorPosition;
    /**
     * While emojiOpening is true, swipe-up gestures do not open the keyboard; emojiOpening and
     * emojiClosing also stop showEmojiButtons from expanding the row.
     */
    protected boolean emojiOpening;
    protected boolean emojiClosing;
    protected boolean emojiPending;
    /**
     * Set by ComposerActionHandler before a picker or camera is launched, and cleared by
     * resetAttachmentState.
     */
    boolean attachmentInProgress;
    protected boolean voicePending;
    /**
     * Subtracted in computeAvailableHeight; reset to 0 whenever the keyboard is requested in
     * landscape.
     */
    private int keyboardOffset;
    private Balloon tooltipBalloon;
    /**
     * Assigned through setBasePresenter; the text watcher, swipe listeners and several ChatView
     * methods call it without a null check.
     */
    BaseComposerPresenter basePresenter;
    /**
     * Created by initEmojiSuggestionPopup; isEmojiSuggestionShowing dereferences it, so that
     * method must run first.
     */
    private EmojiPickerPopup emojiSuggestionPopup;
    /**
     * Both fields are created lazily by backgroundHandler(); onDestroy quits the thread.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    /**
     * The current selection or insertion action mode of the input field, kept so
     * dispatchTouchEvent can finish it when the user touches outside the field.
     */
    private ActionMode actionMode;
    /**
     * The "finding location" dialog shared with the location classes in this package;
     * LocationShareListener.onShare or onDestroy dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Guards hideEmojiSuggestions so only one collapse starts at a time; it is cleared when any
     * height animation ends.
     */
    private boolean emojiAnimating = false;
    /**
     * The latest draft-save task. Each text update removes the previous task from the background
     * queue before posting a new one, so a backlog saves only the newest text.
     */
    protected Runnable pendingTextRunnable;
    /**
     * The single pending keyboard callback; scheduleLayoutCallback cancels it before scheduling a
     * new one.
     */
    private Runnable pendingLayoutRunnable;
    /**
     * Spans added by setSuggestions; resetInputState removes them from the text and clears the
     * list.
     */
    private ArrayList clickableSpans = new ArrayList();
    /**
     * The single slot for the signature and location dialogs; each new dialog dismisses the one
     * already shown.
     */
    AlertDialog dialog2;
    /**
     * Runs on every layout pass of the content view. setupTouchListeners registers it and
     * removeLayoutListener removes it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View rootView = findViewById(android.R.id.content);
            // Nothing is measured while the activity is being recreated for a configuration
            // change.
            if (rootView == null || isChangingConfigurations()) {
                return;
            }
            Rect r = new Rect();
            // r is passed in and its bottom is read after this call as the frame height used for
            // the threshold.
            int keypadHeight = Utils.getKeyboardHeight(rootView, r);
            boolean isKeyboardShowing = Utils.isKeyboardVisible(rootView);
            // The keyboard counts as open once it covers more than 15% of the visible frame.
            int threshold = (int) (r.bottom * 0.15);
            // Example: with r.bottom at 2000 the threshold is 300, so a visible 700-pixel keyboard
            // schedules applyOffset(700, offset) 50 ms later. A visible keyboard of 300 pixels or
            // less takes neither branch.
            if (isKeyboardShowing && keypadHeight > threshold) {
                int offset = AppServices.getInstance().getErrorCode();
                scheduleLayoutCallback(1, () -> applyOffset(keypadHeight, offset));
            } else if (!isKeyboardShowing) {
                AppServices.getInstance().setErrorCodeStored(getApplicationContext(), keypadHeight);
                ActionBar dialog = getSupportActionBar();
                if (dialog != null && !dialog.isShowing()) {
                    if (!keyboardSuppressed && !layoutPending) {
                        dialog.show();
                    }
                }
                scheduleLayoutCallback(0, () -> resetLayoutPending());
            }
            // Called on every pass, whether or not the keyboard is shown.
            basePresenter.onSwipeProgress(keypadHeight, r.bottom);
            // Unlike the branch above, this checks only the height and not the visibility flag.
            if (keypadHeight > threshold) {
                onKeyboardShown();
            }
        }

        // Stores the keyboard height minus the value read from getErrorCode: to setMmsSize in
        // landscape and to setSmsSegments in portrait. Example: a height of 700 with an offset of
        // 100 stores 600.
        private void applyOffset(int keypadHeight, int offset) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int errorCode = keypadHeight - offset;
                AppServices.getInstance().setMmsSize(getApplicationContext(), errorCode);
            } else {
                int errorCode = keypadHeight - offset;
                AppServices.getInstance().setSmsSegments(getApplicationContext(), errorCode);
            }
        }

        private void resetLayoutPending() {
            layoutPending = false;
        }
    };


    /**
     * Added in setupActionModeCallbacks and removed in onDestroy.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        // True only when the last change removed exactly one character; afterTextChanged reads it.
        boolean deleting = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            // Here before is the number of characters being replaced and count is the number
            // replacing them, and s is still the old text. Example: replacing 3 characters with 1
            // gives charsDeleted 2.
            int charsDeleted = before - count;
            if (charsDeleted > 0) {
                basePresenter.replaceTrailingEmoji(s.toString(), charsDeleted);
            }
            deleting = before - count == 1;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Applies only to non-blank text while the suggestion row is collapsed and the
            // presenter is attached.
            if (!s.toString().trim().isEmpty() && mEmojiLyt.getLayoutParams().height == 0 && basePresenter.isAttached()) {
                basePresenter.isEmojiPanelOpen();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String draftText = mInput.getInputEditText().getText().toString();
            String placeholder = mInput.getInputEditText().getHint() == null ? "" : mInput.getInputEditText().getHint().toString();
            // The presenter gets the draft, or the hint when the draft is blank (or an empty
            // string when there is no hint).
            if (!draftText.trim().isEmpty()) {
                basePresenter.onInputSubmitted(draftText);
            } else {
                basePresenter.onInputSubmitted(placeholder);
            }
            basePresenter.onEmojiTextChanged(draftText);
            // Passes this change's deleting and suppressTyping values to the delayed update before
            // suppressTyping is cleared.
            scheduleTextUpdate(s, deleting, suppressTyping);
            suppressTyping = false;
            // Saved after every edit so that re-enabling editing after a span tap can restore the
            // caret.
            savedCursorPosition = mInput.getInputEditText().getSelectionEnd();
            // Re-attaches the scroll-down click listener on every text change.
            bindScrollDownButton();
        }
    };
    private MessageInput.AttachmentsListener attachmentsListener = new ComposerActionHandler(this);
    /**
     * Acts only on focus gain, and only once chatPresenter exists.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (chatPresenter == null) {
                    return;
                }
                chatPresenter.onInputFocused();
                savedCursorPosition = mInput.getInputEditText().getSelectionEnd();
            }
        }
    };
    /**
     * Of the two callbacks, a() shows a hint balloon above the input button and b() sends a
     * recorded audio file.
     */
    protected MessageInput.s_2 voiceRecordListener = new MessageInput.s_2() {
        @Override
        public void a() {
            if (tooltipBalloon != null && tooltipBalloon.isShowing()) {
                tooltipBalloon.dismiss();
            }
            // The balloon is rebuilt on each call after any previous one is dismissed; it fades
            // out after 3 seconds or when touched outside.
            tooltipBalloon = new Balloon.Builder(BaseComposerActivity.this)
                    .setArrowSize(10)
                    .setArrowOrientation(ArrowOrientation.BOTTOM)
                    .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                    .setArrowPosition(0.5f)
                    .setIsVisibleArrow(true)
                    .setTextSize(12f)
                    .setCornerRadius(4f)
                    .setPadding(8)
                    .setAlpha(0.95f)
                    .setText(getString(R.string.record_for_at_least_1_sec))
                    .setTextColor(Color.WHITE)
                    .setBackgroundColor(ContextCompat.getColor(BaseComposerActivity.this, R.color.dots))
                    .setBalloonAnimation(BalloonAnimation.FADE)
                    .setLifecycleOwner(BaseComposerActivity.this)
                    .setAutoDismissDuration(3000L)
                    .setDismissWhenTouchOutside(true)
                    .setDismissWhenShowAgain(false)
                    .build();
            // Centres the balloon horizontally on the button, using the button's measured height
            // as its width. Example: a 48-pixel button and a 120-pixel balloon give xOffset -36.
            // The negative yOffset lifts the balloon above the anchor.
            int xOffset = (mInput.getButton().getMeasuredHeight() - tooltipBalloon.getMeasuredWidth()) / 2;
            int yOffset = - tooltipBalloon.getMeasuredHeight();
            tooltipBalloon.showAsDropDown(mInput.getButton(), xOffset, yOffset);
        }

        @Override
        public void b(String audioPath) {
            // A null or empty path sends nothing.
            if (audioPath == null || audioPath.isEmpty()) {
                return;
            }
            // Without a presenter this throws only in debug builds and otherwise drops the
            // recording.
            if (basePresenter == null) {
                if (ColorUtils.isDebug()) {
                    throw new IllegalStateException("mBasePresenter is not set");
                }
                return;
            }
            // Wraps the path as content with MIME type "audio" and no content id, then sends it
            // with empty text.
            MessageContent content = new MessageContent() {
                @Override
                public String getContent() {
                    return audioPath;
                }

                @Override
                public String getMimeType() {
                    return "audio";
                }

                @Override
                public String getContentId() {
                    return null;
                }
            };
            basePresenter.sendWithAttachments(false, "", content);
        }
    };

    public Context getContext() {
        return this;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void setAlpha(float alpha) {
        mSendDelayProgressBar.setAlpha(alpha);
    }

    /**
     * Only turns stack-from-end off; refreshStackFromEnd is what turns it back on.
     */
    public void checkStackFromEnd() {
        MessagesList list = getMessagesView();
        if (list != null && list.getStackFromEnd()) {
            list.setStackFromEnd(false);
        }
    }

    /**
     * Returns the adapter position of the last visible item, not a count. It returns 0 when there
     * is no presenter, no layout manager, or a layout manager of another type, and -1 when nothing
     * is visible.
     */
    @Override
    public int getMessageCount() {
        if (chatPresenter == null) {
            return 0;
        }
        RecyclerView list = getMessageList(getSelectedPosition());
        RecyclerView.LayoutManager lm = list.getLayoutManager();
        if (lm == null) {
            return 0;
        }
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof ExtraLinearLayoutManager) {
            return ((ExtraLinearLayoutManager) lm).findLastVisibleItemPosition();
        }
        return 0;
    }

    @Override
    public void hideKeyboard2() {
        mSendDelayProgressBar.clearAnimation();
    }

    @Override
    public void hideSendButton() {
    }

    /**
     * Replaces the current selection with the emoji. Selection ends of -1 are clamped to 0 and the
     * ends are ordered, so a selection from 5 back to 2 replaces the range 2 to 5. The keyboard is
     * then requested.
     */
    @Override
    public void showEmojiWarning(String fullText, String emoji) {
        int start = Math.max(mInput.getInputEditText().getSelectionStart(), 0);
        int end = Math.max(mInput.getInputEditText().getSelectionEnd(), 0);
        mInput.getInputEditText().getText().replace(Math.min(start, end), Math.max(start, end), emoji, 0, emoji.length());
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resetKeyboardOffset();
        }
    }

    @Override
    public void updateCounter(int ms, int seconds) {
        mSendDelayProgressBar.setMax(seconds);
        mSendDelayProgressBar.setProgress(ms);
    }

    @Override
    public boolean isKeyboardVisible() {
        return mInput == null
                || mInput.getInputEditText() == null
                || mInput.getInputEditText().getText() == null
                || mInput.getInputEditText().getText().toString().isEmpty();
    }

    @Override
    public void showTitleText(String scheduleMessage) {
        // Replaces the text and moves the caret to the end of the new text.
        mInput.getInputEditText().setText(scheduleMessage);
        mInput.getInputEditText().setSelection(scheduleMessage.length());
    }

    @Override
    public void setInputText(String s) {
        mInput.getInputEditText().setText("");
        mInput.getInputEditText().append(s);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resetKeyboardOffset();
        }
    }

    @Override
    public void setSuggestions(ArrayList clickableWords) {
        int startPosition = 0;
        Spannable spannable = mInput.getInputEditText().getText();
        for (Object tempListObj : clickableWords) {
            String[] list = (String[]) tempListObj;
            String highlightedText = list[0];
            int start = spannable.toString().indexOf(highlightedText, startPosition);
            startPosition = start > -1 ? start + highlightedText.length() : startPosition;
            // Entries that are not found, or that have no alternatives, still advance the search
            // but get no span.
            if (start <= -1 || list.length <= 1) {
                continue;
            }
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Point point = Utils.getSpanPosition(mInput.getInputEditText(), this);
                    // At most five alternatives are offered: for an entry of length 8,
                    // copyOfRange(list, 1, 6) takes elements 1 to 5.
                    int suggestionCount = list.length <= 6 ? list.length : 6;
                    String[] array = Arrays.copyOfRange(list, 1, suggestionCount);
                    if (emojiSuggestionPopup != null && emojiSuggestionPopup.isShowing()) {
                        emojiSuggestionPopup.dismiss();
                    }
                    // With no popup, or while the activity is finishing, a tap shows nothing; any
                    // exception from show is swallowed.
                    if (emojiSuggestionPopup == null || isFinishing()) {
                        return;
                    }
                    try {
                        emojiSuggestionPopup.show(BaseComposerActivity.this, start, (start + highlightedText.length()), array, point);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(BaseComposerActivity.this, R.color.send_button));
                    ds.setUnderlineText(false);
                }
            };
            // Exclusive on both ends, so text typed at either edge does not extend the span.
            spannable.setSpan(clickableSpan, start, (start + highlightedText.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (clickableSpans == null) {
                clickableSpans = new ArrayList();
            }
            clickableSpans.add(clickableSpan);
        }
        // While any span exists, touch focus and the soft keyboard on focus are turned off so taps
        // reach the spans. The list grows across calls until resetInputState clears it.
        mInput.getInputEditText().setFocusableOnTouch(clickableSpans.size() == 0);
        if (clickableSpans.size() > 0) {
            // The first span tap switches back to normal editing: it takes the default movement
            // method from a throwaway EditText, restores the caret and opens the keyboard.
            mInput.getInputEditText().setMovementMethod(SpanClickMovementMethod.getInstance().setOnSpanClickListener(new SpanClickMovementMethod.OnSpanClickListener() {
                @Override
                public void onSpanClick() {
                    mInput.getInputEditText().setFocusableOnTouch(true);
                    TextView tmp = new EditText(BaseComposerActivity.this);
                    mInput.getInputEditText().setMovementMethod(tmp.getMovementMethod());
                    mInput.getInputEditText().setShowSoftInputOnFocus(true);
                    postRestoreCursor();
                    mInput.getInputEditText().requestFocus();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        resetKeyboardOffset();
                    }
                }
            }));
        } else {
            // Without spans the field keeps the default EditText movement method.
            TextView tmp = new EditText(BaseComposerActivity.this);
            mInput.getInputEditText().setMovementMethod(tmp.getMovementMethod());
        }
        mInput.getInputEditText().setShowSoftInputOnFocus(!(clickableSpans.size() > 0));
    }

    @Override
    public void hideEmojiPanel() {
        mInput.r0();
    }

    @Override
    public void showToast(String message) {
        mInput.n0(!mediaMode, message);
    }

    @Override
    public void onRefresh() {
        Utils.runOnMainOrSelf(() -> loadSignature());
    }

    /**
     * Resolves a local file path for the gif on an I/O thread, then on the main thread stores it
     * as the gif's override URL and the view's tag and cross-fades it in. Errors are only printed.
     */
    public void loadMediaPreview(GiphyGif giphyGif, ImageView imageView) {

        Single.fromCallable(() -> resolveFilePath(giphyGif))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver() {
                    public void onPathResolved(String filePath) {
                        giphyGif.setOverrideUrl(filePath);
                        imageView.setTag(filePath);
                        imageRequestManager
                                .asDrawable()
                                .load(filePath)
                                .transition(new DrawableTransitionOptions().crossFade())
                                .into(imageView);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onSuccess(Object filePath) {
                        onPathResolved((String) filePath);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * A URL starting with "/" is treated as a local path. Any other URL is downloaded through
     * Glide, and get() blocks until the download finishes, so this must run off the main thread,
     * as loadMediaPreview ensures.
     */
    private String resolveFilePath(GiphyGif giphyGif) throws InterruptedException, ExecutionException {
        if (giphyGif.getUrl().startsWith("/")) {
            return giphyGif.getUrl();
        }
        return ((File) imageRequestManager.asFile().load(giphyGif.getUrl()).submit().get()).getPath();
    }

    /**
     * Position 0 is the newest message, so this smooth-scrolls to it after the list's current
     * layout pass.
     */
    public void scrollToNewestLater(MessagesList messageList) {
        messageList.post(() -> scrollToNewest(messageList));
    }
    /**
     * Called when the composer opening callback fires in ComposerActionHandler.
     */
    protected abstract void onComposerOpened();

    /**
     * Called when recording is requested and emoji are enabled, whether or not the microphone
     * permission is granted.
     */
    protected abstract void onRecordingStarted();

    /**
     * Called after attachments are added to the input: camera results, gifs, picked media and
     * shared files.
     */
    protected abstract void onSendFinished();


    @Override
    public boolean hasUnreadMessages() {
        return fabArrowDown.isShown();
    }

    @Override
    public void startAnimation(Animation slideRightAnimation) {

        mSendDelayProgressBar.startAnimation(slideRightAnimation);
    }

    /**
     * Hook run by ComposerActionHandler after the input field is made focusable again.
     */
    protected void onInputReset() {
    }

    public void runNonNullCallback(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    public void jumpToNewestLater(MessagesList messageList) {
        messageList.post(() -> jumpToNewest(messageList));
    }

    private static void jumpToNewest(MessagesList messageList) {
        messageList.scrollToPosition(0);
    }

    /**
     * Jumps straight to the target when it is within step positions of the last visible item.
     * Otherwise it scrolls in stages: with last visible 50, target 5 and step 20, it
     * smooth-scrolls to 40, then jumps to 10, then smooth-scrolls to 5. Targets below 2 hide the
     * scroll buttons.
     */
    public void scrollToPositionAndUpdateFabs(MessagesList messageList, int selectedPosition, int step) {
        int current = getMessageCount();
        if (Math.abs(current - selectedPosition) < step) {
            messageList.scrollToPosition(selectedPosition);
        } else {
            messageList.smoothScrollToPosition(current - 10);
            messageList.post(() -> jumpAndScrollToIndex(messageList, selectedPosition));
        }
        if (selectedPosition < 2) {
            fabArrowDown.hide();
            fabArrowDownCounter.hide();
            fabMedia.hide();
        }
    }

    private static void jumpAndScrollToIndex(MessagesList messageList, int position) {
        messageList.scrollToPosition(10);
        messageList.post(() -> scrollToIndex(messageList, position));
    }

    private static void scrollToIndex(MessagesList messageList, int position) {
        messageList.smoothScrollToPosition(position);
    }

    private static void scrollToNewest(MessagesList messageList) {
        messageList.smoothScrollToPosition(0);
    }

    /**
     * Swipe handlers cast to ChatFloatingActivity whenever this returns true.
     */
    boolean isFloatingActivity() {
        return this instanceof ChatFloatingActivity || this instanceof ChatBubbleActivity;
    }

    protected void onInputChanged() {
        // Removes the suggestion spans and restores normal editing before the presenter sees the
        // new text.
        resetInputState();
        String text = mInput.getInputEditText().getText().toString();
        if (chatPresenter != null) {
            chatPresenter.onInputRefreshed(text);
        }
    }

    @Override
    public void setAttachmentHandler(MessageContent content) {
        mInput.G(content.getContent(), content.getMimeType(), content.getContentId());
    }

    @Override
    public void showMessage(final MessageModel message) {
        if (message == null || chatPresenter == null) {
            return;
        }
        if (message.getThreadId() == -1 || message.getThreadId() == conversationId) {
            MessagesList messageList = getMessagesView();
            // Split mode: buffered non-group messages are removed from the group adapter and moved
            // to messageAdapter, then each new message goes to the adapter that matches
            // isSentAsGroup.
            if (chatPresenter.isGroupThread() && chatPresenter.hasMixedMessages() && !tilesEnabled) {
                if (pendingMessages.size() > 0) {
                    messageAdapter.refreshTypingIndicator();
                    for (Object tempObj : pendingMessages) {
                        MessageModel msg = (MessageModel) tempObj;
                        groupMessageAdapter.deleteMessage(msg.getId());
                    }

                    messageAdapter.addMessages(pendingMessages, false, true);
                    pendingMessages.clear();
                }
                if (!message.isSentAsGroup()) {
                    messageAdapter.addMessage(message, !messageList.canScrollVertically(1), false);
                } else {
                    groupMessageAdapter.addMessage(message, !messageList.canScrollVertically(1), false);
                }
            } else {
                // Combined mode: every message goes to groupMessageAdapter, and non-group ones are
                // also buffered for a later split.
                if (!message.isSentAsGroup()) {
                    // A message already in the buffer is added again only once the buffer holds
                    // more than three entries.
                    if (pendingMessages.size() > 3 || !pendingMessages.contains(message)) {
                        pendingMessages.add(message);
                    }
                }
                groupMessageAdapter.addMessage(message, !messageList.canScrollVertically(1), false);
            }
            // Re-evaluates stack-from-end after the new item is laid out, then lets the presenter
            // restore its view state.
            Utils.runAsync(() -> postRefreshStackFromEnd(messageList));
            chatPresenter.restoreView();
        }
    }

    public void clearInputMode() {
        mInput.n0(false, null);
    }

    @Override
    public ArrayList getSelectedItems() {
        return mInput.getAttachments();
    }

    @Override
    public void setSelection3(int page, int lastIndex) {
        scrollToPositionAndUpdateFabs(getMessagesView(), page, lastIndex);
    }

    @Override
    public void onScrollEnd() {
        mInput.K();
    }

    @Override
    public void enableSend() {
        scrollListToBottom(mMessagesList);
    }

    public void setInputState(int state) {
        mInput.p0(state);
    }

    /**
     * Counts only while the scroll-down button is shown. Counts above 9 read "9+" at 11sp: a tag
     * of 9 becomes 10 and shows "9+".
     */
    public void incrementUnreadCounter() {
        if (fabArrowDown.isShown()) {
            if (!fabArrowDownCounter.isShown()) {
                fabArrowDownCounter.show();
            }
            fabArrowDownCounter.setTag(((Integer) fabArrowDownCounter.getTag()) + 1);
            if ((Integer) fabArrowDownCounter.getTag() > 9) {
                fabArrowDownCounter.setTextSize(11f);
                fabArrowDownCounter.setText("9+");
            } else {
                fabArrowDownCounter.setTextSize(12f);
                fabArrowDownCounter.setText(String.valueOf((Integer) fabArrowDownCounter.getTag()));
            }
        }
    }

    /**
     * Clears the flag set when a picker was launched.
     */
    protected void resetAttachmentState() {
        attachmentInProgress = false;
        mInput.L();
    }

    /**
     * Tints all three buttons with the theme color. Icons use a contrast color computed from a
     * fixed grey and getCount(), and the select-all text contrasts with the theme color.
     */
    public void applyFabColors() {
        int themeColor = getThemeColor();
        int iconColor = ColorUtils.getContrastColor(Color.parseColor("#7c7c7c"), getCount());
        if (fabSelectAll != null) {
            fabSelectAll.setBackgroundTintList(ColorStateList.valueOf(themeColor));
            int defaultColor = fabSelectAll.getTextColors().getDefaultColor();
            fabSelectAll.setTextColor(ColorUtils.getContrastColor(defaultColor, themeColor));
        }
        if (fabArrowDown != null) {
            fabArrowDown.setBackgroundTintList(ColorStateList.valueOf(themeColor));
            fabArrowDown.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        if (fabMedia != null) {
            fabMedia.setBackgroundTintList(ColorStateList.valueOf(themeColor));
            fabMedia.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
    }

    protected void applyKeyboardOffset(int keyboardOffset) {
        setKeyboardOffset(keyboardOffset);
    }

    protected void resetKeyboardOffset() {
        setKeyboardOffset(0);
    }

    protected abstract boolean isEditTextFocusable();

    @Override
    public String getDraftText() {
        Editable editable = mInput.getInputEditText().getText();
        if (editable != null) {
            return editable.toString();
        }
        return "";
    }

    /**
     * Same as addAttachment, but also runs onSendFinished; it is used for camera video results.
     */
    private void addAttachmentAndRefresh(String path, String mimeType) {
        mInput.G(path, mimeType, null);
        onSendFinished();
    }

    private void addAttachment(String oPath, String mimeType) {
        mInput.G(oPath, mimeType, null);
    }

    public void scrollListToBottom(MessagesList list) {
        // Only an ExtraLinearLayoutManager supplies the current position; for other managers pos
        // stays 0 and the list smooth-scrolls directly. For pos 150 it smooth-scrolls to 140,
        // jumps to 10, then smooth-scrolls to 0, so a long distance is covered by a jump instead
        // of animating every item.
        int pos = 0;
        if (list.getLayoutManager() instanceof ExtraLinearLayoutManager) {
            pos = getMessageCount();
            ((ExtraLinearLayoutManager) list.getLayoutManager()).W2(-1);
            ((ExtraLinearLayoutManager) list.getLayoutManager()).V2(-1);
        }
        // Example: pos 15 is under 20, so the list smooth-scrolls straight to 0.
        if (pos < 20) {
            list.smoothScrollToPosition(0);
        } else {
            list.smoothScrollToPosition(pos - 10);
            list.post(() -> jumpAndScrollToNewest(list));
        }
        // Reaching the newest message hides all scroll buttons.
        fabArrowDown.hide();
        fabMedia.hide();
        fabArrowDownCounter.hide();
    }

    private static void jumpAndScrollToNewest(MessagesList messageList) {
        messageList.scrollToPosition(10);
        messageList.post(() -> scrollToNewestAfterLayout(messageList));
    }

    private static void scrollToNewestAfterLayout(MessagesList messageList) {
        messageList.smoothScrollToPosition(0);
    }

    /**
     * Shows the scroll-down button, and the media button outside floating windows, when at least
     * one position away, not already shown, recyclerViewIndex is negative and subclasses allow it;
     * the unread count restarts at 0. Below position 1 the buttons are hidden and the count reset.
     */
    protected void scrollToPositionAndUpdateFabsList(RecyclerView list, int position, int recyclerViewIndex) {
        int count = getMessageCount();
        if (count >= 1 && !fabArrowDown.isShown() && recyclerViewIndex < 0 && isScrollFabAllowed()) {
            fabArrowDown.show();
            if (!isFloatingActivity()) {
                fabMedia.show();
            }
            fabArrowDownCounter.setTag(0);
        } else if (count < 1) {
            if (fabArrowDown.isShown()) {
                fabArrowDown.hide();
            }
            if (!isFloatingActivity()) {
                fabMedia.hide();
            }
            if (fabArrowDownCounter.isShown()) {
                fabArrowDownCounter.hide();
                fabArrowDownCounter.setTag(0);
            }
        }
    }

    /**
     * Subclasses override this to keep the scroll buttons hidden.
     */
    protected boolean isScrollFabAllowed() {
        return true;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (tooltipBalloon != null && tooltipBalloon.isShowing()) {
            tooltipBalloon.dismiss();
        }
    }

    protected void setupTouchListeners() {
        // Removing the listener before adding it keeps repeated calls from registering it twice.
        View layout = findViewById(android.R.id.content);
        layout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        layout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        // Swipes on the input bar: floating windows forward them to ChatFloatingActivity;
        // otherwise swipe down may hide the keyboard and then calls hideDialog, and swipe up opens
        // the keyboard.
        TouchGestureListener gestureListener = new TouchGestureListener(this, true) {
            @Override
            public void onSwipeDown() {
                super.onSwipeDown();
                if (isFloatingActivity()) {
                    ((ChatFloatingActivity) BaseComposerActivity.this).onComposerSwipedDown();
                } else {
                    // The keyboard is hidden only while basePresenter reports the emoji panel open
                    // and a view has focus; hideDialog runs in every case.
                    if (basePresenter.isEmojiPanelOpen() && getCurrentFocus() != null) {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                    hideDialog();
                }
            }

            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
                if (isFloatingActivity()) {
                    ((ChatFloatingActivity) BaseComposerActivity.this).onComposerSwipedUp();
                } else {
                    // Swipe up opens the keyboard only when no emoji opening is in progress, the
                    // emoji panel is closed and the input is visible.
                    if (!emojiOpening && !basePresenter.isEmojiPanelOpen() && mInput.getVisibility() == View.VISIBLE) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        mInput.getInputEditText().requestFocus();
                        imm.showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            resetKeyboardOffset();
                        }
                    }
                }
            }
        };
        mInput.setOnTouchListener(gestureListener);
        // One listener, created with false instead of true, shared by all six suggestion buttons;
        // its swipe behaviour matches the input bar's.
        TouchGestureListener gestureListener1 = new TouchGestureListener(this, false) {
            @Override
            public void onSwipeDown() {
                super.onSwipeDown();
                if (isFloatingActivity()) {
                    ((ChatFloatingActivity) BaseComposerActivity.this).onComposerSwipedDown();
                } else {
                    if (basePresenter.isEmojiPanelOpen() && getCurrentFocus() != null) {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                    hideDialog();
                }
            }

            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
                if (isFloatingActivity()) {
                    ((ChatFloatingActivity) BaseComposerActivity.this).onComposerSwipedUp();
                } else {
                    if (!emojiOpening && !basePresenter.isEmojiPanelOpen() && mInput.getVisibility() == View.VISIBLE) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        mInput.getInputEditText().requestFocus();
                        imm.showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            resetKeyboardOffset();
                        }
                    }
                }
            }
        };
        mButton1.setOnTouchListener(gestureListener1);
        mButton2.setOnTouchListener(gestureListener1);
        mButton3.setOnTouchListener(gestureListener1);
        mButton4.setOnTouchListener(gestureListener1);
        mButton5.setOnTouchListener(gestureListener1);
        mButton6.setOnTouchListener(gestureListener1);
        // The search tab reacts only to swipe down.
        mSearchTab.setOnTouchListener(new TouchGestureListener(this, false) {
            @Override
            public void onSwipeDown() {
                super.onSwipeDown();
                if (basePresenter.isEmojiPanelOpen() && getCurrentFocus() != null) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                hideDialog();
            }
        });
        // The edit text's own listener acts only when mInput.t0() or mInput.u0() returns true, and
        // moves the caret before toggling the keyboard: to the start on swipe down and to the end
        // on swipe up.
        TouchGestureListener gestureListener2 = new TouchGestureListener(this, false) {
            @Override
            public void onSwipeDown() {
                super.onSwipeDown();
                try {
                    if (mInput.t0()) {
                        if (isFloatingActivity()) {
                            ((ChatFloatingActivity) BaseComposerActivity.this).onComposerSwipedDown();
                        } else {
                            if (basePresenter.isEmojiPanelOpen() && getCurrentFocus() != null) {
                                if (mInput.getInputEditText().getText().toString().length() > 0) {
                                    mInput.getInputEditText().setSelection(0);
                                }
                                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                            }
                            hideDialog();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
                try {
                    if (mInput.u0()) {
                        if (isFloatingActivity()) {
                            ((ChatFloatingActivity) BaseComposerActivity.this).onComposerSwipedUp();
                        } else {
                            if (!emojiOpening && !basePresenter.isEmojiPanelOpen() && mInput.getVisibility() == View.VISIBLE) {
                                if (mInput.getInputEditText().getText().toString().length() > 0) {
                                    mInput.getInputEditText().setSelection(mInput.getInputEditText().getText().toString().length());
                                }
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                mInput.getInputEditText().requestFocus();
                                imm.showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    resetKeyboardOffset();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the field in landscape zeroes the keyboard offset before the
                // gesture is processed.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    resetKeyboardOffset();
                }
                return super.onTouch(v, event);
            }
        };
        mInput.getInputEditText().setOnTouchListener(gestureListener2);
        // Loads the signature once the listeners are in place.
        onRefresh();
    }

    protected void setupActionModeCallbacks() {
        // Both callbacks only track the active mode: onPrepareActionMode returns false so the menu
        // is left unchanged, and the mode is dropped on destroy.
        mInput.getInputEditText().setCustomInsertionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                actionMode = mode;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                actionMode = null;
            }
        });
        mInput.getInputEditText().setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                actionMode = mode;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                actionMode = null;
            }
        });
        // addTextChangedListener does not check for duplicates, so this method should run once per
        // input view.
        mInput.getInputEditText().addTextChangedListener(textWatcher);
    }

    protected void scheduleTextUpdate(Editable s, boolean deleting, boolean suppressTyping) {
        // Each change posts its own runnable, which reads the text when it runs, 100 ms later, not
        // when it was posted.
        if (mMessagesList == null) {
            return;
        }
        mMessagesList.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (chatPresenter == null) {
                    return;
                }
                String text = mInput.getInputEditText().getText().toString();
                if (deleting) {
                    chatPresenter.onTextDeleted(text);
                }
                chatPresenter.onTextChanged(text);
                // Only the draft save is debounced: the previous pending save is removed from the
                // background queue before the new one is posted.
                if (pendingTextRunnable != null) {
                    backgroundHandler().removeCallbacks(pendingTextRunnable);
                }
                pendingTextRunnable = () -> {
                    if (chatPresenter != null) {
                        chatPresenter.saveDraft2(text);
                    }
                };
                backgroundHandler().post(pendingTextRunnable);
                // suppressTyping is the value captured when this change was scheduled.
                if (!suppressTyping) {
                    chatPresenter.sendTypingIndicator();
                }
                if (chatPresenter.shouldRefreshInput() && autoScroll) {
                    onInputChanged();
                }
            }
        }, 100);
    }

    protected void initEmojiSuggestionPopup() {
        // mContentView must already be set when this is called.
        emojiSuggestionPopup = new EmojiPickerPopup(mContentView, (emoji, start, end) -> {
            insertEmojiText(emoji, start, end);
        });
    }

    private void insertEmojiText(String emoji, int start, int end) {
        Editable editable = mInput.getInputEditText().getText();
        try {
            // min and max accept start and end in either order. The caret moves to just after the
            // inserted text. Example: replacing 5 characters at 3 with one character in a
            // 10-character text puts the caret at 4.
            editable.replace(Math.min(start, end), Math.max(start, end), emoji, 0, emoji.length());
            int caret = Math.min(start, end) + emoji.length();
            // Moves the caret only when the computed position fits in the text.
            if (caret <= editable.length()) {
                mInput.getInputEditText().setSelection(caret);
            }

        } catch (Exception e) {
            // Records the lengths and bounds involved when the replace fails.
            ErrorReporter.logError("BaseComposerActivity", e, "ProposeEmojiPopup issue with values : " + editable.length() + ", " + start + ", " + end + ", " + emoji.length());
        }
        // Runs even after a failed replace, so the suggestion spans are always cleared.
        onInputChanged();
    }

    protected void setKeyboardOffset(int offset) {
        keyboardOffset = offset;
    }

    protected void removeLayoutListener() {
        View layout = findViewById(android.R.id.content);
        if (layout != null) {
            layout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    private void postRestoreCursor() {
        // Posted so the caret is placed after the edit text has handled the current change.
        mInput.getInputEditText().post(() -> restoreCursorPosition());
    }

    private void restoreCursorPosition() {
        try {
            // Uses the saved position when it lies in [0, length); otherwise the caret goes to the
            // end. Example: with 10 characters, a saved 4 stays at 4, while 10 or -1 become 10.
            if (savedCursorPosition > -1 && savedCursorPosition < mInput.getInputEditText().getText().toString().length()) {
                mInput.getInputEditText().setSelection(savedCursorPosition);
            } else {
                mInput.getInputEditText().setSelection(mInput.getInputEditText().getText().toString().length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void resetInputState() {

        mInput.getInputEditText().setFocusableOnTouch(true);
        TextView tmp = new EditText(BaseComposerActivity.this);
        mInput.getInputEditText().setMovementMethod(tmp.getMovementMethod());
        mInput.getInputEditText().setShowSoftInputOnFocus(true);
        postRestoreCursor();
        if (clickableSpans != null) {
            for (ClickableSpan span : (ArrayList<ClickableSpan>) clickableSpans) {
                mInput.getInputEditText().getText().removeSpan(span);
            }
            clickableSpans.clear();
        }
    }

    /**
     * Created on first use and reused afterwards.
     */
    protected Handler backgroundHandler() {
        if (backgroundHandler == null) {
            // A newly constructed thread is in the NEW state, so whenever the field is null this
            // always creates and starts the thread.
            if (backgroundThread == null && (backgroundThread = new HandlerThread("baseComposerBackgroundThread")).getState() != Thread.State.TERMINATED) {
                try {
                    if (!backgroundThread.isAlive()) {
                        backgroundThread.start();
                    }
                } catch (Exception e) {
                }
            }
            Looper looper = null;
            try {
                // getLooper waits for the started thread to prepare its looper. If no looper can
                // be obtained, the calling thread's looper is used instead, so draft saves then
                // run on that thread.
                looper = backgroundThread.getLooper();
            } catch (Exception e) {
            }
            if (looper == null) {
                try {
                    looper = Looper.myLooper();
                } catch (Exception e) {
                }
            }
            if (looper != null) {
                backgroundHandler = new Handler(looper);
            } else {
                try {
                    backgroundHandler = new Handler();
                } catch (Exception e) {
                }
            }
        }

        return backgroundHandler;
    }

    protected void addMediaFromPath(String oPath) {
        if (!oPath.startsWith("content:") && !oPath.startsWith("file:")) {
            oPath = "file://" + oPath;
        }
        final String path = oPath;
        Utils.getMimeTypeAsync(getApplicationContext(), path)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mimeType -> addAttachment(path, (String) mimeType));
    }

    protected void requestRecordAudioPermission(final MessageInput.s_2 listener) {
        // Only onNext acts on the result; errors and completion are ignored.
        permissionHelper.request(BaseComposerActivity.this, "android.permission.RECORD_AUDIO").subscribe(new Observer() {
            public void onResult(Boolean granted) {
                // On a grant, listener is handed to mInput.P. On a denial where
                // ActivityCompat.shouldShowRequestPermissionRationale(...) is true, only a message is shown. Otherwise app settings
                // are opened, if available, before the message.
                if (granted) {
                    mInput.P(listener);
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(BaseComposerActivity.this, "android.permission.RECORD_AUDIO")) {
                        Utils.showMessage(BaseComposerActivity.this, R.string.denied_use_microphone_privilege);
                    } else {
                        try {
                            Utils.openAppSettings(BaseComposerActivity.this, getPackageName());
                        } catch (ActivityNotFoundException e) {
                        }
                        Utils.showMessage(BaseComposerActivity.this, R.string.never_ask_again_microphone);
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object granted) {
                onResult((Boolean) granted);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    private void showEmojiButtons(String s1, String s2, String s3, String s4, String s5, String s6) {
        // Expands the row to the landscape emoji height only while it is collapsed and not
        // animating either way; the six labels are updated in every case.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mEmojiLyt.getLayoutParams();
        int height = this.getResources().getDimensionPixelSize(R.dimen.default_emoji_height_landscape);
        if (lp.height == 0 && !emojiOpening && !emojiClosing) {
            animateViewHeight(mEmojiLyt, height);
        }
        mButton1.setText(s1);
        mButton2.setText(s2);
        mButton3.setText(s3);
        mButton4.setText(s4);
        mButton5.setText(s5);
        mButton6.setText(s6);
    }

    private void animateViewHeight(final View view, final int heightTo) {
        // Animates for 100 ms from the current measured height. When it ends it clears
        // emojiAnimating, and an expansion also calls onEmojiShown.
        ValueAnimator anim = ValueAnimator.ofInt(view.getMeasuredHeight(), heightTo);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = val;
                view.setLayoutParams(layoutParams);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                emojiAnimating = false;
                if (heightTo > 0) {
                    onEmojiShown();
                }
            }
        });
        anim.setDuration(100);
        anim.start();
    }

    /** The location model BaseActivityBase holds (for the composer's handlers in this package). */
    LocationModel getLocationModel() {
        return location;
    }

    /** Opens the contact picker (the attachment panel's contact button). */
    void openContactPicker() {
        navigator.openContactPicker(this, null);
    }

    /** Asks for storage access and opens the gallery picker (0: the default limit). */
    void requestStoragePermission(int imagesLimit) {
        requestStoragePermissionFor(imagesLimit);
    }

    /** The video button: asks for the camera permissions, then records a video. */
    void startCameraPermissionRequest() {
        // From Android Q on, write-storage access is not requested; both branches then open the
        // capture activity in video mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionHelper.requestThen(BaseComposerActivity.this, (granted) -> openVideoCameraIfGranted(granted), Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            permissionHelper.requestThen(BaseComposerActivity.this, (granted) -> openVideoCameraIfGranted(granted), Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void openVideoCameraIfGranted(boolean granted) {
        // photo_camera false selects video. Request code 1001 is handled in onActivityResult.
        if (granted) {
            Intent intent = new Intent(BaseComposerActivity.this, MainActivity.class);
            intent.putExtra("photo_camera", false);
            startActivityForResult(intent, 1001);
        }
    }

    protected void requestCameraPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionHelper.requestThen(BaseComposerActivity.this, (granted) -> openCameraIfGranted(granted), Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            permissionHelper.requestThen(BaseComposerActivity.this, (granted) -> openCameraIfGrantedLegacy(granted), Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void openCameraIfGranted(boolean granted) {
        if (granted) {
            Intent intent = new Intent(BaseComposerActivity.this, MainActivity.class);
            intent.putExtra("photo_camera", true);
            startActivityForResult(intent, 1001);
        }
    }

    private void openCameraIfGrantedLegacy(boolean granted) {
        if (granted) {
            Intent intent = new Intent(BaseComposerActivity.this, MainActivity.class);
            intent.putExtra("photo_camera", true);
            startActivityForResult(intent, 1001);
        }
    }

    // Visible window height minus the status bar, the given height and the keyboard offset.
    protected int computeAvailableHeight(int selectedItemsHeight) {
        Rect rect = new Rect();
        int height;
        View rootView = mContentView;
        if (rootView != null) {
            rootView.getRootView().getWindowVisibleDisplayFrame(rect);
            // Example: a 1800-pixel frame, a 60-pixel status bar, 200 passed in and an offset of 0
            // give 1540. Without a content view the result is 0.
            height = rect.height() - (int) DisplayUtils.getStatusBarHeight(getContext()) - selectedItemsHeight - keyboardOffset;
        } else {
            height = 0;
        }
        return height;
    }

    protected boolean isAttachmentInProgress() {
        return attachmentInProgress;
    }

    protected void initAttachmentsAndImageLoader() {
        // Installs the composer's button handler and an image loader for attachment thumbnails.
        mInput.setAttachmentsListener(attachmentsListener);
        mInput.setImageLoader(new MediaActionHandler() {
            @Override
            public void loadImage(ImageView imageView, String path, String filename, ImageLoadType imageLoadType) {
                int imageSize = (int) getResources().getDimension(R.dimen.message_bubble_image_size);
                int minHeight = (int) Utils.dpToPx(BaseComposerActivity.this, 80.0F);
                // Empty paths load nothing. Other images are fitted to the bubble image size with
                // an 80 dp minimum, and the request is overridden to an 80 dp square.
                if (path != null && !path.isEmpty()) {
                    imageRequestManager.load(path).apply(new RequestOptions().transform(new ImageResizeTransform(imageSize, minHeight, ImageLoadType.ALL)).override(minHeight, minHeight)).into(imageView);
                }
            }

            @Override
            public void setActionCallback(ActionCallback callback) {
            }

            @Override
            public void loadMedia(ImageView imageView, ImageMedia imageMedia, ImageLoadType imageLoadType) {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }
        });
    }

    protected void setSelectionListener() {
        // Keeps savedCursorPosition equal to the current selection end.
        mInput.setSelectionChangedListener((selectionStart, selectionEnd) -> updateSelection(selectionStart, selectionEnd));
    }

    protected void setFocusListener() {
        mInput.getInputEditText().setOnFocusChangeListener(focusChangeListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A press outside the focused edit text finishes its action mode. An
        // IllegalArgumentException from the normal dispatch is caught and the event is reported as
        // handled.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    if (actionMode != null) {
                        try {
                            actionMode.finish();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        try {
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return true;
        }
    }

    protected void onEmojiShown() {
    }

    protected void onKeyboardShown() {
    }

    private void updateSelection(int selectionStart, int selectionEnd) {
        savedCursorPosition = selectionEnd;
    }

    protected boolean isEmojiSuggestionShowing() {
        // Requires initEmojiSuggestionPopup to have run.
        return emojiSuggestionPopup.isShowing();
    }

    protected void bindScrollDownButton() {
        // Runs on resume and after every text change.
        if (fabArrowDown == null) {
            return;
        }
        fabArrowDown.setOnClickListener(view -> onScrollDownClicked(view));
        fabArrowDownCounter.setPadding(0, 0, 0, 0);
    }

    private void onScrollDownClicked(View view) {
        scrollListToBottom(getMessagesView());
    }

    public void smileyClicked(final View v) {
        // Views other than the six buttons give index -1. Selection ends are clamped to 0 before
        // the text and selection go to the presenter.
        if (v instanceof TextView) {
            int index = -1;
            if (v.equals(mButton1)) {
                index = 0;
            } else if (v.equals(mButton2)) {
                index = 1;
            } else if (v.equals(mButton3)) {
                index = 2;
            } else if (v.equals(mButton4)) {
                index = 3;
            } else if (v.equals(mButton5)) {
                index = 4;
            } else if (v.equals(mButton6)) {
                index = 5;
            }
            int start = Math.max(mInput.getInputEditText().getSelectionStart(), 0);
            int end = Math.max(mInput.getInputEditText().getSelectionEnd(), 0);
            basePresenter.onTextEditedAt(index, mInput.getInputEditText().getText().toString(), start, end);
        }
    }

    @Override
    public void setEmojiSuggestions(String s1, String s2, String s3, final String s4, String s5, String s6) {
        // Suggestions are ignored while messages are batched or a location or voice message is
        // pending.
        if (batchingMessages || locationPending || voicePending) {
            return;
        }
        mEmojiLyt.setAlpha(1f);
        emojiPending = true;
        // The buttons are updated on the UI thread, so the presenter may call this from any
        // thread.
        runOnUiThread(() -> showEmojiButtons(s1, s2, s3, s4, s5, s6));
    }

    @Override
    public void hideEmojiSuggestions() {
        // Ignored while a height animation is running; emojiAnimating is set before the collapse
        // is posted.
        if (emojiAnimating) {
            return;
        }
        emojiAnimating = true;
        emojiPending = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (((RelativeLayout.LayoutParams) mEmojiLyt.getLayoutParams()).height > 0) {
                    animateViewHeight(mEmojiLyt, 0);
                }
            }
        });
    }

    @Override
    public void setItems(AvatarCallback avatarCallback, final ArrayList items) {
        if (contactPopup != null && contactPopup.isShowing()) {
            contactPopup.dismiss();
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_conversations_mention, null);
        ((ListView) contentView.findViewById(R.id.lvItems)).setAdapter(new PopupContactAdapter(this, chatPresenter, imageRequestManager, items, true));
        contactPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contactPopup.setFocusable(true);
        contactPopup.setOutsideTouchable(true);
        this.contactPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        contactPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        if (avatarCallback instanceof View) {
            this.contactPopup.showAsDropDown((View) avatarCallback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                String filePath;
                if (ColorUtils.useContentUris()) {
                    filePath = "content://media" + data.getStringExtra("io.memfis19.annca.camera_video_file_path");
                } else {
                    filePath = "file://" + data.getStringExtra("io.memfis19.annca.camera_video_file_path");
                }
                final String path = filePath;
                Utils.getMimeTypeAsync(getApplicationContext(), filePath)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(mimeType -> addAttachmentAndRefresh(path, (String) mimeType));
            }
        } else if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                String parsedVCardPath = data.getStringExtra("vcard_path");
                if (!Utils.isNullOrBlank(parsedVCardPath)) {
                    basePresenter.addVcard(parsedVCardPath);
                }
            }
        } else {
            // Any other request code is read as a media picker result. Each non-blank path is
            // added, and onSendFinished runs once if at least one was added.
            if (resultCode == RESULT_OK && data != null) {
                ArrayList mediaItems = data.getParcelableArrayListExtra("MEDIA");
                if (mediaItems != null) {
                    boolean isMedia = false;
                    for (Object tempObj : mediaItems) {
                        MediaItem item = (MediaItem) tempObj;
                        String path = item.getPath();
                        if (!Utils.isNullOrBlank(path)) {
                            addMediaFromPath(path);
                            isMedia = true;
                        }
                    }
                    if (isMedia) {
                        onSendFinished();
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    protected void saveVcardContact(MediaMessage vcardMessage) {
        // When either contacts permission is missing, both are requested and the method calls
        // itself again on a grant, which re-checks them.
        if (ContextCompat.checkSelfPermission(BaseComposerActivity.this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(BaseComposerActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            permissionHelper.request(BaseComposerActivity.this, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS).subscribe(new Observer() {
                public void onResult(Boolean granted) {
                    if (granted) {
                        saveVcardContact(vcardMessage);
                    }
                }

                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Object granted) {
                    onResult((Boolean) granted);
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Throwable e) {
                }
            });
        } else {
            // Imports every vCard in the attachment and shows a message per contact. Any of the
            // listed exceptions ends the import and shows an error message.
            try (InputStream vcardStream = getContentResolver().openInputStream(Uri.parse(vcardMessage.getMediaUrl()))) {
                List<VCard> embeddedVCards = Ezvcard.parse(vcardStream).all();
                final ContactBuilder contactBuilder = new ContactBuilder(BaseComposerActivity.this, null, null);
                for (VCard vcard : embeddedVCards) {
                    contactBuilder.addContact(vcard);
                    Utils.showMessage(this, R.string.contact_import);
                }
            } catch (IOException | RemoteException | SecurityException | OperationApplicationException | IllegalArgumentException e) {
                Utils.showShortMessage(this, getString(R.string.contact_import_error) + " Contact was not saved.");
                Logger.logInfo("BaseComposerActivity", e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Thumbnails, gif previews and mention avatars all load through this request manager.
        imageRequestManager = GlideAccess.with(this);
        try {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            // getDefaultSensor returns null on devices without a proximity sensor; onResume still
            // passes that value to registerListener.
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        LinkPreviewLoader.setErrorText(R.string.generic_error);

        LinkPreviewLoader.setLoader(new LinkPreviewLoader.Loader() {
            @Override
            public void loadAll() {
                if (chatPresenter != null) {
                    chatPresenter.loadPreviews();
                }
            }

            @Override
            public void load(Object item, Runnable onComplete) {
                // Converts the message to a preview, stores its entry through the app settings on
                // an I/O thread, then runs onComplete on the main thread.
                final MessageModel.Preview previewModel = ((MessageModel) item).toPreview();
                Completable.fromAction(() -> showPreview(previewModel))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(onComplete::run);
            }

            private void showPreview(MessageModel.Preview previewModel) {
                if (getAppComponent().settings() != null) {
                    getAppComponent().settings().insert(previewModel.toPreviewEntry());
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        removeLayoutListener();

        try {
            if (mInput != null && mInput.getInputEditText() != null) {
                mInput.getInputEditText().removeTextChangedListener(textWatcher);
            }
        } catch (Exception e) {
            Utils.logError("BaseComposerActivity", e);
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = null;

        if (dialog2 != null && dialog2.isShowing()) {
            dialog2.dismiss();
        }
        dialog2 = null;

        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        popupWindow = null;

        if (emojiSuggestionPopup != null) {
            emojiSuggestionPopup.dismiss();
        }

        clickableSpans.clear();

        if (backgroundThread != null) {
            backgroundThread.quitSafely();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            sensorManager.unregisterListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        bindScrollDownButton();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // A reading at the sensor's maximum range means nothing is close to it.
            ProximitySensorManager.getInstance().onProximityChanged(BaseComposerActivity.this, event.values[0] >= event.sensor.getMaximumRange());
        }
    }

    @Override
    protected void onStart() {
        chatPresenter.onViewStarted();
        // The presenter is notified before the framework's own start handling.
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The presenter hears about the stop only when the whole app has gone to the background.
        if (ColorUtils.isAppInBackground(this)) {
            chatPresenter.onViewStopped();
        }
        super.onStop();
    }

    private void refreshStackFromEnd(final MessagesList messageList) {
        if (chatPresenter == null) {
            return;
        }

        // Stacks from the end only when the content fits, that is, when the list cannot scroll in
        // either direction.
        boolean bound = !messageList.canScrollVertically(1) && !messageList.canScrollVertically(-1);
        messageList.setStackFromEnd(bound);
    }

    protected void setBasePresenter(BaseComposerPresenter presenter) {
        basePresenter = presenter;
    }

    private void postRefreshStackFromEnd(final MessagesList messageList) {
        messageList.post(() -> refreshStackFromEnd(messageList));
    }

    private void runOnKeyboardShown(Runnable callback) {
        runNonNull(callback);
    }

    private void runOnKeyboardHidden(Runnable callback) {
        runNonNullCallback(callback);
    }

    public void runNonNull(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    public void scheduleLayoutCallback(int index, Runnable runnable) {
        // Cancelling first means that, of layout passes less than 50 ms apart, only the last one's
        // callback runs. An index other than 0 or 1 leaves the field unchanged, so the task that
        // was just cancelled is scheduled again.
        cancelScheduled(pendingLayoutRunnable);
        switch (index) {
            case 0:
                pendingLayoutRunnable = () -> runOnKeyboardHidden(runnable);
                break;

            case 1:
                pendingLayoutRunnable = () -> runOnKeyboardShown(runnable);
                break;
        }
        runDelayed(pendingLayoutRunnable, 50L);
    }

    private void showSignatureSection() {
        mSignatureSection.setVisibility(View.VISIBLE);
    }

    private void hideSignatureSection() {
        mSignatureSection.setVisibility(View.GONE);
    }

    private void loadSignature() {
        // Shows the section and loads either the thread's signature or, when the thread id is -1,
        // the global one. blockingGet blocks the calling thread until the per-thread query
        // finishes.
        if (basePresenter != null && basePresenter.isSignatureEnabled()) {
            runOnUiThread(() -> showSignatureSection());
            int threadId = (int) (chatPresenter != null && chatPresenter.getThread() != null ? chatPresenter.getThread().getThreadId() : conversationId);
            String signature = threadId != -1 ? (String) basePresenter.getThreadSignature(threadId).blockingGet() : basePresenter.getGlobalSignature();
            runOnUiThread(() -> showSignature(signature));
        } else {
            runOnUiThread(() -> hideSignatureSection());
        }
    }

    private void showSignature(String signature) {
        // A null signature falls back to the presenter's default. A blank one shows a hint and is
        // stored as "". The result is saved on the current thread.
        if (chatPresenter != null) {
            if (signature == null) {
                signature = chatPresenter.getDefaultSignature();
            } else if (signature.trim().isEmpty()) {
                mSignatureText.setHint(2131888645);
                signature = "";
            }
            ThreadModel thread = chatPresenter.currentThread;
            if (thread != null) {
                thread.setSignature(signature);
            }
            // Drop leading separator characters and keep only the first line.
            String preview = signature.trim().replaceAll("^[\\-\u2013\u2014_~#*\\s]+([A-Za-z])", "$1")
                    .replaceAll("^([^\\n]+)\\n[\\w\\W]+", "$1");
            // Example: "-- Best\nJohn" becomes "Best\nJohn" and then "Best". Separators that are
            // not followed by a letter, as in "-- 123", stay.
            mSignatureText.setText(preview);
        }
        // The click listener is attached even when chatPresenter is null.
        mSignatureTextLayout.setOnClickListener(view -> onSignatureClicked(view));
    }

    private void onSignatureClicked(View view) {
        showSignatureDialog();
    }

    private void showSignatureDialog() {
        if (dialog2 != null && dialog2.isShowing()) {
            dialog2.dismiss();
        }
        StyledDialog.Builder builder = new StyledDialog.Builder(this);
        builder.setPendingLevel(getCount());
        builder.setTitle(2131888520);
        List<String> items = new ArrayList<>();
        items.add(0, getString(2131887819));
        String[] signatures = basePresenter.getSignatures();
        for (String signature : signatures) {
            // Entries are trimmed, but the checked index below is looked up in the untrimmed
            // array.
            items.add(signature.trim());
        }
        ThreadModel thread = chatPresenter.currentThread;
        int index;
        if (thread != null && thread.getSignature() != null) {
            index = Arrays.asList(basePresenter.getSignatures()).indexOf(chatPresenter.currentThread.getSignature());
        } else {
            index = Arrays.asList(basePresenter.getSignatures()).indexOf(basePresenter.getDefaultSignature());
        }
        // The first entry stands for "no signature".
        int checked = index == -1 ? 0 : index + 1;
        builder.setItemsFromArray(items.toArray(new String[0]), checked, (dialog, which) -> onSignatureSelected(dialog, which));
        builder.setMaxLines(2);
        builder.setNegativeButton(2131886278, (dialog, which) -> onSignatureDialogCancelled(dialog, which));
        builder.setCancelable(true);
        AlertDialog created = dialog2 = builder.create();
        try {
            created.show();
        } catch (Exception e) {
        }
    }

    private void onSignatureSelected(DialogInterface dialog, int which) {
        // Reads the checked row from the dialog. Row 0 saves an empty signature, and row n saves
        // signatures[n - 1]. onRefresh reloads the section once the save finishes.
        if (dialog2 != null) {
            dialog2.dismiss();
        }
        if (dialog2 instanceof StyledDialog) {
            int checked = ((StyledDialog) dialog2).getCheckedItem();
            String signature;
            if (checked == 0) {
                signature = "";
            } else {
                String[] signatures = basePresenter.getSignatures();
                checked--;
                signature = signatures[checked];
            }
            basePresenter.saveSignature((int) conversationId, signature, this::onRefresh);
        }
    }

    private void onSignatureDialogCancelled(DialogInterface dialog, int which) {
        if (dialog2 != null) {
            dialog2.dismiss();
        }
    }


}
