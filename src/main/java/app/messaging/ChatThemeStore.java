/*
 * Stores chat appearance settings and the image files behind them. Preferences are kept as
 * Gson-serialised ChatPreference entries in SharedPreferenceManagerBase, under either the key
 * "common" or a thread id's decimal string. Reads for a thread fill its empty fields from the
 * common entry. Image saves return deferred Observables, so files are written only on
 * subscription: wallpapers as JPEG plus a blurred copy, drawables as PNG through BitmapCallable
 * and BitmapEmitter. The apply methods check that a background exists or is a colour before
 * savePreference stores it.
 */
package app.messaging;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.gson.Gson;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.ChatPreference;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import io.alterac.blurkit.BlurLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.core.AppConstants;
import app.core.StringUtils;

public class ChatThemeStore {
    private final Context context;
    private final Gson gson;

    public ChatThemeStore(Context context, Gson gson) {
        this.context = context;
        this.gson = gson;
    }

    /**
     * Package-level PNG entry point for BitmapEmitter, since writePng is private. It throws
     * IOException when the file can't be opened or written.
     */
    static void writeBitmap(Bitmap bitmap, File savedFile) throws IOException {
        writePng(bitmap, savedFile);
    }

    /**
     * Writes to the thumbnail or wallpaper file named from backgroundUri and reports on emitter:
     * one path and then completion, or a single error. The full image is written only when
     * ignoreExif is true.
     */
    private void saveBitmap(boolean thumb, String backgroundUri, boolean ignoreExif, Bitmap bm, Observer emitter) {
        File dest;
        if (thumb) {
            dest = StringUtils.getThumbnailsFile(context, backgroundUri);
        } else {
            dest = StringUtils.getWallpapersFile(context, backgroundUri);
        }

        try {
            if (ignoreExif) {
                writeJpeg(bm, dest);
            }

            // Wallpapers also get a blurred copy.
            if (!thumb && (bm = BlurLayout.blur(bm)) != null) {
                File blurFile = StringUtils.getBlursFile(context, backgroundUri);
                writeJpeg(bm, blurFile);
            }

            // The emitted path is always dest's, whichever files were written in this call.
            emitter.onNext(dest.getAbsolutePath());
            emitter.onComplete();
        } catch (Exception e) {
            emitter.onError(e);
            e.printStackTrace();
        }

    }

    /**
     * Wraps saveBitmap as a source, so the write runs on each subscribe and not when the source is
     * built.
     */
    private ObservableSource createSaveSource(boolean thumb, String backgroundUri,
                                              boolean ignoreExif, Bitmap bm) {
        return (Observer emitter) ->
        {
            saveBitmap(thumb, backgroundUri, ignoreExif, bm, emitter);
        };
    }

    /**
     * Quality is 100. The finally block closes the stream even if compress throws, and the
     * IOException still reaches the caller.
     */
    private void writeJpeg(Bitmap bitmap, File path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
    }

    /**
     * Same pattern as writeJpeg, but PNG is lossless, so Android ignores the quality argument.
     */
    private static void writePng(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /**
     * Observable.defer calls BitmapCallable.call on each subscription, so every subscriber gets a
     * fresh BitmapEmitter and the PNG is written again. It emits the saved path, or only completes
     * if there is no bitmap or the save fails.
     */
    public static Observable saveDrawable(Context context, String name,
                                          Drawable drawable) {
        return Observable.defer(new BitmapCallable(drawable, context, name));
    }

    /**
     * Builds a ChatPreference from the colours and background and stores it under "common" or
     * under the thread id. For a thread, isOverwrite is forced to false so other entries survive.
     * With a null thread and saveToCommon false, nothing is saved.
     */
    private void savePreference(ThreadModel thread, boolean saveToCommon, String backgroundUri
            , boolean isOverwrite, boolean isBackgroundSet, int dateColor, int sentBubbleColor, int receivedBubbleColor,
                                int primaryTextColor, int themeColor) {
        ChatPreference chatPreference = new ChatPreference();
        chatPreference.setUri(backgroundUri);
        chatPreference.setLocal(isBackgroundSet);
        chatPreference.setSentBubbleColor(sentBubbleColor);
        chatPreference.setReceivedBubbleColor(receivedBubbleColor);
        chatPreference.setDateBubbleColor(dateColor);
        chatPreference.setThemeColor(primaryTextColor);
        chatPreference.setPrimaryColor(themeColor);

        String key = null;
        if (saveToCommon) {
            key = "common";
        } else {
            isOverwrite = false;
            if (thread != null) {
                key = thread.getThreadId() + "";
                chatPreference.setName(thread.getTitle());
            }
        }

        if (key != null) {
            SharedPreferenceManagerBase sharedPreferenceManager = SharedPreferenceManagerBase
                    .getInstance(context);
            // Overwriting the common entry first clears every stored chat preference. It then
            // saves the common entry unless its uri is "none", which leaves nothing stored.
            if (isOverwrite) {
                sharedPreferenceManager.clearChatPreferences();
                if (!"none".equals(chatPreference.getUri()))
                    sharedPreferenceManager.saveChatPreference(gson, key, chatPreference);
            } else {
                sharedPreferenceManager.saveChatPreference(gson, key, chatPreference);
            }
        }
    }

    public ChatPreference getCommonPreference() {
        return SharedPreferenceManagerBase.getInstance(context).getChatPreference(gson, "common");
    }


    /**
     * The key stays null when isCommon is false and threadModel is null, and that null is passed
     * on to getChatPreferenceUri.
     */
    public String getThreadThemeUri(ThreadModel threadModel, boolean isCommon) {
        final SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManagerBase
                .getInstance(context);

        String key = null;
        if (isCommon)
            key = "common";
        else if (null != threadModel)
            key = String.valueOf(threadModel.getThreadId());

        return sharedPreferenceManager.getChatPreferenceUri(gson, key);
    }

    public int getPreferenceCount() {
        return SharedPreferenceManagerBase.getInstance(context).getPreferenceCount();
    }

    /**
     * index selects an entry of AppConstants.shortcutIcons, so an index outside that array throws
     * ArrayIndexOutOfBoundsException. Returns null when the wallpaper file for that icon is not on
     * disk.
     */
    public String getPaletteImagePath(int index) {
        int icon = AppConstants.shortcutIcons[index];
        File destFile = StringUtils.getWallpaperFile(context, icon);
        if (destFile.exists()) return destFile.getAbsolutePath();
        return null;
    }

    /**
     * Returns the thread entry with its blanks filled from common, or the common entry if the
     * thread has none. Returns null if neither exists or the manager is null.
     */
    public ChatPreference getPreferenceForThread(long threadId) {
        SharedPreferenceManagerBase sharedPreferenceManager = SharedPreferenceManagerBase
                .getInstance(context);
        if (null == sharedPreferenceManager)
            return null;

        final String key = String.valueOf(threadId);
        ChatPreference threadPreference = sharedPreferenceManager.getChatPreference(gson, key);
        ChatPreference commonPreference = sharedPreferenceManager.getChatPreference(gson, "common");

        // Values missing on the thread fall back to the common preference.
        ChatPreference chatPreference = threadPreference;
        // For example, a thread entry with a null uri and sent colour 5 returns common's uri and
        // keeps sent colour 5. The date bubble colour and the name are never taken from common.
        // The returned thread object is the one just read, changed in place.
        if (chatPreference == null) {
            chatPreference = commonPreference;
        } else if (commonPreference != null){
            if (chatPreference.getUri() == null)
                chatPreference.setUri(commonPreference.getUri());

            if (chatPreference.getPrimaryColor() == null)
                chatPreference.setPrimaryColor(commonPreference.getPrimaryColor());

            if (chatPreference.getThemeColor() == null)
                chatPreference.setThemeColor(commonPreference.getThemeColor());

            if (chatPreference.getSentBubbleColor() == null)
                chatPreference.setSentColor(commonPreference.getSentBubbleColor());

            if (chatPreference.getReceivedBubbleColor() == null)
                chatPreference.setReceivedColor(commonPreference.getReceivedBubbleColor());
        }

        return chatPreference;
    }

    /**
     * Common requests, and thread requests without a thread, read the common entry directly
     * without merging.
     */
    public ChatPreference getPreferenceFor(ThreadModel threadModel, boolean isCommon) {
        if (!isCommon && null != threadModel)
            return getPreferenceForThread(threadModel.getThreadId());

        return SharedPreferenceManagerBase.getInstance(context).getChatPreference(gson, "common");
    }

    /**
     * clearAll applies only to common. A thread request removes just that thread's key, and a null
     * thread removes nothing.
     */
    public void clearPreference(ThreadModel threadModel, boolean isCommon, boolean clearAll) {
        String key = null;
        if (isCommon) {
            key = "common";
        } else {
            clearAll = false;
            if (threadModel != null) {
                key = String.valueOf(threadModel.getThreadId());
            }
        }

        if (key != null) {
            SharedPreferenceManagerBase sharedPreferenceManager = SharedPreferenceManagerBase
                    .getInstance(context);
            if (clearAll) {
                sharedPreferenceManager.clearChatPreferences();
            } else {
                sharedPreferenceManager.removeChatPreference(key);
            }
        }
    }

    public void setRetention(int retention) {
        SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManagerBase.getInstance(context);
        sharedPreferenceManager.setRetention(retention);
    }

    /**
     * Deferred, so the bitmap is saved again on each subscription. The Observable emits the
     * wallpaper or thumbnail path once, or an error.
     */
    public Observable saveBitmapAsync(String backgroundUri, Bitmap bitmap, boolean isThumb, boolean ignoreExif) {
        return Observable.defer(() -> createSaveSource(isThumb, backgroundUri, ignoreExif,
                bitmap));
    }

    /**
     * Saves the bundled wallpaper for shortcutIcons[index] as the background, marked not local,
     * only if that file exists. Otherwise nothing is stored.
     */
    public void applyPalette(ThreadModel threadModel, boolean isCommon,
                             boolean clearExisting, int index, int dateBubble,
                             int sentBubble, int receivedBubble, int themeColor,
                             int primaryTextColor) {
        int icon = AppConstants.shortcutIcons[index];
        File destFile = StringUtils.getWallpaperFile(context, icon);
        if (destFile.exists())
            savePreference(threadModel, isCommon, destFile.getAbsolutePath(),
                    clearExisting, false, dateBubble, sentBubble, receivedBubble, themeColor, primaryTextColor);
    }

    /**
     * Saves only a recognised background: null, "none", a seven-character "#" colour such as
     * "#1A2B3C", or an existing file, stored by its absolute path. Any other value, such as
     * "#FFF", falls to the file check and is dropped if no such file exists. Every saved case is
     * marked local.
     */
    public void applyPreference(ThreadModel threadModel, boolean isCommon,
                                boolean clearExisting, String backgroundUri,
                                int dateBubble, int sentColor, int receivedColor,
                                int themeColor, int primaryColor) {
        if (backgroundUri == null) {
            savePreference(threadModel, isCommon, null,
                    clearExisting, true, dateBubble, sentColor, receivedColor, themeColor, primaryColor);
        } else {
            final File file = new File(backgroundUri);
            if ("none".equals(backgroundUri)) {
                savePreference(threadModel, isCommon, backgroundUri,
                        clearExisting, true, dateBubble, sentColor, receivedColor, themeColor, primaryColor);
            } else if (backgroundUri.length() == 7 && backgroundUri.startsWith("#")) {
                // Plain colour in #RRGGBB form.
                savePreference(threadModel, isCommon, backgroundUri,
                        clearExisting, true, dateBubble, sentColor, receivedColor, themeColor, primaryColor);
            } else if (file.exists())
                savePreference(threadModel, isCommon, file.getAbsolutePath(),
                        clearExisting, true, dateBubble, sentColor, receivedColor, themeColor, primaryColor);
        }
    }

    /**
     * Returns the all-chats or current-chat label when a matching entry is stored, otherwise null.
     * A null thread with isCommon false gives null.
     */
    public String getThemeLabel(ThreadModel threadModel, boolean isCommon) {
        final SharedPreferenceManagerBase sharedPreferenceManagerBase =
                SharedPreferenceManagerBase.getInstance(context);
        if (isCommon) {
            final ChatPreference commonChatPreference = sharedPreferenceManagerBase
                    .getChatPreference(gson, "common");
            if (commonChatPreference != null)
                return context.getString(R.string.all_chats);
        } else if (threadModel != null) {
            final ChatPreference chatPreference = sharedPreferenceManagerBase.getChatPreference
                    (gson, String.valueOf(threadModel.getThreadId()));
            if (chatPreference != null)
                return context.getString(R.string.current_chat);
        }
        return null;
    }
}
