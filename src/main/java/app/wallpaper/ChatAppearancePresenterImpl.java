/*
 * Holds the editing state of the chat appearance screen and mediates between a ChatAppearanceView,
 * a ThreadPreferenceLoader repository and the thread and tile queries. Setters and loadPreference
 * fill in the theme resource, custom theme, four colors and tile index. applyTheme, previewTheme
 * and saveTheme push that state to the repository, and refreshSaveState compares it with the
 * stored preference to decide between showing the save button and going back. Wallpaper callbacks
 * and progress events reach the view only when their URL contains the current wallpaperUrl.
 * attachView sets the view and registers on the default EventBus, and detachView clears the view
 * and unregisters.
 */
package app.wallpaper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.ads.BasePresenter;
import app.chat.loader.ThreadPreferenceLoader;
import app.chat.tasks.ChatQueryTask;
import app.chat.tasks.MessageTilesUseCase;
import app.chat.tasks.SavedMessageQuery;
import app.chat.thread.TileActionListener;
import app.core.AppConstants;
import app.core.StringUtils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.format.DateUtils;

import com.prirara.chat.sms.domain.entities.ChatPreference;
import com.prirara.chat.sms.domain.entities.GlideProgress;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.TileModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.presentation.core.BaseActivityView;

import messaging.model.Message2;

import event.AppEvent;

import org.greenrobot.eventbus.ThreadMode;

public class ChatAppearancePresenterImpl extends BasePresenter implements ChatAppearancePresenter {

    /**
     * The thread being edited; it stays null unless loadThread receives an id other than -1, and
     * in that case the repository calls receive null for it.
     */
    private ThreadModel thread;
    private MessagesDataSource dataSource;

    private ThreadPreferenceLoader repository;
    private ChatQueryTask optionsUseCase;

    /**
     * Set only by setUsesPreference(true); while it is null, every hex getter returns its fixed
     * fallback color.
     */
    private ChatPreference preference;

    private RefreshCallback refreshCallback;
    private ChatAppearanceView view;
    private EventBus eventBus = EventBus.getDefault();
    /**
     * Passed to getDisplayName when a theme is applied or saved globally.
     */
    private boolean usesPreference;
    /**
     * A nonzero value means a theme resource is chosen; setThemeResId and setCustomTheme clear
     * each other's value, so at most one of the two is set.
     */
    private int themeResId = 0;

    /*stores colors that may be needed for the UI after change*/

    private int sentBubbleColor = 0;
    /**
     * Colors are stored as ARGB ints, with 0 meaning not chosen; dispatchTheme relies on this to
     * decide whether anything was picked.
     */
    private int themeColor = 0;
    private String customTheme;
    private int primaryColor = 0;
    /**
     * Forwarded unchanged to applyStyle and applyLabel.
     */
    private int tileIndex = 0;
    private int receivedBubbleColor = 0;

    /**
     * Matched as a substring against incoming URLs by the wallpaper callbacks and onEvent; while
     * it is null, all of them are ignored.
     */
    private String wallpaperUrl;

    private SavedMessageQuery tileUseCase;

    public ChatAppearancePresenterImpl(ThreadPreferenceLoader repository, ChatQueryTask
                                       optionsUseCase, SavedMessageQuery tileUseCase,
                                       MessagesDataSource dataSource) {
        this.repository = repository;
        this.optionsUseCase = optionsUseCase;
        this.tileUseCase = tileUseCase;
        this.dataSource = dataSource;
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    /**
     * setRefreshCallback must be called first, because refreshCallback is used here without a null
     * check.
     */
    public void setThemeResId(int themeResId) {
        this.customTheme = null;
        this.themeResId = themeResId;
        this.refreshCallback.onThemeChanged();
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public void setReceivedBubbleColor(int receivedBubbleColor) {
        this.receivedBubbleColor = receivedBubbleColor;
    }

    public void setSentBubbleColor(int sentBubbleColor) {
        this.sentBubbleColor = sentBubbleColor;
    }

    public void setWallpaperUrl(String wallpaperUrl) {
        this.wallpaperUrl = wallpaperUrl;
    }

    @Override
    public int getReceivedBubbleColor() {
        return receivedBubbleColor;
    }

    /*
       shows the dialog to select the save option when a display name exists
     */
    public void applyTheme(boolean isGlobal, int optionIndex) {
        // Nothing happens without an attached view. A global apply first asks for confirmation
        // when the repository returns a display name; otherwise the theme is dispatched with
        // bubblesOnly false and loading is switched off.
        if (view != null) {
            if (isGlobal) {
                String option = repository.getDisplayName(thread, usesPreference);
                if (option != null) {
                    view.showSaveConfirmation(false, option);
                } else {
                    dispatchTheme(true, false, optionIndex);
                    view.setLoading(false);
                }
            } else {
                dispatchTheme(false, false, optionIndex);
                view.setLoading(false);
            }
        }
    }

    @Override
    public int getThemeResId() {
        return themeResId;
    }

    public void previewTheme(boolean isGlobal, int optionIndex) {
        // This always dispatches as global, and isGlobal is passed through as the bubblesOnly
        // argument of dispatchTheme.
        dispatchTheme(true, isGlobal, optionIndex);
    }

    @Override
    public int getSentBubbleColor() {
        return sentBubbleColor;
    }

    /**
     * The cast throws ClassCastException unless the view implements ChatAppearanceView;
     * registering lets onEvent receive AppEvents on the main thread.
     */
    public void attachView(BaseActivityView baseActivityView) {
        view = (ChatAppearanceView) baseActivityView;
        eventBus.register(this);
    }

    @Override
    public String getPrimaryColorHex() {
        if (preference != null && preference.getPrimaryColor() != null) {
            return preference.getPrimaryColor();
        } else {
            // When no primary color is stored, the fallback color depends on
            // StringUtils.isFlagEnabled.
            return StringUtils.isFlagEnabled() ? "#2196F3" : "#48ba57";
        }
    }

    public void detachView() {
        view = null;
        eventBus.unregister(this);
    }

    public void setCustomTheme(String color) {
        this.themeResId = 0;
        customTheme = color;
        refreshCallback.onThemeChanged();
    }

    @Override
    public void notifyColorChanged(int color, ChatColorSlot slot) {
        if (view != null) {
            view.showColorChanged(color, slot);
        }
    }

    @Override
    public void notifyThemeChanged(int themeId) {
        if (view != null) {
            view.showThemeChanged(themeId);
        }
    }

    @Override
    public void onWallpaperLoading(String wallpaperUrl) {
        // The check uses contains rather than equals, so a longer download URL still matches; for
        // example, a stored "abc.jpg" matches "cdn/Wallpapers/abc.jpg".
        if (view != null && wallpaperUrl != null && this.wallpaperUrl != null &&
                wallpaperUrl.contains(this.wallpaperUrl)) {
            view.setLoading(true);
        }
    }

    @Override
    public void onWallpaperDownloaded(String wallpaperUrl) {
        if (view != null && wallpaperUrl != null && this.wallpaperUrl != null &&
                wallpaperUrl.contains(this.wallpaperUrl)) {
            view.showWallpaperLoaded();
        }
    }

    @Override
    public String getBackgroundColor() {
        // Only a URI that starts with # counts as a background color; an image URI or no
        // preference falls back to #fafafa.
        if (preference != null && preference.getUri() != null && preference.getUri().startsWith
                ("#")) {
            return preference.getUri();
        } else {
            return "#fafafa";
        }
    }

    @Override
    public void onWallpaperSaved(String wallpaperUrl) {
        if (view != null && wallpaperUrl != null && this.wallpaperUrl != null &&
                wallpaperUrl.contains(this.wallpaperUrl)) {
            view.showWallpaperSaved();
        }
    }

    @Override
    public void onWallpaperRemoved(String wallpaperUrl) {
        if (view != null && wallpaperUrl != null && this.wallpaperUrl != null &&
                wallpaperUrl.contains(this.wallpaperUrl)) {
            view.showWallpaperRemoved();
        }
    }

    @Override
    public int getThemeColor() {
        return themeColor;
    }

    @Override
    public int getValue() {
        return repository.getMode();
    }

    @Override
    public void setValue(int value) {
        repository.applyMode(value);
    }

    @Override
    public void saveWallpaperBitmap(Bitmap wallpaperBitmap, String itemUri, boolean isGif) {
        // The bitmap, its URI and the isGif flag go to repository.configure with false as the
        // third argument, and each emitted path is passed to handlePath.
        repository.configure(itemUri, wallpaperBitmap, false, isGif,
                new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String path) {
                        handlePath(path);
                    }

                    private void handlePath(String path) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    public String getThemeColorHex() {
        if (preference != null && preference.getThemeColor() != null) {
            return preference.getThemeColor();
        } else {
            return "#fafafa";
        }
    }

    @Override
    public void notifyColorSlotUpdated(ChatColorSlot slot, int color) {
        if (view != null) {
            view.showColorSlotChanged(slot, color);
        }
    }

    @Override
    public int getPrimaryColor() {
        return primaryColor;
    }

    /**
     * Requires an attached view, which is used without a null check. Message type 2 and id 100 set
     * this message apart from the system preview's type 1 and id 200.
     */
    public void addUserPreviewMessage(String smsBody) {
        MessageModel message = new MessageModel(-1L);
        // Dating it two minutes back makes it older than a system preview created at the same
        // moment.
        message.setDate(System.currentTimeMillis() - DateUtils.MINUTE_IN_MILLIS * 2);
        message.setMms(false);
        message.setMessageType(2);
        message.setMessageId(100);
        message.setLastDelivered(System.currentTimeMillis());
        message.setLastRead(System.currentTimeMillis());
        message.setLastThreadOpen(System.currentTimeMillis());
        message.setSmsBody(smsBody);
        message.setSenderNumber("User");
        view.showPreviewMessage(message);
    }

    public void addSystemPreviewMessage(String smsBody) {
        MessageModel message = new MessageModel(-1L);
        message.setDate(System.currentTimeMillis());
        message.setMms(false);
        message.setMessageType(1);
        message.setMessageId(200);
        message.setSmsBody(smsBody);
        message.setSenderNumber("Messages");
        view.showPreviewMessage(message);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent appEvent) {
        // The base class handles every event first; only progress events are then inspected here.
        super.onEvent(appEvent);
        if (appEvent.getType() == AppEvent.AppEventType.GLIDE_UPDATE_PROGRESS &&
                appEvent.getPayload() instanceof GlideProgress) {
            GlideProgress progress = (GlideProgress) appEvent.getPayload();
            // Progress is forwarded only for URLs that contain both the current wallpaperUrl and
            // "Wallpapers".
            if (progress.getUrl() != null && wallpaperUrl != null && progress.getUrl().contains
                    (wallpaperUrl) && progress.getUrl().contains("Wallpapers")) {
                if (view != null) {
                    view.setWallpaperProgress(progress.getProgress());
                }
            }
        }
    }


    /*
        Whether the save button should be visible
        calculated using the state passed after a check for local or global settings
        (some short-circuiting is implemented)
     */
    public void refreshSaveState(boolean isGlobal, int optionIndex) {
        // The decision starts from false, and each later step can only switch it on.
        boolean shouldShowSave = false;
        ChatPreference existing = repository.getPreferenceFor(thread, isGlobal);
        String saved = null;
        int savedThemeColor = 0, savedPrimaryColor = 0, savedSentBubbleColor = 0,
                savedReceivedBubbleColor = 0;
        // Each stored color string is parsed on its own; a missing or unparsable value leaves that
        // saved color at 0.
        if (existing != null) {
            if (existing.getThemeColor() != null) {
                try {
                    savedThemeColor = Color.parseColor(existing.getThemeColor());
                } catch (Exception e) {
                    /* not a color */
                }
            }
            if (existing.getPrimaryColor() != null) {
                try {
                    savedPrimaryColor = Color.parseColor(existing.getPrimaryColor());
                } catch (Exception e) {
                    /* not a color */
                }
            }
            if (existing.getSentBubbleColor() != null) {
                try {
                    savedSentBubbleColor = Color.parseColor(existing.getSentBubbleColor());
                } catch (Exception e) {
                    /* not a color */
                }
            }
            if (existing.getReceivedBubbleColor() != null) {
                try {
                    savedReceivedBubbleColor = Color.parseColor(existing.getReceivedBubbleColor());
                } catch (Exception e) {
                    /* not a color */
                }
            }
            // When the stored preference has no URI but an option is chosen, save is shown without
            // any further comparison.
            if (existing.getUri() != null) {
                saved = existing.getUri();
            } else if (optionIndex > 0) {
                shouldShowSave = true;
            }
        }
        // Otherwise the current choice is compared with the stored URI, checking an option's label
        // first, then the custom theme, then the theme resource as hex. For example, optionIndex 3
        // reads label 2, and save is shown if that label is non-null and differs from the stored
        // URI.
        if (!shouldShowSave) {
            if (optionIndex > 0) {
                String savedValue = repository.getLabel(optionIndex - 1);
                if (savedValue != null && !savedValue.equals(saved)) {
                    shouldShowSave = true;
                }
            } else if (customTheme != null) {
                if (!customTheme.equals(saved)) {
                    shouldShowSave = true;
                }
            } else if (themeResId != 0) {
                String savedValue = StringUtils.toHexColor(themeResId);
                if (!savedValue.equals(saved)) {
                    shouldShowSave = true;
                }
            }
        }
        // A difference in any of the four colors also shows save; with no stored preference, every
        // nonzero current color counts as changed, because the saved values stay 0.
        shouldShowSave = shouldShowSave || themeColor != savedThemeColor || primaryColor !=
                savedPrimaryColor || sentBubbleColor != savedSentBubbleColor
                || receivedBubbleColor != savedReceivedBubbleColor;
        // When nothing has changed, the view goes back instead of showing the save button.
        if (view != null) {
            if (shouldShowSave) {
                view.showSaveButton();
            } else {
                view.goBack();
            }
        }
    }

    public void updateTitle() {
        // The view is used without a null check here, so it must be attached. The title is hidden
        // in both branches, after it is set when a thread exists.
        if (thread != null) {
            // title string resource
            view.setTitle4(2131886140, thread.getTitle());
            view.hideTitle();
        } else {
            view.hideTitle();
        }
    }

    public String getWallpaperPath(boolean initialState) {
        // Delegates to repository.getSubtitle with the current thread.
        return repository.getSubtitle(thread, initialState);
    }

    @Override
    public String getSentBubbleColorHex() {
        if (preference != null && preference.getSentBubbleColor() != null) {
            return preference.getSentBubbleColor();
        } else {
            return StringUtils.isFlagEnabled() ? "#428bf4" : "#4ecc5f";
        }
    }

    public String getWallpaperUrl() {
        return wallpaperUrl;
    }

    /*use and apply preference loaded from the repository*/
    public void loadPreference(boolean initialState) {
        // This local variable shadows the field, so the preference read by the hex getters is not
        // changed here.
        ChatPreference preference = repository.getPreferenceFor(thread, initialState);
        if (preference != null && view != null) {
            if (preference.getUri() != null) {
                view.showWallpaper(preference.getUri(), preference.isLocal());
            }
            if (preference.getSentBubbleColor() != null) {
                try {
                    sentBubbleColor = Color.parseColor(preference.getSentBubbleColor());
                } catch (Exception e) {
                    /* not a color */
                }
            }
            if (preference.getReceivedBubbleColor() != null) {
                try {
                    receivedBubbleColor = Color.parseColor(preference.getReceivedBubbleColor());
                } catch (Exception e) {
                    /* not a color */
                }
            }
            // The bubble colors are pushed even when parsing failed, in which case the earlier
            // values remain.
            view.setBubbleColors(sentBubbleColor, receivedBubbleColor);
            if (preference.getThemeColor() != null) {
                try {
                    themeColor = Color.parseColor(preference.getThemeColor());
                    // setColorChanged receives true after a theme color and false after a primary
                    // color, so when both are stored, the final call passes false.
                    view.setColorChanged(true);
                } catch (Exception e) {
                    /* not a color */
                }
            }
            if (preference.getPrimaryColor() != null) {
                try {
                    primaryColor = Color.parseColor(preference.getPrimaryColor());
                    view.setColorChanged(false);
                } catch (Exception e) {
                    /* not a color */
                }
            }
        } else if (view != null) {
            // A missing preference is reported only while a view is attached.
            view.showPreferenceError();
        }
    }

    public void loadThread(long threadId, int position) {
        // -1 means no thread, and in that case the current thread is kept.
        if (threadId != -1L) {
            thread = dataSource.getThread(threadId, position);
        }
    }

    @Override
    public String getReceivedBubbleColorHex() {
        if (preference != null && preference.getReceivedBubbleColor() != null) {
            return preference.getReceivedBubbleColor();
        } else {
            return "#e0e0e0";
        }
    }

    public void resetTheme() {
        // This makes the same updatePreference(thread, false, false) call that saveTheme makes for
        // a local save.
        repository.updatePreference(thread, false, false);
    }

    public void saveTheme(boolean isGlobal) {
        // Works like applyTheme, but stores through updatePreference, switches loading on, and
        // passes true to the confirmation.
        if (view != null) {
            if (isGlobal) {
                String option = repository.getDisplayName(thread, usesPreference);
                if (option != null) {
                    view.showSaveConfirmation(true, option);
                } else {
                    repository.updatePreference(thread, true, false);
                    view.setLoading(true);
                }
            } else {
                repository.updatePreference(thread, false, false);
                view.setLoading(true);
            }
        }
    }

    @Override
    public void loadTile(final TileActionListener actionListener, final Message2 message,
                         String tileUrl, final boolean showTile) {
        // Each TileModel emitted by the GET_TILE_FROM_URL query gets its selected state from
        // showTile and is then passed to actionListener.onTileChanged with the message.
        tileUseCase.requestQuery(MessageTilesUseCase.TileRequestType
                .GET_TILE_FROM_URL, tileUrl, new Observer<TileModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(TileModel tileModel) {
                applyTile(tileModel);
            }

            private void applyTile(TileModel tile) {
                tile.setSelected(showTile);
                actionListener.onTileChanged(tile, message);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public String getCustomTheme() {
        return customTheme;
    }

    public void applyThemeGlobal(boolean isGlobal) {
        // The second argument is always true, and isGlobal goes in as the third.
        repository.updatePreference(thread, true, isGlobal);
    }

    public void setUsesPreference(boolean fromPreference) {
        this.usesPreference = fromPreference;
        // Only true loads the default preference; false leaves any earlier preference in place.
        if (fromPreference) {
            preference = repository.getDefaultPreference();
        }
    }

    public void setTileIndex(int index) {
        this.tileIndex = index;
    }

    @Override
    public void refreshView() {
        if (view != null) {
            view.showContent();
        }
    }

    private void dispatchTheme(boolean isGlobal, boolean bubblesOnly, int optionIndex) {
        // One repository call is chosen by precedence: a nonzero optionIndex applies style
        // optionIndex - 1; otherwise a custom theme; otherwise, if a theme or any color is set, a
        // label; otherwise a reset. For example, optionIndex 0 with no custom theme, themeResId 0
        // and only a sent bubble color set calls applyLabel with a null label.
        if (optionIndex != 0) {
            repository.applyStyle(thread, isGlobal, bubblesOnly, optionIndex - 1,
                    tileIndex, sentBubbleColor, receivedBubbleColor, themeColor, primaryColor);
        } else {
            if (customTheme != null) {
                repository.applyLabel(thread, isGlobal, bubblesOnly, customTheme, tileIndex,
                        sentBubbleColor, receivedBubbleColor, themeColor, primaryColor);
            } else if (themeResId != 0 || sentBubbleColor != 0 || receivedBubbleColor != 0 ||
                    themeColor != 0 || primaryColor != 0) {
                String label = null;
                if (themeResId != 0) {
                    label = StringUtils.toHexColor(themeResId);
                }
                repository.applyLabel(thread, isGlobal, bubblesOnly, label, tileIndex,
                        sentBubbleColor, receivedBubbleColor, themeColor, primaryColor);
            } else /*revert to default theme*/ {
                // With nothing chosen, a global dispatch resets the preference, while a local one
                // stores the label "none" with bubblesOnly forced to false.
                if (isGlobal) {
                    repository.updatePreference(thread, isGlobal, bubblesOnly);
                } else {
                    repository.applyLabel(thread, isGlobal, false, "none", tileIndex,
                            sentBubbleColor, receivedBubbleColor, themeColor, primaryColor);
                }
            }
        }
    }

    @Override
    public BaseActivityView getView() {
        return view;
    }

    @Override
    public void setEnabled(boolean value) {
        // This only has an effect while a view is attached.
        if (view != null) {
            view.setControlsEnabled(value);
        }
    }

    /**
     * The number of wallpapers to choose from: the custom one and one per shortcut icon.
     */
    @Override
    public int getCount() {
        return AppConstants.shortcutIcons.length + 1;
    }
}
