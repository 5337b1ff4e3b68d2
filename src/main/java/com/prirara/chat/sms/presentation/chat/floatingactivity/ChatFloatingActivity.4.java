package com.prirara.chat.sms.presentation.chat.floatingactivity;

import app.chat.adapter.StickerAdapter;
import app.utils.ColorUtils;
import app.core.DisplayUtils;
import app.core.StyledDialog;
import app.core.Utils;
import gifs.GifRepository;
import app.giphy.GiphyGridView;
import ui.listeners.OnPanelSelectListener;
import app.utils.Logger;
import messaging.model.Message2;
import messaging.model.VideoMedia;
import app.messaging.BubbleSettings;
import app.messaging.AppServices;
import presentation.chat.BaseChatPresenter;
import app.text.spans.PopupController;
import theme.ThemeHelper;
import app.chat.thread.ChatScreenView;
import thread.ThreadPresenter;
import app.chat.thread.VoidCallback;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;
import com.vanniktech.emoji.f_2;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("NonConstantResourceId")
public class ChatFloatingActivity extends BaseComposerActivity implements ChatScreenView {

    @BindView protected FloatingActionButton fabExpandChat;
    @BindView RelativeLayout mNotificationComponent;
    @BindView RelativeLayout mReplyLyt;
    @BindView ImageButton mExpandButton;
    @BindView HorizontalScrollView mFastAnswersView;
    @BindView RelativeLayout mChatLayout;
    @BindView AppBarLayout mAppBar;


    Runnable deferredLayout;
    private Runnable dismissTask;
    private GiphyGridView composerPresenter;
    private PopupController attachPopup;
    private StickerAdapter helperHolder;

    private Handler handler;

    private ArrayList items;


    private boolean closeOnResume;
    private boolean hasShownReplies;
    private androidx.appcompat.app.a_2 alertDialog;


    private OnPanelSelectListener.PanelType currentMediaType = OnPanelSelectListener.PanelType.EMOJI;

    private boolean isEmojiVisible = true;
    private boolean isSearchActive;

    /**
     * Always exactly three slots, and the checks below rely on that length.
     */
    private String[] fastReplies = new String[3];
    private boolean fastAnswersDisabled;

    private boolean hasExpandableMessage;
    private Date startDate;
    private Date endDate;
    private boolean hasSubFragment;

    /**
     * Volatile so a write from another thread is seen by tryDismissToOverlay.
     */
    private volatile boolean isConfigChanging;


    private int fixedChatHeight;
    private int lastPosition;
    private int mVisibleCount;
    private int chatHeight;


    /**
     * Makes the button a 40 dp square.
     */
    private void resizeButton(ImageButton button) {

            ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
            layoutParams.width = (int) Utils.dpToPx(this, 40);
            layoutParams.height = layoutParams.width;
            button.setLayoutParams(layoutParams);

    }

    /**
     * mutate() keeps the tint from spreading to other views that share the same drawable state.
     * For a layer drawable, only the card_background layer is tinted.
     */
    private void tintBackground(View view) {

        Drawable background = view.getBackground();

        if (background instanceof GradientDrawable) {

            GradientDrawable gradientDrawable = (GradientDrawable) background;
            gradientDrawable.mutate();
            gradientDrawable.setColor(getAccentColor());

        } else if (background instanceof LayerDrawable) {

            LayerDrawable layerDrawable = (LayerDrawable) background;
            layerDrawable.mutate();

            Drawable drawable = layerDrawable.findDrawableByLayerId(R.id.card_background);

            if (drawable instanceof GradientDrawable) {

                GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                gradientDrawable.mutate();
                gradientDrawable.setColor(getAccentColor());

            }
        }

    }


    /**
     * Only video messages get a dialog. Any open dialog is dismissed first, so at most one is
     * showing. Any exception while building or showing it is ignored.
     */
    private void showConfirmDialog(Message2 message) {

        if (!(message instanceof VideoMedia)) return;

        if (alertDialog != null && alertDialog.isShowing()) {

            alertDialog.dismiss();

        }

        VideoMedia deletedMessage = (VideoMedia) message;


        try {

            alertDialog = new StyledDialog.Builder(this, 2131951635)
                    .setPendingLevel(getAccentColor())
                    .setTitle(2131888472)
                    .setMessage(2131888471)
                    .setPositiveButton(2131888740,
                            (dialog, which) ->
                                    onMessageDeleteConfirmed(deletedMessage, dialog, which))
                    .setNegativeButton(2131887791,
                            null).show();

        } catch (Exception e) { }


    }

    // Intentionally empty.
    private void onChatHidden() {
    }

    /**
     * Runs the task directly on the calling thread. Any exception reaches the caller.
     */
    private static void closeSilently(VoidCallback task) {


        task.run();

    }

    /**
     * The field is set to null after dismissing, so the next call sees no popup.
     */
    private void dismissPopupWindow() {

        if (contactPopup != null && contactPopup.isShowing()) {

            contactPopup.dismiss();
            contactPopup = null;

        }

    }


    /**
     * Dismissal is skipped during an attachment, while a sub fragment is shown, or during a
     * configuration change. A set composerLocked absorbs exactly one dismissal and is then
     * cleared.
     */
    private void tryDismissToOverlay() {

        if (isAttachmentInProgress() || checkSubFragment() || isConfigChanging) return;
        Logger.logInfo("DEBUG", "dismissToOverlay");

        if (composerLocked) {
            composerLocked = false;
            return;
        }

        dismissToOverlay();

    }

    /**
     * The chat fills the space above the emoji layout with a 16 dp margin, and closeOnResume is
     * set. A failure to hide the keyboard is logged and does not stop the remaining steps.
     */
    private void hideKeyboardAndLayout() {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mChatLayout.getLayoutParams();
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.removeRule(RelativeLayout.ABOVE);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.emojiLyt);
        layoutParams.bottomMargin = (int) Utils.dpToPx(this, 16);
        mChatLayout.requestLayout();

        closeOnResume = true;

        if (presenter.isKeyboardShown()) {

            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            try {
                if (getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } else {
                    inputMethodManager.hideSoftInputFromWindow(new View(this).getWindowToken(), 0);
                }
            } catch (Exception ex) {
                Logger.logInfo("ChatFloatingActivity", "Unable to hide input method");
                ex.printStackTrace();
            }
        }

        closeEmojiPanel();

        if (fabExpandChat != null)
            fabExpandChat.setVisibility(View.INVISIBLE);

    }

    /**
     * Orientation 2 is Configuration.ORIENTATION_LANDSCAPE: the chat sits above the input with a
     * 10 dp margin. Otherwise it gets a fixed height, where a fixedChatHeight of 0 means it is
     * computed from 110 dp plus the app bar height.
     */
    private void adjustLayoutForOrientation(Configuration configuration) {

        int internalValue;
        if (mChatLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mChatLayout.getLayoutParams();

            if (configuration.orientation == 2) {

                layoutParams.bottomMargin = (int) Utils.dpToPx(this, 10);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.textInputAndAlternativeEditTextLayout);

            } else {

                layoutParams.removeRule(RelativeLayout.ABOVE);
                internalValue = fixedChatHeight;
                internalValue = internalValue == 0 ? computeFloatingHeight((int) Utils.dpToPx(this, 110) + mAppBar.getHeight()) : internalValue;
                layoutParams.height = internalValue;

            }

            mChatLayout.requestLayout();

            // Posted one second later, so it runs after the layout pass requested above.
            if (deferredLayout != null)
                mChatLayout.postDelayed(this.deferredLayout, 1000);

        }
        // Runs even when mChatLayout is null.
        updateWindowLayout();
    }

    /**
     * Runs only once at a time: voicePending stays true from here on, so later calls return until
     * something else clears it. It does nothing while there is no presenter or current thread.
     * Order matters: the chat is pinned at its current height, panels and keyboard are closed,
     * then the height animates to chatHeight over 200 ms.
     */
    private void dismissToOverlay() {

        if (voicePending) {
            return;
        }
        ThreadPresenter currentPresenter = presenter;
        if (currentPresenter == null || currentPresenter.currentThread == null) {
            return;
        }
        voicePending = true;

        currentPresenter.setOverlayMode(true);

        RelativeLayout.LayoutParams emojiParams = (RelativeLayout.LayoutParams) mEmojiLyt.getLayoutParams();
        emojiParams.height = 0;
        mEmojiLyt.requestLayout();

        // Read before the layout params change, so the animation starts from the height the user
        // actually sees.
        final int viewHeight = mChatLayout.getHeight();

        RelativeLayout.LayoutParams chatLayoutParams = (RelativeLayout.LayoutParams) mChatLayout.getLayoutParams();
        // Pinning the height to the measured value keeps the chat from jumping when the ABOVE rule
        // is removed in the next lines.
        chatLayoutParams.height = viewHeight;
        chatLayoutParams.bottomMargin = 0;
        chatLayoutParams.removeRule(RelativeLayout.ABOVE);

        mChatLayout.requestLayout();

        if (presenter.isKeyboardShown()) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }

        closeEmojiPanel();
        closeMediaPanel();
        presenter.notifyScroll(false, false);
        presenter.resetState();
        mInput.setVisibility(View.GONE);

        hasExpandableMessage = false;

        if (presenter.currentThread != null && presenter.currentThread.getMessages() != null &&
                presenter.currentThread.getMessages().size() > 0) {


            MessageModel messageModel = (MessageModel) presenter.currentThread.getMessages().get(0);

            if (messageModel != null && messageModel.getMessageType() != 1) {

                hasExpandableMessage = true;
                mReplyLyt.setVisibility(View.INVISIBLE);
                mExpandButton.setVisibility(View.VISIBLE);
            } else {

                mReplyLyt.setVisibility(View.VISIBLE);
                mExpandButton.setVisibility(View.INVISIBLE);
            }

        }


        // 11 dp doubled, e.g. 44 px at density 2. Used as the notification's top margin and also
        // passed to each animation frame.
        int dps = (int) (Utils.dpToPx(this, 11) * 2);

        RelativeLayout.LayoutParams mNotificationParams =
                (RelativeLayout.LayoutParams) mNotificationComponent.getLayoutParams();

        mNotificationParams.topMargin = dps;
        mNotificationComponent.requestLayout();
        mNotificationComponent.setAlpha(1);
        mNotificationComponent.setVisibility(View.VISIBLE);

        // Fast answers are shown only when a reply is present and the latest message is not expandable
        String firstCheck = fastReplies[0];
        boolean firstMissing = firstCheck == null || firstCheck.isEmpty();
        String secondCheck = fastReplies[0];
        boolean secondMissing = secondCheck == null || secondCheck.isEmpty();
        String thirdCheck = fastReplies[0];
        boolean thirdMissing = thirdCheck == null || thirdCheck.isEmpty();

        String[] replies = fastReplies;
        if (replies != null && replies.length == 3 && !firstMissing && !secondMissing && !thirdMissing && !hasExpandableMessage){

            int bottomMargin1 = presenter.currentThread.needFastAnswers() ? View.VISIBLE : View.GONE;
            mFastAnswersView.setVisibility(bottomMargin1);
        }

        else
            mFastAnswersView.setVisibility(View.GONE);

        // Must run before the animator is built, because ofInt reads chatHeight at that moment.
        updateMaxHeight();
        ChatFloatingActivity chatFloatingActivity = this;

        ValueAnimator valueAnimator = ValueAnimator.ofInt(viewHeight, chatHeight);
        valueAnimator.addUpdateListener(animation -> chatFloatingActivity.animateDragBack(viewHeight, dps, animation));

        // Copy of the current thread holding only its latest messages
        BaseChatPresenter basePresenter = presenter;
        ThreadModel threadCopy = null;
        if (basePresenter != null) {
            ThreadModel currentThread = basePresenter.currentThread;
            if (currentThread != null) {
                threadCopy = currentThread.copy();
                threadCopy.getMessages().clear();
                threadCopy.getMessages().addAll(presenter.currentThread.getLatestMessages());
            }
        }
        final ThreadModel currentThreadCopy = threadCopy;

        valueAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (fabExpandChat != null)
                    fabExpandChat.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if (presenter != null) mMessagesList.I1(0);
                // Runs only when the animation ends, with the copy of the latest messages taken
                // before it started.
                ChatFloatingActivity.invokeUi(ChatFloatingActivity.this, currentThreadCopy, true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });
        valueAnimator.setDuration(200);
        valueAnimator.start();
    }

    /**
     * chatHeight = first item height + 75 dp (when there is no expandable message and fast answers
     * are disabled) or 40 dp, plus 16 dp, then capped at a dimension resource. Example at density
     * 2: 120 + 150 + 32 = 302 px. A leading HorizontalScrollView is skipped in favour of the
     * second item. With only that one item, or on any exception, chatHeight keeps its previous
     * value.
     */
    private void updateMaxHeight() {

        try {

            if (mMessagesList.getLayoutManager() != null) {

                int childCount = mMessagesList.getLayoutManager().m0();

                if (childCount > 0) {

                    RecyclerView.LayoutManager layoutManager = mMessagesList.getLayoutManager();
                    int firstViewHeight = 0;

                    View firstView = layoutManager.Q(0);

                    if (firstView instanceof HorizontalScrollView) {

                        if (childCount <= 1)
                            return;

                        firstView = mMessagesList.getLayoutManager().Q(1);

                    }

                    if (firstView != null)
                        firstViewHeight = firstView.getMeasuredHeight();

                    int internalValue = (int) (!hasExpandableMessage && fastAnswersDisabled
                            ? Utils.dpToPx(getApplicationContext(), 75) : Utils.dpToPx(getApplicationContext(), 40));

                    // A zero height leaves chatHeight unchanged, though the cap below still
                    // applies.
                    if (firstViewHeight > 0)
                        chatHeight = firstViewHeight + internalValue +
                                (int) (Utils.dpToPx(getApplicationContext(), 8) * 2);

                    internalValue = (int) getResources().getDimension(2131165985);
                    if (chatHeight > internalValue)
                        chatHeight = internalValue;

                }
            }

        } catch (Exception ex) { ex.printStackTrace(); }

    }

    /**
     * Any throwable from detaching the adapter is ignored.
     */
    private void clearMessagesAdapter() {
        try {
            mMessagesList.setAdapter(null);
        } catch (Throwable ignore) {
        }
    }

    /**
     * All six buttons share one listener, so the handler must tell them apart by the clicked view.
     */
    private void bindQuickButtons() {

        ChatFloatingActivity activity = this;
        View.OnClickListener listener = view -> activity.onSmileyButtonClicked(view);
        mButton1.setOnClickListener(listener);
        mButton2.setOnClickListener(listener);
        mButton3.setOnClickListener(listener);
        mButton4.setOnClickListener(listener);
        mButton5.setOnClickListener(listener);
        mButton6.setOnClickListener(listener);

    }

    /**
     * Returns null when there is no thread, no messages, or the first message is not a
     * MessageModel.
     */
    private Integer getSubscriptionId2() {
        Integer subscriptionId = null;
        try {
            subscriptionId = ((MessageModel) presenter.currentThread.getMessages().get(0)).getSubscriptionId();
        } catch (Exception ignore) {
        }
        return subscriptionId;
    }

    /**
     * Defaults to half the screen height. A positive mSearchTab top replaces this with that top
     * minus height. A positive value from AppServices, read only while a presenter exists,
     * overrides both: screen − that value − status bar − height, e.g. 2000 − 800 − 60 − 300 = 840.
     * A negative result there falls back to half the screen.
     */
    private int computeFloatingHeight(int height) {

        int screenHeight = (int) DisplayUtils.getScreenHeight(this) / 2;
        int chatHeight = mSearchTab.getTop();
        if (chatHeight > 0)
            screenHeight = chatHeight - height;

        int keyboardHeight = presenter != null ? AppServices.getInstance().getSmsSegments() : 0;


        if (keyboardHeight > 0) {

            float screenSize = DisplayUtils.getScreenHeight(this);
            float statusBarHeight = DisplayUtils.getStatusBarHeight(this);

            screenHeight = (int) ((screenSize - keyboardHeight) - statusBarHeight - height);
            if (screenHeight < 0)
                screenHeight = (int) screenSize / 2;

            Log.d("FLOATING HEIGHT", "height: " + screenHeight);
            Log.d("FLOATING HEIGHT", "screenHeight: " + screenSize);
            Log.d("FLOATING HEIGHT", "statusBarHeight: " + statusBarHeight);
            Log.d("FLOATING HEIGHT", "keyboardHeight: " + keyboardHeight);

        }

        return screenHeight;

    }

    private com.stfalcon.chatkit.messages.j_2 getMessagesView() {

        return groupMessageAdapter;

    }

    /**
     * The delay in milliseconds is repeat, and a non-zero repeat is passed on as true. The
     * presenter is checked again when the task runs, since it may be null by then.
     */
    private void scheduleMessageUpdate(MessageModel message, int elapsed, int repeat) {

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (presenter == null) return;

                presenter.updateMessage(elapsed, message, repeat != 0);

            }

        }, repeat);

    }

    /**
     * Does nothing when there is no presenter or adapter.
     */
    private void showTypingIndicator() {


        if (presenter == null) return;

        com.stfalcon.chatkit.messages.j_2 messagesListAdapter = getMessagesView();

        if (messagesListAdapter == null) return;

        String tag = "typing_indicator.gif";
        messagesListAdapter.w0(tag);

    }

    /**
     * The setting is saved before the presenter is told.
     */
    private void onDialogAccepted(DialogInterface dialog, int which) {
        new BubbleSettings(this).setEnabled(true);
        presenter.onBubblesEnabled();
    }

    /**
     * The activity finishes first. The start is then gated on isChatReady through
     * Utils.pollCallable.
     */
    private void openMessenger() {

        Intent intent = new Intent(this, MessengerActivity.class);
        intent.putExtra("chat_head", true);
        intent.putExtra("th_id", threadId);
        intent.putExtra("isArchived", isArchived);

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("cancel_pending_transition", true);
        finish();

        Utils.pollCallable(this::isChatReady, () ->
                startActivityWithoutAnimation(intent), true, 150);
    }

    /**
     * color is a color resource id, not a color value. If the first drawable is not found, the
     * second one is used. mutate() keeps the tint local to this drawable.
     */
    private Drawable getTintedIcon(int color) {

        Drawable drawable;

        try {

            drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, 2131231935)).mutate();

        } catch (Resources.NotFoundException notFoundException) {

            drawable = DrawableCompat.wrap(
                    ContextCompat.getDrawable(this, 2131231937)).mutate();
        }

        DrawableCompat.setTint(drawable, ContextCompat.getColor(this, color));

        return drawable;
    }

    /**
     * These static methods read or write private fields directly for other classes, with no
     * checks.
     */
    static GifRepository getSuggestionHelper(ChatFloatingActivity activity) {
        return activity.mGifListener;
    }

    /**
     * Returns the event's coordinates rounded to whole pixels. The container rectangle does not
     * alter them.
     */
    public static Point getDropPoint(View container, DragEvent event) {
        Rect container_rect = new Rect();
        container.getGlobalVisibleRect(container_rect);
        int x = Math.round(event.getX());
        int y = Math.round(event.getY());
        return new Point(x, y);
    }

    /**
     * Reverses the overlay state: the notification component is hidden and the input is shown
     * unless an attachment is pending. Fast replies are restored only when the adapter count is
     * positive, fast answers are enabled and the first reply is non-null.
     */
    private void restoreInputState() {
        isSearchActive = false;

        RelativeLayout.LayoutParams mNotificationParams =
                (RelativeLayout.LayoutParams) mNotificationComponent.getLayoutParams();

        mNotificationParams.topMargin = 0;
        mNotificationComponent.requestLayout();
        mNotificationComponent.setAlpha(0);

        mNotificationComponent.setVisibility(View.GONE);


        isEmojiVisible = true;
        mInput.setVisibility(!attachmentPending ? View.VISIBLE : View.GONE);


        // Restore the fast replies
        if (groupMessageAdapter.F() > 0 && !fastAnswersDisabled) {

            if (fastReplies != null && fastReplies.length == 3
                    && fastReplies[0] != null) {

                showFastReplies(fastReplies[0],
                        fastReplies[1],
                        fastReplies[2]);
            }
        }

        mInput.getInputEditText().setFocusableInTouchMode(true);
        mInput.getInputEditText().requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mInput.getInputEditText().requestFocus();
        imm.showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);

        // Only a FAB hidden as INVISIBLE is re-shown. Its image is shifted down by half the
        // difference of two dimensions, e.g. (56 − 40) / 2 = 8 px.
        if (fabExpandChat != null && fabExpandChat.getVisibility() == View.INVISIBLE) {

            int offset = (int) ((float) getContext().getResources().getDimensionPixelSize(2131166104) -
                    getContext().getResources().getDimensionPixelSize(2131166106)) / 2;
            Matrix imageMatrix = fabExpandChat.getImageMatrix();
            imageMatrix.postTranslate(0, offset);
            fabExpandChat.setImageMatrix(imageMatrix);
            fabExpandChat.bringToFront();
            fabExpandChat.setVisibility(View.VISIBLE);

            Animation fabEntryAnimation = AnimationUtils.loadAnimation(this, 2130772012);
            fabEntryAnimation.setDuration(400);
            fabExpandChat.startAnimation(fabEntryAnimation);
            fabExpandChat.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    onExpandFabClicked(ChatFloatingActivity.this);

                }

            });

        }

    }

    private String toDisplayString(Object object) {
        return presenter.toDisplayString(object);
    }

    static f_2 getEmojiPopup(ChatFloatingActivity floatingActivity) {
        return floatingActivity.mImageLoader;
    }

    static Handler getHandler(ChatFloatingActivity activity) {
        return activity.handler;
    }

    static Runnable getDismissTask(ChatFloatingActivity activity) {
        return activity.dismissTask;
    }

    static OnPanelSelectListener.PanelType getCurrentMediaType(ChatFloatingActivity activity) {
        return activity.currentMediaType;
    }

    static GiphyGridView getComposerPresenter(ChatFloatingActivity activity) {
        return activity.composerPresenter;
    }

    static ArrayList getItems(ChatFloatingActivity activity) {
        return activity.items;
    }

    static int getVisibleCount(ChatFloatingActivity activity) {
        return activity.mVisibleCount;
    }

    static void setKeepVisible(ChatFloatingActivity activity, boolean locked) {
        activity.hasShownReplies = locked;
    }

    static PopupController getAttachmentHelper(ChatFloatingActivity floatingActivity) {
        return floatingActivity.attachPopup;
    }

    static void setLastPosition(ChatFloatingActivity floatingActivity, int position) {
        floatingActivity.lastPosition = position;
    }

    static void setStartDate(ChatFloatingActivity floatingActivity, Date date) {
        floatingActivity.startDate = date;
    }

    static void setEndDate(ChatFloatingActivity floatingActivity, Date date) {
        floatingActivity.endDate = date;
    }

    static StickerAdapter getMenuPresenter(ChatFloatingActivity floatingActivity) {
        return floatingActivity.helperHolder;
    }

    /**
     * Values above 0.5 are lowered by 0.2, e.g. 0.8 becomes 0.6, and saturation is forced to 1. A
     * light color gets a black fill and stroke at alpha 204 (80%). Other colors get a stroke in
     * the color itself and a near-white fill at alpha 204.
     */
    private void applyBubbleColor(TextView textView, int color) {

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        // Darken bright colors
        if (hsv[2] > 0.5f)
            hsv[2] = hsv[2] - 0.2f;

        // Full saturation
        hsv[1] = hsv[1] < 1f ? 1f : hsv[1];
        textView.setTextColor(Color.HSVToColor(hsv));

        Drawable background = textView.getBackground();
        if (background instanceof GradientDrawable) {

            GradientDrawable gradientDrawable = (GradientDrawable) background;
            gradientDrawable.mutate();

            ThemeHelper.InputModeNightLargeIcon();

            if (ColorUtils.isLight(color)) {
                int mode = Color.argb(204, Color.red(Color.BLACK),
                        Color.green(Color.BLACK),
                        Color.blue(Color.BLACK));
                gradientDrawable.setStroke((int) Utils.dpToPx(textView.getContext(), 1), mode);
                gradientDrawable.setColor(mode);

            } else {
                gradientDrawable.setStroke((int) Utils.dpToPx(textView.getContext(), 1), color);
                int nightModel = Color.parseColor("#FEFEFE");
                gradientDrawable.setColor(Color.argb(204, Color.red(nightModel),
                        Color.green(nightModel),
                        Color.blue(nightModel)));
            }

            textView.setBackground(gradientDrawable);
        }
    }

}
