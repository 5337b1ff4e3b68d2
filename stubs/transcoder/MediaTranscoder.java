// Stand-in for MediaTranscoder of the video transcoding library the code was built with
// (android-transcoder; not served by any registry). A MediaCodec transcoding engine is not
// rebuilt here: transcode() reports on a worker thread that it failed, so VideoCompressor goes on
// to its fallback encoder as it does when a real transcode fails.
package transcoder;

import formats.MediaFormatStrategy;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public final class MediaTranscoder {

    public interface TranscodeListener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }

    private static final MediaTranscoder INSTANCE = new MediaTranscoder();

    private MediaTranscoder() {
    }

    public static MediaTranscoder getInstance() {
        return INSTANCE;
    }

    /** As the library's, returns the running transcode, which cancel(true) stops. */
    public Future<Void> transcode(String inPath, String outPath, MediaFormatStrategy outFormatStrategy, TranscodeListener listener) {
        FutureTask<Void> task = new FutureTask<>(() -> listener.onTranscodeFailed(
                new UnsupportedOperationException("No video transcoder in this build: " + inPath)), null);
        new Thread(task, "transcoder").start();
        return task;
    }
}
