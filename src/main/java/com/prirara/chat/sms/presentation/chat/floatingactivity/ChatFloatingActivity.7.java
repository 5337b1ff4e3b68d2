package com.prirara.chat.sms.presentation.chat.floatingactivity;
import app.messaging.AppServices;

import ui.listeners.OnPanelSelectListener;
import ui.listeners.OnVisibilityListener;

import app.chat.thread.ChatScreenView;
import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.gson.Gson;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.presentation.chat.adapter.CustomMessageListAdapter;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.vanniktech.emoji.G_2;
import com.vanniktech.emoji.H_2;
import app.giphy.GifGridView;
import app.core.ErrorReporter;
import app.core.StringUtils;
import app.core.TouchGestureListener;
import app.di.ActivityInjector;
import app.di.providers.ActivityModule;
import app.text.spans.PopupController;
import app.utils.ColorUtils;
import app.utils.Logger;
import app.utils.RetryLogManager;
import messaging.model.Message2;
import java.util.ArrayList;

/**
 * Chat window for one thread, opened with a "thread" extra and optional "height" and
 * "fast_replies" extras.
 */
@SuppressLint("NonConstantResourceId")
public class ChatFloatingActivity extends BaseComposerActivity implements ChatScreenView {
    @BindView(2131362570)
    TextView mFastAnswer1;
    @BindView(2131362571)
    TextView mFastAnswer2;
    @BindView(2131362572)
    TextView mFastAnswer3;
    @BindView(2131362580)
    HorizontalScrollView mFastAnswersView;
    @BindView(2131362589)
    RecyclerView mSearchRecyclerView;
    @BindView(2131362590)
    RelativeLayout mSpinningLoader;
    @BindView(2131362354)
    RelativeLayout mBottomBar;
    @BindView(2131362595)
    RelativeLayout mTileSendLayout;
    private ArrayList hiddenViews = new ArrayList<>();
    private GifGridView composerPresenter;
    private String[] fastReplies = new String[3];
    private boolean closeOnResume;
    private boolean hasSubFragment;
    private int chatHeight;
    private ArrayList pendingMessages2;
    private ActivityInjector chatViewModel;
    private Parcelable listLayoutState;



    @Override
    public void onKeyboardVisibilityChanged(boolean visible) {
        // Keyboard hides that come from the emoji panel opening or closing are ignored. Any other
        // hide either opens the messenger or, 100 ms later on the chat layout's queue, tries to
        // dismiss to the overlay.
        if (!this.emojiOpening && !this.emojiClosing && !visible) {
            if (this.closeOnResume) {
                this.openMessenger();
            } else {
                this.mChatLayout.postDelayed(() -> ChatFloatingActivity.this.tryDismissToOverlay(), 100L);
            }
        }

        // While the emoji panel closes over GIF or STICKER, the chat layout follows the keyboard.
        // When the keyboard is shown it is placed above the anchor view with a 10 dp (landscape)
        // or 20 dp (portrait) margin. When hidden it drops the anchor and keeps 110 dp of bottom
        // margin.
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

                // The params are changed in place, which does not trigger a layout by itself.
                this.mChatLayout.requestLayout();
            }
        }

    }

    public void onSwipeStarted() {
        this.hideKeyboardAndLayout();
    }

    @Override
    protected void onComposerOpened() {
    }

    @Override
    public void notifyDataSetChanged() {
        try {
            this.getMessagesView().notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logInfo("ChatFloatingActivity", "MessageDisplay: Chat Refreshed");
            e.printStackTrace();
        }

    }

    @Override
    public void setRefreshing3(boolean refreshing) {
    }

    @Override
    public void onTypingText(String text) {
    }

    @Override
    public void openAttachmentMenu() {
        Navigator.open(this);
    }

    @Override
    public void restoreScrollState() {
        this.mMessagesList.getLayoutManager().onRestoreInstanceState(listLayoutState);
    }

    @Override
    public int getTypingIndicatorResId() {
        return getMessagesView().L0("typing_indicator.gif");
    }
    @Override
    public void setItemChecked(int index, boolean value) {

    }

    @Override
    public MessagesList getMessagesList() {
        return this.mMessagesList;
    }

    @Override
    public boolean isMainScreen() {
        return false;
    }

    @Override
    public void onChatReloaded() {
        updateStackFromEnd(false);
        this.mMessagesList.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the list has handled the reload. It does nothing if the
                // presenter is gone by then, and the keep-visible flag is cleared even while
                // collapsed.
                if (ChatFloatingActivity.this.chatPresenter == null) {
                    return;
                }

                if (!ChatFloatingActivity.isCollapsed(ChatFloatingActivity.this)) {
                    ChatFloatingActivity.this.scrollListToBottom(ChatFloatingActivity.this.mMessagesList);
                }


                ChatFloatingActivity.setKeepVisible(ChatFloatingActivity.this, false);
            }
        });
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.mChatLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.mChatLayout.getLayoutParams();
            // Landscape anchors the chat above the same view with a 10 dp margin. Portrait only
            // drops the anchor and leaves the margin as it was.
            if (this.isLandscape()) {
                params.bottomMargin = (int) StringUtils.dpToPx(ChatFloatingActivity.this, 10.0F);
                params.addRule(2, 2131363102);
            } else {
                params.removeRule(2);
            }

            this.mChatLayout.requestLayout();
        }

        this.hideInputForDrag();
    }

    public void onSwipeEnded() {
        this.expandChatView();
    }

    @Override
    public void onBackPressed() {
        // Back during an emoji close shows loading and is consumed. During an emoji open it closes
        // the panel and expands the chat. Only otherwise does back do its default action.
        if (this.emojiClosing) {
            this.chatPresenter.showLoading();
        } else if (this.emojiOpening) {
            this.closeEmojiPanel();
            this.expandChatView();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Drops a pending deferred layout so it does not run against the old configuration. A
            // failure here is logged and the rest still runs.
            mChatLayout.removeCallbacks(deferredLayout);
        } catch (Exception e) {
            StringUtils.logError("ChatFloatingActivity", e);
        }
        // Set before super so code reached from the base class already sees the change. It is
        // volatile, so other threads see the write.
        isConfigChanging = true;
        Logger.logInfo("DEBUG", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        if (chatPresenter != null) {
            chatPresenter.setLoadingState(false);
        }

        // The attachment popup is closed rather than carried across the configuration change.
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
            threadId = threadItem.getThreadId();
        }

        // The retry items are loaded only once per process, on the first screen that finds the
        // singleton empty.
        if (RetryLogManager.getInstance().getRetryItems() == null) {
            RetryLogManager.getInstance().setRetryItems(ColorUtils.loadRetryItems(this));
        }

        Integer deliveryStatus = this.getSubscriptionId2();
        if (deliveryStatus != null) {
            this.chatPresenter.showContactInfo((deliveryStatus));
        }

        // Set before super.onCreate runs.
        this.setMmsStateFlag(true);
        super.onCreate(savedInstanceState);
        ColorUtils.logDebug("ChatFloatingActivity", "onCreate");

        this.setContentView(2131558436);
        // Views are bound before injection and before any bound field below is used.
        ButterKnife.bind(this);
        this.chatViewModel = ActivityInjector.Factory.create(this.getAppComponent(), new ActivityModule(this));
        this.chatViewModel.injectChatFloatingActivity(this);
        this.refreshColors();
        this.applyThemeColors();


        try {
            // A failure to apply the highlight colour is logged and does not stop creation.
            this.setHighlighted(this.getMainColor(), false);
        } catch (Exception e) {
            ErrorReporter.logException("ChatFloatingActivity", e);
        }

        this.bindQuickButtons();
        // Posted so the height is read after the content view has been attached and laid out.
        this.mContentView.post(() -> {
            ChatFloatingActivity.this.captureContentHeight();
        });
        StringUtils.loadSubscriptionCountries(this);
        this.initEmojiSuggestionPopup();
        this.initComposerViews();
        // A missing "height" extra falls back to the dimension resource. The height is written
        // before the first layout, so no requestLayout is needed.
        this.chatHeight = getIntent().getIntExtra("height", (int) getResources().getDimension(2131165985));
        ViewGroup.LayoutParams layoutParams = this.mChatLayout.getLayoutParams();
        layoutParams.height = this.chatHeight;
        int charLimit = AppServices.getInstance().getSmsSegments();
        int inputLimit = AppServices.getInstance().getErrorCode();
        this.mInput.I(this.mContentView, this.getInputContainer(), this.mSoftKeyboardListener, this.mEmojiPopupListener, this.inputHelper, this.mSearchTabListener, this.mImageLoader, this.emojiListener, this.mGifListener, charLimit, inputLimit);
        this.mContentView.setFocusableInTouchMode(false);
        this.mContentView.setFocusable(false);
        this.pendingMessages2 = new ArrayList();
        this.setBasePresenter(this.chatPresenter);
        this.setupToolbar(this.mToolbar);
        Gson gson = this.getAppComponent().getGson();
        // Two adapters are built from the same arguments. Only the group adapter is attached to
        // the list here, but both get listeners below.
        this.groupMessageAdapter = new CustomMessageListAdapter(this, this.imageRequestManager, this.chatPresenter, this, gson);
        this.messageAdapter = new CustomMessageListAdapter(this, this.imageRequestManager, this.chatPresenter, this, gson);
        this.mMessagesList.g2(this.groupMessageAdapter, true, false);
        this.setupActionModeCallbacks();
        this.mInput.setInputListener(this.inputListener);
        this.mInput.setCancelButtonListener(v -> {
            ChatFloatingActivity.this.onTileOverlayClick(v);
        });
        this.setFocusListener();
        this.initAttachmentsAndImageLoader();
        this.mContentView.post(() -> {
            ChatFloatingActivity.this.onContentViewReady();
        });
        LinearLayoutManager fastAnswersLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);


        this.mSearchRecyclerView.setLayoutManager(fastAnswersLayoutManager);
        this.mEmojiBackButton.setOnClickListener((v) -> {
            ChatFloatingActivity.this.onTileShareClicked(v);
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
                // Runs on every text change before the panel type is checked, whatever the panel.
                if (ChatFloatingActivity.this.chatPresenter != null) {
                    ChatFloatingActivity.this.chatPresenter.clearGroupFlag();
                }

                final String query = ChatFloatingActivity.this.mEmojiSearchEditText.getText().toString();
                // Only GIF search is delayed. EMOJI and STICKER searches run on every change.
                if (ChatFloatingActivity.getEmojiStyle(ChatFloatingActivity.this) == OnPanelSelectListener.PanelType.GIF) {
                    (new Handler(Looper.getMainLooper())).postDelayed(() -> {
                        applySearch(query);
                    }, 500L);
                } else if (ChatFloatingActivity.getEmojiStyle(ChatFloatingActivity.this) == OnPanelSelectListener.PanelType.EMOJI) {
                    if (ChatFloatingActivity.getAttachmentHandler(ChatFloatingActivity.this) != null) {
                        // An empty query restores the default emoji set instead of filtering.
                        if (query != null && !query.isEmpty()) {
                            ChatFloatingActivity.getAttachmentHandler(ChatFloatingActivity.this).filter(query);
                        } else {
                            ChatFloatingActivity.getAttachmentHandler(ChatFloatingActivity.this).setEmojis(ChatFloatingActivity.this.mInput.getDefaultEmojis());
                        }

                        ChatFloatingActivity.this.mSearchRecyclerView.I1(0);
                    }
                } else if (ChatFloatingActivity.getEmojiStyle(ChatFloatingActivity.this) == OnPanelSelectListener.PanelType.STICKER) {
                    if (ChatFloatingActivity.getMenuPresenter(ChatFloatingActivity.this) != null) {
                        // STICKER passes the query through even when it is empty.
                        ChatFloatingActivity.getMenuPresenter(ChatFloatingActivity.this).setQuery(query);
                    }

                    ChatFloatingActivity.this.mSearchRecyclerView.I1(0);
                }

            }
        });

        // All presenter setup, adapter listeners, drag tiles and loader colours below depend on
        // the "thread" extra. Without it the screen has no presenter initialisation and no list or
        // tile listeners.
        if (threadItem != null) {
            if (threadItem.getMessages() != null && threadItem.getMessages().size() > 0) {
                // Only the message at index 0 decides the layout. A type other than 1 shows the
                // expand button and hides the reply row with INVISIBLE, which still reserves its
                // space.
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
            // Fast replies are shown only for exactly three non-empty strings. For {"Yes", "No",
            // ""} the row stays GONE and fastReplies keeps its null entries.
            if (fastAnswers != null && fastAnswers.length == 3 && !TextUtils.isEmpty(fastAnswers[0]) && !TextUtils.isEmpty(fastAnswers[1]) && !TextUtils.isEmpty(fastAnswers[2])) {
                this.fastReplies[0] = fastAnswers[0];
                this.fastReplies[1] = fastAnswers[1];
                this.fastReplies[2] = fastAnswers[2];
                this.mFastAnswersView.setVisibility(View.VISIBLE);
                this.mFastAnswer1.setText(fastAnswers[0]);
                this.mFastAnswer2.setText(fastAnswers[1]);
                this.mFastAnswer3.setText(fastAnswers[2]);
            }

            // The presenter is initialized with the group adapter before the thread is loaded. The
            // static current thread id is set in between.
            this.chatPresenter.initialize(this, this.groupMessageAdapter, null);
            MessagesDataSource.sCurrentThreadId = this.threadId = threadItem.getThreadId();
            this.chatPresenter.loadThreadIfNeeded(threadItem, null, false, true);
            // Removes the extra from this activity's intent, so later reads of getIntent() in this
            // instance no longer see it.
            this.getIntent().removeExtra("keyboard");
            this.mMessagesList.q(this.scrollListener);
            this.groupMessageAdapter.setMessageSelectionListener(new com.stfalcon.chatkit.messages.j_2.m_2() {
                @Override
                public void a(Message2 message) {
                    // The adapters must hold MessageModel items; any other Message2 fails the
                    // cast.
                    handleSelected((MessageModel) message);
                }

                public void handleSelected(MessageModel message) {
                    ChatFloatingActivity.this.chatPresenter.shareTileNotify(message);
                }
            });
            this.messageAdapter.setMessageSelectionListener(new com.stfalcon.chatkit.messages.j_2.m_2() {
                @Override
                public void a(Message2 message) {
                  handleSelected((MessageModel) message);
                }

                public void handleSelected(MessageModel message) {
                    ChatFloatingActivity.this.chatPresenter.shareTileNotify(message);
                }
            });
            View.OnClickListener headerClickListener = (view) -> {
                ChatFloatingActivity.this.onFastAnswerTapped(view);
            };
            this.groupMessageAdapter.setHeaderClickListener(headerClickListener);
            this.messageAdapter.setHeaderClickListener(headerClickListener);

            // Only the group adapter opens the sender's contact on a message click.
            this.groupMessageAdapter.setMessageClickListener(new com.stfalcon.chatkit.messages.j_2.i_2() {
                @Override
                public void a(Message2 message) {
                    handleClick((MessageModel) message);
                }

                public void handleClick(MessageModel message) {
                    ChatFloatingActivity.this.chatPresenter.openContactByPhone(message.getSenderNumber());
                }
            });
            this.groupMessageAdapter.setQuoteClickListener((message) -> {
                ChatFloatingActivity.this.showConfirmDialog(message);
            });

            View.OnClickListener contextActionListener = (v) -> ChatFloatingActivity.this.onContextActionClicked(v);
            int mainColor = this.getMainColor();


            // From API 26, a main colour within 100 of the background resource colour is shifted
            // by 10 so the bar stands out. Older versions always use the main colour.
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
                ChatFloatingActivity.this.updateSelectionActionsAlt(index, selected);
            });
            this.mMessagesList.setOnDragListener((view, dragEvent) -> ChatFloatingActivity.this.onShareDragStarted(view, dragEvent));
            ViewCompat.setBackground(this.mTileSendButton, getTintedIcon(2131099775));
            ViewCompat.setBackground(this.mTileShareButton, getTintedIcon(2131099775));
            ViewCompat.setBackground(this.mTileDeleteButton, getTintedIcon(2131100612));
            this.mTileSendLayout.setOnDragListener((view, dragEvent) -> ChatFloatingActivity.this.onDragDeleteEvent(view, dragEvent));
            this.mTileShareLayout.setOnDragListener((view, dragEvent) -> ChatFloatingActivity.this.onDragShareEvent(view, dragEvent));
            this.mTileDeleteLayout.setOnDragListener((view, dragEvent) -> onDragIgnored(view, dragEvent));
            this.mTileShareOverlay.setOnTouchListener((view, motionEvent) -> ChatFloatingActivity.this.recordTouchPoint(view, motionEvent));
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
                    if (ChatFloatingActivity.this.mTileShareLayout.getTag() != null) {
                        point = (Point) ChatFloatingActivity.this.mTileShareLayout.getTag();
                    } else {
                        point = getDropPoint(view, event);
                    }

                    if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
                        this.deltaX = (float) point.x - this.prevX;
                        this.deltaY = (float) point.y - this.prevY;
                        // Small moves are skipped without updating the last position
                        if (Math.abs(this.deltaY) < 10.0F && Math.abs(this.deltaX) < 10.0F) {
                            return true;
                        }
                        // A mostly vertical move (deltaX under 10, deltaY at least 10) picks the
                        // tile by side: SHARE while prevX is left of the share layout's right edge
                        // on screen, SEND otherwise.
                        if (Math.abs(this.deltaX) < 10.0F) {
                            int[] location = new int[2];
                            ChatFloatingActivity.this.mTileShareLayout.getLocationOnScreen(location);
                            if (this.prevX < (float) (location[0] + ChatFloatingActivity.this.mTileShareLayout.getWidth())) {
                                this.state = ActionType.SHARE;
                                // The animation gets the previous point, not the current one,
                                // because prevX and prevY are only updated below.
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

                    // The down point is only set on ACTION_DRAG_STARTED. state is not reset here,
                    // so it carries the last value from an earlier drag until a new direction is
                    // chosen.
                    if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
                        this.downX = (float) point.x;
                        this.downY = (float) point.y;
                    }

                    this.prevX = (float) point.x;
                    this.prevY = (float) point.y;
                    // Every event returns true except ACTION_DROP. A drop on the overlay returns
                    // false, so the drop is reported as not consumed.
                    if (event.getAction() != DragEvent.ACTION_DROP) {
                        dropped = true;
                    }

                    return dropped;
                }
            });

            this.completeViewSetup();

            this.mInput.m0(true);
            this.mContentView.setOnClickListener((v) -> ChatFloatingActivity.this.onSendTileClicked(v));
            // A swipe on the content view hides the keyboard and layout when it starts and expands
            // the chat when it ends.
            this.mContentView.setOnTouchListener(new TouchGestureListener(this, false) {
                @Override
                public void onGestureStart() {
                    super.onGestureStart();
                    ChatFloatingActivity.this.onSwipeStarted();
                }

                @Override
                public void onGestureEnd() {
                    super.onGestureEnd();
                    ChatFloatingActivity.this.onSwipeEnded();
                }
            });
            if (this.mSpinningLoader != null) {
                if (ColorUtils.isDarkColor(this.getMainColor())) {
                    // A dark main colour gets a translucent black scrim and a white spinner, a
                    // light one a translucent white scrim and a dark grey spinner. The first child
                    // of the loader must be a ProgressBar.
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
    public ActivityInjector getChatViewModel() {
        return this.chatViewModel;
    }

    /**
     * Drag target chosen over the share overlay. NONE is the value before any direction is picked.
     */
    enum ActionType {
        NONE,
        DELETE,
        SHARE,
        SEND
    }


    /**
     * Emoji picks are forwarded only when a presenter exists. The field is created before onCreate
     * runs.
     */
    private G_2 emojiListener = new G_2() {
        @Override
        public void a(String editText, H_2 emoji) {
            if (ChatFloatingActivity.this.chatPresenter != null) {
                ChatFloatingActivity.this.chatPresenter.setDelivery(editText, emoji);
            }

        }
    };
    private OnVisibilityListener inputHelper;
    RecyclerView.u_2 scrollListener;

    private boolean hasExpandableMessage;
    private volatile boolean isConfigChanging;
    Runnable deferredLayout;
    private boolean isDragging;
    private MessageInput.r_2 inputListener;
    private OnPanelSelectListener.PanelType currentMediaType = OnPanelSelectListener.PanelType.EMOJI;
    private PopupController attachPopup;
    @BindView(2131362585)
    ImageButton mExpandButton;
    @BindView(2131362570)
    MaterialRippleLayout mActionCopy;
    @BindView(2131362573)
    MaterialRippleLayout mActionDelete;
    @BindView(2131362574)
    MaterialRippleLayout mActionForward;
    @BindView(2131362578)
    MaterialRippleLayout mActionShare;

    @BindView(2131362329)
    RelativeLayout mChatLayout;
    @BindView(2131362606)
    RelativeLayout mContentView;
    @BindView(2131362584)
    ImageButton mEmojiBackButton;
    @BindView(2131362588)
    EditText mEmojiSearchEditText;
    @BindView(2131362592)
    RelativeLayout mTileDeleteLayout;
    @BindView(2131361886)
    RelativeLayout mReplyLyt;
    @BindView(2131362597)
    RelativeLayout mTileShareLayout;
    @BindView(2131362598)
    RelativeLayout mTileShareOverlay;
    @BindView(2131362710)
    ImageButton mTileSendButton;
    @BindView(2131362716)
    ImageButton mTileDeleteButton;
    @BindView(2131362717)
    ImageButton mTileShareButton;
    @BindView(2131362573)
    MaterialRippleLayout mActionClose;
}
