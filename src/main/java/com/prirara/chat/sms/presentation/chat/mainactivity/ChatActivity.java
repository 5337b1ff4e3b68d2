package com.prirara.chat.sms.presentation.chat.mainactivity;

import app.messaging.SmsSettings;

import data.SpamFilterDao;

import ui.listeners.OnPanelSelectListener;
import app.chat.thread.ConversationType;
import app.chat.thread.ChatScreenView;

import app.chat.adapter.ChatPagerAdapter;
import app.chat.adapter.EmojiAdapter;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import com.vanniktech.emoji.f_2;

import app.attachments.AttachmentPreviewDialog;

import io.alterac.blurkit.BlurLayout;
import java.util.ArrayList;
import java.util.Date;

import app.text.spans.PopupController;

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
    private tasks.TaskGroup disposables = new tasks.TaskGroup();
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
    private theme.AppearanceSettings appearance = theme.AppearanceSettings.getInstance();

    /**
     * The array reference is fixed but its two entries can change; both start false.
     */
    private final boolean[] pendingFlags = new boolean[2];
    /**
     * Final with no initializer, so every constructor must assign it exactly once or the class
     * does not compile.
     */
    private final Runnable dismissRunnable;
    private androidx.appcompat.app.a_2 alertDialog;
    private app.chat.adapter.StickerAdapter stickerAdapter;
    private boolean composerOpen;
    private int layoutMode;

    /**
     * Both start null and stay null until assigned.
     */
    private Date startDate, endDate;

    private ImageView emojiIcon;
    private Spinner mSpinner;
    private int currentTab;
    private EmojiAdapter emojiAdapter;
    private SpamFilterDao spamFilterDao;
    private data.ImageLoader imageLoader;
    private int cursorPosition;
    private PopupController popupController;
    private SmsSettings smsSettings;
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
    private ArrayList contactItems;
    private com.google.android.material.bottomsheet.a_2 bottomSheetDialog;
    private contacts.ContactPresenter contactPresenter;
    private boolean exitingScreen;
    private ArrayList selectedContacts;
    private BroadcastReceiver broadcastReceiver;

    private BroadcastReceiver blurReceiver;
    private int inboxFilter;
    private reactive.Subscription contactsDisposable;
    private int inputSpacing;
    private reactive.Subscription subscription;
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
    private gif.GifRepository gifRepository;
    private ui.listeners.OnToggleListener toggleListener;
    private ui.listeners.OnActionListener actionListener;
    private boolean dialogSuppressed;
    private int mMaxHeight;
    private f_2 emojiPopup;
    private float blurRadius;
    private ui.listeners.OnVisibilityListener visibilityListener;
    private boolean contactSearchActive;
    private app.di.ActivityInjector activityInjector;

    /**
     * No access modifier, so other classes in this package can read and replace these listeners.
     */
    RecyclerView.u_2 messagesScrollListener;
    com.stfalcon.chatkit.messages.j_2.k_2 messageListListener;
}
