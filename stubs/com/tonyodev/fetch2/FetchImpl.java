// Stand-in for Fetch2 (com.tonyodev.fetch2, not served by any registry); see Fetch.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Unlike Fetch2, which keeps downloads in a database and can pause, resume and cancel them,
 * downloads here live only in memory, each as a State, and every run writes its file again from
 * the first byte.
 */
final class FetchImpl implements Fetch {

    private final ExecutorService executor;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();

    FetchImpl(FetchConfiguration configuration) {
        executor = Executors.newFixedThreadPool(configuration.getConcurrentLimit());
    }

    @Override
    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    @Override
    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    @Override
    public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
        State download = new State(request);
        main.post(() -> {
            // func is called once the request is queued, as in Fetch2, but func2, which Fetch2
            // calls when enqueueing fails, is never called here.
            if (func != null) func.call(request);
            for (FetchListener l : listeners) {
                l.onAdded(download);
                l.onQueued(download, false);
            }
        });
        executor.execute(() -> run(download));
        return this;
    }

    private void run(State download) {
        main.post(() -> {
            for (FetchListener l : listeners) l.onStarted(download, Collections.<DownloadBlock>emptyList(), 1);
        });
        String url = download.request.getUrl();
        File target = new File(download.request.getFile());
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                try (Response response = client.newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        fail(download, Error.REQUEST_NOT_SUCCESSFUL, new IOException("HTTP " + response.code() + " for " + url));
                        return;
                    }
                    copy(body.byteStream(), body.contentLength(), target, download);
                }
            } else {
                File source = new File(url.startsWith("file://") ? url.substring("file://".length()) : url);
                try (InputStream in = new FileInputStream(source)) {
                    copy(in, source.length(), target, download);
                }
            }
        } catch (IOException e) {
            fail(download, Error.CONNECTION_FAILED, e);
            return;
        }
        main.post(() -> {
            for (FetchListener l : listeners) l.onCompleted(download);
        });
    }

    private void copy(InputStream in, long total, File target, State download) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        download.total = total;
        long started = System.currentTimeMillis();
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                download.downloaded += read;
                long elapsed = Math.max(1, System.currentTimeMillis() - started);
                long perSecond = download.downloaded * 1000 / elapsed;
                long eta = total > 0 && perSecond > 0 ? (total - download.downloaded) * 1000 / perSecond : -1;
                // One progress post goes out for each buffer read of up to 8192 bytes, unlike
                // Fetch2, which spaces progress reports by a configurable reporting interval.
                main.post(() -> {
                    for (FetchListener l : listeners) l.onProgress(download, eta, perSecond);
                });
            }
        }
    }

    private void fail(State download, Error error, Throwable throwable) {
        download.error = error;
        main.post(() -> {
            for (FetchListener l : listeners) l.onError(download, error, throwable);
        });
    }

    private static final class State implements Download {
        final Request request;
        volatile long downloaded;
        volatile long total = -1;
        volatile Error error = Error.NONE;

        State(Request request) {
            this.request = request;
        }

        @Override
        public int getId() {
            return request.getId();
        }

        @Override
        public String getUrl() {
            return request.getUrl();
        }

        @Override
        public String getFile() {
            return request.getFile();
        }

        @Override
        public int getProgress() {
            return total > 0 ? (int) (downloaded * 100 / total) : -1;
        }

        @Override
        public long getDownloaded() {
            return downloaded;
        }

        @Override
        public long getTotal() {
            return total;
        }

        @Override
        public Error getError() {
            return error;
        }
    }
}
