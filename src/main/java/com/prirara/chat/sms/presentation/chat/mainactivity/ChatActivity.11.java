package com.prirara.chat.sms.presentation.chat.mainactivity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import butterknife.BindView;
import butterknife.ButterKnife;
import app.chat.thread.ChatScreenView;
import app.chat.thread.ConversationType;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.entities.models.TopContact;
import com.prirara.chat.sms.presentation.chat.adapter.CustomMessageListAdapter;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity;
import com.prirara.chat.sms.presentation.chat.view.ActionBottomBar;
import com.prirara.chat.sms.presentation.chat.view.ChatImageView;
import com.prirara.chat.sms.presentation.messenger.MessengerActivityBase;
import com.prirara.chat.sms.view.ContactCompleteView;
import com.prirara.chat.sms.view.FixedRelativeLayout;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.utils.WrapContentLinearLayoutManager;
import com.vanniktech.emoji.G_2;
import com.vanniktech.emoji.f_2;
import gif.GifRepository;
import handlers.MessageActionHandler;
import app.di.ActivityInjector;
import ui.listeners.OnActionListener;
import ui.listeners.OnPanelSelectListener;
import ui.listeners.OnToggleListener;
import ui.listeners.OnVisibilityListener;
import io.alterac.blurkit.BlurLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import app.di.providers.ActivityModule;
import app.chat.adapter.ChatPagerAdapter;
import app.text.spans.PopupController;
import preview.PreviewLoader;
import app.messaging.SmsSettings;
import tools.DebugLog;
import tools.Tools;
import app.core.ErrorReporter;
import utils.IntentKeys;
import utils.ScheduleUtils;
import app.core.Utils;
import utils.ViewDelay;

@SuppressLint("NonConstantResourceId")
public class ChatActivity extends BaseComposerActivity implements ChatScreenView, ActionBottomBar.Listener, PreviewLoader.PreviewCallback {
    private boolean isSelectedGroup;
    private TextView dateLabel;
    private ImageView emojiIcon;
    private Parcelable savedListState;
    private ArrayList selectedContacts;

    @BindView
    FixedRelativeLayout mContentView;
    private BottomSheetDialog bottomSheetDialog;
    private G_2 dateFormatter;
    private OnActionListener gifLoader;
    private OnVisibilityListener dateHeaderFormatter;
    private f_2 emojiPopup;
    private View anchorView;
    private ProgressDialog progressDialog3;
    private androidx.appcompat.app.a_2 alertDialog;
    private Date startDate;
    private int inboxFilter;
    private int filterMode = 0;
    private Cj.b_2 contactsDisposable;
    private ActivityInjector contactPresenter;
    private ContactsAdapter contactsAdapter;
    private ArrayList messageList;
    private Fh.b_2 disposables = new Fh.b_2();
    private GifRepository attachmentHelper2;
    private PopupController attachmentHelper;
    private OnToggleListener attachmentHolders;
    private OnPanelSelectListener emojiPicker;
    private MessageInput.r_2 inputListener;
    private ChatPagerAdapter pagerAdapter;
    private int statusBarHeight;
    private boolean isComposerVisible;
    private boolean isNoNetwork;
    boolean contactPickerOpen = false;
    private ConversationType attachmentType = ConversationType.NONE;
    private SmsSettings chatViewController;

    private static int orientation;
    private boolean isShareTarget;
    private BroadcastReceiver blurReceiver;
    @BindView
    RelativeLayout mSpinningLoader;

    @BindView
    RecyclerView mContactsList;
    @BindView
    ContactCompleteView mContactCompleteView;
    @BindView
    RelativeLayout mKeyboardBackgroundView;
    @BindView
    BlurLayout mBlurView;
    @BindView
    ActionBottomBar mBottomBar;
    @BindView
    ViewPager mChatViewPager;
    @BindView
    ImageButton mEmojiBackButton;
    @BindView
    EditText mEmojiSearchEditText;

    @BindView
    RecyclerView mSearchRecyclerView;
    @BindView
    BlurLayout mTopBlurView;
    private int lastClickedPosition = -1;
    RecyclerView.u_2 messagesScrollListener;
    com.stfalcon.chatkit.messages.j_2.k_2 inputListener2;
    private static boolean hasPendingSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MessengerActivityBase.setInForeground(false);
        ChatActivity.hasPendingSend = true;
        chatScreenActive = true;

        // An intent counts as a share if it carries the share extra or the direct-share category;
        // either one is enough.
        isShareTarget = getIntent().hasExtra(IntentKeys.getShareExtraKey())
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
        Tools.log("ChatActivity", "onCreate");
        setContentView(R.layout.alt_conversation_single_screen_xoomsms);
        ButterKnife.bind(this);
        this.chatViewController = SmsSettings.getInstance();
        this.contactPresenter = ActivityInjector.Factory.create(getAppComponent(), new ActivityModule(this));
        this.contactPresenter.inject(this);
        Configuration configuration = getResources().getConfiguration();
        applyConfiguration(configuration);
        orientation = configuration.orientation;
        setupInsets();
        applyThemeColors();
        // A failure while colouring the input is reported and creation continues.
        try {
            applyInputColor(getThemeColor(), false);
        } catch (Exception e) {
            ErrorReporter.report("ChatActivity", e);
        }
        if (this.mBlurView != null) {
            this.mBlurView.f0(getThemeColor());
        }
        if (this.mTopBlurView != null) {
            this.mTopBlurView.f0(getThemeColor());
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
                if (Tools.isLightColor(getThemeColor())) {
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
            this.mMessagesList.q2(getAccentColor());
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
        presenter.setHighlightSearch(true);
        presenter.setSearchedId(lastClickedPosition);
        int sendByEnter = chatViewController.getSendMode();
        int growingMessage = chatViewController.getInputLines();
        mInput.I(mContentView, getAccentColor(), attachmentHolders, gifLoader, dateHeaderFormatter, emojiPicker, emojiPopup, dateFormatter, attachmentHelper2, sendByEnter, growingMessage);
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
        attachPresenter(presenter);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setElevation(Utils.dpToPx(this, 5.0F));
        getSupportActionBar().u(true);

        Gson gson = getAppComponent().gson();
        messagesAdapter = new CustomMessageListAdapter(this, imageLoader, this.presenter, this, gson);
        searchResultsAdapter = new CustomMessageListAdapter(this, imageLoader, this.presenter, this, gson);

        attachMessageListeners();
        this.mMessagesList.setAdapter(messagesAdapter);
        this.mMessagesList.T1().a2();

        if (isNoNetwork) {
            reloadMessages();
        }

        this.mMessagesList.setInput(this.mInput);
        pagerAdapter = new ChatPagerAdapter(this, getSupportFragmentManager());
        mChatViewPager.setAdapter(pagerAdapter);
        int offset = getAccentColor();
        applyFragmentsOffset(offset);
        this.contactsAdapter = new ContactsAdapter(this, presenter, imageLoader, true);
        mContactsList.setAdapter(contactsAdapter);
        RecyclerView.LayoutManager LayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mContactsList.setLayoutManager(LayoutManager);

        setupActionModeCallbacks();

        presenter.bindAdapters(this, messagesAdapter, contactsAdapter);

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

        DebugLog.d("ChatActivity", "isNewChat = " + isNewChat);
        if (!isNewChat) {
            // The inbox type defaults to 0 and is replaced by the first top contact whose thread
            // id matches. Ids are compared as strings, e.g. thread 42 matches "42".
            int inboxType = getIntent().getIntExtra("inboxType", 0);
            Iterator iterator = SmsSettings.getInstance().getTopContacts().iterator();

            while (iterator.hasNext()) {
                TopContact item = (TopContact) iterator.next();
                if (item.getThreadId().equals(threadId + "")) {
                    inboxType = item.getInboxType();
                    break;
                }
            }
            setContactsVisible(false);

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
            presenter.loadThread(threadId, inboxType, aLong ->
                    chat.resendMessage(finalInboxType, messageModel, reschedule, aLong)
            );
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
            presenter.startNewChat();
            presenter.setNewChat(true);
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
            presenter.setDisplayMode(displayMode);

        mMessagesList.q(messagesScrollListener);
        contactsDisposable = Cj.h_2.b(mMessagesList, 0);
        Cj.d_2 listener = new Cj.d_2() {
            @Override
            public void a(float shadedColor, float density) {
                setShadowAlpha(chat, density);
            }

            @Override
            public void b(Cj.b_2 viewholder, int state, float velocity) {
                // Gestures are handled only outside selection mode, with a focused view, a live
                // presenter and a visible input. The focused view supplies the window token used
                // to hide the keyboard.
                if (!isSelectionMode
                        && getCurrentFocus() != null
                        && presenter != null && mInput.getVisibility() != View.GONE) {
                    // Pulling down at the top hides the keyboard
                    if (!mMessagesList.canScrollVertically(-1) && presenter.isKeyboardVisible()
                            && state == RecyclerView.SCROLL_STATE_DRAGGING
                            && velocity > 10) {
                        if (presenter.isKeyboardVisible()) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                        cancelPendingHide();
                        refreshNotifier(chat);
                    }
                    // Pulling up at the bottom shows the keyboard
                    if (!isEmojiPanelOpen && !isAttachmentPanelOpen
                            && !mMessagesList.canScrollVertically(1) && !presenter.isKeyboardVisible()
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
        contactsDisposable.b(listener);

        String prefix = getString(R.string.editor_hint_shortform_to);
        mContactCompleteView.setPrefix("   "+prefix  +"   ");
        if(isNewChat)
            mContactCompleteView.setOnFocusChangeListener(chat::onToggleFocus);
        messagesAdapter.setOnMessageClickListener((given1) -> {
            onMessageClick(this, (MessageModel) given1);
        });
        searchResultsAdapter.setOnMessageClickListener((given1) -> {
            onSearchResultClick(this, (MessageModel) given1);
        });
        View.OnClickListener fastAnswerListener = chat::onFastAnswerButtonClicked;
        messagesAdapter.setOnFastAnswerClickListener(fastAnswerListener);
        searchResultsAdapter.setOnFastAnswerClickListener(fastAnswerListener);
        messagesAdapter.setQuoteClickListener(inputListener2);
        searchResultsAdapter.setQuoteClickListener(inputListener2);
        messagesAdapter.setOnMessageLongClickListener((message) -> {
            onMessageLongClick(this, (MessageModel) message);
        });
        messagesAdapter.setOnBubbleActionListener((b) -> notifyMessageModel(b));
        searchResultsAdapter.setOnMessageLongClickListener((given0) -> {
            onSearchResultLongClick(this, (MessageModel) given0);
        });
        messagesAdapter.setMessageActionHandler(new MessageActionHandler(this));
        searchResultsAdapter.setMessageActionHandler(new MessageActionHandler(this));

        mBottomBar.setListener(this);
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
        mTopBlurView.setScrollRequester(this::getFilterMode);
        mBlurView.setScrollRequester(this::getSortMode);

        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts from this app.
        ContextCompat.registerReceiver(getContext(), blurReceiver, new IntentFilter("com.prirara.chat.sms.REQUEST_BLUR"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // The loader contrasts with the theme. A light theme gets a dark backdrop at 0x80 alpha
        // (about half opacity) and a white spinner; a dark theme gets the reverse. The first child
        // must be a ProgressBar or the cast throws.
        if(mSpinningLoader != null){
                if(Tools.isLightColor(getThemeColor())){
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
        if (this.presenter == null) {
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
                if (!presenter.hasAvatar()) {
                    icon.setPlaceholder(idRes);
                    // A theme colour of 0 skips tinting; white is applied only on dark themes.
                    if (getThemeColor() != 0) {
                        if (!Tools.isLightColor(getThemeColor())) {
                            icon.setIconColor(Color.WHITE);
                        }
                    }
                    FrameLayout background = icon.findViewById(R.id.toolbar_profile_icon_container);
                    if (background != null) {
                        background.setBackgroundColor(Color.TRANSPARENT);
                    }
                } else {
                    presenter.loadAvatar(icon);
                }
                customView.setOnClickListener(view -> {
                    onImageClicked(icon, view);
                });
                // If the contacts popup is open when the menu is rebuilt, it is shown again
                // against the new icon.
                if (contactsPopup != null) {
                    if (contactsPopup.isShowing()) {
                        ThreadModel contact = presenter.thread;
                        if (contact != null)
                            showContactsPopup(icon, contact.getContacts());
                    }
                }
            } else {
                Drawable drawable1 = ContextCompat.getDrawable(this, presenter.hasAvatar() ? R.drawable.ic_sim_24dp : idRes);

                if (getThemeColor() != 0) {
                    if (!Tools.isLightColor(getThemeColor())) {
                        androidx.core.graphics.drawable.a_2.n(drawable1, Color.WHITE);
                    }
                }
                item.setIcon(drawable1);
            }

            // This is the same item as the one above, looked up again for visibility.
            MenuItem details = menu.findItem(R.id.customlayout);
            MenuItem navigate = menu.findItem(R.id.navigate);
            MenuItem call = menu.findItem(R.id.call);

            ThreadModel contact = presenter.getCurrentThread();
            boolean navigateVisible = contact != null && presenter.canNavigate();
            navigate.setVisible(navigateVisible);
            details.setVisible(!isNewChat);

            // mutate() comes before tinting so the tint does not spread to other users of the same
            // resource drawable.
            if (getThemeColor() != 0 && !Tools.isLightColor(getThemeColor())) {
                Drawable drawable1 = call.getIcon();

                if (drawable1 != null) {
                    drawable1.mutate();
                    androidx.core.graphics.drawable.a_2.n(drawable1, Color.WHITE);
                }

                Drawable drawable2 = navigate.getIcon();

                if (drawable2 != null) {
                    drawable2.mutate();
                    androidx.core.graphics.drawable.a_2.n(drawable2, Color.WHITE);
                }
                TextView mDateLabel = this.dateLabel;
                if (mDateLabel != null)
                    mDateLabel.setTextColor(Color.WHITE);
                ImageView mEmojiIcon = emojiIcon;
                if (mEmojiIcon != null) {
                    Drawable iconDrawable = mEmojiIcon.getDrawable();
                    androidx.core.graphics.drawable.a_2.n(iconDrawable, Color.WHITE);
                }
            } else {
                if (emojiIcon != null) {
                    Drawable iconDrawable = emojiIcon.getDrawable();
                    androidx.core.graphics.drawable.a_2.n(iconDrawable, getResources().getColor(R.color.color_lightgray));
                }
            }

            call.setVisible((!isNewChat && !presenter.isReadOnly()));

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
        presenter = null;
        if (mBlurView != null) {
            mBlurView.U(mMessagesList);
        }
        if (mTopBlurView != null) {
            mTopBlurView.U(mMessagesList);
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
        Fh.b_2 disposable = this.disposables;
        // Dispose is called at most once; an already disposed container is left alone.
        if (disposable != null && !this.disposables.isDisposed()) {
            this.disposables.dispose();
        }
        dismissProgress();
        releaseResources();

        if (presenter != null) {
            presenter.release();
        }
        // Errors from the list and image-loader cleanup are swallowed so the remaining dialogs and
        // popups still get dismissed.
        try {
            if (mMessagesList != null) {
                mMessagesList.z();
            }
        } catch (Exception e) {
        }
        try {
            com.bumptech.glide.c_2.d(this).c();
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
        Tools.log("ChatActivity", "onDestroy");

    }
}
