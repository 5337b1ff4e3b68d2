/*
 * Runs a floating chat window for one SMS/MMS thread. It is a compact card that grows into a full
 * conversation over a dimmed backdrop and can shrink back to the card. onCreate binds the views,
 * injects the presenter, builds two message adapters and posts startOpenTransition. After that the
 * presenter drives the screen through the ChatScreenView callbacks, which mostly forward to
 * private helpers here. A RecyclerView scroll listener keeps one or two floating date labels in
 * step with the rows, sharing pinnedView, selectedItems, mStartDate and mEndDate with its helpers.
 * Keyboard, emoji and search-panel callbacks, drag tiles, selection actions and the
 * dismissToOverlay animation all resize mChatLayout, through animateHeight or by editing its
 * layout params directly.
 */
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
import app.giphy.MediaImageLoader;
import app.giphy.GiphyGif;
import app.giphy.GiphyGridView;
import app.giphy.api.GifRepository;
import app.giphy.api.GifResultCallback;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import java.util.ArrayList;
import java.util.Date;
import app.di.ActivityInjector;
import app.text.spans.PopupController;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;
import com.prirara.chat.sms.R;
import com.stfalcon.chatkit.utils.ExtraSpaceLayoutManager;
import com.stfalcon.chatkit.utils.WrapContentLinearLayoutManager;
import java.text.SimpleDateFormat;
import app.core.ErrorReporter;
import app.core.Utils;
import app.time.DateFormatter;
import app.utils.Logger;
import app.utils.RetryLogManager;
import app.utils.SimInfo;
import messaging.model.MessageContent;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.presentation.core.BaseActivityView;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import app.swipe.MediaViewerFragment;
import app.core.StyledDialog;
import event.AppEvent;
import messaging.model.VideoMedia;
import java.util.List;
import app.core.DisplayUtils;
import app.utils.ColorUtils;
import messaging.model.Message2;
import app.messaging.BubbleSettings;
import app.messaging.AppServices;
import presentation.chat.BaseChatPresenter;
import theme.ThemeHelper;
import app.chat.thread.MagicCardThreadPresenter;
import app.chat.thread.VoidCallback;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;
import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import app.text.spans.ScrapingWebView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prirara.chat.sms.domain.entities.TileModel;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.LocationModel;
import com.prirara.chat.sms.domain.services.FloatingChatService;
import android.content.Context;
import android.text.Editable;
import android.util.DisplayMetrics;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.TopContact;
import com.prirara.chat.sms.presentation.chat.view.ChatFragment;
import com.prirara.chat.sms.view.OverScrollBounceBehavior;
import com.stfalcon.chatkit.messages.MessagesList;
import app.core.AppConstants;
import imaging.ImageRequestOptions;
import media.MediaActionHandler;
import app.ads.Presenter;
import decor.HeaderBackground;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ProgressBar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import butterknife.ButterKnife;
import com.prirara.chat.sms.presentation.chat.adapter.CustomMessageListAdapter;
import app.core.StringUtils;
import app.core.TouchGestureListener;
import app.di.providers.ActivityModule;
import android.os.PersistableBundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import androidx.appcompat.widget.Toolbar;
import com.prirara.chat.sms.presentation.chat.view.ChatImageView;
import app.chat.thread.ConversationType;
import app.chat.thread.DismissListener;
import verification.UpdateManager;
import app.core.BadgeManager;

/**
 * Fields such as mInput, chatPresenter, mMessagesList, mSearchTab, mEmojiLyt, groupMessageAdapter
 * and messageAdapter are not declared in this class, so they come from BaseComposerActivity or its
 * supertypes. Many callbacks below check chatPresenter for null because onDestroy sets it to null,
 * which lets delayed runnables detect that the screen is gone.
 */
@SuppressLint("NonConstantResourceId")
public class ChatFloatingActivity extends BaseComposerActivity implements ChatScreenView {
    /**
     * Set by onUserLeaveHint when the user leaves while no attachment or sub-screen is open.
     * onPause reads it to hand a trimmed thread copy to startChatHead, and onResume clears it.
     */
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
    /**
     * Timer behind the typing-indicator row. onTypingReceived creates it on the first typing
     * event, and dismissTask or cancelTyping reset it to null. While it is null, the next typing
     * event removes any old indicator row and adds a fresh one.
     */
    private Handler handler;
    /**
     * Supplies the ChatFragment pages at positions 0 and 1 whose lists applyBubbleStyle restyles.
     * When it is null, only the main list is restyled.
     */
    private ChatPagerAdapter fragmentAdapter;
    private boolean reloadPending;
    private Date oldestDate;
    private Date newestDate;
    private volatile boolean isLoading;
    private int pageIndex;
    /**
     * Popup built by showKeyboardHint. onResume, onConfigurationChanged and onDestroy dismiss it,
     * and onConfigurationChanged only does so while it is showing.
     */
    private PopupController attachPopup;
    private View anchorView;
    private int selectedCount;
    private ArrayList selectedMessages;
    /**
     * Layout-manager state that selectMessage captures and restoreScrollState hands back, so the
     * list can return to the position it had when a message was selected.
     */
    private Parcelable listLayoutState;
    private ProgressDialog progressDialog;
    private AlertDialog dialog;
    /**
     * Expand button: restoreInputState shows it with an entry animation, and a tap reopens the
     * chat through onExpandFabClicked. hideKeyboardAndLayout and the close animation hide it
     * again.
     */
    @BindView(2131362349) protected FloatingActionButton fabExpandChat;
    private boolean expanded;
    /**
     * Set when a file, email, media item or the full thread is opened from here, and by
     * checkSubFragment when a MediaViewerFragment is attached. While it is set,
     * tryDismissToOverlay and onUserLeaveHint treat the chat as busy. scrollListToBottom clears it
     * once and refocuses the composer instead of scrolling.
     */
    private boolean hasSubFragment;
    /**
     * mSearchTabListener creates the GIF grid, sticker adapter and emoji adapter the first time
     * their panel is chosen, and reuses them afterwards.
     */
    private GiphyGridView gifGridView;
    private StickerAdapter stickerAdapter;
    private EmojiAdapter emojiAdapter;
    private ActivityInjector injector;
    @BindView(R.id.action_close)
    MaterialRippleLayout mActionClose;
    @BindView(R.id.action_copy)
    MaterialRippleLayout mActionCopy;
    @BindView(2131362573)
    MaterialRippleLayout mActionDelete;
    @BindView(2131362574)
    MaterialRippleLayout mActionForward;
    @BindView(2131362578)
    MaterialRippleLayout mActionShare;
    /**
     * The app bar's height is added to a 110dp offset whenever the open height of the card is
     * computed.
     */
    @BindView(2131361985) AppBarLayout mAppBar;
    @BindView(R.id.chat_background)
    ImageView mBackgroundImage;
    /**
     * Selection action bar. updateSelectionActions animates it to 44dp while messages are selected
     * and back to 0 when none are.
     */
    @BindView(2131362354)
    RelativeLayout mBottomBar;

    /**
     * The chat card. The open and close animations drive its height, and rotation, search-panel
     * and keyboard changes rewrite its bottom margin and ABOVE rule.
     */
    @BindView(2131362329)
    RelativeLayout mChatLayout;
    /**
     * Area behind the card. It takes the dimmed backdrop colour during the animations, a tap on it
     * drops the chat to the overlay, and swipes on it hide the keyboard or reopen the chat.
     */
    @BindView(2131362606)
    RelativeLayout mContentView;
    @BindView(2131362816) TextView mDateTvModel;
    @BindView(2131362584)
    ImageButton mEmojiBackButton;
    @BindView(2131362588)
    EditText mEmojiSearchEditText;
    /**
     * Shown in place of the reply row when the newest message is expandable; completeViewSetup
     * makes a tap on it run startOpenTransition.
     */
    @BindView(2131362585)
    ImageButton mExpandButton;
    @BindView(2131362570)
    TextView mFastAnswer1;
    @BindView(2131362571)
    TextView mFastAnswer2;
    @BindView(2131362572)
    TextView mFastAnswer3;
    /**
     * Row holding the three quick-reply chips. dismissToOverlay and onCreate show it only when all
     * three replies are non-empty.
     */
    @BindView(2131362580)
    HorizontalScrollView mFastAnswersView;
    @BindView(2131362420) RelativeLayout mGifGridViewParent;

    @BindView(R.id.no_reply_text)
    TextView mNoReplyText;
    @BindView(R.id.not_now_button)
    Button mNotNowButton;
    /**
     * Notification row above the card. The open and close animations drive its top margin, and
     * hideNotificationComponent fades it out and brings the composer back.
     */
    @BindView(2131362922) RelativeLayout mNotificationComponent;

    /**
     * Prompt shown by showNotifier with turn-on and not-now buttons. While it is visible the
     * composer stays hidden and showFastReplies does nothing.
     */
    @BindView(R.id.notifier_layout)
    LinearLayout mNotifierLayout;
    /**
     * Brings the composer back from the overlay through onRestoreClick.
     */
    @BindView(2131363050) Button mReplyButton;
    /**
     * Reply row, shown in the overlay instead of the expand button when the newest message is not
     * expandable.
     */
    @BindView(2131361886)
    RelativeLayout mReplyLyt;
    @BindView(2131362589)
    RecyclerView mSearchRecyclerView;
    @BindView(2131363132) View mShadow;
    /**
     * Loading overlay toggled by showLoader and hideLoader; onCreate tints its background and
     * spinner to the theme's darkness.
     */
    @BindView(2131362590)
    RelativeLayout mSpinningLoader;
    /**
     * mStickyHeader is the floating date label the scroll listener moves and shows.
     * mStickyHeaderModel stays in place and marks the resting position that the label snaps back
     * to. mStickyHeaderSecond is a second label placed one header height above the first while two
     * days meet on screen.
     */
    @BindView(2131362217) RelativeLayout mStickyHeader;
    @BindView(2131362819) TextView mStickyHeaderDateValue;
    @BindView(2131362407) CardView mStickyHeaderFrameLayout;
    @BindView(2131362219) RelativeLayout mStickyHeaderModel;
    @BindView(2131362220) RelativeLayout mStickyHeaderSecond;
    @BindView(2131362813) TextView mStickyHeaderSecondDateValue;
    @BindView(2131362408) CardView mStickyHeaderSecondFrameLayout;
    /**
     * Holds the share and send tiles. onTileModeChanged sets its weight sum to 1 when the send
     * tile is hidden and to 2 when it is shown.
     */
    @BindView(R.id.tile_button_layout)
    LinearLayout mTileButtonsLayout;
    @BindView(2131362716)
    ImageButton mTileDeleteButton;
    @BindView(2131362592)
    RelativeLayout mTileDeleteLayout;
    @BindView(2131362710)
    ImageButton mTileSendButton;
    @BindView(2131362595)
    RelativeLayout mTileSendLayout;
    @BindView(2131362717)
    ImageButton mTileShareButton;
    @BindView(2131362597)
    RelativeLayout mTileShareLayout;
    /**
     * Full-screen layer shown during a message drag. Its drag listener in onCreate watches the
     * drag direction and grows the share or send tile.
     */
    @BindView(2131362598)
    RelativeLayout mTileShareOverlay;

    @BindView(R.id.notifier_enable_button)
    Button mTurnOnButton;
    @BindView(2131362915) TextView noResultsText;

    /**
     * True once restoreInputState has run. showFastReplies puts the replies into the list's
     * indicator row only while it is true.
     */
    private boolean isEmojiVisible = true;
    /**
     * Always three slots. They are filled from the "fast_replies" intent extra or by
     * showFastReplies, checked by dismissToOverlay before showing the chip row, and passed on to
     * the chat-head service.
     */
    private String[] fastReplies = new String[3];
    /**
     * Height of the content view, saved once after the first layout by saveContentHeight.
     */
    private int contentHeight = 0;
    private String draftText = "";
    boolean mSearchActive = false;

    /**
     * The search panel shown last (GIF, sticker or emoji). The search text watcher uses it to pick
     * where a query goes, and animateHeight uses it to decide whether the GIF layout rule applies.
     */
    private OnPanelSelectListener.PanelType currentMediaType = OnPanelSelectListener.PanelType.EMOJI;
    /**
     * Holds message row views, not selected messages. Rows that carry the bubble tag are added
     * here when they pass under the sticky header, updateRowVisibility sorts them and shows or
     * hides them against the header, and onDestroy empties the list.
     */
    private ArrayList selectedItems = new ArrayList<>();

    /**
     * Image loader handed to the composer, the GIF grid and the sticker adapter. Each load goes
     * through imageRequestManager, with a cross-fade for resource and fading URL loads.
     */
    private MediaImageLoader mImageLoader = new MediaImageLoader() {
        @Override
        public void loadUrl(String url, ImageView imageView) {
            imageRequestManager.load(url).into(imageView);
        }

        @Override
        public void preload(String url) {}

        @Override
        public void loadGif(GiphyGif gif, ImageView imageView) {
            ChatFloatingActivity.this.loadMediaPreview(gif, imageView);
        }

        @Override
        public void loadResource(int resId, ImageView imageView) {
            imageRequestManager.load(resId).transition(new DrawableTransitionOptions().crossFade()).into(imageView);
        }

        @Override
        public void loadUrlFading(String url, ImageView imageView) {
            imageRequestManager.load(url).transition(new DrawableTransitionOptions().crossFade()).into(imageView);
        }
    };

    /**
     * Emoji listener given to the composer. It passes the code point and its variation to the
     * presenter, and does nothing after onDestroy has cleared the presenter.
     */
    private G_2 emojiListener = new G_2() {
        @Override
        public void a(String emojiCodePoint, H_2 emojiWithVariation) {
            if (chatPresenter != null) {
                chatPresenter.searchEmoji(emojiCodePoint, emojiWithVariation);
            }
        }
    };

    /**
     * GIF source backed by the presenter. Recent and favourite lists are always new empty lists.
     * Each load or search is skipped while the presenter is null, so the callback is not invoked
     * then.
     */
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

    private OnPanelSelectListener mSearchTabListener = new OnPanelSelectListener() {
        @Override
        public void onPanelSelected(OnPanelSelectListener.PanelType type) {
            // Switching panels first stores the type, sets emojiClosing and clears the search
            // text. With emojiClosing set, a keyboard hide during the switch does not drop the
            // chat to the overlay (see onKeyboardVisibilityChanged).
            currentMediaType = type;
            emojiClosing = true;
            mEmojiSearchEditText.setText("");
            noResultsText.setVisibility(View.GONE);
            // Each type picks its own panel height from a dimension resource. Any other type gets
            // 0, which collapses the search tab.
            int panelHeight;
            switch (type) {
                case GIF:
                    panelHeight = getResources().getDimensionPixelSize(2131166113);
                    mEmojiSearchEditText.setHint(2131888506);
                    mSearchRecyclerView.setVisibility(View.GONE);
                    mGifGridViewParent.setVisibility(View.VISIBLE);
                    // The grid is created once. The parent check below stops a second panel switch
                    // to GIF from adding the same view twice, since addView throws for a child
                    // that already has a parent.
                    if (gifGridView == null) {
                        gifGridView = new GiphyGridView(ChatFloatingActivity.this);
                        gifGridView.initGifSearch(noResultsText, mImageLoader, mGifListener, gif -> insertGif(gif));
                    }

                    if (gifGridView.getParent() == null) {
                        mGifGridViewParent.addView(gifGridView);
                    }

                    // Starts the grid on an empty query.
                    gifGridView.setQuery("");
                    break;
                case STICKER:
                    panelHeight = getResources().getDimensionPixelSize(2131166734);
                    mEmojiSearchEditText.setHint(2131888509);
                    mSearchRecyclerView.setVisibility(View.VISIBLE);
                    mGifGridViewParent.setVisibility(View.GONE);
                    // The sticker adapter is built once. A picked sticker first tells the
                    // presenter and clears search focus before the sticker is handed to the
                    // composer.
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
                                ChatFloatingActivity.this.clearSearchFocus();
                                mInput.J(url);
                            }
                        }, mImageLoader);
                    }

                    mSearchRecyclerView.setAdapter(stickerAdapter);
                    // The search text was cleared above, so this normally runs the empty query and
                    // shows the full sticker set.
                    stickerAdapter.setQuery(mEmojiSearchEditText.getText().toString());
                    break;
                case EMOJI:
                    panelHeight = getResources().getDimensionPixelSize(2131166100);
                    mEmojiSearchEditText.setHint(2131888505);
                    mSearchRecyclerView.setVisibility(View.VISIBLE);
                    mGifGridViewParent.setVisibility(View.GONE);
                    // The emoji adapter starts with the composer's default emojis and is built
                    // once.
                    if (emojiAdapter == null) {
                        ArrayList<String> emojis = mInput.getDefaultEmojis();
                        emojiAdapter = new EmojiAdapter(ChatFloatingActivity.this, noResultsText, chatPresenter, emojis, new EmojiAdapter.EmojiListener() {
                            @Override
                            public void onEmojiClicked(String emoji, int x, int y) {
                                // The picked emoji replaces the current selection, or is inserted
                                // at the cursor when start equals end. Math.max turns a -1
                                // selection (no cursor) into 0, and min/max order a backwards
                                // selection, so a selection from 5 back to 2 replaces characters 2
                                // to 5.
                                int start = Math.max(mInput.getInputEditText().getSelectionStart(), 0);
                                int end = Math.max(mInput.getInputEditText().getSelectionEnd(), 0);
                                mInput.getInputEditText().getText().replace(Math.min(start, end), Math.max(start, end), emoji, 0, emoji.length());
                            }
                        });
                    }

                    mSearchRecyclerView.setAdapter(emojiAdapter);
                    break;
                default:
                    panelHeight = 0;
                    break;
            }

            // The tab grows to the chosen height without scrolling the list, and the presenter is
            // told a media panel is open.
            ChatFloatingActivity.this.animateHeight(mSearchTab, panelHeight, false);
            chatPresenter.setMediaPanelVisible(true);
        }

        private void insertGif(GiphyGif gif) {
            mInput.T(gif);
        }
    };
    private OnToggleListener mSoftKeyboardListener = new OnToggleListener() {
        @Override
        public void onToggle(boolean shown) {
            // Guarded so nothing happens before the first layout. Animating the content view from
            // its measured height to that same height replaces a match-parent height with a fixed
            // pixel height while the keyboard changes, and scrolls the list to position 0 when
            // done.
            if (mContentView != null && mContentView.getMeasuredHeight() > 0) {
                ChatFloatingActivity.this.animateHeight(mContentView, mContentView.getMeasuredHeight(), true);
            }

            // emojiOpening keeps a keyboard hide during this transition from dropping the chat to
            // the overlay; autoScroll follows whether the keyboard is shown.
            emojiOpening = true;
            autoScroll = shown;
            mInput.setSmileySelected(true);
        }
    };
    private OnActionListener mEmojiPopupListener = new OnActionListener() {
        @Override
        public void onAction() {
            // Restore the full content height once the popup has closed
            (new Handler()).postDelayed(this::resetContentHeight, 200L);
            // The content view goes back to match-parent 200ms after the popup closes, undoing the
            // fixed height set by the keyboard toggle. emojiOpening is cleared at once, so later
            // keyboard hides can drop the chat again.
            emojiOpening = false;
            mInput.setSmileySelected(false);
            ChatFloatingActivity.this.clearSearchFocus();
        }

        private void resetContentHeight() {
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT.
            mContentView.getLayoutParams().height = -1;
            mContentView.requestLayout();
        }
    };

    /**
     * Visibility callback given to the composer, forwarded to setComposerVisible.
     */
    private OnVisibilityListener inputHelper = visible -> ChatFloatingActivity.this.setComposerVisible(visible);
    /**
     * ScrapingWebView instances still loading a tile preview. onCreate creates the list,
     * loadTilePreview adds to it, and each view is removed once its data is parsed.
     */
    private ArrayList pendingMessages2;
    /**
     * Keeps the floating date labels in step with the rows. onScrolled measures speed and the
     * status-bar offset, then runs updateStickyHeader once the adapter holds more than five items.
     * onScrollStateChanged fades the header in when a drag starts and out three seconds after the
     * list settles. Its fields hold the header state between callbacks.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Pixels per millisecond of the last scroll with a non-zero dy; its sign follows dy.
        float scrollSpeed = 0.0f;
        long lastScrollTime = 0;
        // The row the main header is attached to right now, or null.
        private View pinnedView;
        // Direction of the last scroll that differed from the one before. The header is only moved
        // while consecutive callbacks go the same way.
        private int lastDelta = 0;
        // True while the header is parked on a row at the list edge instead of floating at its
        // resting position.
        private boolean pinned = false;
        // Set when scrolling with dy > 0 unpins the header. updateStickyPosition and
        // resetDownwardPin use it to decide when to pin again.
        private boolean stickyUp = false;
        int headerHeight = 0;
        boolean scrolling;

        // Sorts newest first: o2's date is compared with o1's, so o1 comes after o2 when o2 is
        // later. A missing or non-Date tag throws inside the try, and the pair then counts as
        // equal.
        private static int compareByDate(View o1, View o2) {
            try {
                Date t1 = (Date) o2.getTag(R.id.messageDateTag);
                Date t2 = (Date) o1.getTag(R.id.messageDateTag);
                return t1.compareTo(t2);
            } catch (Exception e) {
                return 0;
            }
        }

        @SuppressLint("RestrictedApi")
        private void refreshHeaderDate(View centerView) {
            if (centerView != null && mStickyHeaderSecond.getVisibility() != View.VISIBLE) {
                mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) centerView.getTag(R.id.messageDateTag)));
            }
        }

        @SuppressLint("RestrictedApi")
        private void setHeaderDateFromView(View belowView) {
            mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) belowView.getTag(R.id.messageDateTag)));
        }

        // The three clear helpers do the same thing and are posted at different points: after
        // reaching the list end, when a drag starts, and when the list goes idle.
        private void clearAnimationAfterScroll() {
            mStickyHeader.clearAnimation();
        }

        private void clearAnimationOnStart() {
            mStickyHeader.clearAnimation();
        }

        private void clearAnimationOnStop() {
            mStickyHeader.clearAnimation();
        }

        // After the newest-first sort, each tracked row is compared with the header. While the
        // header is visible, a dated row whose top is above the header's top is hidden so it is
        // not drawn beside the header, and rows at or below it are shown. When the header is not
        // visible, every tracked row is shown.
        private void updateRowVisibility() {
            Utils.sortListWith((ArrayList<View>) selectedItems, (o1, o2) -> compareByDate(o1, o2));
            for (View item : (ArrayList<View>) selectedItems) {
                if (mStickyHeader.getVisibility() == View.VISIBLE) {
                    int[] headerLocation = new int[2];
                    int[] itemViewLocation = new int[2];
                    mStickyHeader.getLocationOnScreen(headerLocation);
                    item.getLocationOnScreen(itemViewLocation);
                    if (itemViewLocation[1] < headerLocation[1]) {
                        if (item.getTag(R.id.messageDateTag) != null) {
                            item.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        item.setVisibility(View.VISIBLE);
                    }
                } else {
                    item.setVisibility(View.VISIBLE);
                }
            }
        }

        // Makes the given row the pinned one, tracks and hides it if it is a bubble row, and hides
        // the second header. It then compares the resting header position with the last tracked
        // row. If nothing is tracked, that row position stays 0, so with the header resting at y
        // 200 the difference is 200 and nothing pins.
        private void handleTopView(View topView) {
            int[] headerModelLoc = new int[2];
            int[] itemViewLoc = new int[2];
            pinnedView = topView;
            if (pinnedView != null) {
                if (!selectedItems.contains(pinnedView) && pinnedView.getTag(R.id.bubble) != null) {
                    selectedItems.add(pinnedView);
                }
                if (pinnedView.getTag(R.id.bubble) != null) {
                    pinnedView.setVisibility(View.INVISIBLE);
                }
            }
            mStickyHeaderSecond.setVisibility(View.INVISIBLE);
            mStickyHeaderModel.getLocationOnScreen(headerModelLoc);
            if (selectedItems.size() >= 1 && selectedItems.get(selectedItems.size() - 1) != null) {
                View lastItem = (View) selectedItems.get(selectedItems.size() - 1);
                lastItem.getLocationOnScreen(itemViewLoc);
            }
            // A difference of zero or less means the last tracked row is at or below the resting
            // header. The header is then pinned, that row is shown again and the header snaps back
            // to its resting y.
            if ((headerModelLoc[1] - itemViewLoc[1]) <= 0) {
                pinned = true;
                if (selectedItems.size() >= 1 && selectedItems.get(selectedItems.size() - 1) != null) {
                    ((View) selectedItems.get(selectedItems.size() - 1)).setVisibility(View.VISIBLE);
                    mStickyHeader.setY(mStickyHeaderModel.getY());
                }
            }
        }

        // Same measurement as handleTopView, used while scrolling with dy > 0 after an unpin. When
        // the last tracked row reaches the resting position, stickyUp is cleared and the header
        // returns to rest.
        private void resetDownwardPin() {
            int[] headerModelLoc = new int[2];
            int[] clipViewLoc = new int[2];
            mStickyHeaderModel.getLocationOnScreen(headerModelLoc);
            if (selectedItems.size() >= 1 && selectedItems.get(selectedItems.size() - 1) != null) {
                View lastItem = (View) selectedItems.get(selectedItems.size() - 1);
                lastItem.getLocationOnScreen(clipViewLoc);
            }
            mStickyHeaderSecond.setVisibility(View.INVISIBLE);
            if ((headerModelLoc[1] - clipViewLoc[1]) <= 0) {
                stickyUp = false;
                if (selectedItems.size() >= 1 && selectedItems.get(selectedItems.size() - 1) != null) {
                    ((View) selectedItems.get(selectedItems.size() - 1)).setVisibility(View.VISIBLE);
                    mStickyHeader.setY(mStickyHeaderModel.getY());
                }
            }
        }

            // Called from onScrolled with the scroll deltas. It probes the list at three heights,
            // refreshes the header text when the day under it changes, then chooses between
            // pinning, unpinning and moving the labels. Finally it applies the fast-scroll reset
            // and the styling. Every probe runs at half the screen width.
            private void updateStickyHeader(RecyclerView recyclerView, int dx, int dy) {
                // 15dp margin above and below the sticky header
                int margin = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        15,
                        getContext().getResources().getDisplayMetrics());

                headerHeight = mStickyHeaderModel.getHeight();

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;

                // centerView sits at the list top. topView only exists when a row reaches above
                // the top edge by more than one header plus gap. bottomView sits one header plus
                // gap below the top.
                RecyclerView messagesListView = getMessagesList();

                View centerView = messagesListView.findChildViewUnder(width / 2, 0);
                View topView = getMessagesList().findChildViewUnder(width / 2, -(headerHeight + margin));
                View bottomView = getMessagesList().findChildViewUnder(width / 2, headerHeight + margin);

                // Show the date of the row at the header position when it has changed
                if (centerView != null && mStickyHeaderSecond.getVisibility() != View.VISIBLE) {
                    // The header text changes only when it does not already contain the row's date
                    // string. The write is posted so it runs after the current layout pass, and
                    // both tracked dates are set to that row's date.
                    final View finalResource = centerView;
                    if (mStickyHeaderDateValue.getText() != null
                            && centerView.getTag(R.id.messageDateTag) != null
                            && !mStickyHeaderDateValue.getText().toString().contains(centerView.getTag(R.id.messageDateTag).toString())) {
                        mContentView.post(() -> refreshHeaderDate(finalResource));
                        mStartDate = (Date) centerView.getTag(R.id.messageDateTag);
                        mEndDate = (Date) centerView.getTag(R.id.messageDateTag);
                    }
                } else if (bottomView != null && mStickyHeaderSecond.getVisibility() != View.VISIBLE) {
                    final View finalResource = bottomView;
                    if (mStickyHeaderDateValue.getText() != null
                            && finalResource.getTag(R.id.messageDateTag) != null
                            && !mStickyHeaderDateValue.getText().toString().contains(finalResource.getTag(R.id.messageDateTag).toString())) {
                        mContentView.post(() -> setHeaderDateFromView(finalResource));
                        mStartDate = (Date) bottomView.getTag(R.id.messageDateTag);
                        mEndDate = (Date) bottomView.getTag(R.id.messageDateTag);
                    }
                }
                // teasedView is the last child in layout order; every edge check below measures it
                // against the resting header position.
                int count = recyclerView.getChildCount();

                int[] teaserTopLocation = new int[2];
                int[] teaserBottomLocation = new int[2];

                View teasedView = recyclerView.getChildAt(count - 1);
                if (teasedView != null) {
                    mStickyHeaderModel.getLocationOnScreen(teaserTopLocation);
                    teasedView.getLocationOnScreen(teaserBottomLocation);
                }

                // With dy < 0, once the last child's top comes within one pixel of the resting
                // header or passes it, the header is parked: both labels hidden, the row shown and
                // its date copied into the header text and mEndDate.
                if (teasedView != null && (teaserTopLocation[1] - teaserBottomLocation[1]) <= 1 && dy < 0) {
                    pinned = true;
                    mStickyHeader.setY(mStickyHeaderModel.getY());
                    mStickyHeader.setVisibility(View.INVISIBLE);
                    mStickyHeaderSecond.setVisibility(View.INVISIBLE);
                    teasedView.setVisibility(View.VISIBLE);
                    updateRowVisibility();
                    mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) teasedView.getTag(R.id.messageDateTag)));
                    mEndDate = (Date) teasedView.getTag(R.id.messageDateTag);
                } else {

                    // canScrollVertically(1) is true while the list can still scroll toward its
                    // end; the else branch further down handles having reached that end.
                    if (recyclerView.canScrollVertically(1)) {

                        // At the top of the list and not pinned yet
                        if (!recyclerView.canScrollVertically(-1) && teasedView != null && !pinned && dy < 0) {
                            // The list is at its start edge and not yet pinned. The header pins
                            // once the last child reaches the resting position, and its y is set
                            // from the raw screen position.
                            int[] header = new int[2];
                            int[] teased_top = new int[2];
                            mStickyHeaderModel.getLocationOnScreen(header);
                            teasedView.getLocationOnScreen(teased_top);
                            int headerY = header[1];
                            if ((headerY - teased_top[1]) <= 1) {
                                pinned = true;
                                mStickyHeader.setY(headerY);
                                teasedView.setVisibility(View.VISIBLE);
                                mStickyHeader.setVisibility(View.INVISIBLE);
                                mStickyHeaderSecond.setVisibility(View.INVISIBLE);
                            }
                        } else if (teasedView != null
                                && mStickyHeader.getVisibility() == View.INVISIBLE
                                && teasedView.getVisibility() == View.VISIBLE
                                && pinned && dy > 0) {
                            // The reverse case, with dy > 0 while pinned. When the last child's
                            // top is within one pixel below the resting position, the header
                            // unpins, sets stickyUp and reappears at rest, covering the row.
                            int[] header = new int[2];
                            int[] teased_top = new int[2];
                            mStickyHeaderModel.getLocationOnScreen(header);
                            teasedView.getLocationOnScreen(teased_top);
                            if ((teased_top[1] - header[1]) <= 1) {
                                pinned = false;
                                stickyUp = true;
                                mStickyHeader.setY(mStickyHeaderModel.getY());
                                mStickyHeader.setVisibility(View.VISIBLE);
                                if (teasedView.getTag(R.id.bubble) != null) {
                                    teasedView.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            // Outside the edge cases the header stays visible unless pinned.
                            if (!pinned) {
                                if (mStickyHeader.getVisibility() != View.VISIBLE) {
                                    mStickyHeader.setVisibility(View.VISIBLE);
                                }
                            }
                            // On the first callback, or after a change of direction, only
                            // lastDelta is updated and the labels stay put for that frame. This
                            // keeps a single reversed frame from flipping the header state.
                            if (lastDelta < 0 && dy < 0 || lastDelta > 0 && dy > 0) {
                                if (mStickyHeaderSecond.getVisibility() != View.VISIBLE) {
                                    int[] headerModelLoc = new int[2];
                                    int[] clipViewLoc = new int[2];
                                    mStickyHeaderModel.getLocationOnScreen(headerModelLoc);
                                    mStickyHeader.getLocationOnScreen(clipViewLoc);
                                    int clipviewY = clipViewLoc[1];
                                    int originalHeaderY = headerModelLoc[1];
                                    // A main header that has drifted below its resting position is
                                    // pulled back up, unless the second header is showing.
                                    if (clipviewY > originalHeaderY) {
                                        mStickyHeader.setY(originalHeaderY);
                                    }
                                }

                                if (dy < 0) {
                                    // With dy < 0 the probe runs at x = dx (0 for a purely
                                    // vertical scroll) and y = 0. A row plus a row above the top
                                    // edge means two days meet, so both labels are used. A row
                                    // alone, while not pinned, gets attached. Otherwise the
                                    // second-header date logic or the general repositioning runs.
                                    View rowView = getMessagesList().findChildViewUnder((float) dx, 0);
                                    if (rowView != null && topView != null) {
                                        updateDualHeaders(rowView, topView);
                                    } else if (rowView != null && topView == null && !pinned) {
                                        handleTopView(rowView);
                                    } else if (centerView != null && mStickyHeaderSecond.getVisibility() == View.VISIBLE) {
                                        updateHeaderDates(centerView, topView);
                                    } else {
                                        updateStickyPosition(topView);
                                    }

                                } else if (dy > 0) {
                                    // With dy > 0 the probe sits one header plus gap below the
                                    // top. Two rows there open the second header. After an unpin
                                    // the downward pin is checked, then a date update from
                                    // bottomView, and finally plain repositioning.
                                    View rowView = getMessagesList().findChildViewUnder((float) dx, headerHeight + margin);
                                    if (rowView != null && bottomView != null) {
                                        updateSecondHeader(rowView, bottomView);
                                    } else if (stickyUp && mStickyHeaderSecond.getVisibility() != View.VISIBLE) {
                                        resetDownwardPin();
                                    } else if (bottomView != null) {
                                        updateHeaderForView(bottomView);
                                    } else {
                                        updateHeaderPosition();
                                    }
                                }
                            } else {
                                lastDelta = dy;
                            }
                        }
                        // A header with empty text takes its first date from the first probe that
                        // found a row: centre, then bottom, then top.
                        if (mStickyHeaderDateValue.getText() != null) {
                            if (mStickyHeaderDateValue.getText().toString().isEmpty()) {
                                if (centerView != null) {
                                    updateDateForView(centerView);
                                } else if (bottomView != null) {
                                    updateDateForView(bottomView);
                                } else if (topView != null) {
                                    updateDateForView(topView);
                                }
                            }
                        }
                    } else {
                        // At the end of the list the second label goes, the header returns to rest
                        // and is hidden if it has no text. A bubble row under the header becomes
                        // the pinned row and is shown, while the header is hidden.
                        mStickyHeaderSecond.setVisibility(View.INVISIBLE);
                        mStickyHeader.setY(mStickyHeaderModel.getY());
                        if (mStickyHeaderDateValue.getText() != null) {
                            if (mStickyHeaderDateValue.getText().toString().isEmpty()) {
                                mStickyHeader.setVisibility(View.INVISIBLE);
                            }
                        }
                        View topRecyclerViewItem = getMessagesList().findChildViewUnder(width / 2, (float) headerHeight);
                        if (topRecyclerViewItem != null && topRecyclerViewItem.getTag(R.id.bubble) != null) {
                            pinnedView = topRecyclerViewItem;
                            pinnedView.setVisibility(View.VISIBLE);
                            runOnUiThread(this::clearAnimationAfterScroll);
                            mStickyHeader.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                // A scroll faster than 5px per millisecond in either direction resets the layout:
                // header at rest, second label hidden, header shown unless pinned. At the end of
                // the list the pinned row is shown and the header hidden.
                if (scrollSpeed > 5.0 || scrollSpeed < -5.0) {
                    mStickyHeader.setY(mStickyHeaderModel.getY());
                    mStickyHeaderSecond.setVisibility(View.INVISIBLE);

                    if (!pinned) {
                        mStickyHeader.setVisibility(View.VISIBLE);
                    }
                    if (!recyclerView.canScrollVertically(1)) {
                        if (pinnedView != null) {
                            pinnedView.setVisibility(View.VISIBLE);
                            mStickyHeader.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                // Row visibility is only recomputed while the second label is hidden, because the
                // two-label helpers manage rows themselves.
                if (mStickyHeaderSecond.getVisibility() != View.VISIBLE) {
                    updateRowVisibility();
                }

                // Labels with text get the list's text style; an empty label is hidden so no blank
                // badge shows.
                if (mStickyHeaderDateValue.getText() != null && !mStickyHeaderDateValue.getText().toString().isEmpty()) {
                    applyHeaderStyle(mStickyHeaderDateValue);
                } else {
                    mStickyHeader.setVisibility(View.INVISIBLE);
                }
                if (mStickyHeaderSecondDateValue.getText() != null && !mStickyHeaderSecondDateValue.getText().toString().isEmpty()) {
                    applyHeaderStyle(mStickyHeaderSecondDateValue);
                } else {
                    mStickyHeaderSecond.setVisibility(View.INVISIBLE);
                }
            }

        // The second parameter only supplies the start date; the first becomes the pinned row. A
        // previously pinned row that was hidden is shown again before the switch, so rows are not
        // left hidden after the handover.
        private void updateSecondHeader(View bottomView, View teaserBottomLocation) {
            Date startDate = (Date) teaserBottomLocation.getTag(R.id.messageDateTag);
            try {
                int[] stickyLocation = new int[2];
                int[] bottomViewLocation = new int[2];
                int[] headerModelLoc = new int[2];
                bottomView.getLocationOnScreen(bottomViewLocation);
                mStickyHeaderModel.getLocationOnScreen(headerModelLoc);
                mStartDate = startDate;
                if (pinnedView != null && pinnedView != bottomView && pinnedView.getVisibility() == View.INVISIBLE) {
                    pinnedView.setVisibility(View.VISIBLE);
                }
                pinnedView = bottomView;
                if (pinnedView != null) {
                    if (!selectedItems.contains(pinnedView) && pinnedView.getTag(R.id.bubble) != null) {
                        selectedItems.add(pinnedView);
                    }
                }
                // When the row's top is at or above the bottom of the resting header, the split
                // shows: the second label carries mEndDate one header height above the row, the
                // main label sits on the row with mStartDate, and the bubble row is hidden under
                // it. Both dates must be set.
                if ((bottomViewLocation[1] - (headerModelLoc[1] + headerHeight)) <= 0) {
                    if (mEndDate != null && mStartDate != null) {
                        mStickyHeaderSecondDateValue.setText(DateFormatter.formatRelativeDay(getContext(), mEndDate));
                        mStickyHeaderSecond.setVisibility(View.VISIBLE);
                        mStickyHeader.setY(bottomViewLocation[1] + mStatusBarHeight);
                        mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), mStartDate));
                        mStickyHeader.getLocationOnScreen(stickyLocation);
                        mStickyHeaderSecond.setY(bottomViewLocation[1] + mStatusBarHeight - headerHeight);
                        mStickyHeader.setVisibility(View.VISIBLE);
                        if (bottomView.getTag(R.id.bubble) != null) {
                            bottomView.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // Otherwise the second label waits two header heights above the main label,
                    // adjusted by the status-bar offset, showing mEndDate.
                    mStickyHeaderSecond.setY(mStickyHeader.getY() - mStatusBarHeight - headerHeight * 2);
                    mStickyHeaderSecondDateValue.setText(DateFormatter.formatRelativeDay(getContext(), mEndDate));
                    mStickyHeaderSecond.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both rows need a date, or nothing changes. The second label goes one header above the
        // centre row, which becomes the pinned row. When that row is at or below the resting
        // position, the main label sits on it and hides it. mStartDate then takes the centre row's
        // date and mEndDate the top row's date.
        private void updateDualHeaders(View centerView, View topView) {
            Date start = (Date) centerView.getTag(R.id.messageDateTag);
            Date end = (Date) topView.getTag(R.id.messageDateTag);
            if (start != null && end != null) {
                try {
                    int[] centerViewLocation = new int[2];
                    int[] headerModelLoc = new int[2];
                    centerView.getLocationOnScreen(centerViewLocation);
                    mStickyHeaderSecond.setY(centerViewLocation[1] + mStatusBarHeight - headerHeight);
                    mStickyHeaderModel.getLocationOnScreen(headerModelLoc);
                    mStickyHeaderSecond.setVisibility(View.VISIBLE);
                    pinnedView = centerView;
                    if (pinnedView != null) {
                        if (!selectedItems.contains(pinnedView) && pinnedView.getTag(R.id.bubble) != null) {
                            selectedItems.add(pinnedView);
                        }
                    }
                    if ((headerModelLoc[1] - centerViewLocation[1]) <= 0) {
                        mStickyHeader.setY(centerViewLocation[1] + mStatusBarHeight);
                        if (pinnedView.getTag(R.id.bubble) != null) {
                            pinnedView.setVisibility(View.INVISIBLE);
                        }
                    }
                    mStartDate = start;
                    mEndDate = end;
                    mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), mStartDate));
                    mStickyHeaderSecondDateValue.setText(DateFormatter.formatRelativeDay(getContext(), mEndDate));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // First, after an unpin, the header pins again once the last tracked row reaches the
        // resting position (within one pixel). Then one of three cases applies, depending on the
        // second label: VISIBLE, INVISIBLE, or GONE.
        private void updateStickyPosition(View topView) {
            int[] clipViewLoc = new int[2];
            int[] itemViewLoc = new int[2];
            int[] headerModelLoc = new int[2];

            if (stickyUp) {
                mStickyHeaderModel.getLocationOnScreen(clipViewLoc);
                if (selectedItems.size() >= 1
                        && selectedItems.get(selectedItems.size() - 1) != null) {
                    View lastItem = (View) selectedItems.get(selectedItems.size() - 1);
                    lastItem.getLocationOnScreen(itemViewLoc);
                }

                if ((clipViewLoc[1] - itemViewLoc[1]) <= 1) {
                    pinned = true;
                    mStickyHeader.setY(clipViewLoc[1]);
                    if (selectedItems.size() >= 1 && selectedItems.get(selectedItems.size() - 1) != null) {
                        ((View) selectedItems.get(selectedItems.size() - 1)).setVisibility(View.VISIBLE);
                    }
                    mStickyHeader.setVisibility(View.INVISIBLE);
                    mStickyHeaderSecond.setVisibility(View.INVISIBLE);
                }
            }
            // While the second label is visible and the header not pinned, the second label
            // follows the pinned row one header above. If both labels read the same day, the
            // second one becomes GONE, which is the state the last branch below continues.
            if (pinnedView != null && mStickyHeaderSecond.getVisibility() == View.VISIBLE && !pinned) {
                pinnedView.getLocationOnScreen(itemViewLoc);
                mStickyHeader.getLocationOnScreen(clipViewLoc);
                mStickyHeaderModel.getLocationOnScreen(headerModelLoc);
                mStickyHeaderSecond.setY(itemViewLoc[1] + mStatusBarHeight - headerHeight);
                mStickyHeader.setVisibility(View.VISIBLE);
                mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) pinnedView.getTag(R.id.messageDateTag)));
                if (mStickyHeaderDateValue.getText() != null && mStickyHeaderSecondDateValue.getText() != null) {
                    if ((mStickyHeaderDateValue.getText().toString().equals(mStickyHeaderSecondDateValue.getText().toString()))) {
                        mStickyHeaderSecond.setVisibility(View.GONE);
                    }
                }
                if ((headerModelLoc[1] - itemViewLoc[1]) <= 0) {
                    mStickyHeader.setY(itemViewLoc[1] + mStatusBarHeight);
                }
            } else if (mStickyHeaderSecond.getVisibility() == View.INVISIBLE
                    && pinnedView != null && !pinned && topView != null) {
                pinnedView.setVisibility(View.VISIBLE);
                pinHeaderToView(pinnedView, mStickyHeader, headerHeight);
            } else if (mStickyHeaderSecond.getVisibility() == View.GONE) {
                pinnedView.getLocationOnScreen(itemViewLoc);
                mStickyHeader.getLocationOnScreen(clipViewLoc);
                mStickyHeaderModel.getLocationOnScreen(headerModelLoc);
                mStickyHeader.setVisibility(View.VISIBLE);
                if (pinnedView.getTag(R.id.bubble) != null) {
                    pinnedView.setVisibility(View.INVISIBLE);
                }
                if ((itemViewLoc[1] - headerModelLoc[1]) <= 0) {
                    mStickyHeader.setY(itemViewLoc[1] + mStatusBarHeight);
                }
            }
        }

        // Fallback for dy > 0. While the second label shows, the main label rides the pinned row
        // only if the row is at least one pixel below the resting position, and otherwise stays at
        // rest; the second label always sits one header above the row. A main label below rest is
        // pulled back, and otherwise pinHeaderToView may reattach.
        private void updateHeaderPosition() {
            int[] clipViewLoc = new int[2];
            int[] itemViewLoc = new int[2];
            int[] headerModelLoc = new int[2];
            mStickyHeader.getLocationOnScreen(clipViewLoc);
            mStickyHeaderModel.getLocationOnScreen(headerModelLoc);
            if (pinnedView != null && mStickyHeaderSecond.getVisibility() == View.VISIBLE) {
                pinnedView.getLocationOnScreen(itemViewLoc);
                if ((itemViewLoc[1] - headerModelLoc[1]) >= 1) {
                    mStickyHeader.setY(itemViewLoc[1] + mStatusBarHeight);
                    mStickyHeaderSecond.setY(itemViewLoc[1] + mStatusBarHeight - headerHeight);
                } else {
                    mStickyHeader.setY(mStickyHeaderModel.getY());
                    mStickyHeaderSecond.setY(itemViewLoc[1] + mStatusBarHeight - headerHeight);
                }
            } else if (clipViewLoc[1] > headerModelLoc[1]) {
                mStickyHeader.setY(mStickyHeaderModel.getY());
            } else if (mStickyHeaderSecond.getVisibility() == View.INVISIBLE
                    && pinnedView != null
                    && !pinned) {
                pinHeaderToView(pinnedView, mStickyHeader, headerHeight);
            }
        }

        @SuppressLint("WrongConstant")
        private void updateHeaderDates(View centerView, View topView) {
            Object messageDate = centerView.getTag(R.id.messageDateTag);
            int[] headerLoc = new int[2];
            int[] centerViewLoc = new int[2];
            int[] secondHeaderLoc = new int[2];
            int[] clipOriginalLoc = new int[2];
            if (messageDate != null) {
                if (pinnedView != null && mStickyHeaderSecond.getVisibility() == View.VISIBLE) {
                    pinnedView.getLocationOnScreen(centerViewLoc);
                    mStickyHeaderModel.getLocationOnScreen(clipOriginalLoc);
                    mStickyHeader.setY(centerViewLoc[1] + mStatusBarHeight);
                    mStickyHeader.getLocationOnScreen(headerLoc);
                    mStickyHeaderSecond.setY(headerLoc[1] + mStatusBarHeight - headerHeight);
                    mStickyHeaderSecond.getLocationOnScreen(secondHeaderLoc);
                    if ((clipOriginalLoc[1] - secondHeaderLoc[1]) <= 0) {
                        mStickyHeader.setY(clipOriginalLoc[1] + mStatusBarHeight);
                        mStickyHeaderSecond.setVisibility(View.INVISIBLE);
                        pinnedView.setVisibility(View.VISIBLE);
                        try {
                            String headerDate = mStickyHeaderDateValue.getText() != null ? mStickyHeaderDateValue.getText().toString() : null;
                            // Three-way rule for the text: write it when no start date is tracked,
                            // or when the shown text differs from this row's formatted day, or
                            // when the row is on another day than mStartDate.
                            if (mStartDate == null) {
                                mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) messageDate));
                                if (((Date) messageDate).before(mEndDate)) {
                                    mEndDate = (Date) messageDate;
                                }
                            } else if (headerDate != null
                                    && !headerDate.equals(DateFormatter.formatRelativeDay(getContext(), (Date) messageDate))) {
                                mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) messageDate));
                                if (((Date) messageDate).before(mEndDate)) {
                                    mEndDate = (Date) messageDate;
                                }
                            } else if (!DateFormatter.isSameDayOf((Date) messageDate, mStartDate)) {
                                mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) messageDate));
                                if (((Date) messageDate).before(mEndDate)) {
                                    mEndDate = (Date) messageDate;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                } else if (mStickyHeaderSecond.getVisibility() == View.INVISIBLE && topView != null) {
                    try {
                        if (pinnedView != null) {
                            pinnedView.setVisibility(View.VISIBLE);
                        }
                        mStickyHeader.getLocationOnScreen(headerLoc);
                        mStickyHeaderModel.getLocationOnScreen(clipOriginalLoc);
                        // With no second label, the main label only needs to return to its resting
                        // y, and then the same three-way text rule runs.
                        if (headerLoc[1] != clipOriginalLoc[1]) {
                            mStickyHeader.setY(clipOriginalLoc[1]);
                        }
                        String headerDate = mStickyHeaderDateValue.getText() != null ? mStickyHeaderDateValue.getText().toString() : null;
                        if (mStartDate == null) {
                            mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) messageDate));
                            if (((Date) messageDate).before(mEndDate)) {
                                mEndDate = (Date) messageDate;
                            }
                        } else if (headerDate != null
                                && !headerDate.equals(DateFormatter.formatRelativeDay(getContext(), (Date) messageDate))) {
                            mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) messageDate));
                            if (((Date) messageDate).before(mEndDate)) {
                                mEndDate = (Date) messageDate;
                            }
                        } else if (!DateFormatter.isSameDayOf((Date) messageDate, mStartDate)) {
                            mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) messageDate));
                            if (((Date) messageDate).before(mEndDate)) {
                                mEndDate = (Date) messageDate;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                } else if (mStickyHeaderSecond.getVisibility() == View.INVISIBLE && pinnedView != null && !pinned) {
                    pinnedView.getLocationOnScreen(centerViewLoc);
                    mStickyHeader.getLocationOnScreen(headerLoc);
                    mStickyHeaderModel.getLocationOnScreen(clipOriginalLoc);
                    pinHeaderToView(pinnedView, mStickyHeader, headerHeight);
                }
            }
        }

        // Non-Date tags are parsed by parseDate, and a row without a tag falls back to the current
        // time. A tagged row always becomes mEndDate. When the pinned row has reached the resting
        // position (within one pixel) while two labels show, the split collapses into a single
        // label at rest.
        private void updateHeaderForView(View teaserBottomLocation) {
            Object mDate = teaserBottomLocation.getTag(R.id.messageDateTag);
            Date messageDate = parseDate(mDate);

            int[] stickyHeaderLoc = new int[2];
            int[] centerViewLoc = new int[2];
            int[] headerModelLoc = new int[2];
            if (mDate != null) {
                mEndDate = messageDate;
                if (pinnedView != null && mStickyHeaderSecond.getVisibility() == View.VISIBLE) {
                    pinnedView.getLocationOnScreen(centerViewLoc);
                    mStickyHeader.getLocationOnScreen(stickyHeaderLoc);
                    mStickyHeaderModel.getLocationOnScreen(headerModelLoc);
                    if ((centerViewLoc[1] - headerModelLoc[1]) <= 1) {
                        mStickyHeaderSecond.setVisibility(View.INVISIBLE);
                        mStickyHeaderSecond.setY(mStickyHeaderModel.getY());
                        mStickyHeader.setY(mStickyHeaderModel.getY());
                        mStickyHeader.setVisibility(View.VISIBLE);
                        updateHeaderDate(messageDate);
                    } else if (mStickyHeaderSecond.getVisibility() == View.INVISIBLE && pinnedView != null && !pinned) {
                        pinHeaderToView(pinnedView, mStickyHeader, headerHeight);
                    }
                } else if (mStickyHeaderSecond.getVisibility() == View.VISIBLE) {
                    updateHeaderDate(messageDate);
                } else if (mStickyHeaderSecond.getVisibility() == View.INVISIBLE
                        && stickyHeaderLoc[1] > headerModelLoc[1]) {
                    mStickyHeader.setY(mStickyHeaderModel.getY());
                    mStickyHeader.setVisibility(View.VISIBLE);
                }
            } else if (stickyHeaderLoc[1] > headerModelLoc[1]) {
                mStickyHeader.setY(mStickyHeaderModel.getY());
                mStickyHeader.setVisibility(View.VISIBLE);
            }
        }

        // Writes the row's day into the header when no start date is tracked or when the row falls
        // on another day than mStartDate.
        private void updateDateForView(View centerView) {
            Date date = parseDate(centerView.getTag(R.id.messageDateTag));
            try {
                if (mStartDate == null) {
                    mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), date));
                } else if (!DateFormatter.isSameDayOf(date, mStartDate)) {
                    mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), date));
                }
            } catch (Exception ignored) {
            }
        }

        // Unlike updateDateForView, this writes only when the date falls on the same day as
        // mStartDate, or when no start date is tracked.
        private void updateHeaderDate(Date date) {
            try {
                if (mStartDate == null) {
                    mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), date));
                } else if (DateFormatter.isSameDayOf(date, mStartDate)) {
                    mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), date));
                }
            } catch (Exception ignored) {
            }
        }

        @SuppressLint("RestrictedApi")
        private void applyHeaderStyle(TextView view) {
            com.stfalcon.chatkit.messages.MessageListStyle holderStyle = mMessagesList.getMessageListStyle();
            if (view != null) {
                int color = holderStyle.k();
                view.setTextColor(color);
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, holderStyle.l());
                view.setTypeface(view.getTypeface(), holderStyle.m());
            }
        }

        // Reattaches the header when the pinned row and the header are less than one header height
        // apart in either direction, but not at the same y. For example, with a 60px header, a
        // header at 300 and a row at 260, 260+60-300 = 20 and 300-260 = 40 are both under 60, so
        // it reattaches. Equal positions fall through.
        private void pinHeaderToView(View pinnedView, View stickyHeader, int headerHeight) {

            int[] stickyHeaderLoc = new int[2];
            int[] pinnedViewLoc = new int[2];

            stickyHeader.getLocationOnScreen(stickyHeaderLoc);
            pinnedView.getLocationOnScreen(pinnedViewLoc);

            int stickyHeaderY = stickyHeaderLoc[1];
            int pinnedViewY = pinnedViewLoc[1];

            // The pinned row and the sticky header are less than one header height apart
            if (pinnedViewY + headerHeight - stickyHeaderY < headerHeight && stickyHeaderY - pinnedViewY < headerHeight
                    || stickyHeaderY + headerHeight - pinnedViewY < headerHeight && pinnedViewY - stickyHeaderY < headerHeight) {
                // Only bubble rows are hidden under the label and tracked; any row still moves the
                // labels.
                if (pinnedView.getTag(R.id.bubble) != null) {
                    pinnedView.setVisibility(View.INVISIBLE);
                    mStickyHeaderDateValue.setText(DateFormatter.formatRelativeDay(getContext(), (Date) pinnedView.getTag(R.id.messageDateTag)));
                    if (!selectedItems.contains(pinnedView))
                        selectedItems.add(pinnedView);
                }
                mStickyHeader.setY(pinnedViewLoc[1] + mStatusBarHeight);
                mStickyHeaderSecond.setY(pinnedViewLoc[1] + mStatusBarHeight - headerHeight);
                mStickyHeaderSecond.setVisibility(View.VISIBLE);
            } else if (mStickyHeaderSecond.getVisibility() == View.INVISIBLE) {
                updateRowVisibility();
            }
        }

        // Date tags are returned as they are. A null tag gives the current time. Any other object
        // is parsed twice: once with a fixed ISO pattern, to let DateFormatter pick the real
        // pattern, and then with that pattern. A parse failure is printed and the current time is
        // returned.
        private Date parseDate(Object mDate) {
            Date messageDate = new Date();
            if (mDate instanceof Date) {
                messageDate = (Date) mDate;
            } else if (mDate != null) {
                try {
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat newFormat = new SimpleDateFormat(DateFormatter.getDatePatternFor(iso8601Format.parse(mDate.toString())));
                    messageDate = newFormat.parse(mDate.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return messageDate;
        }

        // Any change of scroll state empties the recycled-view pool, so no row comes back from the
        // pool later; rows are recreated or rebound from the adapter instead. The current position
        // from either supported layout manager is stored in lastPosition, and a drag sets
        // hasShownReplies, which stops showFastReplies from jumping to the newest row.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                hasShownReplies = true;
            }
            recyclerView.getRecycledViewPool().clear();

            if (recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager) {

                WrapContentLinearLayoutManager layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();

                int scroll_position = layoutManager.l2();

                lastPosition = scroll_position;
            }
            if (recyclerView.getLayoutManager() instanceof ExtraSpaceLayoutManager) {

                ExtraSpaceLayoutManager layoutManager = (ExtraSpaceLayoutManager) recyclerView.getLayoutManager();

                int scroll_position = layoutManager.l2();

                lastPosition = scroll_position;
            }

            // At drag start, clearing the header animation drops the fill-after fade-out left by
            // the last idle state. The 1s fade-in only runs when the header is GONE, and its start
            // listener makes the header visible.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {

                hasShownReplies = true;

                scrolling = true;

                runOnUiThread(this::clearAnimationOnStart);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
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

                if (mStickyHeader.getVisibility() == View.GONE) {
                    mStickyHeader.startAnimation(alphaAnimation);
                }
            }

            // When the list settles, the header fades out over 1s after a 3s delay, and fillAfter
            // keeps it transparent until the next drag clears the animation. This is skipped while
            // the second label shows or the header is already invisible.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                dragProgress = 0.0f;
                scrolling = false;
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setInterpolator(new AccelerateInterpolator());
                alphaAnimation.setStartOffset(3000);
                alphaAnimation.setDuration(1000);
                alphaAnimation.setFillAfter(true);

                if (mStickyHeaderSecond.getVisibility() == View.INVISIBLE
                    && mStickyHeader.getVisibility() != View.INVISIBLE) {
                    runOnUiThread(this::clearAnimationOnStop);
                    mStickyHeader.startAnimation(alphaAnimation);
                }
            }
        }

        // mStatusBarHeight is the content view's top minus the visible frame's top; the label
        // helpers add it to screen positions before setY. For example, a frame top of 63 with a
        // content top of 0 gives -63, so a row at screen y 500 places the label at 437.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            scrollToPositionAndUpdateFabsList(recyclerView, dx, dy);

            // Offset between the visible window frame and the content view
            Rect rectPosition = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectPosition);
            int currentPosition = rectPosition.top;
            int statusBarHeight = window.findViewById(android.R.id.content).getTop();
            mStatusBarHeight = (statusBarHeight - currentPosition);

            // Scroll speed since the previous callback
            long now = System.currentTimeMillis();
            float fps = now - lastScrollTime;
            lastScrollTime = now;
            if (fps != 0 && dy < 0) {
                scrollSpeed = dy / fps; // pixels per millisecond
            }

            if (fps != 0 && dy > 0) {
                scrollSpeed = dy / fps; // pixels per millisecond
            }

            // Short threads of five items or fewer skip the header logic. Errors from the header
            // code are reported instead of stopping the scroll.
            try {
                if (getMessagesAdapter().getItemCount() > 5) {
                    updateStickyHeader(recyclerView, dx, dy);
                }
            } catch (Exception e) {
                ErrorReporter.logException("ChatFloatingActivity", e);
            }
        }
    };
    /**
     * Posted one second after an orientation change to clear isConfigChanging.
     * onConfigurationChanged and onDestroy remove it first, so only the latest delay counts.
     */
    Runnable deferredLayout = () -> resetConfigurationFlag();
    private Runnable zalo;
    /**
     * Composer listener. Its callbacks toggle the input panel, handle the send path in f and close
     * the input panel in g; toggling or closing the panel also resets attachment state 300ms
     * later.
     */
    private MessageInput.r_2 inputListener = new MessageInput.r_2() {
        @Override
        public boolean a() {
            return true;
        }

        @Override
        public void b(View anchor) {

            // The anchor's top-centre point is computed, but only the SIM list decides what
            // happens: with more than one entry from RetryLogManager, showKeyboardHint runs, and
            // its errors are ignored.
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            int centerX = location[0] + (anchor.getWidth() / 2);
            int top = location[1] - anchor.getHeight();

            Point point = new Point(centerX, top);

            SimInfo[] ROWS = RetryLogManager.getInstance().getRetryItems();

            if (!isFinishing() && ROWS != null && ROWS.length > 1) {
                try {
                    showKeyboardHint();

                } catch (Exception e) {
                }
            }
        }

        @Override
        public void c() {

            if (chatPresenter == null) {
                return;
            }

            // Toggles the presenter's input panel, then resets attachment state 300ms later so the
            // panel change can settle first.
            if (!chatPresenter.isInputPanelOpen()) {
                chatPresenter.openInputPanel();
            } else {
                chatPresenter.closeInputPanel(true);
            }

            mInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetAttachmentState();
                }
            }, 300);

        }

        @Override
        public void d() {

        }

        @Override
        public void e() {
            chatPresenter.handleInputAction(null);
        }

        // Sends the typed text, with attachments as MMS
        @Override
        public boolean f(CharSequence input) {

            // Returns false, so nothing is sent, when there is neither text nor an attachment, or
            // when the presenter refuses to send. The refusal shows a password toast 64dp below
            // the top of the screen, unless the activity is finishing.
            if (input.toString().isEmpty() && mInput.getAttachments().size() == 0) {
                return false;
            } else if (chatPresenter != null) {

                if (!chatPresenter.canSendMessage()) {
                    if (isFinishing())
                        return false;

                    try {
                        Toast toast =
                                Toast.makeText(ChatFloatingActivity.this, R.string.password_required, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) Utils.dpToPx(ChatFloatingActivity.this, 64.0F));
                        toast.show();
                    } catch (Exception ignored) {
                    }
                    return false;
                }

                // The text is trimmed and passed through the presenter before sending. Without
                // attachments, the presenter's result is returned, and a failure shows a message.
                // With attachments, everything goes as one send with the attachments as an array,
                // and true is returned.
                int attachmentCount = mInput.getAttachments().size();
                String message = input.toString().trim();

                message = chatPresenter.prepareMessageText(message);

                chatPresenter.onBeforeSend();

                if (attachmentCount == 0) {
                    boolean result = chatPresenter.sendTextMessage(message);

                    if (!result) {
                        Utils.showMessage(ChatFloatingActivity.this, R.string.send_failed);
                    }

                    return result;

                } else {

                    Logger.logInfo("ChatFloatingActivity", "MMS_TEXT_IN: " + message);

                    chatPresenter.sendWithAttachments(false,
                            message,
                            mInput.getAttachments().toArray(new MessageContent[attachmentCount]));
                }
            }

            return true;

        }

        @Override
        public void g() {
            // The input panel is only closed when no emoji suggestion is showing; attachment state
            // resets after 300ms in either case.
            if (!isEmojiSuggestionShowing()) {
                chatPresenter.closeInputPanel(true);
            }

            mInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetAttachmentState();
                }
            }, 300);
        }
    };
    /**
     * Messages kept for accessPendingMessages and clearPendingMessages; onDestroy sets the list to
     * null.
     */
    private ArrayList mPendingMessages = new ArrayList();
    private GiphyGridView threadListPresenter;

    /**
     * Removes the typing-indicator row (showTypingIndicator deletes it by tag) and clears handler,
     * so the next typing event adds a new row.
     */
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            showTypingIndicator();
            handler = null;
        }
    };
    private AlertDialog alertDialog;
    private EmojiAdapter attachmentHandler;
    /**
     * Set by a user drag and cleared after onChatReloaded. While it is set, showFastReplies does
     * not jump the list to its newest row.
     */
    private boolean hasShownReplies;
    /**
     * Set by the overridden finish. isFinishing reports true during the 500ms before
     * finishSilently really finishes.
     */
    private boolean isFinishRequested;
    private int lastPosition;
    /**
     * Compact card height. It starts from the "height" intent extra, updateMaxHeight recomputes
     * it, the close animation shrinks the card to it, and it goes to the chat-head service.
     */
    private int chatHeight;
    private float dragProgress;
    private boolean openStarted;
    /**
     * Days shown by the main and the second floating label; the scroll listener's helpers read and
     * write both.
     */
    private Date mStartDate;
    private Date mEndDate;
    /**
     * True from onConfigurationChanged until deferredLayout runs one second after the new layout.
     * While it is true, tryDismissToOverlay does nothing and startOpenTransition keeps the
     * notification row's alpha.
     */
    private volatile boolean isConfigChanging;
    /**
     * Expanded portrait height saved by animateOpen, so a rotation back to portrait reuses it
     * instead of computing it again.
     */
    private int fixedChatHeight;
    private int mStatusBarHeight;
    private boolean isDragging;
    private StickerAdapter helperHolder;
    /**
     * False while the composer is hidden for the open transition; isEditTextFocusable returns it.
     */
    private boolean inputVisible = true;
    private OnPanelSelectListener.PanelType panelType = OnPanelSelectListener.PanelType.EMOJI;

    static void setDragProgress(ChatFloatingActivity activity, float progress) {
        activity.dragProgress = progress;
    }

    /**
     * Sets hasSubFragment when any MediaViewerFragment is attached, but never clears it, so the
     * result also stays true after openFile, openEmail or openThread until scrollListToBottom
     * resets the flag.
     */
    private boolean checkSubFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof MediaViewerFragment) {
                hasSubFragment = true;
            }
        }
        return hasSubFragment;
    }

    static void setStoredHeight(ChatFloatingActivity activity, int height) {
        activity.mStatusBarHeight = height;
    }

    private void insertInputText(String text, String extra) {
        mInput.G(text, extra, null);
    }

    static void showInputAnimated(ChatFloatingActivity activity) {
        activity.showInputWithAnimation();
    }

    // Grows the chat layout, fades in the dark background and pushes the notification component down
    private void onOpenAnimationUpdate(int startHeight, int endHeight, int topOffset, int notificationMargin,
            ValueAnimator animator) {
        // The backdrop alpha runs from 0 to 94 of 255 in proportion to the growth, so halfway
        // through the animation it is 47. The card height is capped at the emoji layout's top
        // minus the offset once the animated height passes the search tab's top minus the offset.
        // The notification row's margin grows with progress; for example, a 22dp margin is 66px at
        // 3.0 density, so after 66px of growth the row is hidden and the composer comes in.
        int height = (Integer) animator.getAnimatedValue();
        int delta = height - startHeight;
        int color = Color.argb((int) (Math.abs(delta) * 1.0F / Math.abs(endHeight - startHeight) * 94.0F),
                Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK));
        mContentView.setBackgroundColor(color);
        getWindow().setStatusBarColor(color);
        ViewGroup.LayoutParams layoutParams = mChatLayout.getLayoutParams();
        if (mSearchTab.getTop() > 0 && height > mSearchTab.getTop() - topOffset) {
            layoutParams.height = mEmojiLyt.getTop() - topOffset;
        } else {
            layoutParams.height = height;
        }
        mChatLayout.requestLayout();
        float progress = Math.abs(delta) * 1.0F / Math.abs(notificationMargin);
        if (progress < 1.0F) {
            ((RelativeLayout.LayoutParams) mNotificationComponent.getLayoutParams()).topMargin = (int) (notificationMargin * progress);
            mNotificationComponent.requestLayout();
        }
        if (progress >= 1.0F && mNotificationComponent.getAlpha() == 1.0F) {
            hideNotificationComponent();
        }
    }

    static void accessAnimateHeight(ChatFloatingActivity activity, View view, int height, boolean scrollToBottom) {
        activity.animateHeight(view, height, scrollToBottom);
    }

    /**
     * Tells listeners the chat head should quit, then grows the card from a dimension resource to
     * its open height over 200ms. In portrait the height comes from computeFloatingHeight with a
     * top offset of 110dp plus the app bar, and is remembered in fixedChatHeight. In landscape it
     * is three quarters of the screen, so a 1080px-high screen gives 810.
     */
    private void animateOpen() {
        Utils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.QUIT_CHAT_HEAD));
        int topOffset = (int) Utils.dpToPx(this, 110.0F) + mAppBar.getHeight();
        int targetHeight;
        if (isPortrait()) {
            targetHeight = computeFloatingHeight(topOffset);
            fixedChatHeight = targetHeight;
        } else {
            targetHeight = (int) DisplayUtils.getScreenHeight(this) * 3 / 4;
        }
        int startHeight = (int) getResources().getDimension(2131165985);
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, targetHeight);
        // 11dp on each side: the same 22dp margin that dismissToOverlay gives the notification
        // row.
        int notificationMargin = (int) (Utils.dpToPx(this, 11.0F) * 2.0F);
        final int endHeight = targetHeight;
        animator.addUpdateListener(valueAnimator ->
                onOpenAnimationUpdate(startHeight, endHeight, topOffset, notificationMargin, valueAnimator));
        animator.addListener(new AnimationEndListener(this, targetHeight, startHeight, notificationMargin));
        animator.setDuration(200L);
        animator.start();
    }

    static void onExpandFabClicked(ChatFloatingActivity activity) {
        activity.startOpenTransition();
    }

    private void onSmileyClick(View view) {
        smileyClicked(view);
    }

    static MessagesListAdapter messagesAdapterOf(ChatFloatingActivity activity) {
        return activity.getMessagesAdapter();
    }

    // Shrinks the chat layout back and fades out the dark background
    private void onCloseAnimationUpdate(int startHeight, int notificationMargin, ValueAnimator animator) {
        // Progress runs from the starting height toward chatHeight. The backdrop alpha falls from
        // 94 to 0, the notification margin shrinks to 0, and the chip row's left margin grows to
        // 20dp.
        int height = (Integer) animator.getAnimatedValue();
        float progress = Math.abs(height - startHeight) * 1.0F / Math.abs(chatHeight - startHeight);
        int color = Color.argb((int) (94.0F - progress * 94.0F), Color.red(Color.BLACK), Color.green(Color.BLACK),
                Color.blue(Color.BLACK));
        mContentView.setBackgroundColor(color);
        mChatLayout.getLayoutParams().height = height;
        mChatLayout.requestLayout();
        float margin = notificationMargin;
        ((RelativeLayout.LayoutParams) mNotificationComponent.getLayoutParams()).topMargin = (int) (margin - progress * margin);
        mNotificationComponent.requestLayout();
        ((RelativeLayout.LayoutParams) mFastAnswersView.getLayoutParams()).leftMargin = (int) (progress * Utils.dpToPx(this, 20.0F));
        mFastAnswersView.requestLayout();
    }

    static void accessCloseFloatingChat(ChatFloatingActivity activity) {
        activity.dismissToOverlay();
    }

    /**
     * Really ends the activity: hides the content, clears the status-bar colour and calls
     * super.finish(), which skips this class's delayed finish, without a window transition.
     */
    private void finishSilently() {
        mContentView.setVisibility(View.GONE);
        getWindow().setStatusBarColor(0);
        super.finish();
        isFinishRequested = false;
        overridePendingTransition(0, 0);
    }

    static boolean accessIsPortrait(ChatFloatingActivity activity) {
        return activity.isPortrait();
    }

    private void startActivityWithoutAnimation(Intent intent) {
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    static void accessUpdateChatLayout(ChatFloatingActivity activity) {
        activity.updateMaxHeight();
    }

    /**
     * Keeps autoScroll in step with the composer's visibility, then updates or resets the composer
     * state through the base class.
     */
    private void setComposerVisible(boolean visible) {
        autoScroll = visible;
        if (visible) {
            onInputChanged();
        } else {
            resetInputState();
        }
    }

    static void accessHideNotificationComponent(ChatFloatingActivity activity) {
        activity.hideNotificationComponent();
    }

    /**
     * Run through deferredLayout.
     */
    private void resetConfigurationFlag() {
        Logger.logInfo("DEBUG", "resetConfigurationFlag");
        isConfigChanging = false;
    }

    static void accessBindThread(ChatFloatingActivity activity, ThreadModel thread, boolean refresh) {
        activity.bindThread(thread, refresh);
    }

    private void saveContentHeight() {
        contentHeight = mContentView.getHeight();
    }

    static void accessRefreshToolbar(ChatFloatingActivity activity) {
        activity.invalidateOptionsMenu();
    }

    /**
     * The format helpers below all delegate to the presenter's formatMessage; they exist so each
     * adapter call can take a method reference.
     */
    private String formatForShare(Object messageObject) {
        return chatPresenter.formatMessage(messageObject);
    }

    static void accessUpdateInputVisibility(ChatFloatingActivity activity, boolean visible) {
        activity.setComposerVisible(visible);
    }

    private String formatForwardText(Object messageObject) {
        return chatPresenter.formatMessage(messageObject);
    }

    static void animateTileButton(ChatFloatingActivity activity, ImageButton button, float fromX, float toX,
            float fromY, float toY) {
        activity.animateTileToward(button, fromX, toX, fromY, toY);
    }

    private String formatForwardItems(Object messageObject) {
        return chatPresenter.formatMessage(messageObject);
    }

    private void onSelectionActionClicked(View view) {
        // Each id maps to one action on the selection: clear it, copy it, confirm its deletion,
        // forward it or share it. The copy, forward and share actions return early after onDestroy
        // has cleared the presenter.
        switch (view.getId()) {
            case 2131362139:
                getMessagesAdapter().clearSelection();
                break;
            case 2131362189: {
                if (chatPresenter == null) {
                    return;
                }
                getMessagesAdapter().copySelectedMessages(this, this::toDisplayString, false);
                Utils.showMessage(this, 2131888648);
                break;
            }
            case 2131362238:
                if (confirmAction(BaseActivityView.ConversationAction.DELETE)) {
                    showDeleteDialog();
                }
                break;
            case 2131362399: {
                if (chatPresenter == null) {
                    return;
                }
                // Text and contents are read before the selection is cleared, because clearing
                // first would leave nothing to forward.
                String text = getMessagesAdapter().getSelectedText(this::formatForwardText, false);
                ArrayList items = getMessagesAdapter().getSelectedContents(this::formatForwardItems, false);
                getMessagesAdapter().clearSelection();
                chatPresenter.forwardMessages(text, items);
                break;
            }
            case 2131363139: {
                if (chatPresenter == null) {
                    return;
                }
                MessagesListAdapter.TextFormatter formatter = this::formatForShare;
                // The share chooser gets the selected text and contents from one formatter, and
                // the selection is cleared once the chooser starts.
                startActivity(Intent.createChooser(
                        Utils.buildShareIntent(this, getMessagesAdapter().getSelectedText(formatter, false),
                                getMessagesAdapter().getSelectedContents(formatter, false)),
                        getResources().getString(2131888562)));
                getMessagesAdapter().clearSelection();
                break;
            }
            default:
                break;
        }
    }

    // Converts message to text to copy
    private String copyTextFromSelection(Object messageObject) {
        return chatPresenter.formatMessage(messageObject);
    }

    private void updateSelectionActions(int selectedIndex, boolean isNewSelection) {
        // selectedIndex is the number of selected messages. With any selected, the bar opens to
        // 44dp, share shows only when hasNoMediaImages allows it, and copy shows only when the
        // selection yields text. A fresh multi-selection closes dialogs and media viewers and
        // scrolls to the last selected message. A fresh single selection opens the delete dialog
        // when confirmAction(DELETE) allows it.
        if (selectedIndex > 0) {
            mActionShare.setVisibility(hasNoMediaImages() ? View.VISIBLE : View.GONE);
            String copyText = groupMessageAdapter.getSelectedText(this::copyTextFromSelection, false);
            mActionCopy.setVisibility(copyText != null && !copyText.isEmpty() ? View.VISIBLE : View.GONE);

            animateHeight(mBottomBar, (int) Utils.dpToPx(this, 44f), false);

            if (isNewSelection && selectedIndex > 1) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // Remove media overlay
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment instanceof MediaViewerFragment) {
                        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    }
                }
                Utils.showMessage(this, 2131887132);
                if (groupMessageAdapter.getSelectedMessages().size() > 0) {
                    final Object lastMessage = groupMessageAdapter.getSelectedMessages()
                            .get(groupMessageAdapter.getSelectedMessages().size() - 1);
                    if (lastMessage instanceof MessageModel) {
                        mMessagesList.scrollToMessageById(((MessageModel) lastMessage).getId());
                    }
                }
            } else if (isNewSelection && selectedIndex == 1 && confirmAction(BaseActivityView.ConversationAction.DELETE)) {
                showDeleteDialog();
            }
        } else if (selectedIndex == 0) {
            animateHeight(mBottomBar, 0, false);
        }
        // Whatever the count, the presenter's own selection mode and selection are reset, so the
        // adapter is the only owner of the selection.
        chatPresenter.updateSelectionMode(false, false);
        chatPresenter.clearSelection();
    }

    private String copyTextFromSingleSelection(Object messageObject) {
        return chatPresenter.formatMessage(messageObject);
    }

    private void updateSingleSelectionActions(int selectedIndex, boolean isNewSelection) {
        // Same behaviour as updateSelectionActions, for the second adapter (messageAdapter).
        if (selectedIndex > 0) {
            mActionShare.setVisibility(hasNoMediaImages() ? View.VISIBLE : View.GONE);
            String copyText = messageAdapter.getSelectedText(this::copyTextFromSingleSelection, false);
            mActionCopy.setVisibility(copyText != null && !copyText.isEmpty() ? View.VISIBLE : View.GONE);

            animateHeight(mBottomBar, (int) Utils.dpToPx(this, 44f), false);

            if (isNewSelection && selectedIndex > 1) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // Remove media overlay
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment instanceof MediaViewerFragment) {
                        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    }
                }
                Utils.showMessage(this, 2131887132);
                if (messageAdapter.getSelectedMessages().size() > 0) {
                    final Object lastMessage = messageAdapter.getSelectedMessages()
                            .get(messageAdapter.getSelectedMessages().size() - 1);
                    if (lastMessage instanceof MessageModel) {
                        mMessagesList.scrollToMessageById(((MessageModel) lastMessage).getId());
                    }
                }
            } else if (isNewSelection && selectedIndex == 1 && confirmAction(BaseActivityView.ConversationAction.DELETE)) {
                showDeleteDialog();
            }
        } else if (selectedIndex == 0) {
            animateHeight(mBottomBar, 0, false);
        }
        chatPresenter.updateSelectionMode(false, false);
        chatPresenter.clearSelection();
    }

    private boolean onShareDragStarted(View view, DragEvent dragEvent) {
        // On drag start, and only if sharing is confirmed, the composer hides (unless an
        // attachment is pending), the tile overlay appears and the three tiles animate in.
        // Returning true keeps drag events coming to the list for the rest of this drag.
        if (dragEvent.getAction() == DragEvent.ACTION_DRAG_STARTED
                && confirmAction(BaseActivityView.ConversationAction.SHARE)) {
            if (!attachmentPending) {
                mInput.setVisibility(View.INVISIBLE);
            }

            mTileShareOverlay.setVisibility(View.VISIBLE);

            final Animation flip = AnimationUtils.loadAnimation(ChatFloatingActivity.this, 2130771998);
            final Animation fly = AnimationUtils.loadAnimation(ChatFloatingActivity.this, 2130771999);
            final Animation shrink = AnimationUtils.loadAnimation(ChatFloatingActivity.this, 2130772000);
            mTileShareButton.startAnimation(flip);
            mTileSendButton.startAnimation(fly);
            mTileDeleteButton.startAnimation(shrink);
        }

        return true;
    }

    private void onDragDeleteConfirmed(Object[] holder, DialogInterface dialogInterface, int which) {
        chatPresenter.updateSelectionMode(false, false);
        chatPresenter.clearSelection();
        chatPresenter.deleteMessages(java.util.Arrays.asList(holder));
    }

    private void onHeaderClick(View view) {
        chatPresenter.onHeaderClicked();
    }

    // Handles drag events over the delete tile
    private boolean onDragDeleteEvent(View v, final DragEvent dragEvent) {

        // Attached to the send tile's layout in onCreate. While an attachment is pending, every
        // event returns false, which on drag start turns down the rest of the drag.
        if (attachmentPending) {
            // We dont allow drag and move if the attachment is in pending state
            return false;
        }

        // On entry the device vibrates, the share tile shrinks back to 40dp and this tile grows to
        // the screen-size value minus 10dp.
        if (dragEvent.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
            // Vibrate upon highlighting the tile, resize both buttons
            Utils.vibrateShort(getApplicationContext());
            resizeButton(mTileShareButton);
            ViewGroup.LayoutParams params = mTileSendButton.getLayoutParams();
            params.width = params.height = (int) Utils.getScreenSize(this) - (int) Utils.dpToPx(this, 10.0F);
            mTileSendButton.requestLayout();
        }

        // On drop both tiles return to 40dp. The local state must be the Object[] of dragged
        // messages; then a confirm dialog replaces any open one and only its positive button
        // deletes them.
        if (dragEvent.getAction() == DragEvent.ACTION_DROP) {
            // When finished, resize the tile again
            resizeButton(mTileSendButton);
            resizeButton(mTileShareButton);

            if (!(dragEvent.getLocalState() instanceof Object[])) {
                return false;
            }
            final Object[] messageHolder = (Object[]) dragEvent.getLocalState();

            // Dismiss the previous dialog if still open
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            // Display confirmation dialog with buttons
            try {
                alertDialog = new StyledDialog.Builder(ChatFloatingActivity.this, 2131951635)
                        .setPendingLevel(getCount())
                        .setTitle(2131888528)
                        .setMessage(getString(2131888527, mToolbar.getTitle()))
                        .setPositiveButton(2131888741, (dialog, which) -> onDragDeleteConfirmed(messageHolder, dialog, which))
                        .setNegativeButton(2131887792, null)
                        .show();
            } catch (Exception e) {
                // Do nothing
            }
        }

        return true;
    }

    // Handles drag events over the share tile
    private boolean onDragShareEvent(View v, final DragEvent dragEvent) {

        // Share tile drop target. Entry vibrates and grows the share tile to the screen-size
        // value. A drop shares the messages straight away, with no dialog. Leaving clears
        // isDragging. Drag end brings the composer back unless an attachment is pending, and hides
        // the overlay and the delete layout.
        if (dragEvent.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
            // Vibrate upon highlighting the tile, resize both buttons
            isDragging = true;
            Utils.vibrateShort(getApplicationContext());
            resizeButton(mTileSendButton);
            ViewGroup.LayoutParams params = mTileShareButton.getLayoutParams();
            params.width = params.height = (int) Utils.getScreenSize(this);
            mTileShareButton.requestLayout();
        } else if (dragEvent.getAction() == DragEvent.ACTION_DROP) {
            // When finished, resize the tile again
            resizeButton(mTileSendButton);
            resizeButton(mTileShareButton);

            if (!(dragEvent.getLocalState() instanceof Object[])) {
                return false;
            }
            final Object[] messageHolder = (Object[]) dragEvent.getLocalState();

            chatPresenter.updateSelectionMode(false, false);
            chatPresenter.clearSelection();
            chatPresenter.shareMessages(java.util.Arrays.asList(messageHolder));

            try {
                Utils.showMessage(ChatFloatingActivity.this, 2131888560);
            } catch (Exception e) {
                // Ignored
            }

        } else if (dragEvent.getAction() == DragEvent.ACTION_DRAG_EXITED) {
            isDragging = false;
        }

        if (dragEvent.getAction() == DragEvent.ACTION_DRAG_ENDED) {
            if (!attachmentPending) {
                mInput.setVisibility(View.VISIBLE);
            }

            mTileShareOverlay.setVisibility(View.GONE);
            mTileDeleteLayout.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Returning false on drag start tells the framework this layout does not accept the drag, so
     * it gets no further events for it.
     */
    private static boolean ignoreDragEvent(View view, DragEvent dragEvent) {
        return false;
    }

    // Remembers the touch point on the share overlay
    private boolean onTileTouch(View view, MotionEvent motionEvent) {
        // Keeps the touch point as the overlay's tag; returning false lets the touch continue to
        // other handlers.
        Point point = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
        mTileShareOverlay.setTag(point);
        return false;
    }

    private void onRestoreClick(View view) {
        restoreInputState();
    }

    static Date accessStartDate(ChatFloatingActivity activity) {
        return activity.mStartDate;
    }

    private void runRefreshViews() {
        refreshColors();
    }

    static Date accessEndDate(ChatFloatingActivity activity) {
        return activity.mEndDate;
    }

    private void onActionButtonClick(View view) {
        chatPresenter.onActionButtonClicked();
    }

    static int accessLastPosition(ChatFloatingActivity activity) {
        return activity.lastPosition;
    }

    private void onSearchTabVisibilityChanged(View view, boolean visible) {
        // Runs when the search field loses focus: clears emojiClosing and collapses the search
        // tab. If an emoji panel was pending, no emoji opening is under way and the emoji layout
        // is collapsed, the layout reopens to its dimension.
        if (!visible) {
            emojiClosing = false;
            final int height = 0;
            animateHeight(mSearchTab, height, false);
            if (emojiPending && !emojiOpening && mEmojiLyt.getLayoutParams().height == 0) {
                animateHeight(mEmojiLyt, getResources().getDimensionPixelSize(2131166099), false);
            }
        }
    }

    static boolean accessHasShownReplies(ChatFloatingActivity activity) {
        return activity.hasShownReplies;
    }

    /**
     * Hides the composer and marks it unfocusable until the slide-up ends. The notification row's
     * alpha is reset except during a rotation. The open animation starts 50ms later through the
     * list's message queue.
     */
    private void startOpenTransition() {
        openStarted = true;
        if (!isConfigChanging) {
            mNotificationComponent.setAlpha(1.0F);
        }
        mInput.setVisibility(View.GONE);
        inputVisible = false;
        mMessagesList.postDelayed(this::animateOpen, 50L);
    }

    private void onFastAnswerClick(View view) {
        fastAnswerClicked(view);
    }

    static ArrayList accessPendingMessages(ChatFloatingActivity activity) {
        return activity.mPendingMessages;
    }

    private void showInputWithAnimation() {
        // The composer slides up over 300ms. When the slide ends, inputVisible becomes true, and
        // 500ms later the presenter hears the composer is shown, if it still exists.
        mInput.setVisibility(View.VISIBLE);
        final Animation slideUp = AnimationUtils.loadAnimation(ChatFloatingActivity.this, 2130772049);
        slideUp.setDuration(300);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(chatPresenter != null)
                        {
                            chatPresenter.onInputShown();
                        }
                    }
                }, 500);
                inputVisible = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mInput.startAnimation(slideUp);
    }

    private void onMediaDialogClick(VideoMedia media, DialogInterface dialogInterface, int which) {
        openMedia(media);
    }

    /**
     * The static getters and setters that follow read or write a single field and are used by the
     * inner listeners above.
     */
    static EmojiAdapter getAttachmentHandler(ChatFloatingActivity activity) {
        return activity.attachmentHandler;
    }

    private void animateHeight(View view, int targetHeight, boolean scrollToBottom) {
        // Animates a view from its measured height to the target over 100ms by rewriting its
        // layout-param height each frame. Opening the search tab with the GIF panel first places
        // the chat card above a fixed view, with a 10dp margin in landscape or 20dp otherwise.
        ValueAnimator animator = ValueAnimator.ofInt(view.getMeasuredHeight(), targetHeight);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mChatLayout.getLayoutParams();
        // Keep the chat above the search tab while the GIF panel is shown
        if (view.equals(mSearchTab) && targetHeight > 0 && currentMediaType == OnPanelSelectListener.PanelType.GIF) {
            layoutParams.bottomMargin = (int) Utils.dpToPx(this, isLandscape() ? 10.0F : 20.0F);
            layoutParams.addRule(RelativeLayout.ABOVE, 2131363102);
            mChatLayout.requestLayout();
        }
        animator.addUpdateListener(valueAnimator -> {
            int height = (Integer) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams viewParams = view.getLayoutParams();
            viewParams.height = height;
            view.setLayoutParams(viewParams);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // When the search tab finishes opening, the search field takes focus. When it
                // finishes closing in portrait, the card gets back its 110dp bottom margin and
                // loses the ABOVE rule. With scrollToBottom and a live presenter, the list then
                // scrolls to adapter position 0.
                if (view.equals(mSearchTab)) {
                    if (targetHeight > 0) {
                        mEmojiSearchEditText.requestFocus();
                    } else if (isPortrait()) {
                        RelativeLayout.LayoutParams chatParams = (RelativeLayout.LayoutParams) mChatLayout.getLayoutParams();
                        chatParams.bottomMargin = (int) Utils.dpToPx(ChatFloatingActivity.this, 110.0F);
                        chatParams.removeRule(RelativeLayout.ABOVE);
                        mChatLayout.requestLayout();
                    }
                }
                if (scrollToBottom && chatPresenter != null) {
                    mMessagesList.smoothScrollToPosition(0);
                }
            }
        });
        animator.setDuration(100L);
        animator.start();
    }
    private GiphyGridView composerPresenter;

    private ArrayList items;


    /**
     * Set by hideKeyboardAndLayout. The next keyboard hide then opens the full messenger instead
     * of dropping the chat to the overlay.
     */
    private boolean closeOnResume;
    private boolean isSearchActive;
    /**
     * Set by showFastReplies. updateMaxHeight then leaves 75dp instead of 40dp under the row when
     * the newest message is not expandable, and restoreInputState no longer restores the chips.
     */
    private boolean fastAnswersDisabled;

    /**
     * True when the newest message's type is not 1. Such a chat shows the expand button instead of
     * the reply row, gets no quick-reply chips and sends no replies to the chat head.
     */
    private boolean hasExpandableMessage;
    private int mVisibleCount;


    /**
     * Returns a drag tile to its resting 40dp square.
     */
    private void resizeButton(ImageButton button) {

            ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
            layoutParams.width = (int) Utils.dpToPx(this, 40);
            layoutParams.height = layoutParams.width;
            button.setLayoutParams(layoutParams);

    }

    /**
     * Paints the accent colour into a GradientDrawable background, or into the card_background
     * layer of a LayerDrawable. mutate() gives this view its own drawable state, so other views
     * sharing the resource keep their colour. Other drawable types are left alone.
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


    private void showConfirmDialog(Message2 message) {

        // Only video media get the dialog; other quote clicks do nothing. Any open dialog is
        // replaced, and only the positive button deletes that one message.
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
     * Runs the callback directly; runAfterLayout posts it to the list so it runs after the current
     * layout.
     */
    private static void closeSilently(VoidCallback task) {


        task.run();

    }

    /**
     * Closes the contact popup and drops the reference, so dismissing it twice is harmless.
     */
    private void dismissPopupWindow() {

        if (contactPopup != null && contactPopup.isShowing()) {

            contactPopup.dismiss();
            contactPopup = null;

        }

    }


    /**
     * Entry point for taps, swipes and keyboard hides that should drop the chat to the overlay.
     * Nothing happens while an attachment is in progress, a sub-screen is open or a rotation is
     * settling. A set composerLocked flag uses up one attempt and is cleared, so the next attempt
     * goes through.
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

    private void hideKeyboardAndLayout() {

        // The card fills the height above the emoji layout with a 16dp margin. closeOnResume is
        // set, so the next keyboard hide opens the full messenger.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mChatLayout.getLayoutParams();
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.removeRule(RelativeLayout.ABOVE);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.emojiLyt);
        layoutParams.bottomMargin = (int) Utils.dpToPx(this, 16);
        mChatLayout.requestLayout();

        closeOnResume = true;

        if (chatPresenter.isKeyboardShown()) {

            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            try {
                // Without a focused view, a throwaway View supplies the token; it is not attached
                // to a window, so its token is null. Failures are logged rather than thrown.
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

        hideEmojiPanel();

        if (fabExpandChat != null)
            fabExpandChat.setVisibility(View.INVISIBLE);

    }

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

            if (deferredLayout != null)
                mChatLayout.postDelayed(this.deferredLayout, 1000);

        }
        updateWindowLayout();
    }

    private void dismissToOverlay() {

        // voicePending makes the close run once. While it is set, later calls return at once and
        // onChatReloaded does not scroll. Without a presenter or an open thread nothing happens.
        if (voicePending) {
            return;
        }
        MagicCardThreadPresenter currentPresenter = chatPresenter;
        if (currentPresenter == null || currentPresenter.currentThread == null) {
            return;
        }
        voicePending = true;

        currentPresenter.setOverlayMode(true);

        // Collapse the emoji layout and freeze the card at its current pixel height without its
        // ABOVE rule, so the animator below has a fixed starting height to shrink.
        RelativeLayout.LayoutParams emojiParams = (RelativeLayout.LayoutParams) mEmojiLyt.getLayoutParams();
        emojiParams.height = 0;
        mEmojiLyt.requestLayout();

        final int viewHeight = mChatLayout.getHeight();

        RelativeLayout.LayoutParams chatLayoutParams = (RelativeLayout.LayoutParams) mChatLayout.getLayoutParams();
        chatLayoutParams.height = viewHeight;
        chatLayoutParams.bottomMargin = 0;
        chatLayoutParams.removeRule(RelativeLayout.ABOVE);

        mChatLayout.requestLayout();

        if (chatPresenter.isKeyboardShown()) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }

        // Keyboard, emoji panel and search focus are cleared, the presenter is reset and the
        // composer hidden before the card shrinks.
        hideEmojiPanel();
        clearSearchFocus();
        chatPresenter.notifyScroll(false, false);
        chatPresenter.resetState();
        mInput.setVisibility(View.GONE);

        hasExpandableMessage = false;

        if (chatPresenter.currentThread != null && chatPresenter.currentThread.getMessages() != null &&
                chatPresenter.currentThread.getMessages().size() > 0) {


            // The first message decides the overlay's action: any type other than 1 gets the
            // expand button, type 1 gets the reply row.
            MessageModel messageModel = (MessageModel) chatPresenter.currentThread.getMessages().get(0);

            if (messageModel != null && messageModel.getMessageType() != 1) {

                hasExpandableMessage = true;
                mReplyLyt.setVisibility(View.INVISIBLE);
                mExpandButton.setVisibility(View.VISIBLE);
            } else {

                mReplyLyt.setVisibility(View.VISIBLE);
                mExpandButton.setVisibility(View.INVISIBLE);
            }

        }


        // The notification row comes back fully visible with a 22dp top margin, which the close
        // animation then reduces.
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
        String secondCheck = fastReplies[1];
        boolean secondMissing = secondCheck == null || secondCheck.isEmpty();
        String thirdCheck = fastReplies[2];
        boolean thirdMissing = thirdCheck == null || thirdCheck.isEmpty();

        String[] replies = fastReplies;
        if (replies != null && replies.length == 3 && !firstMissing && !secondMissing && !thirdMissing && !hasExpandableMessage){

            // Even with three replies, the row shows only when the thread asks for fast answers.
            int bottomMargin1 = chatPresenter.currentThread.needFastAnswers() ? View.VISIBLE : View.GONE;
            mFastAnswersView.setVisibility(bottomMargin1);
        }

        else
            mFastAnswersView.setVisibility(View.GONE);

        // chatHeight is recomputed from the first row before the animator reads it as its end
        // value.
        updateMaxHeight();
        ChatFloatingActivity chatFloatingActivity = this;

        ValueAnimator valueAnimator = ValueAnimator.ofInt(viewHeight, chatHeight);
        valueAnimator.addUpdateListener(animation -> chatFloatingActivity.onCloseAnimationUpdate(viewHeight, dps, animation));

        // Copy of the current thread holding only its latest messages
        BaseChatPresenter basePresenter = chatPresenter;
        ThreadModel threadCopy = null;
        if (basePresenter != null) {
            ThreadModel currentThread = basePresenter.currentThread;
            if (currentThread != null) {
                threadCopy = currentThread.copy();
                threadCopy.getMessages().clear();
                threadCopy.getMessages().addAll(chatPresenter.currentThread.getLatestMessages());
            }
        }
        final ThreadModel currentThreadCopy = threadCopy;

        // When the 200ms shrink ends, the list scrolls to position 0 and is rebound to the trimmed
        // thread copy.
        valueAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (fabExpandChat != null)
                    fabExpandChat.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if (chatPresenter != null) mMessagesList.smoothScrollToPosition(0);
                ChatFloatingActivity.accessBindThread(ChatFloatingActivity.this, currentThreadCopy, true);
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
     * Compact height = the first row's measured height + 40dp (75dp when no expandable message and
     * fast answers were disabled) + 16dp, capped by a dimension resource. At 2.0 density, a 200px
     * row gives 200 + 80 + 32 = 312px before the cap. A leading HorizontalScrollView is skipped,
     * and with only that one child the height is left as it was. With no children or no layout
     * manager, nothing changes.
     */
    private void updateMaxHeight() {

        try {

            if (mMessagesList.getLayoutManager() != null) {

                int childCount = mMessagesList.getLayoutManager().getChildCount();

                if (childCount > 0) {

                    RecyclerView.LayoutManager layoutManager = mMessagesList.getLayoutManager();
                    int firstViewHeight = 0;

                    View firstView = layoutManager.getChildAt(0);

                    if (firstView instanceof HorizontalScrollView) {

                        if (childCount <= 1)
                            return;

                        firstView = mMessagesList.getLayoutManager().getChildAt(1);

                    }

                    if (firstView != null)
                        firstViewHeight = firstView.getMeasuredHeight();

                    int internalValue = (int) (!hasExpandableMessage && fastAnswersDisabled
                            ? Utils.dpToPx(getApplicationContext(), 75) : Utils.dpToPx(getApplicationContext(), 40));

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
     * Detaching the adapter in onDestroy; any error is swallowed.
     */
    private void clearMessagesAdapter() {
        try {
            mMessagesList.setAdapter(null);
        } catch (Throwable ignore) {
        }
    }

    private void bindQuickButtons() {

        // The six quick buttons share one listener that passes the tapped view to smileyClicked.
        ChatFloatingActivity activity = this;
        View.OnClickListener listener = view -> activity.onSmileyClick(view);
        mButton1.setOnClickListener(listener);
        mButton2.setOnClickListener(listener);
        mButton3.setOnClickListener(listener);
        mButton4.setOnClickListener(listener);
        mButton5.setOnClickListener(listener);
        mButton6.setOnClickListener(listener);

    }

    private Integer getSubscriptionId2() {
        // Subscription id of the current thread's first message. Any failure on the way (no
        // presenter, no thread, no messages) gives null.
        Integer subscriptionId = null;
        try {
            subscriptionId = ((MessageModel) chatPresenter.currentThread.getMessages().get(0)).getSubscriptionId();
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
        // A positive search-tab top replaces the half-screen default with that top minus the
        // offset.
        int chatHeight = mSearchTab.getTop();
        if (chatHeight > 0)
            screenHeight = chatHeight - height;

        int keyboardHeight = chatPresenter != null ? AppServices.getInstance().getSmsSegments() : 0;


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

    /**
     * Returns only groupMessageAdapter; code that needs the second adapter uses messageAdapter
     * directly.
     */
    private CustomMessageListAdapter getMessagesAdapter() {

        return groupMessageAdapter;

    }

    private void scheduleMessageUpdate(MessageModel message, int elapsed, int repeat) {

        // The delay is taken from repeat, which is also passed on as a flag (non-zero means true),
        // while elapsed is passed through unchanged. Nothing runs once the presenter is gone.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (chatPresenter == null) return;

                chatPresenter.updateMessage(elapsed, message, repeat != 0);

            }

        }, repeat);

    }

    private void showTypingIndicator() {


        // Removes the typing-indicator row by its tag. Despite the method's name, it only ever
        // removes the row.
        if (chatPresenter == null) return;

        CustomMessageListAdapter messagesListAdapter = getMessagesAdapter();

        if (messagesListAdapter == null) return;

        String tag = "typing_indicator.gif";
        messagesListAdapter.deleteMessage(tag);

    }

    private void onDialogAccepted(DialogInterface dialog, int which) {
        // Accepting the reset dialog turns bubble notifications on and tells the presenter.
        new BubbleSettings(this).setEnabled(true);
        chatPresenter.onBubblesEnabled();
    }

    private void openMessenger() {

        // Opens the full messenger on this thread, reordered to the front in a new task, after
        // starting this window's delayed finish. The start is handed to Utils.pollCallable with
        // isChatReady and a 150ms value, and then runs without a transition.
        Intent intent = new Intent(this, MessengerActivity.class);
        intent.putExtra("chat_head", true);
        intent.putExtra("th_id", conversationId);
        intent.putExtra("isArchived", getIntent().getBooleanExtra("isArchived", false));

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("cancel_pending_transition", true);
        finish();

        Utils.pollCallable(this::isChatReady, () ->
                startActivityWithoutAnimation(intent), true, 150);
    }

    private Drawable getTintedIcon(int color) {

        Drawable drawable;

        try {

            // A second drawable is used when the first is not found. Wrapping and mutate() keep
            // the tint on this copy only.
            drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, 2131231935)).mutate();

        } catch (Resources.NotFoundException notFoundException) {

            drawable = DrawableCompat.wrap(
                    ContextCompat.getDrawable(this, 2131231937)).mutate();
        }

        DrawableCompat.setTint(drawable, ContextCompat.getColor(this, color));

        return drawable;
    }

    static GifRepository getSuggestionHelper(ChatFloatingActivity activity) {
        return activity.mGifListener;
    }

    public static Point getDropPoint(View container, DragEvent event) {
        // Returns the event position rounded to whole pixels. DragEvent coordinates are relative
        // to the view that receives the event.
        Rect container_rect = new Rect();
        container.getGlobalVisibleRect(container_rect);
        int x = Math.round(event.getX());
        int y = Math.round(event.getY());
        return new Point(x, y);
    }

    private void restoreInputState() {
        // Turns the overlay back into the composer: the notification row goes, the composer
        // returns unless an attachment is pending, and the chips come back. Chips are restored
        // only when the list has rows, fast answers were not disabled and the first reply exists.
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
        if (groupMessageAdapter.getItemCount() > 0 && !fastAnswersDisabled) {

            if (fastReplies != null && fastReplies.length == 3
                    && fastReplies[0] != null) {

                showFastReplies(fastReplies[0],
                        fastReplies[1],
                        fastReplies[2]);
            }
        }

        // The composer is made focusable in touch mode before focus and an implicit keyboard
        // request, so the keyboard can open without a tap.
        mInput.getInputEditText().setFocusableInTouchMode(true);
        mInput.getInputEditText().requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mInput.getInputEditText().requestFocus();
        imm.showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);

        // A hidden expand button comes back shifted down by half the difference between two
        // dimension resources, raised above its siblings and animated in over 400ms; a tap reopens
        // the chat.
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
        return chatPresenter.toDisplayString(object);
    }

    static MediaImageLoader getEmojiPopup(ChatFloatingActivity floatingActivity) {
        return floatingActivity.mImageLoader;
    }

    static Handler handlerOf(ChatFloatingActivity activity) {
        return activity.handler;
    }

    static Runnable dismissTaskOf(ChatFloatingActivity activity) {
        return activity.dismissTask;
    }

    static OnPanelSelectListener.PanelType getEmojiStyle(ChatFloatingActivity activity) {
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

    /**
     * Writes hasShownReplies; onChatReloaded calls it with false.
     */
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
        floatingActivity.mStartDate = date;
    }

    static void setEndDate(ChatFloatingActivity floatingActivity, Date date) {
        floatingActivity.mEndDate = date;
    }

    static StickerAdapter getMenuPresenter(ChatFloatingActivity floatingActivity) {
        return floatingActivity.helperHolder;
    }

    private void applyBubbleColor(TextView textView, int color) {

        // The text colour is the bubble colour made fully saturated and, when its brightness is
        // above 0.5, darker by 0.2, so 0.9 becomes 0.7.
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

            ThemeHelper.getThemeMode();

            // On a light colour the chip gets an 80% black fill and stroke; otherwise the stroke
            // takes the colour and the fill is near-white at 80% alpha.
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
    /**
     * Component injector built in onCreate; createPresenter returns it.
     */
    private ActivityInjector chatViewModel;
    /**
     * Dialog owned by showProgress and hideProgressWithMessage; onDestroy dismisses it.
     */
    private ProgressDialog progressDialog2;

    private void startChatHead(final ThreadModel thread, final boolean fromWidget) {
        // While homePressed is set, the activity finishes instead of starting the service.
        if (homePressed) {
            this.finish();
            return;
        }
        Intent intent = new Intent(this, FloatingChatService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The service gets the trimmed thread, the compact height, the home flag and whether it is
        // active. The quick replies are added only when the newest message is not expandable.
        intent.putExtra("thread", thread);
        intent.putExtra("height", chatHeight);
        intent.putExtra("home_pressed", homePressed);
        intent.putExtra("active", fromWidget);
        if (!hasExpandableMessage) {
            intent.putExtra("fast_replies", fastReplies);
        }
        try {
            // Android 8.0+ requires the service to be started in the foreground
            if (Build.VERSION.SDK_INT >= 26) {
                Logger.logInfo("ChatFloatingActivity",
                        "ForegroundService: FloatingChatService startChatHeadService");
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Listener setters
     */

    static void setInputMode(ChatFloatingActivity chatActivity,
                             OnPanelSelectListener.PanelType panelType) {
        // The setters that follow store what inner listeners hand in; afterTextChanged reads them
        // back through the matching getters.
        chatActivity.currentMediaType = panelType;
    }

    static void assignHandler(ChatFloatingActivity chatActivity, Handler handler) {
        chatActivity.handler = handler;
    }

    static void setPresenterHolder(ChatFloatingActivity chatActivity,
                                   EmojiAdapter presenterHolder) {
        chatActivity.attachmentHandler = presenterHolder;
    }

    static void setHelperHolder(ChatFloatingActivity chatActivity, StickerAdapter helperHolder) {
        chatActivity.helperHolder = helperHolder;
    }

    static void setPopupHolder(ChatFloatingActivity chatActivity,
                               GiphyGridView composerPresenter) {
        chatActivity.composerPresenter = composerPresenter;
    }

    private void setShadowColor(int backgroundColor) {
        // A zero colour restores the default shadow drawable. Otherwise the brightness drops by
        // 0.2 (values at or below 0.2 become 0) and the shadow fades from that colour at alpha 85
        // to transparent, top to bottom.
        GradientDrawable shader = null;
        if (backgroundColor != 0) {
            float[] hsv = new float[3];
            Color.colorToHSV(backgroundColor, hsv);
            if (hsv[2] > 0.2f) {
                hsv[2] -= 0.2f;
            } else {
                hsv[2] = 0.0f;
            }
            int topColor = Color.HSVToColor(hsv);
            topColor = Color.argb(85, Color.red(topColor), Color.green(topColor),
                    Color.blue(topColor));
            int bottomColor = Color.argb(0, Color.red(topColor), Color.green(topColor),
                    Color.blue(topColor));
            int[] colors = new int[]{
                    topColor,
                    bottomColor
            };
            shader = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            int[] colors2 = new int[]{
                    bottomColor,
                    topColor
            };
            new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors2);
        } else {
            if (mShadow != null) {
                mShadow.setBackgroundResource(2131230852);
            }
            return;
        }
        if (mShadow != null) {
            mShadow.setBackground(shader);
        }
    }

    /****************
     * Tile Methods
     *****************/
    private void animateTileToward(ImageButton tileBeingDragged, float scale1, float scale2,
                                   float centerX, float centerY) {
        // Callers pass (prevX, prevY, downX, downY). The tile grows with how far the drag has
        // closed in on its target: 1 - current distance / starting distance, floored at 0, and 1
        // when it starts on the target. The target is the tile layout's centre x and a y 30dp
        // above the overlay's bottom. Nothing happens once the overlay is gone.
        if (mTileShareOverlay.getVisibility() == View.GONE) {
            return;
        }

        // Get the target layout of the dragged tile.
        View targetButton;
        if (tileBeingDragged.equals(mTileDeleteButton)) {
            targetButton = mTileDeleteLayout;
        } else if (tileBeingDragged.equals(mTileSendButton)) {
            targetButton = mTileSendLayout;
        } else {
            targetButton = mTileShareLayout;
        }

        final int[] locationArray = new int[2];
        targetButton.getLocationOnScreen(locationArray);
        final float targetCenterX = locationArray[0] + (targetButton.getWidth() / 2);
        final float targetCenterY =
                mTileShareOverlay.getHeight() - Utils.dpToPx(this,
                        30);
        final double initialDistance =
                Math.sqrt(Math.pow((targetCenterX - centerX), 2) + (Math.pow((targetCenterY - centerY), 2)));
        final double finalDistance =
                Math.sqrt(Math.pow((targetCenterX - scale1), 2) + (Math.pow((targetCenterY - scale2), 2)));

        //this is a linear approach based on a percentage of the users drag
        double scale;
        if (initialDistance > 0) {
            scale = (initialDistance - finalDistance) / initialDistance;
        } else {
            scale = 1;
        }
        if (scale < 0) {
            scale = 0;
        }

        // Resize the tile that is being dragged
        ViewGroup.LayoutParams params = tileBeingDragged.getLayoutParams();
        // Size = 40dp + scale × (screen-size value − 40dp). At 3.0 density 40dp is 120px, so a
        // screen value of 600 and a drag three quarters of the way there (starting distance 400,
        // now 100) gives 120 + 0.75 × 480 = 480px.
        int sizeDifference = (int) Utils.getScreenSize(this) - (int) Utils.dpToPx(this, 40);
        params.width = params.height = (int) (Utils.dpToPx(this, 40) + (scale * sizeDifference));

        tileBeingDragged.setLayoutParams(params);


        // The two other tiles are reset to 40dp, so only one tile is enlarged at a time.
        if (tileBeingDragged.equals(mTileDeleteButton)) {
            Logger.logDebug("ChatFloatingActivity", "Direction: Towards delete button");
            resizeButton(mTileSendButton);
            resizeButton(mTileShareButton);
        } else if (tileBeingDragged.equals(mTileSendButton)) {
            Logger.logDebug("ChatFloatingActivity", "Direction: Towards send button" +
                    "\nInitial: " + initialDistance + "" +
                    "\nFinal: " + finalDistance);
            resizeButton(mTileDeleteButton);
            resizeButton(mTileShareButton);
        } else if (tileBeingDragged.equals(mTileShareButton)) {
            Logger.logDebug("ChatFloatingActivity", "Direction: Towards share button" +
                    " Initial: " + initialDistance + "" +
                    "\nFinal: " + finalDistance);
            resizeButton(mTileSendButton);
            resizeButton(mTileDeleteButton);
        }
    }

    /**
     * A square or undefined orientation makes both isPortrait and isLandscape false.
     */
    private boolean isPortrait() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private boolean isLandscape() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private boolean isChatReady() {
        // Without a presenter the chat counts as ready at once.
        if (chatPresenter != null) {
            return chatPresenter.isTypingVisible();
        }
        return true;
    }

    private boolean hasNoMediaImages() {
        // Returns false only when the selection holds an image with a media URL and more than one
        // message is selected; a single image or a selection without images can be shared.
        boolean hasImageMessage = true;
        for (Object messageModel : getMessagesAdapter().getSelectedMessages()) {
            if (messageModel instanceof MessageModel.Image) {
                if (((MessageModel.Image) messageModel).getMediaUrl() != null) {
                    hasImageMessage = getMessagesAdapter().getSelectedMessages().size() <= 1;
                    break;
                }
            }
        }
        return hasImageMessage;
    }

    private void clearSearchFocus() {
        // Only acts while mSearchActive is set: focus moves back to the composer and the search
        // tab collapses.
        if (mSearchActive) {
            mSearchActive = false;
            this.mEmojiSearchEditText.clearFocus();
            this.mInput.getInputEditText()
                    .requestFocus();
            animateHeight(this.mSearchTab, 0, false);
        }
    }

    private void noOp() {

    }

    private void hideNotifier(boolean hideIfInputVisible) {
        // A visible prompt, or a true flag, slides down over 300ms and then brings the composer
        // back animated; otherwise only the progress indicator is turned off. The no-reply link is
        // hidden either way.
        if (mNotifierLayout.getVisibility() == View.VISIBLE || hideIfInputVisible) {
            int duration = 300;

            Animation slideDown = AnimationUtils.loadAnimation(this,
                    2130772018);
            slideDown.setDuration(duration);
            slideDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mNotifierLayout.setVisibility(View.GONE);
                    showInputAnimated(ChatFloatingActivity.this);
                }


                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mNotifierLayout.startAnimation(slideDown);
        } else {
            setProgressVisible(false);
        }
        mNoReplyText.setVisibility(View.GONE);
        mInput.m0(false);
    }

    public void updateComposerState(boolean isReady) {
        this.resetInputState();
        // The segment count and error code are read from AppServices at the time of the call.
        int smsSegmentCount = AppServices.getInstance().getSmsSegments();
        // The values go to the composer alongside whether the thread can be written to.
        int errorCode = AppServices.getInstance().getErrorCode();
        this.mInput.Q(isReady, smsSegmentCount, errorCode);
    }

    public void showEmojiSearch() {
        // In portrait the card is first freed from its ABOVE rule with a 110dp margin, then the
        // search tab opens to its dimension.
        int searchHeight = getResources().getDimensionPixelSize(2131166734);
        if (isPortrait()) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) mChatLayout.getLayoutParams();
            layoutParams.bottomMargin = (int) Utils.dpToPx(this, 110.0F);
            layoutParams.removeRule(RelativeLayout.ABOVE);
            mChatLayout.requestLayout();
        }
        animateHeight(mSearchTab, searchHeight, false);
    }

    /*
     * Events
     */

    public void onDateChanged(Date date) {

    }

    public void showResetDialog() {
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        alertDialog = new StyledDialog.Builder(this)
                .setPendingLevel(getThemeColor())
                .setTitle(null)
                .setMessage(2131886131)
                .setPositiveButton(2131888741, (dialogue, which) -> this.onDialogAccepted(dialogue,
                        which))
                .setNegativeButton(2131887792, null)
                .show();
    }

    public void hideProgressWithMessage(String errorMessage) {
        // The progress dialog is closed first. A non-empty message is then toasted, unless the
        // activity is finishing; errors while toasting are ignored.
        if (this.progressDialog2 != null && this.progressDialog2.isShowing()) {
            this.progressDialog2.dismiss();
        }
        if (errorMessage != null && !errorMessage.isEmpty()) {
            try {
                if (this.isFinishing()) {
                    return;
                }
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT)
                        .show();
            } catch (Exception e) {
            }
        }
    }

    public void hideLoader() {
        mSpinningLoader.setVisibility(View.GONE);
    }

    @Override
    public void onComposerReady() {

    }

    public void onCountUpdated(int count) {

    }

    /*
     * FastMessage
     */
    public void showFastReplies(String r1, String r2, String r3) {
        // Replies are shown only while the prompt is hidden, the presenter exists and the composer
        // is empty. With isEmojiVisible set they also fill the list's indicator row, which
        // disables the taller fast-answer spacing, and the list jumps to the newest row unless the
        // user has dragged. When the last message is marked, the method returns before the chips
        // or fastReplies change.
        String inputText = mInput.getInputEditText()
                .getText()
                .toString();
        boolean isBlonk = (inputText == null || inputText.isEmpty());
        if (this.mNotifierLayout.getVisibility() != View.VISIBLE && this.chatPresenter != null && isBlonk) {
            if (this.isEmojiVisible) {
                this.fastAnswersDisabled = true;
                if (this.getMessagesAdapter() != null && this.getMessagesAdapter().isLastMessageMarked()) {
                    return;
                }
                this.getMessagesAdapter().setTypingIndicator(r1, r2, r3);
                if (!this.hasShownReplies) {
                    this.jumpToNewestLater(this.getMessagesList(chatPresenter.isWhatsAppGroup() ? 0 : 1));
                }
            }
            mFastAnswer1.setText(r1);
            mFastAnswer2.setText(r2);
            mFastAnswer3.setText(r3);
            fastReplies[0] = r1;
            fastReplies[1] = r2;
            fastReplies[2] = r3;
        }
    }

    public void onNewMessageReceived() {
        chatPresenter.notifyNewMessage(true);
    }

    public void loadTilePreview(JsonObject url, String s2) {
        // Each preview gets its own scraping view, kept in pendingMessages2 until its data
        // arrives. The "provider" member must exist (showMedia checks for it). A "custom_provider"
        // view is added transparent and placed a screen height plus 500px below the top, so it
        // lays out and loads out of sight.
        ScrapingWebView scrapingView = new ScrapingWebView(this, this.location,
                new Gson(), url, s2);
        this.pendingMessages2.add(scrapingView);
        String providerName = url
                .get("provider")
                .getAsString();
        if (providerName.equals("custom_provider")) {
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int proportionalHeight =
                    (int) DisplayUtils.getScreenHeight(this) + 500;
            params.topMargin = proportionalHeight;
            scrapingView.setLayoutParams(params);
            scrapingView.setAlpha(0.0f);
            this.mContentView.addView(scrapingView);
        }
        scrapingView.setOnDataParseListener(new ScrapingWebView.DataListener() {
            @Override
            public void onDataParsed(TileModel tile, final String source) {
                // The parsed tile reaches the presenter on the UI thread; after onDestroy it is
                // dropped and the view stays in the list.
                runOnUiThread(() -> {
                    if (chatPresenter == null) {
                        return;
                    }
                    chatPresenter.onMagicCardResult(tile, s2);
                    pendingMessages2.remove(scrapingView);
                });
            }

            @Override
            public void onPageFinished2() {
                // A finished page detaches the view from its parent; it leaves pendingMessages2
                // only when its data is parsed.
                ChatFloatingActivity.this.runOnUiThread(() -> {
                    if (scrapingView != null && scrapingView.getParent() != null && scrapingView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) scrapingView.getParent()).removeView(scrapingView);
                    }
                });
            }
        });
    }

    public void scrollToMessage(String id) {
        // After 50ms the message is highlighted. On the next frame stackFromEnd is turned on only
        // when the list cannot scroll in either direction, so a short list does not stay anchored
        // to its top or bottom when it should not.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Make sure activity is still active.
                        if (chatPresenter == null) return;

                        mMessagesList.highlightMessage(id);
                        mMessagesList.post(() -> {
                            if (chatPresenter == null) return;
                            boolean forceScroll = mMessagesList.canScrollVertically(1) ||
                                    mMessagesList.canScrollVertically(-1);
                            mMessagesList.setStackFromEnd(!forceScroll);
                        });
                    }
                });
            }
        }, 50);
    }

    @Override
    public void clearMessages() {
        // Errors while clearing are logged and printed, not thrown.
        try {
            this.getMessagesAdapter()
                    .clear();
            this.getMessagesAdapter()
                    .notifyDataSetChanged();
        } catch (Exception ignore) {
            Logger.logInfo("ChatFloatingActivity",
                    "MessageDisplay: Chat Cleared");
            ignore.printStackTrace();
        }
    }

    @Override
    public void resetComposer() {
        mInput.O();
    }

    public void onChatRefreshed() {

    }

    public void shareLocation() {
        // The presenter prepares the request before the permission path is chosen; once a location
        // arrives it sends the location.
        this.chatPresenter.notifyScroll(false, false);
        this.chatPresenter.prepareLocationRequest();
        LocationModel.LocationChangeListener listener = new LocationModel.LocationChangeListener() {
            @Override
            public void onLocationUpdated(double latitude, double longitude) {
                if (chatPresenter != null) {
                    chatPresenter.sendLocation();
                }
            }

            @Override
            public void removeCallback() {
                ChatFloatingActivity.this.location
                        .removeUpdates();
            }

            @Override
            public void onShare(String address, String geo) {

            }
        };

        LocationModel.LocationStatus status = LocationModel.getLocationStatus(this);
        if (status == LocationModel.LocationStatus.PERMISSION_DENIED) {
            // Denied with no rationale for either permission, the app shows a message and opens
            // this app's system settings page, falling back to a message when no settings screen
            // exists. Otherwise both permissions are requested, and a grant asks for GPS.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    "android.permission.ACCESS_FINE_LOCATION") && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                    "android.permission.ACCESS_COARSE_LOCATION")) {
                try {
                    Utils.showMessage(this, 2131887208);
                } catch (Exception ignore) {}
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", this.getPackageName(), null));
                try {
                    this.startActivity(intent);
                } catch (ActivityNotFoundException e1) {
                    try {
                        Utils.showMessage(this, 2131887208);
                    } catch (Exception ignore) {}
                }
            } else {
                permissionHelper.request(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(new Observer() {
                            @Override public void onSubscribe(Disposable d) { }
                            @Override public void onNext(Object t) { handlePermission((Boolean) t); }
                            @Override public void onError(Throwable e) { }
                            @Override public void onComplete() { }

                            public void handlePermission(Boolean permission) {
                                if (permission) {
                                    ChatFloatingActivity.this.location
                                            .requestGpsWithListener(
                                                    ChatFloatingActivity.this, listener);
                                }
                            }
                        });
            }
        } else if (status == LocationModel.LocationStatus.GPS_OFF) {
            this.location.requestGpsWithListener(this,
                    listener);
        } else {
            this.location.getLocation(listener);
        }
    }

    public void closeChat() {
        this.finish();
    }

    public void showSendError(Throwable error, boolean sms) {
        // SMS errors carry a status code in the exception message: "1" picks one string, any other
        // code is formatted into a second one. Other failures show a generic message. Nothing is
        // shown while finishing, and errors while showing are ignored.
        if (isFinishing()) {
            return;
        }
        try {
            if (sms) {
                String statusCode = error.getMessage();
                String errorMessage;
                if ("1".equals(statusCode)) {
                    errorMessage = getString(2131887128);
                } else {
                    errorMessage = String.format(getString(2131887129),
                            statusCode);
                }
                Utils.showShortMessage(this,
                        errorMessage);
            } else {
                Utils.showMessage(this, 2131888655);
            }
        } catch (Throwable e) {
        }
    }

    public int getScreenMode() {
        return 0;
    }

    public void resendMessage(MessageModel messageModel) {
        // Resends every message sharing this one's id, or this message alone when the adapter has
        // none.
        ArrayList messages =
                this.getMessagesAdapter().getMessagesByMessageId(messageModel);
        if (messages.size() == 0) {
            messages.add(0, messageModel);
        }
        this.chatPresenter.resendMessages(messages);
    }

    public void onContactAdded(ContactModel contact) {

    }

    @Override
    public void onContactSelected(ContactModel contacts) {

    }

    public void setComposerText(String text) {
        // The "message" intent extra wins over the given text and is removed after reading, so it
        // fills the composer only once. The cursor then goes to its end.
        if (text != null) {
            this.mInput.getInputEditText()
                    .setText(text);
        }
        String intentMessage = getIntent()
                .getStringExtra("message");
        getIntent().removeExtra("message");
        if (intentMessage != null && intentMessage.length() > 0) {
            this.mInput.getInputEditText()
                    .setText(intentMessage);
            this.mInput.getInputEditText()
                    .setSelection(intentMessage.length());
        }
    }

    public void onPositionChanged(int pos) {

    }

    public void selectMessage(MessageModel message) {
        // The scroll state is saved before the presenter selects the message, so
        // restoreScrollState can return to it.
        if (message == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = mMessagesList.getLayoutManager();
        if (layoutManager != null) {
            this.listLayoutState = layoutManager.onSaveInstanceState();
        }
        if (this.chatPresenter != null) {
            this.chatPresenter.selectMessage(message, true);
        }
    }

    public void onSettingsChanged() {

    }

    public void onChatUpdated() {

    }

    public void displayMessages() {
        // Does nothing without a presenter, thread or messages. Otherwise the adapter is reloaded
        // from the thread. On the next frame, a list that was stacked from the end and still fits
        // its view is scrolled to the bottom, then stackFromEnd is set to whether it fits.
        BaseChatPresenter presenter = chatPresenter;
        if (presenter == null) {
            Logger.logInfo("ChatFloatingActivity",
                    "MessageDisplay: mChatPresenter == null");
            return;
        } else if (presenter.currentThread == null) {
            Logger.logInfo("ChatFloatingActivity",
                    "MessageDisplay: mChatPresenter.mThread == null");
            return;
        } else if (presenter.currentThread.getMessages().size() == 0) {
            Logger.logInfo("ChatFloatingActivity",
                    "MessageDisplay: mChatPresenter.mThread.getAndroidThreads().size() == 0");
            return;
        }
        getMessagesAdapter().clear();
        getMessagesAdapter().notifyDataSetChanged();
        setMessages(chatPresenter.getCurrentThread().getMessages());

        onChatHidden();
        mMessagesList.post(() -> {
            if (chatPresenter == null) return;
            boolean forceScroll = mMessagesList.canScrollVertically(1) ||
                    mMessagesList.canScrollVertically(-1);
            if (mMessagesList.getStackFromEnd() && !forceScroll) {
                scrollListToBottom(mMessagesList);
            }
            mMessagesList.setStackFromEnd(!forceScroll);
        });

        try {
            Logger.logInfo("ChatFloatingActivity",
                    "MessageDisplay: Displayed == " + chatPresenter.currentThread.getMessages().size());
        } catch (Exception e) {
        }
    }

    private boolean isNewIntent;


    @Override
    public void focusComposer() {

    }


    public void setupInputLayout() {
        ((RelativeLayout.LayoutParams) mEmojiLyt.getLayoutParams()).height = 0;
        mEmojiLyt.requestLayout();

        int loadLimit = AppServices.getInstance().getSmsSegments();
        int accentColor = getAccentColor();
        mInput.requestLayout();

        mInput.o0(mContentView, getAccentColor(), mSoftKeyboardListener, mEmojiPopupListener, inputHelper, mSearchTabListener, mImageLoader, emojiListener, mGifListener, loadLimit, accentColor);

        mInput.requestLayout();
        refreshColors();

        if (autoScroll)
            onInputChanged();

    }


    @Override
    public void showRetry() {

    }

    public boolean isContactSelectable(ContactModel contact) {
        return false;
    }

    public void showToastMessage(int messageRes) {
        Utils.showToast(this, messageRes);
    }

    public void setMessageFilter(String query) {
        mMessagesList.scrollToMessageAndGetIndex(query);
    }

    @Override
    public void hideRetry() {

    }

    public void requestStoragePermission(MediaActionHandler.ActionCallback callback) {

        // On Android 10 (Q) and later the callback is granted at once. Earlier versions request
        // WRITE_EXTERNAL_STORAGE and call onGranted or onDenied from the result; an error calls
        // neither.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            callback.onGranted();
        } else {
            permissionHelper.request(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Observer() {
                        public void onResult(Boolean granted) {
                            if (granted) {
                                callback.onGranted();
                            } else {
                                callback.onDenied();
                            }
                        }


                        @Override
                        public void onSubscribe(Disposable subscription) {
                        }

                        @Override
                        public void onNext(Object value) {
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

    public void loadBackgroundImage(String uri) {
        if (imageRequestManager != null) {
            Utils.loadBackground(this, imageRequestManager, uri);
        }
    }


    public void applyMessageColors(int textColor, int backgroundColor) {
        // A zero colour falls back to white text on a black background.
        if (textColor == 0) textColor = ContextCompat.getColor(this, R.color.white);
        if (backgroundColor == 0) backgroundColor = ContextCompat.getColor(this, R.color.black);
        if (mMessagesList != null)
            mMessagesList.applyColorScheme(getThemeColor(), textColor, backgroundColor);
    }


    public void onScrollIdle(boolean idle) {
        // When scrolling stops, a check runs after 2s. If the last over-scroll was more than 50ms
        // earlier, the thread reloads and notificationsShown is set; otherwise only a refresh is
        // requested. When scrolling starts, the prompt is hidden.
        if (!idle) {
            hideNotifier(false);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (System.currentTimeMillis() - OverScrollBounceBehavior.lastScrollTimeMillis > 50) {
                        if (chatPresenter != null) {
                            chatPresenter.reloadThread();
                            ChatFloatingActivity.this.notificationsShown = true;
                        }
                    } else {
                        if (chatPresenter != null)
                            chatPresenter.requestRefresh();
                    }
                }
            }, 2000);
        }
    }


    protected void onThemeColorChanged(int variant) {
        if (mInput != null) mInput.setThemeColor(variant);
    }

    @Override
    protected void scheduleTextUpdate(Editable editable, boolean phoneConnected, boolean canSend) {
        super.scheduleTextUpdate(editable, phoneConnected, canSend);
    }


    @Override
    public void setInputText(String text) {
        if (text != null) {
            mInput.getInputEditText().setText(text);
        }
    }

    public String getComposerText() {
        if (chatPresenter != null && chatPresenter.getCurrentThread() != null) {
            return chatPresenter.getCurrentThread().getSnippetMessageText(this, true);
        }
        return mInput.getInputEditText().getText().toString();

    }


    public void refreshColors() {
        // Recolours the list, composer, chips, app bar, card and shadow; the accent colour ends up
        // as the incoming bubble colour.
        int blackColor = ContextCompat.getColor(this, R.color.black_secondary);
        if (mMessagesList != null) {
            mMessagesList.setIncomingBubbleColor(blackColor);
        }
        if (mInput != null) {
            mInput.setThemeColor(getThemeColor());
        }
        applyBubbleColor(mFastAnswer1, getAccentColor());
        applyBubbleColor(mFastAnswer2, getAccentColor());
        applyBubbleColor(mFastAnswer3, getAccentColor());
        tintBackground(mAppBar);
        tintBackground(mChatLayout);
        tintBackground(mMessagesList);
        if (mInput != null)
            mInput.setInputColors(getAccentColor());
        if (mMessagesList != null)
            mMessagesList.setIncomingBubbleColor(getAccentColor());

        setShadowColor(getThemeColor());


    }


    @Override
    public void setThreadId(long threadId) {
        this.conversationId = threadId;
        MessagesDataSource.sCurrentThreadId = threadId;
        isDraftThread = (chatPresenter != null ? chatPresenter.getInboxType() : 0) == 2;
    }

    @Override
    public void onSearchToggled(boolean active) {
    }


    @Override
    public LocationModel getLocation() {
        return location;
    }

    @Override
    public void setChatBackground(String url) {
        // Exactly "#" plus six hex digits is a solid colour for the background image and the
        // list's gradient, and a bad hex is ignored. Anything else, including an eight-digit
        // "#AARRGGBB", is loaded as an image at screen size, and the list background turns
        // transparent so the image shows through.
        if (url.startsWith("#") && url.length() == 7) {
            try {
                int color = Color.parseColor(url);
                mBackgroundImage.setBackgroundColor(color);
                Drawable background = mMessagesList.getBackground();

                if (background instanceof GradientDrawable) {
                    GradientDrawable shapeDrawable = (GradientDrawable) background;
                    shapeDrawable.mutate();
                    shapeDrawable.setColor(color);
                }
            } catch (Exception ignored) {

            }

        } else {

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
                shapeDrawable.setColor(Color.TRANSPARENT);
            }
        }
    }


    public void openFile(String path) {
        // Marks a sub-screen as open before leaving, so the chat does not drop to the overlay and
        // the return does not scroll the list.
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

    /**
     * Ignores the argument; this screen has a single list.
     */
    public MessagesList getMessagesList(int override) {
        return mMessagesList;
    }


    public void showProgress(boolean progress) {
        // The true/false argument only picks the text. Any open dialog or progress dialog is
        // closed so only one shows.
        int message = progress ? R.string.search_progress : R.string.loading_fast_answers;

        if ((alertDialog != null) && alertDialog.isShowing())
            alertDialog.dismiss();
        if ((progressDialog2 != null) && progressDialog2.isShowing())
            progressDialog2.dismiss();

        progressDialog2 = ProgressDialog.show(this, "", getString(message));
    }

    protected void onLayoutReady() {
        // Only in portrait, and only until animateOpen has stored fixedChatHeight, the card takes
        // the computed floating height.
        if (isPortrait() && fixedChatHeight == 0) {
            if (mChatLayout != null) {
                ((RelativeLayout.LayoutParams) mChatLayout.getLayoutParams()).height =
                        computeFloatingHeight((int) Utils.dpToPx(this, 110.0F) + mAppBar.getHeight());
                mChatLayout.requestLayout();
            }
        }
    }

    @Override
    public void updateStackFromEnd(boolean scrollToEnd) {
        if (mMessagesList.getChildAt(0) != null) {
            boolean canScroll = mMessagesList.canScrollVertically(1) || mMessagesList.canScrollVertically(-1);
            mMessagesList.setStackFromEnd(!canScroll);
        }
        mMessagesList.post(new Runnable() {
            @Override
            public void run() {
                if (chatPresenter == null) return;
                boolean canScroll = mMessagesList.canScrollVertically(1) || mMessagesList.canScrollVertically(-1);
                mMessagesList.setStackFromEnd(!canScroll);
            }
        });
    }

    public void applyBubbleTheme(int colorIndex, boolean animate) {
        // colorIndex indexes AppConstants.colorResIds, so an index outside that array throws. The
        // text colour is chosen for contrast against the bubble, and both floating labels take the
        // same colours.
        int bubbleColor = ContextCompat.getColor(this, AppConstants.colorResIds[colorIndex]);
        int textColor = ColorUtils.getContrastColor(getResources().getColor(2131100611), bubbleColor);
        if (getMessagesList(0) != null) {
            getMessagesList(0).setDateHeaderColors(bubbleColor, textColor, animate);
        }
        if (getMessagesList(1) != null) {
            getMessagesList(1).setDateHeaderColors(bubbleColor, textColor, animate);
        }
        mStickyHeaderFrameLayout.setCardBackgroundColor(bubbleColor);
        mStickyHeaderSecondFrameLayout.setCardBackgroundColor(bubbleColor);
        mStickyHeaderDateValue.setTextColor(textColor);
        mStickyHeaderSecondDateValue.setTextColor(textColor);
        HeaderBackground.apply(getContext(), mStickyHeader, bubbleColor);
        HeaderBackground.apply(getContext(), mStickyHeaderSecond, bubbleColor);
    }


    @Override
    public void moveCursorToEnd() {
        try {
            mInput.getInputEditText().setSelection(mInput.getInputEditText().getText().toString().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void focusInputLater() {
    }


    @Override
    public void onRecordingStarted() {
        requestRecordAudioPermission(voiceRecordListener);
    }


    @Override
    public void showAttachments(MessageContent[] attachments) {
        Utils.showDocsDialogWithRef(this, alertDialog, attachments, getThemeColor());
    }


    public void showTitleSubtitle() {
        mToolbar.setSubtitle(R.string.seen);
        mSubtitleShown = true;
    }

    public void onTopContactClicked(TopContact mTopContact) {

    }


    public void clearConversation() {
        getMessagesAdapter().clearSelection();
    }


    public void onDateSelected(String title, Date startDate) {
        Navigator.openDate(this, title, startDate);
    }


    @Override
    public void appendMessage(MessageModel message) {
    }


    public void openLink(String link) {
        Navigator.openLink(this, link);
    }

    public void fastAnswerClicked(View v) {
        // The chip's text replaces the composer's content, and the keyboard is asked to open.
        if (v instanceof TextView) {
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
        new Handler(Looper.getMainLooper()).postDelayed(this::finishSilently, 500);
    }

    public void scheduleFastAnswerRequest(long takeLastMessageTimeStart) {
        // The delay is in milliseconds; the request is skipped if the presenter is gone by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (chatPresenter != null) {
                    ColorUtils.log("ChatFloatingActivity", "requestFastAnswersAfterDelay");
                    chatPresenter.requestFastAnswers();
                }
            }
        }, takeLastMessageTimeStart);

    }


    public int removeFastAnswer(String oldTone) {
        // The position is read before deleting, because afterwards the id is no longer in the
        // adapter. stackFromEnd is then recomputed on the next frame.
        int position = getMessagesAdapter().getPositionById(oldTone);
        getMessagesAdapter().deleteMessage(oldTone);
        mMessagesList.post(new Runnable() {
            @Override
            public void run() {
                if (chatPresenter == null) return;
                boolean canScrollUp = mMessagesList.canScrollVertically(1);
                boolean canScrollDown = mMessagesList.canScrollVertically(-1);
                boolean isStackFromEnd = !(canScrollDown || canScrollUp);
                mMessagesList.setStackFromEnd(isStackFromEnd);
            }
        });
        onChatHidden();
        return position;
    }

    public void openEmail(String email, String body) {
        hasSubFragment = true;
        Navigator.openEmail(this, email, body);
    }

    @Override
    public void showScrollToBottom() {
    }


    public void onContactLongClick(ContactModel contact) {

    }

    public void setMessageFilterByText(String messageBody) {
        mMessagesList.scrollToMessageAndGetIndex(messageBody);
    }

    // Shows the typing indicator and removes it again five seconds after the last typing event.
    public void onTypingReceived(MessageModel typingMessage) {
        // Nothing happens in a group with several recipients when typing is off. The first event
        // of a run deletes any old indicator row, adds the new one and creates the handler; every
        // event pushes dismissTask 5s further. The list follows to the bottom only while it is
        // idle (state 0 is SCROLL_STATE_IDLE).
        if (chatPresenter.isGroup() && !chatPresenter.isSingleRecipient() && !chatPresenter.isTypingEnabled()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (typingMessage != null) {
                    if (ChatFloatingActivity.handlerOf(ChatFloatingActivity.this) == null) {
                        ChatFloatingActivity.messagesAdapterOf(ChatFloatingActivity.this).deleteMessage("typing_indicator.gif");
                        ChatFloatingActivity.messagesAdapterOf(ChatFloatingActivity.this).addMessage(typingMessage, false, false);
                        ChatFloatingActivity.assignHandler(ChatFloatingActivity.this, new Handler(Looper.getMainLooper()));
                    }
                    ChatFloatingActivity.handlerOf(ChatFloatingActivity.this)
                            .removeCallbacks(ChatFloatingActivity.dismissTaskOf(ChatFloatingActivity.this));
                    ChatFloatingActivity.handlerOf(ChatFloatingActivity.this)
                            .postDelayed(ChatFloatingActivity.dismissTaskOf(ChatFloatingActivity.this), 5000L);
                    if (mMessagesList.getScrollState() == 0) {
                        ChatFloatingActivity activity = ChatFloatingActivity.this;
                        activity.scrollListToBottom(activity.mMessagesList);
                    }
                }
            }
        });
    }


    @Override
    public void notifyDataChanged() {

    }

    public void onMessagesLoaded() {

    }


    @Override
    public boolean isFinishing() {
        return isFinishRequested || super.isFinishing();
    }


    public void cancelTyping() {

        if (handler != null && dismissTask != null) {
            handler.removeCallbacks(dismissTask);
            handler = null;
        }
        showTypingIndicator();
    }

    public void finishIfConfirmed(boolean confirmation) {
        if (confirmation) {
            finish();
        }

    }


    public void resetState() {
        // Clears search and new-intent state, refreshes the presenter's view and rebuilds the
        // menu.
        mSearchActive = false;
        isNewIntent = false;
        chatPresenter.updateView();
        invalidateOptionsMenu();
    }


    @Override
    public void setListPosition(int position) {
    }

    public void scrollToMessageByText(int position, String messageBody) {
        mMessagesList.scrollToMessageAndGetIndex(messageBody);
    }


    public void applyBubbleStyle(int bubbleStyle) {
        // Styles 0 to 3 pick a spacing and text size; any other value keeps the medium defaults
        // set first. The result goes to the main list, the composer and the lists of the first two
        // ChatFragment pages.
        this.bubbleStyle = bubbleStyle;
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_xxs);
        int textSize = getResources().getDimensionPixelSize(R.dimen.message_txt_size_medium);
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

        mMessagesList.setMessageSpacing(spacing);
        mMessagesList.setDateHeaderTextSize(textSize);
        mMessagesList.setMessageFontSize(textSize);

        mInput.w0(spacing);

        if (fragmentAdapter != null) {
            for (int i = 0; i < 2; i++) {
                Fragment f = fragmentAdapter.getItem(i);
                if (f != null && f instanceof ChatFragment) {
                    MessagesList list = ((ChatFragment) f).getChatView();
                    if (list != null) {
                        list.setMessageSpacing(spacing);
                        list.setDateHeaderTextSize(textSize);
                        list.setMessageFontSize(textSize);
                    }
                }
            }
        }
    }

    public void showDeleteDialog() {
        // One selected message uses the singular text, any other count the plural. Confirming
        // deletes the selection and removes the current item from any open media viewer.
        int count = getMessagesAdapter().getSelectedMessages().size();
        String message = count == 1
                ? getString(R.string.dialog_group_item_body, Integer.valueOf(count))
                : getString(R.string.dailog_group_items_body, Integer.valueOf(count));


        AlertDialog.Builder builder = new StyledDialog.Builder(this, R.style.StyledDialogAppcompat)
                .setPendingLevel(getThemeColor())
                .setTitle(R.string.dailog_group_items)
                .setMessage(message)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        chatPresenter.deleteMessages(ChatFloatingActivity.messagesAdapterOf(ChatFloatingActivity.this).getSelectedMessages(), false);

                        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                            if (fragment != null && fragment instanceof MediaViewerFragment) {
                                ((MediaViewerFragment) fragment).removeCurrentItem();
                            }
                        }
                    }
                }).setNegativeButton(R.string.cancel, null);

        // Any open dialog is replaced, and failures to show are ignored.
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



    public void onKeyboardVisibilityChanged(boolean visible) {
        // A keyboard hide outside emoji transitions either opens the full messenger (after a swipe
        // down set closeOnResume) or, 100ms later, tries to drop the chat to the overlay.
        if (!this.emojiOpening && !this.emojiClosing && !visible) {
            if (this.closeOnResume) {
                this.openMessenger();
            } else {
                this.mChatLayout.postDelayed(() -> ChatFloatingActivity.this.tryDismissToOverlay(), 100L);
            }
        }

        // While a GIF or sticker panel is being switched, a shown keyboard keeps the card above a
        // fixed view with a 10dp or 20dp margin; a hidden one restores the 110dp margin. Rule id 2
        // is RelativeLayout.ABOVE.
        if (this.emojiClosing) {
            OnPanelSelectListener.PanelType mediaType = this.currentMediaType;
            if (mediaType == OnPanelSelectListener.PanelType.GIF || mediaType == OnPanelSelectListener.PanelType.STICKER) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.mChatLayout.getLayoutParams();
                if (visible) {
                    params.bottomMargin = (int) StringUtils.dpToPx(ChatFloatingActivity.this, this.isLandscape() ? 10.0F : 20.0F);
                    params.addRule(2, 2131363102);
                } else {
                    params.bottomMargin = (int) StringUtils.dpToPx(ChatFloatingActivity.this, 110.0F);
                    params.removeRule(2);
                }

                this.mChatLayout.requestLayout();
            }
        }

    }

    public void onSwipeStarted() {
        // The swipe-down and swipe-up handlers below feed the content view's gesture listener.
        this.hideKeyboardAndLayout();
    }

    @Override
    protected void onComposerOpened() {
    }

    @Override
    public void notifyDataSetChanged() {
        try {
            this.getMessagesAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logInfo("ChatFloatingActivity", "MessageDisplay: Chat Refreshed");
            e.printStackTrace();
        }

    }

    @Override
    public void setRefreshing3(boolean refreshing) {
    }

    public void onTypingText(String text) {
    }

    public void openAttachmentMenu() {
        requestStoragePermissionFor(0);
    }

    @Override
    public void restoreScrollState() {
        this.mMessagesList.getLayoutManager().onRestoreInstanceState(listLayoutState);
    }

    @Override
    public int getTypingIndicatorResId() {
        return getMessagesAdapter().countMessagesById("typing_indicator.gif");
    }
    @Override
    public void setItemChecked(int index, boolean value) {

    }

    @Override
    public MessagesList getMessagesList() {
        return this.mMessagesList;
    }

    public boolean isMainScreen() {
        return false;
    }

    public void onChatReloaded() {
        // After a reload, stackFromEnd is recomputed. On the next frame the list scrolls to the
        // bottom unless the overlay close is running, and hasShownReplies is cleared so quick
        // replies may jump the list again.
        updateStackFromEnd(false);
        this.mMessagesList.post(new Runnable() {
            @Override
            public void run() {
                if (ChatFloatingActivity.this.chatPresenter == null) {
                    return;
                }

                if (!ChatFloatingActivity.this.voicePending) {
                    ChatFloatingActivity.this.scrollListToBottom(ChatFloatingActivity.this.mMessagesList);
                }


                ChatFloatingActivity.setKeepVisible(ChatFloatingActivity.this, false);
            }
        });
    }
    @Override
    public void onAttachedToWindow() {
        // In landscape the card sits 10dp above a fixed view (rule 2 is RelativeLayout.ABOVE);
        // otherwise the rule is removed.
        super.onAttachedToWindow();
        if (this.mChatLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.mChatLayout.getLayoutParams();
            if (this.isLandscape()) {
                params.bottomMargin = (int) StringUtils.dpToPx(ChatFloatingActivity.this, 10.0F);
                params.addRule(2, 2131363102);
            } else {
                params.removeRule(2);
            }

            this.mChatLayout.requestLayout();
        }

        this.noOp();
    }

    public void onSwipeEnded() {
        this.startOpenTransition();
    }

    @Override
    public void onBackPressed() {
        if (this.emojiClosing) {
            this.chatPresenter.showLoading();
        } else if (this.emojiOpening) {
            this.hideEmojiPanel();
            this.startOpenTransition();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            mChatLayout.removeCallbacks(deferredLayout);
        } catch (Exception e) {
            StringUtils.logError("ChatFloatingActivity", e);
        }
        isConfigChanging = true;
        Logger.logInfo("DEBUG", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        if (chatPresenter != null) {
            chatPresenter.setLoadingState(false);
        }

        if (this.attachPopup != null && this.attachPopup.isShowing()) {
            this.attachPopup.dismiss();
        }

        this.mInput.i0();
        this.adjustLayoutForOrientation(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThreadModel threadItem = getIntent().getParcelableExtra("thread");
        if (threadItem != null) {
            conversationId = threadItem.getThreadId();
        }

        // The retry list is loaded into its singleton only once per process.
        if (RetryLogManager.getInstance().getRetryItems() == null) {
            RetryLogManager.getInstance().setRetryItems(ColorUtils.loadRetryItems(this));
        }

        Integer deliveryStatus = this.getSubscriptionId2();
        if (deliveryStatus != null) {
            this.chatPresenter.showContactInfo((deliveryStatus));
        }

        this.setFullscreen(true);
        super.onCreate(savedInstanceState);
        ColorUtils.logDebug("ChatFloatingActivity", "onCreate");

        this.setContentView(2131558436);
        ButterKnife.bind(this);
        this.chatViewModel = ActivityInjector.Factory.create(this.getAppComponent(), new ActivityModule(this));
        this.chatViewModel.injectChatFloatingActivity(this);
        this.refreshColors();
        this.applyFabColors();


        try {
            this.setHighlighted(this.getThemeColor(), false);
        } catch (Exception e) {
            ErrorReporter.logException("ChatFloatingActivity", e);
        }

        this.bindQuickButtons();
        this.mContentView.post(() -> {
            ChatFloatingActivity.this.saveContentHeight();
        });
        StringUtils.loadSubscriptionCountries(this);
        this.initEmojiSuggestionPopup();
        this.setupTouchListeners();
        // The compact height comes from the "height" extra, falling back to a dimension resource.
        this.chatHeight = getIntent().getIntExtra("height", (int) getResources().getDimension(2131165985));
        ViewGroup.LayoutParams layoutParams = this.mChatLayout.getLayoutParams();
        layoutParams.height = this.chatHeight;
        int charLimit = AppServices.getInstance().getSmsSegments();
        int inputLimit = AppServices.getInstance().getErrorCode();
        this.mInput.I(this.mContentView, this.mEmojiLyt, this.mSoftKeyboardListener, this.mEmojiPopupListener, this.inputHelper, this.mSearchTabListener, this.mImageLoader, this.emojiListener, this.mGifListener, charLimit, inputLimit);
        this.mContentView.setFocusableInTouchMode(false);
        this.mContentView.setFocusable(false);
        this.pendingMessages2 = new ArrayList();
        this.setBasePresenter(this.chatPresenter);
        this.setSupportActionBar(this.mToolbar);
        Gson gson = this.getAppComponent().gson();
        // Two adapters share the same inputs; groupMessageAdapter is attached to the list, and
        // handleIncomingMessages moves rows into messageAdapter.
        this.groupMessageAdapter = new CustomMessageListAdapter(this, this.imageRequestManager, this.chatPresenter, this, gson);
        this.messageAdapter = new CustomMessageListAdapter(this, this.imageRequestManager, this.chatPresenter, this, gson);
        this.mMessagesList.applyAdapter(this.groupMessageAdapter, true, false);
        this.setupActionModeCallbacks();
        this.mInput.setInputListener(this.inputListener);
        this.mInput.setCancelButtonListener(v -> {
            ChatFloatingActivity.this.onActionButtonClick(v);
        });
        this.setFocusListener();
        this.initAttachmentsAndImageLoader();
        this.mContentView.post(() -> {
            ChatFloatingActivity.this.startOpenTransition();
        });
        LinearLayoutManager fastAnswersLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);


        this.mSearchRecyclerView.setLayoutManager(fastAnswersLayoutManager);
        this.mEmojiBackButton.setOnClickListener((v) -> {
            ChatFloatingActivity.this.onRestoreClick(v);
        });
        this.mEmojiSearchEditText.setOnFocusChangeListener((view, hasFocus) -> {
            ChatFloatingActivity.this.onSearchTabVisibilityChanged(view, hasFocus);
        });
        this.mEmojiSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            // Runs the GIF search only if the query is still the current text
            private void applySearch(final String query) {
                if (query != null && query.equals(ChatFloatingActivity.this.mEmojiSearchEditText.getText().toString())
                        && ChatFloatingActivity.getComposerPresenter(ChatFloatingActivity.this) != null) {
                    ChatFloatingActivity.getComposerPresenter(ChatFloatingActivity.this).scrollTo(0, 0);
                    ChatFloatingActivity.getComposerPresenter(ChatFloatingActivity.this).setQuery(query);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (ChatFloatingActivity.this.chatPresenter != null) {
                    ChatFloatingActivity.this.chatPresenter.clearGroupFlag();
                }

                final String query = ChatFloatingActivity.this.mEmojiSearchEditText.getText().toString();
                if (ChatFloatingActivity.getEmojiStyle(ChatFloatingActivity.this) == OnPanelSelectListener.PanelType.GIF) {
                    (new Handler(Looper.getMainLooper())).postDelayed(() -> {
                        applySearch(query);
                    }, 500L);
                } else if (ChatFloatingActivity.getEmojiStyle(ChatFloatingActivity.this) == OnPanelSelectListener.PanelType.EMOJI) {
                    if (ChatFloatingActivity.getAttachmentHandler(ChatFloatingActivity.this) != null) {
                        if (query != null && !query.isEmpty()) {
                            ChatFloatingActivity.getAttachmentHandler(ChatFloatingActivity.this).search(query);
                        } else {
                            ChatFloatingActivity.getAttachmentHandler(ChatFloatingActivity.this).onItemsLoaded(ChatFloatingActivity.this.mInput.getDefaultEmojis());
                        }

                        ChatFloatingActivity.this.mSearchRecyclerView.smoothScrollToPosition(0);
                    }
                } else if (ChatFloatingActivity.getEmojiStyle(ChatFloatingActivity.this) == OnPanelSelectListener.PanelType.STICKER) {
                    if (ChatFloatingActivity.getMenuPresenter(ChatFloatingActivity.this) != null) {
                        ChatFloatingActivity.getMenuPresenter(ChatFloatingActivity.this).setQuery(query);
                    }

                    ChatFloatingActivity.this.mSearchRecyclerView.smoothScrollToPosition(0);
                }

            }
        });

        // The same newest-message rule as dismissToOverlay decides between the reply row and the
        // expand button; an empty thread counts as not expandable.
        if (threadItem != null) {
            if (threadItem.getMessages() != null && threadItem.getMessages().size() > 0) {
                MessageModel lastMsg = (MessageModel) threadItem.getMessages().get(0);
                if (lastMsg != null && lastMsg.getMessageType() != 1) {
                    this.hasExpandableMessage = true;
                    this.mReplyLyt.setVisibility(View.INVISIBLE);
                    this.mExpandButton.setVisibility(View.VISIBLE);
                } else {
                    this.hasExpandableMessage = false;
                    this.mReplyLyt.setVisibility(View.VISIBLE);
                    this.mExpandButton.setVisibility(View.INVISIBLE);
                }
            } else {
                this.hasExpandableMessage = false;
            }

            String[] fastAnswers = getIntent().getStringArrayExtra("fast_replies");
            this.mFastAnswersView.setVisibility(View.GONE);
            // The chips appear only when all three replies from the intent are non-empty.
            if (fastAnswers != null && fastAnswers.length == 3 && !TextUtils.isEmpty(fastAnswers[0]) && !TextUtils.isEmpty(fastAnswers[1]) && !TextUtils.isEmpty(fastAnswers[2])) {
                this.fastReplies[0] = fastAnswers[0];
                this.fastReplies[1] = fastAnswers[1];
                this.fastReplies[2] = fastAnswers[2];
                this.mFastAnswersView.setVisibility(View.VISIBLE);
                this.mFastAnswer1.setText(fastAnswers[0]);
                this.mFastAnswer2.setText(fastAnswers[1]);
                this.mFastAnswer3.setText(fastAnswers[2]);
            }

            // The presenter is initialised before the thread loads, and the scroll listener is
            // added after it, so the header logic only sees this thread's rows.
            this.chatPresenter.initialize(this, this.groupMessageAdapter, null);
            MessagesDataSource.sCurrentThreadId = this.conversationId = threadItem.getThreadId();
            this.chatPresenter.loadThreadIfNeeded(threadItem, null, false, true);
            this.getIntent().removeExtra("keyboard");
            this.mMessagesList.addOnScrollListener(this.scrollListener);
            this.groupMessageAdapter.setMessageSelectionListener(new MessagesListAdapter.MessageSelectionListener() {
                @Override
                public void onMessageSelected(Message2 message) {
                    handleSelected((MessageModel) message);
                }

                public void handleSelected(MessageModel message) {
                    ChatFloatingActivity.this.chatPresenter.shareTileNotify(message);
                }
            });
            this.messageAdapter.setMessageSelectionListener(new MessagesListAdapter.MessageSelectionListener() {
                @Override
                public void onMessageSelected(Message2 message) {
                  handleSelected((MessageModel) message);
                }

                public void handleSelected(MessageModel message) {
                    ChatFloatingActivity.this.chatPresenter.shareTileNotify(message);
                }
            });
            View.OnClickListener headerClickListener = (view) -> {
                ChatFloatingActivity.this.onHeaderClick(view);
            };
            this.groupMessageAdapter.setHeaderClickListener(headerClickListener);
            this.messageAdapter.setHeaderClickListener(headerClickListener);

            this.groupMessageAdapter.setMessageClickListener(new MessagesListAdapter.MessageClickListener() {
                @Override
                public void onMessageClick(Message2 message) {
                    handleClick((MessageModel) message);
                }

                public void handleClick(MessageModel message) {
                    ChatFloatingActivity.this.chatPresenter.openContactByPhone(message.getSenderNumber());
                }
            });
            this.groupMessageAdapter.setQuoteClickListener((message) -> {
                ChatFloatingActivity.this.showConfirmDialog(message);
            });

            View.OnClickListener contextActionListener = (v) -> ChatFloatingActivity.this.onSelectionActionClicked(v);
            int mainColor = this.getThemeColor();


            // From Android 8.0 the bar shifts the theme colour when it is too close to a fixed
            // background colour, as judged by ColorUtils; earlier versions use the theme colour as
            // is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int bgColor = this.getResources().getColor(2131099773, this.getTheme());
                if (ColorUtils.isSimilarColor(bgColor, mainColor, 100.0)) {
                    int accentColor = ColorUtils.shiftColor(mainColor, mainColor, 10.0);
                    this.mBottomBar.setBackgroundColor(accentColor);
                } else {
                    this.mBottomBar.setBackgroundColor(mainColor);
                }
            } else {
                this.mBottomBar.setBackgroundColor(mainColor);
            }

            this.mActionClose.setOnClickListener(contextActionListener);
            this.mActionDelete.setOnClickListener(contextActionListener);
            this.mActionCopy.setOnClickListener(contextActionListener);
            this.mActionShare.setOnClickListener(contextActionListener);
            this.mActionForward.setOnClickListener(contextActionListener);
            this.groupMessageAdapter.setSelectionListener((index, selected) -> {
                ChatFloatingActivity.this.updateSelectionActions(index, selected);
            });
            this.messageAdapter.setSelectionListener((index, selected) -> {
                ChatFloatingActivity.this.updateSingleSelectionActions(index, selected);
            });
            // A drag that starts on the list opens the tile overlay through onShareDragStarted.
            this.mMessagesList.setOnDragListener((view, dragEvent) -> ChatFloatingActivity.this.onShareDragStarted(view, dragEvent));
            ViewCompat.setBackground(this.mTileSendButton, getTintedIcon(2131099775));
            ViewCompat.setBackground(this.mTileShareButton, getTintedIcon(2131099775));
            ViewCompat.setBackground(this.mTileDeleteButton, getTintedIcon(2131100612));
            // The send tile's layout takes the confirm-then-delete handler, the share layout
            // shares at once and the delete layout turns drags down.
            this.mTileSendLayout.setOnDragListener((view, dragEvent) -> ChatFloatingActivity.this.onDragDeleteEvent(view, dragEvent));
            this.mTileShareLayout.setOnDragListener((view, dragEvent) -> ChatFloatingActivity.this.onDragShareEvent(view, dragEvent));
            this.mTileDeleteLayout.setOnDragListener((view, dragEvent) -> ignoreDragEvent(view, dragEvent));
            this.mTileShareOverlay.setOnTouchListener((view, motionEvent) -> ChatFloatingActivity.this.onTileTouch(view, motionEvent));
            // Follows the drag direction over the overlay and highlights the share or send tile
            this.mTileShareOverlay.setOnDragListener(new View.OnDragListener() {
                private ActionType state = ActionType.NONE;
                float prevX;
                float prevY;
                float downY;
                float downX;
                float deltaY;
                float deltaX;

                @Override
                public boolean onDrag(final View view, final DragEvent event) {
                    boolean dropped = false;
                    Point point;
                    // A point stored as the share layout's tag takes priority over the event's own
                    // position.
                    if (ChatFloatingActivity.this.mTileShareLayout.getTag() != null) {
                        point = (Point) ChatFloatingActivity.this.mTileShareLayout.getTag();
                    } else {
                        point = getDropPoint(view, event);
                    }

                    // Moves shorter than 10px on both axes are skipped. A near-vertical move picks
                    // share when the previous x is left of the share tile's right edge, and send
                    // otherwise; with the share tile at x 0 and 300px wide, x 200 picks share. A
                    // rightward move picks send and a leftward one picks share.
                    if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
                        this.deltaX = (float) point.x - this.prevX;
                        this.deltaY = (float) point.y - this.prevY;
                        // Small moves are skipped without updating the last position
                        if (Math.abs(this.deltaY) < 10.0F && Math.abs(this.deltaX) < 10.0F) {
                            return true;
                        }
                        if (Math.abs(this.deltaX) < 10.0F) {
                            int[] location = new int[2];
                            ChatFloatingActivity.this.mTileShareLayout.getLocationOnScreen(location);
                            if (this.prevX < (float) (location[0] + ChatFloatingActivity.this.mTileShareLayout.getWidth())) {
                                this.state = ActionType.SHARE;
                                ChatFloatingActivity.animateTileButton(ChatFloatingActivity.this, ChatFloatingActivity.this.mTileShareButton, this.prevX, this.prevY, this.downX, this.downY);
                            } else {
                                this.state = ActionType.SEND;
                                ChatFloatingActivity.animateTileButton(ChatFloatingActivity.this, ChatFloatingActivity.this.mTileSendButton, this.prevX, this.prevY, this.downX, this.downY);
                            }
                        } else if (this.deltaX > 0.0F) {
                            this.state = ActionType.SEND;
                            ChatFloatingActivity.animateTileButton(ChatFloatingActivity.this, ChatFloatingActivity.this.mTileSendButton, this.prevX, this.prevY, this.downX, this.downY);
                        } else if (this.deltaX < 0.0F) {
                            this.state = ActionType.SHARE;
                            ChatFloatingActivity.animateTileButton(ChatFloatingActivity.this, ChatFloatingActivity.this.mTileShareButton, this.prevX, this.prevY, this.downX, this.downY);
                        }
                    }

                    if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
                        this.downX = (float) point.x;
                        this.downY = (float) point.y;
                    }

                    this.prevX = (float) point.x;
                    this.prevY = (float) point.y;
                    // Every action except a drop returns true; the drop itself is reported as not
                    // handled.
                    if (event.getAction() != DragEvent.ACTION_DROP) {
                        dropped = true;
                    }

                    return dropped;
                }
            });

            this.completeViewSetup();

            this.mInput.m0(true);
            // A tap on the backdrop drops the chat to the overlay. A swipe down hides the keyboard
            // and layout, and a swipe up reopens the chat.
            this.mContentView.setOnClickListener((v) -> ChatFloatingActivity.this.tryDismissToOverlay());
            this.mContentView.setOnTouchListener(new TouchGestureListener(this, false) {
                @Override
                public void onSwipeDown() {
                    super.onSwipeDown();
                    ChatFloatingActivity.this.onSwipeStarted();
                }

                @Override
                public void onSwipeUp() {
                    super.onSwipeUp();
                    ChatFloatingActivity.this.onSwipeEnded();
                }
            });
            // A dark theme gets a dim backdrop with a white spinner; a light one gets a pale
            // backdrop with a dark spinner.
            if (this.mSpinningLoader != null) {
                if (ColorUtils.isDarkColor(this.getThemeColor())) {
                    this.mSpinningLoader.setBackgroundColor(Color.parseColor("#80000000"));
                    ((ProgressBar) this.mSpinningLoader.getChildAt(0)).setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                } else {
                    this.mSpinningLoader.setBackgroundColor(Color.parseColor("#80ffffff"));
                    ((ProgressBar) this.mSpinningLoader.getChildAt(0)).setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#303030")));
                }
            }
        }
    }

    @Override
    public ActivityInjector createPresenter() {
        return this.chatViewModel;
    }

    // ---- chat.view.ChatView, as the presenters call it ----------------------------------------
    // ChatPresenterBase, BaseChatPresenter and their observers drive the screen through these.
    // Most hand on to the members of this screen that do the work under their own names.

    @Override
    public void showProgress() {
        showLoader();
    }

    @Override
    public void hideProgress() {
        hideLoader();
    }

    @Override
    public void showLoadingIndicator() {
        showLoader();
    }

    @Override
    public void hideLoadingIndicator() {
        hideLoader();
    }

    @Override
    public void showLoadingMore() {
        showLoader();
    }

    /**
     * True shows the loading overlay and false hides it; setRefreshing2 routes through here.
     */
    @Override
    public void setLoading(boolean z) {
        if (z) {
            showLoader();
        } else {
            hideLoader();
        }
    }

    @Override
    public void setRefreshing2(boolean z) {
        setLoading(z);
    }

    @Override
    public void addMessage(MessageModel messageModel) {
        // A single message goes through the same routing as a batch.
        if (messageModel != null) {
            ArrayList<MessageModel> one = new ArrayList<>();
            one.add(messageModel);
            handleIncomingMessages(one);
        }
    }

    /** Loaded or arrived messages of the open thread. */
    @Override
    public void setContacts(ArrayList messages) {
        if (messages != null) {
            handleIncomingMessages(messages);
        }
    }

    /** The thread's messages, in one go (an empty list empties the list). */
    @Override
    public void setMessages(ArrayList messages) {
        getMessagesAdapter().clear();
        if (messages != null && !messages.isEmpty()) {
            getMessagesAdapter().addMessages(messages, false, false);
        }
        getMessagesAdapter().notifyDataSetChanged();
    }

    @Override
    public void showContactDetails(ContactModel contactModel) {
        if (contactModel != null) {
            navigator.openContact(this, contactModel.getPhoneNumber(), false);
        }
    }

    @Override
    public void openContact(ContactModel contactModel) {
        showContactDetails(contactModel);
    }

    @Override
    public void showError(String str) {
        if (str != null && !isFinishing()) {
            Utils.showShortMessage(this, str);
        }
    }

    @Override
    public void showErrorDetail(Throwable th, boolean z) {
        showSendError(th, z);
    }

    /** A message given as a string resource (a send error). */
    @Override
    public void setUnreadCount(int i) {
        showToastMessage(i);
    }

    @Override
    public void setUnreadCount2(int unreadCount) {
        onCountUpdated(unreadCount);
    }

    @Override
    public void scrollToBottom() {
        scrollListToBottom(mMessagesList);
    }

    @Override
    public void clearInput() {
        resetComposer();
    }

    /** After a send: the composer is ready for the next message. */
    @Override
    public void resetView() {
        resetComposer();
        scrollListToBottom(mMessagesList);
    }

    /** A message changed (its status): its row is drawn again. */
    @Override
    public void updateMessage(MessageModel messageModel) {
        // A message still in the adapter only redraws its own row; otherwise the whole list is
        // redrawn.
        if (messageModel == null) {
            return;
        }
        int position = getMessagesAdapter().getPositionById(messageModel.getId());
        if (position >= 0) {
            getMessagesAdapter().notifyItemChanged(position);
        } else {
            getMessagesAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void removeMessage(MessageModel messageModel) {
        if (messageModel != null) {
            getMessagesAdapter().deleteMessage(messageModel.getId());
        }
    }

    @Override
    public void removeAt(int i) {
        // Indexes outside the adapter are ignored, and the adapter's data is not changed here.
        if (i >= 0 && i < getMessagesAdapter().getItemCount()) {
            getMessagesAdapter().notifyItemRemoved(i);
        }
    }

    @Override
    public int indexOfMessage(String str) {
        // A null id returns -1 without asking the adapter.
        return str == null ? -1 : getMessagesAdapter().getPositionById(str);
    }

    @Override
    public void clearSelection() {
        getMessagesAdapter().clearSelection();
    }

    /** The attachment picker. */
    @Override
    public void showAttachments() {
        openAttachmentMenu();
    }

    /** Attachments that were too large come back to be offered again. */
    @Override
    public void setAttachments(MessageContent[] messageContentArr) {
        if (messageContentArr != null && messageContentArr.length > 0) {
            showAttachments(messageContentArr);
        }
    }

    @Override
    public void hideAttachments() {
        hideEmojiPanel();
    }

    @Override
    public void dismissPanel() {
        hideEmojiPanel();
    }

    @Override
    public int getSelectedPosition() {
        // getScreenMode returns 0.
        return getScreenMode();
    }

    @Override
    public void setTitle2(String str) {
        setToolbarTitleText(str);
    }

    @Override
    public void showTitle(String str, boolean z) {
        setToolbarTitleText(str);
    }

    @Override
    public void setSubtitle(String str) {
        if (mToolbar != null) {
            // A null or empty string clears the subtitle.
            mToolbar.setSubtitle(str == null || str.isEmpty() ? null : str);
        }
    }

    @Override
    public void setLastSeen(long j) {
        // Times of 0 or less leave the subtitle unchanged; a positive time in milliseconds becomes
        // a relative span such as "5 minutes ago".
        if (j > 0) {
            setSubtitle(android.text.format.DateUtils.getRelativeTimeSpanString(j).toString());
        }
    }

    @Override
    public String getStatusText() {
        return mToolbar != null && mToolbar.getSubtitle() != null ? mToolbar.getSubtitle().toString() : null;
    }

    @Override
    public void setTyping(boolean z) {
        if (z) {
            showTyping();
        } else {
            hideTyping();
        }
    }

    @Override
    public void showTyping() {
        showTyping2();
    }

    @Override
    public void hideTyping() {
        hideTyping2();
    }

    /** The typing line under the title. */
    @Override
    public void showTyping2() {
        showTitleSubtitle();
    }

    @Override
    public void hideTyping2() {
        cancelTyping();
    }

    @Override
    public void dismissDialog2() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void hideDialog() {
        dismissDialog2();
    }

    @Override
    public void showDate(Date date) {
        showScheduledDate(date);
    }

    @Override
    public void showNoNetwork() {
        showToastMessage(R.string.network_unavailable);
    }

    /** A tile provider of the thread's data: it is loaded. */
    @Override
    public void showMedia(JsonObject json, String str) {
        if (json != null && json.has("provider")) {
            loadTilePreview(json, str);
        }
    }

    @Override
    public void showContact(ContactModel contactModel) {
        showContactDetails(contactModel);
    }

    @Override
    public void addContact(ContactModel contactModel) {
        onContactAdded(contactModel);
    }

    @Override
    public void updateContact(ContactModel contactModel) {
        invalidateOptionsMenu();
    }

    @Override
    public void showSnack(String str) {
        if (str != null) {
            Utils.showSnackMessage(this, str, 0);
        }
    }

    @Override
    public void showBanner(String str) {
        showSnack(str);
    }

    @Override
    public void showNotice(String str) {
        showSnack(str);
    }

    /** A sender the user may want to block or report. */
    @Override
    public void showWarning(String str) {
        showSnack(str);
    }

    /** Forwarding messages: the contact screen picks who gets them. */
    @Override
    public void showShareDialog(String text, String str2, String str3) {
        navigator.openForward(this);
    }

    @Override
    public void showEmptyList() {
        clearMessages();
    }

    @Override
    public void showEmptyView() {
        clearMessages();
    }

    @Override
    public void hideEmptyView() {
        displayMessages();
    }

    @Override
    public void restoreScroll() {
        restoreScrollState();
    }

    /** The tile actions (open, call, share) go through this callback. */
    @Override
    public void setListener(MediaActionHandler.ActionCallback actionCallback) {
        requestStoragePermission(actionCallback);
    }

    @Override
    public void showHint(String str) {
        if (str != null) {
            mInput.getInputEditText().setHint(str);
        }
    }

    @Override
    public void setHint(String str) {
        showHint(str);
    }

    @Override
    public void setScrollRange(int i, int i2) {
        // Scrolls by the difference, so (100, 250) moves the list 150px.
        mMessagesList.scrollBy(0, i2 - i);
    }

    @Override
    public void setScrollEnabled(boolean z) {
        mMessagesList.setNestedScrollingEnabled(z);
    }

    @Override
    public int getScrollPosition() {
        // Only a LinearLayoutManager can report its first visible position; other managers give 0.
        if (mMessagesList.getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) mMessagesList.getLayoutManager()).findFirstVisibleItemPosition();
        }
        return 0;
    }

    @Override
    public void setSelection2(int position) {
        setListPosition(position);
    }

    /** A delayed send: the fast answers come back once the delay (ms) has passed. */
    @Override
    public void setMessageLimit(int i) {
        // A negative delay becomes 0.
        scheduleFastAnswerRequest(Math.max(0, i));
    }

    @Override
    public void setDuration(long j) {
        scheduleFastAnswerRequest(j);
    }

    @Override
    public void setEmojiEnabled(boolean z) {
        mInput.setSmileySelected(false);
    }

    @Override
    public void setEmojiPanelVisible(boolean z) {
        if (z) {
            mInput.v0();
        } else {
            mInput.r0();
        }
    }

    /** The current location's text goes into the composer. */
    @Override
    public void showLocation(String str) {
        if (str != null) {
            setInputText(str);
        }
    }

    @Override
    public void showLink(String str) {
        if (str != null) {
            openLink(str);
        }
    }

    @Override
    public void showPhoto(String str) {
        if (str != null) {
            openFile(str);
        }
    }

    @Override
    public boolean isContactSaved(ContactModel contactModel) {
        // A contact counts as saved when it has a lookup key.
        return contactModel != null && contactModel.getLookupKey() != null;
    }

    @Override
    public MessagesList getMessageList(int i) {
        return getMessagesList(i);
    }

    @Override
    public MessagesList getMessagesView() {
        return mMessagesList;
    }

    @Override
    public void clearSuggestions() {
        hideFastAnswers();
    }

    /** The fast answers (quick replies) are not wanted for now. */
    @Override
    public void clearAnimation() {
        hideFastAnswers();
    }

    @Override
    public void hideTitle() {
        hideFastAnswers();
    }

    @Override
    public void showTopContact(TopContact topContact) {
        onTopContactClicked(topContact);
    }

    @Override
    public void refreshList() {
        getMessagesAdapter().refreshAll();
    }

    @Override
    public void appendDivider(String str, Date date) {
        showScheduledDate(date);
    }

    @Override
    public void showConfirm(String title, String body) {
        // A null body shows the title alone; otherwise "title: body".
        showSnack(body != null ? title + ": " + body : title);
    }

    @Override
    public void loadMore() {
        if (chatPresenter != null) {
            chatPresenter.requestRefresh();
        }
    }

    @Override
    public void setAvatar(int i, String str) {
        setSenderName(i, str);
    }

    @Override
    public void setNameAt(int i, String str) {
        setSenderName(i, str);
    }

    /** Whether the thread can be written to (not blocked, not read-only). */
    @Override
    public void setEnabled2(boolean z) {
        updateComposerState(z);
    }

    @Override
    public void showSend() {
        updateComposerState(true);
    }

    @Override
    public void setControlsEnabled(boolean value) {
        updateComposerState(value);
    }

    @Override
    public void onBackPressed2() {
        onBackPressed();
    }

    @Override
    public void showDefaultLayout() {
        hideNotifier(false);
    }

    @Override
    public void showPreview(VoidCallback voidCallback) {
        runAfterLayout(voidCallback);
    }

    @Override
    public void setVisible2(boolean z) {
        mContentView.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
    }

    /** The kind of conversation changed (SMS, MMS, group). */
    @Override
    public void setFooter(ConversationType conversationType) {
        onConversationType(conversationType);
    }

    /** Contacts matching what is typed: the floating chat has one recipient, so none is added. */
    @Override
    public void setRecipients(ArrayList arrayList) {
        if (arrayList != null && !arrayList.isEmpty()) {
            onContactAdded((ContactModel) arrayList.get(0));
        }
    }

    /** A message arrived for another thread: its sender and text show in a snack. */
    @Override
    public void showSummary(String nameHtml, String body, String mimeType, String firstLetter, String contactUri, int colorRes) {
        // The snack shows the sender name from HTML, then the body, falling back to the MIME type
        // and then to an empty string.
        String what = body != null && !body.isEmpty() ? body : (mimeType != null ? mimeType : "");
        showSnack(android.text.Html.fromHtml(nameHtml == null ? "" : nameHtml) + ": " + what);
    }

    @Override
    public void scrollToMessage(int messageId) {
        mMessagesList.scrollToMessageIndex(messageId);
    }

    @Override
    public void scrollToMessage(int offset, String messageId) {
        mMessagesList.scrollToMessageAndGetIndex(messageId);
        mMessagesList.smoothScrollToPosition(offset);
    }

    @Override
    public void setHighlighted(int position, boolean highlighted) {
        // Only true highlights the item; false leaves it as it is.
        if (highlighted) {
            mMessagesList.highlightItem(position);
        }
    }

    // ---- app.ads.ItemView / FlaggedView ------------------------------------------------------

    /** The SIMs to send from: the chooser offers them. */
    @Override
    public void showItems(boolean withMultiMode, SimInfo[] simInfos) {
        // With more than one SIM, showKeyboardHint builds the chooser; with one or none, nothing
        // happens.
        if (simInfos != null && simInfos.length > 1) {
            showKeyboardHint();
        }
    }

    @Override
    public void updateItem(int index, boolean value) {
        // Indexes outside the adapter are ignored.
        if (index >= 0 && index < getMessagesAdapter().getItemCount()) {
            getMessagesAdapter().notifyItemChanged(index);
        }
    }

    // ---- BaseComposerActivity ------------------------------------------------------------------

    @Override
    protected boolean isEditTextFocusable() {
        // Keeps the composer from taking focus while it is hidden for the open transition.
        return inputVisible;
    }

    // ---- members the screen calls that no piece holds ----------------------------------------

    private boolean isDraftThread;
    /**
     * Set by showTitleSubtitle.
     */
    private boolean mSubtitleShown;

    /**
     * The open animation has ended without the notification row being hidden on the way (it grew
     * less than the row's margin): the row goes now.
     */
    static void handleAnimationEnd(ChatFloatingActivity activity) {
        // Called when the open animation ends.
        activity.hideNotificationComponent();
    }

    /** The overlay's notification row gives way to the composer. */
    private void hideNotificationComponent() {
        // Called from onOpenAnimationUpdate once growth passes the row's margin, and from
        // handleAnimationEnd.
        if (mNotificationComponent != null) {
            mNotificationComponent.setAlpha(0.0F);
            mNotificationComponent.setVisibility(View.GONE);
        }
        showInputWithAnimation();
    }

    /** The list shows the thread's messages, as the presenter handed them on. */
    private void bindThread(ThreadModel thread, boolean refresh) {
        // A null thread is ignored. setMessages already clears and redraws; refresh adds one more
        // full redraw.
        if (thread == null) {
            return;
        }
        getMessagesAdapter().clear();
        setMessages(thread.getMessages());
        if (refresh) {
            getMessagesAdapter().notifyDataSetChanged();
        }
    }

    private void onMessageDeleteConfirmed(VideoMedia message, DialogInterface dialog, int which) {
        // Positive button of showConfirmDialog: deletes that one video message.
        chatPresenter.deleteMessages(java.util.Collections.singletonList(message));
    }

    private void openMedia(VideoMedia media) {
        // Marks a sub-screen as open so the chat does not drop to the overlay while the media is
        // shown.
        hasSubFragment = true;
        Navigator.openFile(this, media.getMediaUrl());
    }

    /** A new orientation: the window is laid out again. */
    private void updateWindowLayout() {
        // Lays out the whole window again after the card's rules change.
        getWindow().getDecorView().requestLayout();
    }

    /** The fast answers fill the composer; in the overlay, reply brings the composer back and expand opens the chat. */
    private void completeViewSetup() {
        // The reply button restores the composer, and expand reopens the chat.
        View.OnClickListener fastAnswerListener = this::onFastAnswerClick;
        mFastAnswer1.setOnClickListener(fastAnswerListener);
        mFastAnswer2.setOnClickListener(fastAnswerListener);
        mFastAnswer3.setOnClickListener(fastAnswerListener);
        if (mReplyButton != null) {
            mReplyButton.setOnClickListener(this::onRestoreClick);
        }
        if (mExpandButton != null) {
            mExpandButton.setOnClickListener(v -> startOpenTransition());
        }
    }

    /** A swipe down on the composer: the chat drops to the overlay. */
    public void onComposerSwipedDown() {
        // Goes through the same checks as a backdrop tap.
        tryDismissToOverlay();
    }

    /** A swipe up on the composer: the chat opens in full. */
    public void onComposerSwipedUp() {
        startOpenTransition();
    }

    enum ActionType {
        NONE,
        DELETE,
        SHARE,
        SEND
    }

    /**
     * Log tag used by the lifecycle methods below.
     */
    private static final String TAG = "ChatFloatingActivity";
    /**
     * onConversationType removes this view from its parent when it has one.
     */
    private View mFloatingView;
    private ArrayList cachedItems;
    private Runnable pendingTask;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(chatPresenter == null) return super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_chat_overlay, menu);
        MenuItem dropMenu = menu.findItem(R.id.magicappbar_iconview);
        View actionView = dropMenu.getActionView();
        if(actionView != null) {
            final ChatImageView avatarView = actionView.findViewById(R.id.thread_item_icon_pic);
            avatarView.setMarginValueInDp(2.8f);
            View cardView = avatarView.findViewById(R.id.cardview);
            TextView subtitleTextView = avatarView.findViewById(R.id.multiline_subtitle);
            subtitleTextView.setTextSize(6);

            if (cardView instanceof CardView) {
                ((CardView) cardView).setRadius(StringUtils.dpToPx(this, 14));
            }

            if(!chatPresenter.hasContactSaved()) {
                avatarView.setPlaceholder(R.drawable.ic_person_vector);
                FrameLayout mStrokeLayout = avatarView.findViewById(R.id.stroke_layout);
                if(mStrokeLayout != null) mStrokeLayout.setBackgroundColor(0);
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                           chatPresenter.checkContactFlags(avatarView);
                    }
                });
            } else {
                chatPresenter.updateAvatar(avatarView);
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatPresenter.checkContactFlags(avatarView);
                    }
                });
            }
        } else {
            // Without an action view the item shows a filled or outline person icon, tinted white
            // on a light, non-zero theme colour.
            int res = R.drawable.ic_person_vector_filled;
            if(!chatPresenter.hasContactSaved()) {
                res = R.drawable.ic_person_vector;
            }
            Drawable myIcon = ContextCompat.getDrawable(this, res);
            int startDate = themeColor;
            if(startDate != 0 && !ColorUtils.isDark(startDate)) {
                DrawableCompat.setTint(myIcon, Color.WHITE);
            }
            dropMenu.setIcon(myIcon);
        }
        MenuItem startGroupMenu = menu.findItem(R.id.magicappbar_iconview);
        MenuItem phoneMenu = menu.findItem(R.id.magicappbar_phone);
        MenuItem closeMenu = menu.findItem(R.id.magicappbar_close);

        // On a light theme colour, the phone and close icons are mutated and tinted white, so
        // other users of the same drawables keep their colour.
        int startDate = themeColor;
        if(startDate != 0 && !ColorUtils.isDark(startDate)) {
            Drawable myIcon = phoneMenu.getIcon();
            if (myIcon != null) {
                myIcon.mutate();
                DrawableCompat.setTint(myIcon, Color.WHITE);
            }
            Drawable myIcon1 = closeMenu.getIcon();
            if (myIcon1 != null) {
                myIcon1.mutate();
                DrawableCompat.setTint(myIcon1, Color.WHITE);
            }
        }

        // The phone item is hidden in group threads, and both the avatar and phone items are
        // hidden while an attachment is pending or in media mode.
        startGroupMenu.setVisible(true);
        phoneMenu.setVisible(!chatPresenter.isGroupThread());
        if(attachmentPending || mediaMode) {
            startGroupMenu.setVisible(false);
            phoneMenu.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        mSendDelayProgressBar.setProgress(0);
        mSendDelayProgressBar.invalidate();
        try {
            imageRequestManager.clear(mBackgroundImage);
        } catch (Throwable e) {}
        try {
            mChatLayout.removeCallbacks(deferredLayout);
        } catch (Exception e) {
            StringUtils.logError(TAG, e);
        }
        clearMessagesAdapter();
        try {
            com.bumptech.glide.Glide.get(this).clearMemory();
        } catch (Throwable ignored) {
        }
        if (chatPresenter != null) {
            chatPresenter.destroy();
        }
        chatPresenter = null;
        if(alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if(progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
        }

        if(attachPopup != null) {
            attachPopup.dismiss();
        }

        mInput.M();
        selectedItems.clear();
        mPendingMessages = null;

        dismissPopupWindow();

        BadgeManager.refreshBadges(this);
        super.onDestroy();

        ColorUtils.logDebug(TAG, "onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isNewIntent = true;
        resetState();
        ThreadModel model = intent.getParcelableExtra("thread");
        if(model == null) {
            finish();
        }
        if (chatPresenter != null) {
            mMessagesList.setVisibility(View.VISIBLE);
            chatPresenter.loadThreadIfNeeded(model, null, false, true);
        }
        if(chatPresenter != null && !chatPresenter.isLoaded()) {
            chatPresenter.scrollPending(false);
            chatPresenter.loadMessages();
        }

        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.magicappbar_close:
                if(chatPresenter != null && chatPresenter.thread != null) {
                    chatPresenter.syncThread();
                    BadgeManager.refreshBadges(this);
                }
                finish();
                return true;
            case R.id.magicappbar_phone:
                chatPresenter.dialContact();
                break;
            case R.id.magicappbar_iconview:
                chatPresenter.checkContactFlags(null);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ColorUtils.logDebug(TAG, "onPause");
        BadgeManager.refreshBadges(this);

        if (!isFinishing() && !isChangingConfigurations() && !isAttachmentInProgress()&& !checkSubFragment() && !homePressed) {
            startOpenTransition();
        }
        if (chatPresenter != null) {
            chatPresenter.pauseChat();
        }

        try {
            UpdateManager.UPDATE_INTERVAL_SECONDS = 300;
            chatPresenter.restartSync();
        } catch (Exception ex) {}

        if (homePressed && chatPresenter != null && chatPresenter.thread != null) {
            ThreadModel model = chatPresenter.thread.copy();
            model.getMessages().clear();
            model.getMessages().addAll(chatPresenter.thread.getLatestMessages());

            startChatHead(model, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ColorUtils.logDebug(TAG, "onResume");
        homePressed = false;

        if(mInput != null) {
            mInput.getInputEditText().requestFocus();
        }

        if(location != null) {
            location.checkForUpdate(new LocationModel.LocationChangeListener() {
                @Override
                public void onLocationUpdated(double latitude, double longitude) {

                }

                @Override
                public void removeCallback() {
                    if(location != null) {
                        location.removeUpdates();
                    }
                }

                @Override
                public void onShare(String address, String message) {

                }
            });
        }

        if (chatPresenter != null) {
            chatPresenter.resumeChat();
        }

        if(attachPopup != null) {
            attachPopup.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onUserLeaveHint() {
        boolean handled = !isFinishing() && !isAttachmentInProgress() && !checkSubFragment();
        homePressed = handled;
        super.onUserLeaveHint();
    }

    public void showTutorial(ArrayList list) {
        // Unshown tutorial messages are revealed in order over time. For five messages (last index
        // 4): index 4 at 0ms, index 3 at 1000ms, index 2 at 3000ms, index 1 at 1500×4−200 = 5800ms
        // and index 0 at 6000ms. With three messages, index 1 matches both special cases; the
        // index-1 rule runs first and gives 2800ms.
        final int len = list.size();
        final int lastIndex = len - 1;

        if(mToolbar != null) mToolbar.setSubtitle("Tutorial");

        for (int i = list.size() - 1; i >= 0; i--) {
            final MessageModel message = (MessageModel) list.get(i);

            if (!message.isTutorialShown()) {
                int delay = 1500;

                final int d;

                if (i < (len - 2)) {
                    d = lastIndex - i;
                } else {
                    d = 0;
                }

                if (i == 1) {
                    scheduleMessageUpdate(message, i, delay * lastIndex - 200);
                } else if (i == (len - 2)) {
                    scheduleMessageUpdate(message, i, 1000);
                } else {
                    scheduleMessageUpdate(message, i, d * delay);
                }
            }
        }
    }

    @Override
    public void scrollListToBottom(MessagesList list) {
        if (hasSubFragment) {
            hasSubFragment = false;
            if (!keyboardSuppressed) {
                mInput.getInputEditText().requestFocus();
            }
        } else {
            super.scrollListToBottom(list);
        }
    }

    @Override
    public void openThread(String search, boolean value) {
        hasSubFragment = true;
        navigator.openChat(this, conversationId, -1, 0, true, false, value, null, false, false);
    }

    public void clearPendingMessages() {
        mPendingMessages.clear();
    }

    public void showNotifier(final boolean animate) {
        // Animated, the prompt appears after 1s with a fade, and the list then scrolls to the
        // bottom; nothing happens if the presenter is gone by then. The composer and the no-reply
        // link are hidden at once. "Not now" swaps the prompt for an underlined accent-coloured
        // link that triggers the same turn-on action.
        if (animate) {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (chatPresenter == null) {
                        return;
                    }

                    mNotifierLayout.setVisibility(View.VISIBLE);
                    if (animate) {
                        Animation fadeIn = AnimationUtils.loadAnimation(ChatFloatingActivity.this, R.anim.fade_in);
                        mNotifierLayout.startAnimation(fadeIn);
                        if (chatPresenter == null) {
                            return;
                        }
                        mMessagesList.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollListToBottom(mMessagesList);
                            }
                        });
                    }
                }
            }, 1000);
        } else {
            mNotifierLayout.setVisibility(View.VISIBLE);
        }
        mNoReplyText.setVisibility(View.GONE);
        mInput.setVisibility(View.GONE);
        mTurnOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatPresenter.onTurnOnClicked();
            }
        });
        mNotNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNotifierLayout.setVisibility(View.GONE);
                mNoReplyText.setVisibility(View.VISIBLE);
                String html = "<u>" + getString(R.string.dont_reply) + "</u>";
                mNoReplyText.setText(Html.fromHtml(html));
                mNoReplyText.setTextColor(ContextCompat.getColor(ChatFloatingActivity.this, R.color.colorAccent));
                mNoReplyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatPresenter.onTurnOnClicked();
                    }
                });
            }
        });
    }

    public void setSenderName(int position, String name) {
        if (mMessagesList != null) {
            mMessagesList.setSenderName(position, name);
        }
    }

    public void clearBackground() {
        mBackgroundImage.setBackground(null);
        tintBackground(mMessagesList);
    }

    public void handleIncomingMessages(ArrayList messages) {
        // Three routes. A group thread with mixed messages moves queued non-group messages from
        // the main adapter into messageAdapter before each new message, then adds that message to
        // whichever adapter matches how it was sent. A group thread without mixed messages splits
        // the batch. Any other thread adds everything to the main adapter.
        if (chatPresenter == null) return;
        if (chatPresenter.isGroupThread() && chatPresenter.hasMixedMessages()) {
            for (MessageModel message : (ArrayList<MessageModel>) messages) {
                if (pendingMessages.size() > 0) {
                    // Remove all of the messages
                    messageAdapter.clear();

                    // Move the hidden messages out of the main adapter
                    for (MessageModel hiddenMessage : (ArrayList<MessageModel>) pendingMessages) {
                        groupMessageAdapter.deleteMessage(hiddenMessage.getId());
                    }
                    messageAdapter.addMessages(pendingMessages, false, true);
                    // clear the hidden messages
                    pendingMessages.clear();
                    if (chatPresenter != null) {
                        chatPresenter.onHiddenMessagesRestored();
                    }
                }

                if (message.isSentAsGroup()) {
                    ArrayList group = new ArrayList();
                    group.add(message);
                    groupMessageAdapter.addMessages(group, false, true);
                    chatPresenter.restoreView();

                } else {
                    ArrayList mixed = new ArrayList();
                    mixed.add(message);
                    messageAdapter.addMessages(mixed, false, true);
                    chatPresenter.restoreView();
                }
            }
        } else if (chatPresenter.isGroupThread()) {
            ArrayList actual = new ArrayList();
            ArrayList queued = new ArrayList();
            for (MessageModel message : (ArrayList<MessageModel>) messages) {
                // A non-group message is queued when it is not queued already; once more than
                // three are queued, it is queued even if present. WhatsApp groups then show only
                // the messages sent as a group, other groups only the newly queued ones.
                if (!message.isSentAsGroup()) {
                    if (pendingMessages.size() > 3 || !pendingMessages.contains(message)) {
                        pendingMessages.add(message);
                        queued.add(message);
                    }
                } else {
                    actual.add(message);
                }
            }
            if (chatPresenter.isWhatsAppGroup()) {
                groupMessageAdapter.addMessages(actual, false, true);
            } else {
                groupMessageAdapter.addMessages(queued, false, true);
            }
        } else {
            groupMessageAdapter.addMessages(messages, false, true);
        }
        // Every route ends with stackFromEnd off.
        onChatHidden();
        mMessagesList.setStackFromEnd(false);
    }

    @Override
    public void prependMessage(MessageModel model) {

    }

    @Override
    public void showKeyboardHint() {
        SimInfo[] phoneNumbers = RetryLogManager.getInstance().getSimInfos();
        if(phoneNumbers != null && phoneNumbers.length > 1) {
            setInputState(1);
        } else {
            clearInputMode();
            if(attachPopup != null) attachPopup.dismiss();
        }

        attachPopup = new PopupController(mContentView, new DismissListener() {
            @Override
            public void onResult(SimInfo result) {
                if(result != null) {
                    StringUtils.setDefaultSubscription(getApplicationContext(), result.getSubscriptionId());

                    if(chatPresenter != null) {
                        chatPresenter.setSubscriptionId(result.getSubscriptionId());
                        chatPresenter.onSubscriptionChanged();
                    }
                }
            }

            @Override
            public void onDismiss() {
                mInput.v0();
                mInput.getInputEditText().requestFocus();
            }
        });
        if(groupMessageAdapter != null) {
            groupMessageAdapter.refreshAll();
        }
    }

    public void onLayoutRestored() {
        // Un-collapses the presenter and returns the content view to match-parent height.
        chatPresenter.setCollapsed(false);
        mContentView.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mContentView.requestLayout();
    }

    public void onMessageAction(MessageModel model) {
    }

    @Override
    public void hideFastAnswers() {
        if(chatPresenter == null) return;
        if(getMessagesAdapter() != null) {
            try {
                getMessagesAdapter().removeTypingIndicator();
            } catch (Exception e) {
                Logger.logDebug(TAG, "Could not hide fast answers");
                e.printStackTrace();
            }
        }
    }

    public void runAfterLayout(final VoidCallback callback) {
        // Runs the callback after the list's current layout.
        mMessagesList.post(() -> closeSilently(callback));
    }

    public void onTileModeChanged(boolean enabled) {
        // enabled becomes attachmentPending. The composer hides while it is pending, unless search
        // is active, and the tiles then use one slot without send, or two slots with send when the
        // composer shows. The no-reply link appears only when pending and not in media mode. The
        // menu is rebuilt so onCreateOptionsMenu can hide its items.
        boolean isLocationEnabled = enabled;

        attachmentPending = isLocationEnabled;

        if(!isSearchActive) {
            mInput.setVisibility(isLocationEnabled ? View.GONE : View.VISIBLE);
        }

        if(mInput.getVisibility() == View.GONE) {
            mTileButtonsLayout.setWeightSum(1);
            mTileSendButton.setVisibility(View.GONE);
        } else {
            mTileButtonsLayout.setWeightSum(2);
            mTileSendButton.setVisibility(View.VISIBLE);
        }

        mNoReplyText.setVisibility(!attachmentPending || mediaMode ? View.GONE : View.VISIBLE);
        mNotifierLayout.setVisibility(View.GONE);

        if (attachmentPending) {
            mTileButtonsLayout.setVisibility(View.VISIBLE);
        }

        if(attachmentPending || mediaMode) {
            hideFastAnswers();
        }

        invalidateOptionsMenu();
    }

    public void showLoader() {
        mSpinningLoader.setVisibility(View.VISIBLE);
    }

    public void onProgress(int percent) {

    }

    public void onChatPaused() {
        hasSubFragment = true;
    }

    public void adjustForTiles() {
        // Places the card above the main input with a 10dp margin in landscape or 20dp in
        // portrait, then opens the search tab to the input layout's height.
        int layoutHeight = getResources().getDimensionPixelSize(R.dimen.input_layout_height);
        RelativeLayout.LayoutParams chatLayoutParams = (RelativeLayout.LayoutParams) mChatLayout.getLayoutParams();
        int margin = (int) StringUtils.dpToPx(this, isLandscape() ? 10 : 20);
        chatLayoutParams.bottomMargin = margin;
        chatLayoutParams.addRule(RelativeLayout.ABOVE, R.id.main_input_layout);
        mChatLayout.requestLayout();
        animateHeight(mSearchTab, layoutHeight, false);
    }

    public void onConversationType(ConversationType type) {
        // Nothing happens without a thread. Any floating view is removed first. With more than one
        // contact the title is blank and the thread title moves to the subtitle; otherwise the
        // title and subtitle come from the thread. The adapter is applied again only when it is
        // already the list's adapter.
        if(chatPresenter != null && chatPresenter.thread != null) {
            if(mFloatingView != null && mFloatingView.getParent() != null) {
                ((ViewGroup)mFloatingView.getParent()).removeView(mFloatingView);
            }

            if(chatPresenter.thread.getContacts() != null && chatPresenter.thread.getContacts().size() > 1) {
                setTitle("");
                setSubtitle("");
                mToolbar.setSubtitle(chatPresenter.thread.getTitle());
            } else {
                setTitle(chatPresenter.thread.getTitle());
                setSubtitle(chatPresenter.thread.getTitle());
                mToolbar.setSubtitle(chatPresenter.thread.getSubtitle());
            }

            mMessagesList.setVisibility(View.VISIBLE);

            if(groupMessageAdapter.equals(mMessagesList.getAdapter())) {
                mMessagesList.applyAdapter(groupMessageAdapter, true, false);
            }
        }
    }

    public void onScrollStateChanged(int position, boolean isUserScrolling) {

    }

    public void onListUpdated(ArrayList list) {}

    public void resolveMimeType(String path) {
        // A null path is ignored.
        if(path == null) return;
        addMediaFromPath(path);
    }

    public void onSessionInfo(String keys, String ciphers, String status, String localFingerprint, String remoteFingerprint, int trust) {

    }

    @Override
    protected void applyStatusBarStyle(final boolean isDarkText) {
        final Window window = getWindow();

        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
