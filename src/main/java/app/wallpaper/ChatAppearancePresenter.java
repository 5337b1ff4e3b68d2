/*
 * Declares the presenter contract for the chat appearance screen. It covers theme and color
 * notifications, wallpaper lifecycle callbacks keyed by URL, getters for the current colors as
 * ints and as hex strings, and tile loading for link previews. It extends CombinedPresenter, so
 * implementations also supply that interface's members.
 */
package app.wallpaper;

import app.chat.thread.TileActionListener;

import android.graphics.Bitmap;

import app.ads.CombinedPresenter;

import messaging.model.Message2;

public interface ChatAppearancePresenter extends CombinedPresenter {

    void notifyThemeChanged(int themeId);

    void notifyColorChanged(int colorId, ChatColorSlot slot);

    void notifyColorSlotUpdated(ChatColorSlot slot, int color);

    void onWallpaperLoading(String wallpaperUrl);

    void onWallpaperDownloaded(String wallpaperUrl);

    void onWallpaperSaved(String wallpaperUrl);

    void onWallpaperRemoved(String wallpaperUrl);

    /**
     * In ChatAppearancePresenterImpl, the hex getters return stored preference strings when
     * present and fixed fallbacks otherwise, while the int getters return the last parsed or set
     * values.
     */
    String getPrimaryColorHex();

    String getThemeColorHex();

    void saveWallpaperBitmap(Bitmap wallpaperBitmap, String itemUri, boolean isGif);

    String getBackgroundColor();

    int getThemeColor();

    int getPrimaryColor();

    String getSentBubbleColorHex();

    int getSentBubbleColor();

    String getReceivedBubbleColorHex();

    int getReceivedBubbleColor();

    String getCustomTheme();

    int getThemeResId();

    void refreshView();

    /**
     * The implementation fetches the tile for tileUrl, marks it selected when showTile is true,
     * and reports it to actionListener together with message.
     */
    void loadTile(TileActionListener actionListener, Message2 message, String tileUrl, boolean showTile);

}
