/*
 * Connects chat-theme settings to a ChatThemeStore. configure records a cache key, a bitmap and
 * two display flags, then passes the observer to the inherited execute. buildObservable turns
 * those recorded values into the store's asynchronous bitmap save. Every other method forwards one
 * call straight to the store, so read the store call each one makes to see what it returns.
 */
package app.chat.loader;

import app.messaging.ChatThemeStore;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;

import app.interactor.BaseInteractor;

import android.graphics.Bitmap;

import com.prirara.chat.sms.domain.entities.ChatPreference;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

public class ThreadPreferenceLoader extends BaseInteractor {

    /**
     * Assigned only in the constructor and used by every method.
     */
    private ChatThemeStore source;
    /**
     * These four fields hold the pending-save state: configure writes them and buildObservable
     * reads them, so a second configure call before the build overwrites the first call's values.
     */
    private String cacheKey;
    private Bitmap thumbnail;
    private boolean showAvatar, showName;

    public ThreadPreferenceLoader(Scheduler prefs, ChatThemeStore source) {
        super(prefs);
        this.source = source;
    }

    @Override
    protected Observable buildObservable() {
        Observable observable = source.saveBitmapAsync(cacheKey, thumbnail, showAvatar, showName);
        // Dropping the reference lets the bitmap be freed. A later build with no new configure
        // call passes a null bitmap.
        thumbnail = null;
        return observable;
    }

    public void configure(String key, Bitmap bitmap, boolean showAvatar, boolean showName, Observer source) {
        this.thumbnail = bitmap;
        this.cacheKey = key;
        this.showAvatar = showAvatar;
        this.showName = showName;
        // The fields must be assigned before this call, because buildObservable reads them.
        super.execute(source);
    }

    public ChatPreference getDefaultPreference() {
        return source.getCommonPreference();
    }

    public String getDisplayName(ThreadModel addressId, boolean isCommon) {
        return source.getThreadThemeUri(addressId, isCommon);
    }

    public String getSubtitle(ThreadModel addressId, boolean isCommon) {
        return source.getThemeLabel(addressId, isCommon);
    }

    /**
     * Returns the store's preference count.
     */
    public int getMode() {
        return source.getPreferenceCount();
    }

    public String getLabel(int tpe) {
        return source.getPaletteImagePath(tpe);
    }

    public ChatPreference getPreferenceById(long i) {
        return source.getPreferenceForThread(i);
    }

    public ChatPreference getPreferenceFor(ThreadModel addressId, boolean isCommon) {
        return source.getPreferenceFor(addressId, isCommon);
    }

    /**
     * Clears the thread's preference in the store rather than updating it.
     */
    public void updatePreference(ThreadModel addressId, boolean isPrivate, boolean withName) {
        source.clearPreference(addressId, isPrivate, withName);
    }

    public void applyMode(int tpe) {
        source.setRetention(tpe);
    }

    /**
     * All arguments are forwarded in order, so callers must follow applyPalette's parameter order.
     */
    public void applyStyle(ThreadModel addressId, boolean privateChat, boolean isStored, int opacity, int brightness, int parseColor, int tiledClickStyle, int parseColor2, int style) {
        source.applyPalette(addressId, privateChat, isStored, opacity, brightness, parseColor, tiledClickStyle,
                parseColor2, style);
    }

    public void applyLabel(ThreadModel addressId, boolean privateChat, boolean isStored, String label, int avatarStyle, int color, int squareAvatarColor, int parseColor, int style) {
        source.applyPreference(addressId, privateChat, isStored, label, avatarStyle, color,
                squareAvatarColor, parseColor, style);
    }
}
