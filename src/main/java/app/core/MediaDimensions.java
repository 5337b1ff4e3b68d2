/*
 * Measures a media item's size, width and height by its MIME type and caches the result per
 * content string in a static map. GIFs and still images are loaded through Glide after a "ts"
 * query parameter is added by ColorUtils.addQueryParam. Videos use StringUtils.getFileSize and a
 * VideoCompressor probe. get2 returns the cached entry when one exists and measures otherwise.
 * measure always measures and overwrites the entry. Glide's submit().get() blocks until the load
 * completes, so callers need a background thread.
 */
package app.core;

import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.prirara.chat.sms.AndroidApplicationBase;

import app.imagecompress.ImageCompressor;
import app.utils.ColorUtils;
import app.utils.Logger;
import app.video.VideoCompressor;

import messaging.model.MessageContent;

import java.util.HashMap;

public class MediaDimensions {

    /**
     * Keyed by the content URI string; entries are never removed.
     */
    private static final HashMap cache = new HashMap();

    private final float width;
    private final float height;

    /**
     * Units depend on the branch: kilobytes from ImageCompressor.sizeInKb for GIFs, the decoded
     * bitmap byte count for images, and whatever StringUtils.getFileSize returns for videos.
     */
    private final float size;

    public MediaDimensions(float size, float width, float height) {
        this.size = size;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns all image details.
     */
    public static MediaDimensions get2(RequestManager requestManager, MessageContent messageContent) {
        String uri = messageContent.getContent();
        if(cache.containsKey(uri)) {
            return (MediaDimensions) cache.get(uri);
        }
        return measure(requestManager, messageContent);
    }

    public static MediaDimensions measure(RequestManager requestManager, messaging.model.MessageContent messageContent) {
        String uri = messageContent.getContent();
        String contentType = messageContent.getMimeType();

        // A field that the matching branch does not fill, or that a failed load leaves unset,
        // stays zero. That zero result is cached like any other.
        float imageWidth = 0;
        float imageHeight = 0;
        float imageSize = 0;

        try {
            // Load image using Glide
            uri = ColorUtils.addQueryParam(uri, "ts");
            // Order matters: "image/gif" also contains "image", so the gif check must come before
            // the image check.
            if(contentType.contains("gif")) {
                GifDrawable gifDrawable = requestManager.asGif().load(uri)
                        .apply(new RequestOptions()).submit().get();
                imageSize = ImageCompressor.sizeInKb(gifDrawable.getBuffer());
                Bitmap image = gifDrawable.getFirstFrame();
                imageWidth = image.getWidth();
                imageHeight = image.getHeight();
            } else if(contentType.contains("image")) {
                // Unlisted image types are still loaded; they only produce an extra log line.
                if(!contentType.equals("image/jpeg")
                        && !contentType.equals("image/jpg")
                        && !contentType.equals("image/png")
                        && !contentType.equals("image/webp")
                        && !contentType.equals("image/heic")
                ) {
                    Logger.logInfo("MediaDetails", "Attempt with unknown mime type: " + contentType);
                }
                try {
                    Bitmap image = requestManager.asBitmap().load(uri).apply(new RequestOptions()).submit().get();
                    // This is decoded memory size, not file size. A 100×100 ARGB_8888 bitmap gives
                    // 100 × 100 × 4 = 40000.
                    imageSize = image.getByteCount();
                    imageWidth = image.getWidth();
                    imageHeight = image.getHeight();
                } catch (Exception e) {
                    Logger.logError("MediaDetails", "Error with mime type: " + contentType + ": " + e.getLocalizedMessage());
                }
            } else if(contentType.contains("video")) {
                imageSize = StringUtils.getFileSize(AndroidApplicationBase.getInstance().getApplicationContext(), uri);
                String absolutePath = StringUtils.getFilePathFromUri(AndroidApplicationBase.getInstance().getApplicationContext(), Uri.parse(uri));
                VideoCompressor.VideoInfo videoInfo = new VideoCompressor().probeVideoInfo(AndroidApplicationBase.getInstance().getApplicationContext(), requestManager, absolutePath, uri);
                imageWidth = videoInfo.width;
                imageHeight = videoInfo.height;
            } else {
                Logger.logError("MediaDetails", "Error: this mime type is not supported: " + contentType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MediaDimensions dims = new MediaDimensions(imageSize, imageWidth, imageHeight);
        // The key is the original content string, not the URI with "ts" added, so get2 lookups
        // with the same content find the entry.
        cache.put(messageContent.getContent(), dims);
        return dims;
    }

    public float getHeight() {
        return height;
    }

    public float getSize() {
        return size;
    }

    public float getWidth() {
        return width;
    }
}
