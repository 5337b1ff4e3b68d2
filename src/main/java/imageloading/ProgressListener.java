package imageloading;

import okhttp3.HttpUrl;

/**
 * Told how much of a download has been read.
 */
public interface ProgressListener {
    void update(HttpUrl url, long bytesRead, long contentLength);
}
