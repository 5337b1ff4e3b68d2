/*
 * Shrinks a video file so its bytes fit under a caller-given size limit, or returns it unchanged
 * when it already fits. compress copies the source into a private temp folder if needed and reads
 * its metadata with probeVideoInfo. computePlan then picks a reduced resolution and bitrates, and
 * compressWithFallback encodes with MediaTranscoder, falling back to the Sili encoder when that
 * yields nothing. If the result is still missing or too large, a second pass uses the plan's fixed
 * target frame and bitrates. The temp folder is deleted on every return path of compress, and log
 * messages go both to Logger and, on a background thread, to the preferences log.
 */
package app.video;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Observer;

import imaging.ImageRequestOptions;

import io.reactivex.disposables.Disposable;

import compression.SiliEncoder;

import transcoder.MediaTranscoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import formats.MediaFormatStrategy;

import com.bumptech.glide.RequestManager;

import app.core.Utils;

import app.utils.MChatPreferences;
import app.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.schedulers.Schedulers;

public class VideoCompressor {

    /**
     * Starts an asynchronous transcode to the temp path using a format strategy built from the
     * plan, then blocks the calling thread by polling until a listener callback clears isWorking.
     * The output file is read back even after a failed or cancelled transcode, so an empty or
     * absent file is what tells compressWithFallback to try the other encoder.
     */
    private byte[] transcodeWithTranscoder(Context context, String originalFilePath, String tempCompressedVideoPath, CompressionPlan plan) throws IOException, InterruptedException {
        // Shared between the listener callbacks, which may run on another thread, and the polling
        // loop below, so an AtomicBoolean is used.
        final AtomicBoolean isWorking = new AtomicBoolean(true);

        long st = System.currentTimeMillis();
        Future<Void> transcode = MediaTranscoder.getInstance().transcode(originalFilePath,
                tempCompressedVideoPath, buildFormatStrategy(plan.bitrate, plan.audioBitrate, plan.width, plan.height), new MediaTranscoder.TranscodeListener() {
                    @Override
                    public void onTranscodeProgress(double progress) {

                    }

                    @Override
                    public void onTranscodeCompleted() {
                        isWorking.set(false);
                    }

                    @Override
                    public void onTranscodeCanceled() {
                        isWorking.set(false);
                    }

                    @Override
                    public void onTranscodeFailed(Exception exception) {
                        isWorking.set(false);
                    }
                });
        // Wait for the transcoder to finish, giving up after 10 seconds
        long elapsed = 0L;
        // Polls every 50 ms, so completion is noticed up to about 50 ms late.
        while (isWorking.get()) {
            Thread.sleep(50);
            elapsed = System.currentTimeMillis() - st;
            if (elapsed > 10000) {
                // The running transcode is cancelled, so it stops writing to the output path, and
                // the timeout is reported as InterruptedException so that compressWithFallback
                // catches it and falls back.
                transcode.cancel(true);
                throw new InterruptedException();
            }
        }
        // Elapsed time is logged in whole seconds (integer division), so 9,870 ms logs as 9.
        log(context, "MediaTranscoder elapsed time : " + elapsed / 1000);
        return Utils.readUriBytes(context, tempCompressedVideoPath);
    }

    /**
     * Runs encodeWithSili on an io-scheduler thread behind a 20-second Rx timeout and polls for
     * completion like transcodeWithTranscoder. onNext stores the output path the encoder returns,
     * and those bytes are read back. The poll loop gives up after 20,000 ms by throwing
     * InterruptedException, which compressWithFallback catches.
     */
    private byte[] compressWithSili(Context context, String originalFilePath, String tempCompressedVideoPath, CompressionPlan plan) throws InterruptedException {
        final AtomicBoolean isWorking = new AtomicBoolean(true);
        long st = System.currentTimeMillis();
        final AtomicReference<String> tempVidPath = new AtomicReference<>("");

        Observable.fromCallable(
                () -> {
                    String output = encodeWithSili(context, originalFilePath, tempCompressedVideoPath, plan);
                    return output;
                }).timeout((long) (20000), TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                // The path is set before the flag is cleared, so the polling thread sees the path
                // once it stops waiting.
                tempVidPath.set(s);
                isWorking.set(false);
            }

            @Override
            public void onError(Throwable e) {
                isWorking.set(false);
            }

            @Override
            public void onComplete() {
                isWorking.set(false);
            }
        });
        long elapsed = 0L;
        while (isWorking.get()) {
            Thread.sleep(50);
            elapsed = System.currentTimeMillis() - st;
            if (elapsed > (10000 * 2)) {
                throw new InterruptedException();
            }
        }
        log(context, "Sili encoder elapsed time : " + elapsed / 1000);
        return Utils.readUriBytes(context, tempVidPath.get());
    }

    // Strategy for output video format
    private static MediaFormatStrategy buildFormatStrategy(int bitrate, int audioBitrate, int width, int height) {
        // createVideoOutputFormat and createAudioOutputFormat both read width, height and the two
        // bitrates from the values captured when the strategy was built, not from the input
        // format.
        return new MediaFormatStrategy() {

            @Override
            public MediaFormat createVideoOutputFormat(MediaFormat inputFormat) {
                MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
                // Plan bitrates are kept in units of 1024 and converted here with integer
                // division, so the default target of 614,400 becomes 600 * 1000 = 600,000 bits per
                // second.
                format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate / 1024 * 1000);
                // Frame rate 30 and key-frame interval 3 are fixed, whatever the input's rate.
                format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                return format;
            }

            @Override
            public MediaFormat createAudioOutputFormat(MediaFormat inputFormat) {
                // A null input audio format gives a null output audio format.
                if (inputFormat == null) {
                    return null;
                }
                // AAC output is always two channels at the input's sample rate.
                android.media.MediaFormat format = android.media.MediaFormat.createAudioFormat(android.media.MediaFormat.MIMETYPE_AUDIO_AAC,
                        inputFormat.getInteger(android.media.MediaFormat.KEY_SAMPLE_RATE), 2);
                // The AAC profile is copied only when the input carries one; otherwise the encoder
                // default applies.
                if (inputFormat.containsKey(android.media.MediaFormat.KEY_AAC_PROFILE)) {
                    format.setInteger(android.media.MediaFormat.KEY_AAC_PROFILE, inputFormat.getInteger(android.media.MediaFormat.KEY_AAC_PROFILE));
                }
                // Same conversion as for video: the default 24 * 1024 = 24,576 becomes 24,000.
                format.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate / 1024 * 1000);
                return format;
            }
        };
    }

    /**
     * Returns the first non-empty result of the two encoders, or null when both fail. An empty
     * byte array from the Sili path is returned as is.
     */
    private byte[] compressWithFallback(Context context, String inputPath, String outputPath, CompressionPlan plan, int originalLength, int sizeThreshold) {
        byte[] result = null;
        try {

            result = transcodeWithTranscoder(context, inputPath, outputPath, plan);
            log(context, "MediaTranscoder result size=" + result.length + " originalSize=" + originalLength + " limit=" + sizeThreshold);

        } catch (IOException | InterruptedException e) {
            log(context, "MediaTranscoder failed");
            e.printStackTrace();
        }
        if (result == null || result.length == 0) {
            try {
                // Removes whatever the transcoder left at the output path before the second
                // encoder writes there.
                new File(outputPath).delete();
                result = compressWithSili(context, inputPath, outputPath, plan);
                log(context, "SiliCompression result size=" + result.length + " originalSize=" + originalLength + " limit=" + sizeThreshold);
            } catch (InterruptedException e) {
                log(context, "SiliCompression failed");
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Tries the plain file path first, then the original string parsed as a content Uri; returns
     * null only when both fail, so callers must check for null.
     */
    public MediaMetadataRetriever createRetriever(Context context, String originalFilePath, String originalFilePathStr) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(originalFilePath);
        } catch (Exception e) {
            try {
                mediaMetadataRetriever.setDataSource(context, Uri.parse(originalFilePathStr));
            } catch (Exception e2) {
                log(context, "getMediaMetadataRetriever failed in both tries");
                return null;
            }
        }
        return mediaMetadataRetriever;
    }

    /**
     * Same two-step fallback as createRetriever, but for a MediaExtractor; a null return means
     * neither source could be opened.
     */
    private MediaExtractor openExtractor(Context context, String path, String pathStr) {
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(path);
        } catch (Exception e) {
            try {
                mediaExtractor.setDataSource(context, Uri.parse(pathStr), null);
            } catch (Exception e2) {
                log(context, "getMediaMetadataRetriever failed in both tries");
                return null;
            }
        }
        return mediaExtractor;
    }

    private static String encodeWithSili(Context context, String path, String out, CompressionPlan targetPlan) {
        return SiliEncoder.getInstance(context).encode(path, out, targetPlan.width, targetPlan.height, targetPlan.bitrate);
    }

    /**
     * Exceptions from the preferences store are printed and swallowed, so logging can't break
     * compression.
     */
    private static void logRemote(Context context, String msg) {
        try {
            MChatPreferences.getInstance(context).appendLogR("VideoCompressor: " + msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null builder is allowed; messages are then dropped.
     */
    private static void appendLog(StringBuilder log, String message) {
        if (log != null) {
            log.append(message).append("\n");
        }
    }

    /**
     * Writes an empty string through saveTextN; compress calls it once before any work starts.
     */
    private static void clearRemoteLog(Context context) {
        MChatPreferences.getInstance(context).saveTextN("");
    }

    /**
     * The remote append runs fire-and-forget on the io scheduler, so it doesn't block the
     * compression thread, and its order across calls isn't guaranteed.
     */
    private void log(Context context, String message) {
        Logger.logInfo("VideoCompressor", message);
        Completable.fromAction(
                () ->logRemote(context, message)
        ).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Returns bytes no larger than sizeThreshold when possible. If even the second pass can't get
     * there, it still returns the oversized result and notes it in log. Null means the path
     * couldn't be resolved or an exception or Error was thrown.
     */
    public byte[] compress(Context context, RequestManager requestManager, String originalFilePathStr, int sizeThreshold, StringBuilder log) {
        // The folder name includes this instance's hash code, so separate VideoCompressor
        // instances use separate temp folders.
        String directoryPath = context.getFilesDir().getAbsolutePath() + File.separator + "Temp" + this.hashCode();
        File mFolder = new File(directoryPath);
        String tempCompressedVideoPath = Utils.createUniqueFileName(directoryPath + "/VIDEO_", ".mp4");
        // The resolved path may be a file path or a file-scheme string; the scheme prefixes are
        // stripped below.
        String originalFilePath = Utils.getFilePathFromUri(context, Uri.parse(originalFilePathStr));
        clearRemoteLog(context);
        if (!mFolder.exists()) {
            mFolder.mkdirs();
        }

        try {
            if (Utils.isNullOrBlank(originalFilePath)) {
                Utils.deleteRecursively(mFolder);
                appendLog(log, "originalFilePath null; " + originalFilePathStr);
                return null;
            }
            originalFilePath = originalFilePath.replace("file://", "");
            originalFilePath = originalFilePath.replace("file:", "");

            File originalFile = new File(originalFilePath);
            // When the resolved path isn't a readable file, the content is read through the Uri
            // and written to a temp copy inside the folder, so both encoders and the extractor get
            // a real file path.
            if (!originalFile.exists()) {
                byte[] b = Utils.readUriBytes(context, originalFilePathStr);
                if (b != null && b.length > 0) {
                    originalFilePath = Utils.createUniqueFileName(directoryPath + "/VIDEO_temp", ".mp4");
                    originalFile = new File(originalFilePath);
                    if (!originalFile.exists() && originalFile.createNewFile()) {
                        FileOutputStream fos = new FileOutputStream(originalFile);
                        try {
                            fos.write(b);
                        } finally {
                            fos.close();
                        }
                    }
                }
            }
            // Lengths beyond the int range are capped at Integer.MAX_VALUE.
            int originalLength = (int) Math.min(originalFile.length(), Integer.MAX_VALUE);

            // A source already within the limit is returned as read from the original Uri, without
            // probing or encoding.
            if (originalFile.exists() && originalLength <= sizeThreshold) {
                appendLog(log, "original length= " + originalLength + " limit size= " + sizeThreshold);
                Utils.deleteRecursively(mFolder);
                return Utils.readUriBytes(context, originalFilePathStr);
            }
            VideoInfo info = probeVideoInfo(context, requestManager, originalFilePath, originalFilePathStr);
            log(context, "original size=" + originalLength);
            CompressionPlan plan = computePlan(originalLength, sizeThreshold, info);

            byte[] result = null;

            // isBelowSource is true only when computePlan returned a reduced plan; when it
            // returned the untouched original, encoding is skipped and the file is used only if
            // its size is within the limit.
            if (plan.isBelowSource()) {
                result = compressWithFallback(context, originalFilePath, tempCompressedVideoPath, plan, originalLength, sizeThreshold);
            } else if (Utils.getFileSize(context, originalFilePath) <= sizeThreshold) {
                result = Utils.readUriBytes(context, originalFilePath);
            }

            // Second pass with the fixed target (480x270-style frame, 600 * 1024 and 24 * 1024
            // bitrates), run only if the first pass failed or was too large and the plan is still
            // above that target.
            if ((result == null || result.length > sizeThreshold) && plan.exceedsTarget()) {
                result = compressWithFallback(context, originalFilePath, tempCompressedVideoPath, plan.toTargetPlan(), originalLength, sizeThreshold);
            }

            // With both passes failed, whatever was written to the temp output is read as a last
            // resort.
            if (result == null) {
                result = Utils.readUriBytes(context, tempCompressedVideoPath);
                appendLog(log, "Video compression failed");
                Logger.logInfo("VideoCompressor", "Video compression failed");
            } else if (result.length > sizeThreshold) {
                appendLog(log, "Compressed video exceeds limit size");
                Logger.logInfo("VideoCompressor", "Compressed video exceeds limit size");
            }
            // If result is still null, reading its length throws, and this catch keeps that from
            // skipping the folder cleanup and return below.
            try {
                appendLog(log, "final size: " + result.length + " original size: " + originalLength);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Utils.deleteRecursively(mFolder);
            return result;
        } catch (Exception | Error e) {
            appendLog(log, e.getLocalizedMessage());
            e.printStackTrace();
        }
        Utils.deleteRecursively(mFolder);
        return null;
    }

    // Lowers the resolution first, then the bitrates, until the estimated size fits the limit
    private CompressionPlan computePlan(int originalLength, int sizeThreshold, VideoInfo info) {
        // original keeps the probed values; target is a copy whose width, height and bitrates this
        // method lowers, while its source fields still hold the probed values, so isBelowSource
        // turns true for it.
        CompressionPlan original = new CompressionPlan(info);
        CompressionPlan target = new CompressionPlan(original);

        double targetWidth = target.getTargetWidth();
        double targetHeight = target.getTargetHeight();
        double targetBitrate = target.getTargetBitrate();
        double targetAudioBitrate = target.getTargetAudioBitrate();

        double currentLength = originalLength;

        // Worked example: length 30,000,000, limit 10,000,000, 1920x1080, target 480x270.
        // scaledLength is 70,000,000, whRatio is 4 and newSizeRatio 16, newDefinitionRatio is 7,
        // so finalSizeRatio is 7 and each side is divided by sqrt(7) ≈ 2.646 (1920 becomes 725
        // before rounding).
        if (currentLength * 1.0 / sizeThreshold > 1.0) {
            // Resolution is lowered only when both sides exceed the target frame.
            if (info.width > targetWidth && info.height > targetHeight) {
                double denominator = 7.0 / 3.0;
                double scaledLength = currentLength * denominator;
                double whRatio = Math.min(info.width / targetWidth, info.height / targetHeight);
                double newSizeRatio = Math.pow(whRatio, 2);
                double newDefinitionRatio = 1.0 * scaledLength / sizeThreshold;
                double finalSizeRatio = Math.min(newSizeRatio, newDefinitionRatio);
                double scaleFactor = Math.sqrt(finalSizeRatio);
                target.width = Utils.roundUpToEven((int) (info.width / scaleFactor));
                target.height = Utils.roundUpToEven((int) (info.height / scaleFactor));
                // In the example currentLength becomes 70,000,000 / 7 = 10,000,000, which isn't
                // below the limit, so the bitrate step also runs.
                currentLength = scaledLength / finalSizeRatio;
                if (currentLength < sizeThreshold) {
                    return target;
                }
            }

            if (info.bitrate > targetBitrate) {
                double denominator = 7.0;
                double scaledLength = currentLength * denominator;
                double lengthRatio = scaledLength / sizeThreshold;
                // Continuing the example with an 8,000,000 bitrate: scaledLength is 70,000,000 and
                // lengthRatio 7, and 8,000,000 / 614,400 ≈ 13.0, so the divisor is 7 and the
                // target bitrate about 1,142,857. Since 70,000,000 / 7 equals the limit, the
                // target plan is returned.
                double newSizeByBitrate = Math.min(info.bitrate / targetBitrate, lengthRatio);
                target.bitrate = (int) (info.bitrate / newSizeByBitrate);

                // Audio is reduced by the same length ratio, capped so it never falls below the
                // target audio bitrate.
                if (info.hasAudio && info.audioBitrate > targetAudioBitrate) {
                    double newSizeByAudio = Math.min(info.audioBitrate / targetAudioBitrate, lengthRatio);
                    target.audioBitrate = (int) (info.audioBitrate / newSizeByAudio);
                }
                if (scaledLength / newSizeByBitrate <= sizeThreshold) {
                    return target;
                }
            }
        }

        // Reached when the source is already within the limit or neither step brings the estimate
        // down enough; the unchanged plan makes compress skip the first encoding pass.
        return original;
    }

    /**
     * Width, height and rotation come from the retriever; failing that, the width and height come
     * from a decoded frame loaded with Glide, and rotation and video bitrate stay 0. Audio bitrate
     * comes from the extractor's audio tracks.
     */
    public VideoInfo probeVideoInfo(Context context, RequestManager requestManager, String originalFilePath, String originalFilePathStr) {
        MediaMetadataRetriever mediaMetadataRetriever = createRetriever(context.getApplicationContext(), originalFilePath, originalFilePathStr);
        int w, h, r, bitrate, audioRate;
        w = h = r = audioRate = 0;

        if (mediaMetadataRetriever != null) {
            w = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            h = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            r = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } else {
            try {
                Bitmap bmp = (Bitmap) requestManager.asBitmap().load(originalFilePathStr).apply(new ImageRequestOptions()).submit().get();
                w = bmp.getWidth();
                h = bmp.getHeight();
            } catch (Exception ignored) {
            }
        }
        bitrate = mediaMetadataRetriever != null ? Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)) : 0;
        MediaExtractor extractor = openExtractor(context, originalFilePath, originalFilePathStr);
        if (extractor != null) {
            // Each audio track overwrites audioRate, so the last audio track found decides the
            // value.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (!format.containsKey("mime")) {
                    continue;
                }
                String mime = format.getString("mime");
                if (mime == null || !mime.toLowerCase().contains("audio")) {
                    continue;
                }
                if (format.containsKey("bitrate")) {
                    // Converts to the 1024-based units the plans use, e.g. 128,000 becomes
                    // 131,072.
                    audioRate = (int) (format.getInteger("bitrate") * 1024.0f / 1000.0f);
                } else if (mediaMetadataRetriever != null && mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != null) {
                    // Without a bitrate key, 96 * 1024 is assumed whenever the retriever reports
                    // an audio track.
                    audioRate = 96 * 1024;
                }
            }
        }
        // Both native handles are released before returning, whichever sources were opened.
        if (extractor != null) {
            extractor.release();
        }
        if (mediaMetadataRetriever != null) {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ignored) {
            }
        }
        return new VideoInfo(w, h, r, bitrate, audioRate);
    }

    /**
     * Holds the working output values (width, height, bitrates) next to the source values they
     * started from and a fixed target frame computed from the current aspect ratio. computePlan
     * edits the working values directly.
     */
    static class CompressionPlan {

        CompressionPlan(VideoInfo info) {
            source = new SourceSize();
            width = source.width = info.width;
            height = source.height = info.height;
            bitrate = source.bitrate = info.bitrate;
            audioBitrate = source.audioBitrate = info.audioBitrate;
            // swapped is computed only by this constructor; the copy constructors take it as
            // given.
            updateSwapped(info.width, info.height, info.rotation);
            computeTarget();
        }

        /**
         * True for landscape dimensions unless rotated 90 or 270, or portrait dimensions unless
         * rotated 0 or 180. For example 1920x1080 at 0 gives true, and at 90 gives false.
         */
        private void updateSwapped(int width, int height, int rotation) {
            setSwapped(
                    (width > height && rotation != 90 && rotation != 270) ||
                            (height > width && rotation != 0 && rotation != 180)
            );
        }

        private void setSwapped(boolean swapped) {
            this.swapped = swapped;
        }

        /**
         * The copy's source fields are the other plan's current values, not that plan's own source
         * fields.
         */
        CompressionPlan(CompressionPlan source) {
            this.source = new SourceSize();
            width = this.source.width = source.width;
            height = this.source.height = source.height;
            bitrate = this.source.bitrate = source.bitrate;
            audioBitrate = this.source.audioBitrate = source.audioBitrate;
            swapped = source.swapped;
            computeTarget();
        }

        /**
         * Used by toTargetPlan; source and working values start equal here, so isBelowSource is
         * false for the new plan.
         */
        CompressionPlan(int width, int height, int bitrate, int audioBitrate, boolean swapped) {
            source = new SourceSize();
            this.width = this.source.width = width;
            this.height = this.source.height = height;
            this.bitrate = this.source.bitrate = bitrate;
            this.audioBitrate = this.source.audioBitrate = audioBitrate;
            setSwapped(swapped);
            computeTarget();
        }

        // Fits the source aspect ratio to a 480x270 (or 270x480) frame
        private void computeTarget() {
            TargetSize target1 = new TargetSize();

            // A square frame counts as portrait, so 1080x1080 gets a 270x480 frame and the else
            // branch widens it to 480x480.
            boolean portrait = !((1.0 * width / height) > 1.0);

            double originRatio = 1.0 * width / height;
            double targetW, targetH, ratio;
            targetW = portrait ? 270 : 480;
            targetH = portrait ? 480 : 270;
            ratio = targetW / targetH;

            // Keeps the source aspect ratio while letting neither side fall below the base frame.
            // A 640x480 source (ratio 1.333 < 1.778) keeps width 480 and gets height 480 / 1.333 =
            // 360.
            if (portrait) {
                if (ratio > originRatio) {
                    targetH = targetW / originRatio;
                } else {
                    targetW = targetH * originRatio;
                }
            } else {
                if (originRatio > ratio) {
                    targetW = targetH * originRatio;
                } else {
                    targetH = targetW / originRatio;
                }
            }

            target1.width = Utils.roundUpToEven((int) targetW);
            target1.height = Utils.roundUpToEven((int) targetH);
            // Target bitrates are in the same 1024-based units as probeVideoInfo, i.e. 614,400 and
            // 24,576.
            target1.bitrate = 600 * 1024;
            target1.audioBitrate = 24 * 1024;
            target = target1;
        }

        /**
         * Resolution counts as above target only when both sides are larger, matching the check in
         * computePlan; either bitrate being higher is enough on its own.
         */
        public boolean exceedsTarget() {
            if ((width > target.width && height > target.height) || bitrate > target.bitrate || audioBitrate > target.audioBitrate) {
                return true;
            }
            return false;
        }

        /**
         * True when any working value has been lowered below its source value.
         */
        public boolean isBelowSource() {
            return ((width < source.width) || (height < source.height) || (bitrate < source.bitrate) || (audioBitrate < source.audioBitrate));
        }

        public CompressionPlan toTargetPlan() {
            return new CompressionPlan(target.width, target.height, target.bitrate, target.audioBitrate, swapped);
        }

        public int getTargetAudioBitrate() {
            return target.audioBitrate;
        }

        public int getTargetHeight() {
            return target.height;
        }

        public int getTargetBitrate() {
            return target.bitrate;
        }

        public int getTargetWidth() {
            return target.width;
        }

        /**
         * Replaced on every constructor call by computeTarget, which reads width and height, so
         * those must be set first.
         */
        protected TargetSize target;
        /**
         * Starting values the working fields are compared against in isBelowSource.
         */
        protected SourceSize source;
        /**
         * Working values passed to the encoders, in pixels, and for the bitrates in 1024-based
         * units.
         */
        protected int width;
        protected int height;
        protected int bitrate;
        protected int audioBitrate;
        protected boolean swapped;


        static class TargetSize {
            int width, height, bitrate, audioBitrate;
        }

        static class SourceSize {
            int width, height, bitrate, audioBitrate;
        }
    }

    /**
     * Probed properties of the source video; width, height, rotation and bitrate are 0 when they
     * couldn't be read.
     */
    public static class VideoInfo {

        public boolean hasAudio;
        public int width;
        public int height;
        public int rotation;
        public int bitrate;
        public int audioBitrate;

        VideoInfo(int width, int height, int rotation, int bitrate, int audioBitrate) {
            this.width = width;
            this.height = height;
            this.rotation = rotation;
            this.bitrate = bitrate;
            this.audioBitrate = audioBitrate;
            // hasAudio is derived from the audio bitrate, so a track whose bitrate reads as 0
            // counts as no audio and is never reduced in computePlan.
            this.hasAudio = audioBitrate != 0;
        }
    }
}
