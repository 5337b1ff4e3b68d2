/*
 * Shrinks still images and GIFs to fit a byte limit, returning the encoded bytes or null on
 * failure. compressBitmap reads the source and returns it unchanged when it is already under the
 * limit. Otherwise it decodes a subsampled bitmap, applies the EXIF rotation, encodes once at a
 * format-specific quality, then re-encodes smaller scaled copies until the output fits.
 * compressGif works the same way through Glide, rendering the GIF at smaller target sizes and
 * re-encoding each render with AnimatedImageEncoder. Progress lines go to the logger, to an
 * optional caller StringBuilder and, asynchronously, to a persisted preferences log that each
 * bitmap run clears first.
 */
package app.imagecompress;

import com.bumptech.glide.request.RequestOptions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;

import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;

import app.core.AnimatedImageEncoder;
import app.core.DisplayUtils;
import app.core.Utils;

import app.utils.MChatPreferences;
import app.utils.ColorUtils;
import app.utils.Logger;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Holds only static methods; being abstract, it cannot be instantiated directly.
 */
public abstract class ImageCompressor {
  
  /**
   * Returns null for a null uri; otherwise passes its string form to compressBitmap, so the rest
   * of the behavior and the diagnostic text come from there.
   */
  public static byte[] compressUri(Context context, Uri uri, String mimeType, int maximumByte,
      StringBuilder stringBuilder) {
    if (uri == null) {
      return null;
    }
    return compressBitmap(context, uri.toString(), mimeType, maximumByte, stringBuilder);
  }
  
  /**
   * Returns the source bytes unchanged when they are already smaller than maximumByte, a newly
   * encoded array when shrinking runs, or null on missing input or any thrown error. A maximumByte
   * of zero or below still decodes and encodes once but skips the size loop. The stream is read
   * twice, once for bounds and once for pixels, so it is reset or reopened between the two reads.
   */
  public static byte[] compressBitmap(Context context, String uriString, String mimeType,
      int maximumByte, StringBuilder stringBuilder) {
    Logger.logInfo(ImageCompressor.class.getSimpleName(), "CompressBitmap");
    clearRemoteLogAsync(context);
    InputStream inputStream = null;
    try {
      if (Utils.isNullOrBlank(uriString)) {
        postLog(context, CompressError.NULL_PATH.name());
        stringBuilder(stringBuilder, CompressError.NULL_PATH.name());
        return null;
      }
      inputStream = Utils.openUriStream(context, uriString);
      if (inputStream == null) {
        postLog(context, CompressError.NULL_INPUT_STREAM.name()
            + "Input stream null, uri:" + uriString + " maximumByte: "
            + maximumByte);
        stringBuilder(stringBuilder, CompressError.NULL_INPUT_STREAM.name()
            + "Input stream null, uri:" + uriString + " maximumByte: " + maximumByte);
        return null;
      }
      byte[] byteOriginal = Utils.readUriBytes(context, uriString);
      if (byteOriginal == null) {
        postLog(context, CompressError.NULL_DATA.name());
        stringBuilder(stringBuilder, CompressError.NULL_DATA.name());
        return null;
      }
      // Reads the source a second time only to report its length.
      String fileSize =
          "Original size=" + Utils.readUriBytes(context, uriString).length + " limitSize="
              + maximumByte;
      Logger.logInfo(ImageCompressor.class.getSimpleName(), fileSize);
      stringBuilder(stringBuilder, fileSize);
      // The check is strictly smaller, so a source exactly at maximumByte goes on to re-encoding.
      if (byteOriginal.length < maximumByte) {
        return byteOriginal;
      }
      BitmapFactory.Options options = new BitmapFactory.Options();
      // A bounds-only decode fills outWidth and outHeight without allocating pixels, but it
      // consumes the stream.
      options.inJustDecodeBounds = true;

      // Getting resolution
      BitmapFactory.decodeStream(inputStream, null, options);

      // Resets the stream to the first byte after Getting resolution
      inputStream = resetStream(context, inputStream, uriString);

      // Getting bitmap
      int originalWidth = options.outHeight * options.outWidth;
      Point screenSize = DisplayUtils.getScreenSize(context);
      // originalWidth holds the pixel count. When it exceeds four times the screen's pixel count,
      // the sample size is the ceiling of the square root of the ratio, because subsampling
      // divides both sides. For example, a 6000x4000 image (24,000,000) on a 1080x2400 screen
      // (10,368,000) gives sqrt(2.31) = 1.52, rounded up to 2.
      if ((screenSize.x * 4 * screenSize.y) < originalWidth) {
        int scale = (int) Math.ceil(
            Math.sqrt((double) originalWidth / (screenSize.x * 4 * screenSize.y)));
        options.inSampleSize =
           scale;
      }
      options.inJustDecodeBounds = false;
      Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
      if (bitmap == null) {
        postLog(context, CompressError.NULL_BITMAP.name()
            + "Input stream null, uri:" + uriString + " maximumByte: "
            + maximumByte);
        postLog(context, CompressError.NULL_BITMAP.name() + " " + fileSize);
        stringBuilder(stringBuilder, CompressError.NULL_BITMAP.name());
        try {
          inputStream.close();
        } catch (Exception exception) {
          exception.printStackTrace();
        }
        return null;
      }
      Point windowSize = ColorUtils.getWindowSize(context);
      // The degree is 90, 180 or 270 for the matching EXIF rotations and 0 otherwise, so unrotated
      // images skip the copy below.
      int degree = getImageRotation(context, uriString);
      if (degree != 0) {
        Logger.logInfo(ImageCompressor.class.getSimpleName(), "Handling orientation");
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        if ((degree == 90) || (degree == 270)) {
          // Swap the window dimensions for rotated images
          windowSize.y ^= windowSize.x;
          windowSize.x ^= windowSize.y;
          windowSize.y ^= windowSize.x;
        }
        // The rotated, filtered copy replaces the bitmap reference, so the width and height read
        // below follow the new orientation; for example, a 4000x3000 source becomes 3000x4000 at
        // 90 degrees.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
            matrix,
            true);
      }

      // resolution
      int imageWidth = bitmap.getWidth();
      int imageHeight = bitmap.getHeight();
      // JPEG at full quality is the default. A mime type containing "png" gives PNG at 50, and one
      // containing "webp" gives WEBP at 80; the webp check runs last, so it wins if both match. A
      // null mimeType throws and ends in the catch below.
      CompressFormat format = CompressFormat.JPEG;
      int quality = 100;
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      if (mimeType.contains("png")) {
        format = CompressFormat.PNG;
        quality = 50;
      }
      if (mimeType.contains("webp")) {
        format = CompressFormat.WEBP;
        quality = 80;
      }

      // Compress at the chosen quality.
      boolean result = false;
      // PNG skips this first pass and leaves result false, so the loop below starts from the
      // original byte count.
      if (format == CompressFormat.PNG) {
        postLog(context, "Avoiding png bitmap compress because PNG is a loss-less format");
      } else {
        postLog(context, "Bitmap compress to " + quality + "% in " + format.name());
        result = bitmap.compress(format, quality, byteArrayOutputStream);
        postLog(context, "Bitmap compression success: " + result + " result size="
            + byteArrayOutputStream.size()
        );
      }

      // Scaled turn
      double pixelCountDouble;
      // Despite its name, pixelCountDouble holds a byte count: the first-pass size when
      // compression succeeded, or else the original length. It stays fixed as the baseline for
      // every turn.
      pixelCountDouble = result ? byteArrayOutputStream.size() : byteOriginal.length;
      double bytesSizedDouble = pixelCountDouble;

      int turn = 0;
      // Stops once the output fits, or at once when maximumByte is zero or below. Each turn scales
      // the decoded bitmap, not the previous result, by sqrt(limit/baseline) less 10% per turn
      // (20% for PNG), since byte size grows roughly with area. For example, a 2,000,000-byte
      // baseline and a 500,000 limit give 0.5, then 0.45 (PNG 0.4), so a 4000x3000 bitmap is tried
      // at 2000x1500, then 1800x1350.
      while (!((maximumByte <= 0) || (bytesSizedDouble <= maximumByte))) {
        postLog(context, "scaled bitmap compress turn. bytesSize=" + bytesSizedDouble);
        double scaled = 0;
        if (format != CompressFormat.PNG) {
          scaled =
             Math.sqrt(maximumByte / pixelCountDouble)
              * (1f - (0.1 * turn));
        } else {
          scaled = Math.sqrt(maximumByte / pixelCountDouble) * (1f - (0.2 * turn));
        }
        // Cleared so that the size read after compress measures only this turn's output.
        byteArrayOutputStream.reset();
        Bitmap.createScaledBitmap(bitmap, (int) (imageWidth * scaled), (int) (imageHeight * scaled),
            true).compress(format, quality, byteArrayOutputStream);
        turn++;
        bytesSizedDouble = byteArrayOutputStream.size();
      }
      // The bytes are copied out before recycle frees the decoded pixels, and the stream is closed
      // whatever the outcome.
      byte[] bytes = byteArrayOutputStream.toByteArray();
      bitmap.recycle();
      try {
        inputStream.close();
      } catch (Exception exception) {
        exception.printStackTrace();
      }
      
      postLog(context, "Final compressed size:" + bytes.length + " limitSize=" + maximumByte);
      stringBuilder(stringBuilder, "Final compressed size:" + bytes.length + " limitSize="
          + maximumByte);
      return bytes;
    } catch (Throwable throwable) {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (Exception ce) {
          ce.printStackTrace();
        }
      }
      throwable.printStackTrace();
      stringBuilder(stringBuilder, throwable.getLocalizedMessage());
      postLog(context, CompressError.NULL_BITMAP.name()
          + "Input stream null, uri:" + uriString + " maximumByte: "
          + maximumByte);
      return null;
    }
  }
  
  /**
   * Returns the original bytes through Glide when the decoded GIF buffer is smaller than
   * maximumByte, or when maximumByte is zero or below. Otherwise it renders and re-encodes the GIF
   * at shrinking sizes. Returns null when the size would drop too far or when a Glide request
   * fails or is interrupted. Each get call blocks until Glide finishes.
   */
  public static byte[] compressGif(Context context,
      RequestManager requestManager, String uriString, int maximumByte,
      StringBuilder stringBuilder)
  {
    long start = System.currentTimeMillis();
    try {
      Logger.logInfo(ImageCompressor.class.getSimpleName(), "compressGif");
      RequestBuilder request =
          requestManager.asGif().load(uriString).apply(
              new RequestOptions().centerCrop());
      // Decodes the GIF at its original size; the size of its buffer is the encoded byte count
      // compared with the limit.
      GifDrawable gif = (GifDrawable) request.submit().get();
      float gifSize = getBufferSize(gif.getBuffer());
      String fileSize = "Gif size : " + gifSize + " Size limit : " + maximumByte;
      Logger.logInfo(ImageCompressor.class.getSimpleName(), fileSize);
      stringBuilder(stringBuilder, fileSize);
      int width = gif.getFirstFrame().getWidth();
      int height = gif.getFirstFrame().getHeight();
      Logger.logInfo(ImageCompressor.class.getSimpleName(),
          "\tGif dimensions : w = " + width + " ; h = " + height);
      if (gifSize >= maximumByte) {
        // A limit of zero or below is treated as no limit, so the raw bytes are returned.
        if (maximumByte <= 0) {
          return (byte[]) requestManager.as(byte[].class).load(uriString).submit().get();
        }
        AnimatedImageEncoder encoder = new AnimatedImageEncoder(context);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        
        // Scale breaker
        int shortest = Math.min(width, height);
        int longest = Math.max(width, height);
        boolean isHeight = (shortest == height);
        // The first reduced render brings the shorter side down to 200 px while keeping the aspect
        // ratio, unless that side is already 200 or less. For example, 600x400 has the height as
        // its shortest side, a scaleBreaker of 2, and gives 300x200.
        float scalePx = 200F;
        float scaleBreaker;
        if (shortest <= scalePx) {
          scaleBreaker = 1f;
        } else {
          scaleBreaker = shortest / scalePx;
        }
        int resultShortest = (int) (shortest / scaleBreaker);
        int resultLongest = (int) (longest / scaleBreaker);
        int resultWidth = isHeight ? resultLongest : resultShortest;
        int resultHeight = isHeight ? resultShortest : resultLongest;
        // Ends

        long timeTransform = System.currentTimeMillis();
        // Glide renders the same request at the target size; centerCrop makes the frames fill
        // those exact dimensions.
        GifDrawable transformation =
            (GifDrawable) request.submit(resultWidth, resultHeight).get();
        byteArrayOutputStream.reset();
        encoder.encodeGif(transformation, byteArrayOutputStream);
        Logger.logInfo(ImageCompressor.class.getSimpleName(),
            "encodeTransformedToStream elapsed time : "
                + (System.currentTimeMillis() - timeTransform) / 1000 + "s");
        
        double gifSizedDouble = byteArrayOutputStream.size();
        // The baseline is the size of this first reduced encode, and later turns scale from its
        // width and height.
        double originalSize = byteArrayOutputStream.size();
        int turn = 0;
        // Each turn scales the first reduced size by sqrt(limit/baseline) less 10% per turn,
        // always starting from resultWidth and resultHeight. With a 4,000,000-byte baseline and a
        // 1,000,000 limit, 300x200 is tried at 150x100, then at 135x90.
        while (!(gifSizedDouble <= maximumByte)) {
          Logger.logInfo(ImageCompressor.class.getSimpleName(), "compressGif turn :" + turn
              + " size = " + gifSizedDouble + " limitSize = " + maximumByte);
          double scaledResize = 0;
          scaledResize = Math.sqrt(maximumByte / originalSize) * (1f - (0.1 * turn));
          int scaleResizeWidth = (int) (resultWidth * scaledResize);
          int scaleResizeHeight = (int) (resultHeight * scaledResize);
          // Gives up when the factor reaches zero, or when a side falls below 40 px and the width
          // shrinks more than tenfold from the source (or to zero, which also guards the
          // division). For example, a source width of 600 at 50x33 gives 33 < 40 and 600/50 = 12,
          // so null is returned.
          if ((scaledResize == 0) || (
              (scaleResizeWidth < 40 || scaleResizeHeight < 40)
                  && (scaleResizeWidth == 0 || width / scaleResizeWidth > 10))) {
            Logger.logInfo(ImageCompressor.class.getSimpleName(),
                "compressGif scaleResize DIV/10+ below 40px : width = " + scaleResizeWidth
                    + " height = " + scaleResizeHeight);
            return null;
          }
          
          GifDrawable newTransformation =
              (GifDrawable) request.submit(scaleResizeWidth, scaleResizeHeight).get();
          byteArrayOutputStream.reset();
          encoder.encodeGif(newTransformation, byteArrayOutputStream);
          turn++;
          gifSizedDouble = byteArrayOutputStream.size();
        }
        fileSize = "compressGif returning with size = " + gifSizedDouble;
        Logger.logInfo(ImageCompressor.class.getSimpleName(), fileSize);
        stringBuilder(stringBuilder, fileSize);
        return byteArrayOutputStream.toByteArray();
      } else { // input size < disposition size
        // Under the limit, the source bytes come back unmodified through Glide's byte loader.
        return (byte[]) requestManager.as(byte[].class).load(uriString).submit().get();
      }
      
    } catch (ExecutionException | InterruptedException e) {
      // Only these two exception types are caught here; others propagate to the caller.
      Logger.logError("SEND - ImageCompressor", "EE | IE error : " + e.getMessage());
      stringBuilder(stringBuilder, e.getLocalizedMessage());
      e.printStackTrace();
    }
    // Reached only after a caught exception, because every successful path returns earlier, so
    // this elapsed time covers failed runs.
    Logger.logInfo(ImageCompressor.class.getSimpleName(),
        "Total compression  elapsed time : "
            + (System.currentTimeMillis() - start) / 1000 + "s");
    Logger.logInfo(ImageCompressor.class.getSimpleName(), "compressGif returning error");
    return null; // error
  }
  
  /**
   * Null builders are ignored, and each entry ends with a newline.
   */
  private static void stringBuilder(StringBuilder stringBuilder, String get) {
    if (stringBuilder != null) {
      stringBuilder.append(get).append("\n");
    }
  }
  
  /**
   * A null interface, left by a failed read, counts as normal orientation.
   */
  private static int readExifOrientation(ExifInterface exifInterface) {
    if (exifInterface != null) {
      return exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
          ExifInterface.ORIENTATION_NORMAL);
    }
    return ExifInterface.ORIENTATION_NORMAL;
  }
  
  /**
   * The stream is closed in every case, after the ExifInterface has read its attributes during
   * construction; an open or read failure yields normal orientation.
   */
  private static int readExifOrientationFromUri(Context context, Uri uri) {
    InputStream inputStream = null;
    ExifInterface exifInterface = null;
    try {
      inputStream = context.getContentResolver().openInputStream(uri);
      exifInterface = new ExifInterface(inputStream);
    } catch (IOException ioException) {
      ioException.printStackTrace();
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException ignored) {
        }
      }
    }
    return ImageCompressor.readExifOrientation(exifInterface);
  }
  
  private static int getImageRotation(Context context, String uriString) {
    int orientation;
    // From API N, or for a content uri, the string is parsed as a Uri and read through the content
    // resolver. Otherwise earlier versions treat it as a file path.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        || "content".equals(Uri.parse(uriString).getScheme())) {
      orientation = readExifOrientationFromUri(context, Uri.parse(uriString));
    } else {
      orientation = readExifOrientationFromPath(uriString);
    }
    // Mirrored and transposed orientations fall to the default and map to 0.
    switch (orientation) {
      case ExifInterface.ORIENTATION_ROTATE_90: {
        return 90;
      }
      case ExifInterface.ORIENTATION_ROTATE_180: {
        return 180;
      }
      case ExifInterface.ORIENTATION_ROTATE_270: {
        return 270;
      }
      default: {
        return 0;
      }
    }
  }
  
  private static int readExifOrientationFromPath(String path) {
    ExifInterface exifInterface = null;
    try {
      exifInterface = new ExifInterface(path);
    } catch (IOException ioException) {
      ioException.printStackTrace();
    }
    return ImageCompressor.readExifOrientation(exifInterface);
  }
  
  /**
   * For example, a 2048-byte buffer gives 2.0.
   */
  public static float sizeInKb(ByteBuffer buffer) {
    return getBufferSize(buffer) / 1024f;
  }
  
  /**
   * Rewinds the position to zero, so the result is the buffer's limit and the caller's buffer
   * position is changed.
   */
  public static int getBufferSize(ByteBuffer buffer) {
    buffer.position(0);
    return buffer.remaining();
  }
  
  /**
   * The names are used as prefixes in log and diagnostic text.
   */
  private enum CompressError {
    NULL_PATH,
    NULL_INPUT_STREAM,
    NULL_DATA,
    NULL_BITMAP,
    RESET_FAILED,
    RESET_AND_CLOSE_FAILED,
    CLOSE_FAILED
  }
  
  /**
   * Appends to the persisted preferences log with a fixed prefix; postLog runs it on the
   * background scheduler.
   */
  private static void logRemote(Context context, String message) {
    MChatPreferences
        .getInstance(context).addLog("ImageCompressor: " + message);
  }
  
  private static void clearRemoteLog(Context context) {
    MChatPreferences
        .getInstance(context).setLog("");
  }
  
  /**
   * Logs locally at once, then appends to the preferences log on Schedulers.single(), a one-thread
   * scheduler, so remote lines keep their call order without blocking the caller.
   */
  private static void postLog(Context context, String message) {
    Logger.logInfo(ImageCompressor.class.getSimpleName(), message);
    Completable.fromAction(() -> logRemote(context, message))
        .subscribeOn(Schedulers.single())
        .subscribe();
  }
  
  /**
   * Returns the same stream rewound when mark is supported and reset succeeds. Otherwise it closes
   * the stream and opens a fresh one from uriString, so callers must use the returned stream.
   */
  private static InputStream resetStream(Context context, InputStream fis, String uriString) {
    InputStream newStream = null;
    if (fis.markSupported()) {
      try {
        fis.reset();
        newStream = fis;
      } catch (Exception exception) {
        postLog(context, CompressError.RESET_FAILED.name());
        try {
          fis.close();
        } catch (Exception e) {
          postLog(context, CompressError.RESET_AND_CLOSE_FAILED.name());
          e.printStackTrace();
        }
        newStream = Utils.openUriStream(context, uriString);
      }
    } else {
      try {
        fis.close();
      } catch (Exception e) {
        postLog(context, CompressError.CLOSE_FAILED.name());
        e.printStackTrace();
      }
      newStream = Utils.openUriStream(context, uriString);
    }
    return newStream;
  }
  
  /**
   * Clearing on the same single-thread scheduler as postLog means the clear runs before any lines
   * queued later in the run.
   */
  private static void clearRemoteLogAsync(Context context) {
    Completable.fromAction(() -> clearRemoteLog(context))
        .subscribeOn(Schedulers.single())
        .subscribe();
  }
}
