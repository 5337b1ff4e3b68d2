package com.prirara.chat.sms.presentation.chat.floatingactivity;

import ui.listeners.OnActionListener;
import ui.listeners.OnPanelSelectListener;
import ui.listeners.OnToggleListener;
import ui.listeners.OnVisibilityListener;
import app.chat.thread.ChatScreenView;

import app.chat.adapter.ChatPagerAdapter;
import app.chat.adapter.EmojiAdapter;
import app.chat.adapter.StickerAdapter;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity;
import com.stfalcon.chatkit.messages.MessageInput;
import com.vanniktech.emoji.G_2;
import com.vanniktech.emoji.H_2;
import com.vanniktech.emoji.f_2;
import app.giphy.GiphyGif;
import app.giphy.GiphyGridView;
import app.giphy.source.GifRepository;
import app.giphy.source.GifResultCallback;
import app.image.TransitionOptions;
import java.util.ArrayList;
import java.util.Date;

import app.di.ActivityInjector;

import app.text.spans.PopupController;

/**
 * This is the floating chat screen. Besides the bound views, it holds the listeners for the emoji,
 * sticker and GIF panels, the soft keyboard and the emoji popup, and forwards their requests to
 * chatPresenter.
 */
@SuppressLint("NonConstantResourceId")
public class ChatFloatingActivity extends BaseComposerActivity implements ChatScreenView {
    private boolean homePressed;
    private boolean activityResumed;
    private boolean keyboardOpen;
    private boolean loadingMore;
    private boolean scrolledToBottom;
    private boolean selectionMode;
    private boolean notificationsShown;
    private int bubbleStyle;
    private int unreadCount;
    private int lastVisiblePosition;
    private float touchStartY;
    private Handler handler;
    private ChatPagerAdapter fragmentAdapter;
    private boolean reloadPending;
    private Date oldestDate;
    private Date newestDate;
    /**
     * volatile makes a write to this flag on one thread visible to reads on other threads.
     */
    private volatile boolean isLoading;
    private int pageIndex;
    private PopupController attachPopup;
    private View anchorView;
    private int selectedCount;
    private ArrayList selectedMessages;
    private Parcelable listLayoutState;
    private ProgressDialog progressDialog;
    private androidx.appcompat.app.a_2 dialog;
    @BindView protected FloatingActionButton fabExpandChat;
    private boolean expanded;
    private boolean hasSubFragment;
    private GiphyGridView gifGridView;
    private StickerAdapter stickerAdapter;
    private EmojiAdapter emojiAdapter;
    private ActivityInjector injector;
    @BindView MaterialRippleLayout mActionClose;
    @BindView MaterialRippleLayout mActionCopy;
    @BindView MaterialRippleLayout mActionDelete;
    @BindView MaterialRippleLayout mActionForward;
    @BindView MaterialRippleLayout mActionShare;
    @BindView AppBarLayout mAppBar;
    @BindView ImageView mBackgroundImage;
    @BindView RelativeLayout mBottomBar;
    @BindView RelativeLayout mChatLayout;
    @BindView RelativeLayout mContentView;
    @BindView TextView mDateTvModel;
    @BindView ImageButton mEmojiBackButton;
    @BindView EditText mEmojiSearchEditText;
    @BindView ImageButton mExpandButton;
    @BindView TextView mFastAnswer1;
    @BindView TextView mFastAnswer2;
    @BindView TextView mFastAnswer3;
    @BindView HorizontalScrollView mFastAnswersView;
    @BindView RelativeLayout mGifGridViewParent;
    @BindView TextView mNoReplyText;
    @BindView Button mNotNowButton;
    @BindView RelativeLayout mNotificationComponent;
    @BindView LinearLayout mNotifierLayout;
    @BindView Button mReplyButton;
    @BindView RelativeLayout mReplyLyt;
    @BindView RecyclerView mSearchRecyclerView;
    @BindView View mShadow;
    @BindView RelativeLayout mSpinningLoader;
    @BindView RelativeLayout mStickyHeader;
    @BindView TextView mStickyHeaderDateValue;
    @BindView CardView mStickyHeaderFrameLayout;
    @BindView RelativeLayout mStickyHeaderModel;
    @BindView RelativeLayout mStickyHeaderSecond;
    @BindView TextView mStickyHeaderSecondDateValue;
    @BindView CardView mStickyHeaderSecondFrameLayout;
    @BindView LinearLayout mTileButtonsLayout;
    @BindView ImageButton mTileDeleteButton;
    @BindView RelativeLayout mTileDeleteLayout;
    @BindView ImageButton mTileSendButton;
    @BindView RelativeLayout mTileSendLayout;
    @BindView ImageButton mTileShareButton;
    @BindView RelativeLayout mTileShareLayout;
    @BindView RelativeLayout mTileShareOverlay;
    @BindView Button mTurnOnButton;
    @BindView TextView noResultsText;

    private boolean isEmojiVisible = true;
    /**
     * There is one slot for each of the three fast-answer text views.
     */
    private String[] fastReplies = new String[3];
    private int contentHeight = 0;
    private String draftText = "";
    boolean mSearchActive = false;

    /**
     * The emoji panel is the panel selected when the screen starts.
     */
    private OnPanelSelectListener.PanelType currentMediaType = OnPanelSelectListener.PanelType.EMOJI;
    private ArrayList hiddenViews = new ArrayList<>();

    /**
     * This loader is shared by the GIF grid and the sticker adapter. Method a loads with no
     * transition, d and e use the default transition, and b does nothing.
     */
    private f_2 mImageLoader = new f_2() {
        @Override
        public void a(String url, ImageView imageView) {
            imageRequestManager.load(url).into(imageView);
        }

        @Override
        public void b(String url) {}

        @Override
        public void c(GiphyGif gif, ImageView imageView) {
            ChatFloatingActivity.this.loadMediaPreview(gif, imageView);
        }

        @Override
        public void d(int resId, ImageView imageView) {
            imageRequestManager.newRequest().loadResource(resId).transition(new TransitionOptions().withDefaults()).into(imageView);
        }

        @Override
        public void e(String url, ImageView imageView) {
            imageRequestManager.newRequest().loadUrl(url).transition(new TransitionOptions().withDefaults()).into(imageView);
        }
    };

    private G_2 emojiListener = new G_2() {
        @Override
        public void a(String emojiCodePoint, H_2 emojiWithVariation) {
            if (chatPresenter != null) {
                chatPresenter.onEmojiVariantSelected(emojiCodePoint, emojiWithVariation);
            }
        }
    };

    private GifRepository mGifListener = new GifRepository() {
        @Override
        public void loadDefault(GifResultCallback cb) {
            if (chatPresenter != null) {
                chatPresenter.loadDefaultGifs(cb);
            }
        }

        @Override
        public ArrayList getRecent() {
            return new ArrayList<>();
        }

        @Override
        public ArrayList getFavorites() {
            return new ArrayList<>();
        }

        @Override
        public void search(String query, GifResultCallback cb) {
            if (chatPresenter != null) {
                chatPresenter.searchGifs(query, cb);
            }
        }

        @Override
        public void loadMore(GifResultCallback cb) {
            if (chatPresenter != null) {
                chatPresenter.loadMoreGifs(cb);
            }
        }

        @Override
        public void searchMore(String query, GifResultCallback cb) {
            if (chatPresenter != null) {
                chatPresenter.searchMoreGifs(query, cb);
            }
        }
    };

    /**
     * Switching media panels clears the search text and hides the no-results text. It then shows
     * either the GIF grid or the shared recycler view, animates the tab to the panel's height and
     * marks the panel visible.
     */
    private OnPanelSelectListener mSearchTabListener = new OnPanelSelectListener() {
        @Override
        public void onPanelSelected(OnPanelSelectListener.PanelType type) {
            currentMediaType = type;
            emojiClosing = true;
            mEmojiSearchEditText.setText("");
            noResultsText.setVisibility(View.GONE);
            int panelHeight;
            switch (type) {
                case GIF:
                    panelHeight = getResources().getDimensionPixelSize(2131166113);
                    mEmojiSearchEditText.setHint(2131888506);
                    mSearchRecyclerView.setVisibility(View.GONE);
                    mGifGridViewParent.setVisibility(View.VISIBLE);
                    if (gifGridView == null) {
                        gifGridView = new GiphyGridView(ChatFloatingActivity.this);
                        gifGridView.initGifSearch(noResultsText, mImageLoader, mGifListener, gif -> insertGif(gif));
                    }

                    // The grid view is created once and kept across panel switches. It is only
                    // added when it has no parent, because adding a view that already has a parent
                    // throws IllegalStateException.
                    if (gifGridView.getParent() == null) {
                        mGifGridViewParent.addView(gifGridView);
                    }

                    // The query is reset on every switch to GIF, to match the search field that
                    // was cleared above.
                    gifGridView.setQuery("");
                    break;
                case STICKER:
                    panelHeight = getResources().getDimensionPixelSize(2131166734);
                    mEmojiSearchEditText.setHint(2131888509);
                    mSearchRecyclerView.setVisibility(View.VISIBLE);
                    mGifGridViewParent.setVisibility(View.GONE);
                    // The sticker and emoji adapters are built on first use only. They keep the
                    // chatPresenter reference they were built with.
                    if (stickerAdapter == null) {
                        stickerAdapter = new StickerAdapter(ChatFloatingActivity.this, noResultsText, chatPresenter, new ArrayList<>(), new StickerAdapter.StickerListener() {
                            @Override
                            public void onMediaSelected(String url, String id) {
                                // Each sticker attachment gets a unique, time-based name
                                mInput.G(url, id, "mc_sticker_" + System.currentTimeMillis());
                            }

                            @Override
                            public void onStickerSelected(String url) {
                                chatPresenter.onStickerChosen();
                                ChatFloatingActivity.this.closeMediaPanel();
                                mInput.J(url);
                            }
                        }, mImageLoader);
                    }

                    mSearchRecyclerView.setAdapter(stickerAdapter);
                    // This runs after the search field was cleared above, so the adapter always
                    // gets an empty query here.
                    stickerAdapter.setQuery(mEmojiSearchEditText.getText().toString());
                    break;
                case EMOJI:
                    panelHeight = getResources().getDimensionPixelSize(2131166100);
                    mEmojiSearchEditText.setHint(2131888505);
                    mSearchRecyclerView.setVisibility(View.VISIBLE);
                    mGifGridViewParent.setVisibility(View.GONE);
                    if (emojiAdapter == null) {
                        ArrayList<String> emojis = mInput.getDefaultEmojis();
                        emojiAdapter = new EmojiAdapter(ChatFloatingActivity.this, noResultsText, chatPresenter, emojis, new EmojiAdapter.EmojiListener() {
                            @Override
                            public void onEmojiClicked(String emoji, int x, int y) {
                                // The selection indices are -1 when the field has no selection, so
                                // they are clamped to 0. With no selection the emoji goes in at
                                // the start of the text.
                                int start = Math.max(mInput.getInputEditText().getSelectionStart(), 0);
                                int end = Math.max(mInput.getInputEditText().getSelectionEnd(), 0);
                                // Start and end are ordered with min and max because a selection
                                // dragged backwards has start after end. For example, start 5 and
                                // end 2 replace the range 2 to 5 with the emoji.
                                mInput.getInputEditText().getText().replace(Math.min(start, end), Math.max(start, end), emoji, 0, emoji.length());
                            }
                        });
                    }

                    mSearchRecyclerView.setAdapter(emojiAdapter);
                    break;
                default:
                    // Any other panel type gets height 0, which collapses the search tab.
                    panelHeight = 0;
                    break;
            }

            ChatFloatingActivity.this.animateViewHeight(mSearchTab, panelHeight, false);
            // chatPresenter must be set before a panel is selected. It is used here and in the
            // sticker callback without a null check.
            chatPresenter.setMediaPanelVisible(true);
        }

        private void insertGif(GiphyGif gif) {
            mInput.T(gif);
        }
    };
    private OnToggleListener mSoftKeyboardListener = new OnToggleListener() {
        @Override
        public void onToggle(boolean shown) {
            // A height of 0 means the view has not been measured yet. Animating to it would
            // collapse the content, so that case is skipped.
            if (mContentView != null && mContentView.getMeasuredHeight() > 0) {
                ChatFloatingActivity.this.animateViewHeight(mContentView, mContentView.getMeasuredHeight(), true);
            }

            emojiOpening = true;
            // Auto-scroll is on only while the soft keyboard is shown.
            autoScroll = shown;
            mInput.setSmileySelected(true);
        }
    };
    private OnActionListener mEmojiPopupListener = new OnActionListener() {
        @Override
        public void onAction() {
            // Restore the full content height once the popup has closed
            (new Handler()).postDelayed(this::resetContentHeight, 200L);
            emojiOpening = false;
            mInput.setSmileySelected(false);
            ChatFloatingActivity.this.onEmojiPopupClosed();
        }

        private void resetContentHeight() {
            // A height of -1 is MATCH_PARENT, which lets the content fill its parent again after
            // the animated fixed height.
            mContentView.getLayoutParams().height = -1;
            mContentView.requestLayout();
        }
    };
    private OnVisibilityListener inputHelper;
    private ArrayList pendingMessages2;
    RecyclerView.u_2 scrollListener;
    Runnable deferredLayout;
    private Runnable zalo;
    private MessageInput.r_2 inputListener;
}
