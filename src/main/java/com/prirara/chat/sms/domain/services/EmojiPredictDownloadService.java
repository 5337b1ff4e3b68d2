/*
 * Fetches a model that is split into parts and joins them into one app-private file on a worker
 * thread. The first part's URL stays in preferences from the start of a download until it
 * succeeds, which lets scheduleDownloadIfNeeded restart a failed or cut-off download. The static
 * downloading flag, shared by both entry points, keeps a second download from starting. The parts
 * go to a temporary file that becomes the model file only after the last part arrives.
 */
package com.prirara.chat.sms.domain.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.core.Utils;
import app.utils.Logger;

import event.AppEvent;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the emoji prediction model. The model is served in parts named like split(1) names
 * them ("..._part.aa", "..._part.ab", ...); starting from the given first part, each next part is
 * fetched until one is missing, and the parts are joined into the model file of the app-private
 * "model" folder. Start, success and failure go out as DOWNLOAD_* events. An unfinished download
 * is started again by scheduleDownloadIfNeeded.
 */
public class EmojiPredictDownloadService extends Service {

    private static final String TAG = "EmojiPredictDownload";
    private static final String MODEL_FILE = "royeqjwdjzudgxpno.pb";
    private static final String PREFS = "emoji_model_download";
    private static final String KEY_URL = "url";

    /**
     * True while a download runs.
     */
    public static volatile boolean downloading;

    public static Intent createDownloadIntent(Context context, String url) {
        return new Intent(context, EmojiPredictDownloadService.class).putExtra(KEY_URL, url);
    }

    /**
     * Starts again a download that was asked for and did not finish.
     */
    public static void scheduleDownloadIfNeeded(Context context) {
        String url = prefs(context).getString(KEY_URL, null);
        // A saved URL means a download was asked for, the flag rules out one in progress, and an
        // existing model file means it already finished.
        if (url != null && !downloading && !modelFile(context).exists()) {
            context.startService(createDownloadIntent(context, url));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent != null ? intent.getStringExtra(KEY_URL) : null;
        // A restart without extras, or a request while one runs, ends at once. The flag is read
        // and set here on the main thread, before the worker starts.
        if (url == null || downloading) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        downloading = true;
        prefs(this).edit().putString(KEY_URL, url).apply();
        Utils.postEvent(new AppEvent(url, AppEvent.AppEventType.DOWNLOAD_STARTED));
        // The flag is cleared before the result event, so a listener can start a new download
        // right away. stopSelf(startId) stops the service only if no later start came in.
        new Thread(() -> {
            boolean done = download(url);
            downloading = false;
            if (done) {
                prefs(this).edit().remove(KEY_URL).apply();
            }
            Utils.postEvent(new AppEvent(url, done ? AppEvent.AppEventType.DOWNLOAD_COMPLETED
                    : AppEvent.AppEventType.DOWNLOAD_FAILED));
            stopSelf(startId);
        }, TAG).start();
        return START_NOT_STICKY;
    }

    private boolean download(String firstPartUrl) {
        File model = modelFile(this);
        File partial = new File(model.getParentFile(), MODEL_FILE + ".download");
        OkHttpClient client = new OkHttpClient();
        String url = firstPartUrl;
        int parts = 0;
        // FileOutputStream truncates the temporary file, so each attempt starts again from the
        // first part.
        try (OutputStream out = new FileOutputStream(partial)) {
            while (url != null) {
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    // A 5xx answer or any thrown error fails the whole download; any other
                    // unsuccessful answer, such as 404, marks the end of the parts.
                    if (!response.isSuccessful() || response.body() == null) {
                        if (response.code() >= 500) {
                            throw new IOException("HTTP " + response.code() + " for " + url);
                        }
                        break;
                    }
                    try (InputStream in = response.body().byteStream()) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
                parts++;
                url = nextPartUrl(url);
            }
        } catch (Exception e) {
            Logger.logError(TAG, "Model download failed: " + e.getMessage());
            partial.delete();
            return false;
        }
        // Getting no part at all, e.g. a 404 on the first URL, counts as failure, as does a failed
        // rename; the partial file is removed in both cases.
        if (parts == 0 || !partial.renameTo(model)) {
            partial.delete();
            return false;
        }
        return true;
    }

    /**
     * "x_part.aa" is followed by "x_part.ab", "x_part.az" by "x_part.ba"; after "zz" there is none.
     */
    static String nextPartUrl(String url) {
        // Only a two-character suffix after the last dot is stepped. Any other shape, such as a
        // URL ending in a query string, yields null, so only that one URL is fetched.
        int dot = url.lastIndexOf('.');
        if (dot < 0 || url.length() - dot != 3) {
            return null;
        }
        char first = url.charAt(dot + 1);
        char second = url.charAt(dot + 2);
        // For ".mz" the second character is already 'z', so it rolls over: 'm' becomes 'n' and the
        // second becomes 'a', giving ".na".
        if (second < 'z') {
            second++;
        } else if (first < 'z') {
            first++;
            second = 'a';
        } else {
            return null;
        }
        return url.substring(0, dot + 1) + first + second;
    }

    private static File modelFile(Context context) {
        // getDir creates the private "model" folder when it is missing, so the model file and its
        // ".download" sibling always have a parent.
        return new File(context.getDir("model", Context.MODE_PRIVATE), MODEL_FILE);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
