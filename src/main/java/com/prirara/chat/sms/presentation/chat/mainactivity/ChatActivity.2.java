package com.prirara.chat.sms.presentation.chat.mainactivity;

import app.utils.Logger;
import app.utils.SimInfo;
import utils.SimManager;

import listeners.OnKeyboardChangeListener;
import ui.listeners.OnPanelSelectListener;
import ui.listeners.OnToggleListener;
import ui.listeners.OnVisibilityListener;
import app.chat.thread.ChatScreenView;

import app.chat.adapter.EmojiAdapter;
import app.chat.adapter.StickerAdapter;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity;
import com.prirara.chat.sms.presentation.chat.view.ActionBottomBar;
import com.prirara.chat.sms.view.ContactCompleteView;
import com.prirara.chat.sms.view.FixedRelativeLayout;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.utils.ExtraSpaceLayoutManager;
import com.stfalcon.chatkit.utils.WrapContentLinearLayoutManager;
import com.vanniktech.emoji.G_2;
import com.vanniktech.emoji.H_2;
import com.vanniktech.emoji.f_2;

import app.attachments.AttachmentPreviewDialog;

import io.alterac.blurkit.BlurLayout;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import core.CommonUtils;
import app.core.DisplayUtils;
import app.giphy.GiphyGif;
import app.giphy.GiphyGridView;
import app.time.DateFormatter;
import messaging.model.MessageContent;
import media.MediaItem;
import media.MediaItemCallback;
import async.Subscription;
import composer.ContactComposerImpl;

@SuppressLint("NonConstantResourceId")
public class ChatActivity extends BaseComposerActivity implements ChatScreenView, ActionBottomBar.Listener, AttachmentPreviewDialog.PreviewCallback {

    /**
     * Static, so every ChatActivity instance in the process shares this value.
     */
    private static boolean hasPendingSend;

    private StickerAdapter stickerAdapter;

    private Subscription subscription;

    private Date startDate;

    private Date endDate;

    private ImageView emojiIcon;

    private int statusBarHeight;

    @BindView
    BlurLayout mBlurView;

    @BindView
    ActionBottomBar mBottomBar;

    @BindView
    ContactCompleteView mContactCompleteView;

    @BindView
    FixedRelativeLayout mContentView;

    @BindView
    EditText mEmojiSearchEditText;

    @BindView
    RelativeLayout mGifGridViewParent;

    @BindView
    RecyclerView mSearchRecyclerView;

    @BindView
    RelativeLayout mStickyHeader;

    @BindView
    TextView mStickyHeaderDateValue;

    @BindView
    RelativeLayout mStickyHeaderModel;

    @BindView
    RelativeLayout mStickyHeaderSecond;

    @BindView
    TextView mStickyHeaderSecondDateValue;

    @BindView
    BlurLayout mTopBlurView;

    private ImageView actionImage;

    @BindView
    TextView noResultsText;

    private ContactComposerImpl presenter;

    private boolean blurEnabled = false;

    private final Runnable dismissRunnable;

    private Runnable hideKeyboardTask;

    private MessageInput.r_2 inputListener;

    private BroadcastReceiver blurReceiver;

    private f_2 emojiImageLoader;

    private G_2 emojiSearchListener;

    private MediaItemCallback mediaItemCallback;

    private OnPanelSelectListener emojiPicker;

    private OnToggleListener emojiPanelShowListener;

    private OnVisibilityListener emojiPanelDismissListener;

    private OnKeyboardChangeListener keyboardListener;

    /**
     * Raw list. The scroll listener stores item views in it and casts entries back to View.
     */
    private ArrayList pendingUris;

    RecyclerView.OnScrollListener messagesScrollListener;

    com.stfalcon.chatkit.messages.j_2.k_2 messageActionListener;

    public ChatActivity() {
        ChatActivity activity = this;
        this.dismissRunnable = () -> activity.applyPendingState();

        hideKeyboardTask = new Runnable() {
            @Override
            public void run() {
                // The UI is refreshed first, then the typing handler is cleared.
                refreshUi(ChatActivity.this);
                setTypingHandler(ChatActivity.this, null);
            }
        };

        inputListener = new MessageInput.r_2() {
            @Override
            public boolean a() {
                // An existing conversation always passes. A new one needs at least one recipient
                // in the contact view.
                return !isNewConversation
                        || isNewConversation && mContactCompleteView.getObjects().size() > 0;
            }

            @Override
            public void b(View view) {
                // The picker anchor is the view's horizontal centre, one view height above its
                // top. For example, a view at (100, 1800), 80 wide and 60 tall, gives (140, 1740).
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int x = location[0] + view.getWidth() / 2;
                int y = location[1] - view.getHeight();
                Point point = new Point(x, y);
                SimInfo[] sims = SimManager.getInstance().getActiveSims();
                // The SIM picker only appears when more than one SIM is active and the activity is
                // not finishing. A null SIM array or a single SIM does nothing. Exceptions from
                // show are dropped.
                if (getSimPicker(ChatActivity.this) != null && !isFinishing() && sims != null
                        && sims.length > 1) {
                    try {
                        getSimPicker(ChatActivity.this).show(ChatActivity.this, sims, point);
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void c() {
                if (chatPresenter == null) {
                    return;
                }
                // For a new conversation, the message field becomes focusable and takes focus
                // before the panel toggles, so input targets the message, not the recipient field.
                if (isNewConversation) {
                    mInput.getInputEditText().setFocusable(true);
                    mInput.getInputEditText().setFocusableInTouchMode(true);
                    mInput.getInputEditText().requestFocus();
                }
                if (!chatPresenter.isEmojiPanelShown()) {
                    chatPresenter.showEmojiPanel();
                } else {
                    chatPresenter.hideEmojiPanel(true);
                }
                // The input layout refresh is deferred 300 ms so it runs after the panel toggle,
                // not in the same pass.
                mInput.postDelayed(() -> refreshInputLayout(), 300L);
            }

            @Override
            public void d() {
                onAttachmentClick();
            }

            @Override
            public void e() {
                chatPresenter.setQuotedMessage(null);
            }

            @Override
            public boolean f(CharSequence sequence) {
                // Nothing is sent for empty text with no attachments. The emptiness check uses the
                // untrimmed text, and the text sent is trimmed later.
                if (sequence.toString().isEmpty() && mInput.getAttachments().size() == 0) {
                    return false;
                }
                if (isNewConversation) {
                    mInput.getInputEditText().setFocusable(true);
                    mInput.getInputEditText().setFocusableInTouchMode(true);
                    mInput.getInputEditText().requestFocus();
                }
                Logger.startTrace("requestForDefault");
                if (chatPresenter != null) {
                    // Sending needs the default SMS app role. Otherwise a toast appears 64 dp
                    // below the top, and false reports that nothing was sent.
                    if (!chatPresenter.isDefaultSmsApp()) {
                        try {
                            if (!isFinishing()) {
                                // The toast is skipped while finishing. Any exception showing it
                                // is printed and the method still returns false.
                                Toast toast = Toast.makeText(ChatActivity.this, 2131887807, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                                        (int) CommonUtils.dpToPx(ChatActivity.this, 64.0F));
                                toast.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Logger.endTrace();
                        return false;
                    }
                    chatPresenter.onSendStarted();
                    int size = mInput.getAttachments().size();
                    String text = sequence.toString().trim();
                    String preparedText = chatPresenter.prepareMessageText(text);
                    // No attachments means a text send, otherwise an MMS. A pending send option is
                    // applied with false for text and true for MMS.
                    if (size == 0) {
                        if (chatPresenter.isSendOptionPending()) {
                            chatPresenter.applySendOption(false);
                        }
                        // A failed text send shows an error toast and returns false.
                        boolean sent = chatPresenter.sendText(preparedText);
                        if (!sent) {
                            CommonUtils.showToast(ChatActivity.this, 2131887216);
                            Logger.endTrace();
                        }
                        return sent;
                    }
                    Logger.endTrace();
                    if (chatPresenter.isSendOptionPending()) {
                        chatPresenter.applySendOption(true);
                    }
                    Logger.log("ChatActivity", "MMS_TEXT_IN: " + preparedText);
                    // The attachment array is sized from the count read earlier, so the
                    // attachments should not change between the two reads.
                    chatPresenter.sendMms(false, preparedText,
                            mInput.getAttachments().toArray(new MessageContent[size]));
                } else {
                    Logger.endTrace();
                }
                // Also reached when there is no presenter, which reports true without sending.
                return true;
            }

            @Override
            public void g() {
                // The emoji panel is hidden only when the keyboard is not visible.
                if (!isKeyboardVisible()) {
                    chatPresenter.hideEmojiPanel(true);
                }
                mInput.postDelayed(() -> refreshInputLayout(), 300L);
            }
        };

        blurReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Extras are tested in this order and only the first match is handled.
                // image_loaded also clears the attachment loading state even when there is no
                // presenter.
                if (intent.hasExtra("image_loaded")) {
                    if (chatPresenter != null) {
                        String stringExtra = intent.getStringExtra("image_loaded");
                        chatPresenter.refreshImage(stringExtra);
                    }
                    setAttachmentLoading(false);
                } else if (intent.hasExtra("image_added")) {
                    if (chatPresenter != null) {
                        String stringExtra = intent.getStringExtra("image_added");
                        chatPresenter.addImage(stringExtra);
                    }
                } else if (intent.hasExtra("image_removed")) {
                    // Removal is handled with the same refreshImage call as a finished load.
                    if (chatPresenter != null) {
                        String stringExtra = intent.getStringExtra("image_removed");
                        chatPresenter.refreshImage(stringExtra);
                    }
                } else if (intent.hasExtra("height_changed")) {
                    // A missing height extra reads as 0.
                    int intExtra = intent.getIntExtra("height_changed", 0);
                    onKeyboardHeightChanged(intExtra);
                }
            }
        };

        emojiImageLoader = new f_2() {
            @Override
            public void a(String url, ImageView view) {
                imageLoader.m(url).H0(view);
            }

            @Override
            public void b(String url) {
            }

            @Override
            public void c(GiphyGif gif, ImageView view) {
                loadGifPreview(gif, view);
            }

            @Override
            public void d(int resId, ImageView view) {
                imageLoader.e().L0(resId).V0(new w1.k_2().g()).H0(view);
            }

            @Override
            public void e(String url, ImageView view) {
                imageLoader.e().N0(url).V0(new w1.k_2().g()).H0(view);
            }
        };

        emojiSearchListener = new G_2() {
            @Override
            public void a(String query, H_2 result) {
                if (chatPresenter != null) {
                    chatPresenter.searchEmoji(query, result);
                }
            }
        };

        mediaItemCallback = new MediaItemCallback() {
            @Override
            public void onItemClick(MediaItem item) {
                if (chatPresenter != null) {
                    chatPresenter.onMediaItemClick(item);
                }
            }

            @Override
            public ArrayList getRecentItems() {
                // Recent and favourite items are always empty, and a new list is returned on each
                // call.
                return new ArrayList<>();
            }

            @Override
            public ArrayList getFavoriteItems() {
                return new ArrayList<>();
            }

            @Override
            public void onItemSearch(String query, MediaItem item) {
                if (chatPresenter != null) {
                    chatPresenter.onMediaItemSearch(query, item);
                }
            }

            @Override
            public void onItemRemove(MediaItem item) {
                if (chatPresenter != null) {
                    chatPresenter.onMediaItemRemove(item);
                }
            }

            @Override
            public void onItemQuery(String query, MediaItem item) {
                if (chatPresenter != null) {
                    chatPresenter.onMediaItemQuery(query, item);
                }
            }
        };

        emojiPicker = new OnPanelSelectListener() {
            private void insertGif(GiphyGif gif) {
                mInput.T(gif);
            }

            @Override
            public void onPanelSelected(OnPanelSelectListener.Panel panel) {
                // Every panel switch resets the search: the query is cleared, the no-results text
                // hidden and searchPanelOpen set.
                setSelectedPanel(ChatActivity.this, panel);
                searchPanelOpen = true;
                mEmojiSearchEditText.setText("");
                noResultsText.setVisibility(View.GONE);
                int dimensionPixelSize;
                // Each panel picks its height from a dimension resource and which of the recycler
                // and GIF grid is visible. Any other panel gets height 0.
                switch (panel) {
                    case GIF:
                        dimensionPixelSize = getResources().getDimensionPixelSize(2131166113);
                        mEmojiSearchEditText.setHint(2131888506);
                        mSearchRecyclerView.setVisibility(View.GONE);
                        mGifGridViewParent.setVisibility(View.VISIBLE);
                        // The grid is created and initialised once per activity, and later
                        // selections reuse it.
                        if (getGifGridView(ChatActivity.this) == null) {
                            setGifGridView(ChatActivity.this, new GiphyGridView(ChatActivity.this));
                            GiphyGridView gridView = getGifGridView(ChatActivity.this);
                            gridView.init(noResultsText, getEmojiImageLoader(ChatActivity.this),
                                    getGifSelectionListener(ChatActivity.this), gif -> insertGif(gif));
                        }
                        // addView throws if the grid already has a parent. The check lets the GIF
                        // panel be selected again and reuse the same grid.
                        if (getGifGridView(ChatActivity.this).getParent() == null) {
                            mGifGridViewParent.addView(getGifGridView(ChatActivity.this));
                        }
                        // Each time the GIF panel is picked it runs an empty-query search.
                        getGifGridView(ChatActivity.this).search("");
                        break;
                    case STICKER:
                        dimensionPixelSize = getResources().getDimensionPixelSize(2131166734);
                        mEmojiSearchEditText.setHint(2131888509);
                        mSearchRecyclerView.setVisibility(View.VISIBLE);
                        mGifGridViewParent.setVisibility(View.GONE);
                        if (getStickerAdapter(ChatActivity.this) == null) {
                            setStickerAdapter(ChatActivity.this,
                                    new StickerAdapter(ChatActivity.this, noResultsText, chatPresenter, new ArrayList<>(),
                                            new StickerAdapter.Listener() {
                                                @Override
                                                public void onStickerSelected(String path, String type) {
                                                    // Each sticker gets an id of "mc_sticker_" followed
                                                    // by the current time in milliseconds.
                                                    mInput.G(path, type, "mc_sticker_" + System.currentTimeMillis());
                                                }

                                                @Override
                                                public void onStickerTextSelected(String text) {
                                                    // Choosing a sticker's text reopens the emoji panel
                                                    // and clears the search before inserting the text.
                                                    chatPresenter.showEmojiPanel();
                                                    clearEmojiSearch(ChatActivity.this);
                                                    mInput.J(text);
                                                }
                                            }, getEmojiImageLoader(ChatActivity.this)));
                        }
                        mSearchRecyclerView.setAdapter(getStickerAdapter(ChatActivity.this));
                        // The search field was just cleared above, so this filter always runs with
                        // an empty string.
                        getStickerAdapter(ChatActivity.this).filter(mEmojiSearchEditText.getText().toString());
                        break;
                    case EMOJI:
                        dimensionPixelSize = getResources().getDimensionPixelSize(2131166100);
                        mEmojiSearchEditText.setHint(2131888505);
                        mSearchRecyclerView.setVisibility(View.VISIBLE);
                        mGifGridViewParent.setVisibility(View.GONE);
                        // The emoji adapter is built once, seeded with the input's default emojis.
                        if (getEmojiAdapter(ChatActivity.this) == null) {
                            ArrayList<String> defaultEmojis = mInput.getDefaultEmojis();
                            setEmojiAdapter(ChatActivity.this,
                                    new EmojiAdapter(ChatActivity.this, noResultsText, chatPresenter, defaultEmojis,
                                            new EmojiAdapter.Listener() {
                                                @Override
                                                public void onEmojiSelected(String emoji, int position, int category) {
                                                    // A missing selection reports -1, which is clamped
                                                    // to 0. Taking min and max also handles a backward
                                                    // selection, so a selection from 5 to 2 replaces the
                                                    // range 2 to 5. An empty selection inserts at the
                                                    // cursor.
                                                    int start = Math.max(mInput.getInputEditText().getSelectionStart(), 0);
                                                    int end = Math.max(mInput.getInputEditText().getSelectionEnd(), 0);
                                                    mInput.getInputEditText().getText()
                                                            .replace(Math.min(start, end), Math.max(start, end), emoji, 0,
                                                                    emoji.length());
                                                }
                                            }));
                        }
                        mSearchRecyclerView.setAdapter(getEmojiAdapter(ChatActivity.this));
                        break;
                    default:
                        dimensionPixelSize = 0;
                        break;
                }
                // The search panel is sized first, then the emoji panel is hidden, so the search
                // panel takes its place.
                resizePanel(ChatActivity.this, mSearchTab, dimensionPixelSize, false);
                chatPresenter.hideEmojiPanel(true);
            }
        };

        emojiPanelShowListener = new OnToggleListener() {
            @Override
            public void onToggle(boolean toggled) {
                // Only used once a keyboard height is known. The content view is shrunk by the
                // keyboard height for the current orientation. For example, a measured root of
                // 2000 px and a portrait keyboard of 800 px give a content height of 1200 px.
                if (getKeyboardHeight(ChatActivity.this) > 0) {
                    View view = findViewById(android.R.id.content);
                    if (view == null) {
                        return;
                    }
                    // Keep the content above the panel, sized by the keyboard height for the current orientation
                    int height = view.getMeasuredHeight()
                            - (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                            ? getKeyboardHeights(ChatActivity.this).getLandscapeHeight()
                            : getKeyboardHeights(ChatActivity.this).getPortraitHeight());
                    // ADJUST_NOTHING stops the window from resizing on top of the explicit height
                    // set next, so the panel takes the keyboard's place without a second shrink.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    mContentView.getLayoutParams().height = height;
                    mContentView.requestLayout();
                }
                emojiPanelOpen = true;
                // Records whether the panel was opened from the keyboard.
                emojiPanelFromKeyboard = toggled;
                mInput.setSmileySelected(true);
            }
        };

        emojiPanelDismissListener = new OnVisibilityListener() {
            private void restoreSoftInputMode() {
                // Checked after the 70 ms delay. If the panel was shown again in the meantime, the
                // show listener has set emojiPanelOpen back to true, and the fixed height and
                // ADJUST_NOTHING stay in place.
                if (!emojiPanelOpen) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    mContentView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mContentView.requestLayout();
                }
            }

            @Override
            public void onHidden() {
                // ADJUST_NOTHING is applied at once and ADJUST_RESIZE only 70 ms later.
                // emojiPanelOpen is cleared after the delayed task is posted, but before it runs.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                mContentView.postDelayed(() -> restoreSoftInputMode(), 70L);
                emojiPanelOpen = false;
                mInput.setSmileySelected(false);
                onEmojiPanelHidden(ChatActivity.this);
            }
        };

        keyboardListener = visible -> activity.onKeyboardVisibilityChanged(visible);

        pendingUris = new ArrayList<>();

        messagesScrollListener = new RecyclerView.OnScrollListener() {

            // Only upward scrolls write flingVelocity, and drag starts and handled flings reset it
            // to 0.
            float flingVelocity = 0;
            float lastVelocity = 0;
            private View anchorView;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    setUserScrolling(ChatActivity.this, true);
                    dragging = true;
                    runOnUiThread(() -> cancelHeaderAnimationLater());

                    // Cancel the header's pending animation and fade it back in
                    Animation alphaAnimation = new AlphaAnimation(0, 1);
                    alphaAnimation.setInterpolator(new DecelerateInterpolator());
                    alphaAnimation.setDuration(1000);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mStickyHeader.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // The fade-in starts only from GONE. onAnimationStart makes the header visible
                    // so the alpha ramp is seen.
                    if (mStickyHeader.getVisibility() == View.GONE) {
                        mStickyHeader.startAnimation(alphaAnimation);
                    }
                }

                // On idle, the header fades out after a 3 s offset over 1 s. fillAfter keeps it
                // transparent afterwards. This only happens while the second header is INVISIBLE
                // and the main one is not.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    setScrollVelocity(ChatActivity.this, 0);
                    dragging = false;
                    mBlurView.setVelocity(0);
                    mTopBlurView.setVelocity(0);
                    Animation alphaAnimation = new AlphaAnimation(1, 0);
                    alphaAnimation.setInterpolator(new AccelerateInterpolator());
                    alphaAnimation.setStartOffset(3000);
                    alphaAnimation.setDuration(1000);
                    alphaAnimation.setFillAfter(true);
                    if (mStickyHeaderSecond.getVisibility() == View.INVISIBLE && mStickyHeader.getVisibility() != View.INVISIBLE) {
                        runOnUiThread(() -> cancelHeaderAnimation());
                        mStickyHeader.startAnimation(alphaAnimation);
                    }
                }

                // The header animations above still run when there is no presenter. Everything
                // after this needs chatPresenter.
                if (chatPresenter == null) return;

                recyclerView.getRecycledViewPool().c();

                if (recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager) {
                    WrapContentLinearLayoutManager layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
                    setFirstVisiblePosition(ChatActivity.this, layoutManager.l2());
                }

                if (recyclerView.getLayoutManager() instanceof ExtraSpaceLayoutManager) {
                    ExtraSpaceLayoutManager layoutManager = (ExtraSpaceLayoutManager) recyclerView.getLayoutManager();
                    setFirstVisiblePosition(ChatActivity.this, layoutManager.l2());
                }


                // The scroll-away threshold is half the screen height. For example, a 2400 px
                // screen needs 1200 px of accumulated dy. onScrolledAway fires only if the user is
                // dragging, but the distance resets either way.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING && chatPresenter.getUnreadCount() == 0) {
                    chatPresenter.onListScrolled(-1);
                } else if (scrollDistance >= DisplayUtils.getScreenHeight(ChatActivity.this) / 2f) {
                    if (dragging)
                        chatPresenter.onScrolledAway();
                    scrollDistance = 0;
                }

                // With no new messages the distance is always reset, so it only accumulates while
                // new messages exist.
                if (chatPresenter.getNewMessageCount() == 0) {
                    scrollDistance = 0;
                }

                chatPresenter.updateScrollButton();

                // Stamping the time at drag start makes the first onScrolled measure its delta
                // from the drag, not from the last scroll session.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    lastScrollTime = System.currentTimeMillis();
                    flingVelocity = 0;
                    mBlurView.setVelocity(0);
                    mTopBlurView.setVelocity(flingVelocity);
                }

            }

            long lastScrollTime = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Both accumulators advance by dy before the presenter null check, so they track
                // scrolling even without a presenter.
                setScrollPosition(ChatActivity.this, ChatActivity.this.getScrollPosition(ChatActivity.this) + dy);
                setSelectedTab(ChatActivity.this, ChatActivity.this.getSelectedTab(ChatActivity.this) + dy);

                if (chatPresenter == null) return;

                long now = System.currentTimeMillis();
                // Velocity is measured in px per ms between consecutive callbacks. For example, dy
                // -30 over 2 ms gives -15, which is below the -10 fling threshold. When two
                // callbacks share a millisecond, timeDelta is 0 and the velocity update is
                // skipped.
                float timeDelta = now - lastScrollTime;
                lastScrollTime = now;

                // flingVelocity changes only on upward movement (dy < 0), so only an upward fling
                // sets isFling. lastVelocity follows both directions.
                if (timeDelta != 0 && dy < 0) {
                    flingVelocity = (dy / timeDelta);
                    lastVelocity = flingVelocity;
                }

                if (timeDelta != 0 && dy > 0) {
                    lastVelocity = (dy / timeDelta);
                }

                if (timeDelta != 0) {
                    mBlurView.setVelocity(dy / timeDelta);
                    mTopBlurView.setVelocity(dy / timeDelta);
                }

                boolean isFling = false;

                // The threshold is 10 px per ms of upward movement.
                if (flingVelocity < -10) {
                    isFling = true;
                }

                int[] emoji = new int[2];
                View mView;

                if (getMessagesList() != null) {
                    mView = getMessagesList();
                } else {
                    mView = ChatActivity.this.mMessagesList;
                }

                mView.getLocationOnScreen(emoji);

                int maxMessageHeight = mEmojiLyt.getVisibility() == View.VISIBLE ? mEmojiLyt.getHeight() : 0;
                // Sums the list's screen top and the heights of the list, input, emoji layout,
                // bottom bar and search results, counting only visible views. The result is
                // compared against the toolbar elevation plus 20 dp.
                int totalHeight = emoji[1]
                        + mView.getHeight() +
                        (mInput.getVisibility() == View.VISIBLE ? mInput.getHeight() : 0) +
                        maxMessageHeight +
                        (mBottomBar.getVisibility() == View.VISIBLE ? mBottomBar.getHeight() : 0) + (mSearchRecyclerView.getVisibility() == View.VISIBLE ? mSearchRecyclerView.getHeight() : 0);

                if (totalHeight > 0) {
                    boolean hidden = totalHeight + CommonUtils.dpToPx(ChatActivity.this, 20.f) < getToolbarElevation(ChatActivity.this);
                    // A layout judged hidden counts as a fling only while the user's finger is
                    // dragging.
                    isFling = isFling || (hidden && dragging);
                }

                // flingVelocity is reset after hiding the keyboard, so one fling triggers the hide
                // once, not on every following callback.
                if (isFling && chatPresenter.isKeyboardShown() && getCurrentFocus() != null) {
                    flingVelocity = 0;
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), 0);
                }

                if (isFling) {
                    setScrollVelocity(ChatActivity.this, 0);
                    collapsePanels();

                }

                chatPresenter.onListScrolled(dy);
                scrollDistance += dy;
                super.onScrolled(recyclerView, dx, dy);


                scrollList(ChatActivity.this, recyclerView);
                updateScrollFabs(recyclerView, dx, dy);

                // The sticky header is only updated with no pending threads, no secondary content,
                // the keyboard closed and more than 5 messages. Any exception from the update is
                // swallowed, so a bad tag cannot stop scrolling.
                try {
                    if (!hasPendingThreads(ChatActivity.this) && !hasSecondaryContent(ChatActivity.this) && !isKeyboardOpen(ChatActivity.this)) {

                        if (getMessageCount() > 5) {
                            updateStickyHeader(recyclerView, dx, dy);
                        }
                    }
                } catch (Exception ignored) {

                }

            }

            int headerHeight = 0;
            private boolean headerHidden = false;
            private boolean pendingHeader = false;


            int scrollDistance = 0;

            // Counts as top when the first child's bottom fits within the list height, or when
            // there are no children.
            private boolean isAtTop(RecyclerView recyclerView) {
                boolean isTop = false;
                int[] emoji = new int[2];
                View mView = recyclerView.getChildAt(0);
                if (mView != null) {
                    mView.getLocationOnScreen(emoji);
                    if (recyclerView.getHeight() >= mView.getY() + mView.getHeight()) {
                        isTop = true;
                    } else {
                        isTop = false;
                    }
                } else {
                    isTop = true;
                }

                return isTop;
            }

            private int lastDirection = 0;

            // Called as updateStickyHeader(recyclerView, dx, dy), so AccentColor receives dx and
            // horizontalPadding receives dy. A negative horizontalPadding means the list moved
            // toward earlier items, and a positive one toward later items.
            private void updateStickyHeader(RecyclerView recyclerView, int AccentColor, int horizontalPadding) {

                // 15 dp converted to pixels, for example 45 px at density 3. The above and below
                // probes sit headerHeight plus this amount from the list top.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                        getContext().getResources().getDisplayMetrics());

                headerHeight = mStickyHeaderModel.getHeight();

                Display display = ChatActivity.this.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int screenWidth = size.x;
                // All date probes are taken at the horizontal centre of the screen.
                int horizontal = (screenWidth / 2);

                View itemView = getMessagesList().findChildViewUnder(horizontal, 0);
                View itemView_above = getMessagesList().findChildViewUnder(horizontal, -(headerHeight + width));
                View itemView_below = getMessagesList().findChildViewUnder(horizontal, headerHeight + width);


                // Dates are read from the item at the list top, or from the one just below the
                // header, only while the second header is not visible. The text is posted, but the
                // scheduled dates are set at once.
                if (itemView != null && !(mStickyHeaderSecond.getVisibility() == View.VISIBLE)) {
                    if (itemView.getTag(R.id.tag_date) != null) {
                        mContentView.post(() -> setHeaderDateLater(itemView));
                        setScheduledDate(ChatActivity.this, (Date) itemView.getTag(R.id.tag_date));
                        setScheduledEndDate(ChatActivity.this, (Date) itemView.getTag(R.id.tag_date));
                    }
                } else if (itemView_below != null && !(mStickyHeaderSecond.getVisibility() == View.VISIBLE)
                        && itemView_below.getTag(R.id.tag_date) != null) {
                    mContentView.post(() -> setHeaderDateLater2(itemView_below));
                    setScheduledDate(ChatActivity.this, (Date) itemView_below.getTag(R.id.tag_date));
                    setScheduledEndDate(ChatActivity.this, (Date) itemView_below.getTag(R.id.tag_date));
                }

                final int childCount = recyclerView.getChildCount();

                int[] emoji = new int[2];
                int[] items = new int[2];
                mStickyHeaderModel.getLocationOnScreen(emoji);
                View mView = recyclerView.getChildAt(childCount - 1);
                if (mView != null) {
                    mView.getLocationOnScreen(items);
                }

                boolean[] goUp = new boolean[1];
                if (getScrollOffset() == 0 && isAtTop(recyclerView) && horizontalPadding >= 0) {
                    headerHidden = false;
                    scrollTo(screenWidth);
                } else if (mView != null && emoji[1] - items[1] <= 0 && horizontalPadding < 0) {
                    headerHidden = true;
                    mStickyHeader.setY(emoji[1]);
                    mStickyHeader.setVisibility(View.INVISIBLE);
                    mStickyHeaderSecond.setVisibility(View.INVISIBLE);
                    mView.setVisibility(View.VISIBLE);
                    updateViewVisibility();

                    mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) mView.getTag(R.id.tag_date)));
                    setScheduledEndDate(ChatActivity.this, (Date) mView.getTag(R.id.tag_date));
                } else if (recyclerView.canScrollVertically(1)) {
                    if (!recyclerView.canScrollVertically(-1) && mView != null && !headerHidden && horizontalPadding < 0) {
                        if (emoji[1] - items[1] <= 0) {
                            headerHidden = true;
                            mStickyHeader.setY(emoji[1]);
                            mView.setVisibility(View.VISIBLE);
                            mStickyHeader.setVisibility(View.INVISIBLE);
                            mStickyHeaderSecond.setVisibility(View.INVISIBLE);
                        }
                    } else if (mView != null && mStickyHeader.getVisibility() == View.INVISIBLE && mView.getVisibility() == View.VISIBLE && headerHidden && horizontalPadding > 0) {
                        if (items[1] - emoji[1] <= 0) {
                            headerHidden = false;
                            pendingHeader = true;
                            mStickyHeader.setY(emoji[1]);
                            mStickyHeader.setVisibility(View.VISIBLE);
                            if (mView.getTag(R.id.tag_date) != null) {
                                mView.setVisibility(View.INVISIBLE);
                            }
                        }

                    } else {
                        if (!headerHidden && mStickyHeader.getVisibility() != View.VISIBLE) {
                            mStickyHeader.setVisibility(View.VISIBLE);
                        }

                        // The header logic runs only when this dy has the same sign as the
                        // previous one. On a reversal, or on a dy of 0, the call just records the
                        // new direction. lastDirection starts at 0, so the first call only
                        // records.
                        if ((lastDirection < 0 && horizontalPadding < 0) || (lastDirection > 0 && horizontalPadding > 0)) {
                            if (mStickyHeaderSecond.getVisibility() != View.VISIBLE) {
                                int[] emoji2 = new int[2];
                                mStickyHeader.getLocationOnScreen(emoji2);
                                // The header is only ever moved down to follow its on-screen
                                // position, never up.
                                if (emoji2[1] > emoji[1]) {
                                    mStickyHeader.setY(emoji2[1]);
                                }
                            }

                            if (horizontalPadding < 0) {
                                final View itemView_on = getMessagesList().findChildViewUnder(AccentColor, 0);

                                if (itemView_on != null && itemView_above != null) {
                                    stickUpward(itemView_on, itemView_above);
                                } else if (itemView_on != null && itemView_above == null && !headerHidden) {
                                    setAnchorView(itemView_on);
                                } else if (itemView != null) {
                                    updateHeaderDates(itemView, itemView_above);
                                } else {
                                    syncPendingHeader(itemView_above);
                                }
                            } else if (horizontalPadding > 0) {
                                final View itemView_on = getMessagesList().findChildViewUnder(AccentColor, headerHeight + width);
                                if (itemView_on != null && itemView_below != null) {
                                    stickDownward(itemView_on, itemView_below);
                                } else if (pendingHeader && !(mStickyHeaderSecond.getVisibility() == View.VISIBLE)) {
                                    resetPendingHeader();
                                } else if (itemView_below != null) {
                                    updateHeaderFromChild(itemView_below);
                                } else {
                                    syncHeaderWithSecond();
                                }
                            }
                        } else {
                            lastDirection = horizontalPadding;
                        }
                    }

                    // An empty header is filled from the top item first, then the one below, then
                    // the one above.
                    if (mStickyHeaderDateValue.getText() != null && mStickyHeaderDateValue.getText().toString().isEmpty()) {
                        if (itemView != null) {
                            setHeaderDate(itemView);
                        } else if (itemView_below != null) {
                            setHeaderDate(itemView_below);
                        } else if (itemView_above != null) {
                            setHeaderDate(itemView_above);
                        }
                    }

                } else if (recyclerView.canScrollVertically(-1)) {
                    // goUp is a one-element array so the posted lambda can clear it. While it is
                    // set, the velocity block below will not force the header visible before
                    // scrollAfterLayout has run.
                    goUp[0] = true;
                    recyclerView.post(() -> scrollAfterLayout(screenWidth, recyclerView, childCount, goUp));

                } else {
                    mStickyHeaderSecond.setVisibility(View.INVISIBLE);
                    mStickyHeader.setY(mStickyHeaderModel.getY());
                    if (mStickyHeaderDateValue.getText() != null && mStickyHeaderDateValue.getText().toString().isEmpty()) {
                        mStickyHeader.setVisibility(View.INVISIBLE);
                    }
                    scrollTo(screenWidth);
                }

                // Beyond 5 px per ms in either direction, the header snaps back to the model
                // position and the second header hides.
                if (lastVelocity > 5 || lastVelocity < -5) {
                    mStickyHeader.setY(mStickyHeaderModel.getY());
                    mStickyHeaderSecond.setVisibility(View.INVISIBLE);
                    if (!headerHidden && !goUp[0]) {
                        mStickyHeader.setVisibility(View.VISIBLE);
                    }
                }

                if (!(mStickyHeaderSecond.getVisibility() == View.VISIBLE)) {
                    updateViewVisibility();
                }

                // A header whose text is empty is always hidden.
                if (mStickyHeaderDateValue.getText() != null && !mStickyHeaderDateValue.getText().toString().isEmpty()) {
                    styleHeaderText(mStickyHeaderDateValue);
                } else {
                    mStickyHeader.setVisibility(View.INVISIBLE);
                }

                if (mStickyHeaderSecondDateValue.getText() != null && !mStickyHeaderSecondDateValue.getText().toString().isEmpty()) {
                    styleHeaderText(mStickyHeaderSecondDateValue);
                } else {
                    mStickyHeaderSecond.setVisibility(View.INVISIBLE);
                }

            }

            private void styleHeaderText(TextView getContext) {
                com.stfalcon.chatkit.messages.k_2 filterMessageView = getMessagesList().getMessageListStyle();
                if (getContext != null) {
                    getContext.setTextColor(filterMessageView.k());
                    getContext.setTextSize(TypedValue.COMPLEX_UNIT_PX, filterMessageView.l());
                    getContext.setTypeface(getContext.getTypeface(), filterMessageView.m());
                }
            }

            private void scrollAfterLayout(int horizontal, RecyclerView recyclerView, int childCount, boolean[] goUp) {
                scrollTo(horizontal);
                int[] emoji = new int[2];
                int[] items = new int[2];
                mStickyHeaderModel.getLocationOnScreen(emoji);
                View mView_top = recyclerView.getChildAt(childCount - 1);
                if (mView_top != null) {
                    mView_top.getLocationOnScreen(items);
                }
                // With no child at childCount - 1, items stays at (0,0), as in resetPendingHeader.
                if (emoji[1] - items[1] <= 0) {
                    headerHidden = true;
                }
                goUp[0] = false;
            }


            // The list holds item views, re-sorted on each call. While the header is visible,
            // dated views above its top are hidden so the header stands in for them. All others
            // are shown.
            private void updateViewVisibility() {
                CommonUtils.sortList(getPendingUris(ChatActivity.this), (Comparator<View>) (v1, v2) -> compareTags(v1, v2));
                for (View view : (ArrayList<View>) getPendingUris(ChatActivity.this)) {

                    if (mStickyHeader.getVisibility() == View.VISIBLE) {
                        int[] header = new int[2];
                        int[] item_head = new int[2];
                        mStickyHeader.getLocationOnScreen(header);
                        view.getLocationOnScreen(item_head);

                        if (item_head[1] < header[1]) {
                            if (view.getTag(R.id.tag_date) != null) {
                                view.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }

                }
            }

            // Uses the newest-added list entry as the anchor. With an empty list, items stays at
            // (0,0), so the check passes only when the model header's top is at or above the
            // screen's top edge.
            private void resetPendingHeader() {
                int[] emoji = new int[2];
                int[] items = new int[2];
                mStickyHeaderModel.getLocationOnScreen(emoji);

                View anchor = null;
                if (getPendingUris(ChatActivity.this).size() >= 1) {
                    if (getPendingUris(ChatActivity.this).get(getPendingUris(ChatActivity.this).size() - 1) != null) {
                        anchor = ((View) getPendingUris(ChatActivity.this).get(getPendingUris(ChatActivity.this).size() - 1));
                    }
                }


                if (anchor != null) {
                    anchor.getLocationOnScreen(items);
                }

                mStickyHeaderSecond.setVisibility(View.INVISIBLE);
                if (emoji[1] - items[1] <= 0) {
                    pendingHeader = false;
                    if (getPendingUris(ChatActivity.this).size() >= 1) {
                        if (getPendingUris(ChatActivity.this).get(getPendingUris(ChatActivity.this).size() - 1) != null) {
                            ((View) getPendingUris(ChatActivity.this).get(getPendingUris(ChatActivity.this).size() - 1)).setVisibility(View.VISIBLE);
                            mStickyHeader.setY(emoji[1]);
                        }
                    }
                }


            }

            // Header text is rewritten when no start date is set, when the shown text differs from
            // the tag's day, or when the tag falls on another day than the start date. Exceptions
            // in these steps are swallowed.
            private void updateHeaderDates(View item, View itemBelow) {
                Object tag = item.getTag(R.id.tag_date);
                String currentHeaderTag = null;
                int[] emoji_item = new int[2];
                int[] emoji_below = new int[2];
                int[] header = new int[2];

                if (tag != null) {
                    if (anchorView != null && mStickyHeaderSecond.getVisibility() == View.VISIBLE) {
                        anchorView.getLocationOnScreen(emoji_item);
                        mStickyHeaderModel.getLocationOnScreen(header);
                        mStickyHeader.setY(emoji_item[1]);
                        if (emoji_item[1] - headerHeight < mStickyHeaderModel.getY()) {
                            mStickyHeaderSecond.setY(emoji_item[1] - headerHeight);
                        } else {
                            mStickyHeaderSecond.setY(mStickyHeaderModel.getY());
                        }

                        mStickyHeaderSecond.getLocationOnScreen(emoji_below);
                        if (header[1] - emoji_below[1] <= 0) {
                            mStickyHeader.setY(mStickyHeaderSecond.getY());
                            mStickyHeaderSecond.setVisibility(View.INVISIBLE);
                            anchorView.setVisibility(View.VISIBLE);
                            try {
                                if (mStickyHeaderDateValue.getText() != null) {
                                    currentHeaderTag = mStickyHeaderDateValue.getText().toString();
                                }
                                if (getStartDate(ChatActivity.this) == null) {
                                    mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) tag));
                                    // The end date only ever moves earlier here: it is replaced
                                    // only when the tag is before it.
                                    if (((Date) tag).before(getEndDate(ChatActivity.this))) {
                                        setScheduledEndDate(ChatActivity.this, (Date) tag);
                                    }
                                } else if (currentHeaderTag != null && !currentHeaderTag.equals(DateFormatter.formatRelativeDay(getContext(), (Date) tag))) {
                                    mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) tag));
                                    if (((Date) tag).before(getEndDate(ChatActivity.this))) {
                                        setScheduledEndDate(ChatActivity.this, (Date) tag);
                                    }
                                } else if (!DateFormatter.isSameDayOf((Date) tag, getStartDate(ChatActivity.this))) {
                                    mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) tag));
                                    if (((Date) tag).before(getEndDate(ChatActivity.this))) {
                                        setScheduledEndDate(ChatActivity.this, (Date) tag);
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }

                    } else if (mStickyHeaderSecond.getVisibility() == View.INVISIBLE && itemBelow != null) {
                        try {
                            if (anchorView != null) {
                                anchorView.setVisibility(View.VISIBLE);
                            }
                            mStickyHeader.getLocationOnScreen(header);
                            mStickyHeaderModel.getLocationOnScreen(emoji_below);
                            if (header[1] != emoji_below[1]) {
                                mStickyHeader.setY(emoji_below[1]);
                            }

                            if (mStickyHeaderDateValue.getText() != null) {
                                currentHeaderTag = mStickyHeaderDateValue.getText().toString();
                            }
                            if (getStartDate(ChatActivity.this) == null) {
                                mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) tag));
                                if (((Date) tag).before(getEndDate(ChatActivity.this))) {
                                    setScheduledEndDate(ChatActivity.this, (Date) tag);
                                }
                            } else if (currentHeaderTag != null && !currentHeaderTag.equals(DateFormatter.formatRelativeDay(getContext(), (Date) tag))) {
                                mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) tag));
                                if (((Date) tag).before(getEndDate(ChatActivity.this))) {
                                    setScheduledEndDate(ChatActivity.this, (Date) tag);
                                }
                            } else if (!DateFormatter.isSameDayOf((Date) tag, getStartDate(ChatActivity.this))) {
                                mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) tag));
                                if (((Date) tag).before(getEndDate(ChatActivity.this))) {
                                    setScheduledEndDate(ChatActivity.this, (Date) tag);
                                }
                            }
                        } catch (Exception e) {

                        }
                    } else if (mStickyHeaderSecond.getVisibility() == View.INVISIBLE && anchorView != null && !headerHidden) {
                        stickToView(anchorView, mStickyHeader, headerHeight);
                    }
                }


            }


            private void updateHeaderFromChild(View anchor) {
                Object tag = anchor.getTag(R.id.tag_date);
                Date date = parseTag(tag);
                int[] items = new int[2];
                int[] header = new int[2];
                int[] emoji_2 = new int[2];
                mStickyHeader.getLocationOnScreen(header);
                mStickyHeaderModel.getLocationOnScreen(emoji_2);

                if (tag != null) {
                    setScheduledEndDate(ChatActivity.this, date);

                    if (anchorView != null && mStickyHeaderSecond.getVisibility() == View.VISIBLE) {
                        anchorView.getLocationOnScreen(items);

                        if (items[1] - emoji_2[1] <= 0) {
                            mStickyHeaderSecond.setVisibility(View.INVISIBLE);
                            mStickyHeaderSecond.setY(emoji_2[1]);
                            mStickyHeader.setY(emoji_2[1]);
                            mStickyHeader.setVisibility(View.VISIBLE);
                            setStickyDateFor(date);
                        } else if (mStickyHeaderSecond.getVisibility() == View.INVISIBLE && anchorView != null && !headerHidden) {
                            stickToView(anchorView, mStickyHeader, headerHeight);
                        }
                    } else if (mStickyHeaderSecond.getVisibility() == View.VISIBLE) {
                        setStickyDateFor(date);

                    } else if (mStickyHeaderSecond.getVisibility() == View.INVISIBLE) {
                        if (header[1] > emoji_2[1]) {
                            mStickyHeader.setY(emoji_2[1]);
                            mStickyHeader.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (header[1] > emoji_2[1]) {
                    mStickyHeader.setY(emoji_2[1]);
                    mStickyHeader.setVisibility(View.VISIBLE);
                }

            }


            // Sets the text only when no start date exists or the date is the same day as the
            // start date.
            private void setStickyDateFor(Date date) {
                try {
                    if (getStartDate(ChatActivity.this) == null) {
                        mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), date));
                    } else if (DateFormatter.isSameDayOf(date, getStartDate(ChatActivity.this))) {
                        mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), date));
                    }
                } catch (Exception e) {
                }
            }

            // Falls back to the current time when the tag can't be read as a date
            private Date parseTag(Object tag) {
                // A Date tag is used as is. Any other non-null tag is first parsed with a fixed
                // ISO-style pattern only to pick a pattern, then parsed again with that pattern.
                // Either failure leaves the current time.
                Date date = new Date();
                if (tag instanceof Date) {
                    date = (Date) tag;
                } else if (tag != null) {
                    try {
                        String pattern = DateFormatter.getDatePatternFor(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(tag.toString()));
                        date = new SimpleDateFormat(pattern).parse(tag.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return date;
            }

            // Pins the sticky header to the target view when the two overlap
            private void stickToView(View targeted, View headerTarget, int headerHeight) {
                int[] emoji = new int[2];
                int[] emoji2 = new int[2];
                headerTarget.getLocationOnScreen(emoji);
                targeted.getLocationOnScreen(emoji2);

                // The two clauses reduce to 0 < |target top - header top| < headerHeight. With
                // headerHeight 90, offsets of 1 to 89 px pin the header, while offsets of 0 or 90
                // and more fall through to the else branch.
                if ((emoji2[1] + headerHeight - emoji[1] < headerHeight && emoji[1] - emoji2[1] < headerHeight)
                        || (emoji[1] + headerHeight - emoji2[1] < headerHeight && emoji2[1] - emoji[1] < headerHeight)) {
                    if (targeted.getTag(R.id.tag_uri) != null) {
                        targeted.setVisibility(View.INVISIBLE);
                        mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) targeted.getTag(R.id.tag_date)));
                        if (!(getPendingUris(ChatActivity.this).contains(targeted))) {
                            getPendingUris(ChatActivity.this).add(targeted);
                        }
                    }
                    mStickyHeader.setY(emoji2[1]);
                    // The second header sits one header height above the target but never below
                    // the model header's y. With the target at 500, h 90 and the model at 300, it
                    // goes to 300, since 410 is not under 300.
                    if (emoji2[1] - headerHeight < mStickyHeaderModel.getY()) {
                        mStickyHeaderSecond.setY(emoji2[1] - headerHeight);

                    } else {
                        mStickyHeaderSecond.setY(mStickyHeaderModel.getY());
                    }
                    mStickyHeaderSecond.setVisibility(View.VISIBLE);

                } else if (mStickyHeaderSecond.getVisibility() == View.INVISIBLE) {
                    updateViewVisibility();
                }
            }


            private void cancelHeaderAnimation() {
                mStickyHeader.clearAnimation();
            }

            private void cancelHeaderAnimationLater() {
                mStickyHeader.clearAnimation();
            }

            // A view joins the list only if it has a URI tag and is not already present, so the
            // list has no duplicates.
            private void setAnchorView(View item) {
                anchorView = item;

                if (item != null) {
                    if (!(getPendingUris(ChatActivity.this).contains(anchorView))) {
                        if (anchorView.getTag(R.id.tag_uri) != null) {
                            getPendingUris(ChatActivity.this).add(anchorView);
                        }
                    }
                }

                if (anchorView.getTag(R.id.tag_date) != null) {
                    anchorView.setVisibility(View.INVISIBLE);
                }
                mStickyHeaderSecond.setVisibility(View.INVISIBLE);

                int[] emoji = new int[2];
                int[] items = new int[2];

                mStickyHeaderModel.getLocationOnScreen(emoji);
                View anchor = null;
                if (getPendingUris(ChatActivity.this).size() >= 1) {
                    if (getPendingUris(ChatActivity.this).get(getPendingUris(ChatActivity.this).size() - 1) != null) {
                        anchor = ((View) getPendingUris(ChatActivity.this).get(getPendingUris(ChatActivity.this).size() - 1));
                    }
                }

                if (anchor != null) {
                    anchor.getLocationOnScreen(items);
                }

                if (emoji[1] - items[1] <= 0) {
                    headerHidden = true;

                    if (getPendingUris(ChatActivity.this).size() >= 1) {
                        if (getPendingUris(ChatActivity.this).get(getPendingUris(ChatActivity.this).size() - 1) != null) {
                            ((View) getPendingUris(ChatActivity.this).get(getPendingUris(ChatActivity.this).size() - 1)).setVisibility(View.VISIBLE);
                            mStickyHeader.setY(emoji[1]);
                        }
                    }

                }

            }

            // The main header is kept at or below the model's top, and the second header one
            // header height above the anchor.
            private void syncHeaderWithSecond() {
                int[] emoji = new int[2];
                int[] items = new int[2];
                int[] header = new int[2];
                mStickyHeader.getLocationOnScreen(emoji);
                mStickyHeaderModel.getLocationOnScreen(header);

                if (anchorView != null && mStickyHeaderSecond.getVisibility() == View.VISIBLE) {
                    anchorView.getLocationOnScreen(items);
                    if (items[1] - header[1] >= 0) {
                        mStickyHeader.setY(items[1]);
                    } else {
                        mStickyHeader.setY(header[1]);
                    }
                    mStickyHeaderSecond.setY(items[1] - headerHeight);
                } else if (emoji[1] > header[1]) {
                    mStickyHeader.setY(header[1]);
                } else if (mStickyHeaderSecond.getVisibility() == View.INVISIBLE && anchorView != null && !headerHidden) {
                    stickToView(anchorView, mStickyHeader, headerHeight);
                }
            }

            private void syncPendingHeader(View itemBelowHolder) {

                int[] emoji = new int[2];
                int[] items = new int[2];
                if (pendingHeader) {
                    mStickyHeaderModel.getLocationOnScreen(emoji);
                    View anchor = null;
                    if (getPendingUris(ChatActivity.this).size() >= 1) {
                        if (getPendingUris(ChatActivity.this).get(getPendingUris(ChatActivity.this).size() - 1) != null) {
                            anchor = ((View) getPendingUris(ChatActivity.this).get(getPendingUris(ChatActivity.this).size() - 1));
                        }
                    }

                    if (anchor != null) {
                        anchor.getLocationOnScreen(items);
                    }

                    if (emoji[1] - items[1] <= 0) {
                        headerHidden = true;
                        mStickyHeader.setY(emoji[1]);
                        if (getPendingUris(ChatActivity.this).size() >= 1) {
                            if (getPendingUris(ChatActivity.this).get(getPendingUris(ChatActivity.this).size() - 1) != null) {
                                ((View) getPendingUris(ChatActivity.this).get(getPendingUris(ChatActivity.this).size() - 1)).setVisibility(View.VISIBLE);
                            }
                        }
                        mStickyHeader.setVisibility(View.INVISIBLE);
                        mStickyHeaderSecond.setVisibility(View.INVISIBLE);
                    }
                }

                if (anchorView != null && mStickyHeaderSecond.getVisibility() == View.VISIBLE && !headerHidden) {
                    anchorView.getLocationOnScreen(items);
                    mStickyHeaderSecond.setY(items[1] - headerHeight);
                    mStickyHeader.setVisibility(View.VISIBLE);
                    if (anchorView.getTag(R.id.tag_date) != null) {
                        mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) anchorView.getTag(R.id.tag_date)));
                    }
                    // When both headers would show the same text, the second is set GONE, and the
                    // GONE branch below then handles later calls.
                    if (mStickyHeaderDateValue.getText() != null && mStickyHeaderSecondDateValue.getText() != null && mStickyHeaderDateValue.getText().toString().equals(mStickyHeaderSecondDateValue.getText().toString())) {
                        mStickyHeaderSecond.setVisibility(View.GONE);
                    }
                    if (emoji[1] - items[1] <= 0) {
                        mStickyHeader.setY(items[1]);
                    }
                } else if (mStickyHeaderSecond.getVisibility() == View.INVISIBLE && anchorView != null && !headerHidden && itemBelowHolder != null) {
                    anchorView.getLocationOnScreen(items);
                    anchorView.setVisibility(View.VISIBLE);
                    stickToView(anchorView, mStickyHeader, headerHeight);
                } else if (mStickyHeaderSecond.getVisibility() == View.GONE) {
                    anchorView.getLocationOnScreen(items);
                    mStickyHeader.setVisibility(View.VISIBLE);
                    if (anchorView.getTag(R.id.tag_date) != null) {
                        anchorView.setVisibility(View.INVISIBLE);
                    }
                    if (items[1] - emoji[1] <= 0) {
                        mStickyHeader.setY(items[1]);
                    }
                }

            }

            // Sets the text only when no start date exists or the date is a different day from the
            // start date. A missing tag falls back to now through parseTag.
            private void setHeaderDate(View item) {
                Object tag = item.getTag(R.id.tag_date);
                Date date = parseTag(tag);
                try {
                    if (getStartDate(ChatActivity.this) == null) {
                        mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), date));
                    } else if (!DateFormatter.isSameDayOf(date, getStartDate(ChatActivity.this))) {
                        mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), date));
                    }
                } catch (Exception e) {

                }

            }

            private void setHeaderDateLater2(View item) {
                mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) item.getTag(R.id.tag_date)));
            }

            private void clearHeaderAnimation() {
                mStickyHeader.clearAnimation();
            }

            private void setHeaderDateLater(View item) {
                mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) item.getTag(R.id.tag_date)));
            }

            // Sorts newest date first, because v2 is compared to v1. If either tag is missing or
            // not a Date, the pair compares as equal.
            private static int compareTags(View v1, View v2) {
                try {
                    return (((Date) v2.getTag(R.id.tag_date)).compareTo((Date) v1.getTag(R.id.tag_date)));
                } catch (Exception e) {
                    return 0;
                }
            }

            private void scrollTo(int horizontal) {
                RecyclerView recyclerView = getMessagesList();
                // Integer division, so scrollTo(screenWidth) probes the horizontal centre. For
                // example, 1080 gives 540 and 1081 gives 540.
                float centerX = horizontal / 2;
                View mView = recyclerView.findChildViewUnder(centerX, headerHeight);
                // A tagged view under the header's bottom edge becomes the anchor and stays
                // visible while the header hides. Otherwise the header shows and hides a tagged
                // view at the top edge.
                if (mView != null && mView.getTag(R.id.tag_uri) != null) {
                    anchorView = mView;
                    mView.setVisibility(View.VISIBLE);
                    runOnUiThread(() -> clearHeaderAnimation());
                    mStickyHeader.setVisibility(View.INVISIBLE);
                } else {
                    mStickyHeader.setVisibility(View.VISIBLE);
                    View mView_2 = getMessagesList().findChildViewUnder(centerX, 0);
                    if (mView_2 != null) {
                        if (mView_2.getTag(R.id.tag_uri) != null) {
                            anchorView = mView_2;
                            mView_2.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            // Needs both dates. The main header shows the stationary item's day, and the second
            // header, one header height above that item, shows the moving item's day.
            private void stickUpward(View stationary_above, View mov) {
                Date current = (Date) stationary_above.getTag(R.id.tag_date);
                Date next = (Date) mov.getTag(R.id.tag_date);
                if (current != null && next != null) {
                    try {
                        int[] emoji = new int[2];
                        int[] emoji_1 = new int[2];
                        stationary_above.getLocationOnScreen(emoji);
                        mStickyHeaderSecond.setY(emoji[1] - headerHeight);
                        mStickyHeaderModel.getLocationOnScreen(emoji_1);
                        mStickyHeaderSecond.setVisibility(View.VISIBLE);
                        anchorView = stationary_above;
                        if (!(getPendingUris(ChatActivity.this).contains(anchorView))) {
                            if (anchorView.getTag(R.id.tag_uri) != null) {
                                getPendingUris(ChatActivity.this).add(anchorView);
                            }
                        }

                        // The stationary item is hidden only once it reaches the model header's
                        // top.
                        if (emoji_1[1] - emoji[1] <= 0) {
                            mStickyHeader.setY(emoji[1]);
                            if (anchorView.getTag(R.id.tag_date) != null) {
                                anchorView.setVisibility(View.INVISIBLE);
                            }
                        }
                        setScheduledDate(ChatActivity.this, current);
                        setScheduledEndDate(ChatActivity.this, next);
                        mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), current));
                        mStickyHeaderSecondDateValue.setText(DateFormatter.formatRelativeDay(getContext(), next));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            // The previous anchor is made visible again when a different view takes over, so no
            // item is left hidden.
            private void stickDownward(View mov, View stationary_below) {
                Date next = (Date) stationary_below.getTag(R.id.tag_date);
                try {
                    int[] emoji_0 = new int[2];
                    int[] emoji = new int[2];
                    int[] header = new int[2];
                    mov.getLocationOnScreen(emoji_0);
                    mStickyHeaderModel.getLocationOnScreen(header);
                    setScheduledDate(ChatActivity.this, next);
                    if (anchorView != null && anchorView != mov) {
                        if (anchorView.getVisibility() == View.INVISIBLE) {
                            anchorView.setVisibility(View.VISIBLE);
                        }
                    }
                    anchorView = mov;
                    if (!(getPendingUris(ChatActivity.this).contains(anchorView))) {
                        if (anchorView.getTag(R.id.tag_uri) != null) {
                            getPendingUris(ChatActivity.this).add(anchorView);
                        }
                    }
                    // Fires when the moving item's top reaches the model's bottom edge. For
                    // example, a model top of 200 with headerHeight 90 gives a threshold of 290.
                    if (emoji_0[1] - (header[1] + headerHeight) <= 0) {
                        if (getEndDate(ChatActivity.this) != null && next != null) {
                            mStickyHeaderSecondDateValue.setText(DateFormatter.formatRelativeDay(getContext(), getEndDate(ChatActivity.this)));
                            mStickyHeaderSecond.setVisibility(View.VISIBLE);
                            mStickyHeader.setY(emoji_0[1]);
                            mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), next));
                            mStickyHeader.getLocationOnScreen(emoji);
                            mStickyHeaderSecond.setY(emoji[1] - headerHeight);
                            mStickyHeader.setVisibility(View.VISIBLE);
                            if (mov.getTag(R.id.tag_date) != null) {
                                mov.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        // Out of range, the second header is parked two header heights above the
                        // main one while still set VISIBLE.
                        mStickyHeaderSecond.setY(mStickyHeader.getY() - headerHeight * 2);
                        mStickyHeaderSecondDateValue.setText(DateFormatter.formatRelativeDay(getContext(), getEndDate(ChatActivity.this)));
                        mStickyHeaderSecond.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            boolean dragging;

        };

        messageActionListener = message -> activity.onMessageAction(message);
    }
}
