/*
 * Declares the screen callbacks that ChatAppearancePresenterImpl drives: wallpaper state and
 * download progress, loading, preview messages, the title, save button or going back, save
 * confirmation, and applied colors and theme changes. Because it extends FlaggedView,
 * implementations also provide that interface.
 */
package app.wallpaper;

import com.prirara.chat.sms.domain.entities.models.MessageModel;

import app.ads.FlaggedView;

public interface ChatAppearanceView extends FlaggedView {

    void showWallpaperLoaded();

    void showWallpaperSaved();

    void showWallpaperRemoved();

    void showPreviewMessage(MessageModel previewMessage);

    void setWallpaperProgress(double wallpaperProgress);

    void setLoading(boolean isLoading);

    void setTitle4(int titleId, String value);

    void goBack();

    void showSaveConfirmation(boolean showCheckForRightButton, String optionName);

    void setColorChanged(boolean colorChanged);

    void setBubbleColors(int sentColor, int receivedColor);

    void showPreferenceError();

    void showWallpaper(String imagePath, boolean isFromUri);

    void showContent();

    void hideTitle();

    void showSaveButton();

    void showThemeChanged(int themeId);

    void showColorChanged(int colorId, ChatColorSlot slot);

    void showColorSlotChanged(ChatColorSlot slot, int colorId);
}
