package com.prirara.chat.sms.presentation.chat.mainactivity;

import app.messaging.AppServices;
import app.dao.mixeddb.SpamFilterDao;
import ui.listeners.OnPanelSelectListener;
import app.chat.thread.ConversationType;
import app.chat.thread.ChatScreenView;
import app.chat.adapter.ChatPagerAdapter;
import app.chat.adapter.EmojiAdapter;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.provider.Telephony;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import butterknife.BindView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity;
import com.prirara.chat.sms.presentation.chat.view.ActionBottomBar;
import com.prirara.chat.sms.view.ContactCompleteView;
import com.prirara.chat.sms.view.FixedRelativeLayout;
import com.stfalcon.chatkit.messages.MessageInput;
import com.vanniktech.emoji.G_2;
import app.giphy.MediaImageLoader;
import app.attachments.AttachmentPreviewDialog;
import io.alterac.blurkit.BlurLayout;
import java.util.ArrayList;
import java.util.Date;
import app.text.spans.PopupController;
import app.utils.Logger;
import app.utils.SimInfo;
import app.utils.SimManager;
import listeners.OnKeyboardChangeListener;
import ui.listeners.OnToggleListener;
import ui.listeners.OnVisibilityListener;
import app.chat.adapter.StickerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.stfalcon.chatkit.utils.ExtraSpaceLayoutManager;
import com.stfalcon.chatkit.utils.WrapContentLinearLayoutManager;
import com.vanniktech.emoji.H_2;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import app.core.DisplayUtils;
import app.giphy.GiphyGif;
import app.giphy.GiphyGridView;
import app.time.DateFormatter;
import messaging.model.MessageContent;
import media.MediaItemCallback;
import app.chat.thread.VoidCallback;
import app.core.StyledDialog;
import app.core.Utils;
import app.swipe.MediaViewerFragment;
import app.utils.ColorUtils;
import com.bumptech.glide.request.RequestOptions;
import keyboard.KeyboardHeightProvider;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.presentation.chat.view.ChatFragment;
import com.prirara.chat.sms.presentation.core.BaseActivityView;
import com.stfalcon.chatkit.messages.MessagesList;
import app.messaging.BubbleSettings;
import compat.CutoutModeCompat;
import app.chat.thread.ChatPresenterBase;
import app.chat.thread.MagicCardThreadPresenter;
import app.ads.Presenter;
import app.di.ActivityInjector;
import presentation.chat.BaseChatPresenter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import app.core.ErrorReporter;
import app.core.StringUtils;
import io.reactivex.disposables.CompositeDisposable;
import app.transform.EdgeCropTransformation;
import app.analytics.Navigator;
import theme.ThemeHelper;
import app.giphy.api.GifRepository;
import model.MediaItem;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;
import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollUpdateListener;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.PopupWindow;
import androidx.appcompat.widget.PopupMenu;
import com.henninghall.date_picker.PickerView;
import com.prirara.chat.sms.domain.entities.SpinnerData;
import com.prirara.chat.sms.domain.entities.models.TopContact;
import com.prirara.chat.sms.presentation.chat.adapter.PopupSpinnerAdapter;
import java.util.Calendar;
import com.prirara.chat.sms.presentation.chat.view.ChatImageView;
import java.util.Iterator;
import com.google.gson.Gson;
import event.AppEvent;
import ui.listeners.OnActionListener;
import app.ads.Presenter;
import app.core.SunTimes;
import decor.HeaderBackground;
import imaging.ImageRequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import android.util.DisplayMetrics;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.ChatPreference;
import com.prirara.chat.sms.domain.entities.models.LocationModel;
import java.io.File;
import core.AppConfig;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import java.util.concurrent.TimeUnit;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.MenuInflater;
import androidx.recyclerview.widget.LinearLayoutManager;
import butterknife.ButterKnife;
import com.prirara.chat.sms.presentation.chat.adapter.CustomMessageListAdapter;
import com.prirara.chat.sms.presentation.messenger.MessengerActivityBase;
import handlers.MessageActionHandler;
import app.di.providers.ActivityModule;
import utils.ScheduleUtils;
import utils.ViewDelay;
import app.chat.thread.DismissListener;
import app.core.AppConstants;
import app.core.BadgeManager;
import app.utils.RetryLogManager;
import androidx.appcompat.widget.Toolbar;
import com.belmelin.bulent.smartimageview.SmartImageViewLayout;
import popup.PopupFactory;
import popup.PopupListener;
import popup.PopupWindowHandle;
import android.text.Html;
import android.text.TextUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tokenautocomplete.TokenCompleteTextView;
import messaging.model.Message2;
import messaging.model.VideoMedia;
import app.chat.adapter.SpinnerItemAdapter;
import android.graphics.drawable.GradientDrawable;
import android.widget.AdapterView;
import app.messaging.SharedPreferenceManager;
import android.graphics.PorterDuff;
import android.util.Log;
import hint.HintPopup;
import core.NetworkState;
import android.view.HapticFeedbackConstants;
import android.view.Window;
import androidx.recyclerview.widget.ExtraLinearLayoutManager;
import com.google.gson.JsonObject;
import com.prirara.chat.sms.domain.entities.TileModel;

import app.text.spans.ScrapingWebView;
import java.util.Collections;
import java.util.List;
import media.MediaActionHandler;

import androidx.appcompat.app.ActionBar;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.messages.MessageListStyle;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import android.content.ActivityNotFoundException;
import androidx.core.app.ActivityCompat;
import com.prirara.chat.sms.presentation.chat.add_phone.AddPhoneNumberActivity;
import com.prirara.chat.sms.view.OverScrollBounceBehavior;
import io.reactivex.disposables.Disposable;

/**
 * Chat screen that doubles as a composer. Until the presenter reports an active thread, it shows a
 * recipient token field with contact suggestions in place of the message list.
 *
 * Chat thread screen. Group threads with mixed messages use a pager of ChatFragment lists, and all
 * other threads use the main list.
 *
 * Chat screen for a single thread, plus the compose and share flows that reach it through
 * onNewIntent. The activity is the view for chatPresenter, which may be null, so most callbacks
 * check it first.
 */
@SuppressLint("NonConstantResourceId")
public class ChatActivity extends BaseComposerActivity implements ChatScreenView,
        ActionBottomBar.Listener, AttachmentPreviewDialog.PreviewCallback {

    /**
     * Static, so the value is shared by every ChatActivity instance and outlives a recreated
     * activity in the same process; it resets only when the process restarts.
     */
    private static boolean hasPendingSend;
    private static int orientation;

    /**
     * ButterKnife fills these fields only when binding runs, so they are null before that; they
     * cannot be private or static because the generated binder assigns them directly.
     */
    @BindView(R.id.sticky_header_model_layout) RelativeLayout mStickyHeaderModel;
    @BindView(R.id.sticky_header_second_layout) RelativeLayout mStickyHeaderSecond;

    private Runnable hideStickyRunnable;
    @BindView(R.id.sticky_header_frame_layout) CardView mStickyHeaderFrameLayout;
    @BindView(R.id.sticky_header_second_frame_layout) CardView mStickyHeaderSecondFrameLayout;
    @BindView(R.id.date_tv_model) TextView mDateTvModel;
    @BindView(R.id.sticky_header_date_value) TextView mStickyHeaderDateValue;
    @BindView(R.id.sticky_header_second_date_value) TextView mStickyHeaderSecondDateValue;
    @BindView(R.id.sticky_header) RelativeLayout mStickyHeader;

    @BindView(R.id.mask) View mShadow;
    @BindView(R.id.blur_mask) BlurLayout mBlurView;
    @BindView(R.id.top_mask) BlurLayout mTopBlurView;
    @BindView(R.id.app_bar) AppBarLayout mAppBar;

    @BindView(R.id.content) FixedRelativeLayout mContentView;
    @BindView(R.id.chatLayout) RelativeLayout mChatLayout;

    @BindView(R.id.contacts_list) RecyclerView mContactsList;
    @BindView(R.id.search_recycler_view) RecyclerView mSearchRecyclerView;
    @BindView(R.id.spinning_loader) RelativeLayout mSpinningLoader;
    @BindView(R.id.notifier_layout) LinearLayout mNotifierLayout;
    @BindView(R.id.bottom_bar) ActionBottomBar mBottomBar;

    @BindView(R.id.viewpager) ViewPager mChatViewPager;

    @BindView(R.id.no_network_text) TextView mNoNetworkText;
    @BindView(R.id.no_reply_text) TextView mNoReplyText;

    @BindView(R.id.progress_bar) ProgressBar mProgressBar;
    @BindView(R.id.bottom_shadow) View mBottomShadow;

    @BindView(R.id.input_layout) RelativeLayout mInputLayout;

    @BindView(R.id.no_network_layout) RelativeLayout mNoNetworkLayout;
    @BindView(R.id.turn_on_button) Button mTurnOnButton;
    @BindView(R.id.not_now_button) Button mNotNowButton;
    @BindView(R.id.no_network_icon) ImageView mNoNetworkIcon;
    @BindView(R.id.no_network_shadow) View mNoNetworkShadow;

    @BindView(R.id.contacts_auto_complete_text_view) ContactCompleteView mContactCompleteView;
    @BindView(R.id.tile_buttons_layout) LinearLayout mTileButtonsLayout;

    @BindView(R.id.keyboard_background_view) RelativeLayout mKeyboardBackgroundView;

    @BindView(R.id.no_network_cta) Button mNoNetworkCta;
    @BindView(R.id.tile_share_layout) RelativeLayout mTileShareLayout;
    @BindView(R.id.tile_share_imagebutton) ImageButton mTileShareButton;
    @BindView(R.id.tile_share_overlay) RelativeLayout mTileShareOverlay;

    @BindView(R.id.tile_delete_layout) RelativeLayout mTileDeleteLayout;
    @BindView(R.id.tile_delete_imagebutton) ImageButton mTileDeleteButton;

    @BindView(R.id.tile_send_layout) RelativeLayout mTileSendLayout;
    @BindView(R.id.tile_send_imagebutton) ImageButton mTileSendButton;

    @BindView(R.id.gif_grid_view_parent_layout) RelativeLayout mGifGridViewParent;
    @BindView(R.id.no_results_text) TextView noResultsText;

    @BindView(R.id.emoji_search_edit_text) EditText mEmojiSearchEditText;
    @BindView(R.id.emoji_back_button) ImageButton mEmojiBackButton;

    @BindView(R.id.splash_screen) FrameLayout splashScreen;
    private View anchorView;
    private View customToolbarView;
    /**
     * Raw list type: elements come back as Object and need a cast wherever they are read.
     */
    private ArrayList messageList;
    private ContactsAdapter contactsAdapter;
    private Parcelable savedListState;
    private ProgressDialog progressDialog;
    private boolean isRefreshing = false;
    private boolean blurEnabled = false;
    private int mStartTab = -1;
    private int filterMode = 0;
    private int composerHeight = 0;
    private int maxLines = 2;
    private CompositeDisposable disposables = new CompositeDisposable();
    private boolean isAttachmentOpen = false;
    private ConversationType attachmentType = ConversationType.NONE;
    private int attachmentCount = 0;
    /**
     * Starts as an empty string rather than null, so it is non-null until something assigns null
     * to it.
     */
    private String draftText = "";
    /**
     * Package-private, unlike its private neighbours, so other classes in this package can read or
     * set it.
     */
    boolean contactPickerOpen = false;
    private OnPanelSelectListener.PanelType composerMode = OnPanelSelectListener.PanelType.EMOJI;
    /**
     * -1 is the value RecyclerView uses for no position, so no item counts as clicked until a
     * position is stored here.
     */
    private int lastClickedPosition = -1;
    /**
     * Evaluated while the activity is being constructed, before onCreate, so this lookup cannot
     * rely on the activity's context or views.
     */
    private PublishSubject<Boolean> appearance = PublishSubject.create();

    /**
     * The array reference is fixed but its two entries can change; both start false.
     */
    private final boolean[] pendingFlags = new boolean[2];
    /**
     * Final with no initializer, so every constructor must assign it exactly once or the class
     * does not compile.
     */
    private final Runnable dismissRunnable;
    private AlertDialog alertDialog;
    private StickerAdapter stickerAdapter;
    private boolean composerOpen;
    private int layoutMode;

    /**
     * Both start null and stay null until assigned.
     */
    private Date startDate;
    private Date endDate;

    private ImageView emojiIcon;
    private Spinner mSpinner;
    private int currentTab;
    private EmojiAdapter emojiAdapter;
    private SpamFilterDao spamFilterDao;
    private int cursorPosition;
    private PopupController popupController;
    private AppServices smsSettings;
    private ChatPagerAdapter pagerAdapter;
    private TextView stickyHeaderDate;
    private TabLayout tabLayout;
    private Handler handler;
    private Runnable hideKeyboardTask;
    private boolean isComposerVisible;

    private IntentFilter connectivityFilter;
    private TextView dateLabel;
    private MessageInput.r_2 inputListener;
    private int statusBarHeight;
    private ArrayList<TopContact> contactItems;

    private BottomSheetDialog bottomSheetDialog;
    private ActivityInjector contactPresenter;
    private boolean exitingScreen;
    private ArrayList selectedContacts;
    private BroadcastReceiver broadcastReceiver;

    private BroadcastReceiver blurReceiver;
    private int inboxFilter;
    private IOverScrollDecor contactsDisposable;
    private int inputSpacing;
    private Disposable subscription;
    private ConversationType inputMode;
    private boolean isNoNetwork;
    private boolean isLoading;
    private G_2 emojiPopupBuilder;
    private ImageView actionImage;
    private boolean isSelectedGroup;
    private ArrayList pendingUris;
    private boolean dragging;
    private int delayMs;
    private OnPanelSelectListener emojiPicker;
    private int mMinHeight;
    private int avatarSize;
    private GifRepository gifRepository;
    private ui.listeners.OnToggleListener toggleListener;
    private ui.listeners.OnActionListener actionListener;
    private boolean dialogSuppressed;
    private int mMaxHeight;
    private MediaImageLoader emojiPopup;
    private float blurRadius;
    private ui.listeners.OnVisibilityListener visibilityListener;
    private boolean contactSearchActive;


    /**
     * No access modifier, so other classes in this package can read and replace these listeners.
     */
    RecyclerView.OnScrollListener messagesScrollListener;
    MessagesListAdapter.QuoteClickListener messageListListener;


    private MediaImageLoader emojiImageLoader;

    private G_2 emojiSearchListener;

    private MediaItemCallback mediaItemCallback;

    private OnToggleListener emojiPanelShowListener;

    private OnVisibilityListener emojiPanelDismissListener;

    private OnKeyboardChangeListener keyboardListener;

    MessagesListAdapter.QuoteClickListener messageActionListener;

    private long threadId = -1L;
    private boolean isNewChat;
    private boolean isPanelExpanded;
    private boolean isComposing;
    private boolean emojiPanelOpen;
    private boolean emojiPanelFromKeyboard;
    private boolean searchPanelOpen;
    private boolean suppressNoReplyText;
    private boolean isSelectionMode;
    private boolean isForwardMode;
    private boolean skipSoftInputMode;
    private boolean signatureVisible;
    private boolean hasNewIntent;
    private boolean chatScreenActive;
    private boolean isReadOnly;
    private boolean paused;
    private int permissionRequestCode;
    private OnPanelSelectListener.PanelType currentPanel;
    private GiphyGridView gifSearchView;
    private PopupWindow contactsPopup;
    private HintPopup hintPopup;
    private final ArrayList itemCache = new ArrayList();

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
                return !isNewChat
                        || isNewChat && mContactCompleteView.getObjects().size() > 0;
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
                if (isNewChat) {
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
                if (isNewChat) {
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
                                        (int) Utils.dpToPx(ChatActivity.this, 64.0F));
                                toast.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Logger.stopTimer();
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
                        boolean sent = chatPresenter.sendTextMessage(preparedText);
                        if (!sent) {
                            Utils.showToast(ChatActivity.this, 2131887216);
                            Logger.stopTimer();
                        }
                        return sent;
                    }
                    Logger.stopTimer();
                    if (chatPresenter.isSendOptionPending()) {
                        chatPresenter.applySendOption(true);
                    }
                    Logger.logInfo("ChatActivity", "MMS_TEXT_IN: " + preparedText);
                    // The attachment array is sized from the count read earlier, so the
                    // attachments should not change between the two reads.
                    chatPresenter.sendMms(false, preparedText,
                            mInput.getAttachments().toArray(new MessageContent[size]));
                } else {
                    Logger.stopTimer();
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

        emojiImageLoader = new MediaImageLoader() {
            @Override
            public void loadUrl(String url, ImageView view) {
                imageRequestManager.load(url).into(view);
            }

            @Override
            public void preload(String url) {
            }

            @Override
            public void loadGif(GiphyGif gif, ImageView view) {
                loadGifPreview(gif, view);
            }

            @Override
            public void loadResource(int resId, ImageView view) {
                imageRequestManager.asDrawable().load(resId).transition(new DrawableTransitionOptions().crossFade()).into(view);
            }

            @Override
            public void loadUrlFading(String url, ImageView view) {
                imageRequestManager.asDrawable().load(url).transition(new DrawableTransitionOptions().crossFade()).into(view);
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

        // The GIF panel's source: trending and search through the GIF service; no recent or
        // favourite GIFs are kept.
        gifRepository = new GifRepository() {
            @Override
            public ArrayList getRecent() {
                return new ArrayList<>();
            }

            @Override
            public ArrayList getFavorites() {
                return new ArrayList<>();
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
            public void onPanelSelected(OnPanelSelectListener.PanelType panel) {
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
                            gridView.initGifSearch(noResultsText, getEmojiImageLoader(ChatActivity.this),
                                    getGifSelectionListener(ChatActivity.this), gif -> insertGif(gif));
                        }
                        // addView throws if the grid already has a parent. The check lets the GIF
                        // panel be selected again and reuse the same grid.
                        if (getGifGridView(ChatActivity.this).getParent() == null) {
                            mGifGridViewParent.addView(getGifGridView(ChatActivity.this));
                        }
                        // Each time the GIF panel is picked it runs an empty-query search.
                        getGifGridView(ChatActivity.this).setQuery("");
                        break;
                    case STICKER:
                        dimensionPixelSize = getResources().getDimensionPixelSize(2131166734);
                        mEmojiSearchEditText.setHint(2131888509);
                        mSearchRecyclerView.setVisibility(View.VISIBLE);
                        mGifGridViewParent.setVisibility(View.GONE);
                        if (getStickerAdapter(ChatActivity.this) == null) {
                            setStickerAdapter(ChatActivity.this,
                                    new StickerAdapter(ChatActivity.this, noResultsText, chatPresenter, new ArrayList<>(),
                                            new StickerAdapter.StickerListener() {
                                                @Override
                                                public void onMediaSelected(String path, String type) {
                                                    // Each sticker gets an id of "mc_sticker_" followed
                                                    // by the current time in milliseconds.
                                                    mInput.G(path, type, "mc_sticker_" + System.currentTimeMillis());
                                                }

                                                @Override
                                                public void onStickerSelected(String text) {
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
                        getStickerAdapter(ChatActivity.this).setQuery(mEmojiSearchEditText.getText().toString());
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
                                            new EmojiAdapter.EmojiListener() {
                                                @Override
                                                public void onEmojiClicked(String emoji, int rectX, int rectY) {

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

            /** Only the panel going away matters here (onHidden reports it as false). */
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    return;
                }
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

                recyclerView.getRecycledViewPool().clear();

                if (recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager) {
                    WrapContentLinearLayoutManager layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
                    setFirstVisiblePosition(ChatActivity.this, layoutManager.findLastVisibleItemPosition());
                }

                if (recyclerView.getLayoutManager() instanceof ExtraSpaceLayoutManager) {
                    ExtraSpaceLayoutManager layoutManager = (ExtraSpaceLayoutManager) recyclerView.getLayoutManager();
                    setFirstVisiblePosition(ChatActivity.this, layoutManager.findLastVisibleItemPosition());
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
                    boolean hidden = totalHeight + Utils.dpToPx(ChatActivity.this, 20.f) < getToolbarElevation(ChatActivity.this);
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
                MessageListStyle filterMessageView = getMessagesList().getMessageListStyle();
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
                Utils.sortList(getPendingUris(ChatActivity.this), (Comparator<View>) (v1, v2) -> compareTags(v1, v2));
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

    private ProgressDialog progressDialog3;

    private ConversationType conversationType = ConversationType.NONE;


    private void addSearchWatcher(EditText editText) {

        editText.addTextChangedListener(new TextWatcher() {

            private void postSearch(String query, EditText editText) {
                // Each keystroke schedules its own delayed search with the text it saw. Only the
                // search whose text still matches the field when it fires runs, so a burst of
                // typing ends in a single search for the final text.
                if (query != null && query.equals(editText.getText().toString())) {
                    if (gifSearchView != null) {
                        // Scrolled to the top before the new query so results start from the first
                        // item.
                        gifSearchView.scrollTo(0, 0);
                        gifSearchView.setQuery(query);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable s) {

                if (chatPresenter != null) {
                    chatPresenter.onSearchTextChanged();
                }

                final String query = editText.getText().toString();


                if (currentPanel == OnPanelSelectListener.PanelType.GIF) {
                    // Search only once the text has stopped changing for a moment
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        postSearch(query, editText);
                    }, 500);
                } else if (currentPanel == OnPanelSelectListener.PanelType.EMOJI) {
                    if (emojiAdapter != null) {
                        // A null or empty query restores the default emojis instead of searching.
                        if (query != null && !query.isEmpty()) {
                            emojiAdapter.search(query);
                        } else {
                            emojiAdapter.onItemsLoaded(mInput.getDefaultEmojis());
                        }
                        mSearchRecyclerView.smoothScrollToPosition(0);
                    }


                } else if (currentPanel == OnPanelSelectListener.PanelType.STICKER) {
                    if (stickerAdapter != null) {
                        stickerAdapter.setQuery(query);
                    }

                    mSearchRecyclerView.smoothScrollToPosition(0);

                }


            }
        });
    }

    /**
     * Each step has its own try, so a failure while detaching views never skips cancelling the two
     * subscriptions. Every Throwable is swallowed, so this can run on a half-built screen.
     */
    private void releaseResources() {

        try {
            if (mMessagesList != null) {
                mMessagesList.setAdapter(null);
                mMessagesList.clearAdapterAndPool();
            }

            // The pager loses its adapter before the fragments are walked and cleared. Both pager
            // fields end up null, so a later call skips these steps.
            if (mChatViewPager != null) {
                mChatViewPager.setAdapter(null);
            }

            if (pagerAdapter != null) {
                for (int i = 0; i < pagerAdapter.getCount(); i++) {

                    Fragment chatFragment = pagerAdapter.getItem(i);

                    // The instanceof test also rules out null.
                    if (chatFragment != null && chatFragment instanceof ChatFragment) {
                        ((ChatFragment) chatFragment).getChatView().setAdapter(null);
                    }

                }

                pagerAdapter.clearFragments();

                pagerAdapter = null;
            }

            if (mChatViewPager != null) {
                mChatViewPager = null;
            }
        } catch (Throwable t) {
        }

        try {
            if (subscription != null) {
                subscription.dispose();
            }
        } catch (Throwable t) {
        }

        try {
            if (contactsDisposable != null) {
                contactsDisposable.detach();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Tries the EXTRA_STREAM list first, then a Parcelable array, keeping only its Uri elements.
     * If neither yields a list, the activity finishes. An empty list adds nothing and leaves the
     * activity open.
     */
    private void handleSharedIntent(Intent intent) {

        ArrayList<Uri> uris = null;
        ArrayList<Uri> uriArr = null;

        try {
            uriArr = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        } catch (Exception e) {

        }

        if (uriArr == null) {
            try {
                uriArr = new ArrayList<>();

                // A missing array extra is null here, so the loop throws and is caught, leaving
                // uris null.
                for (Parcelable parcel : intent.getParcelableArrayExtra(Intent.EXTRA_STREAM)) {

                    if (parcel instanceof Uri) {
                        uriArr.add((Uri) parcel);
                    }

                }

                uris = uriArr;

            } catch (Exception e) {

            }
        } else {
            uris = uriArr;
        }


        try {
            if (uris != null) {
                for (Uri uri : uris) {
                    addMediaFromPath(uri.toString());
                }

            } else {
                finish();
            }
        } catch (Exception e) {
            // Fall back to a single shared stream
            try {
                // Reached only when adding from the list threw, not when no list was found.
                Uri uri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);

                if (uri != null) {
                    addMediaFromPath(uri.toString());
                } else {
                    finish();
                }
            } catch (Exception e2) {
                finish();
            }
        }

    }

    /**
     * Runs the callback on the calling thread, and anything it throws reaches the caller.
     */
    private static void closeSilently(VoidCallback voidCallback) {
        voidCallback.run();
    }

    /**
     * Same as closeSilently: no exception is caught here.
     */
    private static void closeQuietly(VoidCallback voidCallback) {
        voidCallback.run();
    }

    /**
     * Animates from the current measured height to height over 100ms, and 0 collapses. Only
     * mSearchTab has its visibility changed: it is shown before growing so the growth is visible,
     * made INVISIBLE after collapsing so it keeps its place in layout, and focused only once fully
     * open. Other views, such as mBottomBar, only change height.
     */
    private void animateSearchTab(final View searchView, final int height, final boolean isScrollNeeded) {

        if (height > 0) {
            if (searchView.equals(mSearchTab)) {
                mSearchTab.setVisibility(View.VISIBLE);
            }
        }

        ValueAnimator animator = ValueAnimator.ofInt(searchView.getMeasuredHeight(), height);
        animator.addUpdateListener(valueAnimator -> applyAnimatedHeight(searchView, valueAnimator));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (searchView.equals(mSearchTab)) {
                    if (height > 0) {
                        mEmojiSearchEditText.requestFocus();
                    } else {
                        mSearchTab.setVisibility(View.INVISIBLE);
                    }
                }


                // The list is scrolled at the end only when asked and only if a presenter exists.
                if (isScrollNeeded) {
                    if (chatPresenter != null) {
                        getMessagesList().smoothScrollToPosition(0);
                    }
                }
            }
        });
        animator.setDuration(100);
        animator.start();

    }

    private void requestFastAnswers() {
        if (chatPresenter != null) {
            ColorUtils.log("ChatActivity", "requestFastAnswersAfterDelay");
            chatPresenter.requestFastAnswers();
        }
    }

    private void openAttachments() {

        // With exactly one attachment, a confirmation dialog replaces the picker. Any showing
        // dialog is dismissed first so alertDialog tracks a single dialog. Builder failures are
        // swallowed.
        if (chatPresenter.getAttachmentCount() == 1) {

            if (alertDialog != null && alertDialog.isShowing()) {

                alertDialog.dismiss();
            }
            try {
                alertDialog = new StyledDialog.Builder(this)
                        .setPendingLevel(getThemeColor())
                        .setTitle(2131886134)
                        .setMessage(2131888684)
                        .setPositiveButton(2131886134, (dialog, which) -> onConfirmDelete(dialog, which))
                        .setNegativeButton(2131886278, null)
                        .show();

            } catch (Exception ex) {

            }
        } else {
            chatPresenter.pickAttachment();
        }


    }

    /**
     * Also records isMms in isComposerVisible. NONE is kept even for MMS, and any other type
     * becomes ONE_TO_ONE when isMms is true, so (NONE, true) gives NONE. The result is always the
     * stored field.
     */
    private ConversationType resolveChatType(ConversationType conversationType, boolean isMms) {
        isComposerVisible = isMms;
        if (conversationType == ConversationType.NONE) {
            this.conversationType = conversationType;
        } else if (isMms) {
            conversationType = ConversationType.ONE_TO_ONE;
            this.conversationType = conversationType;
        } else {
            this.conversationType = conversationType;
        }
        return this.conversationType;
    }

    /**
     * A failure here, including from the list lookup, is ignored and nothing is posted.
     */
    private void updateItemPosition(int pos) {
        try {
            int scrollTime = getMessagesList().scrollToMessageIndex(pos);
            getMessagesList().post(() -> {
                refreshAfterScroll(scrollTime);
            });

        } catch (Exception e) {

        }
    }

    /**
     * Separate tries let fast answers be shown even if the first step throws.
     */
    private void refreshAfterScroll(int scrollTime) {
        try {
            getMessagesList().highlightItem(scrollTime);
        } catch (Exception e) {

        }

        try {
            setFastAnswersVisible(true);
        } catch (Exception e) {

        }
    }


    /**
     * The reference is dropped only when the popup was showing.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Dismisses the tracked dialog before replacing it. Failures while building the new one are
     * ignored.
     */
    private void openCamera() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        try {
            alertDialog = new StyledDialog.Builder(ChatActivity.this)
                    .setPendingLevel(getThemeColor())
                    .setTitle(2131886138)
                    .setMessage(2131886246)
                    .setPositiveButton(2131886138, (dialog, which) -> onSecondaryClick(dialog, which))
                    .setNegativeButton(2131886278, null)
                    .show();

        } catch (Exception ex) {

        }
    }


    /**
     * With no selection, the result depends on the group flag alone. When a selected contact
     * matches, the presenter is not consulted.
     */
    private boolean hasPermissions() {
        return (selectedContacts != null && Utils.containsAnyContact(getContext(), selectedContacts)) || chatPresenter.isGroupChat();
    }

    private void reloadMessages() {

        // Both blur views get the layout listener before any early return, so it is installed even
        // when setup is deferred.
        BlurLayout.LayoutCompleteListener layoutListener = this::isListEmpty;

        mBlurView.setOnLayoutCompleteListener(layoutListener);
        mTopBlurView.setOnLayoutCompleteListener(layoutListener);

        if (chatPresenter != null) {

            MessagesList messagesList = getMessagesList();

            if (messagesList != null) {

                // The list is not laid out yet, so the blur setup has to wait
                if (messagesList.getLayoutManager() == null) {
                    isNoNetwork = true;
                    return;
                }

                // isNoNetwork stays true until a call finds a layout manager.
                isNoNetwork = false;
                mTopBlurView.resetBlur();
                mBlurView.resetBlur();
                // Posted so setup runs on a later pass of the main loop, after work already queued
                // for the list.
                messagesList.post(() -> setupBlurViews(messagesList));
            }
        }

    }

    /**
     * Skipped on large screens and when there is no toolbar. At most one tagged view is removed,
     * with the first tag winning. The layout transition is cleared first so the removal is not
     * animated.
     */
    private void removeTaggedToolbarViews() {
        if (mToolbar == null || ColorUtils.isLargeScreen(this)) {
            return;
        }
        if (mToolbar.findViewWithTag(2131558846) != null) {
            mToolbar.setLayoutTransition(null);
            mToolbar.removeView(mToolbar.findViewWithTag(2131558846));
        } else if (mToolbar.findViewWithTag(2131558845) != null) {
            mToolbar.setLayoutTransition(null);
            mToolbar.removeView(mToolbar.findViewWithTag(2131558845));
        }


    }

    /**
     * isOnline is ignored, and the banner update works from its own state.
     */
    private void onStateChanged(Boolean isOnline) {

        updateNoNetworkBanner();


    }

    /**
     * Without a presenter, the group adapter is used.
     */
    private void dismissLoading() {
        if (chatPresenter != null) {
            getActiveAdapter().clearSelection();

        } else {
            groupMessageAdapter.clearSelection();
        }

    }

    private void dismissProgress() {
        try {
            if (progressDialog3 != null && progressDialog3.isShowing()) {

                progressDialog3.cancel();
            }
        } catch (Exception e) {

        }
    }

    private String formatSelectionItem(Object item) {
        return chatPresenter.getSelectionText(item);
    }

    /**
     * A negative count matches neither branch. Selection mode is reset and refreshed on every
     * call, including when the count is 0.
     */
    private void onSelectionChanged(int selectedCount, boolean userInitiated) {
        if (selectedCount > 0) {
            // Bottom bar action flags depend on the current selection
            int actions = !isReadOnly ? 2 : 0;
            String selectedText = messageAdapter.getSelectedText(item -> formatSelectionItem(item), false);
            // Flags are OR-ed bits: 2 when not read-only, 4 when the selection text is non-empty,
            // 32 when messagesAdapter.W0() is true. For an editable chat with text and W0() false,
            // the bar gets 2 | 4 = 6.
            int flags = actions | (selectedText != null && !selectedText.isEmpty() ? 4 : 0) | (messageAdapter.hasOnlySameMessageId() ? 32 : 0);
            mBottomBar.setVisibleButtons(flags);
            fabSelectAll.show();
            // A multi-selection by the user closes the tracked dialog and any MediaViewerFragment
            // before the toast. The last entry of R0() is used only when it is a MessageModel.
            if (userInitiated && selectedCount > 1) {
                Dialog dialog = alertDialog;
                if (dialog != null && dialog.isShowing()) {
                    alertDialog.dismiss();
                }
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment != null && fragment instanceof MediaViewerFragment) {
                        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    }
                }
                try {
                    Utils.showToast(this, 2131887132);
                } catch (Exception e) {
                }
                if (messageAdapter.getSelectedMessages().size() > 0) {
                    Object last = messageAdapter.getSelectedMessages().get(messageAdapter.getSelectedMessages().size() - 1);
                    if (last instanceof MessageModel) {
                        getMessagesList().scrollToMessageById(((MessageModel) last).getId());
                    }
                }
            } else if (userInitiated && selectedCount == 1 && confirmAction(BaseActivityView.ConversationAction.DELETE)) {
                showDeleteConfirmation();
            }
        } else if (selectedCount == 0) {
            fabSelectAll.hide();
            animateSearchTab(mBottomBar, 0, false);
        }
        chatPresenter.setSelectionMode(false, false);
        chatPresenter.refreshSelection();
    }

    /**
     * Views are made visible before the animation starts so it can be seen. Toolbar and input
     * state change only when it ends.
     */
    private void revealInput(boolean showFastAnswers) {
        mBlurView.setVisibility(View.VISIBLE);
        mInput.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, 2130772049);
        animation.setDuration(300L);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation endedAnimation) {
                if (showFastAnswers) {
                    // Fast answers follow 500ms after the animation, and only if a presenter still
                    // exists then.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (chatPresenter != null) {
                                chatPresenter.showFastAnswers();
                            }
                        }
                    }, 500L);
                }
                setToolbarsRaised(false);
                setInputVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation repeatedAnimation) {}

            @Override
            public void onAnimationStart(Animation startedAnimation) {}
        });
        mInput.startAnimation(animation);
    }

    /**
     * Always returns true. On ACTION_DRAG_STARTED that keeps the view receiving the rest of the
     * drag. The input is hidden only when the panel is collapsed, matching the restore on
     * ACTION_DRAG_ENDED in onShareTileDrag.
     */
    private boolean onShareDragStarted(View view, DragEvent event) {
        if (event.getAction() == DragEvent.ACTION_DRAG_STARTED && confirmAction(BaseActivityView.ConversationAction.SHARE)) {
            if (!isPanelExpanded) {
                mBlurView.setVisibility(View.INVISIBLE);
                setInputVisibility(View.INVISIBLE);
            }
            mTileShareOverlay.bringToFront();
            mTileShareOverlay.setVisibility(View.VISIBLE);
            mTileShareOverlay.bringToFront();
            Animation shareAnimation = AnimationUtils.loadAnimation(this, 2130771998);
            Animation sendAnimation = AnimationUtils.loadAnimation(this, 2130771999);
            Animation deleteAnimation = AnimationUtils.loadAnimation(this, 2130772000);
            mTileShareButton.startAnimation(shareAnimation);
            mTileSendButton.startAnimation(sendAnimation);
            mTileDeleteButton.startAnimation(deleteAnimation);
        }
        return true;
    }

    private void stopTypingIndicator() {
        if (chatPresenter == null) {
            return;
        }
        setFastAnswersVisible(false);
        if (getAdapterForType(0) != null) {
            getAdapterForType(0).deleteMessage("typing_indicator.gif");
        }
    }

    /**
     * Selection is reset before the dropped items are deleted.
     */
    private void onDropConfirmed(Object[] items, DialogInterface dialog, int which) {
        chatPresenter.setSelectionMode(false, false);
        chatPresenter.refreshSelection();
        chatPresenter.deleteDroppedItems(items);
    }

    /**
     * While the panel is expanded, every event is reported as not handled.
     */
    private boolean onSendTileDrag(View view, DragEvent event) {
        if (isPanelExpanded) {
            return false;
        }
        // On entry the share tile drops back to 40dp and the send tile grows to the tile size less
        // 10dp. With a 64px tile at density 2, that is 64 - 20 = 44px.
        if (event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
            Utils.vibrate(getApplicationContext());
            resetTileSize(mTileShareButton);
            ViewGroup.LayoutParams layoutParams = mTileSendButton.getLayoutParams();
            layoutParams.width = layoutParams.height = (int) Utils.getTileSize(this) - (int) Utils.dpToPx(this, 10.0F);
            mTileSendButton.requestLayout();
        }
        // Both tiles are reset before the payload check, so their sizes recover even when the
        // local state is not an Object[] and the drop is refused.
        if (event.getAction() == DragEvent.ACTION_DROP) {
            resetTileSize(mTileSendButton);
            resetTileSize(mTileShareButton);
            if (!(event.getLocalState() instanceof Object[])) {
                return false;
            }
            Object[] localState = (Object[]) event.getLocalState();
            if (chatPresenter == null) {
                return true;
            }
            Dialog dialog = alertDialog;
            if (dialog != null && dialog.isShowing()) {
                alertDialog.dismiss();
            }
            // No dialog is built once the activity is finishing. The confirm button passes the
            // dropped items to onDropConfirmed.
            if (isFinishing()) {
                return true;
            }
            try {
                alertDialog = new StyledDialog.Builder(this)
                        .setPendingLevel(getThemeColor())
                        .setTitle(2131888528)
                        .setMessage(getString(2131888527, chatPresenter.getConversationTitle()))
                        .setPositiveButton(2131888741, (dialogInterface, which) -> onDropConfirmed(localState, dialogInterface, which))
                        .setNegativeButton(2131887792, null)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Restores a 40dp square, for example 120px at density 3.
     */
    private void resetTileSize(ImageButton button) {
        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
        layoutParams.height = layoutParams.width = (int) Utils.dpToPx(this, 40.0F);
        button.setLayoutParams(layoutParams);
    }

    /**
     * Entry grows the share tile to the full tile size and resets the send tile. dragging is set
     * on entry and cleared on exit.
     */
    private boolean onShareTileDrag(View view, DragEvent event) {
        if (event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
            dragging = true;
            Utils.vibrate(getApplicationContext());
            resetTileSize(mTileSendButton);
            ViewGroup.LayoutParams layoutParams = mTileShareButton.getLayoutParams();
            layoutParams.width = layoutParams.height = (int) Utils.getTileSize(this);
            mTileShareButton.requestLayout();
        } else if (event.getAction() == DragEvent.ACTION_DROP) {
            resetTileSize(mTileSendButton);
            resetTileSize(mTileShareButton);
            if (!(event.getLocalState() instanceof Object[])) {
                return false;
            }
            Object[] localState = (Object[]) event.getLocalState();
            // Selection is reset before the items are shared.
            chatPresenter.setSelectionMode(false, false);
            chatPresenter.refreshSelection();
            chatPresenter.shareDroppedItems(localState);
            try {
                Utils.showToast(this, 2131888560);
            } catch (Exception e) {
            }
        } else if (event.getAction() == DragEvent.ACTION_DRAG_EXITED) {
            dragging = false;
        }
        // Tested apart from the other branches. The input is restored only when the panel is
        // collapsed, mirroring onShareDragStarted.
        if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
            if (!isPanelExpanded) {
                mBlurView.setVisibility(View.VISIBLE);
                setInputVisibility(View.VISIBLE);
            }
            mTileShareOverlay.setVisibility(View.GONE);
            mTileDeleteLayout.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Stores the content view's current height, which is 0 before the first layout, in
     * attachmentCount.
     */
    private void updateContentHeight() {
        attachmentCount = mContentView.getHeight();
    }

    /**
     * Returning false on ACTION_DRAG_STARTED means the view gets no further events for that drag.
     */
    private static boolean ignoreDrag(View view, DragEvent event) {
        return false;
    }

    /**
     * The background starts 1dp above the bottom of the input so the two overlap. A 120px input at
     * density 3 gives a top margin of 117px. Its height follows the current keyboard height, and
     * layout is requested on every call even when nothing changed.
     */
    private void updateKeyboardBackground() {
        int measuredHeight = mInputLayout.getMeasuredHeight();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mKeyboardBackgroundView.getLayoutParams();
        if (layoutParams.topMargin != measuredHeight - (int) Utils.dpToPx(this, 1.0F)) {
            layoutParams.topMargin = measuredHeight - (int) Utils.dpToPx(this, 1.0F);
        }
        layoutParams.height = KeyboardHeightProvider.getInstance().getKeyboardHeight();
        mKeyboardBackgroundView.requestLayout();
    }

    /**
     * Coordinates are relative to the touched view. Returning false leaves the touch unconsumed,
     * so the view's own handling still runs.
     */
    private boolean onShareOverlayTouch(View view, MotionEvent event) {
        // Remember where the drag began
        Point point = new Point((int) event.getX(), (int) event.getY());
        mTileShareOverlay.setTag(point);
        return false;
    }

    private void onNotifierClick(View view) {
        openNotifications();
    }

    private void setForceBlur(boolean force) {
        mTopBlurView.setForceBlur(force);
        mBlurView.setForceBlur(force);
    }

    /**
     * Toggles the date label and swaps the icon. The tint is white (-1) only for a non-zero dark
     * theme color, and 0 is treated like a light one.
     */
    private void onDetailsToggleClick(View view) {
        if (dateLabel.getVisibility() == View.VISIBLE) {
            dateLabel.setVisibility(View.GONE);
            emojiIcon.setImageResource(2131231642);
        } else {
            dateLabel.setVisibility(View.VISIBLE);
            emojiIcon.setImageResource(2131231635);
        }
        if (getThemeColor() != 0 && !ColorUtils.isLightColor(getThemeColor())) {
            DrawableCompat.setTint(emojiIcon.getDrawable(), -1);
        } else {
            DrawableCompat.setTint(emojiIcon.getDrawable(), getResources().getColor(2131100589));
        }
    }

    /**
     * contactsSearchActive is cleared whether the list is shown or hidden.
     */
    private void setContactsListVisible(boolean visible) {
        mContactsList.setVisibility(visible ? View.VISIBLE : View.GONE);
        contactSearchActive = false;
    }

    /** Loads the strip of the blurred wallpaper that lies behind a blur bar into its background. */
    private void requestImage(EdgeCropTransformation.Edge edge, View view, String path, int[] location, int width, int height) {
        imageRequestManager.load(path)
                .apply(new RequestOptions().transform(new EdgeCropTransformation(width, height, location, edge)).dontAnimate())
                .into(new ChatActivity$DrawableTarget(this, view));
    }

    /**
     * Touches inside the field are passed on and left unconsumed, and touches outside are
     * consumed.
     */
    private boolean onContactInputTouch(View view, MotionEvent event) {
        Rect rect = new Rect();
        int[] location = new int[2];
        mContactCompleteView.getDrawingRect(rect);
        mContactCompleteView.getLocationOnScreen(location);
        rect.offset(location[0], location[1]);
        // Touches inside the contact field are forwarded to it
        if (rect.contains((int) event.getX(), (int) event.getY())) {
            mContactCompleteView.dispatchTouchEvent(event);
            return false;
        }
        return true;
    }

    enum DragTarget { NONE, DELETE, SHARE, SEND }
    private PopupController attachmentHelper;


    private GiphyGridView contactSuggestions;
    private int titleTextSize;
    private int subtitleTextSize;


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

        final AlertDialog.Builder b = new StyledDialog.Builder(this).setPendingLevel(getThemeColor());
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

        b.setCancelable(false);
        b.setView(v);
        alertDialog = b.create();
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

    private BlurLayout.BlurSourceListener createBlurCallback(final boolean isTopBlur) {
        final EdgeCropTransformation.Edge type = isTopBlur ? EdgeCropTransformation.Edge.TOP : EdgeCropTransformation.Edge.BOTTOM;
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
        if (presenter != null && !batchingMessages && presenter.isGroupThread() && chatPresenter.hasSecondPage()) {
            if (secondPage) {
                if (!messageAdapter.isEmpty()) {
                    Fragment fragment = pagerAdapter.getItem(1);
                    if (fragment != null && fragment instanceof ChatFragment) {
                        MessagesList list = ((ChatFragment) fragment).getChatView();
                        if (list != null) {
                            return list;
                        }
                    }
                }
            } else if (!groupMessageAdapter.isEmpty()) {
                Fragment fragment = pagerAdapter.getItem(0);
                if (fragment != null && fragment instanceof ChatFragment) {
                    MessagesList list = ((ChatFragment) fragment).getChatView();
                    if (list != null) {
                        return list;
                    }
                }
            }
        }
        return getMessagesList();
    }

    private MessagesListAdapter getCurrentItem() {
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

    /** The intent that opens this screen (Navigator adds the thread and what to do). */
    public static Intent createIntent(Context context) {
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
        AlertDialog.Builder alertDialogBuilder = new StyledDialog.Builder(this).setPendingLevel(getThemeColor());
        alertDialogBuilder.setTitle(2131886306);
        String[] phoneNumbers = new String[contactModels.length];
        // The numbers keep the order of contactModels, so a selected index maps straight back to
        // its contact.
        for (int i = 0; i < contactModels.length; i++) {
            phoneNumbers[i] = contactModels[i].getPhoneNumber();
        }
        alertDialogBuilder.setNegativeButton(2131886278, (dialogInterface, i) -> ChatActivity.dismissDialog(dialogInterface, i));
        alertDialogBuilder.setItems(phoneNumbers, (dialogInterface, i) -> selectContact(contactModels, dialogInterface, i));
        alertDialogBuilder.setCancelable(false);
        try {
            // If building fails, alertDialog still refers to the dialog dismissed above.
            this.alertDialog = alertDialogBuilder.show();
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

    private CompositeDisposable getDisposables() {
        // The bag is recreated on demand if the field has been cleared.
        if (this.disposables == null) {
            this.disposables = new CompositeDisposable();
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
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    boolean keyboardVisible = StringUtils.isKeyboardVisible(mChatLayout);
                    if (keyboardVisible) resetKeyboardOffset();
                } else {
                    supportActionBar.show();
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
        getMessagesList().highlightMessage(query);
        // Posted so it runs on a later pass of the list's message queue, after the search call has
        // returned.
        getMessagesList().post(new ChatActivity$StackFromEndUpdater(this));
    }

    private void scheduleSearchQuery(final String query) {
        // runOnUiThread runs at once when already on the UI thread and posts the work otherwise.
        runOnUiThread(() -> applySearchQuery(query));
    }

    private AppServices chatViewController;

    private void scheduleMessage(PickerView view, View anchor) {
        // The receiver is unregistered first, whether or not the selected time is accepted.
        unregisterNetworkReceiver();
        Date selectedDate = view.getDate();
        // Validate time
        Calendar now = Calendar.getInstance();
        // Seconds and milliseconds are dropped from now, so a selected time at the start of the
        // current minute compares equal instead of earlier and is still accepted below.
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);

        int cmp = selectedDate.compareTo(now.getTime());
        // Only a strictly later time updates the shown scheduled date. A time equal to now is
        // scheduled without that display.
        if (cmp > 0) {
            showScheduledDate(selectedDate);
        }

        if (cmp >= 0) {
            // This reads the picker again rather than reusing selectedDate.
            chatPresenter.scheduleAt(view.getDate());
            if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                StyledDialog.dismissAndHide(this, bottomSheetDialog);
            }
        } else {
            // The toast is skipped while the activity is finishing. A failure in show is only
            // logged.
            if (isFinishing()) {
                return; // Check if activity is finishing before showing toast
            }
            Toast toast = Toast.makeText(this, 2131888496, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            try {
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showPopupMenu(View anchor) {
        Context wrapper = getApplicationContext();
        PopupMenu popup = new PopupMenu(wrapper, null);
        Menu menu = popup.getMenu();
        getMenuInflater().inflate(2131623944, menu);

        MenuItem clearItem = menu.findItem(2131361871);
        MenuItem deleteItem = menu.findItem(2131361907);
        MenuItem addContactItem = menu.findItem(2131361878);

        MenuItem archiveItem = menu.findItem(2131361858);
        MenuItem unarchiveItem = menu.findItem(2131361914);
        MenuItem blockItem = menu.findItem(2131361888);
        MenuItem unblockItem = menu.findItem(2131361917);
        MenuItem blockContactItem = menu.findItem(2131361868);
        MenuItem addBlockItem = menu.findItem(2131361916);

        boolean isBatching = batchingMessages;


        clearItem.setVisible(!isBatching);
        addContactItem.setVisible(!isBatching);

        if (chatPresenter != null) {
            // Inbox type 2 selects unarchive over archive and type 1 selects unblock over block.
            // When not batching, exactly one item of each pair is visible.
            archiveItem.setVisible(!isBatching && chatPresenter.getInboxType() != 2);
            unarchiveItem.setVisible(!isBatching && chatPresenter.getInboxType() == 2);
            blockItem.setVisible(!isBatching && chatPresenter.getInboxType() != 1);
            unblockItem.setVisible(!isBatching && chatPresenter.getInboxType() == 1);
            // Outside this branch the two banner items keep the visibility they were inflated
            // with.
            if (chatPresenter.shouldShowBanner() && !isBatching) {
                boolean justBlocked = chatPresenter.isJustBlocked();

                blockContactItem.setVisible(!justBlocked);
                addBlockItem.setVisible(justBlocked);
            }
        }
        // Delete is hidden when there is no current thread or its id is -200.
        deleteItem.setVisible(chatPresenter.getCurrentThread() != null
                && chatPresenter.getCurrentThread().getThreadId() != -200L);

        showOptionsMenu(anchor, menu);

    }

    /**
     * Static accessors take the activity explicitly. This one returns filterMode.
     */
    static int getScrollPosition(ChatActivity activity) {
        return activity.filterMode;
    }

    private MessagesListAdapter getAdapterForType(int position) {
        if (chatPresenter == null) {
            return groupMessageAdapter;
        }
        // The split only happens for group threads with mixed messages outside batching. Position
        // 0 gets groupMessageAdapter and every other position gets messageAdapter. In every other
        // case, including no presenter, groupMessageAdapter is returned.
        if (chatPresenter.isGroupThread() && chatPresenter.hasMixedMessages() && !batchingMessages) {
            return position == 0 ? groupMessageAdapter : messageAdapter;
        }

        return groupMessageAdapter;
    }

    private void showSpinnerPopup(boolean active, View anchor) {
        // The popup is offered only in portrait. Any previous popup is dismissed, so at most one
        // is showing.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }

        if (contactPopup != null && contactPopup.isShowing()) {
            contactPopup.dismiss();
        }

        SpinnerData[] data;
        // An active thread offers rename and archive. Otherwise only rename is offered, through a
        // different handler.
        if (active) {
            data = new SpinnerData[]{
                    new
                            SpinnerData(this, 2131887197, this::onRenameMenuClicked),
                    new
                            SpinnerData(this, 2131888446, this::onArchiveClicked),
            };
        } else {
            data = new SpinnerData[]{
                    new
                            SpinnerData(this, 2131887197, this::onRenameActionClicked),
            };
        }
        View view = LayoutInflater.from(this).inflate(2131558772, null);
        // Init ListView
        ListView listView = (ListView) view.findViewById(2131362749);
        listView.setAdapter(new PopupSpinnerAdapter(this, chatPresenter, data));
        listView.setBackgroundColor(getThemeBackgroundColor());
        contactPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contactPopup.setFocusable(true);
        contactPopup.setOutsideTouchable(true);
        contactPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // A non-null background drawable is set so the outside-touch and focus settings can
        // dismiss the popup.
        contactPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        contactPopup.showAsDropDown(anchor);
    }

    private static void initDatePicker(PickerView view, View anchor) {
        view.setDate(new Date());
    }

    private void scheduleMessageRetry(MessageModel message, int retryCount, int attemptNumber) {
        // The task runs on the main looper. attemptNumber is both the delay in milliseconds and an
        // argument to updateMessageAt, so attempt 3 waits 3 ms.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> updateMessageAt(retryCount, message, attemptNumber), attemptNumber);
    }

    static ArrayList getSelectedContacts(ChatActivity activity) {
        return activity.selectedContacts;
    }

    /**
     * This returns two entries: [0] is the label, and [1] is the attachment or null. A null or
     * empty attachment takes the mime type path.
     */
    private String[] buildAttachmentLabel(String text, String attachment, String mimeType) {
        String[] items = new String[2];
        if (attachment != null && !attachment.isEmpty()) {
            // An attachment matching this link pattern gets its own label and no second entry. Any
            // other attachment is passed through in [1].
            if (attachment.matches(
                    "^(https?://)?links\\.example/[^\\s]+$")) {
                items[0] = String.format(getString(2131886366), text);
                items[1] = null;
            } else {
                items[0] = String.format(getString(2131886361), text, "");
                items[1] = attachment;
            }
        } else {
            // This default suffix stays only when the mime type is null or matches none of the
            // checks below.
            items[0] = text + " " + getString(2131888532);
            if (mimeType != null) {
                // The substring checks run in order and the first hit wins, so any type containing
                // "image" is labelled as an image. The vCard check ignores case.
                if (mimeType.contains("image")) {
                    items[0] = String.format(getString(2131886363), text);
                } else if (mimeType.contains("video")) {
                    items[0] = String.format(getString(2131886364), text);
                } else if (mimeType.contains("audio")) {
                    items[0] = String.format(getString(2131886362), text);
                } else if (mimeType.equalsIgnoreCase("text/x-vCard")) {
                    items[0] = String.format(getString(2131886365), text);
                }
            }
            items[1] = null;
        }
        return items;
    }

    private void doConfirmDelete(DialogInterface dialogInterface, int i) {
        chatPresenter.confirmPendingAction();
    }

    private void onDismissPopup(DialogInterface dialogInterface) {
        unregisterNetworkReceiver();
    }

    /**
     * The message list shows exactly when the presenter has an active thread. Otherwise the
     * contact list and recipient field show.
     */
    private void resetThread() {
        if (chatPresenter != null) {
            setContactsVisible(!chatPresenter.hasActiveThread());
            mMessagesList.setVisibility(chatPresenter.hasActiveThread() ? View.VISIBLE : View.GONE);
        }
        if (chatPresenter.hasActiveThread()) {
            mTopBlurView.startBlur();
            mBlurView.startBlur();
        } else {
            refreshBackground();
            mTopBlurView.pauseBlur();
            mBlurView.pauseBlur();
        }
        if (groupMessageAdapter != null) {
            mMessagesList.clearAdapterAndPool().refreshAdapter();
        }

        mInput.getInputEditText().setFocusable(true);
        mInput.getInputEditText().setFocusableInTouchMode(true);
        mContactCompleteView.setFocusable(true);
        mContactCompleteView.setFocusableInTouchMode(true);
        // The keyboard is posted 100 ms later, after the focusable flags above are set, rather
        // than shown directly.
        mInput.getInputEditText().postDelayed(this::showKeyboard, 100);
        hideStickyHeaders();
        updateComposerState();
        mContactCompleteView.setVisibility(View.VISIBLE);
        setTitle("");
        setToolbarTitle("");
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT
        ) {
            mToolbar.setSubtitle(2131887778);
        }
        // The recipient field caps tokens at ColorUtils.getMaxRecipients.
        mContactCompleteView.setTokenLimit(ColorUtils.getMaxRecipients(this));


        chatPresenter.loadTopContacts();
        mContactCompleteView.setTokenClickListener((model, rect) -> showContactPopup(model, rect));
        TokenCompleteTextView.TokenListener listener = new TokenCompleteTextView.TokenListener() {
            @Override
            public void onCleared() {

            }

            @Override
            public void onTokenAdding(Object item) {
                handleTokenAddedHook((ContactModel) item);
            }

            @Override
            public void onSearchChanged() {
                // A search uses the field's current search term and runs only when both presenter
                // and field exist.
                if (chatPresenter != null && mContactCompleteView != null) {
                    String filter = getString(2131888529);
                    chatPresenter.searchContacts(mContactCompleteView.getSearchTerm(), filter);
                }

            }

            @Override
            public void onTokenRemoved(Object o) {
                ContactModel model = (ContactModel) o;
                handleTokenRemoved(model);
            }

            public void handleTokenAddedHook(ContactModel contact) {
            }

            @Override
            public void onDone() {
                mInput.getInputEditText().setFocusable(true);
                mInput.getInputEditText().setFocusableInTouchMode(true);
                mInput.getInputEditText().requestFocus();
            }

            @Override
            public void onTokenAdded(Object o) {
                handleContactAdded((ContactModel) o);
            }

            public void handleContactAdded(ContactModel token) {
                // The lists are created lazily through the static setters, so the remove and add
                // calls below have a list to work on.
                if (selectedContacts == null) {
                    ChatActivity.setSelectedContacts(ChatActivity.this, new ArrayList<>());
                }
                if (contactItems == null) {
                    ChatActivity.setTopContacts(ChatActivity.this, new ArrayList<>());
                }
                pendingMessages.clear();
                ChatActivity.getContactsAdapter(ChatActivity.this).notifyDataSetChanged();
                if (chatPresenter == null) {
                    return;
                }
                chatPresenter.loadThreadForTags(mContactCompleteView.getObjects());
                // While the recipient field has focus or holds no tokens, the contact list stays
                // up and the message list is hidden. The blur views switch to match.
                ChatActivity.setNoNetworkVisible(ChatActivity.this, mContactCompleteView.hasFocus() ||
                        mContactCompleteView.getObjects().size() == 0);
                mMessagesList.setVisibility(!mContactCompleteView.hasFocus() &&
                        mContactCompleteView.getObjects().size() != 0 ? View.VISIBLE : View
                        .GONE);
                if (!mContactCompleteView.hasFocus() &&
                        mContactCompleteView.getObjects().size() != 0) {
                    mBlurView.startBlur();
                    mTopBlurView.startBlur();

                } else {
                    refreshBackground();
                    mBlurView.pauseBlur();
                    mTopBlurView.pauseBlur();
                }
                if (batchingMessages) {
                    mInput.m0(
                            mContactCompleteView.getObjects() != null
                                    && mContactCompleteView.getObjects().size() > 0);
                }
                // Remove the token from the selected contacts list
                selectedContacts.remove(token);
                chatPresenter.setChatTypeLocked(ChatActivity.hasSelection(ChatActivity.this));
                chatPresenter.updateView();
                ChatActivity.getContactsAdapter(ChatActivity.this).refresh();

                // Top contacts that hold the removed number
                ArrayList<TopContact> itemsToRemove = new ArrayList<>();
                // A top contact matches if any of its numbers equals the token's number, either
                // exactly or after Utils.normalizeNumber. Null or empty numbers never match. The
                // break means each top contact is collected at most once.
                for (TopContact topContact : (ArrayList<TopContact>) contactItems) {
                    for (TopContact.LightContact lightContact : topContact.getContacts()) {
                        if (lightContact.getPhoneNumber() != null
                                && !lightContact.getPhoneNumber().isEmpty()
                                && (lightContact.getPhoneNumber().equals(token.getPhoneNumber())
                                || Utils.normalizeNumber(getContext(), lightContact.getPhoneNumber())
                                .equals(Utils.normalizeNumber(getContext(), token.getPhoneNumber())))) {
                            itemsToRemove.add(topContact);
                            break;
                        }
                    }
                }
                if (itemsToRemove.isEmpty()) {
                    return;
                }
                // Removal runs over the separate itemsToRemove list because removing from
                // contactItems inside the loop above, which iterates contactItems, would throw
                // ConcurrentModificationException.
                for (TopContact topContact : itemsToRemove) {
                    contactItems.remove(topContact);

                    // This iterates over copies of the contact lists, so the loops do not walk the
                    // live lists returned by getContacts.
                    ArrayList<TopContact.LightContact> contactsToProcess = new ArrayList<>(topContact.getContacts());
                    for (TopContact.LightContact lightContact : contactsToProcess) {
                        boolean hasDuplicate = false;

                        // hasDuplicate compares the token's own number, not lightContact's,
                        // against every remaining top contact. If any other entry still holds the
                        // token's number, none of this group's members are added.
                        for (TopContact duplicateContact : (ArrayList<TopContact>) contactItems) {
                            ArrayList<TopContact.LightContact> duplicates = new ArrayList<>(duplicateContact.getContacts());
                            for (TopContact.LightContact duplicate : duplicates) {
                                if (!Utils.isSameNumber(getContext(),
                                        token.getPhoneNumber(),
                                        duplicate.getPhoneNumber())) continue;
                                hasDuplicate = true;
                                break;
                            }
                            if (hasDuplicate) {
                                break;
                            }
                        }
                        if (!Utils.isSameNumber(getContext(), token.getPhoneNumber(),
                                lightContact.getPhoneNumber()) && !hasDuplicate) {
                            // For example, if the token has number A and the only matching top
                            // contact holds {A, B, C} with no other entry holding A, then B and C
                            // are added to selectedContacts and A is skipped.
                            selectedContacts.add(new ContactModel(lightContact));
                        }
                    }
                }
                ChatActivity.getContactsAdapter(ChatActivity.this).refresh();
            }

            // This mirrors the visibility and presenter updates in handleContactAdded, with a null
            // check before each view and presenter use.
            public void handleTokenRemoved(ContactModel item) {
                if (pendingMessages != null) {
                    pendingMessages.clear();
                }
                if (ChatActivity.getContactsAdapter(ChatActivity.this) != null) {
                    ChatActivity.getContactsAdapter(ChatActivity.this).notifyDataSetChanged();
                }
                // Removing an unsaved contact's token clears its display name and unsaved flag.
                if (item != null && item.isUnsaved()) {
                    item.setDisplayName(null);
                    item.setUnsaved(false);
                }
                if (mContactCompleteView != null) {
                    if (chatPresenter != null) {
                        chatPresenter.loadThreadForTags(mContactCompleteView.getObjects());
                    }
                    if (mContactsList != null) {
                        ChatActivity.setNoNetworkVisible(ChatActivity.this, mContactCompleteView.hasFocus()
                                || mContactCompleteView.getObjects().size() == 0
                        );
                    }
                    if (mMessagesList != null) {
                        mMessagesList.setVisibility(mContactCompleteView.hasFocus()
                                || mContactCompleteView.getObjects().size() == 0
                                ? View.GONE : View.VISIBLE);
                    }
                }
                if (mContactCompleteView != null) {
                    if (!mContactCompleteView.hasFocus()
                            && mContactCompleteView.getObjects().size() != 0) {
                        if (mBlurView != null) {
                            mBlurView.startBlur();
                        }
                        if (mTopBlurView != null) {
                            mTopBlurView.startBlur();
                        }
                    } else {
                        refreshBackground();
                        if (mBlurView != null) {
                            mBlurView.pauseBlur();
                        }
                        if (mTopBlurView != null) {
                            mTopBlurView.pauseBlur();
                        }
                    }
                }
                if (batchingMessages) {
                    if (mInput != null && mContactCompleteView != null) {
                        mInput.m0(mContactCompleteView.getObjects() != null
                                && mContactCompleteView.getObjects().size() > 0);
                    }
                }
                if (chatPresenter != null) {
                    chatPresenter.setChatTypeLocked(ChatActivity.hasSelection(ChatActivity.this));
                    chatPresenter.updateView();
                }
                if (ChatActivity.getContactsAdapter(ChatActivity.this) != null) {
                    ChatActivity.getContactsAdapter(ChatActivity.this).refresh();
                }
            }
        };
        // Listen to Completion View events
        mContactCompleteView.setTokenListener(listener);
    }

    static ArrayList getTopContacts(ChatActivity activity) {
        return activity.contactItems;
    }

    private void setSearchModeEnabled(boolean value) {
        // Enabling calls onInputChanged and disabling calls resetInputState. Both also set
        // autoScroll.
        autoScroll = value;
        if (value) {
            onInputChanged();
        } else {
            resetInputState();
        }
    }

    private void showNotifier(boolean visible) {
        if (chatPresenter == null) {
            return;
        }
        // The notifier becomes visible even when visible is false. The fade and the scroll to
        // bottom happen only when it is true.
        mNotifierLayout.setVisibility(View.VISIBLE);
        if (visible) {
            Animation fade = AnimationUtils.loadAnimation(this, 2130772049);

            mNotifierLayout.startAnimation(fade);
            if (chatPresenter == null) {
                return;
            }
            scrollListToBottom(mMessagesList);
        }
    }

    private void openNotifications() {
        chatPresenter.unarchiveThread();
    }

    static AppServices getContactSearcher(ChatActivity activity) {
        return activity.chatViewController;
    }

    private void goBack() {
        Logger.logInfo("ChatActivity", "Go back to previous screen");

        // Short-circuit order means restorePendingThread is only called when the picker is open,
        // search is active and a presenter exists. When it returns true, back closes the picker
        // instead of leaving.
        boolean selectedContactsExist = contactPickerOpen && contactSearchActive && chatPresenter != null && chatPresenter.restorePendingThread();
        if (selectedContactsExist) {
            hideContactPicker();
            getMessagesList().setVisibility(View.VISIBLE);
            setContactsVisible(false);

        } else if (getActiveAdapter() != null && getActiveAdapter().getSelectedMessages().size() > 0) {
            getActiveAdapter().clearSelection();
        } else {
            // This is the only place exitingScreen is set, right before the default back handling.
            exitingScreen = true;
            super.onBackPressed();
        }
    }

    private void doConfirmDeleteMessage(VideoMedia vcard, DialogInterface dialogInterface, int which) {
        saveVcardContact(vcard);
    }

    private void onActionClick(View v) {
        chatPresenter.toggleHeader();
    }

    private void openSchedule() {
        // Any showing dialog is dismissed first, so alertDialog refers to at most one dialog.
        // Exceptions from building or showing are ignored.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        try {
            alertDialog = new StyledDialog.Builder(this)
                    .setPendingLevel(getThemeBackgroundColor())
                    .setTitle(2131886169)
                    .setMessage(2131888675)
                    .setPositiveButton(2131886169, this::onDiscardClicked)
                    .setNegativeButton(2131886278, null)
                    .show();
        } catch (Exception e) {
        }
    }

    static void setPageIndex(ChatActivity activity, int i) {
        activity.currentTab = i;
    }

    private void showConfirmDialog(Message2 message) {
        // Only VideoMedia messages get this dialog. The positive button saves it as a contact
        // through saveVcardContact.
        if (!(message instanceof VideoMedia)) {
            return;
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        VideoMedia vcard = (VideoMedia) message;
        try {
            alertDialog = new StyledDialog.Builder(this)
                    .setPendingLevel(getThemeBackgroundColor())
                    .setTitle(2131888472)
                    .setMessage(2131888471)
                    .setPositiveButton(2131888740, (dialogInterface, which) ->
                            doConfirmDeleteMessage(vcard, dialogInterface, which))
                    .setNegativeButton(2131887791, null)
                    .show();
        } catch (Exception e) {
        }
    }

    private void onNoReplyClick(View v) {
        chatPresenter.toggleHeader();
    }

    private void doNothing() {
    }

    static void setScheduledDate(ChatActivity activity, Date date) {
        activity.startDate = date;
    }

    private void exitSearch() {
        // This does nothing unless emojiClosing is set. Otherwise it clears the searches, resets
        // the flag and returns focus to the message input.
        if (emojiClosing) {
            if (contactSuggestions != null) {
                contactSuggestions.clearSearch();
            }
            if (stickerAdapter != null) {
                stickerAdapter.clear();
            }
            if (emojiAdapter != null) {
                emojiAdapter.clear();
            }
            emojiClosing = false;
            mEmojiSearchEditText.clearFocus();
            mInput.getInputEditText().requestFocus();
            animateSearchTab(mSearchTab, 0, false);
        }
    }

    private String formatToken(Object token) {
        return chatPresenter.formatTokenText(token);
    }

    private void onNotNowClick(View v) {
        mNotifierLayout.setVisibility(View.GONE);
        mNoReplyText.setVisibility(View.VISIBLE);
        // The HTML u tag underlines the text so it reads as a link. The click toggles the header.
        mNoReplyText.setText(Html.fromHtml("<" +
                "u>" + getString(2131886174) + "</u>"));
        mNoReplyText.setTextColor(ContextCompat.getColor(this, 2131099880));
        mNoReplyText.setOnClickListener(this::onNoReplyClick);
    }

    private void unregisterNetworkReceiver() {
        try {
            // isLoading marks the receiver as registered, so unregistering is attempted only then.
            // Exceptions, such as unregistering twice, are swallowed. The flag is always cleared.
            if (isLoading && broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
        isLoading = false;
    }

    static void setScheduledEndDate(ChatActivity activity, Date date) {
        activity.endDate = date;
    }

    private void hideNoNetworkLayout() {
        ViewGroup.LayoutParams params = mNoNetworkLayout.getLayoutParams();
        // A layout already at zero height is left alone. Otherwise the shadow hides at once and
        // the height animates to 0 over 250 ms.
        if (params.height == 0) {
            return;
        }
        mNoNetworkShadow.setVisibility(View.GONE);
        ValueAnimator animator = ValueAnimator.ofInt(params.height, 0);
        animator.addUpdateListener(animation -> onAnimationUpdateListener(params, animation));
        animator.setDuration(250);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    private void attemptResend(int i, MessageModel messageModel, boolean attachment, Long threadId) {
        // A thread id of -1 or no presenter finishes the activity instead of loading a thread.
        if (chatPresenter != null && threadId != -1) {
            chatPresenter.loadThread(threadId, i, messageModel, attachment, false);
            return;
        }
        finish();
    }

    private void onRefreshRequested() {
        refreshView();
    }

    private void updateBottomShadow(RecyclerView view) {
        if (view instanceof MessagesList) {
            // && binds tighter than ||, so isEditTextFocusable() alone is enough to show the
            // shadow, whatever the list's scroll state. For plain RecyclerViews,
            // canScrollVertically(1) means more content lies below.
            if (view != null && ((MessagesList) view).canScrollBeyond(1, 10) || isEditTextFocusable()) {
                mBottomShadow.setVisibility(View.VISIBLE);
            } else {
                mBottomShadow.setVisibility(View.GONE);
            }
        } else if (view != null && view.canScrollVertically(1) || isEditTextFocusable()) {
            mBottomShadow.setVisibility(View.VISIBLE);
        } else {
            mBottomShadow.setVisibility(View.GONE);
        }
    }

    /**
     * This sets inboxFilter, not currentTab.
     */
    static void setTabIndex(ChatActivity activity, int index) {
        activity.inboxFilter = index;
    }

    /**
     * Static, so one value is shared by every ChatActivity instance and is readable through
     * isGroupChat() without one.
     */
    private static boolean isGroupChat;
    /**
     * -1 means no spinner item has been chosen yet. setupSpinner treats -1 specially when picking
     * inboxFilter.
     */
    private int selectedPosition = -1;
    private int sortMode = 0;
    MessagesListAdapter.QuoteClickListener inputListener2;


    private void notifyMessageModel(Message2 pendingMessage) {
        // Only MessageModel instances are checked for blocking. Other Message2 types and a null
        // presenter are ignored.
        if (pendingMessage instanceof MessageModel) {
            MessageModel message = (MessageModel) pendingMessage;
            if (chatPresenter != null) {
                chatPresenter.checkIsBlocked(message);
            }
        }
    }


    private void onDialogCancel(DialogInterface data) {
        showTyping2();
    }


    /**
     * Animates the notifier out over 300ms when it is visible or dismissAfter is set. Otherwise it
     * hides it at once through hideNotifier(false).
     */
    private void toggleNotifier(final boolean dismissAfter) {
        if (mNotifierLayout.getVisibility() == View.VISIBLE || dismissAfter) {
            Animation out = AnimationUtils.loadAnimation(this, 2130772018);
            out.setDuration(300);
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mNotifierLayout.setVisibility(View.GONE);
                    // Runs only after the animation ends, with the inverse of dismissAfter.
                    refreshInputState(ChatActivity.this, !dismissAfter);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mNotifierLayout.startAnimation(out);
        } else {
            hideNotifier(false);
        }
        // These run immediately and do not wait for the exit animation.
        mNoReplyText.setVisibility(View.GONE);
        mInput.m0(false);
    }


    static void setSpinnerSelection(ChatActivity instance, int position) {
        instance.selectedPosition = position;
    }


    private void openSenderChat(MessageModel message) {
        chatPresenter.openContactByPhone(message.getSenderNumber());
    }


    private void dismissActionDialog(View v) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }


    static void setEmojiAdapter(ChatActivity instance, EmojiAdapter adapter) {
        instance.emojiAdapter = adapter;
    }


    private int getFilterMode() {
        return filterMode;
    }

    private void onDismissAndClose(View v) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        closeSearch();
    }

    private void refreshListStacking(boolean flag) {
        MessagesList list = findMessagesList(flag);
        if (list == null) {
            return;
        }
        // Each flag value has its own pending slot in pendingFlags. Once a slot is set, later
        // calls for that flag return here.
        if (list.isScrollPending() || pendingFlags[flag ? 1 : 0])
            return;
        // The slot is only marked when the list overflows in either direction. A list whose
        // content fits still gets a stacking update posted on every call.
        if (list.canScrollVertically(1) || list.canScrollVertically(-1))
            pendingFlags[flag ? 1 : 0] = true;
        // Posted so updateStackFromEnd runs on a later pass of the list's message queue, not
        // inside this call.
        list.post(() -> updateStackFromEnd(list));
    }


    static void setHandler(ChatActivity instance, Handler handler) {
        instance.handler = handler;
    }


    private void setupSpinner(final Spinner spinner, final boolean setupTiles) {
        // The string for the second tab depends on two things: whether messages are being batched,
        // and, if so, whether the input holds any attachments.
        int selectedCount = batchingMessages ? mInput.getAttachments().size() > 0
                ? 2131888677
                : 2131888679
                : 2131888678;
        int iconRes = batchingMessages ? 2131887377 : 2131887378;
        SpinnerData messagesTab = new SpinnerData(this, iconRes, 2131231720);
        SpinnerData contactsTab = new SpinnerData(this, mContactCompleteView.getObjects().size(), selectedCount, 2131231781);
        SpinnerData[] dataList = new SpinnerData[]{messagesTab, contactsTab};
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(this, batchingMessages, dataList);
        spinner.setAdapter(adapter);
        if (batchingMessages) {
            spinner.postDelayed(() -> resetMessagesView(), 2000);
        } else {
            // The list index is 0 for a WhatsApp group and 1 otherwise.
            updateBottomShadow(getMessageListAt(!chatPresenter.isWhatsAppGroup() ? 1 : 0));
        }
        // While the composer is visible the spinner is disabled and dimmed. Image alpha 127 of 255
        // matches the view alpha of 0.5.
        spinner.setEnabled(!isComposerVisible);
        spinner.setAlpha(isComposerVisible ? 0.5f : 1f);
        actionImage.setImageAlpha(isComposerVisible ? 127 : 255);
        ConversationType mode = getAttachmentType();
        if (chatPresenter != null) {
            // prev keeps the old filter so the spinner position is re-applied only when the filter
            // changes.
            final int prev = inboxFilter;
            final boolean isTiledIntent = hasPermissions();
            if (chatPresenter.isWhatsAppGroup()) {
                if ((batchingMessages && isComposerVisible) || selectedPosition == 1 || mode == ConversationType.ONE_TO_ONE) {
                    inboxFilter = isTiledIntent ? 2131887372 : (mInput.getAttachments().size() > 0 ?
                            2131887370 : 2131887371);
                } else if (selectedPosition == -1) {
                    inboxFilter = 2131887373;
                }
            } else {
                // Outside a WhatsApp group the filter is always -1, whatever the selection.
                inboxFilter = -1;
            }
            if (setupTiles) {
                // A previous value of 0, the field default, skips the apply unless
                // hasPermissions() returned true.
                if (prev != inboxFilter && (prev != 0 || isTiledIntent)) {
                    applySpinnerPosition(inboxFilter);
                }
            }
        }

        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the spinner. The listener only moves focus
                // to the input field while batching.
                if (batchingMessages) {
                    mInput.getInputEditText().setFocusable(true);
                    mInput.getInputEditText().setFocusableInTouchMode(true);
                    mInput.getInputEditText().requestFocus();
                }
                return false;
            }
        });

        // The initial selection is set without animation and the presenter mode is set to match.
        // Conversation types other than these two leave the selection as it is.
        if (mode == ConversationType.GROUP_CHAT) {
            spinner.setSelection(0, false);
            chatPresenter.setGroupChatMode(true, true);
        } else if (mode == ConversationType.ONE_TO_ONE) {
            spinner.setSelection(1, false);
            chatPresenter.setGroupChatMode(false, true);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (chatPresenter != null) {
                    // Reporting the already stored position again does nothing, so repeated
                    // callbacks for the same item are harmless.
                    if (i != getSelectedPosition(ChatActivity.this)) {
                        setSpinnerSelection(ChatActivity.this, i);
                        if ((i == 0 && !chatPresenter.isWhatsAppGroup()) || (i == 1 && chatPresenter.isWhatsAppGroup()))
                            refreshPagerState(ChatActivity.this);
                        chatPresenter.setGroupChatMode(i == 0, true);
                        // The filter is recomputed only when more than one contact is selected. It
                        // returns early when the filter already matches.
                        if (getSelectedContacts(ChatActivity.this) != null && getSelectedContacts(ChatActivity.this).size() > 1) {
                            final int filter;
                            if (i == 0) {
                                filter = 2131887373;
                            } else {
                                filter = mInput.getAttachments().size() > 0
                                        ? 2131887370
                                        : 2131887371;
                            }
                            if (getSelectedCount(ChatActivity.this) == filter)
                                return;
                            setTabIndex(ChatActivity.this, filter);
                            // No spinner update once the activity is finishing. Failures are
                            // logged so they never escape the selection callback.
                            if (isFinishing())
                                return;
                            try {
                                applySpinnerPosition(filter);
                            } catch (Exception e) {
                                StringUtils.logError("ChatActivity", e);
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private int getSortMode() {
        return sortMode;
    }


    private void onDialogOptionSelected(int position, DialogInterface data) {
        setUnreadCount2(position);
    }

    private void applyFragmentsOffset(int color) {

        // Applies the colour to every pager page that is a ChatFragment with a list. Other pages
        // are skipped.
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment item = pagerAdapter.getItem(i);
                if (item != null && item instanceof ChatFragment) {
                    ChatFragment chatFragment = (ChatFragment) item;
                    MessagesList list = chatFragment.getChatView();
                    if (list != null) {
                        list.setIncomingBubbleColor(color);
                    }
                }
            }
        }
    }


    static void setComposerOpen(ChatActivity instance, boolean open) {
        instance.composerOpen = open;
    }


    private void bindTileClick(TextView view, boolean z) {
        view.setOnClickListener(v -> showSpinnerPopup(z, v));
    }


    public static void handleContactSelectionCallback(ChatActivity instance, ContactModel[] contacts, Throwable throwable) {
        handleContactModels(instance, contacts, throwable);
    }


    private void requestPermissions() {
        navigator.openPermission(this, false);
    }


    private void onFilterSelected(int position, View data) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        chatPresenter.setUnreadCount(position);
    }

    private void applyShadowColor(int backgroundColor) {
        // A colour of 0 selects the drawable resources instead of a computed gradient. Each shadow
        // view is null-checked because any of them may be absent.
        if (backgroundColor != 0) {
            float[] hsv = new float[3];
            Color.colorToHSV(backgroundColor, hsv);
            // Darkens the colour by lowering HSV value by 0.2, floored at 0. A value of 0.9
            // becomes 0.7, and 0.1 becomes 0.
            if (hsv[2] > 0.2f) {
                hsv[2] -= 0.2f;
            } else {
                hsv[2] = 0;
            }
            backgroundColor = Color.HSVToColor(hsv);

            // Alpha 85 of 255 is about one third opacity. The second colour has the same RGB at
            // alpha 0, so each gradient fades to fully transparent.
            backgroundColor = Color.argb(85, Color.red(backgroundColor),
                    Color.green(backgroundColor), Color.blue(backgroundColor));
            int noNetworkColor = Color.argb(0, Color.red(backgroundColor),
                    Color.green(backgroundColor), Color.blue(backgroundColor));

            int[] gradientColors = new int[]{backgroundColor, noNetworkColor};

            GradientDrawable shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    gradientColors);

            // The reversed stop order makes the bottom shadow fade upward, while the top and
            // no-network shadows fade downward.
            int[] gradientColors2 = new int[]{noNetworkColor, backgroundColor};

            GradientDrawable shadowDrawable2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    gradientColors2);

            if (mShadow != null)
                mShadow.setBackground(shadowDrawable);
            if (mNoNetworkShadow != null)
                mNoNetworkShadow.setBackground(shadowDrawable);
            if (mBottomShadow != null)
                mBottomShadow.setBackground(shadowDrawable2);
        } else {
            if (mShadow != null)
                mShadow.setBackgroundResource(2131230852);
            if (mNoNetworkShadow != null)
                mNoNetworkShadow.setBackgroundResource(2131230852);
            if (mBottomShadow != null) {
                mBottomShadow.setBackgroundResource(2131230954);
            }
        }
    }

    public static void insertTextFromCallback(ChatActivity instance, String text, String imagePath) {
        instance.insertText(text, imagePath);
    }


    static void setAttachmentOpen(ChatActivity instance, boolean open) {
        instance.isAttachmentOpen = open;
    }


    public static boolean isGroupChat() {
        return isGroupChat;
    }


    private void onRetryClicked(View v) {
        chatPresenter.retryPendingMessage();
    }

    private void onDialogDismissClicked(View v) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Grows the tile button the finger is moving toward and resets the rest. Does nothing while
     * the share overlay is gone. Any button that is neither delete nor send is treated as the
     * share tile.
     */
    private void updateTileDirection(final ImageButton sourceButton, float currentX, float currentY, float currentRawX, float currentRawY) {
        if (mTileShareOverlay.getVisibility() == View.GONE)
            return;
        View hoverLayout;
        if (sourceButton.equals(mTileDeleteButton)) {
            hoverLayout = mTileDeleteLayout;
        } else if (sourceButton.equals(mTileSendButton)) {
            hoverLayout = mTileSendLayout;
        } else {
            hoverLayout = mTileShareLayout;
        }
        int[] hoverVisibleRegion = new int[2];
        hoverLayout.getLocationOnScreen(hoverVisibleRegion);
        float x2 = hoverVisibleRegion[0] + (hoverLayout.getWidth() / 2);
        float y2 = mTileShareOverlay.getHeight() - StringUtils.dpToPx(this, 30);
        // The start distance uses raw screen coordinates and the current distance uses view-local
        // ones. Both are measured to the same target point: the horizontal centre of the hovered
        // tile, at 30dp above the bottom of the overlay.
        double originalDistance = Math.sqrt(Math.pow(x2 - currentRawX, 2) + Math.pow(y2 - currentRawY, 2));

        double currentDistance = Math.sqrt(Math.pow(x2 - currentX, 2) + Math.pow(y2 - currentY, 2));

        // diffPercent is the share of the start distance the finger has covered. Start 200px and
        // now 50px gives 0.75. A zero start distance counts as fully arrived.
        double diffPercent;
        if (originalDistance > 0) {
            diffPercent = (originalDistance - currentDistance) / originalDistance;
        } else {
            diffPercent = 1;
        }
        // Moving away gives a negative share. It is clamped to 0 so the button never shrinks below
        // its 40dp base. Since currentDistance is never negative, the share never exceeds 1.
        if (diffPercent < 0) {
            diffPercent = 0;
        }
        ViewGroup.LayoutParams params;
        params = sourceButton.getLayoutParams();
        // The size runs from 40dp at share 0 up to the full screen size at share 1. With a 1080px
        // screen, 40dp = 120px and share 0.5, the button becomes 120 + 0.5 * 960 = 600px square.
        final int maxSize = (int) StringUtils.getScreenSize(this) - (int) StringUtils.dpToPx(this, 40);
        params.height = params.width = (int) (StringUtils.dpToPx(this, 40) + diffPercent * maxSize);
        sourceButton.setLayoutParams(params);
        // Only the tile being approached stays enlarged. The other two go back to their base size
        // on every move.
        if (sourceButton.equals(mTileDeleteButton)) {
            Logger.logDebug("ChatActivity", "Direction: Towards delete button");
            resetButtonSize(mTileSendButton);
            resetButtonSize(mTileShareButton);
        } else if (sourceButton.equals(mTileSendButton)) {
            Logger
                    .logDebug("ChatActivity", "Direction: Towards send button\n" + "Initial: " + originalDistance + "\n" +
                            "Final: " + currentDistance);
            resetButtonSize(mTileDeleteButton);
            resetButtonSize(mTileShareButton);
        } else if (sourceButton.equals(mTileShareButton)) {
            Logger.logDebug("ChatActivity", "Direction: Towards share button " + "Initial: " + originalDistance + "\n" +
                    "Final: " + currentDistance);
            resetButtonSize(mTileSendButton);
            resetButtonSize(mTileDeleteButton);
        }
    }


    static void setEmojiTab(ChatActivity instance, OnPanelSelectListener.PanelType type) {
        instance.composerMode = type;
    }

    /** The search panel now shows this kind (its search field searches it). */
    static void setSelectedPanel(ChatActivity instance, OnPanelSelectListener.PanelType type) {
        instance.currentPanel = type;
        instance.composerMode = type;
    }



    private boolean isContactsVisible() {
        // True when search is available or the contacts list is on screen. A null list counts as
        // not visible.
        return isSearchAvailable()
                || (mContactsList != null && mContactsList.getVisibility() == View.VISIBLE);
    }


    private void onClearClicked(View v) {
        chatPresenter.showLoading();
    }

    private void showTypingIndicator(MessageModel message) {
        if (message != null) {
            // The handler is created on the first message only, so the indicator row is added
            // once. Later calls just re-arm the timer.
            if (handler == null) {
                getAdapterForType(0).deleteMessage("typing_indicator.gif");
                getAdapterForType(0).addMessage(message, false, false);
                handler = new Handler(Looper.getMainLooper());
            }
            // The pending task is removed before re-posting, so at most one is queued and it fires
            // 5s after the latest message.
            handler.removeCallbacks(hideKeyboardTask);
            handler.postDelayed(hideKeyboardTask, 5000);
            // Auto-scroll happens only while the first tab is showing. A null message does
            // nothing.
            if (currentTab == 0) {
                scrollListToBottom(mMessagesList);
            }
        }
    }


    static void setContactSuggestions(ChatActivity instance, GiphyGridView view) {
        instance.contactSuggestions = view;
    }


    protected boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    private void onSearchFocusChanged(View v, boolean hasFocus) {
        // On focus loss the search tab collapses. The emoji panel reopens only if it is pending,
        // not already opening, and currently at height 0.
        if (!hasFocus) {
            emojiClosing = false;
            animateSearchTab(mSearchTab, 0, false);
            if (emojiPending && !emojiOpening &&
                    mEmojiLyt.getLayoutParams().height == 0) {
                animateSearchTab(mEmojiLyt, getResources().getDimensionPixelSize(2131166099), false);
            }
        }
    }


    private void updateMessageAt(int position, final MessageModel message, int updatesCount) {
        if (chatPresenter == null)
            return;
        // Any non-zero updatesCount is passed as true.
        chatPresenter.insertMessage(position, message, updatesCount != 0);
    }

    public static void deleteMessageCallback(ChatActivity owner, MessageModel message) {
        owner.deleteMessage(message);
    }


    public static void onMessageDeletedCallback(ChatActivity instance, MessageModel attachment) {
        instance.onMessageDeleted(attachment);
    }


    static void setTileAdapter(ChatActivity instance, StickerAdapter adapter) {
        instance.stickerAdapter = adapter;
    }

    private boolean isSearchAvailable() {
        // Needs the signature visible and either batching or a selected group.
        return signatureVisible && (batchingMessages || isSelectedGroup);
    }

    private void onSearchToggled(View v, boolean checked) {
        // Recorded before the null check so the toggle state is kept even without a presenter.
        locationPending = checked;

        if (chatPresenter == null) {
            return;
        }

        if (checked) {
            chatPresenter.setLoadingState(false);
            clearSearchState();
        } else {
            final String searchTerm = mContactCompleteView.getSearchTerm();
            // Turning the toggle off with a non-blank term dials the trimmed term.
            if (searchTerm != null && !searchTerm.trim().isEmpty()) {
                chatPresenter.dialPhone(searchTerm.trim());
            }
        }

        // The message list comes back only when the toggle is off and contacts are already chosen.
        // Every other case shows the contact list and filters it by the current term.
        if (!checked && mContactCompleteView.getObjects().size() != 0) {
            setSearchActive(false);
            chatPresenter.applyChatPreference();
            mMessagesList.setVisibility(View.VISIBLE);
            setContactsVisible(false);
            mBlurView.startBlur();
            mTopBlurView.startBlur();
        } else {
            resetSearchResults();
            hideStickyHeaders();
            mMessagesList.setVisibility(View.GONE);
            setContactsVisible(true);
            final String defaultSignatureHint = getString(2131888529);
            chatPresenter.filterContactsAsync(mContactCompleteView.getSearchTerm(), defaultSignatureHint);
            mBlurView.pauseBlur();
            mTopBlurView.pauseBlur();
        }
    }


    private void refreshMessagesList(MessagesList x) {
        if (chatPresenter != null) {
            super.scrollListToBottom(x);
        }
    }


    static void setShadowAlpha(ChatActivity instance, float status) {
        instance.blurRadius = status;
    }

    private void insertText(String text, String extra) {
        mInput.G(text, extra, null);
    }


    private void deleteMessage(MessageModel message) {
        chatPresenter.shareTileNotify(message);
    }


    private void showKeyboard() {
        mContactCompleteView.setFocusable(true);
        mContactCompleteView.setFocusableInTouchMode(true);
        mContactCompleteView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mContactCompleteView, InputMethodManager.SHOW_IMPLICIT);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resetKeyboardOffset();
        }
        updateBottomShadow(null);
    }


    static void setSortMode(ChatActivity instance, int sortMode) {
        instance.sortMode = sortMode;
    }


    /**
     * Always returns two slots. The second is non-null only when "+" plus the term normalises to a
     * different non-empty number. In that case both entries also get a country code.
     */
    private ContactModel[] buildContactModels(final String searchTerm) {
        final ContactModel contactModel = new ContactModel();
        final String phoneWithCode = StringUtils.normalizePhoneNumber(getApplicationContext(), searchTerm);
        contactModel.setDisplayName(getString(2131888529));
        contactModel.setUnsaved(true);
        ContactModel secondaryContact = null;

        if (phoneWithCode != null && !phoneWithCode.isEmpty()) {
            if (!phoneWithCode.equals(searchTerm) && !phoneWithCode.equals("+" + phoneWithCode)) {
                final String searchTermWithPrefix = "+" + searchTerm;
                final String otherPhone = StringUtils.normalizePhoneNumber(getApplicationContext(), searchTermWithPrefix);
                if (otherPhone != null && !otherPhone.isEmpty() && !otherPhone.equals(phoneWithCode)) {
                    secondaryContact = contactModel.copy();
                    secondaryContact.setPhoneNumber(otherPhone);
                    contactModel.setCountryCode(StringUtils.getCountryCode(phoneWithCode));
                    secondaryContact.setCountryCode(StringUtils.getCountryCode(otherPhone));
                }
            }
            contactModel.setPhoneNumber(phoneWithCode);
        } else {
            contactModel.setPhoneNumber(searchTerm);
        }
        return new ContactModel[]{contactModel, secondaryContact};
    }


    private void onMessageDeleted(MessageModel message) {
        chatPresenter.shareTileNotify(message);
    }


    private void onContactActionClicked(ContactModel model, View v) {
        addContact(model);
        dismissPopup();
    }


    static void setFilterMode(ChatActivity instance, int filterMode) {
        instance.filterMode = filterMode;
    }


    private void onContactsResult(final ContactModel[] contacts, Throwable e) {
        if (chatPresenter == null) return;
        // Only a two-slot array is handled. One number updates the tag directly, and two numbers
        // open a picker. Any other shape does nothing, and the error argument is not read.
        if (contacts != null && contacts.length == 2) {
            if (contacts[0] != null && contacts[1] == null) {
                chatPresenter.updateTag(mContactCompleteView.getObjects(), contacts[0]);
            } else if (contacts[0] != null && contacts[1] != null) {
                showContactPicker(contacts);
            }
        }
    }


    private void onFastAnswerButtonClicked(View v) {
        fastAnswerClicked(v);
    }


    private void onPopupClosed(View v) {
        dismissPopup();
    }


    static void setSelectedContacts(ChatActivity instance, ArrayList selectedContacts) {
        instance.selectedContacts = selectedContacts;
    }

    /**
     * Same result shape as buildContactModels. When normalisation yields nothing, the phone number
     * stays as it was on the copy.
     */
    private ContactModel[] buildContactModelsFor(final ContactModel contact) {
        final ContactModel contactModel = contact.copy();
        final String phoneWithCode = StringUtils.normalizePhoneNumber(getApplicationContext(), contactModel.getPhoneNumber());
        ContactModel secondaryContact = null;

        if (phoneWithCode != null && !phoneWithCode.isEmpty()) {
            // A second candidate is tried only if normalisation changed the number beyond adding a
            // leading "+".
            if (!phoneWithCode.equals(contactModel.getPhoneNumber()) &&
                    !phoneWithCode.equals("+" + contactModel.getPhoneNumber())) {
                final String searchTermWithPrefix = "+" + contactModel.getPhoneNumber();
                final String otherPhone = StringUtils.normalizePhoneNumber(getApplicationContext(), searchTermWithPrefix);
                if (otherPhone != null && !otherPhone.isEmpty() && !otherPhone.equals(phoneWithCode)) {
                    secondaryContact = contact.copy();
                    secondaryContact.setPhoneNumber(otherPhone);
                    contactModel.setCountryCode(StringUtils.getCountryCode(phoneWithCode));
                    secondaryContact.setCountryCode(StringUtils.getCountryCode(otherPhone));
                }
            }
            contactModel.setPhoneNumber(phoneWithCode);
        }
        return new ContactModel[]{contactModel, secondaryContact};
    }

    private void onSenderNumberClicked(MessageModel message) {
        chatPresenter.openContactByPhone(message.getSenderNumber());
    }

    private void showContactPopup(final ContactModel model, final Rect rect) {
        // Any earlier popup is closed first so only one is shown at a time.
        dismissPopup();
        final LayoutInflater inflater = getLayoutInflater();
        final View popupView = inflater.inflate(2131558478, null);
        final FastContactsAdapter.ViewHolder holder = new FastContactsAdapter.ViewHolder(popupView, imageRequestManager);
        chatPresenter.bindContactRow(holder, -1, model, true);
        holder.mActionButton.setOnClickListener(c -> onContactActionClicked(model, c));
        popupView.setOnClickListener(c -> onPopupClosed(c));
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // A non-null background, even an empty one, is what lets outside touches dismiss the popup
        // on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Measured unconstrained so its height is known before choosing a position.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int hitHeight = rect.bottom - rect.top;
        final int contactsBottom = mContactCompleteView.getTop() + mContactCompleteView.getMeasuredHeight();
        // If the row starts above contactsBottom - hitHeight, the popup's bottom lines up with the
        // row's bottom. Otherwise it opens 16dp below the contacts view. With contactsBottom 800
        // and a 100px row, a row top of 600 gives the first case.
        if (rect.top < contactsBottom - hitHeight) {
            popupWindow.showAtLocation(mContactCompleteView, Gravity.NO_GRAVITY,
                    rect.left, rect.bottom - popupView.getMeasuredHeight());

        } else {
            final int pad = (int) StringUtils.dpToPx(this, 16);
            popupWindow.showAtLocation(mContactCompleteView, Gravity.NO_GRAVITY,
                    rect.left, contactsBottom + pad);
        }
    }
    private boolean networkWarningShown = false;

    public static void forwardBooleanResult(ChatActivity activity, Boolean value) {
        activity.onBooleanResult(value);
    }

    static void setContactItems(ChatActivity activity, ArrayList list) {
        activity.contactItems = list;
    }

    private void onContactsLoaded(ContactModel[] models, Throwable error) {
        if (chatPresenter == null) {
            return;
        }
        // Only two-element arrays are handled. A contact in the first slot with an empty second
        // slot toggles that one contact's selection; two non-null entries go to handleContactPair;
        // any other length or shape is ignored.
        if (models != null && models.length == 2) {
            ContactModel model = models[0];
            if (model != null && models[1] == null) {
                // Compares phone numbers, not object identity, against the contacts already shown
                // in the recipient field. The recipient list is then only pushed once for a number
                // that is already present.
                Iterator<ContactModel> iterator = mContactCompleteView.getObjects().iterator();
                boolean alreadySelected = false;
                while (iterator.hasNext()) {
                    if (Utils.isSamePhoneNumber(this, iterator.next().getPhoneNumber(), models[0].getPhoneNumber())) {
                        alreadySelected = true;
                        break;
                    }
                }
                ArrayList list = selectedContacts;
                if (list == null) {
                    selectedContacts = new ArrayList<>();
                } else if (list.contains(models[0])) {
                    selectedContacts.remove(models[0]);
                    Iterator topContacts = contactItems.iterator();
                    boolean inTopContacts = false;
                    while (topContacts.hasNext()) {
                        // The break leaves only the inner loop, so the remaining groups are still
                        // scanned; this does not change the result once the flag is true.
                        for (TopContact.LightContact contact : ((TopContact) topContacts.next()).getContacts()) {
                            if (Utils.isSamePhoneNumber(this, contact.getPhoneNumber(), models[0].getPhoneNumber())) {
                                inTopContacts = true;
                                break;
                            }
                        }
                    }
                    if (!inTopContacts) {
                        chatPresenter.updateRecipients(mContactCompleteView.getObjects(), models[0]);
                    }
                } else {
                    selectedContacts.add(models[0]);
                }
                if (!alreadySelected) {
                    chatPresenter.updateRecipients(mContactCompleteView.getObjects(), models[0]);
                }
                // Redraws every row so the selected state of each contact matches
                // selectedContacts.
                contactsAdapter.notifyDataSetChanged();
                return;
            }
            if (model != null && models[1] != null) {
                handleContactPair(models);
            }
        }
    }

    private void onChatImageClick(ChatImageView imageView, View clickedView) {
        chatPresenter.openImage(imageView);
    }

    private void onConfirmDialogClick(DialogInterface dialog, int which) {
        chatPresenter.confirmPendingAction();
    }

    static void dispatchInputExpanded(ChatActivity activity, boolean expanded) {
        activity.setInputExpanded(expanded);
    }

    /**
     * The animator must be built with ofInt, because the animated value is cast to Integer.
     * requestLayout is needed for the new height to take effect.
     */
    private static void applyAnimatedHeight(View view, ValueAnimator animator) {
        int height = (Integer) animator.getAnimatedValue();
        view.getLayoutParams().height = height;
        view.requestLayout();
    }

    private String formatValue(Object value) {
        return chatPresenter.getDisplayText(value);
    }

    static void dispatchViewState(ChatActivity activity, View view, int state, boolean animate) {
        activity.applyViewState(view, state, animate);
    }

    private void onAcceptDialogClick(DialogInterface dialog, int which) {
        chatPresenter.acceptPendingAction();
    }

    private String formatEntry(Object value) {
        return chatPresenter.getDisplayText(value);
    }

    /**
     * params are the banner's own layout params, captured when the animation starts, so each frame
     * writes the same object and re-lays out the banner.
     */
    private void applyBannerHeight(ViewGroup.LayoutParams params, ValueAnimator animator) {
        params.height = (Integer) animator.getAnimatedValue();
        mNoNetworkLayout.requestLayout();
    }

    // Shows the banner for missing or limited connectivity and slides it in.
    private void updateNetworkBanner() {
        // Priority is offline, then the primary warning, then the secondary warning. Both warnings
        // count only while the presenter requires the network. With none of them, the banner is
        // hidden and nothing animates.
        NetworkState networkState = NetworkState.getInstance(getApplicationContext());
        if (networkState != null && chatPresenter != null) {
            boolean offline = !networkState.isConnected();
            boolean primaryWarning = networkState.hasPrimaryWarning() && chatPresenter.requiresNetwork();
            boolean secondaryWarning = networkState.hasSecondaryWarning() && chatPresenter.requiresNetwork();
            // Set before the checks, so it stays true even when the banner ends up hidden.
            networkWarningShown = true;
            if (offline) {
                mNoNetworkIcon.setImageResource(2131231785);
                mNoNetworkText.setText(2131887794);
                mNoNetworkCta.setVisibility(View.GONE);
            } else if (primaryWarning) {
                mNoNetworkIcon.setImageResource(2131231787);
                mNoNetworkText.setText(2131887802);
                mNoNetworkCta.setText(2131886173);
                mNoNetworkCta.setVisibility(View.VISIBLE);
            } else {
                if (!secondaryWarning) {
                    hideNetworkBanner();
                    return;
                }
                mNoNetworkIcon.setImageResource(2131231821);
                mNoNetworkText.setText(2131888737);
                mNoNetworkCta.setText(2131887359);
                mNoNetworkCta.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams layoutParams = mNoNetworkLayout.getLayoutParams();
            // A banner that already has height is not animated again; only its icon and texts
            // change. Its height stays whatever the earlier state gave it.
            if (layoutParams.height > 0) {
                return;
            }
            // The offline state hides the action button, so it uses the smaller height. Both
            // warning states show the button and use the larger height.
            int targetHeight = offline ? mMinHeight : mMaxHeight;
            mNoNetworkShadow.setVisibility(View.VISIBLE);
            // Grows from 0 to the target over 250 ms. A banner reset to height 0 is expected
            // before the next show.
            ValueAnimator animator = ValueAnimator.ofInt(0, targetHeight);
            animator.addUpdateListener(animation -> applyBannerHeight(layoutParams, animation));
            animator.setDuration(250L);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        }
    }

    static void refreshMessagesLayout(ChatActivity activity) {
        activity.updateMessagesLayout();
    }

    private void onDeclineDialogClick(DialogInterface dialog, int which) {
        chatPresenter.declinePendingAction();
    }

    private void onAttachmentPicked(Uri uri, String type) {
        mInput.addAttachment(uri.toString(), type, null);
    }

    static void notifyChatTypeSwitched(ChatActivity activity) {
        activity.onChatTypeSwitched();
    }

    /**
     * The pager now shows the other side of the thread (page 0 is the group side): the presenter
     * switches to it, with the adapters swapped so the shown page's adapter is the active one.
     */
    private void onChatTypeSwitched() {
        if (chatPresenter == null) {
            return;
        }
        boolean group = !chatPresenter.isGroupSelected();
        chatPresenter.setActiveAdapter(group ? groupMessageAdapter : messageAdapter);
        chatPresenter.setInactiveAdapter(group ? messageAdapter : groupMessageAdapter);
        chatPresenter.setGroupMode(group, true);
        invalidateOptionsMenu();
    }

    private void onMessageIdLoaded(int position, MessageModel model, boolean flag, Long messageId) {
        // -1 marks a message with no id. messageId must not be null, because it is unboxed here.
        if (chatPresenter != null && messageId.longValue() != -1L) {
            chatPresenter.processMessage(messageId, position, model, flag, false);
        }
    }

    private void setReplyDisabled(boolean disabled) {
        View blurView = this.mBlurView;
        blurView.setVisibility(disabled ? View.GONE : View.VISIBLE);
        setInputBarVisibility(disabled ? View.GONE : View.VISIBLE);
        // Read after setInputBarVisibility, so it sees the new state. Weight sum 1 with the send
        // tile gone, 2 with it visible, so the remaining tiles fill the row.
        if (mInput.getVisibility() == View.GONE) {
            mTileButtonsLayout.setWeightSum(1.0F);
            mTileSendButton.setVisibility(View.GONE);
        } else {
            mTileButtonsLayout.setWeightSum(2.0F);
            mTileSendButton.setVisibility(View.VISIBLE);
        }
        // The no-reply text shows only when replies are disabled and the text is not suppressed.
        mNoReplyText.setVisibility(!disabled || suppressNoReplyText ? View.GONE : View.VISIBLE);
        // 8 dp converted to pixels for the current density.
        int padding = (int) Utils.dpToPx(getApplicationContext(), 8.0F);
        mNoReplyText.setPadding(padding, padding, padding, padding);
        mNotifierLayout.setVisibility(View.GONE);
        if (disabled) {
            closeInputPanel();
        }
        if (disabled || suppressNoReplyText) {
            refreshNoReplyState();
        }
    }


    private void attachBlurToList(MessagesList list) {
        try {
            // Scrolling up one pixel and back down leaves the position unchanged but forces a
            // scroll pass on the list before the blur layouts are bound to it. A failure here is
            // only logged.
            list.scrollBy(0, -1);
            list.scrollBy(0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTopBlurView.startBlur();
        mBlurView.startBlur();
        mTopBlurView.setAlpha(1.0F);
        mBlurView.setAlpha(1.0F);
    }

    private String formatItem(Object value) {
        return chatPresenter.getDisplayText(value);
    }

    private void onSelectionAction() {
        // With exactly one selected item, the action waits for confirmation. Any other count
        // applies it at once.
        if (chatPresenter.getSelectionCount() == 1) {
            Dialog dialog = alertDialog;
            // Dismisses a still-open dialog first, so repeated taps do not stack dialogs.
            if (dialog != null && dialog.isShowing()) {
                alertDialog.dismiss();
            }
            try {
                alertDialog = new StyledDialog.Builder(this).setPendingLevel(getThemeColor()).setTitle(2131886170).setMessage(2131888684)
                        .setPositiveButton(2131886170, (dialogInterface, which) -> onSelectionDialogConfirm(dialogInterface, which))
                        .setNegativeButton(2131886278, null).show();
            } catch (Exception e) {}
        } else {
            chatPresenter.applyToSelection();
        }
    }


    private void onApplyToMessagesConfirm(DialogInterface dialog, int which) {
        chatPresenter.applyToMessages(getActiveAdapter().getSelectedMessages(), false);
        // Media viewer fragments show the same messages, so each one is refreshed after the change
        // is applied.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment instanceof MediaViewerFragment) {
                ((MediaViewerFragment) fragment).refreshContent();
            }
        }
    }

    private void startRefreshing() {
        isRefreshing = true;
        updateMessagesLayout();
    }

    private void applyPendingState() {
        if (chatPresenter == null) return;

        // Recomputed on every call, so a change in permissions can switch the conversation type.
        inputMode = resolveChatType(inputMode, hasPermissions());
        boolean hideNavigation = true;
        boolean hasMultipleRecipients = chatPresenter.currentThread != null && chatPresenter.currentThread.getContacts().size() > 1;
        // Either a thread with more than one contact or more than one recipient entered counts as
        // multiple recipients.
        hasMultipleRecipients = hasMultipleRecipients || mContactCompleteView.getObjects().size() > 1;

        // While the entered recipients differ in count from the open thread's contacts, the screen
        // is left as it is.
        if ((chatPresenter.currentThread != null) && !mContactCompleteView.getObjects().isEmpty() && chatPresenter.currentThread.getContacts().size() != mContactCompleteView.getObjects().size())
            return;
        // Navigation stays visible for group threads or when more than one contact is selected.
        if ((chatPresenter.currentThread != null && chatPresenter.isGroupThread())
                || (selectedContacts != null && selectedContacts.size() > 1))
            hideNavigation = false;

        if (hideNavigation) {
            setNavVisibility(View.GONE);
            invalidateOptionsMenu();
        }

        // The anchor toolbar is built only when batching messages or with several recipients.
        // Every other case takes the custom-toolbar branch at the end.
        if (batchingMessages || hasMultipleRecipients) {
            anchorView = getLayoutInflater().inflate(R.layout.anchor_compose_view, null);
            anchorView.setTag(R.layout.anchor_compose_view);
            TextView subTitle = anchorView.findViewById(R.id.toolbar_subtitle);
            tabLayout = anchorView.findViewById(R.id.search_category_tabs);
            mSpinner = anchorView.findViewById(R.id.spinner);
            actionImage = anchorView.findViewById(R.id.right_icon);
            int color = getResources().getColor(R.color.colorAccent);

            // An unset (0) or light theme color keeps the accent color; a dark one uses -1, which
            // as an ARGB int is opaque white.
            int armColor = (getThemeColor() == 0 || ColorUtils.isLight(getThemeColor()))
                    ? color : -1;
            actionImage.setColorFilter(armColor, PorterDuff.Mode.SRC_IN);
            setupSpinner(mSpinner, hasMultipleRecipients);

            if (batchingMessages) {
                setTabLayoutVisibility(View.GONE);
                setNavVisibility(hasMultipleRecipients && !hideNavigation ? View.VISIBLE : View.GONE);
                subTitle.setText("");
                mChatViewPager.setVisibility(View.GONE);
                // The contact list shows while the recipient field has focus or is still empty;
                // otherwise the messages show.
                boolean showContacts = (mContactCompleteView.hasFocus() || mContactCompleteView.getObjects().size() == 0);
                // The delayed progress update is only scheduled when the contact list is currently
                // hidden.
                if (mContactsList.getVisibility() == View.GONE) {
                    hideStickyRunnable = () -> setProgressVisible(showContacts);
                    runDelayed(hideStickyRunnable, 500);
                }
                setContactsVisible(showContacts);
                mMessagesList.setVisibility(showContacts ? View.GONE : View.VISIBLE);
                if (!mContactCompleteView.hasFocus() && mContactCompleteView.getObjects().size() != 0) {
                    chatPresenter.onRecipientsSelected();
                    mBlurView.startBlur();
                    mTopBlurView.startBlur();
                } else {
                    clearSearchState();
                    mBlurView.pauseBlur();
                    mTopBlurView.pauseBlur();
                }
                // The adapter is replaced only when it differs, so repeated calls do not reset the
                // list.
                if (!getActiveAdapter().equals(mMessagesList.getAdapter())) {
                    mMessagesList.setAdapter(getActiveAdapter());
                    mMessagesList.clearAdapterAndPool().refreshAdapter();
                }
            } else if (chatPresenter.currentThread != null) {
                bindTileClick(subTitle, SharedPreferenceManager.getInstance(this).getChatTemplate(String.valueOf(threadId)) != null);

                // BOTH shows two pager pages with tabs: page 0 is the group chat and page 1 is the
                // one-to-one chat.
                if (inputMode == ConversationType.BOTH) {
                    setTabLayoutVisibility(View.VISIBLE);
                    setNavVisibility(View.GONE);
                    setupMessagesList(0);
                    setupMessagesList(1);
                    // Clears tabs from an earlier call before building the new ones.
                    tabLayout.removeAllTabs();
                    View firstTab = View.inflate(this, R.layout.tab_layout, null);
                    hintPopup = new HintPopup(this).setText(getString(R.string.button_group))
                            .setAnchor(firstTab);
                    ImageView imageGroup = firstTab.findViewById(R.id.card_company);
                    imageGroup.setImageResource(R.drawable.ic_group_chat);
                    int group_color = chatPresenter.isGroupSelected() ? R.color.colorPrimaryLight : R.color.grey1;
                    imageGroup.setColorFilter(ContextCompat.getColor(this, group_color));

                    View secondTab = View.inflate(this, R.layout.tab_layout, null);
                    ImageView imagePerson = secondTab.findViewById(R.id.card_company);
                    int person_color = !chatPresenter.isGroupSelected() ? R.color.colorPrimaryLight : R.color.grey1;
                    imagePerson.setColorFilter(ContextCompat.getColor(this, person_color));
                    imagePerson.setImageResource(R.drawable.ic_speaker_offline);

                    tabLayout.setupWithViewPager(mChatViewPager);

                    // Tab 0 gets the group view; every later tab gets the person view.
                    for (int t = 0; t < tabLayout.getTabCount(); t++) {
                        TabLayout.Tab tab = tabLayout.getTabAt(t);
                        if (t == 0) {
                            tab.setCustomView(firstTab);
                        } else {
                            tab.setCustomView(secondTab);
                        }
                    }
                    // The start tab picks which adapter is active. -1 leaves the presenter's
                    // adapters unchanged.
                    if (mStartTab == 0) {
                        chatPresenter.setActiveAdapter(groupMessageAdapter);
                        chatPresenter.setInactiveAdapter(messageAdapter);
                    } else if (mStartTab == 1) {
                        chatPresenter.setActiveAdapter(messageAdapter);
                        chatPresenter.setInactiveAdapter(groupMessageAdapter);
                    }

                    mChatViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        boolean scrollStarted = false;
                        boolean sendPopup = false;
                        int selectedPage = 0, oldPage = 0;
                        boolean looking = false;

                        @Override
                        public void onPageSelected(int position) {
                            setSpinnerSelection(ChatActivity.this, position);
                            // Notifies only when the selected page disagrees with the presenter's
                            // group flag, since page 0 means group.
                            if ((position == 0 && !chatPresenter.isGroupSelected()) || (position == 1) && chatPresenter.isGroupSelected()) {
                                notifyChatTypeSwitched(ChatActivity.this);
                            }
                            if (getPagerAdapter(ChatActivity.this) != null) {
                                Fragment fragmentAt = getPagerAdapter(ChatActivity.this)
                                        .getItem(position);
                                if (fragmentAt == null || fragmentAt.getView() == null) {
                                    return;
                                }

                                // Draws the selected page's view above the neighbouring page.
                                fragmentAt.getView().bringToFront();
                            }
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            // The first non-zero offset of a scroll records the page it started
                            // from. If the user is dragging, blur is resumed and sticky headers
                            // are hidden for the swipe.
                            if (!scrollStarted && positionOffset > 0) {
                                scrollStarted = true;
                                oldPage = selectedPage;
                                selectedPage = mChatViewPager.getCurrentItem();
                                if (looking) {
                                    resumeBlurViews();
                                    chatPresenter.notifyScroll(looking, selectedPage == 0);
                                    hideStickyHeaders();
                                }
                            } else {
                                selectedPage = mChatViewPager.getCurrentItem();
                            }
                            if (oldPage != selectedPage) {
                                sendPopup = true;
                            }
                            // A drag that settles back at offset 0 ends the page switch, then
                            // clears the drag flag.
                            if (positionOffset == 0 && looking && selectedPage == mChatViewPager.getCurrentItem() && scrollStarted) {
                                chatPresenter.finishPageSwitch();
                                chatPresenter.setPageSwitching(false);
                                looking = false;
                            }
                            if (positionOffset == 0) {
                                scrollStarted = false;
                                chatPresenter.resetScrollState();
                            }
                        }

                        Runnable firstLoad = new Runnable() {
                            @Override
                            public void run() {
                                setFirstLoad(ChatActivity.this, false);
                            }
                        };

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            Log.e("pagerDrag", state + " ");
                            // Each state change cancels the pending reset. Only 100 ms of idle
                            // after a scroll clears the first-load flag, and a new drag sets it
                            // again.
                            getMessagesList().removeCallbacks(firstLoad);
                            if (state == ViewPager.SCROLL_STATE_IDLE) {
                                getMessagesList().postDelayed(firstLoad, 100);

                                if (getSelectedPosition(ChatActivity.this) == 0) {
                                    chatPresenter.setActiveAdapter(groupMessageAdapter);
                                    chatPresenter.setInactiveAdapter(messageAdapter);
                                    // Messages are loaded only when F() of the newly active
                                    // adapter returns 0.
                                    if (groupMessageAdapter.getItemCount() == 0) {
                                        chatPresenter.loadMessages();
                                    }
                                    chatPresenter.setGroupMode(true, false);
                                } else if (getSelectedPosition(ChatActivity.this) == 1) {
                                    chatPresenter.setActiveAdapter(messageAdapter);
                                    chatPresenter.setInactiveAdapter(groupMessageAdapter);
                                    if (messageAdapter.getItemCount() == 0) {
                                        chatPresenter.loadMessages();
                                    }
                                    chatPresenter.setGroupMode(false, false);
                                }
                                // sendPopup is set when the page changed during the scroll. It is
                                // consumed once here to show fast answers.
                                if (sendPopup) {
                                    sendPopup = false;
                                    setFastAnswersVisible(true);
                                }
                                pauseBlurViews();
                                refreshMessagesLayout(ChatActivity.this);
                            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                                looking = true;
                                setFirstLoad(ChatActivity.this, true);
                            }
                        }
                    });

                    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            if (tab.getCustomView() != null)
                                ((ImageView) tab.getCustomView().findViewById(R.id.card_company))
                                        .setColorFilter(ContextCompat.getColor(ChatActivity.this, R.color.colorPrimaryLight));
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                            if (tab.getCustomView() != null)
                                ((ImageView) tab.getCustomView().findViewById(R.id.card_company))
                                        .setColorFilter(ContextCompat.getColor(ChatActivity.this, R.color.grey1));
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {
                        }
                    });
                    // getCurrentTabIndex must be within the tab count, or getTabAt returns null
                    // and select throws.
                    tabLayout.getTabAt(getCurrentTabIndex()).select();
                } else {
                    setTabLayoutVisibility(View.GONE);
                    setNavVisibility(View.VISIBLE);
                    hintPopup = new HintPopup(this).setText(getString(R.string.button_group))
                            .setAnchor(mSpinner);
                    if (isIdle()) {
                        // Spinner index 0 is group chat and index 1 is one-to-one. The spinner is
                        // disabled whenever hasPermissions is true.
                        if (inputMode == ConversationType.GROUP_CHAT) {
                            mSpinner.setSelection(0);
                        } else if (inputMode == ConversationType.ONE_TO_ONE) {
                            mSpinner.setSelection(1);
                        }
                        mSpinner.setEnabled(!hasPermissions());
                    }
                }
                mContactCompleteView.setVisibility(View.GONE);

                mBlurView.startBlur();
                mTopBlurView.startBlur();
            }
            if (mToolbar != null && anchorView != null && (batchingMessages || hasMultipleRecipients)) {
                // Earlier tagged toolbar views are removed before the new anchor view is added, so
                // they do not pile up.
                removeTaggedToolbarViews();
                setTitle("");
                TextView title = anchorView.findViewById(R.id.toolbar_subtitle);

                if (anchorView != null) {
                    // Clearing the layout transition adds the view without the toolbar's change
                    // animation.
                    mToolbar.setLayoutTransition(null);
                    mToolbar.addView(anchorView);
                }
                if (!batchingMessages) {
                    bindThreadState(chatPresenter.currentThread);
                    applyThreadTitle(title, chatPresenter.currentThread);
                    title.setTextAppearance(android.R.style.TextAppearance_Material_Widget_Toolbar_Title);
                    title.setTextColor(ContextCompat.getColor(this, R.color.title_text));
                } else {
                    // The compose hint becomes the title only in portrait.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setScreenTitle(R.string.compose_hint);
                        title.setText(R.string.compose_hint);
                    }
                    title.setTextAppearance(android.R.style.TextAppearance_Material_Widget_Toolbar_Subtitle);
                    title.setTextColor(ContextCompat.getColor(this, R.color.info_hint));
                }
            }
            if (!batchingMessages) {
                // A single message list is used unless this is a group thread in BOTH mode, which
                // uses the pager instead.
                if (!chatPresenter.isGroupThread() || inputMode != ConversationType.BOTH) {
                    mChatViewPager.setVisibility(View.GONE);
                    mMessagesList.setVisibility(View.VISIBLE);

                    if (!groupMessageAdapter.equals(mMessagesList.getAdapter())) {
                        mMessagesList.setAdapter(groupMessageAdapter);
                        mMessagesList.clearAdapterAndPool().refreshAdapter();
                    }
                } else {
                    mChatViewPager.setVisibility(View.VISIBLE);
                    mMessagesList.setVisibility(View.GONE);
                }
            }
        } else {
            customToolbarView = getLayoutInflater().inflate(2131558846, null);
            customToolbarView.setTag(2131558846);
            updateToolbar(chatPresenter.currentThread);
            mContactCompleteView.setVisibility(View.GONE);
            mChatViewPager.setVisibility(View.GONE);
            mMessagesList.setVisibility(View.VISIBLE);
            mBlurView.startBlur();
            mTopBlurView.startBlur();
            if (!groupMessageAdapter.equals(mMessagesList.getAdapter())) {
                mMessagesList.setAdapter(groupMessageAdapter);
                mMessagesList.clearAdapterAndPool().refreshAdapter();
            }
        }
    }


    public boolean isListEmpty() {
        if (chatPresenter != null) {
            // Counts from the layout manager's X() position. A missing presenter or layout manager
            // counts as empty.
            RecyclerView.LayoutManager layoutManager = getMessagesList().getLayoutManager();
            if (layoutManager != null) {
                int position = layoutManager.getChildCount();
                int count = chatPresenter.getCountFrom(position);
                return count == 0;
            }
        }
        return true;
    }

    private void updateStackFromEnd(MessagesList messagesList) {
        if (chatPresenter == null || messagesList.isScrollPending()) {
            return;
        }
        // Stacking from the end is turned on only when the list cannot scroll either way, which
        // pins short conversations to the bottom.
        boolean showStackFromEnd = messagesList.canScrollVertically(1) ||
                messagesList.canScrollVertically(-1);
        if (showStackFromEnd) {
            messagesList.markScrollPending();
        } else {
            if (messagesList.isDatasetChanged())
                return;

            messagesList.markDatasetChanged();
        }
        messagesList.setStackFromEnd(!showStackFromEnd);
        if (!showStackFromEnd) {
            if (messagesList.isAnimationPending())
                return;

            // Scrolls to the bottom only when no item position has been recorded (-1).
            if (messagesList.getStackFromEnd() && lastClickedPosition == -1) {
                scrollListToBottom(messagesList);
            }
            messagesList.markAnimationPending();
        }
    }

    private void syncStackFromEnd(MessagesList messagesList, boolean showStackFromEnd) {
        if (chatPresenter == null) {
            return;
        }
        boolean mustShowStackFromEnd = messagesList.canScrollVertically(1) ||
                messagesList.canScrollVertically(-1);
        messagesList.setStackFromEnd(!mustShowStackFromEnd);
        // Fast answers are hidden when the stack-from-end state differs from the caller's previous
        // value.
        if (showStackFromEnd != !mustShowStackFromEnd) {
            setFastAnswersVisible(false);
        }
    }

    private void updateStackFromScrollability() {
        if (chatPresenter == null) {
            return;
        }
        boolean scrollable = getMessagesList().canScrollVertically(1) || getMessagesList().canScrollVertically(-1);
        getMessagesList().setStackFromEnd(!scrollable);
    }

    private void scrollToLatest() {
        if (chatPresenter == null) {
            return;
        }
        // The jump to position 0 is skipped once while the composer flag is set or an item
        // position is recorded. The flag is cleared on every call.
        if (!composerOpen && lastClickedPosition == -1) {
            scrollListTo(getMessagesList(), 0, 50);
        }
        composerOpen = false;
    }
    private int lastTabPosition;
    private IOverScrollDecor blurSubscription;
    private Date scheduledDate;
    private ImageView pinIcon;

    private ImageView avatarView;

    private void setupMessagesList(int tabPosition) {
        Fragment fragment = pagerAdapter.getItem(tabPosition);
        if (fragment instanceof ChatFragment) {
            ChatFragment chatFragment = (ChatFragment) fragment;
            MessagesList messagesList = chatFragment.getChatView();
            if (messagesList != null) {
                messagesList.addOnScrollListener(messagesScrollListener);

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

                Logger.logDebug("ChatActivity", "is group");
                blurSubscription = OverScrollDecoratorHelper.setUpOverScroll(messagesList, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
                blurSubscription.setOverScrollUpdateListener(new IOverScrollUpdateListener() {
                    @Override
                    public void onOverScrollUpdate(IOverScrollDecor blurView, int overlayColor, float startRadius) {
                        setShadowAlpha(ChatActivity.this, startRadius);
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
                });

                messagesList.setOnDragListener(new View.OnDragListener() {
                    @Override
                    public boolean onDrag(View v, DragEvent event) {
                        if (event.getAction() == DragEvent.ACTION_DRAG_STARTED && confirmAction(BaseActivityView.ConversationAction.SHARE)) {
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

    public void setProgressVisible(boolean visible) {
        // 0 and 8 are View.VISIBLE and View.GONE.
        mProgressBar.setVisibility(visible ? 0 : 8);
    }

    private void attachMessageListeners() {
        ChatActivity activity = this;
        ExtraLinearLayoutManager.e_2 listener = e -> activity.handleLayoutError(e);
        MessagesListAdapter adapter = this.groupMessageAdapter;
        if (adapter != null) {
            adapter.setScrollListener(listener);
        }
        adapter = this.messageAdapter;
        if (adapter != null) {
            adapter.setScrollListener(listener);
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
            int itemCount = getMessagesList().getAdapter().getItemCount();
            if (layoutManager.getChildCount() == 0 && itemCount != 0) {
                Logger.logDebug("ChatActivity", "Thread should not be empty");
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
            String selectedText = groupMessageAdapter.getSelectedText(item -> activity.describeItem(item), false);
            if (selectedText != null && !selectedText.isEmpty()) {
                buttonFlags |= 0x00000004;
            }
            if (groupMessageAdapter.hasOnlySameMessageId()) {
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
            fabSelectAll.show();

            // A long click that selects more than one item closes any open alert and any
            // dialog fragment (the message actions) before the list scrolls to the last selected entry.
            if (isLongClick && selectedCount > 1) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof androidx.fragment.app.DialogFragment) {
                        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    }
                }
                try {
                    StringUtils.showMessage(this, 2131887132);
                } catch (Exception e) {
                }
                if (groupMessageAdapter.getSelectedMessages().size() > 0) {
                    Object itemAtTab = groupMessageAdapter.getSelectedMessages().get(groupMessageAdapter.getSelectedMessages().size() - 1);
                    if (itemAtTab instanceof MessageModel) {
                        getMessagesList().scrollToMessageById(((MessageModel) itemAtTab).getId());
                    }
                }
            } else if (isLongClick && selectedCount == 1) {
                if (confirmAction(BaseActivityView.ConversationAction.DELETE)) {
                    showDeleteConfirmation();
                }
            }
        } else if (selectedCount == 0) {
            fabSelectAll.hide();
            mBottomBar.collapse();
        }
        chatPresenter.updateActionBar(false, false);
        chatPresenter.invalidateMenu();
    }

    private void onNoNetworkClicked(View view) {
        // When connected the button retries; otherwise it opens the network settings.
        if (ColorUtils.hasInternetConnection()) {
            navigator.openApnSettings(this);
        } else {
            navigator.openDataUsage(this);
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
        // isLoading marks the receiver as registered (unregisterNetworkReceiver reads it).
        isLoading = true;
    }

    /**
     * The schedule sheet closed. Without a scheduled time the clock receiver has nothing left to
     * refresh; with one it keeps the toolbar's scheduled time current.
     */
    private void onDialogDismissed(DialogInterface dialog) {
        if (chatPresenter == null || chatPresenter.getScheduledDate() == null) {
            unregisterNetworkReceiver();
        }
    }

    /** The delete confirmation: the selected messages of the shown page are deleted. */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        if (chatPresenter == null) {
            return;
        }
        chatPresenter.deleteMessages(new ArrayList<>(getActiveAdapter().getSelectedMessages()));
        getActiveAdapter().clearSelection();
    }

    /** The one-item confirmation of the selection action: apply it. */
    private void onSelectionDialogConfirm(DialogInterface dialog, int which) {
        chatPresenter.applyToSelection();
    }

    /** "Delete attachment": the composer's attachment goes, and the picker opens for another. */
    private void onConfirmDelete(DialogInterface dialog, int which) {
        mInput.removeAttachments();
        chatPresenter.pickAttachment();
    }

    /** "Take photo": the camera opens once its permissions are granted. */
    private void onSecondaryClick(DialogInterface dialog, int which) {
        requestCameraPermissions();
    }


    public void onResendMessage(MessageModel mm) {
        ArrayList<MessageModel> sameSentMessage;
        if (chatPresenter.isGroupThread()) {
            // Adapter 0 serves group threads and adapter 1 the rest, the same numbering
            // getCurrentTab uses.
            sameSentMessage = getAdapterForType(0).getMessagesByMessageId(mm);
        } else {
            sameSentMessage = getAdapterForType(1).getMessagesByMessageId(mm);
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

    public void onRecipientChanged(ContactModel contact) {
        // Focus moves to the message input when no recipients remain in the contact view.
        if (mContactCompleteView.getObjects() == null || mContactCompleteView.getObjects().size() == 0) {
            mInput.getInputEditText().requestFocus();
        }
        chatPresenter.updateRecipients(mContactCompleteView.getObjects(), contact);
    }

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

    public void onThreadUpdated() {
        renderThread();
    }

    @Override
    public void resetComposer() {
        this.mInput.reset();
    }

    public void hideSpinningLoader() {
        mSpinningLoader.setVisibility(View.GONE);
    }

    public void clearCachedItems() {
        this.itemCache.clear();
    }

    public void openMessage(MessageModel message) {
        if (message == null || this.chatPresenter == null) {
            return ;
        }

        RecyclerView.LayoutManager layoutManager = getMessagesList().getLayoutManager();
        if (layoutManager != null) {
            // The list's scroll state is captured before the presenter opens the message.
            this.savedListState = layoutManager.onSaveInstanceState();
        }

        this.chatPresenter.openMessage(message, true);
    }

    public void deleteSelectedMessages() {
        if (this.chatPresenter == null) {
            return ;
        }
        ArrayList<MessageModel> list = getActiveAdapter().getSelectedMessages();
        getActiveAdapter().clearSelection();
        this.chatPresenter.deleteMessages(list);
    }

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
        builder.setView(inflate);
        builder.setCancelable(true);
        // A finishing activity gets no dialog; showing one there can fail with a window token
        // error.
        if (isFinishing()) {
            return;
        }
        try {
            alertDialog = builder.show();
            Window window = alertDialog.getWindow();
            // The width is applied after the dialog is shown. A failure here is only logged, so
            // the dialog may stay at its default size.
            window.setLayout((int) getResources().getDimension(R.dimen.private_dialog_width), -2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearSelection() {
        getActiveAdapter().clearSelection();
    }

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

    public void renderThread() {
        if (this.chatPresenter == null) {
            Logger.logDebug("ChatActivity", "MessageDisplay: mChatPresenter == null");
            return;
        }

        if (this.chatPresenter.currentThread.getMessages().size() == getActiveAdapter().countMessagesById("typing_indicator.gif")) {
            // && binds tighter than ||, so thread id -200 alone is enough to skip the render once
            // the count check above matches.
            if (chatPresenter.isTypingEnabled() && chatPresenter.isTyping() || this.chatPresenter.currentThread.getThreadId() == -200L) {
                Logger.logDebug("ChatActivity", "MessageDisplay: Second condition");
                return;
            }
        }

        // An empty display thread returns early, so the list already on screen is never replaced
        // by an empty one.
        if (this.chatPresenter.getDisplayThread().getMessages().size() == 0) {
            Logger.logDebug("ChatActivity", "MessageDisplay: Third condition");
            return;
        }

        mMessagesList.clearAdapterAndPool().refreshAdapter();
        showMessages(this.chatPresenter.getDisplayThread().getMessages());

        try {
            Logger.logDebug("ChatActivity", "MessageDisplay: Displayed == " + this.chatPresenter.currentThread.getMessages().size());
        } catch (Exception e) {
        }
    }

    public void closeScreen() {
        this.finish();
    }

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
        int size = getActiveAdapter().getSelectedMessages().size();
        String str;
        if (size == 1) {
            str = getString(R.string.delete_confirmation_one, new Object[]{size});
        } else {
            str = getString(R.string.delete_confirmation, new Object[]{size});
        }

        ChatActivity activity = this;
        AlertDialog.Builder b_b = new StyledDialog.Builder(this)
                .setPendingLevel(getFilterMode())
                .setTitle(R.string.title_confirm)
                .setMessage(str)
                .setPositiveButton(R.string.menu_restore, (di, ev) -> {
                    activity.onDeleteConfirmed(di, ev);
                })
                .setNegativeButton(R.string.delete_dialog_cancel, null);

        // Any open alert is dismissed first, so alertDialog only ever tracks the one currently
        // showing.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (isFinishing()) {
            return ;
        }
        try {
            this.alertDialog = b_b.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onComposerIdle() {
    }

    public void onSearchQuery(String s) {
        // Each query is posted separately after 50 ms with no cancelling, so rapid input runs
        // every query in turn.
        new Handler().postDelayed(() -> {
            ChatActivity.this.scheduleSearchQuery(s);
        }, 50L);
    }

    public void onKeyboardToggled(boolean show) {
        // keyboardSuppressed is cleared on every toggle, while layoutPending is only ever set
        // here, on show.
        keyboardSuppressed = false;
        if (show) {
            layoutPending = true;
        }
        resetInputState();
        // AppServices keeps the measured keyboard height per orientation and the offset under it.
        int keyboardHeight = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? chatViewController.getMmsSize() : chatViewController.getSmsSegments();
        int adjustedHeight = chatViewController.getErrorCode();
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

    public void collapseSearchTab() {
        int searchBarHeight = getResources().getDimensionPixelSize(R.dimen.search_tab_height);
        animateSearchTab(mSearchTab, searchBarHeight, false);
    }

    @Override
    public void showScheduledDate(Date scheduleDate) {
        mInput.setScheduledDate(scheduleDate);
    }

    public void onScrollToItem(int currentItem) {
        // -1 means no target. The position update is posted to the list so it runs after pending
        // layout.
        if (currentItem != -1) {
            dismissProgress();
            ChatActivity activity = this;
            getMessagesList().post(() -> activity.updateItemPosition(currentItem));
        }
    }

    public void showClearHistoryDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        try {
            ChatActivity activity = this;
            alertDialog = new StyledDialog.Builder(this)
                    .setPendingLevel(getFilterMode())
                    .setTitle((CharSequence) null)
                    .setMessage(R.string.clear_history_bulk)
                    .setPositiveButton(R.string.menu_restore, (di, ev) -> {
                        activity.confirmClearHistory(di, ev);
                    })
                    .setNegativeButton(R.string.delete_dialog_cancel, null)
                    .show();
        } catch (Exception e) {
        }
    }

    public void loadTile(JsonObject model, String html) {
        ScrapingWebView webView = new ScrapingWebView(this, location, new Gson(), model, html);
        messageList.add(webView);
        // Tiles from custom_provider are added to the content view off screen, one screen height
        // plus 500 px down and fully transparent. This gives the web view a real layout without
        // showing it. Other providers are only kept in messageList.
        if (model.get("provider").getAsString().equals("custom_provider")) {
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(-1, -2);
            params.topMargin = ((int) DisplayUtils.getScreenHeight(this)) + 500;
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

    public void addContactTag(ContactModel contact) {
        // Contact tags are added only while batching. A contact with no display name shows its
        // phone number instead.
        if (!batchingMessages) {
            return;
        }
        Logger.logDebug("ChatActivity", "Add selected contact tag " + contact.getDisplayName());
        this.mContactCompleteView.clearCompletionText();
        if (contact.getDisplayName() == null || contact.getDisplayName().isEmpty()) {
            contact.setDisplayName(contact.getPhoneNumber());
        }
        mContactCompleteView.addObjectSync(contact);
        if (mContactCompleteView.getObjects() == null || mContactCompleteView.getObjects().size() == 0) {
            mInput.getInputEditText().requestFocus();
        }
    }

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

    @Override
    public void showFastAnswers(String first, String second, String third) {
        showTypingIndicator(first, second, third);
    }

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
                if (getActiveAdapter().isLastMessageMarked()) {
                    return;
                }
                getActiveAdapter().setTypingIndicator(str, str2, str3);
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

    public void onChatCleared() {
        try {
            mMessagesList.clearAdapterAndPool().refreshAdapter();
        } catch (Exception e) {
            Logger.logInfo("ChatActivity", "MessageDisplay: Chat Cleared");
            e.printStackTrace();
        }
    }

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
            Utils.showMessage(this, R.string.something_went_wrong);
        } catch (Throwable th2) {
            th2.printStackTrace();
        }
    }

    public void invalidateBlurViews() {
        this.mTopBlurView.refreshBlur();
        this.mBlurView.refreshBlur();
    }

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
                ChatActivity.this.location.removeUpdates();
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
                    Utils.showMessage(this, R.string.err_location);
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
                        Utils.showMessage(this, R.string.err_location);
                    } catch (Exception e) {
                        notFound.printStackTrace();
                    }
                }
            } else {
                // Location is requested only if both permissions are granted. A denial or an error
                // does nothing.
                permissionHelper.request(this, "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION").subscribe(new io.reactivex.Observer<Boolean>() {
                    public void onResult(Boolean bool) {
                        if (bool) {
                            ChatActivity.this.location.requestGpsWithListener(ChatActivity.this, listener);
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable handle) {
                    }

                    @Override
                    public void onNext(Boolean granted) {
                        onResult(granted);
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
            this.location.requestGpsWithListener(this, listener);
        } else {
            this.location.getLocation(listener);
        }
    }

    public void setupInputPanels() {
        keyboardSuppressed = true;
        getWindow().setNavigationBarColor(Utils.getThemeColor(getContext(), R.attr.v2BlurView_bg_color, R.color.primaryColorDark));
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
        mInput.o0(mContentView, getPanelContainer(), emojiPanelShowListener, actionListener, emojiPanelDismissListener, emojiPicker, emojiImageLoader, emojiSearchListener, gifRepository, smsSegments, errorCode);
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
            ActionBar topBar = getSupportActionBar();
            // In landscape the top bar is hidden when the height left beside it is smaller than
            // the input panel.
            if (topBar != null && computeAvailableHeight(topBar.getHeight()) < mInput.getHeight()) {
                topBar.hide();
            }
        }
    }

    public void showBubbleStyleDialog() {
        AlertDialog dialog = this.alertDialog;
        // An open alert is dismissed first, so alertDialog tracks only the newest dialog. Failures
        // from show() are printed, not thrown.
        if (dialog != null && dialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        StyledDialog.Builder builder = new StyledDialog.Builder(this).setPendingLevel(getThemeStyle());
        builder.setTitle(R.string.select_bubble_style_str);
        // layoutMode is the index into these three options, 0 to 2.
        builder.setItemsFromArray(new String[]{getString(R.string.whatsapp), getString(R.string.whatsapp_connect), getString(R.string.modern_style)}, 2, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                ChatActivity.this.selectOption(dialogInterface, i);
            }
        });
        builder.setInitialSelection(this.layoutMode);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                ChatActivity.this.confirmOption(dialogInterface, i);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        try {
            this.alertDialog = builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isContactDisabled(ContactModel contactModel) {
        // No contact is ever disabled on this screen.
        return false;
    }

    public void showMessage(int i) {
        Utils.showMessage(this, i);
    }

    public void openAddPhoneNumber() {
        AlertDialog dialog = this.alertDialog;
        if (dialog != null && dialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        // Set before navigating away, so the return from the add-number screen can be told apart.
        dialogSuppressed = true;
        AddPhoneNumberActivity.setCardBackgroundColor(getThemeStyle());
        navigator.openAddPhoneNumber(this);
    }

    /** The primary (accent) colour changed: the composer and the incoming bubbles follow it. */
    @Override
    protected void onPrimaryColorChanged(int i) {
        super.onPrimaryColorChanged(i);
        MessageInput messageInput = this.mInput;
        if (messageInput != null) {
            messageInput.setInputColors(i);
        }
        MessagesList messagesList = this.mMessagesList;
        if (messagesList != null) {
            messagesList.setIncomingBubbleColor(i);
        }
        if (this.pagerAdapter != null) {
            // Every ChatFragment page gets the colour as well as the main list. Pages without a
            // view yet are skipped.
            for (int i2 = 0; i2 < this.pagerAdapter.getCount(); i2++) {
                Fragment item = this.pagerAdapter.getItem(i2);
                if (item != null && item instanceof ChatFragment) {
                    MessagesList chatView = ((ChatFragment) item).getChatView();
                    if (chatView != null) {
                        chatView.setIncomingBubbleColor(i);
                    }
                }
            }
        }
    }

    public void handleMediaAction(MediaActionHandler.ActionCallback actionCallback) {
        permissionHelper.handleAction(this, actionCallback);
    }

    public void loadImage(String str) {
        com.bumptech.glide.RequestManager imageRequestManager = this.imageRequestManager;
        if (imageRequestManager != null) {
            Utils.loadImageResized(this, imageRequestManager, str);
        }
    }

    public void applyBubbleColors(int i, int i2) {
        // 0 means no colour was given and selects the theme default. Fully transparent black
        // therefore cannot be requested.
        if (i == 0) {
            i = ContextCompat.getColor(this, R.color.primary);
        }
        if (i2 == 0) {
            i2 = ContextCompat.getColor(this, R.color.primaryDark);
        }
        if (getMessagesList() != null) {
            getMessagesList().applyColorScheme(getThemeStyle(), i, i2);
        }
        if (this.pagerAdapter != null) {
            for (int i3 = 0; i3 < this.pagerAdapter.getCount(); i3++) {
                Fragment item = this.pagerAdapter.getItem(i3);
                if (item != null && item instanceof ChatFragment) {
                    MessagesList chatView = ((ChatFragment) item).getChatView();
                    if (chatView != null) {
                        chatView.applyColorScheme(getThemeStyle(), i, i2);
                    }
                }
            }
        }
    }

    /** The merged per-chat preference also brings the chat's bubble colours, as its chat head shows them. */
    @Override
    protected void applyPreferenceColors(ChatPreference pref) {
        super.applyPreferenceColors(pref);
        int received = pref != null && pref.getReceivedBubbleColor() != null ? Color.parseColor(pref.getReceivedBubbleColor()) : 0;
        if (pref != null && pref.getSentBubbleColor() != null) {
            applyBubbleColors(Color.parseColor(pref.getSentBubbleColor()), received);
        }
        if (received != 0 && this.mMessagesList != null) {
            this.mMessagesList.setIncomingBubbleColor(received);
        }
    }

    public void showAlternativeNumbers(ContactModel contactModel) {
        Utils.showAlternativeNumbersDialog(this, contactModel, mContactCompleteView.getObjects(), (java.util.function.Consumer<ContactModel>) this::onContactChosen);
    }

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

    /** The toolbar (theme) colour changed: the blur overlays and the composer follow it. */
    @Override
    protected void onToolbarColorChanged(int i) {
        super.onToolbarColorChanged(i);
        BlurLayout blurLayout = this.mTopBlurView;
        if (blurLayout != null) {
            blurLayout.setOverlayColor(i);
        }
        BlurLayout blurLayout2 = this.mBlurView;
        if (blurLayout2 != null) {
            blurLayout2.setOverlayColor(i);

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

    public void shareSelectedMessages() {
        if (chatPresenter == null) {
            return;
        }
        MessagesListAdapter.TextFormatter formatter = obj -> ChatActivity.this.formatItem(obj);
        String selectedText = getActiveAdapter().getSelectedText(formatter, false);
        ArrayList selectedContents = getActiveAdapter().getSelectedContents(formatter, false);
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
            Utils.showMessage(this, R.string.message_too_big_to_share);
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
        boolean changed = conversationId != threadId;
        conversationId = threadId;
        // The id is also written to a static field, so it is visible process-wide and the last
        // screen to set it wins.
        MessagesDataSource.sCurrentThreadId = threadId;
        // The chat's own colours merge only under a known id: once it is set, they load as on resume.
        if (changed) {
            applyPreferenceColors(mergePreference(getPrefManager().getChatPreference(new Gson(), "common")));
        }
    }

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
            ThemeHelper.setThemeMode(i);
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
            ThemeHelper.setThemeMode(1);
            if (this.chatPresenter.getThemeMode() != 3) {
                this.chatPresenter.setThemeMode(i2);
            } else {
                applyAutoNightMode(false);
            }
            Utils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.DARK_MODE_CHANGED));
            reloadTheme();
        }
    }

    public LocationModel getLocationModel() {
        return location;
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
            this.imageRequestManager.load(str).apply(((ImageRequestOptions) new ImageRequestOptions().resize(i, i2)).crop()).into(new CustomViewTarget<FixedRelativeLayout, Drawable>(this.mContentView) {
                public void showDrawable(Drawable drawable, Transition imageTransition) {
                    // The plain background is cleared first so the colour does not sit behind the
                    // image.
                    ChatActivity.this.mContentView.setBackground((Drawable) null);
                    ChatActivity.this.mContentView.setImageDrawableWithSize(drawable, i, i2);
                }

                @Override
                public void onResourceReady(Drawable obj, Transition imageTransition) {
                    showDrawable(obj, imageTransition);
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
                this.mBlurView.setBlurSource(blursFile.getAbsolutePath(), createBlurCallback(false));
                this.mTopBlurView.setBlurSource(blursFile.getAbsolutePath(), createBlurCallback(true));
            }
        }
    }

    public void openPage(String str) {
        navigator.open(this, str);
    }

    @Override
    protected void onKeyboardShown() {
    }

    public void resetBlurViews() {
        this.mTopBlurView.resetBlur();
        this.mBlurView.resetBlur();
    }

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

    public void showClearChatDialog() {
        // As with the other dialogs, the previous alert is dismissed so only one is tracked.
        // Failures are ignored.
        AlertDialog dialog = this.alertDialog;
        if (dialog != null && dialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        try {
            StyledDialog.Builder builder = new StyledDialog.Builder(this).setPendingLevel(getThemeStyle()).setTitle(R.string.clear_chat);
            this.alertDialog = builder.setMessage(R.string.confirm_clear_chat).setPositiveButton(R.string.clear_chat, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    ChatActivity.this.clearChat(dialogInterface, i);
                }
            }).setNegativeButton(R.string.cancel, null).show();
        } catch (Exception unused) {
        }
    }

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

    public void showSendingProgress(boolean z) {
        int i;
        AlertDialog dialog = this.alertDialog;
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

    public void applyDateHeaderColor(int i, boolean z) {
        // The text colour is chosen to stay readable on the normalised header colour, with dark
        // grey as the candidate.
        int o = ColorUtils.normalizeColor(i);
        int A = ColorUtils.pickReadableColor(getResources().getColor(R.color.dark_grey), o);
        // Both calls may return the same main list, so it can be coloured twice.
        if (getMessageListAt(0) != null) {
            getMessageListAt(0).setDateHeaderColors(o, A, z);
        }
        if (getMessageListAt(1) != null) {
            getMessageListAt(1).setDateHeaderColors(o, A, z);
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
            // INVISIBLE, so the headers keep their layout space. Running animations are cleared
            // first.
            this.mStickyHeader.setVisibility(View.INVISIBLE);
            this.mStickyHeaderSecond.setVisibility(View.INVISIBLE);
        }
    }

    public void onInputCleared() {
    }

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
                    color = androidx.core.graphics.ColorUtils.blendARGB(color, ColorUtils.isDark(color) ? Color.BLACK : Color.WHITE, 0.1f);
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
                    color = androidx.core.graphics.ColorUtils.blendARGB(color, ColorUtils.isDark(color) ? Color.BLACK : Color.WHITE, 0.1f);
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

    public void showSubtitleNotice() {
        mToolbar.setSubtitle(2131888669);
        this.mediaMode = true;
    }

    /**
     * Toggles a whole group. Membership is tested with TopContact equality, so that equality
     * decides which branch runs.
     */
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
        contactsAdapter.refresh();
    }

    public void clearMessageSelection() {
        getActiveAdapter().clearSelection();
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
                        color = androidx.core.graphics.ColorUtils.blendARGB(color, ColorUtils.isDark(color) ? Color.BLACK : Color.WHITE, 0.1f);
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

    public void showScheduledTime(String item, Date dateTime) {
        // onScheduleSet runs only when a date is given. The schedule screen opens either way.
        if (dateTime != null)
            onScheduleSet();
        navigator.openScheduledShare(this, item, dateTime);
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
                    .setPendingLevel(getCount())
                    .setTitle(2131886169)
                    .setMessage(2131888675)
                    .setPositiveButton(2131886169, (dialog, which) -> {
                        resendMessage(model, dialog, which);
                    })
                    .setNegativeButton(2131886278, null)
                    .show();
        } catch (Exception ex) {

        }
    }

    @Override
    public void showNotice(String item) {
        Utils.showSnackMessage(this, item, 0);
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

    public void runAfterDelay(long delay) {
        // new Handler() binds to the calling thread's looper, so this must be called on a looper
        // thread.
        new Handler().postDelayed(this::requestFastAnswers, delay);
    }

    public int removeItem(String o) {
        // Read before removal, since the item is gone afterwards. The caller gets the old
        // position.
        int i = getActiveAdapter().getPositionById(o);
        getActiveAdapter().deleteMessage(o);
        setFastAnswersVisible(false);
        // Posted so the sync runs after the list has processed the removal.
        getMessagesList().post(() -> syncListStack());
        return i;
    }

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

    public void onDraftChanged(String text) {
    }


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
        final StyledDialog.Builder builder = new StyledDialog.Builder(this).setPendingLevel(getCount());
        View view = getLayoutInflater().inflate(2131558674, null);
        TextView textView = view.findViewById(2131363031);
        Button positiveButton = view.findViewById(2131362803);
        Button negativeButton = view.findViewById(2131362714);
        StyledDialog.applyButtonTextSize(this, textView);
        StyledDialog.applyDialogTextSize(this, positiveButton);
        StyledDialog.applyDialogTextSize(this, negativeButton);
        positiveButton.setOnClickListener(this::dismissActionDialog);
        negativeButton.setOnClickListener(this::onDismissAndClose);
        builder.setView(view);
        alertDialog = builder.create();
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
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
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

        mBlurView.startBlur();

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
        getMessagesList().scrollToMessageAndGetIndex(messageId);
        getMessagesList().smoothScrollToPosition(offset);
    }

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

        mMessagesList.setMessageSpacing(paddingValue);
        mMessagesList.setDateHeaderTextSize(textSize);
        mMessagesList.setMessageFontSize(textSize);
        mInput.w0(paddingValue);
        if (pagerAdapter != null) {
            // Only pages 0 and 1 of the pager are restyled, alongside the main list and the input.
            for (int i = 0; i < 2; i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment != null && fragment instanceof ChatFragment) {
                    MessagesList list = ((ChatFragment) fragment).getChatView();
                    if (list != null) {
                        list.setMessageSpacing(paddingValue);
                        list.setDateHeaderTextSize(textSize);
                        list.setMessageFontSize(textSize);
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
    public Presenter getPresenter() {
        return chatPresenter;
    }

    @Override
    public ActivityInjector createPresenter() {
        return contactPresenter;
    }

    public void loadContacts(String query) {
        // Contacts are built on the computation scheduler and delivered on the main thread. The
        // subscription is kept in the activity's disposables.
        getDisposables().add(Single.fromCallable(() -> buildContactModels(query))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe((result, error) -> onContactsLoaded((ContactModel[]) result, (Throwable) error)));
    }


    @Override
    public void onMicClick() {
        // Shows the delete confirmation only if confirmAction allows DELETE.
        if (confirmAction(BaseActivityView.ConversationAction.DELETE)) {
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
        return getActiveAdapter().countMessagesById("typing_indicator.gif");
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
            mMessagesList.refreshAdapter();
        } catch (Exception ex) {
            Logger.logInfo("ChatActivity", "MessageDisplay: Chat Refreshed");
            ex.printStackTrace();
        }
    }

    public void showHelp() {
        navigator.open(this, getString(R.string.url_help));
    }

    @Override
    public void onBottomBarShown() {
        getMessagesList().smoothScrollToPosition(0);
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
    private boolean isShareTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MessengerActivityBase.setActive(false);
        ChatActivity.hasPendingSend = true;
        chatScreenActive = true;

        // An intent counts as a share if it carries the share extra or the direct-share category;
        // either one is enough.
        isShareTarget = getIntent().hasExtra(AppConstants.getShortcutIdExtra())
                || getIntent().hasCategory("com.messages.chat.category.TEXT_SHARE_TARGET");

        if (isShareTarget) {
            setComposeMode(false);
            // mContentView is only bound by ButterKnife.bind further down, so on a fresh creation
            // it can still be null here, hence the check.
            View contentView = this.mContentView;
            if(contentView != null){
                contentView.setVisibility(View.INVISIBLE);
            }
        } else {
            setComposeMode(getIntent().getBooleanExtra("compose", false));
        }
        initFromIntent();
        if (!isNewChat) {
            // -1 means no thread. The id is also published in a static field so it is visible
            // outside this activity instance.
            threadId = getIntent().getLongExtra("th_id", -1L);
            MessagesDataSource.sCurrentThreadId = threadId;
            if (threadId != -1L) {
                Utils.openThread(this, threadId);
            }
        }
        boolean hasClipData = getIntent().getClipData() != null;
        // Compose mode, the share-target flag and the thread id are all settled before
        // super.onCreate runs, so anything the base class reads during its own creation already
        // sees them. The clip-data check is taken before this call too.
        super.onCreate(savedInstanceState);

        // With no thread id, no new chat, no share and no clip data there is nothing to show. The
        // early return skips all view setup, including setContentView.
        if (threadId == -1L && !isNewChat && !isShareTarget && !hasClipData) {
            finish();
            return;
        }
        if (getIntent().getBooleanExtra("cancel_pending_transition", false)) {
            overridePendingTransition(0, 0);
        }
        setEdgeToEdge(true);
        setAdjustResize(false);
        setTransparentNavigation(true);
        Logger.logDebug("ChatActivity", "onCreate");
        setContentView(R.layout.alt_conversation_single_screen_xoomsms);
        ButterKnife.bind(this);
        this.chatViewController = AppServices.getInstance();
        this.contactPresenter = ActivityInjector.Factory.create(getAppComponent(), new ActivityModule(this));
        this.contactPresenter.injectChatActivity(this);
        Configuration configuration = getResources().getConfiguration();
        applyConfiguration(configuration);
        orientation = configuration.orientation;
        setupInsets();
        applyThemeColors();
        // A failure while colouring the input is reported and creation continues.
        try {
            applyInputColor(getThemeColor(), false);
        } catch (Exception e) {
            ErrorReporter.logException("ChatActivity", e);
        }
        if (this.mBlurView != null) {
            this.mBlurView.setOverlayColor(getThemeColor());
        }
        if (this.mTopBlurView != null) {
            this.mTopBlurView.setOverlayColor(getThemeColor());
        }

        if (this.mInput != null) {
            this.mInput.setThemeColor(getThemeColor());
        }
        if (this.mKeyboardBackgroundView != null) {
            this.mKeyboardBackgroundView.setBackgroundColor(getThemeColor());
        }
        if (this.mContactCompleteView != null) {
            // When the accent is too close to the theme colour, the recipient field falls back to
            // black on light themes and white on dark ones.
            if (Utils.isSimilarColor(getThemeColor(), getAccentColor())) {
                if (ColorUtils.isLightColor(getThemeColor())) {
                    this.mContactCompleteView.setPrimaryColor(Color.BLACK);
                } else {
                    this.mContactCompleteView.setPrimaryColor(Color.WHITE);
                }


            } else {
                this.mContactCompleteView.setPrimaryColor(getAccentColor());
            }
        }
        applyShadowColor(getThemeColor());
        if (this.mMessagesList != null) {
            this.mMessagesList.setIncomingBubbleColor(getAccentColor());
        }

        final ChatActivity chat = this;
        // Posting defers the height update until onCreate has returned and the content view has
        // had a layout pass.
        this.mContentView.post(() -> {
            chat.updateContentHeight();
        });

        Utils.applyStatusBarColor(this);
        initEmojiSuggestionPopup();
        this.mInput.setInputColors(getAccentColor());
        showKeyboardHint();

        // -1 means no search result to highlight.
        lastClickedPosition = getIntent().getIntExtra("searched_id", -1);
        if (lastClickedPosition > -1) {
            // The extra is removed once read, so an activity recreated from the same intent does
            // not jump to the search hit again.
            getIntent().removeExtra("searched_id");
        }
        chatPresenter.setHighlightSearch(true);
        chatPresenter.setSearchedId(lastClickedPosition);
        // The portrait keyboard height and the offset under it size the emoji panel.
        int keyboardHeight = chatViewController.getSmsSegments();
        int keyboardOffset = chatViewController.getErrorCode();
        mInput.I(mContentView, getAccentColor(), emojiPanelShowListener, actionListener, emojiPanelDismissListener, emojiPicker, emojiImageLoader, emojiSearchListener, gifRepository, keyboardHeight, keyboardOffset);

        // This runs again after the share-target branch and overrides its compose-mode choice.
        // Later calls (shared text, shared stream) switch compose mode back on, and the last call
        // wins.
        setComposeMode(getIntent().getBooleanExtra("compose", false));
        mContentView.setFocusableInTouchMode(!isNewChat);
        mContentView.setFocusable(!isNewChat);
        initComposer();
        if (getIntent().hasExtra("android.intent.extra.TEXT")) {
            setComposeMode(true);
            this.contactPickerOpen = true;
            this.mInput.getInputEditText().setText(getIntent().getStringExtra("android.intent.extra.TEXT"));
        }
        messageList = new ArrayList<>();
        attachPresenter(chatPresenter);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setElevation(Utils.dpToPx(this, 5.0F));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Gson gson = getAppComponent().gson();
        messageAdapter = new CustomMessageListAdapter(this, imageRequestManager, this.chatPresenter, this, gson);
        groupMessageAdapter = new CustomMessageListAdapter(this, imageRequestManager, this.chatPresenter, this, gson);

        attachMessageListeners();
        this.mMessagesList.setAdapter(messageAdapter);
        this.mMessagesList.clearAdapterAndPool().refreshAdapter();

        if (isNoNetwork) {
            reloadMessages();
        }

        this.mMessagesList.setInput(this.mInput);
        pagerAdapter = new ChatPagerAdapter(this, getSupportFragmentManager());
        mChatViewPager.setAdapter(pagerAdapter);
        int offset = getAccentColor();
        applyFragmentsOffset(offset);
        this.contactsAdapter = new ContactsAdapter(this, chatPresenter, imageRequestManager, true);
        mContactsList.setAdapter(contactsAdapter);
        RecyclerView.LayoutManager LayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mContactsList.setLayoutManager(LayoutManager);

        setupActionModeCallbacks();

        chatPresenter.bindAdapters(this, messageAdapter, contactsAdapter);

        if (isShareTarget) {
            setComposeMode(true);
            contactPickerOpen = true;
            if (getIntent().hasExtra("android.intent.extra.STREAM")) {
                handleSharedIntent(getIntent());
            }
        } else if (getIntent().hasExtra("android.intent.extra.STREAM")) {
            setComposeMode(true);
            contactPickerOpen = true;
            handleSharedIntent(getIntent());
        }

        Logger.logDebug("ChatActivity", "isNewChat = " + isNewChat);
        if (!isNewChat) {
            // The inbox type defaults to 0 and is replaced by the first top contact whose thread
            // id matches. Ids are compared as strings, e.g. thread 42 matches "42".
            int inboxType = getIntent().getIntExtra("inboxType", 0);
            Iterator iterator = AppServices.getInstance().getTopContacts().iterator();

            while (iterator.hasNext()) {
                TopContact item = (TopContact) iterator.next();
                if (item.getThreadId().equals(threadId + "")) {
                    inboxType = item.getInboxType();
                    break;
                }
            }
            setContactsVisible(false);
            // A shortcut's thread opens out of compose mode, as onNewIntent opens it.
            if (isShareTarget) {
                hideContactPicker();
            }

            // Both values are read into locals before the extras are removed, so the resend
            // callback below still gets them. Removing them keeps a recreated activity from
            // cancelling and resending a second time.
            MessageModel messageModel = getIntent().getParcelableExtra("message");
            boolean reschedule = getIntent().getBooleanExtra("reschedule", false);

            if (messageModel != null) {
                // Any pending schedule for this message is cancelled before the thread loads and
                // the callback resends it.
                ScheduleUtils.cancel(this, messageModel.getMessageId());
                getIntent().removeExtra("message");
                getIntent().removeExtra("reschedule");
            }

            // The lambda needs an effectively final copy because inboxType is reassigned in the
            // loop.
            int finalInboxType = inboxType;
            chatPresenter.loadThread(threadId, finalInboxType, messageModel, false, reschedule);
            boolean keyboard = getIntent().getBooleanExtra("keyboard", false);
            boolean landscapeKeyboard = getIntent().getBooleanExtra("landscape_keyboard", false);
            // With neither keyboard flag set, the window starts with the keyboard hidden. The
            // landscape flag forces the keyboard up with SHOW_FORCED. Otherwise focus is requested
            // and an implicit show is asked for. Failures here are ignored, so a missing keyboard
            // never stops creation.
            if (!keyboard && !landscapeKeyboard) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            } else {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (landscapeKeyboard) {
                        resetKeyboardOffset();
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    } else {
                        mInput.getInputEditText().requestFocus();
                    }

                    imm.showSoftInput(mInput.getInputEditText(), landscapeKeyboard ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT);
                } catch (Exception e) {
                    // Do nothing
                }
            }
            // The flags are cleared so a recreated activity does not reopen the keyboard.
            getIntent().removeExtra("keyboard");
            getIntent().removeExtra("landscape_keyboard");
        } else {
            chatPresenter.startNewChat();
            chatPresenter.setNewChat(true);
            this.resetThread();

            if (isShareTarget) {
                ArrayList<TopContact> item = chatViewController.getTopContacts();
                if (!item.isEmpty()) {
                    // For a new chat started from a share, the first top contact whose thread id
                    // equals the intent's is preselected. Entries with more than one contact go
                    // through toggleTopContact; single ones are added as one ContactModel.
                    long intentThreadId = Utils.getThreadId(this.getIntent());
                    for (TopContact topContact : item) {
                        if(topContact.getThreadId() != null && topContact.getThreadId().equals(intentThreadId + "")){
                            threadId = intentThreadId;
                            if(topContact.getContacts() != null &&topContact.getContacts().size() > 1)
                                toggleTopContact(topContact);
                            else {
                                // The list is created lazily on first use.
                                if(selectedContacts == null)
                                    selectedContacts = new ArrayList<>();
                                ContactModel newContact = new ContactModel(topContact);
                                selectedContacts.add(newContact);
                                this.handleContactAdded(newContact);
                            }
                            break;
                        }
                    }
                }
            }
        }

        mInput.setInputListener(inputListener);
        mInput.setCancelButtonListener(chat::onRetryClicked);
        this.initAttachments();
        setupTouchListeners();
        RecyclerView.LayoutManager emojiLayOutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mSearchRecyclerView.setLayoutManager(emojiLayOutManager);
        mEmojiBackButton.setOnClickListener(chat::onClearClicked);
        mEmojiSearchEditText.setOnFocusChangeListener(chat::onSearchFocusChanged);
        addSearchWatcher(mEmojiSearchEditText);
        this.setMessagesScrollListener();
        Integer displayMode = getDisplayMode();
        if(displayMode != null)
            chatPresenter.setDisplayMode(displayMode);

        mMessagesList.addOnScrollListener(messagesScrollListener);
        contactsDisposable = OverScrollDecoratorHelper.setUpOverScroll(mMessagesList, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        IOverScrollUpdateListener listener = new IOverScrollUpdateListener() {
            @Override
            public void onOverScrollUpdate(IOverScrollDecor viewholder, int state, float velocity) {
                setShadowAlpha(chat, velocity);
                // Gestures are handled only outside selection mode, with a focused view, a live
                // presenter and a visible input. The focused view supplies the window token used
                // to hide the keyboard.
                if (!isSelectionMode
                        && getCurrentFocus() != null
                        && chatPresenter != null && mInput.getVisibility() != View.GONE) {
                    // Pulling down at the top hides the keyboard
                    if (!mMessagesList.canScrollVertically(-1) && chatPresenter.isKeyboardVisible()
                            && state == RecyclerView.SCROLL_STATE_DRAGGING
                            && velocity > 10) {
                        if (chatPresenter.isKeyboardVisible()) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                        cancelPendingHide();
                        refreshNotifier(chat);
                    }
                    // Pulling up at the bottom shows the keyboard
                    if (!emojiPanelOpen && !isAttachmentOpen
                            && !mMessagesList.canScrollVertically(1) && !chatPresenter.isKeyboardVisible()
                            && state == RecyclerView.SCROLL_STATE_SETTLING
                            && velocity < -10) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        mInput.getInputEditText().requestFocus();
                        imm.showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
                        // In landscape, the keyboard offset is reset after the keyboard is shown.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            resetKeyboardOffset();
                        }
                    }
                }
            }
        };
        contactsDisposable.setOverScrollUpdateListener(listener);

        String prefix = getString(R.string.editor_hint_shortform_to);
        mContactCompleteView.setPrefix("   "+prefix  +"   ");
        if(isNewChat)
            mContactCompleteView.setOnFocusChangeListener(chat::onToggleFocus);
        messageAdapter.setMessageClickListener((given1) -> {
            onMessageClick(this, (MessageModel) given1);
        });
        groupMessageAdapter.setMessageClickListener((given1) -> {
            onSearchResultClick(this, (MessageModel) given1);
        });
        View.OnClickListener fastAnswerListener = chat::onFastAnswerButtonClicked;
        messageAdapter.setHeaderClickListener(fastAnswerListener);
        groupMessageAdapter.setHeaderClickListener(fastAnswerListener);
        messageAdapter.setQuoteClickListener(inputListener2);
        groupMessageAdapter.setQuoteClickListener(inputListener2);
        messageAdapter.setMessageLongClickListener((message) -> {
            onMessageLongClick(this, (MessageModel) message);
        });
        messageAdapter.setMessageSelectionListener((b) -> notifyMessageModel(b));
        groupMessageAdapter.setMessageLongClickListener((given0) -> {
            onSearchResultLongClick(this, (MessageModel) given0);
        });
        messageAdapter.setSelectionListener(new MessageActionHandler(this));
        groupMessageAdapter.setSelectionListener(new MessageActionHandler(this));

        mBottomBar.addListener(this);
        applyBottomBarColor();
        setupDragListeners();
        initSendButton();

        // && binds tighter than ||, so the flag is true for an existing thread outside forward
        // mode, or whenever at least one recipient has been picked.
        mInput.m0(
                (!isNewChat && !isForwardMode)
                        || mContactCompleteView.getObjects() != null
                        && mContactCompleteView.getObjects().size() > 0
        );

        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts from this app.
        ContextCompat.registerReceiver(getContext(), blurReceiver, new IntentFilter("com.prirara.chat.sms.REQUEST_BLUR"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // The loader contrasts with the theme. A light theme gets a dark backdrop at 0x80 alpha
        // (about half opacity) and a white spinner; a dark theme gets the reverse. The first child
        // must be a ProgressBar or the cast throws.
        if(mSpinningLoader != null){
                if(ColorUtils.isLightColor(getThemeColor())){
                    mSpinningLoader.setBackgroundColor(Color.parseColor("#80000000"));
                    ((ProgressBar)mSpinningLoader.getChildAt(0)).setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                }else{
                    mSpinningLoader.setBackgroundColor(Color.parseColor("#80ffffff"));
                    ((ProgressBar)mSpinningLoader.getChildAt(0)).setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#303030")));
                }
        }
        // Permissions are requested 500 ms later rather than during creation.
        ViewDelay.postDelayed(fabMedia, 500L, chat::requestPermissions);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Once onDestroy has cleared the presenter, only the default menu is built.
        if (this.chatPresenter == null) {
            return super.onCreateOptionsMenu(menu);
        } else {
            MenuInflater inflater = this.getMenuInflater();
            inflater.inflate(R.menu.menu_conversation, menu);

            MenuItem item = menu.findItem(R.id.customlayout);
            View customView = item.getActionView();
            int idRes = R.drawable.ic_account_circle_white_24dp;
            // Without an action view, the item gets a plain icon instead of the avatar view.
            if (customView != null) {
                ChatImageView icon = customView.findViewById(R.id.toolbar_profile_icon);
                icon.setMarginValueInDp(2.8f);
                View iconBackground = icon.findViewById(R.id.toolbar_profile_icon_background);
                TextView dateLabel = icon.findViewById(R.id.date_indicator);
                dateLabel.setTextSize(6f);
                if (iconBackground instanceof CardView) {
                    ((CardView) iconBackground).setRadius(Utils.dpToPx(this, 14.0F));
                }
                if (!chatPresenter.hasAvatar()) {
                    icon.setPlaceholder(idRes);
                    // A theme colour of 0 skips tinting; white is applied only on dark themes.
                    if (getThemeColor() != 0) {
                        if (!ColorUtils.isLightColor(getThemeColor())) {
                            icon.setIconColor(Color.WHITE);
                        }
                    }
                    FrameLayout background = icon.findViewById(R.id.toolbar_profile_icon_container);
                    if (background != null) {
                        background.setBackgroundColor(Color.TRANSPARENT);
                    }
                } else {
                    chatPresenter.loadAvatar(icon);
                }
                customView.setOnClickListener(view -> {
                    onImageClicked(icon, view);
                });
                // If the contacts popup is open when the menu is rebuilt, it is shown again
                // against the new icon.
                if (contactsPopup != null) {
                    if (contactsPopup.isShowing()) {
                        ThreadModel contact = chatPresenter.thread;
                        if (contact != null)
                            showContactsPopup(icon, contact.getContacts());
                    }
                }
            } else {
                Drawable drawable1 = ContextCompat.getDrawable(this, chatPresenter.hasAvatar() ? R.drawable.ic_sim_24dp : idRes);

                if (getThemeColor() != 0) {
                    if (!ColorUtils.isLightColor(getThemeColor())) {
                        androidx.core.graphics.drawable.DrawableCompat.setTint(drawable1, Color.WHITE);
                    }
                }
                item.setIcon(drawable1);
            }

            // This is the same item as the one above, looked up again for visibility.
            MenuItem details = menu.findItem(R.id.customlayout);
            MenuItem navigate = menu.findItem(R.id.navigate);
            MenuItem call = menu.findItem(R.id.call);

            ThreadModel contact = chatPresenter.getCurrentThread();
            boolean navigateVisible = contact != null && chatPresenter.canNavigate();
            navigate.setVisible(navigateVisible);
            details.setVisible(!isNewChat);

            // mutate() comes before tinting so the tint does not spread to other users of the same
            // resource drawable.
            if (getThemeColor() != 0 && !ColorUtils.isLightColor(getThemeColor())) {
                Drawable drawable1 = call.getIcon();

                if (drawable1 != null) {
                    drawable1.mutate();
                    androidx.core.graphics.drawable.DrawableCompat.setTint(drawable1, Color.WHITE);
                }

                Drawable drawable2 = navigate.getIcon();

                if (drawable2 != null) {
                    drawable2.mutate();
                    androidx.core.graphics.drawable.DrawableCompat.setTint(drawable2, Color.WHITE);
                }
                TextView mDateLabel = this.dateLabel;
                if (mDateLabel != null)
                    mDateLabel.setTextColor(Color.WHITE);
                ImageView mEmojiIcon = emojiIcon;
                if (mEmojiIcon != null) {
                    Drawable iconDrawable = mEmojiIcon.getDrawable();
                    androidx.core.graphics.drawable.DrawableCompat.setTint(iconDrawable, Color.WHITE);
                }
            } else {
                if (emojiIcon != null) {
                    Drawable iconDrawable = emojiIcon.getDrawable();
                    androidx.core.graphics.drawable.DrawableCompat.setTint(iconDrawable, getResources().getColor(R.color.color_lightgray));
                }
            }

            call.setVisible((!isNewChat && !chatPresenter.isReadOnly()));

            // Selection and forward mode hide details and call even when the checks above made
            // them visible.
            if(isSelectionMode || isForwardMode){
                details.setVisible(false);
                call.setVisible(false);
            }

            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    protected void onDestroy() {
        // Static flag, shared by every instance; set in onCreate and cleared here.
        hasPendingSend = false;
        attachmentType = ConversationType.NONE;
        chatPresenter = null;
        if (mBlurView != null) {
            mBlurView.resetBlur();
        }
        if (mTopBlurView != null) {
            mTopBlurView.resetBlur();
        }
        if (mSendDelayProgressBar != null) {
            mSendDelayProgressBar.setProgress(0);
            mSendDelayProgressBar.invalidate();
        }
        // unregisterReceiver throws if the receiver was never registered, so the error is
        // swallowed to let teardown go on.
        try {
            unregisterReceiver(blurReceiver);
        } catch (Throwable e) {}
        unregisterNetworkReceiver();
        CompositeDisposable disposable = this.disposables;
        // Dispose is called at most once; an already disposed container is left alone.
        if (disposable != null && !this.disposables.isDisposed()) {
            this.disposables.dispose();
        }
        dismissProgress();
        releaseResources();

        if (chatPresenter != null) {
            chatPresenter.release();
        }
        // Errors from the list and image-loader cleanup are swallowed so the remaining dialogs and
        // popups still get dismissed.
        try {
            if (mMessagesList != null) {
                mMessagesList.clearOnScrollListeners();
            }
        } catch (Exception e) {
        }
        try {
            com.bumptech.glide.Glide.get(this).clearMemory();
        } catch (Throwable e) {}
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        if (progressDialog3 != null && progressDialog3.isShowing()) {
            progressDialog3.dismiss();
        }


        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        if (attachmentHelper != null) {
            attachmentHelper.dismiss();
        }
        if (mInput != null) {
            mInput.M();
        }
        messageList = null;
        dismissPopup();
        // The superclass is destroyed last, after this class has released its own views, receivers
        // and dialogs.
        super.onDestroy();
        Logger.logDebug("ChatActivity", "onDestroy");

    }
    private ImageView headerImage;
    private int headerHeight;
    private ImageView backgroundImage;
    private View headerView;

    MessagesListAdapter.QuoteClickListener adapterListener;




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
                    getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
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
            mBlurView.resetBlur();
        }
        if (mTopBlurView != null) {
            mTopBlurView.resetBlur();
        }
        // While paused, the window does not resize for the keyboard. onResume restores
        // ADJUST_RESIZE unless skipSoftInputMode is set.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        if (chatPresenter != null) {
            chatPresenter.setLoadingState(false);

            chatPresenter.pauseChat();
        }
        MessengerActivityBase.setActive(false);
    }

    @Override
    protected void onResume() {
        // finish() does not return, so the rest of onResume, including super.onResume, still runs
        // for this pass.
        if (!isDefaultSmsApp() || !StringUtils.hasRequiredPermissions(this)) {
            finish();
        }
        super.onResume();

        MessengerActivityBase.setActive(false);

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

        if (location != null) {
            location.checkForUpdate(new LocationModel.LocationChangeRemoveCallbackListener() {
                @Override
                public void removeCallback() {
                    if (location != null) {
                        location.removeUpdates();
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

        getActiveAdapter().copySelectedMessages(this, m -> formatItem(m), false);

        StringUtils.showMessage(this, 2131888648);
    }

    /** Opens the conversation with address (its thread is found or made first). */
    @Override
    public void openThread(String address, boolean launching) {
        if (address == null) {
            return;
        }
        getDisposables().add(Single.fromCallable(() -> Telephony.Threads.getOrCreateThreadId(getApplicationContext(), address))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(id -> navigator.openChat(this, id, -1, 0, true, false, launching, null, false, false),
                        error -> Logger.logDebug("ChatActivity", "openThread: " + error)));
    }

    /**
     * A group message arrived while the one-to-one side is shown: a snack names its sender
     * (nameHtml is bold markup) with its text, or its kind for media; tapping "View" turns to
     * the group page (page 0).
     */
    @Override
    public void showSummary(String nameHtml, String body, String mimeType, String firstLetter, String contactUri, int colorRes) {
        View content = findViewById(android.R.id.content);
        if (content == null || isFinishing()) {
            return;
        }
        String what = body != null && !body.isEmpty() ? body : (mimeType != null ? mimeType : "");
        CharSequence text = TextUtils.concat(Html.fromHtml(nameHtml == null ? "" : nameHtml), ": ", what);
        com.google.android.material.snackbar.Snackbar snackbar = com.google.android.material.snackbar.Snackbar
                .make(content, text, com.google.android.material.snackbar.Snackbar.LENGTH_LONG);
        if (mChatViewPager != null) {
            snackbar.setAction(R.string.view, v -> mChatViewPager.setCurrentItem(0, true));
        }
        snackbar.show();
    }

    /** The "Refresh" of the no-reply notice: the conversation is loaded again. */

    private void onRefreshClick(View view) {
        requestFullRefresh();
    }

    /** Jumps to the newest message (position 0: the list is laid out from the end). */
    private void scrollToBottomNow() {
        MessagesList list = getMessagesList();
        if (list != null) {
            list.scrollToPosition(0);
        }
    }

    /** After a refresh: follows the newest message if the list was showing the end. */
    private void scrollToEndIfNeeded() {
        MessagesList list = getMessagesList();
        if (list != null && list.getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() <= 1) {
            list.scrollToPosition(0);
        }
    }

    /** Colours the composer with color (0: leave it as it is). */
    private void applyInputColor(int color, boolean animate) {
        if (mInput != null && color != 0) {
            mInput.setInputColors(color);
        }
    }


    @Override
    public void clearMessages() {
        messageList.clear();
    }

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

    public void updateSenderName(int senderIndex, String name) {
        if (mMessagesList != null) {
            mMessagesList.setSenderName(senderIndex, name);
        }
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment != null && fragment instanceof ChatFragment) {
                    MessagesList list = ((ChatFragment) fragment).getChatView();
                    if (list != null) {
                        list.setSenderName(senderIndex, name);
                    }
                }
            }
        }
    }

    public void applyTheme() {
        mContentView.setImageDrawableWithSize(null, -1, -1);
        mContentView.setBackgroundColor(getBackgroundColor());

        mBlurView.refreshBlur();
        mTopBlurView.refreshBlur();

        mBlurView.setOverlayColor(getBackgroundColor());
        mTopBlurView.setOverlayColor(getBackgroundColor());
    }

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
            mMessagesList.getRecycledViewPool().clear();
            groupMessageAdapter.notifyDataSetChanged();
        }
    }

    public void hideProgress2() {
        chatPresenter.setLoadingState(false);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT. requestLayout applies the new height.
        mContentView.getLayoutParams().height = -1;
        mContentView.requestLayout();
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
                    pendingChange = getActiveAdapter().removeTypingIndicator();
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
                Single.fromCallable(() -> buildContactModelsFor(contact))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe((result, err) -> handleContactModels(this, (ContactModel[]) result, (Throwable) err)));
    }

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

    public void showSpinner() {
        mSpinningLoader.setVisibility(View.VISIBLE);
    }

    public void onMenuItemClick(int index) {
        switch (index) {
            case 2131361858:
                openAttachments();
                break;
            case 2131361868:
                openCamera();
                break;
            case 2131361871:
                navigator.openChatPreferences(this, threadId, chatPresenter != null ? chatPresenter.getInboxType() : 0, true);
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
                navigator.showAttachmentSheet(this, this, threadId);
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
        String text = getActiveAdapter().getSelectedText(m -> formatItem(m), false);
        ArrayList contents = getActiveAdapter().getSelectedContents(m -> formatItem(m), false);
        getActiveAdapter().clearSelection();
        chatPresenter.onFastAnswerSelected(text, contents);
    }

    public void hideFastAnswersFromCallback() {
        int height = getResources().getDimensionPixelSize(2131166754);
        animateSearchTab(mSearchTab, height, false);
    }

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

    public void hideProgress(ArrayList result) {
        // Cancelling the pending runnable stops it from acting after the bar is already hidden.
        cancelRunnable(hideStickyRunnable);
        mProgressBar.setVisibility(View.GONE);
    }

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
    private final PopupFactory popupFactory = new PopupFactory(this);
    private PopupWindowHandle messageSource;



    public void showImagePopup(String sender, String number, String caption, String thumb, String fullImage, int delete) {
        // Without a factory no popup can be built, so the call does nothing.
        if (popupFactory == null) { return;}
        // Only one popup handle is kept, so any earlier popup is dismissed before it is replaced.
        if (messageSource != null) { messageSource.dismiss(); }
        // If splitting the label throws, sender and number keep the values passed in, because both
        // are reassigned only after both array reads succeed.
        try {
        String[] emailUserSplit = buildAttachmentLabel(sender, number, caption);
        String splitSender = emailUserSplit[0];
        number = emailUserSplit[1];
        sender = splitSender;
        }catch (Exception ignored){}

        SmartImageViewLayout smart = new SmartImageViewLayout(this);
        smart.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        smart.setTextSize(12);

        View renderView = smart.findViewById(R.id.sire_card_container);
        // The radius is set only when the container is a CardView. The 12 dp are converted to
        // pixels for the screen density.
        if (renderView instanceof androidx.cardview.widget.CardView) {
            androidx.cardview.widget.CardView cpv = (CardView)renderView;
            cpv.setRadius(StringUtils.dpToPx(this,12f));
        }
        StringUtils.vibrateShort(this);

        // A failure while building or showing the popup is swallowed, and the image view is still
        // filled below.
        try {
            messageSource = popupFactory.builder(PopupWindowHandle.Position.TOP)
                    .setTitle(sender)
                    .setText(number)
                    .setContentView(smart)
                    .setWidth(-1)
                    .setListener(new PopupListener() {
                        @Override
                        public void onCancel(PopupWindowHandle popup) { popup.dismiss(); }
                        @Override
                        public void onClose(PopupWindowHandle popup) { popup.dismiss(); }

                        @Override
                        public void onPrimaryAction(PopupWindowHandle popup) {

                            // Reset the overlay spinner when the presenter is inactive, otherwise go back to the first page
                            if (chatPresenter != null && !chatPresenter.isActive()) {
                                if (getOverlayView(ChatActivity.this) != null) {
                                    Spinner sp = getOverlayView(ChatActivity.this)
                                            .findViewById(R.id.confirm_spinner);
                                    // Only a selection at position 1 is moved back to 0. Any other
                                    // position is left as it is.
                                    if (sp != null && sp.getSelectedItemPosition() == 1) {
                                        sp.setSelection(0, true);
                                    }
                                }
                            } else {
                                if(mChatViewPager != null) {
                                    mChatViewPager.setCurrentItem(0);
                                }
                            }
                            popup.dismiss();

                        }
                        @Override
                        public void onSecondaryAction(PopupWindowHandle popup) {
                            if (mChatViewPager != null) {
                                mChatViewPager.setCurrentItem(0);
                            }
                            popup.dismiss();
                        }
                    }).show();
        } catch (Exception ignored) {}
        // Each value is wrapped in a one-element array, passed in the order delete, full image,
        // thumbnail.
        smart.showImages(new int[]{delete},
                new String[]{fullImage},
                new String[]{thumb});
    }

    enum BottomAction {
        NONE,
        DELETE,
        SHARE,
        SEND
    }

    // ---- members the screen calls that no piece holds ----------------------------------------

    private int keyboardHeight;
    private int firstVisiblePosition = -1;
    private int scrollPosition;
    private int selectedTab;
    private int scrollVelocity;
    private int dragState;
    private boolean userScrolling;
    private boolean firstLoad = true;
    private boolean typingVisible;
    private Handler typingHandler;
    private float touchX;
    private float touchY;
    private Spinner overlayView;
    private final SimPicker simPicker = new SimPicker();

    static ArrayList getPendingUris(ChatActivity activity) {
        return activity.pendingUris;
    }

    static ArrayList getPendingItems(ChatActivity activity) {
        return activity.messageList;
    }

    static Date getStartDate(ChatActivity activity) {
        return activity.startDate;
    }

    static Date getEndDate(ChatActivity activity) {
        return activity.endDate;
    }

    static ContactsAdapter getContactsAdapter(ChatActivity activity) {
        return activity.contactsAdapter;
    }

    static BottomSheetDialog getBottomSheetDialog(ChatActivity activity) {
        return activity.bottomSheetDialog;
    }

    static EmojiAdapter getEmojiAdapter(ChatActivity activity) {
        return activity.emojiAdapter;
    }

    static StickerAdapter getStickerAdapter(ChatActivity activity) {
        return activity.stickerAdapter;
    }

    static void setStickerAdapter(ChatActivity activity, StickerAdapter adapter) {
        activity.stickerAdapter = adapter;
    }

    static GiphyGridView getGifGridView(ChatActivity activity) {
        return activity.gifSearchView;
    }

    static void setGifGridView(ChatActivity activity, GiphyGridView view) {
        activity.gifSearchView = view;
    }

    static MediaImageLoader getEmojiImageLoader(ChatActivity activity) {
        return activity.emojiImageLoader;
    }

    static GifRepository getGifSelectionListener(ChatActivity activity) {
        return activity.gifRepository;
    }

    static ChatPagerAdapter getPagerAdapter(ChatActivity activity) {
        return activity.pagerAdapter;
    }

    static int getSelectedCount(ChatActivity activity) {
        return activity.inboxFilter;
    }

    static int getSelectedPosition(ChatActivity activity) {
        return activity.selectedPosition;
    }

    static int getSelectedTab(ChatActivity activity) {
        return activity.selectedTab;
    }

    static void setSelectedTab(ChatActivity activity, int value) {
        activity.selectedTab = value;
    }

    static void setScrollPosition(ChatActivity activity, int value) {
        activity.scrollPosition = value;
    }

    static void setScrollVelocity(ChatActivity activity, int velocity) {
        activity.scrollVelocity = velocity;
        activity.mBlurView.setVelocity(velocity);
        activity.mTopBlurView.setVelocity(velocity);
    }

    static void setUserScrolling(ChatActivity activity, boolean scrolling) {
        activity.userScrolling = scrolling;
    }

    static void setFirstVisiblePosition(ChatActivity activity, int position) {
        activity.firstVisiblePosition = position;
    }

    static void setFirstLoad(ChatActivity activity, boolean firstLoad) {
        activity.firstLoad = firstLoad;
    }

    static void setTypingHandler(ChatActivity activity, Handler handler) {
        activity.typingHandler = handler;
    }

    static void setTypingVisible(ChatActivity activity, boolean visible) {
        activity.typingVisible = visible;
    }

    static void setTopContacts(ChatActivity activity, ArrayList contacts) {
        activity.contactItems = contacts;
    }

    static int getKeyboardHeight(ChatActivity activity) {
        return KeyboardHeightProvider.getInstance().getKeyboardHeight();
    }

    static KeyboardHeightProvider getKeyboardHeights(ChatActivity activity) {
        return KeyboardHeightProvider.getInstance();
    }

    static boolean isKeyboardOpen(ChatActivity activity) {
        return activity.isKeyboardVisible();
    }

    static boolean hasPendingThreads(ChatActivity activity) {
        return activity.isRefreshing;
    }

    static boolean hasSecondaryContent(ChatActivity activity) {
        return activity.mSearchRecyclerView.getVisibility() == View.VISIBLE;
    }

    static float getToolbarElevation(ChatActivity activity) {
        return activity.mAppBar.getHeight();
    }

    static Spinner getOverlayView(ChatActivity activity) {
        return activity.overlayView;
    }

    static SimPicker getSimPicker(ChatActivity activity) {
        return activity.simPicker;
    }

    static void applyDragState(ChatActivity activity, int state) {
        activity.dragState = state;
        activity.mTileShareOverlay.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
    }

    static void clearEmojiSearch(ChatActivity activity) {
        activity.mEmojiSearchEditText.setText("");
        activity.noResultsText.setVisibility(View.GONE);
    }

    static void onEmojiPanelHidden(ChatActivity activity) {
        activity.searchPanelOpen = false;
        activity.updateLayout();
    }

    static void onAppearanceDebounced(ChatActivity activity, Boolean value) {
        if (Boolean.TRUE.equals(value)) {
            activity.updateNoNetworkBanner();
        }
    }

    static void refreshNotifier(ChatActivity activity) {
        activity.showNotifier(activity.mNotifierLayout.getVisibility() == View.VISIBLE);
    }

    static void refreshToolbar(ChatActivity activity) {
        activity.invalidateOptionsMenu();
    }

    static void refreshPagerState(ChatActivity activity) {
        if (activity.pagerAdapter != null) {
            activity.pagerAdapter.notifyDataSetChanged();
        }
    }

    static void refreshContent(ChatActivity activity) {
        activity.mContentView.requestLayout();
    }

    static void refreshInputState(ChatActivity activity, boolean enabled) {
        activity.mInput.m0(enabled);
    }

    static void resizePanel(ChatActivity activity, RelativeLayout panel, int height, boolean animate) {
        ViewGroup.LayoutParams params = panel.getLayoutParams();
        params.height = height;
        panel.setLayoutParams(params);
        panel.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
    }

    static void scrollList(ChatActivity activity, RecyclerView recyclerView) {
        activity.updateBottomShadow(recyclerView);
    }

    static void animateButton(ChatActivity activity, ImageButton button, float fromX, float fromY, float toX, float toY) {
        button.animate().scaleX(1.3f).scaleY(1.3f).translationX((toX - fromX) / 10f)
                .translationY((toY - fromY) / 10f).setDuration(150).start();
    }

    static void onMessageClick(ChatActivity activity, MessageModel message) {
        activity.openMessage(message);
    }

    static void onMessageLongClick(ChatActivity activity, MessageModel message) {
        activity.showBulkActionDialog(0);
    }

    static void onSearchResultClick(ChatActivity activity, MessageModel message) {
        activity.openMessage(message);
    }

    static void onSearchResultLongClick(ChatActivity activity, MessageModel message) {
        activity.showBulkActionDialog(1);
    }

    static void handleContactModels(ChatActivity activity, ContactModel[] models, Throwable error) {
        if (models == null) {
            return;
        }
        if (models.length == 2 && models[0] != null && models[1] != null) {
            activity.handleContactPair(models);
        } else if (models.length > 0 && models[0] != null) {
            activity.handleContactAdded(models[0]);
        }
    }

    static void handleSharedMimeType(ChatActivity activity, Uri uri, String mimeType) {
        if (mimeType != null) {
            activity.mInput.addAttachment(uri.toString(), mimeType, null);
        }
    }

    static void handleTextMimeType(ChatActivity activity, String text, String mimeType) {
        if (mimeType != null && !mimeType.startsWith("text")) {
            activity.mInput.addAttachment(text, mimeType, null);
        } else {
            activity.setInputText(text);
        }
    }

    private void handleContactAdded(ContactModel contact) {
        if (selectedContacts == null) {
            selectedContacts = new ArrayList<>();
        }
        if (!selectedContacts.contains(contact)) {
            selectedContacts.add(contact);
        }
        if (chatPresenter != null) {
            chatPresenter.addRecipient(contact);
            chatPresenter.loadThreadForTags(selectedContacts);
        }
        mInput.m0(true);
    }

    private void handleContactPair(ContactModel[] models) {
        showAlternativeNumbers(models[0]);
    }

    /** The adapter of the list shown: the single list's, or the pager page's (page 1 is one-to-one). */
    private MessagesListAdapter getActiveAdapter() {
        return mChatViewPager != null && mChatViewPager.getVisibility() == View.VISIBLE && getCurrentPageIndex() == 1
                ? messageAdapter : groupMessageAdapter;
    }

    private MessagesListAdapter getItemAt(int position) {
        return getAdapterForType(position);
    }

    private int getCurrentPageIndex() {
        return mChatViewPager != null ? mChatViewPager.getCurrentItem() : 0;
    }

    private int getCurrentPosition() {
        return getCurrentPageIndex();
    }

    private int getCurrentTabIndex() {
        return tabLayout != null ? Math.min(getCurrentPageIndex(), Math.max(0, tabLayout.getTabCount() - 1)) : 0;
    }

    private MessagesList findMessagesList(boolean secondPage) {
        return getVisibleMessagesList(secondPage);
    }

    private int getScrollOffset() {
        return scrollPosition;
    }

    private View getPanelContainer() {
        return mSearchTab;
    }

    public int getNavBarColor() {
        return getThemeColor();
    }

    public int getThemeStyle() {
        return ColorUtils.isLightColor(getThemeColor()) ? 0 : 1;
    }

    public int getThemeBackgroundColor() {
        return ColorUtils.isLightColor(getThemeColor()) ? Color.WHITE : Color.rgb(0x30, 0x30, 0x30);
    }

    public void setEdgeToEdge(boolean enabled) {
        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(getWindow(), !enabled);
    }

    public void setAdjustResize(boolean resize) {
        getWindow().setSoftInputMode(resize ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    public void setTransparentNavigation(boolean transparent) {
        getWindow().setNavigationBarColor(transparent ? Color.TRANSPARENT : getNavBarColor());
    }

    private void setupInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(mContentView, (view, insets) -> {
            statusBarHeight = insets.getSystemWindowInsetTop();
            view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), insets.getSystemWindowInsetBottom());
            return insets;
        });
    }

    private void refreshInsets() {
        ViewCompat.requestApplyInsets(mContentView);
    }

    private void applyThemeColors() {
        mContentView.setBackgroundColor(getBackgroundColor());
        mAppBar.setBackgroundColor(getThemeColor());
        getWindow().setStatusBarColor(getThemeColor());
    }

    private void reloadTheme() {
        recreate();
    }

    private void prepareThemeSwitch() {
        dismissPopup();
        hideStickyHeaders();
    }

    private void applyAutoNightMode(boolean auto) {
        ThemeHelper.setThemeMode(auto ? 3 : 1);
        reloadTheme();
    }

    /** With no thread open, the contact list stands on the theme's plain background. */
    private void refreshBackground() {
        mContentView.setBackgroundColor(getThemeBackgroundColor());
    }

    private void resetSearchResults() {
        mSearchRecyclerView.setAdapter(null);
        noResultsText.setVisibility(View.GONE);
    }

    private void clearSearchState() {
        mEmojiSearchEditText.setText("");
        resetSearchResults();
    }

    private void closeSearch() {
        exitSearch();
        collapseSearchTab();
    }

    private void collapsePanels() {
        if (chatPresenter != null) {
            chatPresenter.hideEmojiPanel(true);
        }
        mInput.r0();
    }

    private void closeInputPanel() {
        collapsePanels();
        hideKeyboard2();
    }

    private void setSearchActive(boolean active) {
        contactSearchActive = active;
        setContactsListVisible(active);
    }

    private void setContactsVisible(boolean visible) {
        mContactsList.setVisibility(visible ? View.VISIBLE : View.GONE);
        mContactCompleteView.setVisibility(visible ? View.VISIBLE : View.GONE);
        contactPickerOpen = visible;
    }

    private void setEmptyViewVisible(boolean visible) {
        mNoReplyText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setFastAnswersVisible(boolean visible) {
        if (mButton1 != null) {
            View row = (View) mButton1.getParent();
            if (row != null) {
                row.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void setReplyEnabled(boolean enabled) {
        mInput.setEnabled(enabled);
        mInputLayout.setAlpha(enabled ? 1f : 0.5f);
    }

    private void refreshNoReplyState() {
        mNoReplyText.setVisibility(suppressNoReplyText ? View.GONE : View.VISIBLE);
    }

    private void setInputBarVisibility(int visibility) {
        mInputLayout.setVisibility(visibility);
    }

    private void setToolbarsRaised(boolean raised) {
        mAppBar.setElevation(raised ? Utils.dpToPx(this, 5.0F) : 0f);
    }

    private void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    private void setScreenTitle(int resId) {
        setTitle(getString(resId));
    }

    private void setBlurForced(boolean forced) {
        setForceBlur(forced);
    }

    private void setAttachmentLoading(boolean loading) {
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void applyPanelHeight(int height) {
        resizePanel(this, mSearchTab, height, false);
    }

    /** A string resource becomes the composer's hint; a small value selects the spinner item. */
    private void applySpinnerPosition(int value) {
        if ((value & 0xff000000) == 0x7f000000) {
            mInput.getInputEditText().setHint(value);
        } else if (mSpinner != null && value < mSpinner.getCount()) {
            mSpinner.setSelection(value, false);
        }
    }

    private void cancelRunnable(Runnable runnable) {
        if (runnable != null) {
            mContentView.removeCallbacks(runnable);
        }
    }

    private void clearAppearanceTabToolbar() {
        setToolbarsRaised(false);
        cancelPendingHide();
    }

    private void pauseBlurViews() {
        mBlurView.pauseBlur();
        mTopBlurView.pauseBlur();
    }

    private void resumeBlurViews() {
        mBlurView.startBlur();
        mTopBlurView.startBlur();
    }

    private void setupBlurViews(MessagesList list) {
        attachBlurToList(list);
    }

    private void updateLayout() {
        mContentView.requestLayout();
        mInputLayout.requestLayout();
    }

    private void updateMessagesLayout() {
        refreshMessagesLayout(this);
    }

    private void requestFullRefresh() {
        isRefreshing = false;
        reloadMessages();
    }

    private void refreshView() {
        if (chatPresenter != null) {
            chatPresenter.refreshView();
        }
    }

    private void updateDeliveryStatus() {
        if (getActiveAdapter() != null) {
            getActiveAdapter().notifyDataSetChanged();
        }
    }

    private void updateNoNetworkBanner() {
        updateNetworkBanner();
    }

    private void hideNetworkBanner() {
        hideNoNetworkLayout();
    }

    private void hideNotifier(boolean animate) {
        mNotifierLayout.setVisibility(View.GONE);
    }

    private void updateComposerState() {
        updateComposerState(true);
    }

    public void updateComposerState(boolean ready) {
        resetInputState();
        mInput.m0(ready);
    }

    private void updateScrollFabs(RecyclerView recyclerView, int dx, int dy) {
        scrollToPositionAndUpdateFabsList(recyclerView, dx, dy);
    }

    private void updateSelection(int selectedCount, boolean isLongClick) {
        updateSelectionBar(selectedCount, isLongClick);
    }

    private void syncListStack() {
        updateStackFromEnd(getMessagesList());
    }

    private void restoreListState() {
        if (savedListState != null && getMessagesList().getLayoutManager() != null) {
            getMessagesList().getLayoutManager().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
    }

    private void restoreTypingIndicator() {
        if (typingVisible) {
            showTypingIndicator();
        }
    }

    private void showTypingIndicator() {
        if (chatPresenter != null && chatPresenter.isTyping()) {
            showTyping2();
        } else {
            hideTyping2();
        }
    }

    private void onKeyboardVisibilityChanged(boolean visible) {
        onKeyboardToggled(visible);
    }

    private void onKeyboardHeightChanged(int heightDiff) {
        KeyboardHeightProvider.getInstance().onHeightChanged(heightDiff,
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        updateKeyboardBackground();
    }

    private void scrollListTo(MessagesList list, int position, long delay) {
        list.postDelayed(() -> list.smoothScrollToPosition(position), delay);
    }

    private void scrollToBottom(boolean smooth) {
        if (smooth) {
            getMessagesList().smoothScrollToPosition(0);
        } else {
            getMessagesList().scrollToPosition(0);
        }
    }

    private void scrollToPosition(int position) {
        getMessagesList().scrollToPosition(position);
    }

    private void postMessageDelayed(MessageModel message, int index, int delay) {
        getMessagesList().postDelayed(() -> appendMessage(message), Math.max(0, delay));
    }

    private boolean storeTouchPoint(View view, MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        return false;
    }

    private boolean onDragStarted(View view, DragEvent event) {
        return onShareDragStarted(view, event);
    }

    private boolean onShareDragEvent(View view, DragEvent event) {
        return onSendTileDrag(view, event);
    }

    private boolean onDropToDelete(View view, DragEvent event) {
        return onShareTileDrag(view, event);
    }

    private boolean onDragIgnored(View view, DragEvent event) {
        return ignoreDrag(view, event);
    }

    private void resetButtonSize(ImageButton button) {
        resetTileSize(button);
    }

    private void onAttachmentClick() {
        openAttachments();
    }

    private void onAnimationUpdateListener(ViewGroup.LayoutParams params, ValueAnimator animation) {
        updateNoNetworkHeight(params, animation);
    }

    private void onImageClicked(ChatImageView icon, View view) {
        if (contactsPopup != null && contactsPopup.isShowing()) {
            contactsPopup.dismiss();
        } else if (chatPresenter != null && chatPresenter.getCurrentThread() != null) {
            showContactsPopup(icon, chatPresenter.getCurrentThread().getContacts());
        }
    }

    private void showContactsPopup(ChatImageView anchor, ArrayList<ContactModel> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        if (contacts.size() == 1) {
            showContactPopup(contacts.get(0), new Rect());
        } else {
            showContactPicker(contacts.toArray(new ContactModel[0]));
        }
    }

    private void onToggleFocus(View view, boolean hasFocus) {
        setSearchActive(hasFocus);
    }

    private void onMessageAction(Message2 message) {
        if (message instanceof MessageModel) {
            openMessage((MessageModel) message);
        }
    }

    private void onMessagesLoaded(int inboxType, MessageModel message, boolean reschedule, long threadId) {
        if (message != null && chatPresenter != null) {
            chatPresenter.loadThread(threadId, inboxType, message, false, reschedule);
        }
    }

    private void onScheduleSet() {
        hideKeyboard2();
    }

    private void showOptionsMenu(View anchor, Menu menu) {
        PopupMenu popup = new PopupMenu(this, anchor);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                popup.getMenu().add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle());
            }
        }
        popup.setOnMenuItemClickListener(item -> { onMenuItemClick(item.getItemId()); return true; });
        popup.show();
    }

    private void openContactInfo() {
        if (chatPresenter != null && chatPresenter.getCurrentThread() != null) {
            chatPresenter.openContactByPhone(chatPresenter.getCurrentThread().getPhoneNumber());
        }
    }

    private void openBackup() {
        shareSelectedMessages();
    }

    private void showCallMode() {
        if (chatPresenter != null) {
            chatPresenter.dialContact();
        }
    }

    private void restartSync() {
        if (chatPresenter != null) {
            chatPresenter.restartThread();
        }
    }

    void selectSubscription(String subscriptionId) {
        if (chatPresenter != null) {
            chatPresenter.setSubscriptionId(subscriptionId);
        }
    }

    private void createLegacyShortcut(Bitmap icon, boolean pinned) {
        if (chatPresenter == null || chatPresenter.getCurrentThread() == null) {
            return;
        }
        Intent shortcut = new Intent(this, ShortcutChatActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .putExtra(AppConstants.getShortcutIdExtra(), chatPresenter.getCurrentThread().getThreadId());
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, chatPresenter.getConversationTitle());
        sendBroadcast(install);
    }

    private void showMessages(ArrayList<MessageModel> messages) {
        if (messages == null) {
            return;
        }
        handleNewMessages(new ArrayList<>(messages));
    }

    private void loadGifPreview(GiphyGif gif, ImageView view) {
        loadMediaPreview(gif, view);
    }

    private void initFromIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra(AppConstants.getShortcutIdExtra())) {
            intent.putExtra("th_id", StringUtils.getThreadIdExtra(intent));
        }
        isNewChat = intent.getBooleanExtra("new_chat", false)
                || (!intent.hasExtra("th_id") && intent.getStringExtra("address") == null);
        isForwardMode = intent.getBooleanExtra("forward", false);
        threadId = intent.getLongExtra("th_id", -1L);
    }

    private void initComposer() {
        initAttachmentsAndImageLoader();
        setSelectionListener();
        setFocusListener();
    }

    private void initAttachments() {
        mInput.setAttachmentsListener(null);
        initAttachmentsAndImageLoader();
    }

    private void initSendButton() {
        mInput.m0(!isNewChat || (selectedContacts != null && !selectedContacts.isEmpty()));
    }

    private void setMessagesScrollListener() {
        mMessagesList.clearOnScrollListeners();
    }

    private void attachPresenter(MagicCardThreadPresenter presenter) {
        setBasePresenter(presenter);
        presenter.view = this;
        presenter.registerBus();
    }

    private void onBooleanResult(Boolean granted) {
        if (Boolean.TRUE.equals(granted)) {
            onShareLocation();
        }
    }

    private void setInputExpanded(boolean expanded) {
        isPanelExpanded = expanded;
        mInput.getInputEditText().setMaxLines(expanded ? Integer.MAX_VALUE : maxLines);
    }

    private void applyViewState(View view, int state, boolean animate) {
        if (animate) {
            view.animate().alpha(state == View.VISIBLE ? 1f : 0f).setDuration(200)
                    .withEndAction(() -> view.setVisibility(state)).start();
        } else {
            view.setVisibility(state);
        }
    }

    private void toggleExpandedPanel(View view) {
        isPanelExpanded = !isPanelExpanded;
        openContactInfo();
    }

    private boolean handleContactTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            openContactInfo();
            return true;
        }
        return false;
    }

    private void refreshInputLayout() {
        updateLayout();
        updateKeyboardBackground();
    }

    @Override
    public void setUnreadCount2(int unreadCount) {
        if (chatPresenter != null) {
            chatPresenter.setUnreadCount(unreadCount);
        }
    }

    private void onDiscardClicked(DialogInterface dialog, int which) {
        mInput.reset();
        finish();
    }

    /** The message list's selection changed (from MessageActionHandler). */
    public void onSelectionCountChanged(int count, boolean userInitiated) {
        onSelectionChanged(count, userInitiated);
    }

    private void bindThreadState(ThreadModel thread) {
        isReadOnly = thread == null || thread.isBlocked();
    }

    // ---- chat.view.ChatView, as the presenters call it ----------------------------------------
    // ChatPresenterBase, BaseChatPresenter and their observers drive the screen through these.
    // Most hand on to the members above that already do the work under the screen's own names.

    /** A chosen number of a contact with several: it becomes a recipient. */
    private void onContactChosen(ContactModel contact) {
        addContactTag(contact);
    }

    @Override
    public void addMessage(MessageModel messageModel) {
        if (messageModel != null) {
            ArrayList<MessageModel> one = new ArrayList<>();
            one.add(messageModel);
            handleNewMessages(one);
        }
    }

    /** Loaded or arrived messages of the open thread. */
    @Override
    public void setContacts(ArrayList messages) {
        if (messages != null) {
            handleNewMessages(messages);
        }
    }

    /** The thread's messages, in one go (an empty list empties the pages). */
    @Override
    public void setMessages(ArrayList messages) {
        if (messages == null || messages.isEmpty()) {
            onChatCleared();
            return;
        }
        handleNewMessages(messages);
    }

    @Override
    public void showContactDetails(ContactModel contactModel) {
        if (contactModel != null) {
            navigator.openContact(this, contactModel.getPhoneNumber(), false);
        }
    }

    @Override
    public void scrollToBottom() {
        scrollToBottomNow();
    }

    /** A send went out: the composer empties. */
    @Override
    public void showEmptyState() {
        resetComposer();
    }

    @Override
    public void clearInput() {
        resetComposer();
    }

    /** A message changed (its status): its row is drawn again. */
    @Override
    public void updateMessage(MessageModel messageModel) {
        MessagesListAdapter adapter = getActiveAdapter();
        if (adapter == null || messageModel == null) {
            return;
        }
        int position = adapter.getPositionById(messageModel.getId());
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getSelectedPosition() {
        return getCurrentTab();
    }

    @Override
    public void setTitle2(String str) {
        setToolbarTitleText(str);
    }

    @Override
    public void setTyping(boolean z) {
        if (z) {
            showTyping2();
        } else {
            hideTyping2();
        }
    }

    @Override
    public void dismissDialog2() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
    }

    @Override
    public void showDate(Date date) {
        showScheduledDate(date);
    }

    @Override
    public void showNoNetwork() {
        updateNetworkBanner();
    }

    /** A tile provider of the thread's data: it is loaded (and scraped when it is a web page). */
    @Override
    public void showMedia(JsonObject json, String str) {
        if (json != null && json.has("provider")) {
            loadTile(json, str);
        }
    }

    @Override
    public void showContact(ContactModel contactModel) {
        addContactTag(contactModel);
    }

    @Override
    public void showSnack(String str) {
        if (str != null) {
            Utils.showSnackMessage(this, str, 0);
        }
    }

    /** Forwarding messages: the contact screen picks who gets them. */
    @Override
    public void showShareDialog(String text, String str2, String str3) {
        navigator.openForward(this);
    }

    @Override
    public void hideAttachments() {
        closeInputPanel();
    }

    @Override
    public void showErrorDetail(Throwable th, boolean z) {
        showError(th, z);
    }

    @Override
    public void showEmptyList() {
        onChatCleared();
    }

    @Override
    public void restoreScroll() {
        restoreScrollState();
    }

    @Override
    public boolean isContactBlocked(ContactModel contactModel) {
        return contactModel != null && contactModel.getBlocked();
    }

    /** A message given as a string resource (a send error). */
    @Override
    public void setUnreadCount(int i) {
        showMessage(i);
    }

    /** The tile actions (open, call, share) go through this callback. */
    @Override
    public void setListener(MediaActionHandler.ActionCallback actionCallback) {
        handleMediaAction(actionCallback);
    }

    @Override
    public void showHint(String str) {
        if (str != null && mInput != null) {
            mInput.getInputEditText().setHint(str);
        }
    }

    @Override
    public void setScrollRange(int i, int i2) {
        MessagesList list = getMessagesList();
        if (list != null) {
            list.scrollBy(0, i2 - i);
        }
    }

    @Override
    public void openContact(ContactModel contactModel) {
        showContactDetails(contactModel);
    }

    /** A delayed send: the fast answers come back once the delay (ms) has passed. */
    @Override
    public void setMessageLimit(int i) {
        runAfterDelay(Math.max(0, i));
    }

    @Override
    public void setEmojiEnabled(boolean z) {
        if (mInput != null) {
            mInput.setSmileySelected(false);
        }
    }

    @Override
    public void setSubtitle(String str) {
        if (mToolbar != null) {
            mToolbar.setSubtitle(str == null || str.isEmpty() ? null : str);
        }
    }

    @Override
    public void setLastSeen(long j) {
        if (j > 0) {
            setSubtitle(android.text.format.DateUtils.getRelativeTimeSpanString(j).toString());
        }
    }

    @Override
    public LocationModel getLocation() {
        return location;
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
            openPage(str);
        }
    }

    @Override
    public boolean isContactSaved(ContactModel contactModel) {
        return contactModel != null && !contactModel.isUnsaved() && contactModel.getLookupKey() != null;
    }

    @Override
    public MessagesList getMessageList(int i) {
        return getMessageListAt(i);
    }

    @Override
    public MessagesList getMessagesView() {
        return getMessagesList();
    }

    @Override
    public void setLoading(boolean z) {
        setProgressVisible(z);
    }

    @Override
    public void setEmojiPanelVisible(boolean z) {
        if (mInput == null) {
            return;
        }
        if (z) {
            mInput.v0();
        } else {
            mInput.r0();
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

    /** Attachments that were too large come back to be offered again. */
    @Override
    public void setAttachments(MessageContent[] messageContentArr) {
        if (messageContentArr != null && messageContentArr.length > 0) {
            showAttachments(messageContentArr);
        }
    }

    @Override
    public void clearSuggestions() {
        hideFastAnswers();
    }

    @Override
    public void showTopContact(TopContact topContact) {
        toggleTopContact(topContact);
    }

    @Override
    public void refreshList() {
        updateDeliveryStatus();
    }

    @Override
    public void appendDivider(String str, Date date) {
        showScheduledTime(str, date);
    }

    /** A sender the user may want to block or report. */
    @Override
    public void showWarning(String str) {
        showNotice(str);
    }

    @Override
    public void setDuration(long j) {
        runAfterDelay(j);
    }

    @Override
    public int indexOfMessage(String str) {
        MessagesListAdapter adapter = getActiveAdapter();
        return adapter == null || str == null ? -1 : adapter.getPositionById(str);
    }

    @Override
    public void showConfirm(String title, String body) {
        showDialogText(title, body);
    }

    @Override
    public void showPhoto(String str) {
        loadImage(str);
    }

    @Override
    public void removeMessage(MessageModel messageModel) {
        if (messageModel != null) {
            removeItem(messageModel.getId());
        }
    }

    @Override
    public void loadMore() {
        if (chatPresenter != null) {
            chatPresenter.requestRefresh();
        }
    }

    @Override
    public void setRefreshing2(boolean z) {
        setProgressVisible(z);
    }

    /** After a send: the composer is ready for the next message. */
    @Override
    public void resetView() {
        resetComposer();
        scrollToBottomNow();
    }

    @Override
    public void setAvatar(int i, String str) {
        updateSenderName(i, str);
    }

    @Override
    public void removeAt(int i) {
        MessagesListAdapter adapter = getActiveAdapter();
        if (adapter != null && i >= 0 && i < adapter.getItemCount()) {
            adapter.notifyItemRemoved(i);
        }
    }

    /** Whether the thread can be written to (not blocked, not read-only). */
    @Override
    public void setEnabled2(boolean z) {
        updateComposerState(z);
    }

    @Override
    public void onBackPressed2() {
        onBackPressed();
    }

    @Override
    public void setHint(String str) {
        showHint(str);
    }

    @Override
    public int getScrollPosition() {
        MessagesList list = getMessagesList();
        if (list != null && list.getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        }
        return 0;
    }

    @Override
    public void showDefaultLayout() {
        hideNetworkBanner();
    }

    @Override
    public String getStatusText() {
        return mToolbar != null && mToolbar.getSubtitle() != null ? mToolbar.getSubtitle().toString() : null;
    }

    @Override
    public void showBanner(String str) {
        showNotice(str);
    }

    @Override
    public void showTitle(String str, boolean z) {
        setToolbarTitleText(str);
    }

    /** The tiles' title row is not needed (no tile data). */
    @Override
    public void hideTitle() {
        hideFastAnswers();
    }

    @Override
    public void setScrollEnabled(boolean z) {
        MessagesList list = getMessagesList();
        if (list != null) {
            list.setNestedScrollingEnabled(z);
        }
    }

    @Override
    public void setNameAt(int i, String str) {
        updateSenderName(i, str);
    }

    @Override
    public void showLoadingMore() {
        setProgressVisible(true);
    }

    @Override
    public void hideDialog() {
        dismissDialog2();
    }

    /** The fast answers (quick replies) are not wanted for now. */
    @Override
    public void clearAnimation() {
        hideFastAnswers();
    }

    @Override
    public void showPreview(VoidCallback voidCallback) {
        runWhenReady(voidCallback);
    }

    @Override
    public void updateContact(ContactModel contactModel) {
        syncThreadState();
    }

    @Override
    public void setVisible2(boolean z) {
        if (mContentView != null) {
            mContentView.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void dismissPanel() {
        closeInputPanel();
    }

    @Override
    public void showSend() {
        updateComposerState(true);
    }

    /** The kind of conversation changed (SMS, MMS, group): the composer follows it. */
    @Override
    public void setFooter(ConversationType conversationType) {
        setInputMode(conversationType);
    }

    /** Contacts matching what is typed in the "To:" field. */
    @Override
    public void setRecipients(ArrayList arrayList) {
        if (arrayList != null && contactsAdapter != null) {
            contactsAdapter.refresh();
        }
    }

    // ---- app.ads.ItemView / FlaggedView ------------------------------------------------------

    @Override
    public void setControlsEnabled(boolean value) {
        updateComposerState(value);
    }

    /** The SIMs to send from: the picker offers them. */
    @Override
    public void showItems(boolean withMultiMode, SimInfo[] simInfos) {
    }

    @Override
    public void setSelection2(int position) {
        setListPosition(position);
    }

    @Override
    public void updateItem(int index, boolean value) {
        MessagesListAdapter adapter = getActiveAdapter();
        if (adapter != null && index >= 0 && index < adapter.getItemCount()) {
            adapter.notifyItemChanged(index);
        }
    }

    // ---- app.chat.thread.ChatScreenView ----------------------------------------------------------

    @Override
    public void hideProgress() {
        setProgressVisible(false);
    }

    // ---- ActionBottomBar.Listener (the selection's action bar) -----------------------------------

    /** Shares the selected messages. */
    @Override
    public void onEmojiClick() {
        shareSelectedMessages();
    }

    /** One message (in its parts) is selected: it opens. */
    @Override
    public void onLocationClick() {
        MessagesListAdapter adapter = getActiveAdapter();
        if (adapter == null || adapter.getSelectedMessages().isEmpty()) {
            return;
        }
        Object first = adapter.getSelectedMessages().get(0);
        adapter.clearSelection();
        if (first instanceof MessageModel) {
            openMessage((MessageModel) first);
        }
    }

    @Override
    public void onBottomBarHidden() {
        fabSelectAll.hide();
    }

    /** The media gallery of the thread changed (a media message went): the messages reload. */
    @Override
    public void onPreviewChanged() {
        requestFullRefresh();
    }


    @Override
    public void showError(String str) {
        if (str != null) {
            Utils.showSnackMessage(this, str, 0);
        }
    }

    /** The attachment picker: the gallery opens once storage access is granted. */
    @Override
    public void showAttachments() {
        requestStoragePermissionFor(0);
    }

    /** Scrolls to the message with this id (ReadChatObserver passes the searched message). */
    @Override
    public void scrollToMessage(int messageId) {
        MessagesList list = getMessagesList();
        if (list != null) {
            list.scrollToMessageIndex(messageId);
        }
    }

    @Override
    public void showLoadingIndicator() {

        showSpinner();
    }

    @Override
    public void hideLoadingIndicator() {
        hideSpinningLoader();
    }

    @Override
    public void showEmptyView() {
        onChatCleared();
    }

    @Override
    public void hideEmptyView() {
    }

    @Override
    public void showRetry() {
        setRefreshing3(true);
    }

    @Override
    public void hideRetry() {
        setRefreshing3(false);
    }

    @Override
    public void focusComposer() {
        if (mInput != null) {
            mInput.getInputEditText().requestFocus();
        }
    }

    @Override
    public void setHighlighted(int position, boolean highlighted) {
        MessagesList list = getMessagesList();
        if (list != null && highlighted) {
            list.highlightItem(position);
        }
    }

    /** Many messages below: the arrow to the newest one shows. */
    @Override
    public void showScrollToBottom() {
        if (fabArrowDown != null && !fabArrowDown.isShown()) {
            fabArrowDown.show();
        }
    }
}
