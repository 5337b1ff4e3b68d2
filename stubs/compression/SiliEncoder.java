// Stand-in for the video compressor library the code was built with (SiliCompressor; not served
// by any registry). A video encoder is not rebuilt here: encode() fails, so VideoCompressor ends
// without a compressed video as it does when both of its encoders fail.
package compression;

import android.content.Context;

public final class SiliEncoder {

    private static SiliEncoder instance;

    private SiliEncoder() {
    }

    public static synchronized SiliEncoder getInstance(Context context) {
        if (instance == null) {
            instance = new SiliEncoder();
        }
        return instance;
    }

    /** Would write the video at path, scaled and re-encoded, to out and return out's path. */
    public String encode(String path, String out, int width, int height, int bitrate) {
        throw new UnsupportedOperationException("No video encoder in this build: " + path);
    }
}
