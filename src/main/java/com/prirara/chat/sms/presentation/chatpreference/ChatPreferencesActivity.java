/*
 * Edits the wallpaper and colours of chat screens and previews them live on two sample messages.
 * onCreate wires the presenter before the views: the pager adapter becomes its refresh callback,
 * the view is attached, the thread and the stored preference are loaded, and five colour pickers
 * are registered by ChatColorSlot in colorAdapters. The presenter answers through the
 * ChatAppearanceView callbacks, which write its working values through setSlotColor and redraw
 * through refreshColors. Apply, reset and back go to the presenter, which may raise the
 * apply-to-all dialog; the screen stays open while that dialog shows, and either of its buttons
 * closes it.
 */
package com.prirara.chat.sms.presentation.chatpreference;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.stfalcon.chatkit.messages.MessagesList;
import com.yarolegovich.discretescrollview.CarousalRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.ads.BaseSettingsActivity;
import app.ads.Presenter;
import app.core.AppConstants;
import app.core.StyledDialog;
import app.core.Utils;
import app.di.ActivityInjector;
import app.di.providers.ActivityModule;
import app.wallpaper.CardMessageAdapter;
import app.wallpaper.ChatAppearancePresenterImpl;
import app.wallpaper.ChatAppearanceView;
import app.wallpaper.ChatColorSlot;
import app.wallpaper.ScaleTransformer;
import app.wallpaper.WallpaperPagerAdapter;

import butterknife.ButterKnife;

import me.majiajie.pagerbottomtabstrip.PageNavigationView;

/**
 * Chat appearance of one conversation (extra "th_id", opened from a chat with "is_chat") or of
 * all chats: a wallpaper (a preset page, a picked image or a plain colour) and the theme, accent
 * and bubble colours, previewed on two sample messages. Apply stores them for the chat, or for all
 * chats when the apply-all switch is on or no chat opened the screen; reset clears them.
 */
public class ChatPreferencesActivity extends BaseSettingsActivity implements ChatAppearanceView {
    /**
     * Request code that ties the gallery pick started by showContent to its answer in
     * onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 4010;

    RelativeLayout mContentView;
    MessagesList mMessagesList;
    CarousalRecyclerView mPreferenceList;
    ProgressBar mProgressBar;
    ViewPager mViewPager;
    Button mApplyButton;
    Button mResetButton;
    Button mCancelButton;
    LinearLayout mApplyAllLayout;
    LabeledSwitch mApplyAllSwitch;
    TextView mApplyAllTextView;
    PageNavigationView mPageNavigationView;
    LinearLayout mThemeOptions;
    RelativeLayout mBackgroundOptions;
    LinearLayout mChatBubbleOptions;
    RecyclerView mPrimaryColorPicker;
    RecyclerView mAccentColorPicker;
    RecyclerView mReceivedBubbleColorPicker;
    RecyclerView mSentBubbleColorPicker;

    /**
     * Filled by component.injectChatPreferencesActivity in onCreate, so nothing may use it before
     * that call.
     */
    ChatAppearancePresenterImpl presenter;

    private ActivityInjector component;
    /**
     * True when a conversation opened the screen; it shows the apply-all switch and passes false
     * to setUsesPreference and loadPreference.
     */
    private boolean isChat;
    private CardMessageAdapter messagesAdapter;
    /**
     * One adapter per ChatColorSlot, indexed by ordinal; refreshColors walks the whole array, so
     * each slot's entry must be filled by setUpColorPicker before the presenter can trigger a
     * redraw.
     */
    private final ColorAdapter[] colorAdapters = new ColorAdapter[ChatColorSlot.values().length];
    /**
     * The apply-to-all dialog once one has been built; finishUnlessConfirming,
     * showSaveConfirmation and onDestroy check isShowing on it.
     */
    private AlertDialog confirmDialog;
    /**
     * Set once showSaveButton has run; from then on back leaves directly instead of asking the
     * presenter again.
     */
    private boolean saveOffered;

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public ActivityInjector createPresenter() {
        return component;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_preferences);
        // Binding must follow setContentView, since the views are looked up in the layout just
        // set.
        ButterKnife.bind(this);
        isChat = getIntent().getBooleanExtra("is_chat", false);
        // -1 when no th_id extra was given; the value goes to loadThread unchanged.
        conversationId = getIntent().getLongExtra("th_id", -1);
        component = ActivityInjector.Factory.create(getAppComponent(), new ActivityModule(this));
        component.injectChatPreferencesActivity(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RequestManager requestManager = Glide.with(this);
        WallpaperPagerAdapter wallpaperAdapter = new WallpaperPagerAdapter(this, presenter, requestManager);
        // Set before anything changes the theme, which reloads the pages.
        presenter.setRefreshCallback(wallpaperAdapter);
        // The view is attached before the load calls below, so their results can reach this
        // screen.
        presenter.attachView(this);
        presenter.setUsesPreference(!isChat);
        // inboxType is 0 when the extra is absent.
        presenter.loadThread(conversationId, getIntent().getIntExtra("inboxType", 0));

        mViewPager.setAdapter(wallpaperAdapter);
        // Each page change points the presenter at that page's wallpaper through
        // onWallpaperSelected.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onWallpaperSelected(position);
            }
        });
        com.azoft.carousellayoutmanager.CarouselLayoutManager carousel =
                new com.azoft.carousellayoutmanager.CarouselLayoutManager(RecyclerView.HORIZONTAL);
        carousel.setPostLayoutListener(new ScaleTransformer());
        mPreferenceList.setLayoutManager(carousel);
        mPreferenceList.setAdapter(new ThumbnailAdapter(requestManager, presenter));

        // The background picker has no view in the layout, so one is created and added to
        // mBackgroundOptions, a section that showTab keeps hidden until showColorSlotChanged
        // reveals it for BACKGROUND.
        RecyclerView backgroundColorPicker = new RecyclerView(this);
        mBackgroundOptions.addView(backgroundColorPicker);
        setUpColorPicker(backgroundColorPicker, ChatColorSlot.BACKGROUND);
        setUpColorPicker(mPrimaryColorPicker, ChatColorSlot.PRIMARY);
        setUpColorPicker(mAccentColorPicker, ChatColorSlot.ACCENT);
        setUpColorPicker(mReceivedBubbleColorPicker, ChatColorSlot.RECEIVED_BUBBLE);
        setUpColorPicker(mSentBubbleColorPicker, ChatColorSlot.SENT_BUBBLE);

        mPageNavigationView.addTab(getString(R.string.wallpaper));
        mPageNavigationView.addTab(getString(R.string.pick_color));
        mPageNavigationView.setSelectedColor(getAccentColor());
        mPageNavigationView.setOnTabSelectedListener(this::showTab);
        mPageNavigationView.selectTab(0);

        // The adapter must exist before the two preview messages are added, since they may come
        // back at once through showPreviewMessage, which appends to it.
        messagesAdapter = new CardMessageAdapter(this, requestManager, presenter);
        mMessagesList.setMessagesAdapter(messagesAdapter, false);
        presenter.addSystemPreviewMessage(getString(R.string.chat_preview_received));
        presenter.addUserPreviewMessage(getString(R.string.chat_preview_sent));

        // The apply-all switch only matters for a single chat; for all chats isGlobal is already
        // true.
        mApplyAllLayout.setVisibility(isChat ? View.VISIBLE : View.GONE);
        mApplyButton.setOnClickListener(v -> {
            // applyTheme runs first because it may open the confirmation dialog through
            // showSaveConfirmation; finishUnlessConfirming then keeps the screen open while that
            // dialog shows, and its buttons finish instead.
            presenter.applyTheme(isGlobal(), mViewPager.getCurrentItem());
            finishUnlessConfirming();
        });
        mResetButton.setOnClickListener(v -> {
            // Reset takes the same path as apply, with the same dialog check before closing.
            presenter.saveTheme(isGlobal());
            finishUnlessConfirming();
        });
        // Cancel behaves like back, including the one-time save offer.
        mCancelButton.setOnClickListener(v -> onBackPressed());

        presenter.updateTitle();
        // The preference loads last, once every picker, the pager and the preview exist, since its
        // results redraw all of them; the page listener was added after setAdapter, so page 0 was
        // never reported and onWallpaperSelected(0) is called directly.
        presenter.loadPreference(!isChat);
        onWallpaperSelected(0);
    }

    /**
     * Builds one colour carousel for a slot and records its adapter under the slot's ordinal,
     * where showColorChanged and refreshColors look it up.
     */
    private void setUpColorPicker(RecyclerView picker, ChatColorSlot slot) {
        ColorAdapter adapter = new ColorAdapter(presenter, slot);
        CarouselLayoutManager layoutManager = new CarouselLayoutManager();
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        picker.setLayoutManager(layoutManager);
        picker.setAdapter(adapter);
        colorAdapters[slot.ordinal()] = adapter;
    }

    /**
     * Closes the screen unless the presenter has just opened the apply-to-all dialog; in that case
     * the dialog's buttons close it.
     */
    private void finishUnlessConfirming() {
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            finish();
        }
    }

    /**
     * Example: opened from a chat with the switch off gives false; opened for all chats gives true
     * whatever the switch says.
     */
    private boolean isGlobal() {
        return !isChat || mApplyAllSwitch.isOn();
    }

    // Tab 0 shows the wallpapers, tab 1 the colours.
    private void showTab(int index) {
        // Example: index 1 hides the list and the pager and shows mThemeOptions; the background
        // section is hidden on every switch, and only showColorSlotChanged shows it again.
        mPreferenceList.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        mViewPager.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        mBackgroundOptions.setVisibility(View.GONE);
        mThemeOptions.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
    }

    // Progress of a download is reported only for the wallpaper the pager shows.
    private void onWallpaperSelected(int position) {
        // Page 0 is the custom wallpaper; page p above 0 maps to shortcutIcons[p-1], so page 3
        // sends the resource entry name of shortcutIcons[2].
        if (position > 0) {
            presenter.setWallpaperUrl(getResources().getResourceEntryName(AppConstants.shortcutIcons[position - 1]));
        } else {
            presenter.setWallpaperUrl(presenter.getCustomTheme());
        }
    }

    private void setSlotColor(ChatColorSlot slot, int color) {
        // Stores the colour in the presenter's working value for the slot, then redraws everything
        // so the preview matches at once.
        switch (slot) {
            case BACKGROUND:
                presenter.setThemeResId(color);
                break;
            case PRIMARY:
                presenter.setThemeColor(color);
                break;
            case ACCENT:
                presenter.setPrimaryColor(color);
                break;
            case RECEIVED_BUBBLE:
                presenter.setReceivedBubbleColor(color);
                break;
            case SENT_BUBBLE:
                presenter.setSentBubbleColor(color);
                break;
        }
        refreshColors();
    }

    // Shows the working colours: toolbar, wallpaper background, bubbles and every colour list.
    private void refreshColors() {
        // A theme colour of 0 counts as unset, so the toolbar and the message list fall back to
        // this activity's getThemeColor().
        mToolbar.setBackgroundColor(presenter.getThemeColor() != 0 ? presenter.getThemeColor() : getThemeColor());
        mViewPager.setBackgroundColor(presenter.getThemeResId());
        mMessagesList.applyColorScheme(presenter.getThemeColor() != 0 ? presenter.getThemeColor() : getThemeColor(),
                presenter.getSentBubbleColor(), presenter.getReceivedBubbleColor());
        // Rebuilds every picker so each one reflects the new working colours.
        for (ColorAdapter adapter : colorAdapters) {
            adapter.buildColors();
        }
    }

    @Override
    public void showThemeChanged(int themeId) {
        // themeId is used as a pager page index; when it differs from the current page,
        // onPageSelected fires and updates the wallpaper.
        mViewPager.setCurrentItem(themeId);
    }

    @Override
    public void showColorChanged(int colorId, ChatColorSlot slot) {
        // Grid positions come after the leading entries: if getLeadingCount() returned 2, colorId
        // 5 would resolve grid colour 3, while colorId 0 or 1 would only redraw.
        ColorAdapter adapter = colorAdapters[slot.ordinal()];
        // Positions before the grid are the reset and stored-colour entries, set through
        // showColorSlotChanged.
        if (colorId >= adapter.getLeadingCount()) {
            setSlotColor(slot, adapter.resolveColor(this, colorId - adapter.getLeadingCount()));
        } else {
            refreshColors();
        }
    }

    @Override
    public void showColorSlotChanged(ChatColorSlot slot, int colorId) {
        // BACKGROUND reveals its section, which showTab otherwise keeps hidden.
        if (slot == ChatColorSlot.BACKGROUND) {
            mBackgroundOptions.setVisibility(View.VISIBLE);
        }
        setSlotColor(slot, colorId);
    }

    // Asked by the gallery entry of the wallpaper list: a picked image becomes the custom wallpaper.
    @Override
    public void showContent() {
        // ACTION_GET_CONTENT limited to image MIME types; the answer arrives in onActivityResult
        // under REQUEST_PICK_IMAGE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result without a URI leaves the wallpaper as
        // it was.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // The stored wallpaper must be a file, so the picked image is copied first.
            File file = Utils.getWallpapersFile(this, "custom_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed copy removes the partly written file and returns before the theme
                // changes; a null stream from openInputStream fails at the first read and lands
                // here too.
                file.delete();
                Toast.makeText(this, "Could not load the picked image", Toast.LENGTH_SHORT).show();
                return;
            }
            presenter.setCustomTheme(file.getAbsolutePath());
            // Page 0 holds the custom wallpaper; onWallpaperSelected(0) is called directly because
            // setCurrentItem(0) fires no page-change event when the pager is already on page 0.
            mViewPager.setCurrentItem(0);
            onWallpaperSelected(0);
        }
    }

    @Override
    public void showWallpaper(String imagePath, boolean isFromUri) {
        // A value starting with "#" is a colour string, and Color.parseColor throws
        // IllegalArgumentException for one it cannot read; "none" leaves things unchanged, and
        // anything else is taken as the custom wallpaper's path.
        if (imagePath.startsWith("#")) {
            presenter.setThemeResId(Color.parseColor(imagePath));
        } else if (!"none".equals(imagePath)) {
            presenter.setCustomTheme(imagePath);
        }
    }

    @Override
    public void showPreviewMessage(MessageModel previewMessage) {
        // Each preview message is appended to the sample list that refreshColors recolours.
        messagesAdapter.addMessage(previewMessage, true, false);
    }

    @Override
    public void setBubbleColors(int sentColor, int receivedColor) {
        // refreshColors reads the current bubble colours back from the presenter.
        refreshColors();
    }

    @Override
    public void setColorChanged(boolean colorChanged) {
        refreshColors();
    }

    // Nothing stored yet: the defaults show.
    @Override
    public void showPreferenceError() {
        refreshColors();
    }

    @Override
    public void showWallpaperLoaded() {
        setLoading(false);
    }

    @Override
    public void showWallpaperSaved() {
        setLoading(false);
    }

    @Override
    public void showWallpaperRemoved() {
        setLoading(false);
    }

    @Override
    public void setWallpaperProgress(double wallpaperProgress) {
        // Progress runs from 0 to 1: 0.42 puts 42 on the bar and keeps it shown, 1.0 puts 100 and
        // hides it; the cast truncates, so 0.999 shows 99.
        mProgressBar.setProgress((int) (wallpaperProgress * 100));
        setLoading(wallpaperProgress < 1);
    }

    @Override
    public void setLoading(boolean isLoading) {
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle4(int titleId, String value) {
        // titleId names a format string that takes value; the result is also pushed to the support
        // action bar.
        setTitle(getString(titleId, value));
        getSupportActionBar().setTitle(getTitle());
    }

    @Override
    public void hideTitle() {
        getSupportActionBar().setSubtitle(null);
    }

    @Override
    public void goBack() {
        finish();
    }

    @Override
    public void showSaveButton() {
        // Records that the apply button has been offered, so the next back press leaves;
        // requestFocus points the user at it.
        saveOffered = true;
        mApplyButton.setVisibility(View.VISIBLE);
        mApplyButton.requestFocus();
    }

    /**
     * For all chats while chats keep their own appearance: confirming replaces theirs too. From
     * reset (true) the choice clears them, from apply (false) it overwrites them.
     */
    @Override
    public void showSaveConfirmation(boolean showCheckForRightButton, String optionName) {
        // Only one dialog at a time: one still showing is dismissed before the new one replaces
        // the field.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        // The page is captured now, so the answer applies the wallpaper that was showing when the
        // dialog opened.
        int optionIndex = mViewPager.getCurrentItem();
        confirmDialog = new StyledDialog.Builder(this)
                .setPendingLevel(getThemeColor())
                .setTitle(R.string.apply_to_all_chats)
                .setMessage(R.string.replace_chat_appearance)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // Both buttons finish the screen after the presenter call, which is why the
                    // apply or reset click that opened the dialog leaves closing to them.
                    if (showCheckForRightButton) {
                        presenter.applyThemeGlobal(true);
                    } else {
                        presenter.previewTheme(true, optionIndex);
                    }
                    finish();
                })
                .setNegativeButton(R.string.no, (dialog, which) -> {
                    if (showCheckForRightButton) {
                        presenter.applyThemeGlobal(false);
                    } else {
                        presenter.previewTheme(false, optionIndex);
                    }
                    finish();
                })
                .show();
    }

    @Override
    public void setControlsEnabled(boolean value) {
        // Cancel is left enabled, so the user can always leave.
        mApplyButton.setEnabled(value);
        mResetButton.setEnabled(value);
    }

    @Override
    public void updateItem(int index, boolean value) {
        // Only the thumbnail at index is rebound, not the whole carousel.
        mPreferenceList.getAdapter().notifyItemChanged(index);
    }

    @Override
    public void onBackPressed() {
        // Unsaved changes are pointed out once, at the apply button; otherwise the screen closes.
        if (saveOffered) {
            super.onBackPressed();
        } else {
            // The presenter decides: it may call showSaveButton, which sets saveOffered, or
            // goBack, which finishes.
            presenter.refreshSaveState(isGlobal(), mViewPager.getCurrentItem());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow gets the same handling as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed first so it does not outlive its window; detachView keeps later
        // presenter results from reaching the destroyed screen.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        presenter.detachView();
        super.onDestroy();
    }
}
