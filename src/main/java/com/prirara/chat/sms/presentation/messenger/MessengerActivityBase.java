package com.prirara.chat.sms.presentation.messenger;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.data.threadrepository.BaseThreadRepository;
import com.prirara.chat.sms.domain.entities.DataListBean;
import com.prirara.chat.sms.domain.entities.TileModel;
import com.prirara.chat.sms.domain.entities.models.InAppSubModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.entities.persistance.AdEntry;
import com.stfalcon.chatkit.utils.ExtraSpaceLayoutManager;

import app.ads.BaseSettingsActivity;
import app.ads.Presenter;
import app.core.MessagingHelper;
import app.core.StringUtils;
import app.di.ActivityInjector;

import io.alterac.blurkit.BlurLayout;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Provider;

/**
 * The conversation list screen without its ads and subscription dialogs (MessengerActivity adds
 * those). It shows the chats and the archived threads in two tabs, searches threads and messages,
 * opens a thread on a tap, and hosts the side menu. Whether the messenger is in front is kept in
 * one process-wide flag that the other screens clear when they come up.
 */
public abstract class MessengerActivityBase extends BaseSettingsActivity {

    private static volatile boolean active;
    private static volatile boolean chatThemeEnabled;
    private static volatile boolean customThemeActive;

    RecyclerView mRecyclerView;
    TabLayout mTabLayout;
    AppBarLayout mAppBar;
    SearchView mSearchView;
    View mSearchTopSpace;
    View mMenuTopSpace;
    AppCompatImageView mMenuMore;
    ImageView mUnreadIndicator;
    FloatingActionButton mFab;
    TextView noMessagesText;
    LinearLayout mNotifierLyt;
    Button dismissButton;
    Button installButton;
    RelativeLayout mDimLayout;
    BlurLayout mTopBlurView;
    DrawerLayout mDrawerLayout;
    ListView mMenuListView;
    LinearLayout mAppTitleContainer;
    TextView mAppTitle;
    TextView mPhoneNumber;
    LinearLayout mPhoneNumbers;
    View mShadow;
    Button mXiaomiDismissButton;
    Button mGoToSettings;
    RelativeLayout mMainContent;
    RelativeLayout mThreadSectionView;
    LinearLayout mXiaomiNotificationLyt;
    NavigationView mNavigationView;
    RelativeLayout mNoNetworkLayout;
    Button mNoNetworkCta;
    TextView mPendingMmsText;
    Button mNoNetworkDismiss;
    RelativeLayout mSpinningLoader;
    ExtendedFloatingActionButton mFabSelectAll;
    ExtendedFloatingActionButton mFabArrowUp;
    ExtendedFloatingActionButton mFabArrowDown;
    FrameLayout mActivityView;

    /**
     * Injected (MessengerBaseInjector): the chats presenter, the archived presenter and the
     * subscription state.
     */
    MessengerPresenter primaryHandler;
    MessengerPresenter secondaryHandler;
    MessagingHelper stateManager;

    protected ActivityInjector activityInjector;
    /**
     * The presenter of the tab shown.
     */
    protected MessengerPresenter presenter;
    protected MessengerAdapter adapter;
    protected MessengerAdapter archivedAdapter;
    protected SearchAdapter searchAdapter;
    protected RequestManager requestManager;
    protected int selectedItemId = R.id.messages;
    protected boolean adShowing;
    protected int pendingLoads;
    protected boolean refreshQueued;
    protected final Provider<InAppSubModel> subscriptionHolder =
            () -> stateManager != null ? stateManager.getValue() : null;
    private boolean resumed;

    /**
     * True while the messenger screen is in front.
     */
    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }

    /**
     * True when the list is drawn in a chat theme colour.
     */
    public static boolean isChatThemeEnabled() {
        return chatThemeEnabled;
    }

    /**
     * True when that colour is a custom one, which dark mode replaces by the default.
     */
    public static boolean isCustomThemeActive() {
        return customThemeActive;
    }

    /**
     * Injects the subclass's members; the presenters are used right after it.
     */
    protected abstract void initViewModel();

    protected abstract ExtraSpaceLayoutManager createLayoutManager();

    /**
     * The text of the title label as this screen decorates it.
     */
    public abstract String decorateLabel(TextView title, String pendingLevel);

    public abstract String getScreenTitle();

    protected abstract void openHelp();

    protected abstract void onNoAdsLoaded();

    public abstract void onOpenWebView(DataListBean dataListBean, JsonObject source);

    public abstract void onFlightTileReady(TileModel tileModel, JsonObject source);

    public abstract void scheduleTileLoad(int pos, AdEntry adEntry);

    public abstract void setAdModeNormal();

    public abstract void onAppForeground();

    public abstract void playCloseAnimation();

    public abstract void scrollToTop();

    public abstract void onAdClicked(AdEntry entry);

    public abstract void openBrowser(String source, Uri uri, boolean useChromeTab, boolean displayAd, boolean usAdmobUrl);

    public abstract void onAdTypeSelected(String url, AdConfig.AdProvider adProvider);

    public abstract void onAdManagerUpdate();

    public abstract void onRetryRequested();

    @Override
    public ActivityInjector createPresenter() {
        return activityInjector;
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    protected InAppSubModel.PurchaseStatus getPurchaseStatus() {
        InAppSubModel subscription = subscriptionHolder.get();
        return subscription != null ? subscription.getPurchasedStatus() : null;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_messenger);
        ButterKnife.bind(this);
        initViewModel();

        requestManager = Glide.with(this);
        primaryHandler.attachView(this, true);
        secondaryHandler.attachView(this, false);
        presenter = primaryHandler;

        adapter = new MessengerAdapter(this, primaryHandler, requestManager, getCount(), getAccentColor());
        archivedAdapter = new MessengerAdapter(this, secondaryHandler, requestManager, getCount(), getAccentColor());
        mRecyclerView.setLayoutManager(createLayoutManager());
        mRecyclerView.setAdapter(adapter);

        mTabLayout.addTab(mTabLayout.newTab().setId(R.id.messages).setText(R.string.message_conversations));
        mTabLayout.addTab(mTabLayout.newTab().setId(R.id.menu_archive).setText(R.string.tab_archived));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getId());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                scrollToTop();
            }
        });

        searchAdapter = new SearchAdapter(primaryHandler, requestManager, this, null, false, "");
        mSearchView.setSuggestionsAdapter(searchAdapter);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                primaryHandler.search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                primaryHandler.search(newText);
                return true;
            }
        });

        mAppTitle.setText(decorateLabel(mAppTitle, getScreenTitle()));
        mFab.setOnClickListener(v -> navigator.openCompose(this, null, null, -1L));
        mFabSelectAll.setOnClickListener(v -> presenter.toggleSelectAll());
        mMenuMore.setOnClickListener(v -> openMenu());
        dismissButton.setOnClickListener(v -> mNotifierLyt.setVisibility(View.GONE));
        mXiaomiDismissButton.setOnClickListener(v -> mXiaomiNotificationLyt.setVisibility(View.GONE));
        mGoToSettings.setOnClickListener(v -> navigator.openPermission(this, true));
        mNoNetworkDismiss.setOnClickListener(v -> mNoNetworkLayout.setVisibility(View.GONE));
        mNoNetworkCta.setOnClickListener(v -> navigator.openApnSettings(this));

        Menu menu = new PopupMenu(this, mMenuMore).getMenu();
        getMenuInflater().inflate(R.menu.menu_drawer, menu);
        setupListMenu(mMenuListView, menu, getResources().getDisplayMetrics().widthPixels, true);

        applyListColors();
        onAdsSetup();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActive(true);
        reloadThreads();
        if (savedInstanceState == null) {
            forwardShare(getIntent());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        resumeAdsOnStart();
        onPostStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        setActive(true);
        applyListColors();
        if (refreshQueued) {
            refreshRecyclerContent();
        }
        onScreenResumed();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        setAdModeNormal();
    }

    @Override
    protected void onDestroy() {
        setActive(false);
        if (primaryHandler != null) {
            primaryHandler.detachView();
        }
        if (secondaryHandler != null) {
            secondaryHandler.detachView();
        }
        if (searchAdapter != null) {
            searchAdapter.changeCursor(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        forwardShare(intent);
    }

    /**
     * A sharing shortcut or a share names a thread (EXTRA_SHORTCUT_ID) and carries text or
     * attachments; they go on to the chat composer of that thread. Other intents only open the
     * list.
     */
    private void forwardShare(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getBooleanExtra("cancel_pending_transition", false)) {
            overridePendingTransition(0, 0);
        }
        long threadId = StringUtils.getThreadIdExtra(intent);
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        Uri[] attachments = null;
        Object stream = intent.getExtras() != null ? intent.getExtras().get(Intent.EXTRA_STREAM) : null;
        if (stream instanceof Uri) {
            attachments = new Uri[]{(Uri) stream};
        } else if (stream instanceof List) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (Object item : (List) stream) {
                if (item instanceof Uri) {
                    uris.add((Uri) item);
                }
            }
            attachments = uris.toArray(new Uri[0]);
        }
        if (threadId != -1L || text != null || attachments != null) {
            navigator.openCompose(this, text, attachments, threadId);
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawers();
        } else if (presenter.isSelectionMode()) {
            presenter.clearSelection();
        } else if (selectedItemId != R.id.messages) {
            selectTab(R.id.messages);
        } else {
            super.onBackPressed();
        }
    }

    // ----------------------------------------------------------------------------- lifecycle hooks

    /**
     * Runs once the screen has started; the list state is brought up to date.
     */
    protected void onPostStart() {
        updateViewState();
    }

    /**
     * Runs at each start, before onPostStart; the text of the title follows the ad mode.
     */
    protected void resumeAdsOnStart() {
        mAppTitle.setText(decorateLabel(mAppTitle, getScreenTitle()));
    }

    /**
     * Each return to the screen reads the threads again.
     */
    protected void onScreenResumed() {
        reloadThreads();
    }

    /**
     * Runs when the lists are rebuilt (a tab switch or new colours).
     */
    protected void onAdapterRefresh() {
        adapter.refresh();
        archivedAdapter.refresh();
    }

    /**
     * Runs once the lists are set up, before the first ads are asked for: this screen shows the
     * ads, so they are turned on (the app turns them off again for a purchaser).
     */
    protected void onAdsSetup() {
        adManager.setAdDisplay((AdManager.AdDisplay) this);
        adManager.adsActive = true;
    }

    protected void refreshRecyclerContent() {
        refreshQueued = false;
        adapter.refresh();
        archivedAdapter.refresh();
        updateViewState();
    }

    /**
     * A menu row: the ids the subclass does not handle itself.
     */
    public void onOptionSelected(int optionId) {
        if (optionId == R.id.bottom_settings || optionId == R.id.menu_settings) {
            navigator.openSettings(this);
        } else if (optionId == R.id.bottom_search || optionId == R.id.menu_search) {
            mSearchView.setIconified(false);
            mSearchView.requestFocus();
        } else if (optionId == R.id.menu_archive) {
            selectTab(R.id.menu_archive);
        } else if (optionId == R.id.menu_blocked) {
            navigator.openBlockedContacts(this);
        } else if (optionId == R.id.menu_help || optionId == R.id.action_help_and_feedback) {
            openHelp();
        } else if (optionId == R.id.bottom_premium || optionId == R.id.bottom_premium_full
                || optionId == R.id.bottom_get_pro || optionId == R.id.bottom_get_pro_red) {
            restorePurchaseState();
            return;
        } else {
            return;
        }
        mDrawerLayout.closeDrawers();
    }

    /**
     * The subclass shows the subscription offer after this.
     */
    public void showDefaultPurchaseDialog() {
        mDrawerLayout.closeDrawers();
    }

    /**
     * The subclass shows the subscription in its current state after this.
     */
    protected void restorePurchaseState() {
        mDrawerLayout.closeDrawers();
    }

    /**
     * Asks the app to start the ad networks, and marks the ad manager active.
     */
    protected void initAds() {
        adManager.adsActive = true;
        ((AndroidApplication) getApplicationContext()).initAdsOnce(true);
    }

    // ----------------------------------------------------------------------------- view of the presenters

    private void reloadThreads() {
        primaryHandler.loadThreads();
    }

    /**
     * The threads changed: while the screen is in front the lists are redrawn, otherwise the
     * redraw waits for the next resume.
     */
    void onThreadsChanged() {
        if (resumed) {
            adapter.refresh();
            archivedAdapter.refresh();
            updateViewState();
        } else {
            refreshQueued = true;
        }
    }

    /**
     * Shows the empty text, the selection button, and the dot that tells of unread archived
     * threads, as the lists stand. Called off the main thread, it moves there.
     */
    protected void updateViewState() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(this::updateViewState);
            return;
        }
        boolean empty = presenter.getItemCount() == 0;
        noMessagesText.setVisibility(empty && pendingLoads == 0 ? View.VISIBLE : View.GONE);
        mSpinningLoader.setVisibility(empty && pendingLoads > 0 ? View.VISIBLE : View.GONE);
        mFabSelectAll.setVisibility(presenter.isSelectionMode() ? View.VISIBLE : View.GONE);
        mFab.setVisibility(presenter.isSelectionMode() ? View.GONE : View.VISIBLE);
        mUnreadIndicator.setVisibility(secondaryHandler.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
    }

    void openThread(ThreadModel thread) {
        // A contact found by the search has no thread id: it opens the conversation of its number
        long threadId = thread.getThreadId() == -1L && thread.isContactThread()
                ? BaseThreadRepository.getThreadId(this, thread.getPhoneNumber()) : thread.getThreadId();
        navigator.openChat(this, threadId, thread.getSearchId(), thread.getInboxType(),
                false, false, false, null, false, false);
        playCloseAnimation();
    }

    void showSearchResults(Cursor cursor, String query) {
        searchAdapter.setQuery(query);
        if (cursor != null && cursor == searchAdapter.getCursor()) {
            searchAdapter.notifyDataSetChanged();
        } else {
            searchAdapter.changeCursor(cursor);
        }
    }

    void showContextualAd(AdEntry entry) {
        adapter.showContextualAd(entry);
        onAdsChanged();
    }

    void onAdsChanged() {
        adShowing = adapter.hasAnyAd();
    }

    void refreshMenu() {
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    void setListEnabled(boolean enabled) {
        mRecyclerView.setEnabled(enabled);
        mFab.setEnabled(enabled);
    }

    /**
     * The night mode or the settings changed: the screen is rebuilt in the new theme.
     */
    void onNightModeChanged() {
        initThemeFromPrefs();
        recreateActivity();
    }

    // ----------------------------------------------------------------------------- tabs and colours

    private void selectTab(int tabId) {
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null && tab.getId() == tabId) {
                tab.select();
                return;
            }
        }
    }

    private void showTab(int tabId) {
        selectedItemId = tabId;
        boolean chats = tabId == R.id.messages;
        presenter = chats ? primaryHandler : secondaryHandler;
        mRecyclerView.setAdapter(chats ? adapter : archivedAdapter);
        onAdapterRefresh();
        updateViewState();
    }

    private void openMenu() {
        refreshMenu();
        mDrawerLayout.openDrawer(GravityCompat.END);
    }

    /**
     * The lists take the theme colour; chatThemeEnabled and customThemeActive follow it.
     */
    private void applyListColors() {
        int color = getCount();
        chatThemeEnabled = themeColor != 0;
        customThemeActive = chatThemeEnabled && color != ContextCompat.getColor(this, R.color.primary_color);
        if (adapter.color != color) {
            adapter.updateColors(color, getAccentColor());
            archivedAdapter.updateColors(color, getAccentColor());
            onAdapterRefresh();
        }
    }
}
